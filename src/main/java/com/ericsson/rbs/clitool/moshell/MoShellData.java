/*
 * Holds the download details of one MoShell artifact, filled from a Properties object using the
 * MOSHELL4EMCLI_* keys. The constructor copies each key's value into the fields inherited from
 * AbstractMoShellData, whose getters then expose them, and always records moshell4emcli.properties
 * as the properties file name. toString renders the same five values for logging.
 */
package com.ericsson.rbs.clitool.moshell;

import java.util.Properties;

/**
 * This class represents an MoShell artifact download unit and provides specific
 * reasoning for parsing conentional MoShell properties file.
 */
public class MoShellData extends AbstractMoShellData {

    /**
     * Key names looked up in the Properties passed to the constructor; a key absent from it leaves
     * the matching field null, because getProperty returns null for unknown keys.
     */
    public static final String MOSHELL4EMCLI_CXC_PROPERTY_NAME = "MOSHELL4EMCLI_CXC";

    public static final String MOSHELL4EMCLI_REVISION_PROPERTY_NAME = "MOSHELL4EMCLI_REVISION";

    public static final String MOSHELL4EMCLI_FULL_NAME_PROPERTY_NAME = "MOSHELL4EMCLI_FULL_NAME";

    public static final String MOSHELL4EMCLI_PROPERTY_FILE_NAME = "moshell4emcli.properties";

    public static final String MOSHELL4EMCLI_CYGWIN_MIN_VERSION_PROPERTY_NAME = "MOSHELL4EMCLI_CYGWIN_MIN_VERSION";

    public static final String MOSHELL4EMCLI_CYGWIN_PACKAGES_PROPERTY_NAME = "MOSHELL4EMCLI_CYGWIN_PACKAGES";

    public MoShellData(final Properties properties) {
        // A null Properties is accepted: every value stays null, but propertiesFileName is still
        // set below, so getPropertiesFileName never returns null for this class.
        if (properties != null) {
            moShellCXC = properties.getProperty(MOSHELL4EMCLI_CXC_PROPERTY_NAME);
            moShellRev = properties.getProperty(MOSHELL4EMCLI_REVISION_PROPERTY_NAME);
            moShellFullName = properties.getProperty(MOSHELL4EMCLI_FULL_NAME_PROPERTY_NAME);
            moShellCygwinMinVersion = properties.getProperty(MOSHELL4EMCLI_CYGWIN_MIN_VERSION_PROPERTY_NAME);
            moShellCygwinPackages = properties.getProperty(MOSHELL4EMCLI_CYGWIN_PACKAGES_PROPERTY_NAME);
        } else {
            moShellCXC = null;
            moShellRev = null;
            moShellFullName = null;
            moShellCygwinMinVersion = null;
            moShellCygwinPackages = null;
        }
        // Set after the branch so that both the populated and the null case name the same file.
        propertiesFileName = MOSHELL4EMCLI_PROPERTY_FILE_NAME;
    }

    /*
     * For debug purpose
     */
    @Override
    public String toString() {
        final StringBuffer strBuf = new StringBuffer();
        strBuf.append(MOSHELL4EMCLI_CXC_PROPERTY_NAME + " : " + moShellCXC + ", ");
        strBuf.append(MOSHELL4EMCLI_REVISION_PROPERTY_NAME + " : " + moShellRev + ", ");
        strBuf.append(MOSHELL4EMCLI_FULL_NAME_PROPERTY_NAME + " : " + moShellFullName);
        strBuf.append(MOSHELL4EMCLI_CYGWIN_MIN_VERSION_PROPERTY_NAME + " : " + moShellCygwinMinVersion);
        strBuf.append(MOSHELL4EMCLI_CYGWIN_PACKAGES_PROPERTY_NAME + " : " + moShellCygwinPackages);
        return strBuf.toString();
    }

}
