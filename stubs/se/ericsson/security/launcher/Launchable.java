package se.ericsson.security.launcher;

import java.util.Properties;

/**
 * Stand-in for the launcher API: what a launcher calls on the tool it loads.
 */
public interface Launchable {

    void run(String hostname, Properties arguments, LauncherInterface launcher, Launchable parent);

    boolean reconnect(String hostname, Properties arguments);

    void exit();
}
