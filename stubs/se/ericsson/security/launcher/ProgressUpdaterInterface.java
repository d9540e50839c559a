package se.ericsson.security.launcher;

/**
 * Stand-in for the launcher API: a tool that reports its progress to a listener the launcher hands it.
 */
public interface ProgressUpdaterInterface {

    void setProgressListener(ProgressListenerInterface listener);
}
