package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.com.ConnectionManagerFactory;
import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.moshell.MoShellData;
import com.ericsson.rbs.clitool.moshell.MoShellData3PP;
import com.ericsson.rbs.clitool.moshell.MoShellManager;
import com.ericsson.rbs.clitool.moshell.MoShellManagerFactory;

import se.ericsson.security.launcher.ProgressListenerInterface;

/**
 * 
 * class for Session Factory. 
 *
 */
public class SessionFactory {

    /**
     * 
     * Gets session.
     * 
     * @param launcherData
     * @param progressListenerInterface
     * @return session
     * @throws Exception
     */
    public Session getSession(final LauncherData launcherData,
                              final ProgressListenerInterface progressListenerInterface) throws Exception {

        //create progress manager class
        ProgressManager pm = new ProgressManagerImpl(progressListenerInterface);

        // create the connection manager
        final ConnectionManagerFactory cmf = new ConnectionManagerFactory();
        // Auto-test mode follows the autoTest launch argument, by the same rule as the ports, on
        // every session.
        SessionImpl.autoTest = cmf.getPortHandler().isAutoTest(launcherData);
        // One ConnectionManager is shared by both MoShell managers and by the session.
        ConnectionManager conManager = cmf.getConnectionManager(launcherData);

        // create the MoShellData
        MoShellData moShellData = new MoShellData(launcherData.getProperties());
        final MoShellManager moShellManager = MoShellManagerFactory.getMoShellManager(launcherData, moShellData,
                conManager);

        // create the MoShellData3PP
        MoShellData3PP moShellData3PP = new MoShellData3PP(launcherData.getProperties());
        // The 3PP manager is built the same way, but from MoShellData3PP read out of the same
        // launcher properties.
        final MoShellManager moShellManager3PP = MoShellManagerFactory.getMoShellManager(launcherData, moShellData3PP,
                conManager);

        // create session
        return new SessionImpl(launcherData, conManager, moShellManager, moShellManager3PP, pm);
    }
}
