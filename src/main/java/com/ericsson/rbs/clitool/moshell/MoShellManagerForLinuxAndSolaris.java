package com.ericsson.rbs.clitool.moshell;

import com.ericsson.rbs.clitool.com.CommandThread;
import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.com.ConnectionManagerForLinuxAndOssRcOnSolaris;
import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.session.SessionImpl;
import com.ericsson.rbs.clitool.util.ScriptAndCommandManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;

/**
 * The general purpose of this class is to manage moshell in Linux and for ossrc/ported MoShells. Supports jars of the form: cxc_no_v3.7
 * (moshell3ppbin and moshell4emcli), both .zip and jar files in the same jar are extracted.
 * 
 * A symbolic link is used to point to a specific MoShell. This is needed since this class
 * retrieves a command line string with a path to an already installed MoShell. This path must not change in order to establish a connection.
 * 
 * Supports several MoShells to be installed in the same location and only one MoShell can be pointed out by the symbolic link "moshellLinkToCurrDir".
 * 
 */
public class MoShellManagerForLinuxAndSolaris extends AbstractMoShellManager {

	private final static String CLASSNAME = MoShellManagerForLinuxAndSolaris.class.getName();

	private final static Logger LOGGER = Logger.getLogger(CLASSNAME);

	private ConnectionManagerForLinuxAndOssRcOnSolaris connectionManagerForLOS;

	private CommandThread command = null;

	private String cacheDirPath = null;

	//Location of newly installed moshell directory
	private String moshellInstCurrDir;

	private final static String MOSHELL_SOFT_LINK = "moshellLinkToCurrDir";

	private String moshellSoftLinkPath;

	public final static String BASH = "bash";

	public final static String BASH_C_OPT = "-c";

	private final static String TEST_FILE = "test -f ";

	private final static File WORKDIR = new File("/usr/bin");

	private final static String EMCLI_DIR = "/emcli";

	private final static String MOSHELL_DIR_PATH = "/moshell";

	private final static String MOSHELL_SCRIPT_PATH = MOSHELL_DIR_PATH + "/moshell";

	private String properties4Emcli;

	private String properties3ppbin;

	private String zip4Emcli;

	private String zip3ppbin;

	private String emcli_install;

	private String moshellInstPath;

	private String moshellInstDir;

	/**
	 * @param launcherData
	 * @throws Exception
	 */
	public MoShellManagerForLinuxAndSolaris(final LauncherData launcherData, final AbstractMoShellData moshellData,
			ConnectionManager aConnectionManager) throws Exception {
		super(launcherData, moshellData);

		// The cast requires the Linux/Solaris connection manager; any other type throws
		// ClassCastException.
		cacheDirPath = ((ConnectionManagerForLinuxAndOssRcOnSolaris) aConnectionManager).getCacheDirPath();

		// The fixed link path lets callers reach whichever versioned install is current without
		// the path changing.
		moshellSoftLinkPath = cacheDirPath + EMCLI_DIR + "/" + MOSHELL_SOFT_LINK;
		setConnectionManagerForLOS((ConnectionManagerForLinuxAndOssRcOnSolaris) aConnectionManager);
	}

	@Override
	public boolean isMoShellInstalled() throws Exception {

		final String methodName = "isMoShellInstalled()";

		LOGGER.entering(CLASSNAME, methodName);

		String installedMoshellAbsolutePath = getInstMoshellSoftLinkAbsolutePath();

		//Not yet inited = no node moshell config is made at all
		if ((installedMoshellAbsolutePath == null) || installedMoshellAbsolutePath.isEmpty()) {
			LOGGER.exiting(CLASSNAME, methodName, false);
			return false;
		}

		// The path is single-quoted so spaces or quotes in the resolved link target stay one bash
		// word. The test always exits successfully by echoing TRUE or FALSE, so a missing script
		// shows up in the output, not as a failed command.
		String[] bashCmd = { BASH, BASH_C_OPT, TEST_FILE + shellQuote(installedMoshellAbsolutePath + MOSHELL_SCRIPT_PATH) + " && " + ECHO_COMMAND + TRUE
				+ " || " + ECHO_COMMAND + FALSE };

		//Reset
		boolean moShellInstalledOnClient = false;
		boolean moShellPathExists = false;
		boolean moShellPropertiesExists = false;

		LOGGER.info("Checking whether Moshell is installed!");

		command = ScriptAndCommandManager.executeLinuxCommand(bashCmd);
		if (command.hasCommandFailed()) {
			String debugMessage = CLASSNAME + ":" + methodName + ":" + "ScriptAndCommandManager.executeLinuxCommand" + "(" + "bashCmd"
					+ "): " + bashCmd + " failed:" + command.getResult();
			LOGGER.severe(debugMessage);

			command = null;
			throw new Exception(debugMessage);
		}

		//Check if command return true or false
		LOGGER.info("!!!! command result = " + command.getResult());
		String result = command.getResult();

		// Compared exactly, so the result must carry no trailing newline or whitespace for the
		// check to pass.
		if (TRUE.equals(result)) {
			moShellPathExists = true;
		}

		//Cleanup
		command = null;

		String resultPropertyFile = getInstalledMoShellProperty();

		// An existing but empty properties file counts the same as no file.
		if (!((resultPropertyFile == null) || resultPropertyFile.equalsIgnoreCase(""))) {
			moShellPropertiesExists = true;

		}

		// Installed means both the moshell script under the link target and a non-empty properties
		// file; either alone counts as not installed.
		moShellInstalledOnClient = moShellPathExists && moShellPropertiesExists;

		LOGGER.exiting(CLASSNAME, methodName, moShellInstalledOnClient);
		return moShellInstalledOnClient;
	}

	@Override
	public String getInstalledMoShellRevision() throws Exception {
		final String methodName = "getInstalledMoShellRevision()";

		LOGGER.entering(CLASSNAME, methodName);

		String propertyString = getInstalledMoShellProperty().trim();

		// Splits on '=' or whitespace, so a single "key=cxc rev" line yields [key, cxc, rev];
		// index 2 is the revision. A property with fewer than three tokens throws
		// ArrayIndexOutOfBoundsException, and a null property string fails earlier on trim().
		String[] propertyTokens = propertyString.split("=|\\s+");
		for (String token : propertyTokens) {
			LOGGER.finer("Installed MoShell properties: " + token);
		}
		LOGGER.exiting(CLASSNAME, methodName, propertyTokens[2]);
		return propertyTokens[2];

	}

	@Override
	public String getInstalledMoShellCxcNumber() throws Exception {
		final String methodName = "getInstalledMoShellCxcNumber()";

		LOGGER.entering(CLASSNAME, methodName);

		String propertyString = getInstalledMoShellProperty().trim();

		// Same split as the revision lookup; index 1 is the CXC number, e.g. "x=CXC123 R1A" gives
		// "CXC123".
		String[] propertyTokens = propertyString.split("=|\\s+");
		for (String token : propertyTokens) {
			LOGGER.finer("Installed properties: " + token);
		}
		LOGGER.exiting(CLASSNAME, methodName, propertyTokens[1]);
		return propertyTokens[1];
	}

	@Override
	public String getInstalledMoShellProperty() throws Exception {
		final String methodName = "getInstalledMoShellProperty()";

		LOGGER.entering(CLASSNAME, methodName);

		String installedMoshellAbsolutePath = getInstMoshellSoftLinkAbsolutePath();

		//Not yet inited = no node moshell config is made at all
		if ((installedMoshellAbsolutePath == null) || installedMoshellAbsolutePath.isEmpty()) {
			LOGGER.exiting(CLASSNAME, methodName, null);
			return null;
		}

		String moShellPropertiesFilePath = installedMoshellAbsolutePath + "/" + MoShellData.MOSHELL4EMCLI_PROPERTY_FILE_NAME;

		String cmdString = "cat " + moShellPropertiesFilePath;

		LOGGER.finer("cmdString = " + cmdString);

		String retString = null;
		File propertyFile = new File(moShellPropertiesFilePath);
		// Only reads the file when it exists, so a missing file yields null, not a cat error.
		if (propertyFile.exists()) {
			retString = ScriptAndCommandManager.executeCmdAndReturnPromptResult(cmdString);
		}

		LOGGER.exiting(CLASSNAME, methodName, retString);
		return retString;
	}

	@Override
	public boolean installMoShell(String moshell4emcliJarPath, String moshell3ppbinJarPath) throws Exception {
		String className = getClass().getName();
		String methodName = "boolean installMoShell(String moshell4emcliJarPath,String moshell3ppbinJarPath)";

		LOGGER.entering(className, methodName);

		boolean installMoShellSucceeded = false;

		createMoShellInstallDirectory(); // Create modules dir tree

		createCommonMoshellFolders(); // Dirs and files common to MoShell installations

		// Must follow createMoShellInstallDirectory, which sets the file paths this step deletes;
		// otherwise those fields are still null.
		cleanUpOldMoShellFiles(moshellInstPath);

		// Both jars extract into the same directory; unzip -o overwrites, so files from the second
		// jar win on name clashes.
		extractJarAndZipFile(moshell4emcliJarPath, moshellInstPath);

		extractJarAndZipFile(moshell3ppbinJarPath, moshellInstPath);

		if (installMoShellFilesExisted()) {
			// Run the install script of the extracted MoShell
			String cmd = buildMoshellInstallCommand(moshellInstPath);
			LOGGER.finer("MoShell install command string:" + cmd);

			command = ScriptAndCommandManager.executeCommand(cmd);

			LOGGER.info("Moshell installed successfully" + !command.hasCommandFailed());

			if (command.hasCommandFailed()) {
				String cmdResult = cmd + "-> cmd failed:" + command.getResult();
				LOGGER.severe(cmdResult);
				String debugMessage = className + ":" + methodName + ":" + cmdResult;
				command = null;

				throw new EmcliException(EmcliException.MOSHELL_INSTALL_FAILED, new Exception(debugMessage), !SessionImpl.autoTest);
			} else { //set return value

				installMoShellSucceeded = true;
				command = null;
				// The link is moved only after the install script succeeds, so a failed install
				// leaves the link on the previous version.
				setMoshellSoftLink(moshellInstPath);
				LOGGER.exiting(className, methodName, installMoShellSucceeded);
				return installMoShellSucceeded;
			}
		} else {
			String emcliMessage = className + ":" + methodName + ":" + EmcliException.MOSHELL_NEW_NOT_FOUND + " : " + moshellInstPath;
			LOGGER.severe(emcliMessage);
			Exception e = new Exception(emcliMessage);
			throw new EmcliException(EmcliException.MOSHELL_NEW_NOT_FOUND, e, !SessionImpl.autoTest);
		}
	}

	/**
	 * Creates the install directory for the MoShell version and sets the paths of its files.
	 */
	private void createMoShellInstallDirectory() {

		final String methodName = "createMoShellInstallDirectory()";
		LOGGER.entering(CLASSNAME, methodName);

		// Slashes in the product number become underscores so it forms one directory name, e.g.
		// "CXC/123" with revision R1 gives "moshell_CXC_123_R1".
		String productNo = getUpMoShellCxcNumber().replaceAll("/", "_");

		String revision = getUpMoShellRevision();
		moshellInstDir = "moshell_" + productNo + "_" + revision;

		moshellInstPath = cacheDirPath + EMCLI_DIR + "/" + moshellInstDir;

		//check if there's a parent to moshellInstall directory and create it if neccessary
		String emcliDirPath = cacheDirPath + EMCLI_DIR;
		File parentToMoshellInstDir = new File(emcliDirPath);
		if (!parentToMoshellInstDir.exists()) {

			// Directories are made readable and executable for all users, but writable by the owner
			// only, so no other user can change what is installed and run.
			parentToMoshellInstDir.mkdirs();
			parentToMoshellInstDir.setReadable(true, false);
			parentToMoshellInstDir.setWritable(true, true);
			parentToMoshellInstDir.setExecutable(true, false);
		}

		// Perhaps previous failed installation
		File moshellDir = new File(moshellInstPath);
		if (!moshellDir.exists()) {
			moshellDir.mkdirs();
			moshellDir.setReadable(true, false);
			moshellDir.setWritable(true, true);
			moshellDir.setExecutable(true, false);
		}

		//Moshell specific related files
		properties4Emcli = moshellInstPath + "/" + MoShellData.MOSHELL4EMCLI_PROPERTY_FILE_NAME;

		properties3ppbin = moshellInstPath + "/" + MoShellData3PP.MOSHELL3PP_PROPERTY_FILE_NAME;

		zip4Emcli = moshellInstPath + "/" + MOSHELL4EMCLI_ZIP;

		zip3ppbin = moshellInstPath + "/" + MOSHELL3PPBIN_ZIP;

		emcli_install = moshellInstPath + "/" + EMCLI_INSTALL;

		LOGGER.exiting(CLASSNAME, methodName);

	}

	// Common dirs and files
	private void createCommonMoshellFolders() {

		final String methodName = "createCommonMoshellFolders()";
		LOGGER.entering(CLASSNAME, methodName);

		String jarXmlPath = cacheDirPath + EMCLI_DIR + "/" + "jarxml";
		File fileJarXmlDir = new File(jarXmlPath);
		if (!fileJarXmlDir.exists()) {

			fileJarXmlDir.mkdirs();
			fileJarXmlDir.setReadable(true, false);
			fileJarXmlDir.setWritable(true, false);
			fileJarXmlDir.setExecutable(true, false);
		}

		String moshellLogfilesPath = cacheDirPath + EMCLI_DIR + "/" + "moshell_logfiles";
		File fileMoshellLogfilesDir = new File(moshellLogfilesPath);
		if (!fileMoshellLogfilesDir.exists()) {

			fileMoshellLogfilesDir.mkdirs();
			fileMoshellLogfilesDir.setReadable(true, false);
			fileMoshellLogfilesDir.setWritable(true, false);
			fileMoshellLogfilesDir.setExecutable(true, false);

		}
		LOGGER.exiting(CLASSNAME, methodName);

	}

	private boolean installMoShellFilesExisted() {

		final String methodName = "installMoShellFilesExisted()";
		LOGGER.entering(CLASSNAME, methodName);

		boolean existed = true;

		// Checks only the two zips and the install script; the properties files are not required
		// here.
		File[] files = { new File(zip4Emcli), new File(zip3ppbin), new File(emcli_install)

		};

		for (File element : files) {
			if (element.exists() == false) {
				existed = false;
				// Returns on the first missing file.
				LOGGER.exiting(getClass().getName(), "Exiting installMoShellFilesExisted() with : " + existed); //NOPMD
				return existed;
			}

		}

		LOGGER.exiting(CLASSNAME, methodName, existed);
		return existed;
	}

	private void cleanUpOldMoShellFiles(String moshellInstPath) throws Exception {
		final String methodName = "cleanUpOldMoShellFiles(String moshellInstPath)";

		LOGGER.entering(CLASSNAME, methodName);

		// Deletes only the known top-level files; extracted subdirectories such as moshell are
		// left and overwritten by unzip -o.
		File[] files = { new File(properties4Emcli), new File(properties3ppbin), new File(zip4Emcli), new File(zip3ppbin),
				new File(emcli_install)

		};

		for (File element : files) {
			if (element.exists()) {
				LOGGER.info("Deleting file: " + element.getAbsolutePath());
				element.delete();
			}
		}

		LOGGER.exiting(CLASSNAME, methodName);
	}

	/**
	 * 
	 * @param absoluteMoshellInstPath
	 *            : the absolute path to the dir where the MoShell files are installed
	 * @return installCommand: the command that can be executed for installing the EMCLI specific MoshellInstall script...
	 */
	public String buildMoshellInstallCommand(String absoluteMoshellInstPath) throws Exception {

		final String methodName = "buildMoshellInstallCommand(String absoluteMoshellInstPath)";

		LOGGER.entering(CLASSNAME, methodName);

		// Runs which from /usr/bin; the result is used as the bash path, so it must be a bare path
		// without a trailing newline.
		command = ScriptAndCommandManager.executeCommand("which bash", null, WORKDIR);
		String bashPath = command.getResult();
		command = null;

		String moshellDirPath = absoluteMoshellInstPath + MOSHELL_DIR_PATH;

		String emcliInstallPath = absoluteMoshellInstPath + "/" + EMCLI_INSTALL;

		StringBuilder sb = new StringBuilder();

		sb.append(bashPath);
		sb.append(" " + emcliInstallPath);
		// The install script takes comma-separated key=value pairs after -p, so the paths must
		// contain no commas.
		sb.append(" -p moshelldir=" + moshellDirPath);
		sb.append(",java=" + getJavaPath());
		sb.append(",perl=" + getPerlPath());

		String cmdString = sb.toString();

		LOGGER.exiting(CLASSNAME, methodName, cmdString);
		return cmdString;
	}

	protected String getPerlPath() throws InterruptedException, IOException {

		final String methodName = "getPerlPath()";
		LOGGER.entering(CLASSNAME, methodName);
		String cmd = "which perl";

		command = ScriptAndCommandManager.executeCommand(cmd, null, WORKDIR);
		String result = command.getResult();
		command = null;
		LOGGER.exiting(CLASSNAME, methodName, result);
		return result;
	}

	protected String getJavaPath() throws InterruptedException, IOException {

		final String methodName = "getJavaPath()";
		LOGGER.entering(CLASSNAME, methodName);
		String cmd = "which java";

		command = ScriptAndCommandManager.executeCommand(cmd, null, WORKDIR);

		String result = command.getResult();

		command = null;

		LOGGER.exiting(CLASSNAME, methodName, result);
		return result;
	}

	/**
	 * Extracts the given MoShell jar file, except its META-INF folder, into the MoShell install directory.
	 * 
	 * @param moshellJarPath
	 * @param moshellInstPath
	 * @throws Exception
	 */
	private void extractJarAndZipFile(String moshellJarPath, String moshellInstPath) throws Exception {

		final String methodName = "extractJarAndZipFile(String moshellJarPath,String moshellInstPath)";

		LOGGER.entering(CLASSNAME, methodName);

		Exception retEx = null;
		File moshellJarFile = new File(moshellJarPath);
		if (moshellJarFile.exists()) {

			// META-INF is excluded so only the payload files land in the install directory. Paths
			// are not quoted, so spaces would split them.
			String cmd = "unzip -o " + moshellJarPath + " -x META-INF/* " + "-d " + moshellInstPath;

			command = ScriptAndCommandManager.executeCommand(cmd, null, WORKDIR);

			LOGGER.info("Unpacked moshellxxx.jar successfully!");
			if (command.hasCommandFailed()) {
				String cmdResult = command.getResult();
				LOGGER.severe("cmd:" + cmd + " failed:" + cmdResult);
				String debugMessage = CLASSNAME + methodName + ":" + cmdResult;
				retEx = new Exception(debugMessage);
				command = null;
				throw retEx;
			}

		} else {
			String debugMessage = CLASSNAME + ":" + methodName + ": moshellJarPath = " + moshellJarPath + ": moshellInstPath = " + moshellInstPath;

			LOGGER.severe(debugMessage);
			retEx = new Exception(debugMessage);

			// The exception is built but not thrown, so a missing jar only logs and returns;
			// installMoShellFilesExisted then reports the missing files.
			new EmcliException(EmcliException.MOSHELL_NEW_NOT_FOUND, retEx, !SessionImpl.autoTest);
		}

		command = null;

		LOGGER.exiting(CLASSNAME, methodName);

	}

	public String getInstMoshellSoftLinkAbsolutePath() throws Exception {
		final String methodName = "getInstMoshellSoftLinkAbsolutePath()";

		LOGGER.entering(CLASSNAME, methodName);
		File softLink = new File(moshellSoftLinkPath);

		String actualMoshellInstPath = null;

		// File.exists follows the link, so a dangling link reports not installed.
		if (softLink.exists()) {
			// Resolves the soft link to the installed moshell directory
			actualMoshellInstPath = softLink.getCanonicalPath();

			LOGGER.info("The softLink actual file path = " + actualMoshellInstPath);
		}
		LOGGER.exiting(CLASSNAME, methodName, actualMoshellInstPath);

		return actualMoshellInstPath;
	}

	private void setMoshellSoftLink(String newInstalledMoshellDirAbsolutePath) throws Exception {

		final String methodName = "setMoshellSoftLink(String newInstalledMoshellDirAbsolutePath)";
		LOGGER.entering(CLASSNAME, methodName);

		//check if new installed moshell is okay, the dir must exist

		File moshellDir = new File(newInstalledMoshellDirAbsolutePath);

		if (!moshellDir.exists()) {
			String debugMessage = "Error when creating soft link to the latest installed moshell directory, folder does not exist: "
					+ newInstalledMoshellDirAbsolutePath;
			LOGGER.severe(debugMessage);
			Exception e = new Exception(CLASSNAME + ":" + methodName + ":" + debugMessage);
			throw new Exception(e);
		}

		// Only use one link. If we have installed a new version, it should be moved here
		File softLink = new File(moshellSoftLinkPath);

		// Delete any old moved soft link, also one left dangling by a removed install directory
		if (softLink.exists() || Files.isSymbolicLink(softLink.toPath())) {
			LOGGER.info(CLASSNAME + ":" + methodName + ": softLink : '" + softLink.toString() + "' exists.");
			softLink.delete();
		}

		String cmd = "ln -s " + shellQuote(newInstalledMoshellDirAbsolutePath) + " " + shellQuote(moshellSoftLinkPath);

		String[] bashCmd = { BASH, BASH_C_OPT, cmd };

		command = ScriptAndCommandManager.executeLinuxCommand(bashCmd);
		if (command.hasCommandFailed()) {
			String debugMessage = "command: '" + cmd + "'  failed :" + command.getResult();
			LOGGER.severe(debugMessage);
			Exception e = new Exception(CLASSNAME + ":" + methodName + ":" + debugMessage);
			command = null;

			throw e;
		}
		//OK, flag it

		moshellInstCurrDir = newInstalledMoshellDirAbsolutePath;

		command = null;
		LOGGER.exiting(CLASSNAME, methodName);
	}

	public String getMoshellInstCurrDirPath() {
		return moshellInstCurrDir;
	}

	/**
	 * Wraps the given value in single quotes so that bash treats it as one literal word.
	 */
	private static String shellQuote(String value) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen); e.g. a'b becomes
		// 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public ConnectionManagerForLinuxAndOssRcOnSolaris getConnectionManagerForLOS() {
		return connectionManagerForLOS;
	}

	public void setConnectionManagerForLOS(ConnectionManagerForLinuxAndOssRcOnSolaris connectionManagerForLOS) {
		this.connectionManagerForLOS = connectionManagerForLOS;
	}

	@Override
	public void cacheMoShellExitCode(int processExitValue) {
		moShellExitCode = processExitValue;
	}

	@Override
	public int getMoShellExitCode() {
		return moShellExitCode;
	}

}
