package com.ericsson.rbs.clitool.com;

import com.ericsson.rbs.clitool.moshell.MoShellManager;

import java.io.IOException;

/**
 *
 * Defines script language dependent methods and constants used for creating run time scripts and storing messages and
 * keys.
 *
 */
public interface ConnectionManager {

    /**
     * Batch script header line.
     */
    static final String BAT_HEAD = "@echo off ";

    /**
     * Bash script header line.
     */
    static final String BASH_HEAD = "#!/bin/bash";

    /**
     * Shell command to run line on the shell command.
     */
    static final String BASH_COMMAND = "bash -c";
    /**
     * True string representation.
     */
    static final String TRUE = Boolean.toString(Boolean.TRUE);

    /**
     * False string representation.
     */
    static final String FALSE = Boolean.toString(Boolean.FALSE);

    /**
     * String echo command.
     */
    static final String ECHO_COMMAND = "echo ";

    /**
     * String representation of product number key: pn.
     */
    static final String PN = "pn";

    /**
     * String representation of product revision key: pr.
     */
    static final String PR = "pr";

    /**
     * String representation of upgrade available key: ua.
     */
    static final String UA = "ua";

    /**
     * String representation of new moshell version key: nv.
     */
    static final String NV = "nv";

    /** String representation of ec key, parameter required by moshell: static = 42. */
    static final String EC = "ec";

    /** String representation of comcli key, parameter required by moshell: static = 2. */
    static final String COMCLI_KEY = "comcli";

    /** String representation of linux shell key, parameter required by moshell: static = 0. */
    static final String LINUX_SHELL_KEY = "linux_shell";

    /** String representation of comcli mom key, parameter required by moshell: static = 2. */
    static final String COMCLI_MOM_KEY = "comcli_mom";

    /** String representation of netconf set key, parameter required by moshell: static = 1. */
    static final String COMCLI_NETCONF_SET_KEY = "comcli_netconf_set";

    /** String representation of secure http key for Moshell:securedhttp=0->Http; secure_http=1->Https. */
    static final String SECURE_HTTP_KEY = "secure_http";

    /** String representation of http port key for Moshell. */
    static final String HTTP_PORT = "http_port";

    /** String representation of https port key for Moshell. */
    static final String S_HTTP_PORT = "s_http_port";

    /** TLS menu key. */
    static final String TLS_MENU_KEY = "tls_menu";

    /** String representation of comcli_port key for Moshell. */
    static final String COMCLI_PORT = "comcli_port";

    /** String representation of comcli_tls port key for Moshell. */
    static final String S_COMCLI_PORT = "s_comcli_port";

    /** String representation of secure (ssh) port key for Moshell. */
    static final String SECURE_PORT = "secure_port";

    /** String representation of secure tls port key for Moshell. */
    static final String S_SECURE_PORT = "s_secure_port";

    /** String representation of ftp port key for Moshell. */
    static final String FTP_PORT = "ftp_port";

    /** String representation of netconf port key for Moshell. */
    static final String NETCONF_PORT = "netconf_port";

    /** String representation of export method key, command parameters passed to moshell. */
    static final String EXPORT_METHOD = "export_method";

    /** String representation of sshd range key, command parameters passed to moshell. */
    static final String SSHD_RANGE = "sshd_range";

    /** String representation of sshd port key, command parameters passed to moshell. */
    static final String SSHD_PORT = "sshd_port";

    /** String representation of sa folder key, command parameters passed to moshell. */
    static final String SA_FOLDER_KEY = "sa_folder";

    /** String representation of nm folder key, command parameters passed to moshell. */
    static final String NM_FOLDER_KEY = "nm_folder";

    /** String representation of ca folder key, command parameters passed to moshell. */
    static final String CA_FOLDER_KEY = "ca_folder";

    /** String representation of nc_validate key, command parameters passed to moshell. */
    static final String NC_VALIDATE_KEY = "nc_validate";

    /** JarXmlDir key. */
    static final String JARXMLDIR = "jarxmldir";

    /** JarXml filename key. */
    static final String JARXML = "jarxml";

    /** Moshell log files. */
    static final String MOSHELL_LOGFILES = "moshell_logfiles";
    /** String representation of ip address key for Moshell. */
    static final String IP_ADDRESS = "ip_address";

    /** Xterm path. */
    static final String XTERM_PATH = "xtermPath";
    /** Xterm X-display. */
    static final String X_DISPLAY = "display";

    /** The moshell executable full path. */
    static final String MOSHELL_EXE = "moshellExe";

    /** The moshell log path. */
    static final String MOSHELL_LOG_PATH = "moshellLogPath";

    /**
     * Flag to check if cygwin is needed or not on the client platform.
     *
     * @return true, if cygwin is required
     */
    boolean isCygwinRequired();

    /**
     * Checks if cygwin is installed on client.
     *
     * @return true, if successful
     * @throws Exception
     *             any exception
     */
    boolean isCygwinInstalledOnClient() throws Exception;

    /**
     * Connect to node.
     *
     * @param moShellManager
     *            the moShellManager
     * @return 0 if success non zero value if fail
     * @throws Exception
     *             any exception
     */
    int connectToNode(final MoShellManager moShellManager) throws Exception;

    /**
     * Create the client start and stop script files and connection scripts to be used.
     *
     * @param moShellManager
     *            the MoShell Manager (manages moshell specific functions)
     * @param ipAddress
     *            node ip address
     * @throws Exception
     *             any exception
     */
    void createRunTimeScripts(final MoShellManager moShellManager, final String ipAddress) throws Exception;

    /**
     * Clean up run time scripts.
     *
     * @throws IOException
     *             the io exception
     * @throws Exception
     *             any exception
     */
    void cleanUpRunTimeScripts() throws IOException, Exception;

    /**
     * Run MoShell connection scripts.
     *
     * @return the MoShell exit code, if success 0 value, else non-zero value
     * @throws Exception
     *             any exception
     */
    int runConnectionScripts() throws Exception;
}
