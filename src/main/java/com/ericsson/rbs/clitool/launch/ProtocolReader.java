/*
 * Fetches the text at a node URL through a DownloadManager, passing itself as the progress
 * listener, and returns that text with surrounding whitespace removed. Each download failure is
 * logged and rethrown as an EmcliException with the connection-failed message and the dialog flag
 * set. The listener callbacks only log their arguments.
 */
package com.ericsson.rbs.clitool.launch;

import com.ericsson.rbs.clitool.exceptions.EmcliException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.logging.Logger;

import se.ericsson.security.launcher.download.DownloadException;
import se.ericsson.security.launcher.download.DownloadListener;
import se.ericsson.security.launcher.download.DownloadManager;

public class ProtocolReader implements DownloadListener {

    private static final String CLASSNAME = "ProtocolReader";
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    /**
     * One manager per reader, reused by every call to read.
     */
    private final DownloadManager dlm = new DownloadManager();

    public String read(final URL url) throws EmcliException {
        String content = "";
        try {
            content = dlm.downloadToString(url, this);
        } catch (final DownloadException e) {
            LOGGER.info(e.toString());
            throw new EmcliException(EmcliException.CONNECT_NODE_FAILED, e, true);
        } catch (final SocketTimeoutException e1) {
            LOGGER.info(e1.toString());
            throw new EmcliException(EmcliException.CONNECT_NODE_FAILED, e1, true);
        } catch (final IOException e2) {
            LOGGER.info(e2.toString());
            throw new EmcliException(EmcliException.CONNECT_NODE_FAILED, e2, true);
        }

        LOGGER.info("Configured protocol on node: " + content.trim());
        // Trimming means a reply such as " SSH\n" is logged and returned as "SSH".
        return content.trim();
    }

    @Override
    public void connecting(final String arg0, final String arg1) {
        LOGGER.info("Connecting: arg0= " + arg0 + ", arg1= " + arg1);
    }

    @Override
    public void downloadFailed(final String arg0) {
        LOGGER.info("DownloadFailed: arg0= " + arg0);
    }

    @Override
    public void downloading(final String arg0, final int arg1, final int arg2) {
        LOGGER.info("Downloading: arg0= " + arg0 + ", arg1= " + arg1 + ", arg2= " + arg2);
    }

    @Override
    public void finished(final String arg0) {
        LOGGER.info("Finished: arg0= " + arg0);
    }

    @Override
    public void finished(final String arg0, final String arg1) {
        LOGGER.info("Finished: arg0= " + arg0 + ", arg1= " + arg1);

    }

    @Override
    public void updating(final String arg0, final int arg1, final int arg2) {
        LOGGER.info("Updating: arg0=" + arg0 + ", arg1= " + arg1 + ", arg2= " + arg2);
    }

}
