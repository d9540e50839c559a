/*
 * Pins down the order isNewRevisionNumberAvailable must give, candidate first and current revision
 * second: the number after R decides, then the letters, then a trailing digit group.
 */
package com.ericsson.rbs.clitool.moshell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.rbs.clitool.StandIns;
import com.ericsson.rbs.clitool.com.ConnectionManagerForLinuxAndOssRcOnSolaris;
import com.ericsson.rbs.clitool.launch.LauncherData;

import org.junit.Test;

public class AbstractMoShellManagerTest {

    @Test
    public void revisionIsNewByNumberThenLettersThenFourthGroup() throws Exception {
        final LauncherData launcherData = StandIns.launcherData("http", "8080");
        // Only isNewRevisionNumberAvailable is called on the manager here.
        final AbstractMoShellManager manager = new MoShellManagerForLinuxAndSolaris(launcherData,
                new MoShellData(launcherData.getProperties()), new ConnectionManagerForLinuxAndOssRcOnSolaris(launcherData, null));

        // R10A beats R9Z, so the number is compared by value and not as text, where "9" would sort
        // after "1".
        assertTrue(manager.isNewRevisionNumberAvailable("R10A", "R9Z"));
        assertFalse(manager.isNewRevisionNumberAvailable("R9Z", "R10A"));
        assertTrue(manager.isNewRevisionNumberAvailable("R1B", "R1A"));
        assertFalse(manager.isNewRevisionNumberAvailable("R1A", "R1B"));
        // With equal numbers, the longer letter group AA is newer than Z, even though Z sorts
        // after A.
        assertTrue(manager.isNewRevisionNumberAvailable("R1AA", "R1Z"));
        assertTrue(manager.isNewRevisionNumberAvailable("R1A2", "R1A1"));
        assertFalse(manager.isNewRevisionNumberAvailable("R1A1", "R1A2"));
        // An equal revision is not newer.
        assertFalse(manager.isNewRevisionNumberAvailable("R1A", "R1A"));
    }
}
