package com.ericsson.rbs.clitool.com;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thread which handles a process where a <code>java.lang.Process</code> object has been started by runtime
 * environment. When this class is started, it feeds the given commands to the process it has been given.
 *
 * Errors from process are logged and kept in main result variable.
 *
 *
 */

public class CommandThread extends Thread {

    /**
     * Logging logger.
     */
    private static final Logger LOGGER = Logger.getLogger(CommandThread.class.getName());

    /**
     * The process of the external running command.
     */
    private final Process process;

    /**
     * Input stream opened from process in which the process's standard output is fed.
     */
    private final InputStream inputStream;

    /**
     * Input stream opened from process in which the process's error output is fed.
     */
    private final InputStream errStream;

    /**
     * Input stream reader.
     */
    private final InputStreamReader isr;

    /**
     * Error stream reader.
     */
    private final InputStreamReader error_isr;

    /**
     * BufferedReader to be used when reading from process.
     */
    private final BufferedReader br;

    /**
     * BufferedReader to be used when reading from error stream from process.
     */
    private final BufferedReader br_error;

    /**
     * A print stream when writing to the process standard input.
     */
    private final PrintStream ps;

    /**
     * Lines of commands to be executed.
     */
    private final String[] commands;

    /**
     * Result message, errors from process also added.
     */
    private final StringBuffer result;

    /**
     * Errors from process go in this variable.
     */
    private final StringBuffer result_error;

    /**
     * Initial state.
     */
    private int processExitValue = Integer.MAX_VALUE;

    /**
     * Execution completed or not, initialised to false.
     */
    private boolean isDone = false;

    /**
     * Flag tells that running external command has failed.
     */
    private boolean hasCommandFailed = false;

    /**
     * In case the command thread has not been executed but exception has thrown, then the exception is attached and the
     * flow can be stopped.
     */
    private Exception receivedException;

    /**
     * Constructs a new object.
     *
     * @param process
     *            The process of the external running command.
     * @param commands
     *            The source code string of the script e.g. shell client startup script, or client site script.
     */
    public CommandThread(final Process process, final String[] commands) {
        // All stream wrappers are created here from the process, so the process must already be
        // started and must not be null.
        this.process = process;
        this.commands = commands;
        inputStream = this.process.getInputStream();
        isr = new InputStreamReader(inputStream);
        br = new BufferedReader(isr);
        errStream = this.process.getErrorStream();
        error_isr = new InputStreamReader(errStream);
        br_error = new BufferedReader(error_isr);
        // Output is buffered, so each command needs the flush that run() performs for it to reach
        // the process.
        final BufferedOutputStream bops = new BufferedOutputStream(this.process.getOutputStream());
        ps = new PrintStream(bops);
        result = new StringBuffer();
        result_error = new StringBuffer();
    }

    /**
     * Returns the result of its run.
     *
     * @return result message
     */
    public String getResult() {
        return result.toString();
    }

    /**
     * Exit value of the process, Integer.MAX_VALUE until the process has terminated.
     *
     * @return exit value of the process
     *
     */
    public int getProcessExitValue() {
        return processExitValue;
    }

    /**
     * Returns whether the command has failed or not.
     *
     * @return boolean, whether command failed or not
     */
    public boolean hasCommandFailed() {
        return hasCommandFailed;
    }

    /**
     * If exception occurred during execution.
     *
     * @return the exception caught during execution
     */
    public Exception getReceivedException() {
        return receivedException;
    }

    /**
     * Blocks the calling thread until this command thread has finished its run.
     *
     * @throws InterruptedException
     *             if the thread is interrupted by another thread
     */
    public synchronized void waitToBeExecuted() throws InterruptedException {
        LOGGER.entering(getClass().getName(), "Entering waitToBeExecuted()");
        // If run() has already finished, isDone is true and this returns at once; checking it
        // under the same lock as the notifyAll in run() means no signal can be missed.
        while (!isDone) {
            // Repeated until isDone, so a spurious wakeup cannot return before the run has
            // finished.
            wait();
        }
        LOGGER.exiting(getClass().getName(), "Exitinging waitToBeExecuted()");
    }

    /**
     * Sets the following tasks to be performed:
     * <ul>
     * <li>retrieves command lines one by one and feeds each to the process' standard input to run it</li>
     * <li>fetches outputs from the process'standard output and feeds into its result message string buffer</li>
     * <li>retrieves error messages from the process' error output stream and feeds into its result message string
     * buffer</li>
     * <li>waits for the running source code in the process, after it is run to finish</li>
     * <li>releases waiting threads and flags that this command thread has been executed</li>
     *
     */
    @Override
    public void run() {
        LOGGER.entering(getClass().getName(), "Entering run() on CommandThread");
        try {
            String line = null;
            try {
                for (final String cmd : commands) {
                    LOGGER.finer("!!!Executing!!! command: " + cmd);
                    // All commands are written before any output is read; a process that produces
                    // a lot of output before reading all its input could block both sides.
                    ps.println(cmd);
                    ps.flush();
                }
                // The error output is read on its own thread while the output is read here, so a
                // process that fills one pipe before closing the other cannot block.
                final Thread errorReader = new Thread() {
                    @Override
                    public void run() {
                        try {
                            String err_line = null;
                            while ((err_line = br_error.readLine()) != null) {
                                result_error.append(err_line);
                            }
                        } catch (final IOException e) {
                            LOGGER.severe("Error when reading from process." + e);
                        }
                    }
                };
                errorReader.start();
                // This is to read from the process output
                while ((line = br.readLine()) != null) {
                    result.append(line);
                    LOGGER.finer("Received from Process: " + line);
                }
                errorReader.join();
                // Any stderr text counts as a failure, even when the exit value is 0.
                if ((result_error != null) && !result_error.toString().isEmpty()) {
                    LOGGER.warning("The error from process >>> " + result_error);
                    result.append(" !!!error result:" + result_error);
                    hasCommandFailed = true;
                }
                // This is to check the exit value of the process
                try {
                    // The exit value stays Integer.MAX_VALUE if the wait is interrupted or reading
                    // fails first.
                    processExitValue = process.waitFor();
                    LOGGER.finer("Process exit value : " + processExitValue);
                    LOGGER.finer("hasCommandFailed: " + hasCommandFailed());
                    LOGGER.finer("The result message: " + result.toString());
                } catch (final InterruptedException e) {
                    LOGGER.severe("InterruptedException occured when retrieving exit value from process.\n" + e);
                    hasCommandFailed = true;
                    receivedException = e;
                }
            } catch (final IOException | InterruptedException e) {
                LOGGER.severe("Error when reading from process." + e);
                hasCommandFailed = true;
                receivedException = e;
            }
        } finally {
            LOGGER.info(CommandThread.class.getName() + " run() finally block: ");
            // Cleanup runs in finally under the monitor, so waiters are released even after an
            // exception, and they see isDone only once the streams are closed.
            synchronized (this) {
                LOGGER.info("The command thread clean-ups before exiting run()");
                closeStreams();
                isDone = true;
                notifyAll();
                LOGGER.exiting(CommandThread.class.getName(), ": run(), exit.");
            }
        }
    }

    /**
     * Used for freeing streams such as BufferedReader, PrintStream from heap.
     */
    public void closeStreams() {
        LOGGER.info(CommandThread.class.getName() + " : cleaning up command thread closeStreams().");
        // A failure closing one reader skips the closes after it, because all of them share one
        // catch.
        try {
            if (br != null) {
                br.close();
            }
            if (br_error != null) {
                br_error.close();
            }
            if (ps != null) {
                ps.close();
            }
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        LOGGER.exiting(CommandThread.class.getName(), "Exiting closeStreams().");
    }
}
