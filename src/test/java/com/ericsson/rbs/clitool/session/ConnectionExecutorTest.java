/*
 * Runs the tool twice on one folder with autoTest=true. Between the runs, the installed moshell
 * script is replaced by one that logs each start and exits with 42. The checks then require that
 * the second run started the shell once, that its launcher counts no files, and that the run ends.
 */
package com.ericsson.rbs.clitool.session;

import static org.junit.Assert.assertEquals;

import com.ericsson.rbs.clitool.StandIns;
import com.ericsson.rbs.clitool.StandIns.CountingLauncher;
import com.ericsson.rbs.clitool.launch.CliWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionExecutorTest {

    /**
     * The rule deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File("target"));

    private StandIns standIns;

    /**
     * Runs after each test, also after a failure or timeout, so what standIns started does not
     * outlive the test.
     */
    @After
    public void stopNode() {
        standIns.stop();
    }

    @Test(timeout = 60000)
    public void upgradeAskedForWithoutANewerRevisionEndsTheRunInAutoTest() throws Exception {
        standIns = new StandIns(folder.getRoot(), 8080, "autoTest=true");
        standIns.run(new CliWrapper(), new CountingLauncher(standIns));
        // The installed shell now asks for an upgrade although none is offered.
        final File shell = new File(StandIns.EMCLI, "moshellLinkToCurrDir/moshell/moshell");
        // Each start appends its arguments as one line to moshell.log beside the script, so the
        // log's line count is the number of starts.
        Files.write(shell.toPath(), "#!/bin/bash\necho \"$@\" >> \"$0.log\"\nexit 42\n".getBytes());
        final CountingLauncher launcher = new CountingLauncher(standIns);

        standIns.run(new CliWrapper(), launcher);

        // One line means the second run started the shell once and did not start it again after
        // exit code 42.
        assertEquals(1, Files.readAllLines(new File(shell.getPath() + ".log").toPath()).size());
        assertEquals(0, launcher.files);
        // Both runs are expected to leave "true" in startStatus.
        assertEquals(Arrays.asList("true", "true"), standIns.startStatus);
    }
}
