package se.ericsson.security.launcher.download;

import se.ericsson.security.launcher.ui.SplashWindow;

/**
 * Stand-in for the launcher API: moves a splash window's progress bar as a download goes.
 */
public class SplashDownloadListener implements DownloadListener {

    private final SplashWindow splashWindow;

    public SplashDownloadListener(final SplashWindow splashWindow) {
        this.splashWindow = splashWindow;
    }

    @Override
    public void connecting(final String url, final String host) {
        splashWindow.setProgress("Connecting to " + host, 0, 1);
    }

    @Override
    public void downloadFailed(final String reason) {
        splashWindow.setProgress("Download failed: " + reason, 0, 1);
    }

    @Override
    public void downloading(final String name, final int done, final int total) {
        splashWindow.setProgress("Downloading " + name, done, total);
    }

    @Override
    public void finished(final String url) {
        splashWindow.setProgress("Downloaded " + url, 1, 1);
    }

    @Override
    public void finished(final String url, final String filePath) {
        splashWindow.setProgress("Downloaded " + filePath, 1, 1);
    }

    @Override
    public void updating(final String name, final int done, final int total) {
        splashWindow.setProgress("Updating " + name, done, total);
    }
}
