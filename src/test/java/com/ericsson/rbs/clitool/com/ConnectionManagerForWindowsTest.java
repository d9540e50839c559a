/*
 * Covers the Windows connection manager's platform-independent logic. It checks version
 * comparison, splitting of the package list, the generated batch and runmos script lines, and icon
 * copying into a temporary folder under target. The manager is built from launcher data that never
 * contacts a node.
 */
package com.ericsson.rbs.clitool.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.rbs.clitool.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parts of the Windows client that run on any platform.
 */
public class ConnectionManagerForWindowsTest {

    /**
     * A classpath resource. The test compares its size with the size of the copy.
     */
    private static final String ICON = "/com/ericsson/rbs/clitool/com/icon_emclitool.ico";

    /**
     * Placed under target, so leftovers stay inside the build directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File("target"));

    private final ConnectionManagerForWindows manager;
    private final String user = System.getProperty("user.name");

    public ConnectionManagerForWindowsTest() throws Exception {
        manager = new ConnectionManagerForWindows(StandIns.launcherData("http", "8080"), null);
    }

    @Test
    public void cygwinVersionsCompareByNumberPerPart() {
        // Parts are compared as numbers, so 10 beats 9, although "1.7.10" sorts below "1.7.9" as
        // text.
        assertTrue(manager.isVersion1EqualOrGreater("1.7.10", "1.7.9"));
        assertFalse(manager.isVersion1EqualOrGreater("1.7.9", "1.7.10"));
        assertTrue(manager.isVersion1EqualOrGreater("1.7.9", "1.7.9"));
    }

    @Test
    public void requiredCygwinPackagesAreSplitAtCommas() {
        // Spaces around each name are trimmed: " openssh " becomes "openssh".
        manager.setMoshellCygwinPackages("perl, openssh ,expect");

        assertEquals(Arrays.asList("perl", "openssh", "expect"), manager.getMoshellCygwinPackages());
    }

    @Test
    public void connectionBatStartsRunmosInMinttyAndRunmosSavesTheExitCode() throws Exception {
        manager.prepareDirectoryAndPathForRunTimeScripts();
        // The scripts directory is named by the manager's identity hash in hex, so each instance
        // gets its own directory.
        final String scripts = "/home/" + user + "/.scripts/" + Integer.toHexString(System.identityHashCode(manager));

        final String[] bat = manager.buildConnectionScriptLines();
        final String[] runmos = manager.buildRunMoShellScriptLines("moshell-command");

        assertEquals("@echo off ", bat[0]);
        // The icon path and the runmos path are both under /home/<user name>.
        assertTrue(bat[1], bat[1].startsWith("C:\\cygwin\\bin\\mintty.exe -i \"/home/" + user + "/icon_emclitool.ico\" "));
        assertTrue(bat[1], bat[1].endsWith(" -e /bin/bash --login -c \"'" + scripts + "/runmos.sh'\""));
        // Only the first seven runmos lines are compared. They save the exit code to ec.tmp and
        // make that file writable by everyone.
        assertArrayEquals(new String[] { "#!/bin/bash", "stty susp undef", "moshell-command", "exitCode=$?",
                "touch '" + scripts + "/ec.tmp'", "echo $exitCode > '" + scripts + "/ec.tmp'", "chmod 777 '" + scripts + "/ec.tmp'" },
                Arrays.copyOf(runmos, 7));
    }

    @Test
    public void iconIsCopiedOnceAndAFileAlreadyThereIsLeftAlone() throws Exception {
        final File icon = new File(folder.getRoot(), "icon_emclitool.ico");

        manager.copyIcoFile(ICON, icon.getPath());

        // The first copy is byte-for-byte the same size as the resource.
        assertEquals(Files.size(new File(getClass().getResource(ICON).toURI()).toPath()), icon.length());
        Files.write(icon.toPath(), "mine".getBytes());
        // The second copy must not overwrite the file that now holds "mine".
        manager.copyIcoFile(ICON, icon.getPath());
        assertEquals("mine", new String(Files.readAllBytes(icon.toPath())));
    }
}
