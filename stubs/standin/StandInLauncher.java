package standin;

import com.ericsson.rbs.clitool.launch.CliWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.ericsson.security.launcher.Launchable;
import se.ericsson.security.launcher.LauncherInterface;
import se.ericsson.security.launcher.download.DownloadListener;
import se.ericsson.security.launcher.download.DownloadManager;
import se.ericsson.security.launcher.ui.SplashWindow;

/**
 * Stand-in for the launcher, the host program that loads the tool: it reads the launch arguments
 * from a properties file, starts the tool on the node they name, and answers the tool's calls.
 */
public class StandInLauncher implements LauncherInterface {

    private static final Logger LOGGER = Logger.getLogger(StandInLauncher.class.getName());

    private static final String[] VERSION_KEYS = { "MOSHELL4EMCLI_CXC", "MOSHELL4EMCLI_REVISION", "MOSHELL3PP_CXC",
            "MOSHELL3PP_REVISION" };

    private final File launchArguments;
    private final Properties arguments;
    private final String securityState;
    private final File downloadDir;
    private final DownloadManager downloadManager = new DownloadManager();

    public StandInLauncher(final File launchArguments) throws IOException {
        this.launchArguments = launchArguments;
        arguments = readArguments();
        securityState = readSecurityState(arguments.getProperty("address"));
        // The tool hands the downloaded path to unzip unquoted, so it must hold no blanks.
        downloadDir = Files.createTempDirectory("launcher-downloads").toFile();
    }

    /**
     * Usage: StandInLauncher LAUNCH_ARGUMENTS_FILE
     */
    public static void main(final String[] args) throws IOException {
        final StandInLauncher launcher = new StandInLauncher(new File(args[0]));
        final Properties arguments = launcher.arguments;
        final CliWrapper tool = new CliWrapper();
        tool.setProgressListener(new SplashWindow(arguments.getProperty("MOSHELL4EMCLI_CXC"),
                arguments.getProperty("MOSHELL4EMCLI_REVISION")));
        tool.run(arguments.getProperty("address"), arguments, launcher, null);
        System.exit(0);
    }

    @Override
    public String getFile(final URL url, final DownloadListener listener) {
        final File file = new File(downloadDir, new File(url.getPath()).getName());
        try {
            downloadManager.downloadToFile(url, file, listener);
            return file.getAbsolutePath();
        } catch (final Exception e) {
            LOGGER.log(Level.WARNING, "Download of " + url + " failed", e);
            return null;
        }
    }

    @Override
    public boolean hasNESameSecurityState(final String hostname, final Launchable tool) {
        final String state = readSecurityState(hostname);
        LOGGER.info("Security state at launch: " + securityState + ", now: " + state);
        return state != null && state.equals(securityState);
    }

    @Override
    public boolean hasNESameVersion(final String hostname, final Launchable tool) {
        try {
            final Properties now = readArguments();
            for (final String key : VERSION_KEYS) {
                if (!String.valueOf(now.getProperty(key)).equals(String.valueOf(arguments.getProperty(key)))) {
                    LOGGER.info(key + " at launch: " + arguments.getProperty(key) + ", now: " + now.getProperty(key));
                    return false;
                }
            }
            return true;
        } catch (final IOException e) {
            LOGGER.log(Level.WARNING, "Launch arguments unreadable", e);
            return false;
        }
    }

    @Override
    public void onExit(final Launchable tool) {
        LOGGER.info("The tool has exited: " + tool.getClass().getName());
    }

    private Properties readArguments() throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(launchArguments)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * The text of the node's /sec_proto.txt, or null when it cannot be read.
     */
    private String readSecurityState(final String hostname) {
        try {
            return downloadManager.downloadToString(new URL(arguments.getProperty("protocol"), hostname,
                    Integer.parseInt(arguments.getProperty("httpPort")), "/sec_proto.txt"), null);
        } catch (final Exception e) {
            LOGGER.info("Node security state unreadable: " + e);
            return null;
        }
    }
}
