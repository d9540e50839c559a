package com.ericsson.rbs.clitool;

import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.launch.CliWrapper;
import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.session.SessionImpl;
import com.ericsson.rbs.clitool.util.ScriptAndCommandManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import se.ericsson.security.launcher.Launchable;
import se.ericsson.security.launcher.download.DownloadListener;
import standin.StandInLauncher;
import standin.StandInNode;

/**
 * Test fixture: a clean home, a launch-arguments file made from stubs/launch.properties, and the
 * stand-in node serving a copy of stubs/node.
 */
public class StandIns {

    /**
     * Read from the HOME environment variable, while SCRIPTS is resolved from the user.home system
     * property.
     */
    public static final File HOME = new File(System.getenv("HOME"));
    public static final File EMCLI = new File(HOME, "Ericsson/emcli");
    public static final File SCRIPTS = new File(System.getProperty("user.home"), ".scripts");
    public static final File SHELL_LOG = new File(EMCLI, "moshell_logfiles/" + System.getenv("USER") + "/logs_moshell/moshell.log");

    public final File arguments;
    public final File nodeDir;
    /** The start status of each session, as SessionImpl logs it. */
    public final List<String> startStatus = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Started in the constructor and stopped in stop.
     */
    private final StandInNode node;
    /**
     * This is the logger that SessionImpl writes to, under its class name. The handler below is
     * attached to it.
     */
    private final Logger sessionLogger = Logger.getLogger(SessionImpl.class.getName());
    private final Handler statusHandler = new Handler() {
        @Override
        public void publish(final LogRecord record) {
            // The text after the prefix is the status, such as "true" or "false" in the tests.
            if (record.getMessage().startsWith("Exiting startSession with: ")) {
                startStatus.add(record.getMessage().substring("Exiting startSession with: ".length()));
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * @param extraArguments key=value pairs added to the launch arguments
     */
    public StandIns(final File dir, final int port, final String... extraArguments) throws IOException {
        // Removing the installed tree and the scripts directory makes every fixture start as a
        // first run.
        ScriptAndCommandManager.deleteFileIfExisting(new File(HOME, "Ericsson").getPath());
        ScriptAndCommandManager.deleteFileIfExisting(SCRIPTS.getPath());
        nodeDir = new File(dir, "node");
        nodeDir.mkdirs();
        // Relative to the working directory. listFiles returns null if stubs/node is missing,
        // which makes the loop throw.
        for (final File file : new File("stubs/node").listFiles()) {
            Files.copy(file.toPath(), new File(nodeDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        arguments = new File(dir, "launch.properties");
        final Properties properties = load(new File("stubs/launch.properties"));
        properties.setProperty("httpPort", String.valueOf(port));
        // The extra pairs are applied after httpPort, so a pair can override any stub value,
        // including the port.
        store(put(properties, extraArguments));
        // The node is created only after the arguments file exists, because it is given that file.
        node = new StandInNode(arguments, nodeDir);
        node.start();
        // Attached last. If stop is skipped, the handler stays on the shared logger and keeps
        // adding statuses in later tests.
        sessionLogger.addHandler(statusHandler);
    }

    /**
     * Launcher data for a node at "node" that is never read.
     */
    public static LauncherData launcherData(final String protocol, final String httpPort) throws EmcliException {
        return new LauncherData("node", null, launcherDataProperties(protocol, httpPort), null, null);
    }

    private static Properties launcherDataProperties(final String protocol, final String httpPort) {
        final Properties arguments = new Properties();
        arguments.setProperty("protocol", protocol);
        arguments.setProperty("address", "node");
        arguments.setProperty("httpPort", httpPort);
        return arguments;
    }

    /**
     * Launch arguments for a node at 127.0.0.1 on a port where nothing listens.
     */
    public static Properties unreachableNode() throws IOException {
        // Starts from http on port 80 with address "node", then replaces the address and the port.
        final Properties arguments = launcherDataProperties("http", "80");
        arguments.setProperty("address", "127.0.0.1");
        // Binding port 0 makes the system pick a free port. The socket closes when the try ends,
        // so nothing answers there.
        try (ServerSocket socket = new ServerSocket(0)) {
            arguments.setProperty("httpPort", String.valueOf(socket.getLocalPort()));
        }
        return arguments;
    }

    /**
     * Reads the file fresh each time, so it reflects earlier set calls.
     */
    public Properties properties() throws IOException {
        return load(arguments);
    }

    /**
     * Rewrites the whole arguments file. The node and later launchers read the changed values.
     */
    public void set(final String key, final String value) throws IOException {
        final Properties properties = properties();
        properties.setProperty(key, value);
        store(properties);
    }

    /**
     * Runs the tool as the launcher does, with the launch arguments as they are now.
     *
     * @param toolArguments key=value pairs that only the tool is given, not the node
     */
    public void run(final CliWrapper tool, final CountingLauncher launcher, final String... toolArguments) throws IOException {
        // The tool pairs go only into this in-memory copy and are never stored, so the file, and
        // therefore the node, does not see them.
        final Properties properties = put(properties(), toolArguments);
        tool.run(properties.getProperty("address"), properties, launcher, null);
    }

    private static Properties put(final Properties properties, final String... pairs) {
        for (final String pair : pairs) {
            // Splits at the first '=', so "autoTest=true" gives key autoTest and value true, and
            // any further '=' stays in the value. A pair with no '=' makes substring throw.
            properties.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return properties;
    }

    /**
     * The lines that the stand-in shell logged, one a run.
     */
    public static List<String> shellLog() throws IOException {
        // Returns an empty list while no shell has run yet.
        return SHELL_LOG.exists() ? Files.readAllLines(SHELL_LOG.toPath()) : Collections.<String>emptyList();
    }

    public void stop() {
        sessionLogger.removeHandler(statusHandler);
        node.stop();
    }

    private static Properties load(final File file) throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Always writes to this fixture's arguments file. A null comment still leaves the timestamp
     * line that Properties.store writes.
     */
    private void store(final Properties properties) throws IOException {
        try (OutputStream out = new FileOutputStream(arguments)) {
            properties.store(out, null);
        }
    }

    /**
     * The stand-in launcher, counting the tool's downloads and exits.
     */
    public static class CountingLauncher extends StandInLauncher {

        /**
         * Plain counters, read by the tests once run has returned.
         */
        public int files;
        public int exits;

        /**
         * The launcher is built from the same arguments file as the node.
         */
        public CountingLauncher(final StandIns standIns) throws IOException {
            super(standIns.arguments);
        }

        @Override
        public String getFile(final URL url, final DownloadListener listener) {
            // Counted before delegating, so a download that fails still counts.
            files++;
            return super.getFile(url, listener);
        }

        @Override
        public void onExit(final Launchable tool) {
            exits++;
            super.onExit(tool);
        }
    }
}
