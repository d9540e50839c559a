package se.ericsson.security.launcher.download;

/**
 * Stand-in for the launcher API: told how a download goes.
 */
public interface DownloadListener {

    void connecting(String url, String host);

    void downloadFailed(String reason);

    void downloading(String name, int done, int total);

    void finished(String url);

    void finished(String url, String filePath);

    void updating(String name, int done, int total);
}
