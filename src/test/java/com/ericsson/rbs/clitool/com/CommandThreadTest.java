/*
 * Runs real bash commands through ScriptAndCommandManager to pin down how CommandThread reports
 * results. Any stderr output marks the command as failed, even with exit code 0. The exit value is
 * passed back unchanged. Output too large for a pipe is drained rather than deadlocking, for
 * executeLinuxCommand, executeCommandLine and executeCmdAndReturnPromptResult alike.
 */
package com.ericsson.rbs.clitool.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.rbs.clitool.util.ScriptAndCommandManager;

import org.junit.Test;

public class CommandThreadTest {

    @Test
    public void anyErrorOutputFailsTheCommandEvenWithExitValueZero() throws Exception {
        final CommandThread command = ScriptAndCommandManager
                .executeLinuxCommand(new String[] { "bash", "-c", "echo out; echo err >&2" });

        assertTrue(command.hasCommandFailed());
        assertEquals(0, command.getProcessExitValue());
        // stdout and stderr are joined with " !!!error result:", and the trailing newlines are
        // gone.
        assertEquals("out !!!error result:err", command.getResult());
    }

    @Test
    public void exitValueComesBackFromACommandWithoutErrorOutput() throws Exception {
        final CommandThread command = ScriptAndCommandManager
                .executeLinuxCommand(new String[] { "bash", "-c", "echo out; exit 3" });

        // Exit code 3 with no stderr is not counted as a failure. Only the exit value records it.
        assertFalse(command.hasCommandFailed());
        assertEquals(3, command.getProcessExitValue());
        assertEquals("out", command.getResult());
    }

    @Test(timeout = 20000)
    public void errorOutputThatFillsItsPipeBeforeTheOutputEndsIsReadToo() throws Exception {
        // seq 100000 writes far more than a pipe buffer holds to stderr before stdout is written,
        // so the child blocks unless stderr is read while it runs. The timeout turns such a hang
        // into a failure.
        final CommandThread command = ScriptAndCommandManager
                .executeLinuxCommand(new String[] { "bash", "-c", "seq 100000 >&2; echo out" });

        assertTrue(command.getResult(), command.getResult().startsWith("out !!!error result:1234"));
        // Lines of the error output are concatenated without separators, so 99999 and 100000 run
        // together.
        assertTrue(command.getResult().endsWith("99999100000"));
    }

    @Test(timeout = 20000)
    public void commandLineEndsAndPromptResultIsReadWhateverTheProcessWritesToItsPipes() throws Exception {
        // Both pipes are flooded here. executeCommandLine returns the process exit code, which is
        // 3.
        assertEquals(3, ScriptAndCommandManager.executeCommandLine("bash", "-c", "seq 100000; seq 100000 >&2; exit 3"));
        // Unlike getResult, the prompt result keeps newlines between lines, with no trailing
        // newline.
        assertTrue(ScriptAndCommandManager.executeCmdAndReturnPromptResult("seq 100000").endsWith("\n99999\n100000"));
    }
}
