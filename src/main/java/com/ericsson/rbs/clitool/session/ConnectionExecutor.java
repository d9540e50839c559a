package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.moshell.MoShellManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * class for connection Executor. 
 *
 */
public class ConnectionExecutor extends EmcliExecutor implements Executor {
	
	/**
	 * Also used as the source class name in the entering/exiting log records and as the dialog
	 * title when script cleanup fails.
	 */
	private static final String CLASSNAME = ConnectionExecutor.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    
    // reconnect to node flag
    private boolean reconnectNode = false;

    /**
     * Set on every run from the exit code, so a later pass through this state never reuses an
     * earlier result.
     */
    private boolean isUpgrade;
    
    /**
	 * 
	 * Constructor.
	 *
	 * @param aSession
	 */
	public ConnectionExecutor(SessionImpl aSession) {
		super(aSession);		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ericsson.rbs.clitool.session.EmcliExecutor#executeImpl()
	 */
	@Override
	public void executeImpl(){
        // Runs the connection state: launches MoShell, then picks the next state from its cached
        // exit code (upgrade, reconnect, or end of the chain).
        String methodName = "executeImpl";
        LOGGER.entering(CLASSNAME, methodName);
        
        // try to connect to node
        try {
            // connect to node
            LOGGER.finer("MoShell is installed on client and Launch moshell...");
            int processExitValue;
            pm.doStepProgress("Launching Moshell on client and connect to node.", ProgressManager.MAX_PROGRESS_VALUE);
            // The progress window is closed before connecting, so any dialog raised during or
            // after the connection is not hidden behind it.
            pm.stopProgress();
            processExitValue = this.connectionManager.connectToNode(this.moShellManager);
            LOGGER.finer("processExitValue: " + processExitValue);
            // cache moshell exitValue
            moShellManager.cacheMoShellExitCode(processExitValue);
            
            // Reads the cached code back rather than processExitValue, so every branch below sees
            // the same value.
            isUpgrade = upgradeMoShellPreconditionCheck(moShellManager.getMoShellExitCode());
            if (isUpgrade) {
                LOGGER.info("Go to upgradeState...");
                // An upgrade takes precedence; the exit-code-42 branch below is reached only when
                // 42 came back but the upgrade preconditions failed.
                setNext(sessionImpl.upgradeState);   
            }
            // exit code 42: the user asked for an upgrade
            else if (moShellManager.getMoShellExitCode() == MoShellManager.EC_UPGRADE){
                // user not upgrade, but could connect to node.
                LOGGER.info("User required upgrade, but ignored upgrade");
                LOGGER.warning(EmcliException.MOSHELL_UPGRADE_IGNORED);
                EmcliException.showDefaultMessage(EmcliException.MOSHELL_UPGRADE_IGNORED, null, !SessionImpl.autoTest);
                
                // set reconnect node flag
                if (!SessionImpl.autoTest) {
                    // Only asks the user when not in auto-test; in auto-test the chain always ends
                    // here.
                    setReconnectNode(EmcliException.reconnectNodeMessage(EmcliException.RECONNECT_NODE_OLD, EmcliException.MOSHELL_UPGRADE_IGNORED));
                } else {
                    setReconnectNode(false);
                }
                // Pointing next at the connection state starts this state again, so the loop lasts
                // only as long as the user keeps choosing to reconnect.
                if (isReconnectNode()) {
                    //set go to connectionState
                    setNext(sessionImpl.connectionState);                
                } else {
                    setNext(null);
                }
            }
            else {
                // fine, end of startSession 
                LOGGER.info("Exit connectionState with: " + sessionImpl.getStartSessionStatus());
                // reset reconnect node flag
                setReconnectNode(false);
                // A normal end leaves the start status as it was; only the error paths set it to
                // false.
                setNext(null);
                LOGGER.exiting(CLASSNAME, methodName);
            }           

        } catch (Exception e) {
            // Catches everything, so no failure leaves executeImpl and the chain always ends with
            // next set.
            LOGGER.severe(CLASSNAME + methodName + ": " + e.getLocalizedMessage());
            if (e instanceof EmcliException) {
                LOGGER.severe(e.getLocalizedMessage());
                ((EmcliException) e).displayErrorMessage();
                // The reconnect prompt appears only when the exception allows it and not in
                // auto-test.
                if (!SessionImpl.autoTest && ((EmcliException) e).getReconnectNode()) {
                    setReconnectNode(EmcliException.reconnectNodeMessage(EmcliException.NODE_CONNECTION_RETRY, EmcliException.CONNECT_NODE_FAILED));                   
                } else {
                    setReconnectNode(false);
                }
                
                if (isReconnectNode()) {
                    //set go to connectionState
                    setNext(sessionImpl.connectionState);                   
                } else {
                    // set session start status to false
                    sessionImpl.setStartSessionStatus(false);    
                    setNext(null);
                }                
            } else {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                // Any other exception is wrapped with reconnect disabled, so the user is not
                // offered a retry.
                EmcliException e1 = new EmcliException(EmcliException.CONNECT_NODE_FAILED, e, false, !SessionImpl.autoTest);
                LOGGER.severe(e1.getLocalizedMessage());
                e1.displayErrorMessage();
                sessionImpl.setStartSessionStatus(false);
                setNext(null);
            }           
        } finally {
            // cleaning the run time scripts
            LOGGER.info("finally block clean up run time scripts...");
            // Cleanup runs on every path; if it fails, it overrides whatever next state was chosen
            // above and ends the session as failed.
            try {
                connectionManager.cleanUpRunTimeScripts();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
                EmcliException.showDefaultMessage(CLASSNAME, e, !SessionImpl.autoTest);
                sessionImpl.setStartSessionStatus(false);
                setNext(null);                
            }
        }
	}
	
	
    /**
     * Check if MoShell Upgrade is required and it is supported by MoShell.
     * 
     * @param exitValue the moshell exit value
     * 
     * @return boolean true the upgrade is supported, the moshell is installed and the new version, which is the latest one exists
     * 
     * @throws Exception
     */
    private boolean upgradeMoShellPreconditionCheck(final int exitValue) throws Exception {
        // True only if MoShell is installed and a newer version exists, and the exit code is 42 or
        // auto-test is on; in auto-test the exit code is ignored.
        final String methodName = " upgradeMoShellPreconditionCheck(int exitValue)";
        LOGGER.entering(CLASSNAME, methodName);
        boolean returnValue = false;

        if ((exitValue == MoShellManager.EC_UPGRADE || SessionImpl.autoTest) && moShellManager.isMoShellInstalled()
                && moShellManager.isNewMoShellVersionAvailable()) {
            returnValue = true;
        }
        LOGGER.exiting(CLASSNAME, methodName, Boolean.valueOf(returnValue));
        return returnValue;
    }

    /**
     * @return the reconnectNode
     */
    public boolean isReconnectNode() {
        return reconnectNode;
    }

    /**
     * @param reconnectNode the reconnectNode to set
     */
    public void setReconnectNode(boolean reconnectNode) {
        this.reconnectNode = reconnectNode;
    }
}
