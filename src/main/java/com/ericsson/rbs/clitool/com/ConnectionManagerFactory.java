package com.ericsson.rbs.clitool.com;

import com.ericsson.rbs.clitool.launch.LauncherData;

import java.util.logging.Logger;

/**
 * Returns the specific connection manager object according to the platform the launcher is running on.
 *
 *
 */
public class ConnectionManagerFactory {

    /**
     * Logging logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ConnectionManagerFactory.class.getName());

    /**
     * System property key of the OS name.
     */
    public static final String OS_NAME = "os.name";

    /** OS name, Identifying unix. */
    public static final String UNIX = "Unix";

    /** OS name, Identifying linux. */
    public static final String LINUX = "Linux";

    /** OS name, Identifying solaris. */
    public static final String SOLARIS = "SunOS";

    /**
     * Creates an object of a <code>ConnectionManager</code>. The type of ConnectionManager depends solely on the
     * platform that is launching this MoShell Launcher.
     *
     * @param launcherData
     *            the launcher arguments to be used to configure the MoShell/Launcher run
     * @return the connection manager
     */
    public ConnectionManager getConnectionManager(final LauncherData launcherData) {
        LOGGER.entering(getClass().getName(), "Entering getConnectionManager(launcherData)");
        // One PortHandler is created per manager; getPortHandler() returns a separate instance
        // that this manager never sees.
        final PortHandler portHandler = new PortHandler();
        ConnectionManager cm = null;
        // Any OS name that matches none of the Unix, Linux or SunOS substrings, including a
        // missing os.name, falls through to the Windows manager.
        if (isRunningOnUnixOrLinuxOrSolaris()) {
            // for Unix, Linux and Solaris
            cm = new ConnectionManagerForLinuxAndOssRcOnSolaris(launcherData, portHandler);
        } else {
            // this is Windows
            cm = new ConnectionManagerForWindows(launcherData, portHandler);
        }
        return cm;
    }

    /**
     * Checks if is running on unix or linux.
     *
     * @return true, if is running on unix or solaris or linux
     */
    protected boolean isRunningOnUnixOrLinuxOrSolaris() {
        LOGGER.entering(getClass().getName(), "Entering isRunningOnUnixOrLinuxOrSolaris()");
        boolean isRunningOnUnixOrLinuxOrSolaris = false;
        final String osName = System.getProperty(OS_NAME);
        if (osName != null) {
            // The match is a case-sensitive substring test, so names such as "GNU/Linux" match but
            // "linux" in lower case does not.
            isRunningOnUnixOrLinuxOrSolaris = osName.contains(UNIX) || osName.contains(LINUX)
                    || osName.contains(SOLARIS);
        }
        // The "{}" is not a java.util.logging placeholder; the boolean is passed as the result
        // parameter of exiting().
        LOGGER.exiting(getClass().getName(), "Exiting isRunningOnUnixOrLinuxOrSolaris(), return value = {}",
                isRunningOnUnixOrLinuxOrSolaris);
        return isRunningOnUnixOrLinuxOrSolaris;
    }

    /**
     * Creates a new port handler.
     *
     * @return a new port handling object
     */
    public PortHandler getPortHandler() {
        LOGGER.entering(getClass().getName(), "Entering getPortHandler()");
        final PortHandler portHandler = new PortHandler();
        LOGGER.exiting(getClass().getName(), "Exiting getPortHandler()");
        return portHandler;
    }

}
