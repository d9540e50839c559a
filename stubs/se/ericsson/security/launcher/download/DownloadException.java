package se.ericsson.security.launcher.download;

/**
 * Stand-in for the launcher API: the server answered a download with an error status.
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    public DownloadException(final String message) {
        super(message);
    }
}
