package com.ericsson.rbs.clitool.util;

import com.ericsson.rbs.clitool.com.CommandThread;
import com.ericsson.rbs.clitool.com.CommandThreadFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Logger;

/**
 * The Class ScriptAndCommandManager.
 */
public final class ScriptAndCommandManager {
    
    /** The Constant CLASSNAME. */
    private static final String CLASSNAME = ScriptAndCommandManager.class.getName();
    
    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Instantiates a new script and command manager.
     */
    private ScriptAndCommandManager() {
        // Private so the class is used only through its static methods and is never instantiated.
        super();
    }
    
    /**
     * Create script file.
     * 
     * @param cmdIn
     *            the cmd in
     * @param scriptFullName
     *            the script full name
     * @throws Exception
     *             the exception
     */
    public static void createScriptFile(final String[] cmdIn, final String scriptFullName) throws Exception {
        LOGGER.entering(CLASSNAME, "Entering createScriptFile(String[] lines, String filePath) ");
        File file = new File(scriptFullName);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked. If the directories cannot be made, opening the
            // stream below throws instead.
            parent.mkdirs();
        }
        // The result is ignored. If the file already exists, the FileOutputStream below truncates
        // it, so old content is replaced rather than appended to.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        DataOutputStream dos = new DataOutputStream(fos);
        try {
            for (final String cmd : cmdIn) {
                // writeBytes keeps only the low byte of each char, so only single-byte text
                // survives intact. Every entry ends with "\n" whatever the platform, and an empty
                // array leaves an empty file.
                dos.writeBytes(cmd + "\n");
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (dos != null) {
                dos.close();
            }
        }
        LOGGER.exiting(CLASSNAME, "Exiting createScriptFile(String[] lines, String filePath) ");
    }

    /**
     * Delet file if existing.
     * 
     * @param scriptFullName
     *            the script full name
     */
    public static void deleteFileIfExisting(final String scriptFullName) {
        LOGGER.entering(CLASSNAME, "Entering deleteFileIfExisting(String filePath) ");
        final File file = new File(scriptFullName);
        if (file.exists()) {
            deleteFile(file);
        }
        LOGGER.exiting(CLASSNAME, "Exiting deleteFileIfExisting(String filePath) ");
    }
    
    /**
     * Delete file.
     * 
     * @param scriptFullName
     *            the script full name
     */
    public static void deleteFile(final File scriptFullName) {
        LOGGER.entering(CLASSNAME, "Entering deleteFileIfExisting(File filePath) ");

        final File[] children = scriptFullName.listFiles();
        // listFiles gives null for a directory that cannot be read; its delete then fails below.
        if (scriptFullName.isDirectory() && children != null) {
            // Children are deleted first because File.delete removes a directory only when it is
            // empty.
            for (final File delFile : children) {
                deleteFile(delFile);
            }
        }
        // A failed delete is only logged as false and never thrown, so callers cannot tell whether
        // the file is gone.
        LOGGER.info(scriptFullName + " has been deleted = " + scriptFullName.delete());

        LOGGER.exiting(CLASSNAME, "Exiting deleteFileIfExisting(File filePath) ");
    }

    /**
     * Execute command line.
     * 
     * @param cmd
     *            the program and its arguments, each passed whole
     * @return the int
     * @throws Exception
     *             the exception
     */
    public static int executeCommandLine(final String... cmd) throws Exception {
        final String methodName = "executeCommandLine";
        final String cmdString = String.join(" ", cmd);
        LOGGER.entering(CLASSNAME, methodName, cmdString);

        final Runtime runtime = Runtime.getRuntime();
        final Process process = runtime.exec(cmd);

        // Both output streams are read on their own threads while the process runs, so it never
        // blocks on a full pipe; its stdout is not kept. This blocks until the process ends.
        final Future<String> errorText = readInBackground(process.getErrorStream());
        readInBackground(process.getInputStream());
        final int exitVal = process.waitFor();

        final InputStream error = process.getErrorStream();

        if (error != null) {
            // getStringFromInputStream never returns null, so an empty string here means the
            // process wrote nothing to stderr.
            String errorString = errorText.get();
            if (!errorString.isEmpty()) {
                LOGGER.info("execute command \"" + cmdString + "\" Error: \n" + errorString);
            }
        }
        LOGGER.exiting(CLASSNAME, methodName, Integer.valueOf(exitVal));
        return exitVal;
    }

    /**
     * Reads the stream to its end on a thread of its own, so that the process writing to it is not
     * blocked while its other stream is read or its end is waited for.
     *
     * @param is
     *            the is
     * @return the text of the stream, as getStringFromInputStream gives it
     */
    private static Future<String> readInBackground(final InputStream is) {
        final FutureTask<String> text = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return getStringFromInputStream(is);
            }
        });
        new Thread(text).start();
        return text;
    }

    /**
     * Gets the string from input stream.
     * 
     * @param is
     *            the is
     * @return the string from input stream
     */
    private static String getStringFromInputStream(final InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {

            // Output is decoded as UTF-8 whatever the platform default charset is.
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
        } catch (IOException e) {
            // An IOException is only printed, so the caller gets whatever lines were read before
            // it.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The trim drops the newline added after the last line and any outer whitespace, e.g.
        // "a\nb\n" becomes "a\nb". Empty input gives "".
        return sb.toString().trim();

    }
    
    
    /**
     * Execute cmd and return prompt result.
     * 
     * @param cmdString
     *            the cmd string
     * @return the string
     * @throws Exception
     *             the exception
     */
    public static String executeCmdAndReturnPromptResult(final String cmdString) throws Exception {

        LOGGER.entering(CLASSNAME, "Entering executeCmdAndReturnPromptResult()" , cmdString);
        LOGGER.info("The system command: " + cmdString);

        final Runtime runtime = Runtime.getRuntime();
        final Process process = runtime.exec(cmdString);
        String promptResultString;

        // Stderr is read on its own thread while stdout is read here, so neither pipe can fill up
        // and block the process.
        final Future<String> errorText = readInBackground(process.getErrorStream());

        promptResultString = getStringFromInputStream(process.getInputStream());

        LOGGER.info("Error: " + errorText.get());

        LOGGER.info("result String :\n" + promptResultString);

        // The exit code is only logged. The caller receives just the trimmed stdout text.
        final int exitVal = process.waitFor();
        LOGGER.info("ExitCode cmd return = " + exitVal);

        LOGGER.exiting(CLASSNAME, "Exiting executeCmdAndReturnPromptResult()" , promptResultString);
        return promptResultString;

    }
    
    /**
     * Execute command.
     * 
     * @param cmd
     *            the cmd
     * @param paths
     *            the paths
     * @param workDir
     *            the work dir
     * @return the command thread
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InterruptedException
     *             the interrupted exception
     */
    public static CommandThread executeCommand(final String cmd, final String[] paths, final File workDir)
            throws IOException, InterruptedException {
        LOGGER.entering(CLASSNAME, "Entering executeCommand()" , cmd);
        CommandThreadFactory ctf = new CommandThreadFactory();

        Runtime systemShell = Runtime.getRuntime();
        // The command is taken relative to workDir, e.g. workDir "bin" and cmd "ls -l" give "bin"
        // + separator + "ls -l". The first token is then the program's path.
        String cmdString = workDir + File.separator + cmd;
        LOGGER.finer("String command: >>>>>> " + cmdString);
        LOGGER.finer("Working directory:  " + workDir.toString());
        if (paths != null && paths.length != 0) {
            for (String item : paths) {
                LOGGER.finer("path token: (\"" + item + "\")");
            }
        }

        // A non-null paths array replaces the child's whole environment, so only those entries are
        // visible to it. A null array inherits this process's environment.
        Process process = systemShell.exec(cmdString, paths, workDir);
        // The single-element array is only the description handed to the CommandThread, not a
        // tokenized argument list.
        String[] cmdArray = {cmdString};
        CommandThread command = ctf.getCommandThread(process, cmdArray);

        command.start();

        // Returns only after the thread reports completion, so the command's result can be read
        // from the returned object.
        command.waitToBeExecuted();

        LOGGER.exiting (CLASSNAME, "Exiting executeCommand()");
        return command;
    }

    /**
     * Execute command given as a program in the work dir and its arguments, each passed whole.
     * 
     * @param cmd
     *            the program name and its arguments
     * @param paths
     *            the paths
     * @param workDir
     *            the work dir
     * @return the command thread
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InterruptedException
     *             the interrupted exception
     */
    public static CommandThread executeCommand(final String[] cmd, final String[] paths, final File workDir)
            throws IOException, InterruptedException {
        LOGGER.entering(CLASSNAME, "Entering executeCommand()", cmd);
        final String[] cmdArray = cmd.clone();
        // Same rule as the single-string form: the program is taken relative to workDir.
        cmdArray[0] = workDir + File.separator + cmd[0];
        final Process process = Runtime.getRuntime().exec(cmdArray, paths, workDir);
        final CommandThread command = new CommandThreadFactory().getCommandThread(process, cmdArray);

        command.start();

        command.waitToBeExecuted();

        LOGGER.exiting(CLASSNAME, "Exiting executeCommand()");
        return command;
    }

    /**
     * Execute command.
     * 
     * @param cmdString
     *            the cmd string
     * @return the command thread
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InterruptedException
     *             the interrupted exception
     */
    public static CommandThread executeCommand(final String cmdString) throws IOException, InterruptedException {

        LOGGER.entering(CLASSNAME, "Entering executeCommand()" , cmdString);
        CommandThreadFactory ctf = new CommandThreadFactory();

        Runtime systemShell = Runtime.getRuntime();

        // The single-string form of exec splits on whitespace, so arguments containing spaces
        // cannot be passed whole.
        final Process process = systemShell.exec(cmdString);
        final String[] cmdArray = new String[1];

        cmdArray[0] = cmdString;
        CommandThread command = ctf.getCommandThread(process, cmdArray);

        command.start();

        command.waitToBeExecuted();

        LOGGER.exiting (CLASSNAME, "Exiting executeCommand()");
        return command;
    }

    /**
     * Convert to java path.
     * 
     * @param cmdString
     *            the cmd string
     * @return the string
     */
    public static String convertToJavaPath(final String cmdString) {

        LOGGER.entering(CLASSNAME, "Entering convertToJavaPath(String cmdString) ");

        // Doubles every backslash, e.g. "C:\a\b" becomes "C:\\a\\b". Other characters are
        // unchanged.
        final String retString = cmdString.replace("\\", "\\\\");
        LOGGER.exiting(CLASSNAME, "Exiting convertToJavaPath(String cmdString) " , retString);

        return retString;

    }

    /**
     * Convert path to posix format for cygwin.
     * 
     * @param moshellJarPath
     *            the moshell jar path
     * @return the string
     * @throws Exception
     *             the exception
     */
    public static String convertPathToPosixFormat(final String moshellJarPath) throws Exception {
        LOGGER.entering(CLASSNAME, "Entering convertPathToPosixFormat()" );

        // The path is passed as one argument, so spaces in it do not split it.
        final String[] cmd = { "cygpath", "-au", moshellJarPath };
        // This is the only environment variable the cygpath process sees.
        final String[] PATHS = { "PATH=/usr/bin:" };

        // The command is resolved inside the fixed cygwin bin directory, so cygpath must be
        // present there.
        CommandThread command = executeCommand(cmd, PATHS, new File("C:/cygwin/bin"));
        final String result = command.getResult();

        // Drops the reference once the result has been copied out.
        command = null;

        LOGGER.exiting (CLASSNAME, "Exiting convertPathToPosixFormat()");

        return result;
    }

    /**
     * Execute cygwin command.
     * 
     * @param cmdString
     *            the cmd string
     * @return the command thread
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InterruptedException
     *             the interrupted exception
     */
    public static CommandThread executeCygwinCommand(final String cmdString) throws IOException, InterruptedException {

        LOGGER.entering(CLASSNAME, "Entering executeCygwinCommand()" , cmdString);
        CommandThreadFactory ctf = new CommandThreadFactory();
        // The command runs from the cygwin bin directory with a PATH
        // environment variable passed to the exec method.

        final String[] PATHS = { "PATH=/usr/bin:" };
        final File WORKDIR = new File("C:/cygwin/bin");

        Runtime systemShell = Runtime.getRuntime();
        // This joins with a literal backslash, unlike executeCommand's File.separator, so the path
        // is built in Windows form on every platform.
        String cygwinCmdString = WORKDIR + "\\" + cmdString;

        // Same rule as executeCommand: the child gets only the PATH entry and runs in WORKDIR.
        final Process process = systemShell.exec(cygwinCmdString, PATHS, WORKDIR);

        final String[] cmdArray = new String[1];
        cmdArray[0] = cygwinCmdString;
        CommandThread command = ctf.getCommandThread(process, cmdArray);

        command.start();

        command.waitToBeExecuted();

        LOGGER.exiting (CLASSNAME, "Exiting executeCygwinCommand()");

        return command;
    }

    
    /**
     * Execute linux command.
     * 
     * @param bashCmd
     *            the bash cmd
     * @return the command thread
     * @throws Exception
     *             the exception
     */
    public static CommandThread executeLinuxCommand(final String[] bashCmd) throws Exception {
        LOGGER.entering(CLASSNAME, "Entering executeLinuxCommand()");
        final CommandThreadFactory ctf = new CommandThreadFactory();

        final Runtime systemShell = Runtime.getRuntime();

        // The array form passes each element as one argument without splitting on spaces. The
        // first element is the program.
        final Process process = systemShell.exec(bashCmd);

        // The same array serves as the thread's description of the command.
        CommandThread command = ctf.getCommandThread(process, bashCmd);
        command.start();

        command.waitToBeExecuted();

        LOGGER.exiting(CLASSNAME, "Exiting executeCommand()");

        return command;
    }
}
