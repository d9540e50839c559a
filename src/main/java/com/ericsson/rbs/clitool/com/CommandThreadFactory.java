package com.ericsson.rbs.clitool.com;

/**
 * Constructs a new CommandThread for connecting to and running source code in the process of the client site script, or
 * a shell client's startup command.
 *
 *
 */

public class CommandThreadFactory {

    /**
     * Returns a new command thread object.
     *
     * @param process
     *            the request process
     * @param cmds
     *            the commands
     * @return the CommandThread class object constructed
     */
    public CommandThread getCommandThread(final Process process, final String[] cmds) {
        // Each call builds a new, unstarted thread; the caller must call start(), or
        // waitToBeExecuted() will block forever.
        return new CommandThread(process, cmds);
    }
}
