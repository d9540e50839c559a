/*
 * Checks the trace format and its level handling. A logging file in the user's home sets the
 * tool's logger to FINE, and one run of CliWrapper is made against a node that cannot be reached
 * so that the file gets read. The test then captures the single record that HelloWorld.printHello
 * writes and matches it against the expected layout. The finally block removes the file and
 * reloads the default logging configuration, so later tests are not affected.
 */
package com.ericsson.rbs.clitool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.rbs.clitool.common.Trace;
import com.ericsson.rbs.clitool.launch.CliWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class HelloWorldTest {

    @Test
    public void traceLinesAreNumberedAndNameTheCallerAndThreadAtTheLevelOfTheUsersLoggingFile() throws Exception {
        final File config = new File(System.getProperty("user.home"), ".emclitool.properties");
        // Any existing file with this name is overwritten, and it is deleted in the finally block.
        Files.write(config.toPath(), (Trace.LOGGER_NAME_EMCLITOOL + ".level = FINE\n").getBytes());
        final List<LogRecord> records = new ArrayList<LogRecord>();
        try {
            // A run reads the user's logging file before anything else.
            new CliWrapper().run("127.0.0.1", StandIns.unreachableNode(), null, null);
            // The handler is added after the run, so only records logged by printHello are
            // captured.
            Logger.getLogger(Trace.LOGGER_NAME_EMCLITOOL).addHandler(new Handler() {
                @Override
                public void publish(final LogRecord record) {
                    // Records from child loggers also reach this handler, so the name check keeps
                    // only the tool logger's own records.
                    if (Trace.LOGGER_NAME_EMCLITOOL.equals(record.getLoggerName())) {
                        records.add(record);
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });

            new HelloWorld().printHello();
        } finally {
            config.delete();
            // readConfiguration resets the LogManager, which also drops the handler added above.
            LogManager.getLogManager().readConfiguration();
        }

        assertEquals(1, records.size());
        assertEquals(Level.FINE, records.get(0).getLevel());
        final String line = records.get(0).getMessage();
        // The expected line is digits, a space, the message, four semicolons separated by single
        // spaces, three spaces, the caller class in brackets, two spaces, the thread name and the
        // trace line ending.
        assertTrue(line, line.matches("\\d+ Trace fine print out; ; ; ; {3}\\[" + HelloWorld.class.getName() + "\\] {2}"
                + Thread.currentThread().getName() + Trace.NEW_LINE));
    }
}
