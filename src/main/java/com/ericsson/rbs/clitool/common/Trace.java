package com.ericsson.rbs.clitool.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This class is to log to the EMCLITool logfile.
 */
public final class Trace {
	public static final String OBSERVATION_OF_TIME = "OBSERVATION OF TIME";
	/**
	 * The fallback is used only when the "line.separator" property is unset; every log entry and
	 * stack trace block ends with this separator.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator", "\n\r");

	public static final String LOGGER_NAME_EMCLITOOL = "com.ericsson.rbs.clitool";

	private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME_EMCLITOOL);

	private static double totalBeginTime;
	private static final String TEXT_DELIM = "; ";
	private static int logCount = 0;
	/**
	 * Initial capacity of 1200 bytes grows as needed; the buffer is shared by all getStackTrace
	 * calls and reset on each one.
	 */
	private static ByteArrayOutputStream exceptionStream = new ByteArrayOutputStream(1200);
	/**
	 * Auto-flush is on, so printStackTrace output reaches exceptionStream before it is read back.
	 */
	private static PrintWriter exceptionWriter = new PrintWriter(exceptionStream, true);
	private static Handler consoleHandler = null;

	private Trace() {
	}

	/**
	 * Set the log level for the EM CLI tool.
	 * 
	 * @param traceLevel
	 */
	public static void setLevel(final Level traceLevel) {
		LOGGER.setLevel(traceLevel);
	}

	/**
	 * The severe level (1000) is designed for the most severe log messages.
	 * 
	 * @param obj
	 * @param msg
	 */
	public static void severe(final Object obj, final String msg) {
		severe(obj, msg, null);
	}

	/**
	 * The severe level (1000) is designed for the most severe log messages.
	 * 
	 * @param obj
	 * @param msg
	 * @param e
	 */
	public static void severe(final Object obj, final String msg, final Throwable e) {

		// The four delimiters pad plain messages to the same field count as the time observation
		// lines, e.g. "msg; ; ; ; ".
		final String formatedMsg = prepareMessage(obj, msg + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM);

		log(Level.SEVERE, null, formatedMsg, e);
	}

	/**
	 * The warning level (900) is designated for the normal log messages.
	 * 
	 * @param obj
	 * @param msg
	 */
	public static void warning(final Object obj, final String msg) {
		warning(obj, msg, null);
	}

	/**
	 * The warning level (900) is designated for the normal log messages.
	 * 
	 * @param obj
	 * @param msg
	 * @param e
	 */
	public static void warning(final Object obj, final String msg, final Exception e) {

		final String formatedMsg = prepareMessage(obj, msg + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM);

		log(Level.WARNING, null, formatedMsg, e);
	}

	/**
	 * The info level (800)can be ignored during "normal" operation,
	 * 
	 * @param obj
	 * @param msg
	 */
	public static void info(final Object obj, final String msg) {

		info(obj, msg, null);
	}

	/**
	 * The info level (800 ) can be ignored during "normal" operation,
	 * 
	 * @param obj
	 * @param msg
	 * @param t
	 */
	public static void info(final Object obj, final String msg, final Throwable t) {

		final String formatedMsg = prepareMessage(obj, msg + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM);

		log(Level.INFO, null, formatedMsg, t);
	}

	/**
	 * The fine level indicates log messages that are most important from a developers point of view
	 * 
	 * @param obj
	 * @param msg
	 */
	public static void fine(final Object obj, final String msg) {

		fine(obj, msg, null);
	}

	/**
	 * The fine level indicates log messages that are most important from a developers point of view
	 * 
	 * @param obj
	 * @param msg
	 * @param e
	 */
	public static void fine(final Object obj, final String msg, final Exception e) {

		final String formatedMsg = prepareMessage(obj, msg + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM);
		log(Level.FINE, null, formatedMsg, e);
	}

	/*
	 * The finer level (400) indicates log messages that are even more fine grained details, ie calls to methods.
	 */
	public static void finer(final Object obj, final String msg) {

		finer(obj, msg, null);
	}

	/**
	 * The finer level (400) indicates log messages that are even more fine grained details, ie calls to methods.
	 * 
	 * @param obj
	 * @param msg
	 * @param e
	 */
	public static void finer(final Object obj, final String msg, final Exception e) {

		final String formatedMsg = prepareMessage(obj, msg + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM);

		log(Level.FINER, null, formatedMsg, e);
	}

	/**
	 * The finest level (300) indicates log messages that are the very fined grained details, ie calls to methods.
	 * 
	 * @param obj
	 * @param msg
	 */
	public static void finest(final Object obj, final String msg) {

		finest(obj, msg, null);
	}

	/**
	 * The finest level (300) indicates log messages that are the very fined grained details, ie calls to methods.
	 * 
	 * @param obj
	 * @param msg
	 * @param e
	 */
	public static void finest(final Object obj, final String msg, final Exception e) {

		final String formatedMsg = prepareMessage(obj, msg + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM + TEXT_DELIM);

		log(Level.FINEST, null, formatedMsg, e);
	}

	/**
	 * Start time observation of specific method.
	 * 
	 * @param obj
	 * @param msg
	 */
	public static void startTimeObservation(final Object obj, final String msg) {

		final double beginTime = System.currentTimeMillis();

		startTimeObservation(obj, msg, beginTime);
	}

	/**
	 * Start time observation of specific method.
	 * 
	 * @param obj
	 * @param msg
	 * @param time
	 */
	public static void startTimeObservation(final Object obj, final String msg, final double time) {

		// totalBeginTime is a single static value, so a new start resets the baseline for every
		// later timeObservation call, on any thread.
		totalBeginTime = time;

		final String formatedMsg = prepareMessage(obj, OBSERVATION_OF_TIME + TEXT_DELIM + msg + TEXT_DELIM + "0"
				+ TEXT_DELIM + "Total time elapsed (ms)" + TEXT_DELIM + "0" + TEXT_DELIM);

		log(Level.FINER, null, formatedMsg, null);
	}

	/**
	 * Mid time observation of specific method.
	 * 
	 * @param obj
	 * @param msg
	 * @param time
	 */
	public static void timeObservation(final Object obj, final String msg, final double time) {

		// Elapsed time is measured from the last startTimeObservation; if none was called,
		// totalBeginTime is 0 and this gives milliseconds since the epoch.
		final double totTimeElapsed = System.currentTimeMillis() - totalBeginTime;
		// The time value is its own field, as in the start observation; intValue truncates toward
		// zero, so 12.7 gives 12.
		final String formatedMsg = prepareMessage(obj, OBSERVATION_OF_TIME + TEXT_DELIM + msg + TEXT_DELIM
				+ (int) time + TEXT_DELIM + "Total time elapsed (ms)" + TEXT_DELIM
				+ (int) totTimeElapsed + TEXT_DELIM);

		log(Level.FINER, null, formatedMsg, null);
	}

	/**
	 * Append the class name of the object and the current thread name to the message.
	 * 
	 * @param obj
	 * @param msg
	 */
	private static String prepareMessage(final Object obj, final String msg) {

		final String output;
		if (obj != null) {
			output = msg + "  [" + obj.getClass().getName() + "]" + "  " + Thread.currentThread().getName();
		} else {
			// obj is null in this branch, so the text reads "[null]".
			output = msg + "  [" + obj + "]" + "  " + Thread.currentThread().getName();
		}
		return output;
	}

	/**
	 * Set log console level
	 */
	public static void createConsoleHandler(final Level level) {
		consoleHandler = new ConsoleHandler();
		LOGGER.addHandler(consoleHandler);
		consoleHandler.setLevel(level);

		// Without this, each record would print twice, once here and once through the root
		// ConsoleHandler.
		LOGGER.setUseParentHandlers(false);
	}

	/**
	 * Read configuration
	 */
	public static void readConfiguration() {

		// The user properties file is read only when no console handler was created, so an
		// explicit console setup takes precedence.
		if (null == consoleHandler) {
			final String userHome = System.getProperty("user.home");
			final String sep = System.getProperty("file.separator");
			final String url = userHome + sep + ".emclitool.properties";

			final boolean fileExists = new File(url).exists();

			if (fileExists) {
				final LogManager logManager = LogManager.getLogManager();

				try (InputStream in = new FileInputStream(url)) {
					logManager.readConfiguration(in);

				} catch (final Exception ex) {
					// A failed read is reported on stdout only; the logging configuration stays as
					// it was before.
					System.out.println("Problem opening file for configuration of logging" + url);
				}
			}
		}
	}

	/**
	 * This method is used to log messages into a logfile.
	 * 
	 * @param level
	 * @param prefix
	 * @param msg
	 * @param t
	 */
	static void log(final Level level, final String prefix, final String msg, final Throwable t) {
		final StringBuffer buf = new StringBuffer();
		// logCount is a static counter that is incremented without synchronization, so concurrent
		// callers can repeat or skip numbers.
		buf.append(logCount++).append(" ");
		if (prefix != null) {
			buf.append(prefix).append(" ");
		}
		if (msg != null) {
			buf.append(msg);
		}
		buf.append(NEW_LINE);

		if (t != null) {
			buf.append("Exception: " + t);
			buf.append(NEW_LINE);
			buf.append(getStackTrace(t));
			buf.append(NEW_LINE);
			// For reflective calls the wrapped target exception is printed too, since it holds the
			// real failure.
			if (t instanceof InvocationTargetException) {
				final Throwable target = ((InvocationTargetException) t).getTargetException();
				buf.append("Target Exception: " + target);
				buf.append(NEW_LINE);
				buf.append(getStackTrace(target));
				buf.append(NEW_LINE);
			}
		}
		LOGGER.log(level, buf.toString());
	}

	/**
	 * A helper method used to pretty print an exceptions stack strace.
	 * 
	 * @param t
	 * @return
	 */
	static String getStackTrace(final Throwable t) {
		// Locking on the shared stream keeps reset, print and read as one step, so concurrent
		// traces do not mix.
		synchronized (exceptionStream) {
			exceptionStream.reset();
			t.printStackTrace(exceptionWriter);
			return exceptionStream.toString();
		}
	}

}
