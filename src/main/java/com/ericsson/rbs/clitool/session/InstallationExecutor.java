package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.exceptions.EmcliException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * class for Installation Executor.
 * 
 *
 */
public class InstallationExecutor extends EmcliExecutor {

    private static final String CLASSNAME = InstallationExecutor.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Constructor.
	 *
	 * @param aSession
	 */
	public InstallationExecutor(SessionImpl aSession) {
		super(aSession);		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ericsson.rbs.clitool.session.EmcliExecutor#executeImpl()
	 */
	@Override
	public void executeImpl(){
		// Checks Cygwin where required, installs MoShell if it is missing, and moves to the
		// connection state; any failure ends the chain with a failed start.
		final String methodName = "executeImpl";
		LOGGER.entering(CLASSNAME, methodName);
        // Verify if Cygwin packages are OK - InstallationState / Step 1
        try {
            // check for Cygwin installation. 
            // only Windows cares, linux is ok
            if (connectionManager.isCygwinRequired()) {

                //Cygwin is not installed - exit. EMCLI not works without Cygwin
                if (!connectionManager.isCygwinInstalledOnClient()) {

                    // Missing Cygwin is checked before the MoShell test, so it is fatal even when
                    // MoShell is already installed.
                    LOGGER.severe(sessionImpl.getCygwinNoInstalledMsg());
                    String messageText = EmcliException.CYGWIN_NOT_INSTALLED;
                    LOGGER.severe(messageText);
                    throw new EmcliException(messageText, null, !SessionImpl.autoTest);
                }

                // Check Cygwin version only if moshell is not installed
                if (!moShellManager.isMoShellInstalled()) {
                    // if Cygwin version is too old, set start session status to false, the session cannot continue
                    if (!sessionImpl.cygwinVersionIsOk()) {
                        String messageText = EmcliException.CYGWIN_OLD_INSTALLED + "\n"
                                + sessionImpl.getCygwinOldVersionMsg();

                        LOGGER.severe(messageText);
                        throw new EmcliException(messageText, null, !SessionImpl.autoTest);
                    }

                    // if the packages are not OK, set start session status to false, the session cannot continue
                    if (!sessionImpl.cygwinPackagesValid()) {
                        String messageText = EmcliException.CYGWIN_PACKAGES_INVALID + "\n\n"
                                + sessionImpl.getCygwinInvalidPackagesMsg();
                        LOGGER.severe(messageText);
                        throw new EmcliException(messageText, null, !SessionImpl.autoTest);
                    }
                }
            }

            // moshell installed go to connectionState, else fetch and install muoshell.
            if (moShellManager.isMoShellInstalled()) {
                //connectionState ...
                LOGGER.info("Go to connection state ...");
                setNext(sessionImpl.connectionState);
            } else {
                //fetch and install moshell , then go next ConnectionState
                fetchAndInstallMoShell();

                // Installed state is checked again after installing, because installation can
                // return without error yet leave MoShell missing.
                if (!moShellManager.isMoShellInstalled()) {
                    // if moshell installation failed ...
                    String messageText = EmcliException.MOSHELL_INSTALL_FAILED;
                    LOGGER.severe(messageText);
                    throw new EmcliException(messageText, null, !SessionImpl.autoTest);
                }

                // go to ConnectionState
                LOGGER.info("The MoShell now is installed on the client!");
                //connectionState ...
                LOGGER.info("Go to connection state...");
                setNext(sessionImpl.connectionState);
            }
        } catch (Exception e) {
            // Closes the progress window the install step may have opened before showing the error
            // dialog.
            pm.stopProgress();
            if (e instanceof EmcliException) {
                LOGGER.severe(e.getLocalizedMessage());
                ((EmcliException) e).displayErrorMessage();
            } else {
                LOGGER.severe(e.getLocalizedMessage());
                EmcliException.showDefaultMessage(e.getLocalizedMessage(), e, !SessionImpl.autoTest);
            }
            LOGGER.log(Level.SEVERE, e.getMessage(), e);  
            sessionImpl.setStartSessionStatus(false);
            setNext(null);
        }
    }
	
    /**
     * Get from node and install MoShell.
     * 
     * @throws Exception
     *             the exception
     */
    private void fetchAndInstallMoShell() throws Exception {
        // The MoShell files must be fetched from the node before installing, since installMoShell
        // needs both file paths set.
        String methodName = "fetchAndInstallMoShell()";
        LOGGER.entering(CLASSNAME, methodName);
        // MoShell is not installed. Install the MoShell on client
        LOGGER.finer("MoShell is not installed on this client!");
        LOGGER.info("Try to get down loaded moshell4emcli.jar path!");
        LOGGER.info("Try to get down loaded moshell3ppbin.jar path!");
        //get down loaded moshell from node

        sessionImpl.fetchMoshellLmFromNode();
        //create progress while installing moshell
        pm.createProgressUpdater("Installing Moshell on client.", 0, ProgressManager.MAX_PROGRESS_VALUE, 40000);
        // The progress thread started above keeps running in parallel with the install; only
        // stopProgress ends it.
        installMoShell();
        LOGGER.exiting(CLASSNAME, methodName);
    }

    /**
     * Method for installing MoShell on the client machine.
     * 
     * @throws EmcliException
     *             the exception handling in the Executor classes
     */
    private void installMoShell() throws EmcliException {
        // Needs both the main and the 3PP file names; if either is null, nothing is installed.
        String methodName = "installMoShell()";
        LOGGER.entering(CLASSNAME, methodName);

        // MoShell file paths (file name) existence check.
        if (moShellManager.getAbsoluteFileName() != null && moShellManager3PP.getAbsoluteFileName() != null) {
            // try to install moshell on client
            LOGGER.info("Installing moshell on this client!");
            try {
                // install MoShell on client
                moShellManager.installMoShell(moShellManager.getAbsoluteFileName(), moShellManager3PP
                        .getAbsoluteFileName());
            } catch (Exception e) {
                String messageText = EmcliException.MOSHELL_INSTALL_FAILED;
                // The cause is kept so the original failure stays visible in the error.
                throw new EmcliException(messageText, e, !SessionImpl.autoTest);
            }
        } else {
            // one of them doesn't exist
            String messageText = "MoShell file path does not exist on this client";
            LOGGER.severe(messageText);

            String debugMessage = CLASSNAME + ": " + methodName + ": " + messageText;
            String errorMsg = "MoShell4emcli and/or moshell3pp path is not existed on this client.";
            throw new EmcliException(errorMsg, new EmcliException(debugMessage), !SessionImpl.autoTest);
        }

        LOGGER.exiting(CLASSNAME, methodName);
    }
}
