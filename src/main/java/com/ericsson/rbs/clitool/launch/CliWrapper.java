package com.ericsson.rbs.clitool.launch;

import com.ericsson.rbs.clitool.common.Trace;
import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.session.Session;
import com.ericsson.rbs.clitool.session.SessionFactory;
import com.ericsson.rbs.clitool.session.SessionImpl;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.ericsson.security.launcher.Launchable;
import se.ericsson.security.launcher.LauncherInterface;
import se.ericsson.security.launcher.ProgressListenerInterface;
import se.ericsson.security.launcher.ProgressUpdaterInterface;

public class CliWrapper implements Launchable, ProgressUpdaterInterface {

    private static final Logger LOGGER = Logger.getLogger(CliWrapper.class.getName());
    private static final String CLASSNAME = CliWrapper.class.getName();

    private LauncherData launcherData;
    private SessionFactory sessionFactory;
    private Session session;
    private ProgressListenerInterface progressListenerInterface = null;

    public CliWrapper() {

    }

    public LauncherData getLauncherData() {
        return launcherData;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Launch this application on the given hostname with the given arguments.
     * 
     * @param hostname
     * @param arguments
     * @param launcher
     * @param parent
     */
    public void run(final String hostname, final Properties arguments, final LauncherInterface launcher,
            final Launchable parent) {

        LOGGER.entering(getClass().getName(), "Entering run()");
        // The user's ~/.emclitool.properties, when there is one, sets up the tool's logging.
        Trace.readConfiguration();
        try {
            // If the node protocol cannot be read, the failure is logged, the tool exits at once
            // and no session is created.
            launcherData = new LauncherData(hostname, launcher, arguments, this, new ProtocolReader());
        } catch (final EmcliException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            LOGGER.exiting(CLASSNAME, "Exiting run()");
            exit();
            return;
        }
        LOGGER.info("EM CLI Tool has started!");

        sessionFactory = new SessionFactory();

        try {
            // A failure here is logged and shown; session stays null and run goes on to exit.
            session = sessionFactory.getSession(launcherData, progressListenerInterface);
        } catch (final Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            EmcliException.showDefaultMessage(e.getLocalizedMessage(), e, !SessionImpl.autoTest);
        }
        if (session != null) {
            session.startSession();
        }

        LOGGER.exiting(CLASSNAME, "Exiting run()");
        // run always ends with exit, so the session is closed once startSession returns.
        exit();
    }

    /*
     * Check that the node still has the same security state and version before reconnecting.
     */
    public boolean reconnect(final String hostname, final Properties arguments) {
        LOGGER.entering(getClass().getName(), "Entering reconnect()");
        boolean successful = true;
        if (hostname != null && hostname.length() != 0) {
            // Needs launcherData from an earlier run; the node must match in both security state
            // and version.
            if (!launcherData.getLauncherInterface().hasNESameSecurityState(hostname, this)
                    || !launcherData.getLauncherInterface().hasNESameVersion(hostname, this)) {
                LOGGER.severe("NESecurityState or NEVersion not teh same!");
                successful = false;

            }
        } else {
            LOGGER.severe("Invalid (null or empty) host name at reconnect");
            successful = false;
        }

        LOGGER.exiting(getClass().getName(), "Exiting reconnect()");
        return successful;
    }

    public void exit() {
        LOGGER.exiting(getClass().getName(), "Exiting EM CLI tool");
        // exit can safely be called more than once; after the first call session is null and
        // nothing happens.
        if (session != null) {
            session.exit();
            session = null;
            // The progress listener is dropped only together with a live session.
            progressListenerInterface = null;
            LOGGER.finer("session.exit(), set session = null");
        }
    }

    public void setProgressListener(final ProgressListenerInterface listener) {
        progressListenerInterface = listener;
    }

}
