package com.ericsson.rbs.clitool.com;

import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.moshell.MoShellManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 *
 * Abstract connection manager class. Handles platform independended generic code.
 *
 */
public abstract class AbstractConnectionManager implements ConnectionManager {

    /**
     * Logging logger.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractConnectionManager.class.getName());

    /**
     * .scripts folder name.
     */
    protected final String DOT_SCRIPTS = ".scripts";

    /**
     * ico file name.
     */
    protected final String ICO_FILE_NAME = "icon_emclitool.ico";

    /**
     * Package path to ico file.
     */
    protected final String ICO_FILE_PATH = "/com/ericsson/rbs/clitool/com/icon_emclitool.ico";

    /**
     * Holds variables for moshell connections.
     */
    protected HashMap<String, String> moShellParametersHash = new HashMap<String, String>();

    /**
     * Constant for comcli parameter, value always set to 2, required by moshell.
     */
    protected final int COMCLI = 2;

    /**
     * Constant for linux shell parameter, value always set to 0, required by moshell.
     */
    protected final int LINUX_SHELL = 0;

    /**
     * Constant for comclimom parameter, value always set to 2, required by moshell.
     */
    protected final int COMCLI_MOM = 2;

    /**
     * Constant for tls menu parameter, value always set to 1, required by moshell.
     */
    protected final int TLS_MENU = 1;

    /**
     * Constant for nc validation parameter, value always set to 1, required by moshell.
     */
    protected final int NC_VALIDATE = 1;

    /**
     * Constant for commli netconf parameter, value always set to 1, required by moshell.
     */
    protected final int COMCLI_NETCONF_SET = 1;

    /**
     * String representation of ssh for matching client supported protocol compare to target node protocol (target node
     * protocol read from target node).
     */
    protected final String SSH = "SSH";

    /**
     * Directory for setting/creating security credentials.
     */
    protected final String CREDENTIAL_PATH = "/Ericsson/OMSec/";

    /**
     * Directory for setting/creating certificates authorized.
     */
    protected final String CA_PATH = "/Ericsson/OMSec/CAcert/";

    /**
     * Holds all information launcher script has been loaded with.
     */
    protected LauncherData launcherData;

    /**
     * Class for managing ports.
     */
    protected PortHandler portHandler;

    /**
     * Separate thread for executing command line commands.
     */
    protected CommandThread command = null;

    /**
     * Home directory of client logged in user, with forward slashes.
     */
    private final String userHome;

    /**
     * String representation of client logged in user.
     */
    private final String userName;

    /**
     * The constructor of abstract connection manager.
     *
     * @param launcherData
     *            the launcher data
     * @param portHandler
     *            the port handler
     * @param username
     *            the username
     * @param userhome
     *            the userhome
     */
    public AbstractConnectionManager(final LauncherData launcherData, final PortHandler portHandler,
                                     final String username, final String userhome) {
        // The launcher data and port handler are stored as given; nothing here checks them for
        // null.
        this.launcherData = launcherData;
        this.portHandler = portHandler;
        // The username argument is a system property key, not the name itself, so an unknown key
        // leaves userName null.
        userName = System.getProperty(username);
        LOGGER.info("\n>>> System.getProperty(" + username + "): " + userName + "\n");
        // The userhome argument is also a property key; if that property is unset, home is null
        // and the replaceAll call below throws NullPointerException.
        String home = System.getProperty(userhome);
        // Backslashes become forward slashes so the credential paths built later read the same on
        // every platform, for example C:\Users\x becomes C:/Users/x.
        userHome = home.replaceAll("\\\\", "/");
        LOGGER.info("Backslash removed, home: " + userHome);
        LOGGER.info("\n>>> System.getProperty(" + userhome + "):" + userHome + "\n");
    }

    /**
     * Method for setting all the required moshell parameters. Parameters that are not variable are set to a static
     * value.
     *
     * @param moShellManager
     *            MoShell Manager (manages moshell specific functions)
     * @param ipAddress
     *            node ip address
     * @throws Exception
     *             any exception
     */
    protected void setMoShellParametersHash(final MoShellManager moShellManager, final String ipAddress)
            throws Exception {
        LOGGER.entering(getClass().getName(), "Entering setMoShellParametersHash() ");
        // The address is resolved first, so an unresolvable host aborts the whole method with
        // UnknownHostException before any parameter is stored.
        final String ipAddressWithouthSquareBrackets = removeSquareBracketsIfExists(ipAddress);
        // Version entries use "key:value" form, while the moshell settings further down use
        // "key=value"; callers depend on that difference, so keep each separator as it is.
        moShellParametersHash.put(PN, PN + ":" + moShellManager.getInstalledMoShellCxcNumber());
        moShellParametersHash.put(PR, PR + ":" + moShellManager.getInstalledMoShellRevision());
        moShellParametersHash.put(NV, NV + ":" + moShellManager.getUpMoShellRevision());
        moShellParametersHash.put(EC, EC + ":" + MoShellManager.EC_UPGRADE);
        moShellParametersHash.put(COMCLI_KEY, COMCLI_KEY + "=" + COMCLI);
        moShellParametersHash.put(LINUX_SHELL_KEY, LINUX_SHELL_KEY + "=" + LINUX_SHELL);
        moShellParametersHash.put(COMCLI_MOM_KEY, COMCLI_MOM_KEY + "=" + COMCLI_MOM);
        moShellParametersHash.put(IP_ADDRESS, ipAddressWithouthSquareBrackets);
        // The upgrade flag is 1 only when moshell is installed and a newer version exists;
        // otherwise it stays 0.
        int ua = 0;
        if (moShellManager.isMoShellInstalled() && moShellManager.isNewMoShellVersionAvailable()) {
            LOGGER.info("MoShell is installed and there is a new version = upgrade moshell exists.");
            ua = 1;
        }
        moShellParametersHash.put(UA, UA + ":" + ua);

        final String home = getUserHome();
        LOGGER.info("home: " + home);
        // The sa and nm folders share the credential directory; with home /home/u the entry is
        // sa_folder=/home/u/Ericsson/OMSec/.
        moShellParametersHash.put(SA_FOLDER_KEY, SA_FOLDER_KEY + "=" + home + CREDENTIAL_PATH);
        moShellParametersHash.put(NM_FOLDER_KEY, NM_FOLDER_KEY + "=" + home + CREDENTIAL_PATH);
        moShellParametersHash.put(CA_FOLDER_KEY, CA_FOLDER_KEY + "=" + home + CA_PATH);
        moShellParametersHash.put(NC_VALIDATE_KEY, NC_VALIDATE_KEY + "=" + NC_VALIDATE);
        // The secure_http value is set on both branches below, so this initial value is never used
        // as is.
        int secure_http = 0; // default HTTP
        if (launcherData.isHttp()) {
            LOGGER.info("secure_http=0, i.e. HTTP");
            secure_http = 0;
        } else {
            LOGGER.info("secure_http=1, i.e. HTTPS");
            secure_http = 1;
        }
        moShellParametersHash.put(SECURE_HTTP_KEY, SECURE_HTTP_KEY + "=" + secure_http);
        LOGGER.info("SSH/TLS protocol value read from node: " + launcherData.getSecureProtocol());
        moShellParametersHash.put(TLS_MENU_KEY, TLS_MENU_KEY + "=" + TLS_MENU);

        /** set ports */
        if (launcherData.isRcsSim()) {
            LOGGER.info("Setting rcssim data stored in launcherData");
            portHandler.setRcssimData(launcherData);
            if (!portHandler.isAutoTest(launcherData)) {
                LOGGER.info("Allowed maually input ports data and update for rcssim from a GUI.");
                portHandler.createDialog(launcherData);
                portHandler.show();
            }
        } else {
            LOGGER.info("Using the default values for target node.");
        }
        // Every port is read after any rcssim update or dialog, so this block must stay after the
        // step above.
        moShellParametersHash.put(HTTP_PORT, HTTP_PORT + "=" + portHandler.getHttpPort());
        moShellParametersHash.put(S_HTTP_PORT, S_HTTP_PORT + "=" + portHandler.getHttpsPort());
        moShellParametersHash.put(COMCLI_PORT, COMCLI_PORT + "=" + portHandler.getComCLiPort());
        moShellParametersHash.put(S_COMCLI_PORT, S_COMCLI_PORT + "=" + portHandler.getComCLiTlsPort());
        moShellParametersHash.put(SECURE_PORT, SECURE_PORT + "=" + portHandler.getSecurePort());
        moShellParametersHash.put(S_SECURE_PORT, S_SECURE_PORT + "=" + portHandler.getSecureTlsPort());
        moShellParametersHash.put(FTP_PORT, FTP_PORT + "=" + portHandler.getFtpPort());
        moShellParametersHash.put(NETCONF_PORT, NETCONF_PORT + "=" + portHandler.getNetconfPort());

        moShellParametersHash.put(COMCLI_NETCONF_SET_KEY, COMCLI_NETCONF_SET_KEY + "=" + COMCLI_NETCONF_SET);
        LOGGER.exiting(getClass().getName(), "Exiting setMoShellParametersHash() ");
    }

    /**
     * Ip address used in launcher may contain square brackets for IPv6. They are removed so moshell uses the plain IP
     * address and adds square brackets by itself, if IPv6 address. If the address has no square brackets then method
     * has no effect.
     *
     * @param ipAddress
     *            the IP address
     * @return the ip address without square brackets
     * @throws UnknownHostException
     *             the unknown host exception
     */
    public String removeSquareBracketsIfExists(final String ipAddress) throws UnknownHostException {
        // The lookup does DNS resolution for host names, so this call can block; its only effects
        // are logging and rejecting unresolvable input.
        final InetAddress address = InetAddress.getByName(ipAddress);
        if (address instanceof Inet6Address) {
            LOGGER.info("Ip address is an IPv6 address: " + ipAddress + " (InetAddress: " + address + ")");
        } else if (address instanceof Inet4Address) {
            LOGGER.info("Ip address is an IPv4 address: " + ipAddress + " (InetAddress: " + address + ")");
        }
        String addressWithoutSquareBrackets = ipAddress;
        // Every bracket is stripped wherever it appears, so "[::1]" becomes "::1" and an IPv4
        // address passes through unchanged.
        if (ipAddress.contains("[") || ipAddress.contains("]")) {
            addressWithoutSquareBrackets = ipAddress.replaceAll("\\[", "").replaceAll("\\]", "");
            LOGGER.info("The converted address: " + addressWithoutSquareBrackets);
        }
        return addressWithoutSquareBrackets;
    }

    /**
     * Overriden by each concrete class implementation.
     */
    protected void prepareDirectoryAndPathForRunTimeScripts() throws Exception {
    }

    /**
     * Copies the ico file to the given path, if file exists then pass.
     *
     * @param fromFilePath
     *            the from file path
     * @param toFilePath
     *            the to file path
     */
    protected void copyIcoFile(final String fromFilePath, final String toFilePath) {
        final String methodName = "void copyIcoFile(String fromFilePath, String toFilePath)";
        LOGGER.entering(AbstractConnectionManager.class.getName(), methodName);
        // An existing target file is never overwritten, so a stale or truncated icon from an
        // earlier failed copy stays in place.
        if (!new File(toFilePath).exists()) {
            LOGGER.info("copy ico File from " + fromFilePath + " to " + toFilePath);
            final InputStream stream = getClass().getResourceAsStream(fromFilePath);
            if (stream == null) {
                LOGGER.warning("icon_emclitool.ico file is missing when trying to copy the icon file.");
            } else {
                OutputStream resStreamOut = null;
                int readBytes;
                // The stream is copied in 4096-byte chunks; only the readBytes filled on each pass
                // are written.
                final byte[] buffer = new byte[4096];
                try {
                    resStreamOut = new FileOutputStream(new File(toFilePath));
                    while ((readBytes = stream.read(buffer)) != -1) {
                        resStreamOut.write(buffer, 0, readBytes);
                    }
                } catch (final Exception e) {
                    // A failed copy is only logged and is not thrown, so the caller never learns
                    // of the failure and may leave a partial file behind.
                    LOGGER.warning("copy Ico File failed!" + e.getLocalizedMessage());
                } finally {
                    // The output stream is closed only if it was opened, and the input stream is
                    // always closed, each in its own try block so that one failure does not skip
                    // the other.
                    if (resStreamOut != null) {
                        try {
                            resStreamOut.close();
                        } catch (final IOException e) {
                            LOGGER.warning(e.getLocalizedMessage());
                        }
                    }
                    try {
                        stream.close();
                    } catch (final IOException e) {
                        LOGGER.warning(e.getLocalizedMessage());
                    }
                }
                LOGGER.info("The size of the ico file = " + new File(toFilePath).length());
            }
        } else {
            LOGGER.info("The ico file exists at " + toFilePath + " copy ignored!");
        }
        LOGGER.exiting(AbstractConnectionManager.class.getName(), methodName);
    }

    /**
     * Simple getter.
     *
     * @return userHome the userHome
     */
    public String getUserHome() {
        return userHome;
    }

    /**
     * Simple getter of username.
     *
     * @return the username
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Platform specific implementation.
     *
     * @param scriptName
     *            the name of the script to be built
     * @return run script content
     */
    protected abstract String[] buildRunMoShellScriptLines(final String scriptName);

    /**
     * Platform specific implementation.
     *
     * @return script content
     * @throws Exception
     *             any exception
     */
    protected abstract String[] buildConnectionScriptLines() throws Exception;

    /**
     * Platform specific implementation.
     *
     * @return script content
     * @throws Exception
     *             any exception
     */
    protected abstract String buildMoShellRunString() throws Exception;

    /**
     * Wraps the value in single quotes so the shell takes it as one literal word, with no variable
     * or glob expansion. An embedded quote becomes '\'' : close the quote, add an escaped quote,
     * reopen. For example, a'b becomes 'a'\''b'. A null value becomes the literal word 'null'.
     */
    protected static String quoteForShell(final Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
