/*
 * Checks the port layout that PortHandler derives from launcher data for a simulator. With http,
 * the given port is the http port and the others sit at fixed offsets from it. With https, the
 * http port is 0.
 */
package com.ericsson.rbs.clitool.com;

import static org.junit.Assert.assertEquals;

import com.ericsson.rbs.clitool.StandIns;

import org.junit.Test;

public class PortHandlerTest {

    @Test
    public void httpSimulatorPortsLieAtFixedOffsetsFromTheHttpPort() throws Exception {
        final PortHandler portHandler = new PortHandler();

        portHandler.setRcssimData(StandIns.launcherData("http", "8123"));

        // Worked example for 8123: https +1 is 8124, netconf -22 is 8101, COM CLI -21 is 8102, ftp
        // -20 is 8103, secure -19 is 8104, COM CLI TLS -12 is 8111 and secure TLS -11 is 8112.
        assertEquals(8123, portHandler.getHttpPort());
        assertEquals(8124, portHandler.getHttpsPort());
        assertEquals(8101, portHandler.getNetconfPort());
        assertEquals(8102, portHandler.getComCLiPort());
        assertEquals(8103, portHandler.getFtpPort());
        assertEquals(8104, portHandler.getSecurePort());
        assertEquals(8111, portHandler.getComCLiTlsPort());
        assertEquals(8112, portHandler.getSecureTlsPort());
    }

    @Test
    public void httpsSimulatorHasNoHttpPort() throws Exception {
        final PortHandler portHandler = new PortHandler();

        portHandler.setRcssimData(StandIns.launcherData("https", "8443"));

        // The given port becomes the https port, and netconf still sits 22 below it: 8443 - 22 =
        // 8421.
        assertEquals(8443, portHandler.getHttpsPort());
        assertEquals(0, portHandler.getHttpPort());
        assertEquals(8421, portHandler.getNetconfPort());
    }
}
