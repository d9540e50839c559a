/*
 * Builds and runs, on a Windows client, a batch file and a bash script that open a mintty window
 * and start MoShell inside Cygwin against a node. connectToNode drives the path:
 * createRunTimeScripts first calls prepareDirectoryAndPathForRunTimeScripts, which fills the
 * Windows-form and bash-form paths under a per-instance directory and builds the mintty command.
 * It then writes runmos.sh and connection.bat, after which the icon is copied and
 * runConnectionScripts runs the batch file through cmd. Separate checks find the Cygwin root in
 * the registry, compare the installed Cygwin version with the MoShell minimum, and test each
 * required package with cygcheck, collecting failures in badPackages. The inherited command field
 * is shared by these calls and set back to null after each use.
 */
package com.ericsson.rbs.clitool.com;

import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.moshell.AbstractMoShellData;
import com.ericsson.rbs.clitool.moshell.MoShellManager;
import com.ericsson.rbs.clitool.util.ScriptAndCommandManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * This class is used to generate the generic runtime scripts for connect to MoShell.
 * 
 * The runtime scripts include a batch file (connection.bat) for client Windows to run,
 * which starts mintty, and a shell file (runmos.sh) run inside mintty to invoke MoShell.
 * 
 */
public class ConnectionManagerForWindows extends AbstractConnectionManager {

    private static final String CLASSNAME = "ConnectionManagerForWindows";

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Pieces of the bash pipeline assembled in isInstalledCygwinVersionEnough; the last cut keeps
     * characters 15 to 30 of the text before the first dash.
     */
    private static final String CYGCHECK_VERSION = "cygcheck -c ";

    private static final String CYGWIN_NAME = "cygwin ";

    private static final String GREP_CMD = "grep ";

    private static final String CUT_DELIM_MINUS_CMD = "cut -d '-'";

    private static final String CUT_CHAR_CMD = "cut -c 15-30";

    private static final String MINTTY_EXE = "mintty.exe";

    /**
     * Passed to mintty -s as columns,rows, so the window opens 110 columns wide and 69 rows high.
     */
    private static final String WINDOW_SIZE = "110,69";

    private static final String WINDOW_TITLE = "'EM CLI Tool'";

    /**
     * Passed to mintty with -o, giving black text on a white background at font height 10.
     */
    private static final String FG_COLOUR = "ForegroundColour=0,0,0";

    private static final String BG_COLOUR = "BackgroundColour=255,255,255";

    private static final String FONT_HEIGHT = "FontHeight=10";

    private static final String MOSHELL_CMD = "/emcli/moshell/moshell";

    private static final String ENTER = "\n";

    /**
     * Windows-specific values that setMoShellParametersHash stores after the superclass call, so
     * they overwrite anything the superclass put under the same keys.
     */
    private static final String EXPORT_METHOD_WINDOWS = "0";

    private static final String SSHD_RANGE_WINDOWS = "0";

    private static final String SSHD_PORT_WINDOWS = "10001";

    /**
     * Stays null until prepareDirectoryAndPathForRunTimeScripts runs, so
     * buildConnectionScriptLines depends on that call having come first.
     */
    private String cygwinCommandString = null;

    /**
     * Fallback Cygwin root when the registry gives none, and the base of every Windows-form script
     * path.
     */
    public final String CYGWIN_DIR = "C:\\cygwin";

    /**
     * setRunTimeScriptDir_Bash appends "home/" straight after this, so it has to end with a slash.
     */
    public final String CYGWIN_DIR_BASH = "/";

    public final String EC_TMP_FILE = "ec.tmp";

    public final String RUN_MOS_FILE = "runmos.sh";

    public final String BAT_FILE = "connection.bat";

    public final String DEFAULT_HOME = "C:\\Users";

    /**
     * Windows form of the per-instance directory; the three file paths below are built from it, so
     * it must be set before them.
     */
    private String runTimeScriptDir = null;

    private String exitCodeFilePath = null;

    private String runMosFilePath = null;

    private String batFilePath = null;

    /**
     * Bash forms of the same locations, used inside the generated scripts where mintty and bash
     * need Unix-style paths.
     */
    private String runMosFilePath_Bash = null;

    private String exitCodeFilePath_Bash = null;

    private String runTimeScriptDir_Bash = null;

    private String icoFilePath;

    private String cygwinUserHome;

    private String installedCygwinVersion;

    private String moshellCygwinMinVersion;

    private List<String> moshellCygwinPackages;

    /**
     * Entries are only ever added, so repeated calls to areValidCygwinPackages append to the same
     * list.
     */
    private List<String> badPackages = new ArrayList<String>();

    public ConnectionManagerForWindows(final LauncherData launcherData, final PortHandler portHandler) {
        super(launcherData, portHandler, "user.name", "user.home");
    }

    @Override
    public boolean isCygwinRequired() {
        String methodName = " isCygwinRequired() ";
        // On this platform the answer is fixed at true.
        boolean retValue = true;
        LOGGER.exiting(CLASSNAME, methodName, retValue);
        return retValue;
    }

    @Override
    public boolean isCygwinInstalledOnClient() throws Exception {
        String methodName = "isCygwinInstalledOnClient()";
        LOGGER.entering(CLASSNAME, methodName);
        String cygwinRootDirectoryPath = null;
        String location32Bit = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Cygwin\\setup";
        String locationNative = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Cygwin\\setup";
        String rootDirKey = "rootdir";

        // Tries the 32-bit registry view first, then the native view, and falls back to C:\cygwin\
        // when neither yields a path; the result is true only if the chosen directory exists on
        // disk.
        cygwinRootDirectoryPath = getRootInstallationDirectory(location32Bit, rootDirKey);
        if (cygwinRootDirectoryPath == null) {
            cygwinRootDirectoryPath = getRootInstallationDirectory(locationNative, rootDirKey);
            if (cygwinRootDirectoryPath == null) {
                cygwinRootDirectoryPath = CYGWIN_DIR + "\\";
            }
        }

        File cygwinRootDirectory = new File(cygwinRootDirectoryPath);
        LOGGER.info("The cygwinRoot = " + cygwinRootDirectory.toString());
        LOGGER.exiting(CLASSNAME, methodName, cygwinRootDirectoryPath);
        return cygwinRootDirectory.exists();
    }

    /**
     * Returns the Windows path of the user's Cygwin home, creating the directory when missing, or
     * null when no Cygwin root is found; the path is fixed under c:\cygwin even if the registry
     * points elsewhere.
     */
    public String getCygwinHome() throws Exception {
        String methodName = "getCygwinHome()";
        LOGGER.entering(CLASSNAME, methodName);
        String cygwin_home = null;
        if (isCygwinInstalledOnClient()) {
            cygwin_home = "c:\\cygwin\\home\\" + getUserName();
            File cygwinHomePath = new File(cygwin_home);
            if (!cygwinHomePath.exists()) {
                cygwinHomePath.mkdirs();
            }
        }
        LOGGER.exiting(CLASSNAME, methodName, cygwin_home);
        return cygwin_home;
    }

    public boolean isInstalledCygwinVersionEnough(final AbstractMoShellData moShellData) throws Exception {
        String methodName = "isInstalledCygwinVersionEnough";
        LOGGER.entering(CLASSNAME, methodName, moShellData);

        // cygcheck -c lists the cygwin package, grep keeps its line, the first cut keeps the text
        // before the first dash and the second keeps characters 15 to 30 of that.
        String cmd = "bash -c \'" + CYGCHECK_VERSION + CYGWIN_NAME + " | " + GREP_CMD + CYGWIN_NAME + " | " + CUT_DELIM_MINUS_CMD + " -f1 " + " | " + CUT_CHAR_CMD + " \'";
        command = ScriptAndCommandManager.executeCygwinCommand(cmd);
        String result = command.getResult();
        command = null;
        LOGGER.entering(getClass().getName(), "Installed Cygwin version: " + result);
        // Whitespace is stripped so that padding left by the column cut does not enter the version
        // comparison.
        setInstalledCygwinVersion(result.replaceAll("\\s", "")); // remove whitespaces
        setMoshellCygwinMinVersion(moShellData.getCygwinMinVersion());
        boolean compareResult = isVersion1EqualOrGreater(installedCygwinVersion, moshellCygwinMinVersion);
        LOGGER.exiting(CLASSNAME, methodName, compareResult);
        return compareResult;
    }

    public boolean cygcheckPackage(String packageName) throws Exception {
        boolean result = true;
        String methodName = "cygcheckPackage";
        LOGGER.entering(CLASSNAME, methodName, packageName);
        // A package counts as present only when some line of cygcheck output names it and contains
        // "OK"; a null or empty result marks it missing.
        String cmd = "bash -c \'" + CYGCHECK_VERSION + packageName + " | " + GREP_CMD + packageName + " | " + GREP_CMD + " OK" + "\'";
        command = ScriptAndCommandManager.executeCygwinCommand(cmd);
        String cygcheckResult = command.getResult();
        command = null;
        LOGGER.entering(getClass().getName(), "Installed version of " + packageName + ": " + cygcheckResult);
        if (cygcheckResult == null || cygcheckResult.equals("")) {
            result = false;
            LOGGER.warning("Cygwin package missing: '" + packageName + "'!");
        }
        LOGGER.exiting(CLASSNAME, methodName, result);
        return result;
    }

    public boolean areValidCygwinPackages(final AbstractMoShellData moShellData) throws Exception {
        boolean result = true;
        String methodName = "areValidCygwinPackages";
        LOGGER.entering(CLASSNAME, methodName, moShellData);
        setMoshellCygwinPackages(moShellData.getCygwinPackages());
        // Every package is checked even after a failure, so badPackages ends up listing all
        // missing ones rather than only the first.
        for (String pkg : moshellCygwinPackages) {
            if (!cygcheckPackage(pkg)) {
                result = false;
                badPackages.add(pkg);
            }
        }
        LOGGER.exiting(CLASSNAME, methodName, result);
        return result;
    }

    @Override
    public int connectToNode(final MoShellManager moShellManager) throws Exception {

        String methodName = "connectToNode";
        LOGGER.entering(CLASSNAME, methodName, moShellManager);

        String ipAddress = launcherData.getIpAddress();
        LOGGER.info("Creating runtime scripts.");
        // Scripts must exist before they are run; the icon goes into the Cygwin home because the
        // mintty -i option points at /home/<user>/ICO_FILE_NAME, and getCygwinHome creates that
        // directory if needed.
        this.createRunTimeScripts(moShellManager, ipAddress);

        LOGGER.info("Copy ico file into cygwin user home directory.");
        super.copyIcoFile(ICO_FILE_PATH, getCygwinHome() + File.separator + ICO_FILE_NAME);

        LOGGER.info("Run the generated scripts");
        // The returned value is the exit value of the cmd process that ran connection.bat.
        int exitValue = this.runConnectionScripts();

        LOGGER.exiting(CLASSNAME, methodName, exitValue);
        return exitValue;
    }

    @Override
    public void cleanUpRunTimeScripts() throws IOException, Exception {
        String methodName = "cleanUpRunTimeScripts()";
        LOGGER.entering(CLASSNAME, methodName);

        // Removes the batch, runmos.sh and exit-code files, then the per-instance directory
        // holding them, then its DOT_SCRIPTS parent.
        ScriptAndCommandManager.deleteFileIfExisting(this.getConnectionScriptFilePath());
        ScriptAndCommandManager.deleteFileIfExisting(this.getRunMosFilePath());
        ScriptAndCommandManager.deleteFileIfExisting(this.getExitCodeFilePath());
        ScriptAndCommandManager.deleteFileIfExisting(this.getRunTimeScriptDir());
        ScriptAndCommandManager.deleteFileIfExisting(CYGWIN_DIR + "\\home\\" + getUserName() + "\\" + DOT_SCRIPTS);

        LOGGER.exiting(CLASSNAME, methodName);
    }

    @Override
    public int runConnectionScripts() throws Exception {
        String methodName = "runConnectionScripts()";
        LOGGER.entering(CLASSNAME, methodName);

        // The batch file path is passed as one argument, so a space in the user name does not
        // split it.
        int exitValue = ScriptAndCommandManager.executeCommandLine("cmd", "/c", this.getConnectionScriptFilePath());

        LOGGER.entering(CLASSNAME, methodName, exitValue);
        return exitValue;
    }

    @Override
    public void createRunTimeScripts(final MoShellManager moShellManager, final String ipAddress) throws Exception {

        String methodName = "createRunTimeScripts";
        LOGGER.entering(CLASSNAME, methodName, new Object[] { moShellManager, ipAddress });

        // prepare the directory and path for creating the runtime scripts
        prepareDirectoryAndPathForRunTimeScripts();

        LOGGER.finer("Node ip address:" + ipAddress);
        // The parameter hash has to be filled before buildMoShellRunString reads from it.
        this.setMoShellParametersHash(moShellManager, ipAddress);
        String cmdString = this.buildMoShellRunString();
        LOGGER.finer("MoShell command string:" + cmdString);
        String[] scriptlines = this.buildRunMoShellScriptLines(cmdString);
        String runMosFilePath = this.getRunMosFilePath();
        LOGGER.finer("runmos.sh file path:" + runMosFilePath);
        // Both script files are written before anything is run; the batch file refers to runmos.sh
        // by its bash path.
        ScriptAndCommandManager.createScriptFile(scriptlines, runMosFilePath);

        String[] batFileLines = this.buildConnectionScriptLines();
        String batFilePath = this.getConnectionScriptFilePath();
        LOGGER.finer("The gb.bat file path: {}" + batFilePath);
        ScriptAndCommandManager.createScriptFile(batFileLines, batFilePath);

        LOGGER.exiting(CLASSNAME, methodName);
    }

    @Override
    protected void setMoShellParametersHash(final MoShellManager aMoShellManager, final String ipAddress) throws Exception {
        LOGGER.entering(CLASSNAME, "setMoShellParametersHash");

        super.setMoShellParametersHash(aMoShellManager, ipAddress);

        // Each entry is stored as "KEY=value", for example EXPORT_METHOD + "=0".
        moShellParametersHash.put(EXPORT_METHOD, EXPORT_METHOD + "=" + EXPORT_METHOD_WINDOWS);
        moShellParametersHash.put(SSHD_RANGE, SSHD_RANGE + "=" + SSHD_RANGE_WINDOWS);
        moShellParametersHash.put(SSHD_PORT, SSHD_PORT + "=" + SSHD_PORT_WINDOWS);
        LOGGER.exiting(CLASSNAME, "setMoShellParametersHash");
    }

    @Override
    public void prepareDirectoryAndPathForRunTimeScripts() throws Exception {
        String methodName = "prepareDirectoryAndPathForRunTimeScripts()";
        LOGGER.entering(CLASSNAME, methodName);

        // The identity hash in hex gives each manager instance its own script directory; two live
        // instances usually differ, though identity hash codes are not guaranteed distinct.
        String uniqueId = Integer.toHexString(System.identityHashCode(this));
        LOGGER.info("hash code unique id: " + uniqueId);

        //prepare the parameters of cygwin
        setRunTimeScriptDir(uniqueId);
        setConnectionScriptFilePath(BAT_FILE);
        setRunMosFilePath(RUN_MOS_FILE);
        setExitCodeFilePath(EC_TMP_FILE);

        setRunTimeScriptDir_Bash(uniqueId);
        setRunMosFilePath_Bash(RUN_MOS_FILE);
        setExitCodeFilePath_Bash(EC_TMP_FILE);

        // Bash-form home, for example /home/<user>; icoFilePath below is built from it.
        setCygwinHomeUser("/home/" + getUserName());

        icoFilePath = getCygwinHomeUser() + "/" + ICO_FILE_NAME;
        // Ends with "-c " so that buildConnectionScriptLines can append the runmos.sh path
        // straight after it as the command to run. The paths hold the user name, so they are
        // quoted.
        cygwinCommandString = CYGWIN_DIR + "\\bin\\" + MINTTY_EXE + " -i \"" + icoFilePath + "\" -o " + FG_COLOUR + " -o " + BG_COLOUR + " -o "
                + FONT_HEIGHT + " -s " + WINDOW_SIZE + " -t " + WINDOW_TITLE + " -e /bin/bash --login -c ";

        LOGGER.info("The command string for mintty: " + cygwinCommandString);

        LOGGER.exiting(CLASSNAME, methodName);
    }

    @Override
    protected String[] buildConnectionScriptLines() throws Exception {
        String methodName = "buildConnectionScriptLines()";
        LOGGER.entering(CLASSNAME, methodName);

        // The bash form is used because the path is handed to bash inside mintty, not to cmd.
        String runMosFilePath_Bash = this.getRunMosFilePath_Bash();
        LOGGER.finer("The runmos.sh file path:" + runMosFilePath_Bash);

        // The first line turns off command echo. The second line starts mintty with the runmos.sh
        // path in bash form, quoted for mintty and again for bash -c.
        final String[] batArray = new String[] { BAT_HEAD, cygwinCommandString + "\"" + quoteForShell(runMosFilePath_Bash) + "\"" };

        LOGGER.exiting(CLASSNAME, methodName, batArray);
        return batArray;
    }

    @Override
    protected String[] buildRunMoShellScriptLines(final String moShellCmdString) {
        String methodName = "buildRunMoShellScriptArray";
        LOGGER.entering(CLASSNAME, methodName, moShellCmdString);

        String exitCodeFilePath_Bash = this.getExitCodeFilePath_Bash();
        String scriptEndString = this.getEndingString();
        LOGGER.finer("The exit code file bash path: " + exitCodeFilePath_Bash);
        String disableCtrl_z = "stty susp undef"; // disable Ctrl+z suspend in the cygwin terminal
        // $? is copied to exitCode right after MoShell so the later commands do not overwrite it;
        // the code is then written to the exit-code file, which is the bash view of the same file
        // as exitCodeFilePath.
        final String[] scriptLines = new String[] { BASH_HEAD, disableCtrl_z, moShellCmdString, "exitCode=$?", "touch " + quoteForShell(exitCodeFilePath_Bash),
                "echo $exitCode > " + quoteForShell(exitCodeFilePath_Bash), "chmod 777 " + quoteForShell(exitCodeFilePath_Bash), scriptEndString };

        LOGGER.exiting(CLASSNAME, methodName, scriptLines);
        return scriptLines;
    }

    /**
     * Builds the closing block of runmos.sh as one multi-line string ending in newlines, which
     * becomes a single element of the script lines array.
     */
    private String getEndingString() {
        LOGGER.entering(CLASSNAME, "getEndingString()");

        StringBuilder sb = new StringBuilder();

        // Exit code 42 is reported as an upgrade and the script exits after a second; any other
        // code is printed and an interactive bash is opened so the window stays until the user
        // leaves it, and in both cases the script exits with MoShell's code.
        sb.append("if [ \"$exitCode\" = \"42\" ]; then" + ENTER);
        sb.append("  echo \"EMCLI >>> exit code = 42(Upgrade)\"" + ENTER);
        sb.append("  sleep 1" + ENTER);
        sb.append("else" + ENTER);
        sb.append("  echo \"EMCLI >>> exit code = $exitCode \"" + ENTER);
        sb.append("  bash" + ENTER);
        sb.append("  echo \"EMCLI >>> shutting down ...\"" + ENTER);
        sb.append("  sleep 1" + ENTER);
        sb.append("fi" + ENTER);
        sb.append("exit $exitCode" + ENTER);

        LOGGER.exiting(CLASSNAME, "getEndingString()", sb.toString());
        return sb.toString();
    }

    @Override
    protected String buildMoShellRunString() throws Exception {
        String methodName = "buildMoShellRunString";
        LOGGER.entering(CLASSNAME, methodName);
        StringBuilder moShellCmd = new StringBuilder();
        // Result has the form <moshell path> -v emcli=V1,V2,V3,V4,V5, <ip>, with a trailing comma
        // and a space before the IP; a missing hash entry appears as the text "null".
        moShellCmd.append(quoteForShell("/home/" + getUserName() + MOSHELL_CMD));
        moShellCmd.append(" -v emcli=");
        moShellCmd.append(moShellParametersHash.get(PN) + ",");
        moShellCmd.append(moShellParametersHash.get(PR) + ",");
        moShellCmd.append(moShellParametersHash.get(UA) + ",");
        moShellCmd.append(moShellParametersHash.get(NV) + ",");
        moShellCmd.append(moShellParametersHash.get(EC) + ",");
        moShellCmd.append(" ");
        moShellCmd.append(moShellParametersHash.get(IP_ADDRESS));

        String moShellCmdString = moShellCmd.toString();
        LOGGER.info(moShellCmdString);
        LOGGER.exiting(CLASSNAME, methodName, moShellCmdString);
        return moShellCmdString;
    }

    String getRootInstallationDirectory(final String location, final String key) throws Exception {
        String methodName = "getRootInstallationDirectory";
        LOGGER.entering(CLASSNAME, methodName);

        String rootDir = null;
        // For example: reg query "HKEY_LOCAL_MACHINE\SOFTWARE\Cygwin\setup" /v rootdir; on failure
        // null is returned so the caller tries the next location.
        String cmd = "reg query " + "\"" + location + "\" " + "/v " + key;
        LOGGER.finer("getRootInstallationDirectory(), cmd :" + cmd);

        command = ScriptAndCommandManager.executeCommand(cmd);
        if (!command.hasCommandFailed()) {
            String outputString = command.getResult();
            LOGGER.finer("cmd success result:" + outputString);
            rootDir = parseResult(outputString);
        } else {
            LOGGER.warning("Command execute failed: " + command.getResult());
        }

        LOGGER.exiting(CLASSNAME, methodName, rootDir);
        command = null;
        return rootDir;
    }

    private String parseResult(final String inputString) {
        String resultString = null;
        // Splits output on whitespace and keeps the last token that contains both ":\" and
        // "cygwin", e.g. C:\cygwin64; the match is case-sensitive, and a root path containing
        // spaces is split apart and not matched.
        for (String splitValue : inputString.split("\\s+")) {
            if (splitValue.contains(":\\") && splitValue.contains("cygwin")) {
                resultString = splitValue;
                LOGGER.finer("retValue: {} " + splitValue);
            }
        }
        return resultString;
    }

    public boolean isVersion1EqualOrGreater(final String v1, final String v2) {
        // Each dot-separated part is right-aligned to width 4 and the strings are compared as
        // text: "3.4.10" becomes "   3   4  10" and "3.4.9" becomes "   3   4   9", so '1' beats '
        // ' and 3.4.10 counts as greater.
        String s1 = normalisedVersion(v1);
        String s2 = normalisedVersion(v2);
        int cmp = s1.compareTo(s2);
        String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";
        // The comparison is printed to standard output as well as logged.
        System.out.printf("'%s' %s '%s'%n", v1, cmpStr, v2);
        LOGGER.entering(getClass().getName(), "'%s' %s '%s'%n" + v1 + cmpStr + v2);
        if (cmp >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses a dot separator and width 4; parts longer than 4 characters are not truncated, and a
     * version with fewer parts compares lower, so "3.4" is less than "3.4.0".
     */
    private static String normalisedVersion(final String version) {
        return normalisedVersion(version, ".", 4);
    }

    private static String normalisedVersion(final String version, final String sep, final int maxWidth) {
        // LITERAL keeps the separator from being read as a regex, where "." would match any
        // character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    public String getExitCodeFilePath() {
        return this.exitCodeFilePath;
    }

    /**
     * Takes a bare file name and prefixes the Windows script directory, e.g.
     * C:\cygwin\home\<user>\<DOT_SCRIPTS>\<id>\ec.tmp.
     */
    public void setExitCodeFilePath(final String exitCodeFilePath) {
        this.exitCodeFilePath = this.getRunTimeScriptDir() + "\\" + exitCodeFilePath;
    }

    public String getRunMosFilePath() {
        return this.runMosFilePath;
    }

    public void setRunMosFilePath(final String runMosFilePath) {
        this.runMosFilePath = this.getRunTimeScriptDir() + "\\" + runMosFilePath;
    }

    public String getConnectionScriptFilePath() {
        return this.batFilePath;
    }

    public void setConnectionScriptFilePath(final String batFilePath) {
        this.batFilePath = this.getRunTimeScriptDir() + "\\" + batFilePath;
    }

    public String getRunTimeScriptDir() {
        return this.runTimeScriptDir;
    }

    public void setRunTimeScriptDir(final String cmHashCodeString) {
        // Builds the Windows path C:\cygwin\home\<user>\<DOT_SCRIPTS>\<id> from the given id.
        this.runTimeScriptDir = CYGWIN_DIR + "\\home\\" + getUserName() + "\\" + DOT_SCRIPTS + "\\" + cmHashCodeString;
    }

    public String getRunMosFilePath_Bash() {
        return this.runMosFilePath_Bash;
    }

    public void setRunMosFilePath_Bash(final String runMosFilePath_Bash) {
        this.runMosFilePath_Bash = this.getRunTimeScriptDir_Bash() + "/" + runMosFilePath_Bash;
    }

    public String getExitCodeFilePath_Bash() {
        return this.exitCodeFilePath_Bash;
    }

    public void setExitCodeFilePath_Bash(final String exitCodeFilePath_Bash) {
        this.exitCodeFilePath_Bash = this.getRunTimeScriptDir_Bash() + "/" + exitCodeFilePath_Bash;
    }

    public String getRunTimeScriptDir_Bash() {
        return this.runTimeScriptDir_Bash;
    }

    public void setRunTimeScriptDir_Bash(final String runTimeScriptDir_Bash) {
        // "/" + "home/" gives the bash path /home/<user>/<DOT_SCRIPTS>/<id>, matching the Windows
        // directory from setRunTimeScriptDir.
        this.runTimeScriptDir_Bash = this.CYGWIN_DIR_BASH + "home/" + getUserName() + "/" + DOT_SCRIPTS + "/" + runTimeScriptDir_Bash;
    }

    public String getCygwinHomeUser() {
        return cygwinUserHome;
    }

    public void setCygwinHomeUser(String cygwinHomeUser) {
        this.cygwinUserHome = cygwinHomeUser;
    }

    public String getInstalledCygwinVersion() {
        return installedCygwinVersion;
    }

    public void setInstalledCygwinVersion(String installedCygwinVersion) {
        this.installedCygwinVersion = installedCygwinVersion;
    }

    public String getMoshellCygwinMinVersion() {
        return moshellCygwinMinVersion;
    }

    public void setMoshellCygwinMinVersion(String moshellCygwinMinVersion) {
        this.moshellCygwinMinVersion = moshellCygwinMinVersion;
    }

    public List<String> getMoshellCygwinPackages() {
        return moshellCygwinPackages;
    }

    public void setMoshellCygwinPackages(String requiredPackages) {
        // Splits on commas and the whitespace around them, so "a, b ,c" gives [a, b, c], but
        // whitespace at the very start or end stays; the list is fixed-size, so adding to it
        // throws.
        moshellCygwinPackages = Arrays.asList(requiredPackages.split("\\s*,\\s*"));
    }

    /**
     * Returns the live list itself, so callers see later additions.
     */
    public List<String> getBadCygwinPackages() {
        return badPackages;
    }
}
