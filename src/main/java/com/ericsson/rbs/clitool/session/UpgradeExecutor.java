/*
 * Runs the MoShell upgrade step of a session and chooses which state follows it. When the
 * connection requires Cygwin, executeImpl first checks the Cygwin version and packages. Any failed
 * check skips the upgrade and leaves the decision to reconnect with the installed MoShell to the
 * user, or under autoTest turns reconnecting off. Otherwise startUpgrade downloads both MoShell
 * files, installs them under a progress updater and verifies the result. The reconnectNode flag,
 * set along these paths, is read in the finally block to pick either the session's connection
 * executor or no next state.
 */
package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.exceptions.EmcliException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradeExecutor extends EmcliExecutor implements Executor {
	
    private static final String CLASSNAME = UpgradeExecutor.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    /**
     * Starts true, so any path that never sets it leads on to the connection state.
     */
    private boolean reconnectNode = true;

    public UpgradeExecutor(final SessionImpl aSession) {
	super(aSession);
    }

    @Override
    public void executeImpl() {
	final String methodName = "executeImpl";
	LOGGER.entering(CLASSNAME,methodName);
	// Both Cygwin checks run even when the first one fails, so the user can see two dialogs before
	// the reconnect question.
	boolean doUpgrade = true;
	try {			
		if (connectionManager.isCygwinRequired()) {
		    if (!sessionImpl.cygwinVersionIsOk()) {
			doUpgrade = false;
			LOGGER.warning(EmcliException.CYGWIN_OLD_INSTALLED + " : "
				+ sessionImpl.getCygwinOldVersionMsg());
			EmcliException.showDefaultMessage(EmcliException.MOSHELL_UPGRADE_IGNORED + "\n" + sessionImpl.getCygwinOldVersionMsg() , null, !SessionImpl.autoTest);
		    }
		    if (!sessionImpl.cygwinPackagesValid()) {
			doUpgrade = false;
			LOGGER.warning(EmcliException.CYGWIN_PACKAGES_INVALID + " : "
				+ sessionImpl.getCygwinInvalidPackagesMsg());
			EmcliException.showDefaultMessage(EmcliException.MOSHELL_UPGRADE_IGNORED + "\n\n" +sessionImpl.getCygwinInvalidPackagesMsg(),null, !SessionImpl.autoTest );

		    }
		    // No Upgrading, but Connection will be tried to established by using already installed moshell
		    if (!doUpgrade) {
		    	LOGGER.info("No Upgrading, reconnecting by using already installed moshell... ");
		    	// Under autoTest no prompt appears and the step ends with no next state. Otherwise
		    	// the answer to the reconnect prompt decides.
		    	if (SessionImpl.autoTest) {
		    		setReconnectNode(false);
		    	} else {
		    		setReconnectNode(EmcliException.reconnectNodeMessage(EmcliException.RECONNECT_NODE_OLD, EmcliException.MOSHELL_UPGRADE_IGNORED));
		    	}		    	
		    } else {
				startUpgrade();
				LOGGER.info(CLASSNAME + methodName + ": Upgrade successful!");
		    }
		} else {
		    startUpgrade();
		    LOGGER.info(CLASSNAME + methodName + ": Upgrade successful!");
		}
	} catch (final Exception e) {
	    // Closes the progress window the upgrade step may have opened before showing the error
	    // dialog.
	    pm.stopProgress();
	    // An EmcliException from startUpgrade or upgradeMoShell shows its own message through
	    // displayErrorMessage. Any other exception is shown in the default dialog using its
	    // localized text.
	    if (e instanceof EmcliException) {
		// from startUpgrade()
		LOGGER.severe(e.getLocalizedMessage());
		((EmcliException) e).displayErrorMessage();
	    } else {
		LOGGER.severe(e.getLocalizedMessage());
		EmcliException.showDefaultMessage(e.getLocalizedMessage(),e,!SessionImpl.autoTest);
	    }

	    LOGGER.log(Level.SEVERE, e.getMessage(), e);
	    if (SessionImpl.autoTest) {
	    	setReconnectNode(false);
	    } else {
	    	setReconnectNode(EmcliException.reconnectNodeMessage(EmcliException.RECONNECT_NODE_OLD, EmcliException.MOSHELL_UPGRADE_FAILED));
	    }
	    
	} finally {
	    // Runs on every path, including after exceptions. true hands over to
	    // sessionImpl.connectionState; false ends the chain with setNext(null).
	    if (isReconnectNode()) {
	    	LOGGER.info("Go to connectionState...");
	    	setNext(sessionImpl.connectionState);
	    } else {
	    	LOGGER.info("Exiting from UpgradeState ...");
	    	setNext(null);
	    }
	}
    }
    
    private void startUpgrade() throws Exception {
	final String methodName = "startUpgrade()";
	LOGGER.entering(CLASSNAME,methodName);
    	LOGGER.info("Upgrading... ");
    	LOGGER.info("Try to get down loaded moshell4emcli.jar path!");
    	LOGGER.info("Try to get down loaded moshell3ppbin.jar path!");    		
    	try {
    		// Any download failure is wrapped in a new EmcliException, including one already
    		// thrown by the retry loop. executeImpl's catch then shows it with
    		// displayErrorMessage.
    		sessionImpl.fetchMoshellLmFromNode();
    	} catch (Exception e) {
    		throw new EmcliException(e.getLocalizedMessage(), e, true,!SessionImpl.autoTest);
    	}
    	// The progress updater started here is stopped below on success, and by the catch in
    	// executeImpl if upgradeMoShell throws.
    	pm.createProgressUpdater("Upgrading Moshell on client.", 0, ProgressManager.MAX_PROGRESS_VALUE, 40000);
    	LOGGER.finer("Run MoShell Upgrade installation!");
    	upgradeMoShell();
    	LOGGER.finer("MoShell is upgraded on client and Launch moshell...");
    	pm.doStepProgress("Launching Moshell on client and connect to node.", ProgressManager.MAX_PROGRESS_VALUE);
    	pm.stopProgress();
    	// Success is judged after installing: MoShell must be installed and no newer version may
    	// still be reported. On failure a dialog is shown but nothing is thrown, so only
    	// reconnectNode records the outcome.
    	if (moShellManager.isMoShellInstalled() && !moShellManager.isNewMoShellVersionAvailable()) {
    		LOGGER.info("The MoShell now is upgraded on the client!");
    		reconnectNode = true;
    	} else {
    		final String errorMessage = ":EMCLI upgrade failed.";
    		LOGGER.warning(errorMessage);
    		EmcliException.showDefaultMessage(EmcliException.MOSHELL_UPGRADE_FAILED, new Exception(errorMessage), !SessionImpl.autoTest);
    		if (SessionImpl.autoTest) {
    	    	setReconnectNode(false);
    		} else {
    			setReconnectNode(EmcliException.reconnectNodeMessage(EmcliException.RECONNECT_NODE_OLD, EmcliException.MOSHELL_UPGRADE_FAILED));
    		}
    	}
	LOGGER.exiting(CLASSNAME,methodName);
}

    private void upgradeMoShell() throws EmcliException {
	final String methodName = " upgradeMoShell()";
	LOGGER.entering(CLASSNAME, methodName);
	// Both load module paths must be set. If either is null, LM_NOT_FOUND is thrown and
	// installMoShell is never called.
	if ((moShellManager.getAbsoluteFileName() != null) && (moShellManager3PP.getAbsoluteFileName() != null)) {
	    LOGGER.info("Upgrading moshell on this client!");
	    try {
		// Any installation error becomes MOSHELL_UPGRADE_FAILED. This makes executeImpl stop the
		// progress updater that startUpgrade opened and ask about reconnecting.
		moShellManager.installMoShell(moShellManager.getAbsoluteFileName(), moShellManager3PP.getAbsoluteFileName());
	    } catch (final Exception e) {
		LOGGER.severe(e.getLocalizedMessage());
		throw new EmcliException(EmcliException.MOSHELL_UPGRADE_FAILED, e,  true, !SessionImpl.autoTest);
	    }
	} else {
	    final String errorMessage = "Load module file path does not exist on this client";
	    LOGGER.warning(errorMessage);
	    final String debugMessage = CLASSNAME + ": " + methodName + ": " + errorMessage;
	    throw new EmcliException(EmcliException.LM_NOT_FOUND, new EmcliException(debugMessage), true, !SessionImpl.autoTest);
	}
	LOGGER.exiting(CLASSNAME,methodName);
    }

	public boolean isReconnectNode() {
		return reconnectNode;
	}

	public void setReconnectNode(boolean reconnectNode) {
		this.reconnectNode = reconnectNode;
	}

}
