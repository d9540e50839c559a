/*
 * Exercises how the Linux and Solaris connection manager builds its shell command lines. Bash is
 * run on the generated runmos string with the executable swapped for printf, so each argument
 * comes back as one bracketed line and the test can see exactly how the shell split and quoted it.
 * The connection script test checks the xterm line and how the exit code is passed back. The
 * manager gets launcher data that never contacts a node, and its parameter map is filled by hand.
 */
package com.ericsson.rbs.clitool.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.rbs.clitool.StandIns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConnectionManagerForLinuxAndOssRcOnSolarisTest {

    /** The emcli fields, in the order the shell reads them. */
    private static final String[] EMCLI_KEYS = { "pn", "pr", "ua", "nv", "ec", "comcli", "linux_shell", "comcli_mom",
            "secure_http", "http_port", "s_http_port", "netconf_port", "tls_menu", "comcli_port", "s_comcli_port",
            "secure_port", "s_secure_port", "ftp_port", "export_method", "sa_folder", "nm_folder", "ca_folder",
            "nc_validate", "comcli_netconf_set" };

    private final ConnectionManagerForLinuxAndOssRcOnSolaris manager;

    public ConnectionManagerForLinuxAndOssRcOnSolarisTest() throws Exception {
        // Port 8080 and http give launcher data for a plain node. The second argument is null.
        manager = new ConnectionManagerForLinuxAndOssRcOnSolaris(StandIns.launcherData("http", "8080"), null);
    }

    @Test
    public void bracketsAreRemovedFromAnIpv6Address() throws Exception {
        assertEquals("::1", manager.removeSquareBracketsIfExists("[::1]"));
    }

    @Test
    public void runmosPassesTheEmcliFieldsInTheirOrderAndEachValueAsOneWord() throws Exception {
        final StringBuilder emcli = new StringBuilder("emcli=");
        for (final String key : EMCLI_KEYS) {
            // Each value is its key plus ":x", so the output shows which field landed in which
            // position. The expected emcli string keeps a trailing comma before jarxmldir.
            manager.moShellParametersHash.put(key, key + ":x");
            emcli.append(key + ":x,");
        }
        manager.moShellParametersHash.put("jarxml", "/jar xml");
        // printf prints each argument on its own bracketed line, which exposes every word
        // boundary.
        manager.moShellParametersHash.put("moshellExe", "printf '[%s]\\n'");
        // The space and apostrophe check that one value stays one word after quoting.
        manager.moShellParametersHash.put("moshellLogPath", "/logs/it's here");
        manager.moShellParametersHash.put("ip_address", "::1");

        final Process runmos = new ProcessBuilder("bash", "-c", manager.buildMoShellRunString()).start();
        // Closing stdin gives any read by the child an immediate end of input.
        runmos.getOutputStream().close();
        final List<String> words = new ArrayList<String>();
        final BufferedReader out = new BufferedReader(new InputStreamReader(runmos.getInputStream()));
        // Collects lines until the first one without a bracket or until end of stream.
        for (String line = out.readLine(); line != null && line.startsWith("["); line = out.readLine()) {
            words.add(line);
        }

        // The expected order is -o, the log path, -v, the emcli list with jarxmldir appended
        // (space kept), and then the address with its brackets already removed.
        assertEquals(Arrays.asList("[-o]", "[/logs/it's here]", "[-v]", "[" + emcli + "jarxmldir=/jar xml]", "[::1]"), words);
    }

    @Test
    public void connectionScriptRunsRunmosInXtermAndReadsBackItsExitCode() throws Exception {
        // Sets up the scripts directory, which getRunMosFilePath refers to below.
        manager.prepareDirectoryAndPathForRunTimeScripts();
        manager.moShellParametersHash.put(ConnectionManager.XTERM_PATH, "/usr/bin/xterm");
        manager.moShellParametersHash.put("display", "host's:0");

        final String script = manager.buildConnectionScriptLines()[0];

        // The apostrophe in "host's:0" is written as '\'' (close quote, escaped quote, reopen), so
        // the display survives single quoting.
        assertTrue(script, script.contains("\n/usr/bin/xterm -display 'host'\\''s:0' "));
        // The runmos exit status is written to the file named by $ec_tmp, and the script then
        // exits with $exitCode.
        assertTrue(script, script.contains(" -e sh -c '" + manager.getRunMosFilePath() + "; echo $? > '$ec_tmp\n"));
        assertTrue(script, script.endsWith("exit $exitCode\n"));
    }
}
