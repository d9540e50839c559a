/*
 * Holds the download details of the MoShell 3PP artifact, read from a Properties object with the
 * MOSHELL3PP_* keys into the fields inherited from AbstractMoShellData. Only the product number,
 * revision and full name are read. The Cygwin minimum version and package fields keep their
 * inherited null, so their getters return null for this class. The properties file name is always
 * moshell3ppbin.properties.
 */
package com.ericsson.rbs.clitool.moshell;

import java.util.Properties;

public class MoShellData3PP extends AbstractMoShellData {

    public static final String MOSHELL3PP_CXC_PROPERTY_NAME = "MOSHELL3PP_CXC";

    public static final String MOSHELL3PP_REVISION_PROPERTY_NAME = "MOSHELL3PP_REVISION";

    public static final String MOSHELL3PP_FULL_NAME_PROPERTY_NAME = "MOSHELL3PP_FULL_NAME";

    public static final String MOSHELL3PP_PROPERTY_FILE_NAME = "moshell3ppbin.properties";

    public MoShellData3PP(final Properties properties) {
        // A null Properties leaves all three values null, and a missing key gives null through
        // getProperty.
        if (properties != null) {
            moShellCXC = properties.getProperty(MOSHELL3PP_CXC_PROPERTY_NAME);
            moShellRev = properties.getProperty(MOSHELL3PP_REVISION_PROPERTY_NAME);
            moShellFullName = properties.getProperty(MOSHELL3PP_FULL_NAME_PROPERTY_NAME);
        } else {
            moShellCXC = null;
            moShellRev = null;
            moShellFullName = null;
        }
        propertiesFileName = MOSHELL3PP_PROPERTY_FILE_NAME;
    }

    /*
     * For debug purpose
     */
    @Override
    public String toString() {
        final StringBuffer strBuf = new StringBuffer();
        strBuf.append(MOSHELL3PP_CXC_PROPERTY_NAME + " : " + moShellCXC + ", ");
        strBuf.append(MOSHELL3PP_REVISION_PROPERTY_NAME + " : " + moShellRev + ", ");
        strBuf.append(MOSHELL3PP_FULL_NAME_PROPERTY_NAME + " : " + moShellFullName);
        return strBuf.toString();
    }

}
