package com.ericsson.rbs.clitool.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.rbs.clitool.Dialogs;
import com.ericsson.rbs.clitool.StandIns;
import com.ericsson.rbs.clitool.StandIns.CountingLauncher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.ericsson.security.launcher.ProgressListenerInterface;

/**
 * The tool's jobs, run through CliWrapper as the launcher runs it, against the stand-in node.
 */
public class CliWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File("target"));

    /**
     * Points the load module at a path the node does not serve.
     */
    private static final String MISSING_MODULE = "MOSHELL4EMCLI_FULL_NAME=/em/missing.jar";

    /**
     * Set by each test so that stopNode can clean up whatever was started.
     */
    private StandIns standIns;

    @After
    public void stopNode() {
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test(timeout = 60000)
    public void firstRunInstallsTheShellAndConnectsUnattended() throws Exception {
        // Port 8080 with autoTest=true is a normal node run unattended, so no dialog should
        // appear.
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        final CountingLauncher launcher = new CountingLauncher(standIns);
        final CliWrapper tool = new CliWrapper();

        standIns.run(tool, launcher);

        // A first run downloads two files from the node.
        assertEquals(2, launcher.files);
        final File installed = new File(StandIns.EMCLI, "moshell_CXC1725654_R1A");
        assertTrue(new File(installed, "moshell/moshell").canExecute());
        // The link resolves to the revision directory named after the product number and revision
        // in the stubs.
        assertEquals(installed.getCanonicalPath(), new File(StandIns.EMCLI, "moshellLinkToCurrDir").getCanonicalPath());
        for (final File dir : new File[] { StandIns.EMCLI, installed }) {
            assertFalse(dir.getPath(), Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        }
        final List<String> shellLog = StandIns.shellLog();
        assertEquals(1, shellLog.size());
        // The shell got the node address followed by the emcli fields. ua:0 comes with the first
        // install.
        assertTrue(shellLog.get(0), shellLog.get(0).startsWith("127.0.0.1 pn:CXC1725654,pr:R1A,ua:0,"));
        // The runtime scripts directory is empty once the run ends.
        assertEquals(0, StandIns.SCRIPTS.list().length);
        assertEquals(Collections.singletonList("true"), standIns.startStatus);
        assertEquals(1, launcher.exits);

        // A second exit call must not reach the launcher's onExit again.
        tool.exit();
        assertEquals(1, launcher.exits);
    }

    @Test(timeout = 60000)
    public void aLinkLeftDanglingByARemovedInstallIsMovedToTheNewInstall() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        final File link = new File(StandIns.EMCLI, "moshellLinkToCurrDir");
        StandIns.EMCLI.mkdirs();
        // The link points at a directory that does not exist.
        Files.createSymbolicLink(link.toPath(), new File(StandIns.EMCLI, "moshell_removed").toPath());

        standIns.run(new CliWrapper(), new CountingLauncher(standIns));

        assertEquals(new File(StandIns.EMCLI, "moshell_CXC1725654_R1A").getCanonicalPath(), link.getCanonicalPath());
        assertEquals(Collections.singletonList("true"), standIns.startStatus);
    }

    @Test(timeout = 60000)
    public void onlyTheUserCanChangeTheScriptsThatStartTheShell() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        final File modes = new File(folder.getRoot(), "modes").getAbsoluteFile();
        // The shell that the node serves records the modes of the scripts that started it.
        Files.write(new File(standIns.nodeDir, "moshell").toPath(),
                ("#!/bin/bash\nstat -c %a " + StandIns.SCRIPTS + "/*/*.sh > " + modes + "\n").getBytes());

        standIns.run(new CliWrapper(), new CountingLauncher(standIns));

        // Two scripts were found, and each had mode 700, so only the owner can read, write or run
        // it.
        assertEquals(Arrays.asList("700", "700"), Files.readAllLines(modes.toPath()));
    }

    @Test(timeout = 60000)
    public void newerRevisionOnTheNodeIsInstalledAndConnectedAgain() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        standIns.run(new CliWrapper(), new CountingLauncher(standIns));
        // Only the stored arguments change. The next run sees revision R1B on the node.
        standIns.set("MOSHELL4EMCLI_REVISION", "R1B");

        standIns.run(new CliWrapper(), new CountingLauncher(standIns));

        final File upgraded = new File(StandIns.EMCLI, "moshell_CXC1725654_R1B");
        assertTrue(new File(upgraded, "moshell/moshell").canExecute());
        assertEquals(upgraded.getCanonicalPath(), new File(StandIns.EMCLI, "moshellLinkToCurrDir").getCanonicalPath());
        final List<String> shellLog = StandIns.shellLog();
        // One line from the first run, then two from the second: one with the old revision and one
        // after the upgrade.
        assertEquals(3, shellLog.size());
        // The old revision's run is told about the newer one: ua:1, nv:R1B and ec:42.
        assertTrue(shellLog.get(1), shellLog.get(1).contains(",pr:R1A,ua:1,nv:R1B,ec:42,"));
        assertTrue(shellLog.get(2), shellLog.get(2).contains(",pr:R1B,ua:0,"));
    }

    @Test(timeout = 60000)
    public void loadModuleMissingOnTheNodeFailsTheStartWithAnErrorDialogUnlessAutoTest() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080);
        // Unattended, an error dialog would block the run until the test times out.
        standIns.run(new CliWrapper(), new CountingLauncher(standIns), "autoTest=true", MISSING_MODULE);
        final CountingLauncher launcher = new CountingLauncher(standIns);
        // Started before the run, because without autoTest the error dialog blocks the run until
        // Exit is pressed.
        final Future<List<String>> dialog = Dialogs.answer("Exit");

        standIns.run(new CliWrapper(), launcher, MISSING_MODULE);

        assertTrue(String.join(" ", dialog.get(1, TimeUnit.SECONDS)).contains("EMCLI load module not found on the node."));
        // This launcher counts only the second run, which made four downloads.
        assertEquals(4, launcher.files);
        // A failed start leaves no link behind.
        assertFalse(new File(StandIns.EMCLI, "moshellLinkToCurrDir").exists());
        // The attended run and the autoTest run each logged a failed start.
        assertEquals(Arrays.asList("false", "false"), standIns.startStatus);
        assertEquals(1, launcher.exits);
    }

    @Test(timeout = 60000)
    public void oldLauncherWarningNamesTheInstallerAndExitEndsTheRun() throws Exception {
        // These pairs are stored in the arguments file, so the node sees them too.
        standIns = new StandIns(folder.getRoot(), 8080, "USING_OLD_LAUNCHER=true",
                "EM_INSTALL_FULL_NAME=/em/new_install.exe");
        final CountingLauncher launcher = new CountingLauncher(standIns);
        final Future<List<String>> dialog = Dialogs.answer("Exit");

        standIns.run(new CliWrapper(), launcher);

        // The dialog builds the installer link from the node address, the http port and the
        // EM_INSTALL_FULL_NAME path.
        assertTrue(String.join(" ", dialog.get(1, TimeUnit.SECONDS)).contains("http://127.0.0.1:8080/em/new_install.exe"));
        // The warning appears before any download.
        assertEquals(0, launcher.files);
        assertEquals(1, launcher.exits);
    }

    @Test(timeout = 60000)
    public void simulatorPortsAreDerivedFromTheNodePortAndConfirmedInADialog() throws Exception {
        final int port;
        // A free port is used, since any port other than 80, 443 or 8080 marks a simulator.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        standIns = new StandIns(folder.getRoot(), port);
        // No autoTest here, so the run waits for the port dialog to be confirmed.
        final Future<List<String>> dialog = Dialogs.answer("Ok");

        standIns.run(new CliWrapper(), new CountingLauncher(standIns));

        final List<String> texts = dialog.get(1, TimeUnit.SECONDS);
        // Worked example for port 9000: the dialog must show 8978, 8979, 8980, 8981, 8988, 8989,
        // 9000 and 9001.
        assertTrue(texts.toString(), texts.containsAll(
                portTexts(port - 22, port - 21, port - 20, port - 19, port - 12, port - 11, port, port + 1)));
        final String values = StandIns.shellLog().get(0);
        for (final String expected : new String[] { "http_port=" + port, "s_http_port=" + (port + 1),
                "netconf_port=" + (port - 22), "comcli_port=" + (port - 21), "ftp_port=" + (port - 20),
                "secure_port=" + (port - 19), "s_comcli_port=" + (port - 12), "s_secure_port=" + (port - 11) }) {
            // The commas around each value keep "http_port=" from matching inside "s_http_port=".
            assertTrue(values, values.contains("," + expected + ","));
        }
    }

    @Test(timeout = 60000)
    public void progressIsReportedWhileInstallingAndClosedBeforeConnecting() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        // Synchronized because the listener may be called from another thread.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CliWrapper tool = new CliWrapper();
        tool.setProgressListener(new ProgressListenerInterface() {
            @Override
            public void setProgress(final String message, final int value, final int max) {
                events.add(message);
            }

            @Override
            public void close() {
                // Records whether the shell had already logged its run when progress closed.
                events.add(!StandIns.SHELL_LOG.exists() ? "closed before connecting" : "closed after connecting");
            }
        });

        standIns.run(tool, new CountingLauncher(standIns));

        final int installing = events.indexOf("Installing Moshell on client.");
        // The install message must come before progress closes, and the close must come before the
        // shell ran.
        assertTrue(events.toString(), installing >= 0 && events.indexOf("closed before connecting") > installing);
        assertFalse(events.toString(), events.contains("closed after connecting"));
    }

    @Test(timeout = 60000)
    public void reconnectHoldsOnlyWhileTheNodeIsUnchanged() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        final CliWrapper tool = new CliWrapper();
        standIns.run(tool, new CountingLauncher(standIns));

        // Reconnecting with the same address and arguments succeeds.
        assertTrue(tool.reconnect("127.0.0.1", standIns.properties()));
        // An empty address does not reconnect.
        assertFalse(tool.reconnect("", standIns.properties()));
        // Changing the node's secure protocol file makes a later reconnect fail.
        Files.write(new File(standIns.nodeDir, "sec_proto.txt").toPath(), "SSH".getBytes());
        assertFalse(tool.reconnect("127.0.0.1", standIns.properties()));
    }

    /**
     * Converts ports to the decimal strings that the dialog shows.
     */
    private static List<String> portTexts(final int... ports) {
        final List<String> texts = new ArrayList<String>();
        for (final int port : ports) {
            texts.add(String.valueOf(port));
        }
        return texts;
    }
}
