package se.ericsson.security.launcher;

/**
 * Stand-in for the launcher API: receives a tool's progress.
 */
public interface ProgressListenerInterface {

    void setProgress(String message, int value, int max);

    void close();
}
