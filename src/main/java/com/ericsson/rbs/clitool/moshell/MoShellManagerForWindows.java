/*
 * Checks, reads and installs a MoShell copy under Cygwin on Windows, and caches the exit code of a
 * MoShell run. The Cygwin home and user home come from the Windows connection manager passed to
 * the constructor, and every file path is built from the Cygwin home. Installing runs in a fixed
 * order: cleanUpOldMoShellFiles fills the path fields and deletes leftovers, extractJarAndZipFile
 * unpacks each jar into the Cygwin home, installMoShellFilesExisted checks the extracted files,
 * and buildMoshellInstallCommand looks up java and perl before the installer runs in Cygwin.
 * Methods that run a command keep its CommandThread in the shared command field and set it back to
 * null afterwards.
 */
package com.ericsson.rbs.clitool.moshell;

import com.ericsson.rbs.clitool.com.CommandThread;
import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.com.ConnectionManagerForWindows;
import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.session.SessionImpl;
import com.ericsson.rbs.clitool.util.ScriptAndCommandManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * This class is used to provide interface software components to connect node through MoShell.
 */
public class MoShellManagerForWindows extends AbstractMoShellManager {

    private static final String className = MoShellManagerForWindows.class.getSimpleName();

    private static final Logger LOGGER = Logger.getLogger(className);

    private static final String METHOD_ENTER = "Entering ";

    private static final String METHOD_EXIT = "Exiting ";

    public static final String MINTTY = "c:\\cygwin\\bin\\mintty.exe ";

    /**
     * bash prints "true" if ~/emcli/moshell/moshell exists as a regular file and "false"
     * otherwise, and isMoShellInstalled compares that output with "true". The single quotes pass
     * the whole test to bash -c as one argument.
     */
    public static final String MOSHELL_TEST = "bash -c 'test -f ~/emcli/moshell/moshell && echo true || echo false'";
    
    public static final String MOSHELL_TEST_WIN = "bash -c test -f ~/emcli/moshell/moshell && echo true || echo false";

    /**
     * Passed as the moshelldir value in the installer command, so the installer resolves the tilde
     * in the Cygwin user's home.
     */
    public static final String DEFAULT_MOSHELL_DIRECTORY_FOR_INSTALLATION = "~/emcli";

    // Members variables holding information for EMCLI installation
    private CommandThread command = null;

    /**
     * Working directory for the which.exe lookups of perl and java.
     */
    private final File WORKDIR = new File("c:/cygwin/bin");

    /**
     * Environment for the perl lookup only; the java lookup passes null instead.
     */
    private final String[] PATHS = { "PATH=/usr/bin:" };

    private final String BASH = "bash";

    private String cygwinHome = null;

    private String userHome = null;

    /**
     * Filled by cleanUpOldMoShellFiles, so that method must run before installMoShellFilesExisted
     * reads three of these paths.
     */
    private String properties4Emcli, properties3ppbin, zip4Emcli, zip3ppbin, em_install;
    
    private ConnectionManagerForWindows connectionManagerForWindows;

    /**
     * Create the <code>MoShellManagerForWindows</code> object.
     * 
     * @param launcherData
     * @param moshellData
     * @param aConnectionManager
     * @throws Exception
     */
    public MoShellManagerForWindows(final LauncherData launcherData, final AbstractMoShellData moshellData,
            final ConnectionManager aConnectionManager) throws Exception {
        super(launcherData, moshellData);

        // Init the paths
        cygwinHome = ((ConnectionManagerForWindows) aConnectionManager).getCygwinHome();
        userHome = ((ConnectionManagerForWindows) aConnectionManager).getUserHome();
    	connectionManagerForWindows = (ConnectionManagerForWindows) aConnectionManager;
    }

    /**
     * Check the EMCLI installation status.
     * 
     * @return boolean
     */
    @Override
    public boolean isMoShellInstalled() throws Exception {
        final String methodName = "isMoShellInstalled()";
        LOGGER.entering(className, METHOD_ENTER + methodName);

        boolean moShellInstalledOnClient = false;
        boolean moShellPathExists = false;
        boolean moShellPropertiesExists = false;
        // check if moshell.properties file exists or not
        LOGGER.info("Checking moshell properties file exists or not...");
        // Each call to getInstalledMoShellProperty runs the type command again, so this check
        // reads the file twice. A null or empty result means MoShell counts as not installed,
        // without running the bash test.
        if (getInstalledMoShellProperty() != null && !getInstalledMoShellProperty().equalsIgnoreCase("")) {
            moShellPropertiesExists = true;
            LOGGER.info("The command to check moshell installation " + MOSHELL_TEST);

            command = ScriptAndCommandManager.executeCygwinCommand(MOSHELL_TEST);

            if (command.getResult().equalsIgnoreCase("true")) {
                moShellPathExists = true;
            }

            command = null;

            // Both conditions must hold: the properties text is non-empty and the moshell script
            // file exists.
            moShellInstalledOnClient = moShellPathExists && moShellPropertiesExists;
            LOGGER.exiting(className, METHOD_EXIT + methodName + " with " + moShellInstalledOnClient);
            return moShellInstalledOnClient;
        }

        // Reached when the properties file is absent or empty; it returns without logging the
        // method exit.
        return false;

    }

    @Override
    /**
     * Retrieve the currently installed EMCLI revision number.
     * 
     * @return String
     */
    public String getInstalledMoShellRevision() throws Exception {
        final String methodName = "getInstalledMoShellRevision()";
        LOGGER.entering(className, METHOD_ENTER + methodName);

        // The property text must be present: a missing file gives null here, and trim then throws
        // NullPointerException.
        String propertyString = getInstalledMoShellProperty().trim();
        // Splits on each "=" or run of whitespace, so "key=first second" gives [key, first,
        // second]. Spaces around "=" add empty tokens: "key = first" gives [key, "", "", first],
        // which moves the later fields.
        String[] propertyTokens = propertyString.split("=|\\s+");
        for (String token : propertyTokens) {
            LOGGER.finer("Installed properties" + token);
        }

        LOGGER.exiting(className, "Exiting " + methodName + " with value: " + propertyTokens[2]);
        // The revision is the third token, and fewer than three tokens throw
        // ArrayIndexOutOfBoundsException.
        return propertyTokens[2];

    }

    @Override
    /**
     * Retrieve the currently installed EMCLI CXC number.
     * 
     * @return String
     */
	public String getInstalledMoShellCxcNumber() throws Exception {
		LOGGER
				.entering(getClass().getName(),
						"Entering getInstalledMoShellCxcNumber()");

		String propertyString = getInstalledMoShellProperty().trim();
		String[] propertyTokens = propertyString.split("=|\\s+");
		for (String token : propertyTokens) {
			LOGGER.finer("Installed properties" + token);
		}

		LOGGER.exiting(
				getClass().getName(),
				"Exiting getInstalledMoShellCxcNumber() with value: {}",
				propertyTokens[1]);
		// The CXC number is the second token of the same split used for the revision.
		return propertyTokens[1];

	}

    @Override
    public String getInstalledMoShellProperty() throws Exception {

    	LOGGER.entering(getClass().getName(),
                "Entering getInstalledMoShellProperty()");
        
    	
        // The file name comes from the MoShell data object, so the 4emcli and 3PP variants read
        // different files.
        String moShellPropertiesFilePath = cygwinHome + "\\" + getMoShellData().getPropertiesFileName();
        // Only the cmd string gets doubled backslashes, for example C:\cygwin\a.properties becomes
        // C:\\cygwin\\a.properties. The existence check below uses the undoubled path.
        String javaPathString = moShellPropertiesFilePath.replace("\\", "\\\\");
        final String cmdString = "cmd /c type " + javaPathString;
        LOGGER.finer("cmdString" + cmdString);

        String retString = null;

        // Returns null when the file does not exist, and callers treat that as not installed.
        if (new File(moShellPropertiesFilePath).exists()) {
            retString = ScriptAndCommandManager.executeCmdAndReturnPromptResult(cmdString);
        }

        LOGGER.exiting(getClass().getName(),
                "Exiting getInstalledMoShellProperty()");

        return retString;
    }
    
    @Override
    public boolean installMoShell(String moshell4emcliJarPath,
            String moshell3ppbinJarPath) throws EmcliException {
        LOGGER
                .entering(getClass().getName(),
                        "Entering installMoShell(moshell4emcliJarPath,moshell3ppbinJarPath)");

        boolean installMoShellSucceeded = false;
        try {

            // Must come first: besides deleting old files, it computes the zip and installer paths
            // checked below.
            cleanUpOldMoShellFiles();

            LOGGER.info("installMoshell() path to moshell4emcli"
                    + moshell4emcliJarPath);
            
            // Extract moshell4emcli
            extractJarAndZipFile(moshell4emcliJarPath);

            // Extract moshell3ppbin
            extractJarAndZipFile(moshell3ppbinJarPath);

            // Extraction failures are only logged, so this check of the two zips and the installer
            // script is what stops a broken install.
            if (!installMoShellFilesExisted()) {
                String debugMessage = getClass().getName()
                        + ": installMoShell(String moshell4emcliJarPath,String moshell43ppbinJarPath) Error :";
                LOGGER.warning("The MoShell installation files are not existed!");
                // Wrapped below into an EmcliException with MOSHELL_INSTALL_FAILED, like any other
                // failure in this block.
                throw new Exception(debugMessage
                        + EmcliException.LM_NOT_FOUND);
            }

            String cmd = buildMoshellInstallCommand();

            LOGGER.finer("MoShell install command string" + cmd);
            
            command = ScriptAndCommandManager.executeCygwinCommand(cmd);

            LOGGER.info("Moshell installed successfully"
                    + !command.hasCommandFailed());

            // True only when the Cygwin install command did not report failure.
            installMoShellSucceeded = !command.hasCommandFailed();

            command = null;

        } catch (Exception e) {
            // The boolean argument is the negation of SessionImpl.autoTest.
            throw new EmcliException(EmcliException.MOSHELL_INSTALL_FAILED, e,
                    !SessionImpl.autoTest);
        }
        LOGGER.exiting(getClass().getName(),
                "Exiting installMoShell(..) with return value: {}",
                installMoShellSucceeded);
        return installMoShellSucceeded;

    }
    
    /**
     * Check if all mandatory installation files exist.
     * 
     * @return boolean, false if at least one mandatory installation file does not exist
     */
    private boolean installMoShellFilesExisted() {
        LOGGER.entering(getClass().getName(),
                "Entering installMoShellFilesExisted()");

        boolean existed = true;
        // The properties files are deleted during cleanup but are not checked here. Only the two
        // zips and the installer must exist.
        File[] files = { new File(zip4Emcli), new File(zip3ppbin),
                new File(em_install) };
        for (File element : files) {
            if (!element.exists()) {
                existed = false;

                LOGGER
                        .exiting(getClass().getName(),
                                "Exiting installMoShellFilesExisted() with : {}",
                                existed);

                // Returns false at the first missing file, so later files are not checked.
                return existed;
            }
        }

        LOGGER.exiting(getClass().getName(),
                "Exiting installMoShellFilesExisted() with : {}",
                existed);
        return existed;
    }
    
    /**
     * Clean moshell original files.
     * 
     */
    private void cleanUpOldMoShellFiles() {
        // Each path is the Cygwin home, a backslash and a fixed file name, for example C:\cygwin
        // plus the 4emcli zip name.
        properties4Emcli = new StringBuilder().append(cygwinHome).append("\\")
                .append(MoShellData.MOSHELL4EMCLI_PROPERTY_FILE_NAME).toString();
        properties3ppbin = new StringBuilder().append(cygwinHome).append("\\")
                .append(MoShellData3PP.MOSHELL3PP_PROPERTY_FILE_NAME).toString();
        zip4Emcli = new StringBuilder().append(cygwinHome).append("\\")
                .append(MOSHELL4EMCLI_ZIP).toString();
        zip3ppbin = new StringBuilder().append(cygwinHome).append("\\")
                .append(MOSHELL3PPBIN_ZIP).toString();
        em_install = new StringBuilder().append(cygwinHome).append("\\")
                .append(EMCLI_INSTALL).toString();

        // Deleting the extracted zips and properties first means a later existence check cannot
        // pass on files left from an earlier install.
        File[] files = { new File(properties4Emcli),
                new File(properties3ppbin), new File(zip4Emcli),
                new File(zip3ppbin), new File(em_install) };
        for (File element : files) {
            if (element.exists()) {
                element.delete();
            }
        }

    }

    /**
     * Build the MoShell installation command.
     * 
     * @return String
     */
    public String buildMoshellInstallCommand() throws Exception {
        LOGGER.entering(getClass().getName(),
                "Entering buildMoshellInstallCommand()");

        StringBuilder sb = new StringBuilder();

        // With java found at /usr/bin/java and perl at /usr/bin/perl, the result is: bash
        // ~/emcli_install -p moshelldir=~/emcli,java="/usr/bin/java",perl=/usr/bin/perl.
        sb.append(BASH);
        sb.append(" ~/emcli_install");
        sb.append(" -p moshelldir=" + getMoshellDirectoryPath());
        // The java path is quoted, because Windows paths often contain spaces; the quotes alone
        // keep it one word.
        sb.append(",java=\"" + getJavaPath() + "\"");
        // Runs which.exe for perl while the command is built, so a slow or failing lookup delays
        // or aborts the install.
        sb.append(",perl=" + getPerlPath());

        String cmdString = sb.toString();

        LOGGER.exiting(getClass().getName(),
                "Exiting buildMoshellInstallCommand(...), cmdString: \"{}\"",
                cmdString);

        return cmdString;
    }
    

    /**
     * Get the default moshell destination directory path.
     * 
     * @return String
     */
    private String getMoshellDirectoryPath() {
        return DEFAULT_MOSHELL_DIRECTORY_FOR_INSTALLATION;
    }

    /**
     * Get the path to perl interpreter.
     * 
     * @return String path to perl interpreter
     * @throws InterruptedException
     * @throws IOException
     */
    public String getPerlPath() throws InterruptedException, IOException {
        LOGGER.entering(getClass().getName(), "getPerlPath()");

        String cmd = "which.exe perl";
        // Returns the command result as it is, without the fallback path that getJavaPath uses.
        command = ScriptAndCommandManager.executeCommand(cmd, PATHS, WORKDIR);

        String result = command.getResult();
        command = null;
        LOGGER.exiting(getClass().getName(),
                "Exiting getPerlPath(), path to perl: {} ", result);
        return result;
    }
    

    /**
     * Get the path to java interpreter
     * 
     * @return String path to java
     * @throws Exception
     */
    public String getJavaPath() throws Exception {
        LOGGER.entering(getClass().getName(), "getJavaPath()");

        String javaPath = null;
        String cmd = "which.exe java";

        command = ScriptAndCommandManager.executeCommand(cmd, null, WORKDIR);

        // Uses the fixed fallback path when the lookup returned no command or reported failure.
        if (command != null && !command.hasCommandFailed()) {
            javaPath = command.getResult();
        } else {
            LOGGER.entering(getClass().getName(), "Working in backup mode, default path to java on 32bit machine.");

            javaPath = "/cygdrive/c/windows/system32/java";
        }

        command = null;

        LOGGER.exiting(getClass().getName(),
                "Exiting getJavaPath(), path to java: {} ", javaPath);
        return javaPath;
    }

    /**
     * 
     * Unjar and unzip needed installation files.
     * 
     * @param moshellJarPath
     *            path of the target file.
     * @throws Exception
     */
    private void extractJarAndZipFile(final String moshellJarPath) throws Exception {
        LOGGER.entering(getClass().getName(), "Entering extractJarAndZipFile()");
        
        File moshellJarFile = new File(moshellJarPath);
        // A jar path that does not exist is skipped without error, and the later file check in
        // installMoShell reports it.
        if (moshellJarFile.exists()) {
               String cmd = "unzip -o " + ScriptAndCommandManager.convertPathToPosixFormat(moshellJarPath) + " -x META-INF/* -d " + cygwinHome;
               LOGGER.info("cmd = " + cmd);
                
                command = ScriptAndCommandManager.executeCygwinCommand(cmd);
                
                LOGGER.info("Unpacked moshellxxx.jar successfully!");
                
                // A failed unzip is only logged here and is not thrown.
                if (!command.hasCommandFailed()) {
                    LOGGER.info("command ok");
                } else {
                    LOGGER.info("command failed" + command.getResult());
                }
        }

        command = null;

        LOGGER.entering(getClass().getName(), "Exiting extractJarAndZipFile()");
    }
    
    /**
     * Cache the MoShell execution exit code.
     * 
     * @param processExitValue
     * @throws Exception
     */
    @Override
    public void cacheMoShellExitCode(final int processExitValue) throws Exception {
    	final String methodName = "cacheMoShellExitCode(int processExitValue)";
    	LOGGER.entering(className, methodName, processExitValue);
    	
    	// An exit value of 0 reads the exit code that MoShell wrote to the connection manager's
    	// exit-code file. Any other value is used as it is, for example 2 gives 2 without reading
    	// the file.
    	if(processExitValue == 0){
        	LOGGER.info("MoShell process exit without fault.");
    	    final String exitCode = ScriptAndCommandManager.executeCmdAndReturnPromptResult("cmd /c type " + connectionManagerForWindows.getExitCodeFilePath());
    		LOGGER.info("The exitCode = " + exitCode);
        	if(!exitCode.equals(""))
        	{
        		// A non-numeric file content makes parseInt throw NumberFormatException. A file
        		// containing 3 gives an exit code of 3.
        		moShellExitCode = Integer.parseInt(exitCode);
        	}
        	else
            {
            	LOGGER.info("exitCode is empty, set it as 0");
        		// if there are no exit code, this means the execution is successful
        		moShellExitCode = 0;
            }
    	}
    	else
    	{
        	moShellExitCode = processExitValue;
    	}

    	
        LOGGER.exiting(className, methodName, moShellExitCode);
    	
    }
    
    @Override
    public int getMoShellExitCode() {
        LOGGER.info("The MoShell exit code is : " + moShellExitCode);

    	return moShellExitCode;
    }
}
