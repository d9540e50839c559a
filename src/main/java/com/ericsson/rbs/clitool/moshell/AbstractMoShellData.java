package com.ericsson.rbs.clitool.moshell;

/**
 * This class represents an MoShell artifact download unit and defines common
 * method interfaces and data variables. The concrete subclasses further define
 * more attributes/artifact specific information as necessary
 */
public abstract class AbstractMoShellData {

    protected String moShellCXC = null; // The artifact CXC number

    protected String moShellRev = null; // The artifact revision

    protected String moShellFullName = null; // The artifact full unchanged
                                             // artifact name

    protected String propertiesFileName = null; // The artifact full unchanged
                                                // properties file name

    protected String moShellCygwinMinVersion = null; // The minimum version of Cygwin require for 3PP execution

    protected String moShellCygwinPackages = null; // The list of required packages for for 3PP execution
    
    /**
     * The getters return the raw property values, so any of them is null when the key was absent
     * or no properties were given.
     */
    public String getProductNumber() {
        return moShellCXC;
    }

    public String getProductRevision() {
        return moShellRev;
    }

    public String getFullName() {
        return moShellFullName;
    }

    public String getCygwinMinVersion() {
        return moShellCygwinMinVersion;
    }
    
    public String getCygwinPackages() {
        return moShellCygwinPackages;
    }
    
    @Override
    public abstract String toString();

    /**
     * This method returns the properties file name set by the concrete
     * instance of {@link AbstractMoShellData}.
     *
     * @return The properties file name as specified in each instance of
     *         {@link AbstractMoShellData}
     */
    public String getPropertiesFileName() {
        // Each subclass sets this in its constructor, so it is non-null even when the other fields
        // are null.
        return propertiesFileName;
    }

}
