package se.ericsson.security.launcher;

import java.net.URL;

import se.ericsson.security.launcher.download.DownloadListener;

/**
 * Stand-in for the launcher API: what a loaded tool may ask of its launcher.
 */
public interface LauncherInterface {

    /**
     * Downloads the file at the URL.
     *
     * @return the absolute path of the downloaded file, or null when the download failed
     */
    String getFile(URL url, DownloadListener listener);

    boolean hasNESameSecurityState(String hostname, Launchable tool);

    boolean hasNESameVersion(String hostname, Launchable tool);

    void onExit(Launchable tool);
}
