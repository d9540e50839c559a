package com.ericsson.rbs.clitool.moshell;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class shall support the MoShell specifics during the APP start up
 * sequence.
 */

public interface MoShellManager {

    // Exit Code for update
    public static final int EC_UPGRADE = 42;

    public static final String CXC_MISMATCH = "Product CXC number mis-matching!";

    /**
     * Command strings here carry trailing or internal spaces, so they are concatenated directly
     * with their arguments.
     */
    public static final String BASH_COMMAND = "bash -c";

    public static final String TRUE = Boolean.toString(Boolean.TRUE);

    public static final String FALSE = Boolean.toString(Boolean.FALSE);

    public static final String ECHO_COMMAND = "echo ";

    public static final String MOSHELL4EMCLI_ZIP = "moshell4emcli.zip";

    public static final String MOSHELL3PPBIN_ZIP = "moshell3ppbin.zip";

    public static final String EMCLI_INSTALL = "emcli_install";

    public AbstractMoShellData getMoShellData();

    /**
     * The download URL format is as follows:
     *
     * <protocol>://<ip_address>:<http_port><full_name>
     *
     * @return The download URL {@link URL }
     * @exception {@link MalformedURLException}
     */
    public URL createURL() throws MalformedURLException;

    /**
     * @return false or true
     */
    public boolean getFile();

    /**
     * @return boolean
     * @exception Exception
     */
    public boolean isMoShellInstalled() throws Exception;

    /**
     * @return String
     * @exception Exception
     */
    public String getInstalledMoShellRevision() throws Exception;

    /**
     * Implementations supply the installed values that are compared against the values from the
     * properties file.
     */
    public String getInstalledMoShellCxcNumber() throws Exception;

    public String getInstalledMoShellProperty() throws Exception;

    public String getUpMoShellRevision();

    public String getUpMoShellCxcNumber();

    /**
     * @return {@link boolean}
     * @exception {@link Exception}
     */
    public boolean isNewMoShellVersionAvailable() throws Exception;

    /**
     * @param filePath {@link String} The absolute donwloaded file path
     * @param cxcNumber {@link String} This value originates from the property file. E.g CXC1725654
     * @return
     * @throws Exception
     */
    public boolean installMoShell(final String filePath, final String cxcNumber) throws Exception;

    /**
     * Caches the given MoShell exit code.
     *
     * @param exitCode
     * @throws Exception
     */
    public void cacheMoShellExitCode(final int exitCode) throws Exception;

    /**
     * The manager starts this at -1 until an exit code is cached.
     */
    public int getMoShellExitCode();

    /**
     * Sets the absolute file name of the downloaded MoShell.
     *
     * @param targetFileName {@link String}
     */
    public void setAbsoluteFileName(final String targetFileName);

    /**
     * Get the absolute file name of the downloaded MoShell.
     *
     * @return
     */
    public String getAbsoluteFileName();

}
