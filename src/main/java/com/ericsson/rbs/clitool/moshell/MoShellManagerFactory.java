/*
 * Picks the MoShellManager implementation from the runtime type of the given ConnectionManager,
 * passing the launcher data, artifact data and connection manager unchanged to the chosen
 * constructor.
 */
package com.ericsson.rbs.clitool.moshell;

import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.com.ConnectionManagerForLinuxAndOssRcOnSolaris;
import com.ericsson.rbs.clitool.com.ConnectionManagerForWindows;
import com.ericsson.rbs.clitool.launch.LauncherData;

public class MoShellManagerFactory {

    public MoShellManagerFactory() {
    }

    public static MoShellManager getMoShellManager(final LauncherData launcherData, final AbstractMoShellData moShellData, final ConnectionManager aConnectionManager) throws Exception {

        if (aConnectionManager instanceof ConnectionManagerForLinuxAndOssRcOnSolaris) {
            return new MoShellManagerForLinuxAndSolaris(launcherData, moShellData, aConnectionManager);
        } else if (aConnectionManager instanceof ConnectionManagerForWindows) {
            return new MoShellManagerForWindows(launcherData, moShellData, aConnectionManager);
        }

        // Reached for any other ConnectionManager type and for a null one, since instanceof is
        // false on null, so callers must check the result.
        return null;

    }

}
