package com.ericsson.rbs.clitool.moshell;

import com.ericsson.rbs.clitool.launch.LauncherData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Logger;

import se.ericsson.security.launcher.LauncherInterface;
import se.ericsson.security.launcher.download.SplashDownloadListener;
import se.ericsson.security.launcher.ui.SplashWindow;

public abstract class AbstractMoShellManager implements MoShellManager {

    private static final String CLASSNAME = AbstractMoShellManager.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    protected int moShellExitCode = -1;

    private final LauncherData launcherData;

    private final LauncherInterface launcher;

    private final AbstractMoShellData moShellData;

    private String absoluteFileNameOfMoShell;

    private SplashWindow splashWindow;

    public HashMap<String, String> moShellParameterHash = new HashMap<String, String>();

    /**
     * The launcher interface is fetched once here, so launcherData must be non-null and already
     * hold it.
     */
    public AbstractMoShellManager(final LauncherData launcherData, final AbstractMoShellData moshellData) {

        this.launcherData = launcherData;
        this.launcher = launcherData.getLauncherInterface();
        this.moShellData = moshellData;

    }

    @Override
    public AbstractMoShellData getMoShellData() {
        return moShellData;
    }

    /* (non-Javadoc)
     * @see com.ericsson.rbs.clitool.moshell.MoShellManager#createURL()
     */
    @Override
    public URL createURL() throws MalformedURLException {
        final String methodName = "createURL()";
        LOGGER.entering(CLASSNAME, methodName);

        LOGGER.info("URL : " + launcherData.getProtocol() + "://" + launcherData.getIpAddress() + ":" + launcherData.getHttpPortNumber() + moShellData.getFullName());
        // The full name is appended right after the port with no separator, so it must begin with
        // "/"; a null name yields a path ending in "null".
        return new URL(launcherData.getProtocol() + "://" + launcherData.getIpAddress() + ":" + launcherData.getHttpPortNumber() + moShellData.getFullName());
    }

    /**
     * Only one splash window is open at a time; a second call while one is showing does nothing.
     */
    protected void openSplashWindow() {
        if (splashWindow == null) {
            final String moShellCXC = moShellData.getProductNumber();
            final String moShellRev = moShellData.getProductRevision();
            splashWindow = new SplashWindow(moShellCXC, moShellRev);
            splashWindow.showSplash();
        }
    }

    protected void closeSplashWindow() {
        if (splashWindow != null) {
            splashWindow.close();
            splashWindow = null;
        }
    }

    /**
     * @return false or true
     */
    /* (non-Javadoc)
     * @see com.ericsson.rbs.clitool.moshell.MoShellManager#getFile()
     */
    @Override
    public boolean getFile() {
        final String methodName = "getFile()";
        LOGGER.entering(CLASSNAME, methodName);
        String filePath = null;

        try {
            final URL url = createURL();
            openSplashWindow();
            LOGGER.info("Splash Window opened");

            final SplashDownloadListener downloadListener = new SplashDownloadListener(splashWindow);
            LOGGER.info("Launcher will now download file: " + url.toString());
            // The listener reports progress into the splash window, so the window must be opened
            // before this call.
            filePath = launcher.getFile(url, downloadListener); // would
                                                                // return
                                                                // null if the
                                                                // download
                                                                // failed.
        } catch (final Exception e) {
            final StackTraceElement[] steArray = e.getStackTrace();
            final StringBuilder stackTrace = new StringBuilder();
            for (final StackTraceElement ste : steArray) {
                stackTrace.append(ste.toString() + "\n");
            }
            // Any exception, including a malformed URL, is logged and reported as false rather
            // than thrown.
            LOGGER.warning("The exception occurred when trying to run getFile(): " + e.getMessage() + "\n" + stackTrace);
            return false;
        }
        finally {
            LOGGER.info("Downloaded moshell file path = " + filePath);
            // This runs on every path, so a failed download clears any earlier stored path to null
            // and the splash window is always closed.
            setAbsoluteFileName(filePath);
            closeSplashWindow();
            LOGGER.info("Exiting finally");
        }

        // A null path from the launcher means the download failed even though no exception was
        // thrown.
        boolean retValue = false;
        if (filePath != null) {
            retValue = true;
        }

        LOGGER.exiting(CLASSNAME, methodName, Boolean.valueOf(retValue));

        return retValue;

    }

    /* (non-Javadoc)
     * @see com.ericsson.rbs.clitool.moshell.MoShellManager#getUpMoShellRevision()
     */
    @Override
    public String getUpMoShellRevision() {
        return moShellData.getProductRevision();
    }

    /* (non-Javadoc)
     * @see com.ericsson.rbs.clitool.moshell.MoShellManager#getUpMoShellCxcNumber()
     */
    @Override
    public String getUpMoShellCxcNumber() {
        return moShellData.getProductNumber();
    }

    /**
     *
     * @param nodeRev {@link String}
     * @param installedRev {@link String}
     * @return A boolean set to true if the new version is higher than the
     *         installedRev else false.
     */
    public boolean isNewRevisionNumberAvailable(final String nodeRev, final String installedRev) {
        LOGGER.entering(getClass().getName(), "Entering isNewRevisionNumberAvailable() ");

        boolean retValue = false;

        // The split breaks at each digit/non-digit boundary, so "R1X1" gives ["R", "1", "X", "1"]
        // and "R12AB" gives ["R", "12", "AB"].
        final String[] vals1 = nodeRev.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        final String[] vals2 = installedRev.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

        for (final String element : vals1) {
            LOGGER.finer("element vals1:" + element);
        }
        for (final String element : vals2) {
            LOGGER.finer("element vals2:" + element);
        }

        // Compare from the second value onwards,
        // for example R1X1, we compare 1, X and 1 from the specified release
        // revision.
        // The first value is always R (revision), no need to compare.
        if (compare2ndPosition(vals1[1], vals2[1]) == 1) {
            retValue = true;
        } else if (compare2ndPosition(vals1[1], vals2[1]) == 0 && compare3rdPosition(vals1[2], vals2[2]) == 1) {
            retValue = true;
        } else if ((compare2ndPosition(vals1[1], vals2[1]) == 0) && (compare3rdPosition(vals1[2], vals2[2]) == 0) && (compare4thPosition(vals1, vals2) == 1)) {
            retValue = true;
        }

        LOGGER.exiting(getClass().getName(), "Exiting isNewRevisionNumberAvailable() with:" + retValue);
        return retValue;
    }

    /**
     * This method compares the fourth revision group.
     *
     * @param vals1
     * @param vals2
     * @return Integer value
     */
    private int compare4thPosition(final String[] vals1, final String[] vals2) {
        LOGGER.entering(getClass().getName(), "Entering compare4thPosition()");

        int diff = 0;
        // A shorter node revision counts as newer here: R1X (3 groups) against installed R1X1 (4
        // groups) gives 1.
        if (vals1.length < vals2.length) {
            diff = 1;
        } else if (vals1.length > vals2.length) {
            diff = -1;
        } else if (vals1.length == 4) { // Both versions has 4 groups
            // Group 3 is numeric, so it is compared as an integer like group 1.
            diff = compare2ndPosition(vals1[3], vals2[3]);
        }

        LOGGER.exiting(getClass().getName(), "Exiting compare4thPosition() with : {}" + diff);
        return diff;
    }

    /**
     *
     * @param digital1 {@link String}
     * @param digital2 {@link String}
     * @return return an Integer
     */
    private int compare2ndPosition(final String digital1, final String digital2) {
        LOGGER.entering(getClass().getName(), "Entering compare2ndPosition()");
        LOGGER.finer("Node digital pos 2 :" + digital1);
        LOGGER.finer("Install digital pos 2 :" + digital2);

        // The comparison is numeric, so "10" ranks above "9"; a non-numeric group throws
        // NumberFormatException.
        final int diff = Integer.valueOf(digital1).compareTo(Integer.valueOf(digital2));
        LOGGER.entering(getClass().getName(), "Entering compare2ndPosition() with: {}" + diff);

        return diff;
    }

    /**
     *
     * This method compares string and returns one of the values
     *
     * @param alpha1 {@link String}
     * @param alpha2 {@link String}
     * @return return an Integer
     */
    private int compare3rdPosition(final String alpha1, final String alpha2) {
        LOGGER.entering(getClass().getName(), "Entering compare3rdPosWhenSameLength()  R1XX   ");

        int retValue = 0;

        // Length is not the same, e.g. XX > X
        if (alpha1.length() > alpha2.length()) {

            LOGGER.info("A newer version available R1XX vs R1X...");
            retValue = 1;
            LOGGER.exiting(getClass().getName(), "Exiting compare3rdPosWhenSameLength() with " + retValue);
            return retValue;

        } else if (alpha1.length() == alpha2.length()) { // The revision has
                                                         // the same
                                                         // length
            // Find which revision is newer
            for (int i = 0; i < alpha1.length(); i++) {

                // Integer.compareTo only returns -1, 0 or 1, so these checks cover every outcome;
                // each char is compared by its code value.
                if (Integer.valueOf(alpha1.charAt(i)).compareTo(Integer.valueOf(alpha2.charAt(i))) == 1) {
                    LOGGER.info("A newer version available R1XB vs R1XA!");
                    retValue = 1;
                    LOGGER.exiting(getClass().getName(), "Exiting compare3rdPosWhenSameLength() with " + retValue);
                    return retValue;
                } else if (Integer.valueOf(alpha1.charAt(i)).compareTo(Integer.valueOf(alpha2.charAt(i))) == -1) {
                    LOGGER.info("A newer version available R1XA vs R1XB!");
                    retValue = -1;
                    LOGGER.exiting(getClass().getName(), "Exiting compare3rdPosWhenSameLength() with " + retValue);
                    return retValue;
                }

            }

            // The revision has different length, e.g. XA vs XZB
        } else if (alpha1.length() < alpha2.length()) {
            LOGGER.info("No new version!");
            retValue = -1;
            LOGGER.exiting(getClass().getName(), "Exiting compare3rdPosWhenSameLength() with" + retValue);
            return retValue;
        }
        LOGGER.exiting(getClass().getName(), "Exiting compare3rdPosWhenSameLength() with {}" + retValue);
        return retValue;
    }

    /**
     * This method logs the current and installed cxc numbers. No comparison
     * is made, so it always returns false.
     *
     * @param currentCxc {@link String}
     * @param installedCxc {@link String}
     * @return false
     * @throws Exception
     */
    public boolean isNewCxcNumberAvailable(final String currentCxc, final String installedCxc) throws Exception {
        LOGGER.entering(getClass().getName(), "Entering isNewCxcNumberAvailable()");

        boolean retValue = false;

        // Defines the separator of each part i.e. /
        final String[] current = currentCxc.split("/");
        final String[] installed = installedCxc.split("/");

        for (final String element : current) {
            LOGGER.finer("element " + element);
        }

        LOGGER.finer("Comparing current[0]=" + current[0] + " with installed[0]=" + installed[0]);

        return retValue;
    }

    /**
     * This method will check the following:
     *
     * - If the cxc number is newer
     * - If the revision number is newer
     *
     * @return The boolean value true if we found a newer version
     *
     * @throws Exception
     */
    @Override
    public boolean isNewMoShellVersionAvailable() throws Exception {
        final String methodName = "isNewMoShellVersionAvailable()";
        LOGGER.entering(CLASSNAME, methodName);

        final String nodeCxc = getUpMoShellCxcNumber();
        LOGGER.finer("node CxcNumber" + nodeCxc);
        final String nodeRev = getUpMoShellRevision();
        LOGGER.finer("node revision" + nodeRev);

        final String installedCxc = getInstalledMoShellCxcNumber();
        LOGGER.finer("Installed CxC" + installedCxc);
        final String installedRev = getInstalledMoShellRevision();
        LOGGER.finer("Installed Rev" + installedRev);

        boolean newVersionExists = false;

        // Compare the cxc number and the revision
        if (isNewCxcNumberAvailable(nodeCxc, installedCxc) || isNewRevisionNumberAvailable(nodeRev, installedRev)) {
            newVersionExists = true;
        }

        LOGGER.exiting(CLASSNAME, methodName, Boolean.valueOf(newVersionExists));
        return newVersionExists;
    }

    @Override
    public void setAbsoluteFileName(final String aNamePath) {
        this.absoluteFileNameOfMoShell = aNamePath;
    }

    @Override
    public String getAbsoluteFileName() {
        return absoluteFileNameOfMoShell;
    }

}
