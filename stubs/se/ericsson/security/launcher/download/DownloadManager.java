package se.ericsson.security.launcher.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the launcher API: downloads over http or https, telling the listener (when there
 * is one) how it goes.
 */
public class DownloadManager {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    public String downloadToString(final URL url, final DownloadListener listener) throws DownloadException, IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(url, out, listener);
        if (listener != null) {
            listener.finished(url.toString());
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public void downloadToFile(final URL url, final File file, final DownloadListener listener) throws DownloadException, IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            download(url, out, listener);
        }
        if (listener != null) {
            listener.finished(url.toString(), file.getAbsolutePath());
        }
    }

    private void download(final URL url, final OutputStream out, final DownloadListener listener) throws DownloadException, IOException {
        if (listener != null) {
            listener.connecting(url.toString(), url.getHost());
        }
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        try {
            final int status = connection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new DownloadException(url + " answered " + status + " " + connection.getResponseMessage());
            }
            final int total = connection.getContentLength();
            final byte[] buffer = new byte[8192];
            int done = 0;
            int read;
            try (InputStream in = connection.getInputStream()) {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null) {
                        listener.downloading(url.getPath(), done, total);
                    }
                }
            }
        } catch (final DownloadException | IOException e) {
            if (listener != null) {
                listener.downloadFailed(e.toString());
            }
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
