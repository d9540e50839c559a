/*
 * Decides whether session start may proceed from the first step of the executor chain. It reads
 * launcher properties; when the old-launcher property is present it builds the installer download
 * address, logs a warning and asks the user whether to continue. Continuing, or running in
 * auto-test mode, sets the installation step as next, so EmcliExecutor.execute() runs it right
 * after this method returns. A refusal clears next and ends the chain, and any exception also
 * marks session start as failed.
 */
package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.launch.LauncherData;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * class for Initial Executor. 
 *
 */
public class InitialExecutor extends EmcliExecutor{

    private static final String CLASSNAME = InitialExecutor.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * 
	 * Constructor.
	 *
	 * @param aSession
	 */
	public InitialExecutor(SessionImpl aSession) {
		super(aSession);		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ericsson.rbs.clitool.session.EmcliExecutor#executeImpl()
	 */
	@Override
	public void executeImpl(){
	
		final String methodName = "executeImpl";
        LOGGER.entering(CLASSNAME, methodName);
        
		LauncherData launcherData = sessionImpl.getLauncherData();  

		try {
            String usingOldLauncher = launcherData.getProperties().getProperty(SessionImpl.USING_OLD_LAUNCHER);
            String emInstallFullName = launcherData.getProperties().getProperty(SessionImpl.EM_INSTALL_FULL_NAME);
            // Only the presence of the property matters: any non-null value, even an empty string,
            // triggers the warning.
            if (null != usingOldLauncher){

                String emInstallAbsoluteFileName = "/em/em_install.exe";
                if (null != emInstallFullName) {
                    emInstallAbsoluteFileName = emInstallFullName;
                }

                final String URL = launcherData.getProtocol()
                        + "://" + launcherData.getIpAddress()
                        + ":" + launcherData.getHttpPortNumber()
                        + emInstallAbsoluteFileName;

                String warningMessage = "A new version of the EMCLI installer is available."
                        + "\nYou may download it from:\"" + URL + "\""
                        + "\n\"Continue\": Using the old launcher."
                        + "\n \"Exit\": Upgrade and manual restart.\"";

                LOGGER.warning(warningMessage);

                // Auto-test mode skips the dialog and continues; otherwise a false answer from the
                // dialog clears next and returns, so no later step runs.
                if(!(SessionImpl.autoTest || EmcliException.showWarningMessages(warningMessage, "EMCLI warning"))){
                    // "don't continue" was selected, so exit the application
                    LOGGER.info("Exiting from InitialState ...");
                    // EXIT HERE
                    setNext(null);
                    LOGGER.info("\n NEXT state: \"NULL\" \n");
                    LOGGER.exiting(CLASSNAME, methodName);
                    return;
                }   
            }        
            LOGGER.info("Go to the installation state...");                
            setNext(sessionImpl.installationState);
            LOGGER.info("\n NEXT state: \"" + getNext().getClass().getName() + "\"\n");
            LOGGER.exiting(CLASSNAME, methodName); 

        } catch(Exception e) {
            if (e instanceof EmcliException) {
                LOGGER.severe(e.getLocalizedMessage());
                ((EmcliException) e).displayErrorMessage();
            } else {
                LOGGER.severe(e.getLocalizedMessage());
                EmcliException.showDefaultMessage(e.getLocalizedMessage(), e, !SessionImpl.autoTest);
            }
            LOGGER.log(Level.SEVERE, e.getMessage(), e);         
            // Any failure in the steps above marks session start as failed and clears next, so the
            // chain stops after this step.
            sessionImpl.setStartSessionStatus(false);
            setNext(null);
        }
    }
}
