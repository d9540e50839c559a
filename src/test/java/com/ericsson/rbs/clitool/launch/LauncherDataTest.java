package com.ericsson.rbs.clitool.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.rbs.clitool.StandIns;
import com.ericsson.rbs.clitool.exceptions.EmcliException;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File("target"));

    @Test
    public void readsTheSecureProtocolsFromTheNode() throws Exception {
        final StandIns standIns = new StandIns(folder.getRoot(), 8080);
        // The node serves this file, and the trailing newline is dropped on reading.
        Files.write(new File(standIns.nodeDir, "sec_proto.txt").toPath(), "SSH\n".getBytes());
        try {
            // Given a CliWrapper and a ProtocolReader, the constructor reads the node, unlike
            // StandIns.launcherData, which passes nulls.
            final LauncherData launcherData = new LauncherData("127.0.0.1", null, standIns.properties(), new CliWrapper(),
                    new ProtocolReader());

            assertEquals("SSH", launcherData.getSecureProtocol());
            assertTrue(launcherData.isSSH());
            assertFalse(launcherData.isTLS());
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void unreachableNodeIsAConnectionFailure() throws Exception {
        final Properties arguments = StandIns.unreachableNode();
        try {
            new LauncherData("127.0.0.1", null, arguments, new CliWrapper(), new ProtocolReader());
            fail("No node listens at the port");
        } catch (final EmcliException e) {
            // The failure is reported through the exception message constant.
            assertEquals(EmcliException.CONNECT_NODE_FAILED, e.getMessage());
        }
    }

    @Test
    public void onlyPortsOtherThan80And443And8080MarkASimulator() throws Exception {
        // Uses http for all three ports. The flag follows only the port.
        for (final String port : new String[] { "80", "443", "8080" }) {
            assertFalse(port, StandIns.launcherData("http", port).isRcsSim());
        }
        // 8443 is outside the three real-node ports, so it marks a simulator.
        assertTrue(StandIns.launcherData("https", "8443").isRcsSim());
    }
}
