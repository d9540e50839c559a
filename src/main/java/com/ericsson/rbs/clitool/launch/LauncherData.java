/*
 * Collects the launch settings for one node and asks the node which secure protocols it uses. The
 * constructor reads protocol, address and httpPort from the properties and derives the http and
 * simulated-node flags. It then builds a URL to sec_proto.txt on that node and reads it through
 * the given ProtocolReader to set the SSH and TLS flags. A failure while reading ends construction
 * with an EmcliException, so a finished instance always holds its derived values, which the
 * getters hand to the rest of the tool.
 */
package com.ericsson.rbs.clitool.launch;

import com.ericsson.rbs.clitool.com.PortHandler;
import com.ericsson.rbs.clitool.exceptions.EmcliException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import se.ericsson.security.launcher.Launchable;
import se.ericsson.security.launcher.LauncherInterface;

public class LauncherData {

    public static final String HTTP_PROTOCOL_NAME = "http";
    public static final String HTTPS_PROTOCOL_NAME = "https";
    public static final String SEC_PROTOCOL = "/sec_proto.txt";
    public static final String SSH = "SSH";
    public static final String TLS = "TLS";

    private static final String CLASSNAME = "LauncherData";
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    private final String hostName;
    private final ProtocolReader protocolReader;

    private final String protocol;
    private final String ipAddress;
    private final String httpPortNumber;
    /**
     * Stays empty when no ProtocolReader is given, and then isSSH and isTLS both stay false.
     */
    private String secureProtocol = "";

    private final boolean isHttp;
    private final boolean isRcsSim;
    private boolean isSSH = false;
    private boolean isTLS = false;

    private final LauncherInterface launcher;
    private final Properties properties;
    private final Launchable clitool;

    public LauncherData(final String hostName, final LauncherInterface launcher, final Properties properties,
            final Launchable clitool, final ProtocolReader protocolReader) throws EmcliException {
        this.hostName = hostName;
        this.launcher = launcher;
        this.properties = properties;
        this.clitool = clitool;

        this.protocolReader = protocolReader;

        // Lower-casing makes the check case-insensitive: "HTTP" sets isHttp, while "https" does
        // not.
        final String tempProtocol = properties.getProperty("protocol");
        if (null != tempProtocol) {
            protocol = tempProtocol.toLowerCase();
            LOGGER.info(protocol + " is configured");

            if (protocol.equals(HTTP_PROTOCOL_NAME)) {
                isHttp = true;
            } else {
                isHttp = false;
            }
        } else {
            // A missing protocol is kept as "?". The URL later built from it is rejected with
            // MalformedURLException, which surfaces as CONNECT_NODE_FAILED.
            protocol = "?";
            isHttp = false;
        }
        ipAddress = properties.getProperty("address");
        // httpPort must be set, because it is compared and parsed below without a null check.
        httpPortNumber = properties.getProperty("httpPort");

        // Any port other than the standard node ports means a simulated node
        if (!httpPortNumber.equals(Integer.toString(PortHandler.HTTP_PORT_DEFAULT_VALUE))
                && !httpPortNumber.equals(Integer.toString(PortHandler.HTTP_PORT_VALUE_80))
                && !httpPortNumber.equals(Integer.toString(PortHandler.HTTPS_PORT_DEFAULT_VALUE))) {
            // The comparison is textual: a port written as "080" never equals a constant rendered
            // by Integer.toString, so it counts as a simulated node.
            isRcsSim = true;
        } else {
            isRcsSim = false;
        }

        LOGGER.info("Protocol: " + protocol);
        LOGGER.info("IP address: " + ipAddress);
        LOGGER.info("HTTP port number: " + httpPortNumber);
        LOGGER.info("Is RCSsim: " + isRcsSim);
        try {
            readSecureProtocol();
            if (null != secureProtocol) {
                // These are plain, case-sensitive substring checks: a reply such as "SSH,TLS" sets
                // both flags, while "ssh" sets neither.
                if (secureProtocol.contains(SSH)) {
                    LOGGER.info("SSH is configured.");
                    isSSH = true;
                }
                if (secureProtocol.contains(TLS)) {
                    LOGGER.info("TLS is configured.");
                    isTLS = true;
                }

            }

        } catch (final Exception e1) {
            // An EmcliException from the reader passes through unchanged. Anything else, such as
            // NumberFormatException for a port "abc" or a MalformedURLException, is wrapped as
            // CONNECT_NODE_FAILED with the dialog flag on.
            if (e1 instanceof EmcliException) {
                throw (EmcliException) e1;
            } else {
                LOGGER.info(e1.toString());
                throw new EmcliException(EmcliException.CONNECT_NODE_FAILED, e1, true);
            }
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public Launchable getLaunchable() {
        return clitool;
    }

    public LauncherInterface getLauncherInterface() {
        return launcher;
    }

    public String getHostName() {
        return hostName;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getHttpPortNumber() {
        return httpPortNumber;
    }

    public boolean isRcsSim() {
        return isRcsSim;
    }

    public String getSecureProtocol() {
        return secureProtocol;
    }

    public boolean isHttp() {
        // Logs the protocol on every call as well as returning the flag fixed in the constructor.
        LOGGER.info(protocol + " is configured.");
        return isHttp;
    }

    /**
     * Return true if SSH is configured on the node
     * 
     * @return isSSH
     */
    public boolean isSSH() {
        return isSSH;
    }

    /**
     * Return true if TLS is configured on the node
     * 
     * @return isTLS
     */
    public boolean isTLS() {
        return isTLS;
    }

    private void readSecureProtocol() throws EmcliException, MalformedURLException {
        if (protocolReader != null) {

            final int portNumber = Integer.parseInt(httpPortNumber);
            final URL url = new URL(protocol, ipAddress, portNumber, SEC_PROTOCOL);
            secureProtocol = protocolReader.read(url);
        }

    }

}
