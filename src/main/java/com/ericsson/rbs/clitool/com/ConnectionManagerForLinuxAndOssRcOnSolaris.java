package com.ericsson.rbs.clitool.com;

import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.moshell.MoShellManager;
import com.ericsson.rbs.clitool.moshell.MoShellManagerForLinuxAndSolaris;
import com.ericsson.rbs.clitool.util.ScriptAndCommandManager;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is to manage connection retrieve required param from Env.
 * 
 * Class to implement the MoShell management for environment params settings,
 * runTime script generation and execution
 * run time scripts naming scheme uses a unique hex number as folder name
 */
public class ConnectionManagerForLinuxAndOssRcOnSolaris extends AbstractConnectionManager implements ConnectionManager {

    private static final String CLASSNAME = ConnectionManagerForLinuxAndOssRcOnSolaris.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * os.name
     */
    public static final String OS_NAME = "os.name";

    /**
     * SunOS
     */
    public static final String SOLARIS = "SunOS";

    /**
     * OSS_HOME
     */
    public static final String OSS_HOME = "OSS_HOME";

    /**
     * This is static, so the flag is shared by all instances. It is only ever set to true, never
     * reset to false, so once any instance detects Solaris with OSS_HOME set, every later instance
     * keeps the Solaris cache path.
     */
    private static boolean isRunningOnSolarisAndOSSRC = false;

    private static final File WORKDIR = new File("/usr/bin");

    private static final String XTERM_WINDOW_SIZE = "85x28";

    private static final String XTERM_WINDOW_TITLE = "'EMCLI'";

    private static final String XTERM_BUFFER_SIZE = "5000";

    private static final String HOME = "HOME";

    private static final String USER = "USER";

    private static final String DISPLAY = "DISPLAY";

    private static final String ERICSSON_DIR = "/Ericsson";

    private static final String CACHED_DIR_PATH_SOLARIS_OSSRC = "/var/opt/ericsson/nms_cppem/node/msrbs_tcu" + ERICSSON_DIR;

    private static final String EMCLI_DIR = "/emcli";

    private static final String MOSHELL_DIR_PATH = "/moshell";

    private static final String MOSHELL_SCRIPT_PATH = MOSHELL_DIR_PATH + "/moshell";

    private static final String MOSHELL_LOGS_DIR_1_PATH = EMCLI_DIR + "/moshell_logfiles";

    private static final String MOSHELL_LOGS_DIR_2 = "/logs_moshell";

    private static final String MOSHELL_JARXML_DIR_PATH = EMCLI_DIR + "/jarxml";

    private static final String XTERM_PATH = "xtermPath";

    private static final String RUN_MOS_FILE_NAME = "runmos.sh";

    private static final String CONNECTION_FILE_NAME = "connection.sh";

    private static final String EXPORT_METHOD_LINUX = "1";

    private String runTimeScriptDir;

    private String connectionFilePath;

    private String runMoShellFilePath;

    /**
     * check if running on Solaris with OSS-RC installed
     */
    private static void setRunningOnSolarisAndOSSRC() {
        final String osName = System.getProperty(OS_NAME);
        final String ossRcHome = System.getenv(OSS_HOME);

        // Both the os.name property and the OSS_HOME variable must be present. A Solaris host
        // without OSS_HOME set is treated like Linux and uses $HOME.
        if (osName != null && ossRcHome != null && osName.contains(SOLARIS)) {
            isRunningOnSolarisAndOSSRC = true;
        }

        LOGGER.info("os.name: " + osName + ", " + OSS_HOME + ":" + ossRcHome);
    }

    /**
     * init params and detect the Solaris/OSS-RC platform
     * 
     * @param launcherData
     * @param portHandler
     */
    public ConnectionManagerForLinuxAndOssRcOnSolaris(final LauncherData launcherData, final PortHandler portHandler) {
        // The last two arguments are system property keys passed to the superclass.
        super(launcherData, portHandler, "user.name", "user.home");
        setRunningOnSolarisAndOSSRC();
    }

    public boolean isRunningOnSolarisAndOSSRC() {
        return isRunningOnSolarisAndOSSRC;
    }

    /**
     * method to check if cygwin is required
     * 
     * @return boolean true if Cygwin is required for executing MoShell, otherwise false
     */
    @Override
    public boolean isCygwinRequired() {
        final String methodName = "isCygwinRequired()";
        LOGGER.exiting(CLASSNAME, methodName, Boolean.valueOf(false));
        return false;
    }

    /**
     * 
     * method to check if Cygwin is installed on client, always false on this platform
     * 
     * @return boolean true if Cygwin is already installed on the client, otherwise false
     */
    @Override
    public boolean isCygwinInstalledOnClient() {
        final String methodName = "isCygwinInstalledOnClient()";
        LOGGER.exiting(CLASSNAME, methodName, Boolean.valueOf(false));
        return false;
    }

    /**
     * Get environment variable value
     * 
     * @param String
     *            variable
     * @return String value or null if not found
     * 
     */
    public String getEnvironmentVar(final String variable) {
        final String methodName = "getEnvironmentVar(String variable)";
        LOGGER.entering(CLASSNAME, methodName);
        final String value = System.getenv(variable);
        LOGGER.exiting(CLASSNAME, methodName, value);
        return value;
    }

    /**
     * method to get the cached dir path for the current platform
     * 
     * @return String the path of cached dir
     * @exception Exception
     */
    public String getCacheDirPath() throws Exception {
        final String methodName = "getCacheDirPath()";
        LOGGER.entering(CLASSNAME, methodName);
        String cachedDirPath = null;

        if (isRunningOnSolarisAndOSSRC()) {
            cachedDirPath = CACHED_DIR_PATH_SOLARIS_OSSRC;
        } else {
            // If HOME is not set, getenv returns null and the path becomes "null/Ericsson".
            cachedDirPath = getEnvironmentVar(HOME) + ERICSSON_DIR;
        }

        LOGGER.exiting(CLASSNAME, methodName, cachedDirPath);
        return cachedDirPath;
    }

    /**
     * method to connect MoShell to Node
     * 
     * @param MoShellManager
     *            moShellManager
     * @return int exit code
     * @exception Exception
     */
    @Override
    public int connectToNode(final MoShellManager moShellManager) throws Exception {
        final String methodName = "connectToNode(MoShellManager moShellManager)";
        LOGGER.entering(CLASSNAME, methodName);

        final String ipAddress = launcherData.getIpAddress();

        // create connection.sh and runmos.sh
        LOGGER.info("Creating runtime scripts.");
        createRunTimeScripts(moShellManager, ipAddress);

        // execute the scripts
        LOGGER.info("Run the generated scripts");
        final int exitValue = runConnectionScripts();
        LOGGER.exiting(CLASSNAME, methodName, exitValue);
        return exitValue;
    }

    /**
     * method to clean up run time script generated
     */
    @Override
    public void cleanUpRunTimeScripts() {
        final String methodName = "cleanUpRunTimeScripts()";
        LOGGER.entering(CLASSNAME, methodName);
        // The two files are deleted before their directory, since the directory must be empty to
        // be removed. The parent .scripts folder is left in place.
        ScriptAndCommandManager.deleteFileIfExisting(getConnectionScriptFilePath());
        ScriptAndCommandManager.deleteFileIfExisting(getRunMosFilePath());
        ScriptAndCommandManager.deleteFileIfExisting(getRunTimeScriptDir());
        LOGGER.info("keep the .scripts dir:" + System.getProperty("user.home") + File.separator + DOT_SCRIPTS);
        LOGGER.exiting(CLASSNAME, methodName);
    }

    /**
     * method above the level of script lines builders in call sequence to obtain real script lines to create runTime
     * scripts.
     * 
     * @param MoShellManager
     *            moShellManager object
     * @param String
     *            ipAddress ip address of node
     * @exception Exception
     */
    @Override
    public void createRunTimeScripts(final MoShellManager moShellManager, final String ipAddress) throws Exception {
        final String methodName = "createRunTimeScripts(MoShellManager moShellManager,String ipAddress)";
        LOGGER.entering(CLASSNAME, methodName);
        // Paths and parameters must be ready before the script text is built. runmos.sh is written
        // before connection.sh because connection.sh embeds the runmos.sh path.
        prepareDirectoryAndPathForRunTimeScripts();
        LOGGER.finer("Node ip address:" + ipAddress);
        // general step
        setMoShellParametersHash(moShellManager, ipAddress);

        // runMoShell short script
        final String cmdString = buildMoShellRunString();
        LOGGER.finer("MoShell command string:" + cmdString);
        final String[] scriptlines = buildRunMoShellScriptLines(cmdString);
        final String runMosFilePath = getRunMosFilePath();
        LOGGER.finer("runmos.sh file path:" + runMosFilePath);
        ScriptAndCommandManager.createScriptFile(scriptlines, runMosFilePath);
        // runmos.sh is started directly by the inner sh -c, not through bash, so it needs execute
        // permission. Only the user may change the scripts before they run.
        ScriptAndCommandManager.executeCommand("chmod 700 " + runMosFilePath);
        // connection script
        final String[] connectionFileLines = buildConnectionScriptLines();
        final String connectionFilePath = getConnectionScriptFilePath();
        LOGGER.finer("The connection.sh file path: " + connectionFilePath);
        ScriptAndCommandManager.createScriptFile(connectionFileLines, connectionFilePath);
        ScriptAndCommandManager.executeCommand("chmod 700 " + connectionFilePath);
        LOGGER.exiting(CLASSNAME, methodName, connectionFilePath);
    }

    public String getRunMosFilePath() {
        return runMoShellFilePath;
    }

    /**
     * if additional params needed for moshell
     * 
     * @param ipAddress
     * @exception Exception
     */
    @Override
    protected void setMoShellParametersHash(final MoShellManager moShellManager, final String ipAddress) throws Exception {
        LOGGER.entering(CLASSNAME, "setMoShellParametersHash");
        super.setMoShellParametersHash(moShellManager, ipAddress);
        // for moshell stand alone
        command = ScriptAndCommandManager.executeCommand("which xterm", null, WORKDIR);
        // The raw output of "which xterm" is stored and later placed unquoted at the start of the
        // xterm command line in connection.sh.
        final String xtermPath = command.getResult();
        command = null;
        final String display = getEnvironmentVar(DISPLAY);
        final String user = getEnvironmentVar(USER);
        // This cast assumes the manager passed in is a MoShellManagerForLinuxAndSolaris; any other
        // MoShellManager throws ClassCastException here.
        final String moshellExe = ((MoShellManagerForLinuxAndSolaris) moShellManager).getInstMoshellSoftLinkAbsolutePath()
                + MOSHELL_SCRIPT_PATH;
        LOGGER.info("!!!!!" + moshellExe);
        // If USER is unset, the word "null" ends up in the log path, for example
        // <cache>/emcli/moshell_logfiles/null/logs_moshell.
        final String moshellLogPath = getCacheDirPath() + MOSHELL_LOGS_DIR_1_PATH + "/" + user + MOSHELL_LOGS_DIR_2;
        final String jarxml = getCacheDirPath() + MOSHELL_JARXML_DIR_PATH;

        moShellParametersHash.put(XTERM_PATH, xtermPath);
        moShellParametersHash.put(X_DISPLAY, display);
        moShellParametersHash.put(MOSHELL_EXE, moshellExe);
        moShellParametersHash.put(MOSHELL_LOG_PATH, moshellLogPath);
        moShellParametersHash.put(JARXML, jarxml);
        moShellParametersHash.put(EXPORT_METHOD, EXPORT_METHOD + "=" + EXPORT_METHOD_LINUX);
        LOGGER.exiting(CLASSNAME, "setMoShellParametersHash");
    }

    /**
     * method to prepare directory and path for run time script folder content
     */
    @Override
    protected void prepareDirectoryAndPathForRunTimeScripts() {
        final String methodName = "prepareDirectoryAndPathForRunTimeScripts()";
        LOGGER.entering(CLASSNAME, methodName);
        // create a unique id of the Connection Manager instance from its identity hash code
        final String uniqueId = Integer.toHexString(System.identityHashCode(this));
        // DEBUGGING Purpose
        LOGGER.info("hash code unique id:" + uniqueId);
        // The directory must be set first, because both setters below build their paths from
        // getRunTimeScriptDir().
        setRunTimeScriptDir(uniqueId);
        // since the script file name is hardcode we can set it here
        setConnectionScriptFilePath(CONNECTION_FILE_NAME);
        setRunMoShellFilePath(RUN_MOS_FILE_NAME);
        LOGGER.exiting(CLASSNAME, methodName);
    }

    public void setRunMoShellFilePath(final String runMosFileName) {
        this.runMoShellFilePath = getRunTimeScriptDir() + File.separator + runMosFileName;
    }

    public String getRunTimeScriptDir() {
        return runTimeScriptDir;
    }

    /**
     * set run time script folder path as USER_HOME/.scripts/cmHashCodeString.
     * 
     * @param cmHashCodeString
     */
    public void setRunTimeScriptDir(final String cmHashCodeString) {
        this.runTimeScriptDir = System.getProperty("user.home") + "/" + DOT_SCRIPTS + "/" + cmHashCodeString;
    }

    public String getConnectionScriptFilePath() {
        return connectionFilePath;
    }

    /**
     * set full path for connection script
     * 
     * @param connectionFileName
     */
    public void setConnectionScriptFilePath(final String connectionFileName) {
        this.connectionFilePath = getRunTimeScriptDir() + "/" + connectionFileName;
    }

    /**
     * method to run the connection scripts to launch Mo Shell
     * 
     * @return int exit value
     * @throws Exception
     */
    @Override
    public int runConnectionScripts() throws Exception {
        final String methodName = "runConnectionScripts()";
        LOGGER.entering(CLASSNAME, methodName);
        // Bash is located at run time rather than relying on the shebang line, so the script still
        // runs even if its exec bit is not honoured.
        final String bashReturn = ScriptAndCommandManager.executeCmdAndReturnPromptResult("which bash");
        final String cmdString = bashReturn + " " + getConnectionScriptFilePath();
        LOGGER.info("The connection script string : " + cmdString);

        // The script path is passed as one argument, so a space in the home path does not split it.
        final int exitValue = ScriptAndCommandManager.executeCommandLine(bashReturn, getConnectionScriptFilePath());
        LOGGER.exiting(CLASSNAME, methodName, exitValue);
        return exitValue;
    }

    /**
     * method to build runmos.sh script lines
     * 
     * @param String
     *            moShellCmdString the script line for run MoShell
     * @return String[] string array for the line of runmos.sh script
     */
    @Override
    protected String[] buildRunMoShellScriptLines(final String moShellCmdString) {
        // The whole script is one string containing embedded newlines, so it forms a single array
        // element.
        return new String[] { moShellCmdString };
    }

    /**
     * method to build connection.sh script lines
     * 
     * @return String [] string array for the lines of connection.sh script
     * @throws Exception
     */
    @Override
    protected String[] buildConnectionScriptLines() throws Exception {
        final String methodName = "buildConnectionScriptLines()";
        LOGGER.entering(CLASSNAME, methodName);
        command = ScriptAndCommandManager.executeCommand("which bash", null, WORKDIR);
        final String shPath = command.getResult();
        command = null;
        final StringBuilder sb = new StringBuilder();
        // The shebang takes the raw output of "which bash"; any trailing newline from that output
        // is written into the script as is.
        sb.append("#!" + shPath + "\n");
        sb.append("ec_tmp=$(mktemp)" + "\n");
        sb.append(moShellParametersHash.get(XTERM_PATH));
        sb.append(" -display " + quoteForShell(moShellParametersHash.get(X_DISPLAY)));
        sb.append(" -geometry " + XTERM_WINDOW_SIZE);
        sb.append(" -sl " + XTERM_BUFFER_SIZE);
        sb.append(" -sb");
        sb.append(" -T " + XTERM_WINDOW_TITLE);
        // The single-quoted sh -c body ends just before $ec_tmp. This leaves $ec_tmp outside the
        // quotes, so the outer bash expands it to the temp file name when xterm is started. The
        // inner sh then writes runmos.sh's exit status into that file.
        sb.append(" -e sh -c '");
        sb.append(getRunMosFilePath() + ";");
        sb.append(" echo $? > '$ec_tmp" + "\n");
        sb.append("exitCode=$(cat $ec_tmp)" + "\n");
        sb.append("echo \"EMCLI >>> exit code = $exitCode\"" + "\n");
        // exitCode falls back to 0 only when the file holds exactly one space. An empty file, from
        // xterm closing before the echo ran, leaves exitCode empty, and "exit" with an empty
        // argument exits with the status of the last command run.
        sb.append("if [ \"$exitCode\" = \" \" ]; then " + "\n");
        sb.append("exitCode=0" + "\n");
        sb.append("fi" + "\n");
        sb.append("rm $ec_tmp" + "\n");
        sb.append("sleep 1 " + "\n");
        sb.append("exit $exitCode" + "\n");
        LOGGER.fine("The connection.sh file:" + "\n" + sb.toString());
        // The script body is kept as one element for the same reason as in runmos.sh.
        final String[] connectionFileLines = { sb.toString() };
        LOGGER.log(Level.INFO, "Script lines", connectionFileLines);
        LOGGER.exiting(CLASSNAME, methodName);
        return connectionFileLines;
    }

    @Override
    protected String buildMoShellRunString() throws Exception {
        final String methodName = "buildMoShellRunString()";
        LOGGER.entering(CLASSNAME, methodName);
        command = ScriptAndCommandManager.executeCommand("which bash", null, WORKDIR);
        final String shPath = command.getResult();
        command = null;
        final StringBuilder sb = new StringBuilder();
        sb.append("#!" + shPath + "\n");
        sb.append("ec_tmp=$(mktemp)" + "\n");
        sb.append(moShellParametersHash.get(MOSHELL_EXE));
        sb.append(" -o " + quoteForShell(moShellParametersHash.get(MOSHELL_LOG_PATH)));
        // emcli is one comma-separated value passed to moshell -v. Fields are read by position, so
        // the order below must stay fixed. A key missing from the hash shows up as the text "null"
        // in its slot. Only the last field carries a "jarxmldir=" prefix, and export_method
        // already holds "export_method=1" from setMoShellParametersHash.
        final StringBuilder emcli = new StringBuilder("emcli=");
        emcli.append(moShellParametersHash.get(PN) + ",");
        emcli.append(moShellParametersHash.get(PR) + ",");
        emcli.append(moShellParametersHash.get(UA) + "," + moShellParametersHash.get(NV) + ",");
        emcli.append(moShellParametersHash.get(EC) + ",");
        emcli.append(moShellParametersHash.get(COMCLI_KEY) + ",");
        emcli.append(moShellParametersHash.get(LINUX_SHELL_KEY) + ",");
        emcli.append(moShellParametersHash.get(COMCLI_MOM_KEY) + ",");
        emcli.append(moShellParametersHash.get(SECURE_HTTP_KEY) + ",");
        emcli.append(moShellParametersHash.get(HTTP_PORT) + ",");
        emcli.append(moShellParametersHash.get(S_HTTP_PORT) + ",");
        emcli.append(moShellParametersHash.get(NETCONF_PORT) + ",");
        emcli.append(moShellParametersHash.get(TLS_MENU_KEY) + ",");
        emcli.append(moShellParametersHash.get(COMCLI_PORT) + ",");
        emcli.append(moShellParametersHash.get(S_COMCLI_PORT) + ",");
        emcli.append(moShellParametersHash.get(SECURE_PORT) + ",");
        emcli.append(moShellParametersHash.get(S_SECURE_PORT) + ",");
        emcli.append(moShellParametersHash.get(FTP_PORT) + ",");
        emcli.append(moShellParametersHash.get(EXPORT_METHOD) + ",");
        emcli.append(moShellParametersHash.get(SA_FOLDER_KEY) + ",");
        emcli.append(moShellParametersHash.get(NM_FOLDER_KEY) + ",");
        emcli.append(moShellParametersHash.get(CA_FOLDER_KEY) + ",");
        emcli.append(moShellParametersHash.get(NC_VALIDATE_KEY) + ",");
        emcli.append(moShellParametersHash.get(COMCLI_NETCONF_SET_KEY) + ",");
        emcli.append(JARXMLDIR + "=" + moShellParametersHash.get(JARXML));
        sb.append(" -v " + quoteForShell(emcli.toString()));
        // The node address is the last argument and is quoted like the others. It must come after
        // the -o and -v options.
        sb.append(" " + quoteForShell(moShellParametersHash.get(IP_ADDRESS)) + "\n");
        sb.append("echo $? > $ec_tmp" + "\n");
        sb.append("exitCode=$(cat $ec_tmp)" + "\n");
        sb.append("rm $ec_tmp" + "\n");
        // Exit status 42 from moshell closes the window after one second. Any other status opens
        // an interactive $SHELL so the user can read the output. The window stays until that shell
        // is exited, and only then does connection.sh read the code.
        sb.append("if [ \"$exitCode\" = \"42\" ]; then" + "\n");
        sb.append("echo \"EMCLI >>> exit code = $exitCode\"" + "\n");
        sb.append("sleep 1" + "\n");
        sb.append("else" + "\n");
        sb.append("echo \"EMCLI >>> exit code = $exitCode\"" + "\n");
        sb.append("$SHELL" + "\n");
        sb.append("echo \"EMCLI >>> shutting down ...\"" + "\n");
        sb.append("sleep 1" + "\n");
        sb.append("fi" + "\n");
        sb.append("exit $exitCode" + "\n");
        final String cmd = sb.toString();
        LOGGER.exiting(CLASSNAME, methodName, cmd);
        return cmd;

    }
}
