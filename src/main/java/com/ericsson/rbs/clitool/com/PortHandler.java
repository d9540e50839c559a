/*
 * Holds the eight port numbers (NETCONF, CLI, SFTP, COLI, CLI TLS, COLI TLS, HTTP, HTTPS) that the
 * tool connects to. Each starts at a built-in default and can be replaced in two ways:
 * setRcssimData derives them all from the launcher data's protocol port, or a modal Swing dialog
 * lets the user type them in. The dialog is built by createDialog, which pre-fills its fields from
 * the current numbers, and opened by show, which blocks until it closes. The getters return
 * whatever values these steps left, and isOkButtonPressed reports whether the user confirmed the
 * dialog. isAutoTest reads a separate launcher property that tells the caller whether to skip the
 * dialog.
 */
package com.ericsson.rbs.clitool.com;

import com.ericsson.rbs.clitool.launch.LauncherData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Handle the port numbers, entered by the user via
 * a GUI dialog or derived from the launcher data.
 *
 */
public class PortHandler
{


    private final static Logger LOGGER = Logger.getLogger(PortHandler.class.getName());

    public static final int NETCONF_PORT_DEFAULT_VALUE    =  830;
    public static final int CLI_PORT_DEFAULT_VALUE        = 2023;
    public static final int SFTP_PORT_DEFAULT_VALUE       = 2024;
    public static final int COLI_PORT_DEFAULT_VALUE       = 4192;
    public static final int CLI_TLS_PORT_DEFAULT_VALUE    = 9830;
    public static final int COLI_TLS_PORT_DEFAULT_VALUE   = 9831;
    public static final int HTTP_PORT_DEFAULT_VALUE       = 8080;
    public static final int HTTP_PORT_VALUE_80            = 80;
    public static final int HTTPS_PORT_DEFAULT_VALUE      = 443;


    /**
     * Property key that isAutoTest looks up in the launcher data's properties.
     */
    public static final String AUTOTEST ="autoTest";

    public static final String NETCONF  ="netconf";
    public static final String CLI      ="cli";
    public static final String SFTP     ="sftp";
    public static final String COLI     ="coli";
    public static final String CLI_TLS  ="cli_Tls";
    public static final String COLI_TLS ="coli_Tls";
    public static final String HTTP     ="http";
    public static final String HTTPS    ="https";

    private static final String DIALOG_TITLE      ="Please choose ports!";
    /**
     * Starts with a newline, so it spans five lines in the read-only area at the top of the
     * dialog.
     */
    private static final String INFO_TEXT         ="\nThe following ports are different \n" +
                                                   "for each launch of RCS Simulator.\n" +
                                                   "Please choose correct port numbers,\n" +
                                                   "which can be found in file 'port.conf'.";

    private static final String NETCONF_PORT_NAME = "NETCONF port: ";
    private static final String CLI_PORT_NAME     = "CLI port: ";
    private static final String SFTP_PORT_NAME    = "SFTP port: ";
    private static final String COLI_PORT_NAME    = "COLI port: ";
    private static final String CLI_TLS_PORT_NAME = "CLI TLS port: ";
    private static final String COLI_TLS_PORT_NAME= "COLI TLS port: ";
    private static final String HTTP_PORT_NAME    = "HTTP (www) port: ";
    private static final String HTTPS_PORT_NAME   = "HTTPS port: ";


    /**
     * Used both to size the dialog and to compute its top-left corner, so changing it keeps the
     * dialog centred.
     */
    Dimension JDIALOG_SIZE = new Dimension(400, 420);

    /**
     * Never made visible itself; it is only the owner of the dialog, and both the Ok handler and
     * show dispose it.
     */
    private JFrame jframe = new JFrame();
    JDialog jdialog;
    private JTextArea infoText            = new JTextArea(INFO_TEXT, 5, 2);
    private JLabel netconf_port_label     = new JLabel(NETCONF_PORT_NAME);
    private JLabel cli_port_label         = new JLabel(CLI_PORT_NAME);
    private JLabel sftp_port_label        = new JLabel(SFTP_PORT_NAME);
    private JLabel coli_port_label        = new JLabel(COLI_PORT_NAME);
    private JLabel cli_tls_port_label     = new JLabel(CLI_TLS_PORT_NAME);
    private JLabel coli_tls_port_label    = new JLabel(COLI_TLS_PORT_NAME);
    private JLabel http_port_label        = new JLabel(HTTP_PORT_NAME);
    private JLabel https_port_label       = new JLabel(HTTPS_PORT_NAME);
    /**
     * Five columns wide; the default text set here is overwritten by createDialog with the current
     * port numbers.
     */
    private JTextField netconf_port       = new JTextField(String.valueOf(NETCONF_PORT_DEFAULT_VALUE), 5);
    private JTextField cli_port           = new JTextField(String.valueOf(CLI_PORT_DEFAULT_VALUE), 5);
    private JTextField sftp_port          = new JTextField(String.valueOf(SFTP_PORT_DEFAULT_VALUE), 5);
    private JTextField coli_port          = new JTextField(String.valueOf(COLI_PORT_DEFAULT_VALUE), 5);
    private JTextField cli_tls_port       = new JTextField(String.valueOf(CLI_TLS_PORT_DEFAULT_VALUE), 5);
    private JTextField coli_tls_port      = new JTextField(String.valueOf(COLI_TLS_PORT_DEFAULT_VALUE), 5);
    private JTextField http_port          = new JTextField(String.valueOf(HTTP_PORT_DEFAULT_VALUE), 5);
    private JTextField https_port         = new JTextField(String.valueOf(HTTPS_PORT_DEFAULT_VALUE), 5);

    /**
     * These fields are the single source for the getters; createDialog reads them into the text
     * fields, and the Ok handler and setRcssimData write them.
     */
    private int  netconfPortNumber   = NETCONF_PORT_DEFAULT_VALUE;
    private  int cliPortNumber       = CLI_PORT_DEFAULT_VALUE ;
    private  int sftpPortNumber      = SFTP_PORT_DEFAULT_VALUE;
    private  int coliPortNumber      = COLI_PORT_DEFAULT_VALUE;
    private  int cliTlsPortNumber    = CLI_TLS_PORT_DEFAULT_VALUE;
    private  int coliTlsPortNumber   = COLI_TLS_PORT_DEFAULT_VALUE;
    private  int httpPortNumber      = HTTP_PORT_DEFAULT_VALUE;
    private  int httpsPortNumber     = HTTPS_PORT_DEFAULT_VALUE;

    /**
     * Set only by the Ok handler, so closing the dialog with its window control leaves it false
     * and lets the caller tell confirm from cancel.
     */
    private boolean isOkButtonPressed=false;
    /**
     * Once set to true it is never reset, so a later isAutoTest call without the property still
     * returns true.
     */
    private boolean isAutoTest=false;

    /**
     * Create a modal dialog box where the port numbers can be entered
     * and confirmed with the Ok button.
     *
     */
    public void createDialog(LauncherData launcherData)
    {
        LOGGER.entering(getClass().getName(), "Entering createDialog(LauncherData launcherData)");

        //Set user interface with current values instead of empty textfields.
        netconf_port.setText(String.valueOf(netconfPortNumber));
        cli_port.setText(String.valueOf(cliPortNumber));
        sftp_port.setText(String.valueOf(sftpPortNumber));
        coli_port.setText(String.valueOf(coliPortNumber));
        cli_tls_port.setText(String.valueOf(cliTlsPortNumber));
        coli_tls_port.setText(String.valueOf(coliTlsPortNumber));
        http_port.setText(String.valueOf(httpPortNumber));
        https_port.setText(String.valueOf(httpsPortNumber));

        // Modal, so setVisible(true) in show does not return until the dialog is disposed or
        // closed.
        jdialog = new JDialog(jframe, DIALOG_TITLE, true /*modal*/);
        jdialog.setLayout(new BorderLayout());

        //Add the north part
        JPanel jpanelNorth = new JPanel(new GridBagLayout());
        infoText.setEditable(false);
        infoText.setBackground(Color.LIGHT_GRAY);
        // One constraints object is reused for all three panels; GridBagLayout stores a copy on
        // each add, so later changes to gridx and gridy do not move components already added.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        jpanelNorth.add(infoText, c);
        jdialog.add(jpanelNorth, BorderLayout.NORTH);

        //Add the center part
        JPanel jpanelCenter = new JPanel(new GridBagLayout());
        // Column 1 holds the labels and column 2 the matching text fields, with one port per row,
        // from row 1 (NETCONF) to row 8 (HTTPS).
        c.gridx = 1;
        c.gridy = 1;
        jpanelCenter.add(netconf_port_label, c);
        c.gridx = 2;
        c.gridy = 1;
        jpanelCenter.add(netconf_port, c);
        
        c.gridx = 1;
        c.gridy = 2;
        jpanelCenter.add(cli_port_label, c);
        c.gridx = 2;
        c.gridy = 2;
        jpanelCenter.add(cli_port, c);

        c.gridx = 1;
        c.gridy = 3;
        jpanelCenter.add(sftp_port_label, c);
        c.gridx = 2;
        c.gridy = 3;
        jpanelCenter.add(sftp_port, c);

        c.gridx = 1;
        c.gridy = 4;
        jpanelCenter.add(coli_port_label, c);
        c.gridx = 2;
        c.gridy = 4;
        jpanelCenter.add(coli_port, c);
        
        c.gridx = 1;
        c.gridy = 5;
        jpanelCenter.add(cli_tls_port_label, c);
        c.gridx = 2;
        c.gridy = 5;
        jpanelCenter.add(cli_tls_port, c);
        
        c.gridx = 1;
        c.gridy = 6;
        jpanelCenter.add(coli_tls_port_label, c);
        c.gridx = 2;
        c.gridy = 6;
        jpanelCenter.add(coli_tls_port, c);
        
        c.gridx = 1;
        c.gridy = 7;
        jpanelCenter.add(http_port_label, c);
        c.gridx = 2;
        c.gridy = 7;
        jpanelCenter.add(http_port, c);


        c.gridx = 1;
        c.gridy = 8;
        jpanelCenter.add(https_port_label, c);
        c.gridx = 2;
        c.gridy = 8;
        jpanelCenter.add(https_port, c);

        // North, center and south panels fill the BorderLayout of the dialog: info text, port
        // grid, then the Ok button.
        jdialog.add(jpanelCenter, BorderLayout.CENTER);

        //Add the south part
        JPanel jpanelSouth = new JPanel(new GridBagLayout());
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Each field is parsed in order with no range check. A non-numeric or empty field
                // throws NumberFormatException at that step, so earlier ports are already updated,
                // later ones keep their old values, the flag stays false and the dialog stays
                // open.
                netconfPortNumber = Integer.parseInt(netconf_port.getText());
                cliPortNumber     = Integer.parseInt(cli_port.getText());
                sftpPortNumber    = Integer.parseInt(sftp_port.getText());
                coliPortNumber    = Integer.parseInt(coli_port.getText());
                cliTlsPortNumber  = Integer.parseInt(cli_tls_port.getText());
                coliTlsPortNumber = Integer.parseInt(coli_tls_port.getText());
                httpPortNumber    = Integer.parseInt(http_port.getText());
                httpsPortNumber   = Integer.parseInt(https_port.getText());
                // Set only after all eight parses succeed.
                isOkButtonPressed=true;
                // Disposing the modal dialog lets the blocked setVisible call in show return.
                jdialog.dispose();
                jframe.dispose();
            }
        });
        c.gridx = 1;
        c.gridy = 1;
        jpanelSouth.add(okButton, c);
        jdialog.add(jpanelSouth, BorderLayout.SOUTH);

/*
  ============================================================
  Center the dialog
  ============================================================
 */

        //Get the screen center
        GraphicsEnvironment ge   = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Centre of the screen area reported by the local graphics environment; subtracting half
        // the dialog size puts the dialog's middle there, e.g. centre (960, 540) gives corner
        // (760, 330).
        Point centerPoint = ge.getCenterPoint();
        int x = centerPoint.x-JDIALOG_SIZE.width/2;
        int y = centerPoint.y-JDIALOG_SIZE.height/2;

        jdialog.setLocation(new Point(x, y));
        // Size is set after the location, but the location is the top-left corner, so it is
        // already computed from JDIALOG_SIZE and does not depend on this order.
        jdialog.setSize(JDIALOG_SIZE);
        jdialog.setResizable(true);

        LOGGER.exiting(getClass().getName(), "Exiting createDialog(LauncherData launcherData)");
    }


    /**
     * Check if the run should be run in auto mode,
     * given by the autoTest property of the launcher data.
     *
     * @param launcherData
     * @return true if the autoTest property is "true"
     */
    public boolean isAutoTest(LauncherData launcherData)
    {
        LOGGER.entering(getClass().getName(), "Entering isAutoTest(LauncherData launcherData)");
        // A missing property gives null, which the check below treats as false.
        String autoTestValue= launcherData.getProperties().getProperty(AUTOTEST);
        // The comparison ignores case, so "TRUE" or "True" also turn auto mode on; any other value
        // leaves the previous flag unchanged.
        if (autoTestValue!=null && autoTestValue.equalsIgnoreCase("true"))
        {
            isAutoTest=true;
            LOGGER.info("isAutoTest="+isAutoTest);
        }
        LOGGER.entering(getClass().getName(), "Exiting isAutoTest(LauncherData launcherData) with value :"+isAutoTest);
        return isAutoTest;
    }


    /**
     * Show the UI
     */
    public void show()
    {
        // createDialog must have been called first, otherwise jdialog is null and this throws
        // NullPointerException. Blocks until the modal dialog closes, by Ok or by its close
        // control, and then releases it and its owner frame.
        jdialog.setVisible(true);
        jdialog.dispose();
        jframe.dispose();
    }

    /**
     * Check if the Ok button has been pressed.
     */
    public boolean isOkButtonPressed()
    {
        // False until the Ok handler has parsed every field successfully.
        return isOkButtonPressed;
    }

    /**
     * Get the port for COM CLI.
     */
    public int getComCLiPort()
    {
        // This and the following getters only return the current field: the default, the value
        // derived by setRcssimData, or the number confirmed in the dialog, whichever was set last.
        LOGGER.finer("return getComCLiPort()"+cliPortNumber);
        return cliPortNumber;
    }

    /**
     * Get the port for COLI.
     */
    public int getSecurePort()
    {
        // Returns the plain COLI port; the COLI TLS port comes from getSecureTlsPort.
        LOGGER.finer("return getSecurePort()"+coliPortNumber);
        return coliPortNumber;
    }

    /**
     * Get the port for Netconf.
     */
    public int getNetconfPort()
    {
        LOGGER.finer("return getNetconfPort()"+netconfPortNumber);
        return netconfPortNumber;
    }

    /**
     * Get the port for SFTP.
     */
    public int getFtpPort()
    {
        // Returns the SFTP port.
        LOGGER.finer("return getFtpPort()"+sftpPortNumber);
        return sftpPortNumber;
    }

    /**
     * Get the port for COM CLI TLS.
     */
    public int getComCLiTlsPort()
    {
        LOGGER.finer("return getComCLiTlsPort()"+cliTlsPortNumber);
        return cliTlsPortNumber;
    }

    /**
     * Get the port for COLI TLS.
     */
    public int getSecureTlsPort()
    {
        LOGGER.finer("return getSecureTlsPort()"+coliTlsPortNumber);
        return coliTlsPortNumber;
    }

    /**
     * Get the port for HTTP protocol.
     */
    public int getHttpPort()
    {
        LOGGER.finer("return getHttpPort()"+httpPortNumber);
        return httpPortNumber;
    }

    /**
     * Get the port for HTTPS protocol.
     */
    public int getHttpsPort()
    {
        LOGGER.finer("return getHttpsPort()"+httpsPortNumber);
        return httpsPortNumber;
    }


    /**
     * Derive all port numbers from the protocol port of the launcher data.
     *
     * @param launcherData
     */
    public void setRcssimData(LauncherData launcherData)
    {
        // Every other port is an offset from this one number, so it must be read before the branch
        // below.
        int protocolPortNumber= Integer.valueOf(launcherData.getHttpPortNumber());
        LOGGER.info("Protocol: "+launcherData.getProtocol());
        LOGGER.info("Protocol number: "+protocolPortNumber);

        // Chooses which web port the protocol port is. For HTTP it is the HTTP port and HTTPS is
        // the next one, e.g. 8080 gives HTTPS 8081.
        if(launcherData.isHttp())
        {
            LOGGER.info("HTTP");
            httpPortNumber=protocolPortNumber;
            httpsPortNumber=protocolPortNumber+1;
        }
        else
        {
            LOGGER.info("HTTPS");
            httpsPortNumber=protocolPortNumber;
            // With HTTPS, no HTTP port is derived and the value is set to zero, e.g. protocol port
            // 443 gives HTTP 0 and HTTPS 443.
            httpPortNumber=0;
        }

        // Fixed negative offsets. For protocol port 8080 this gives NETCONF 8058, CLI 8059, SFTP
        // 8060, COLI 8061, CLI TLS 8068 and COLI TLS 8069. A small protocol port can make these
        // zero or negative, e.g. 20 gives NETCONF -2.
        netconfPortNumber = protocolPortNumber-22;
        cliPortNumber     = protocolPortNumber-21;
        sftpPortNumber    = protocolPortNumber-20;
        coliPortNumber    = protocolPortNumber-19;
        cliTlsPortNumber  = protocolPortNumber-12;
        coliTlsPortNumber = protocolPortNumber-11;

    }



}
