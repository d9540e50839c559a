/*
 * Signals a tool failure and can show it to the user. The message, an optional cause and two flags
 * set at construction decide which dialog displayErrorMessage builds. With the reconnect flag
 * false it shows an error text that ends in the exit notice, with an Exit button; otherwise it
 * shows a warning text with a Next button. In both cases the showErrorDialog flag is the value
 * passed to setVisible. The static helpers open dialogs without an instance and report the user's
 * choice as a boolean.
 */
package com.ericsson.rbs.clitool.exceptions;

import javax.swing.JOptionPane;

import se.ericsson.security.launcher.ErrorDialog;

public class EmcliException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final String CYGWIN_NOT_INSTALLED = "Cygwin is not installed on the client!";
    public static final String CYGWIN_OLD_INSTALLED = "EMCLI requires a newer Cygwin version. Cygwin "
            + "needs to be re-installed!";
    public static final String CYGWIN_OLD_IGNORE_UP = "EMCLI requires a newer Cygwin version, EMCLI upgrade ignored!";
    public static final String CYGWIN_PACKAGES_INVALID = "There is a problem with Cygwin packages. Cygwin"
            + " needs to be re-installed!";
    public static final String CYGWIN_PACKAGES_INVALID_IGNORE_UP = "EMCLI requires additinal Cygwin packages, "
            + "EMCLI upgrade ignored!";
    public static final String CONNECT_NODE_FAILED = "EMCLI node connection failed!";
    public static final String MOSHELL_INSTALL_FAILED = "EMCLI installation failed!";
    public static final String MOSHELL_UPGRADE_FAILED = "EMCLI upgrade failed.";
    public static final String LM_NOT_FOUND = "EMCLI load module not found on the node!";
    public static final String MOSHELL_NEW_NOT_FOUND = "EMCLI load module not found on the node.";
    public static final String MOSHELL_UPGRADE_IGNORED = "EMCLI upgrade is ignored !";
    public static final String RECONNECT_NODE_OLD = "Reconnect to node by using already installed EMCLI?";
    public static final String ERROR = "EMCLI Error: \n";
    public static final String WARN = "EMCLI Warning: \n";
    public static final String EMCLI_EXIT = "\nEMCLI will exit.";
    public static final String NODE_CONNECTION_RETRY = "Try to reconnect to node?";

    /**
     * Only the constructors that take a showDialog argument change these defaults; the others
     * leave both flags false.
     */
    private boolean showErrorDialog = false;
    private boolean reconnectNode = false;

    public EmcliException() {
    }

    public EmcliException(final String message) {
        super(message);
    }

    public EmcliException(final Throwable cause) {
        super(cause);
    }

    public EmcliException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Stores the flag that displayErrorMessage later hands to the dialog's setVisible.
     */
    public EmcliException(final String message, final Throwable cause, final boolean showDialog) {
        super(message, cause);
        showErrorDialog = showDialog;

    }

    /**
     * Delegates to the three-argument constructor and then sets the reconnect flag, so both flags
     * come from the caller.
     */
    public EmcliException(final String message, final Exception e, final boolean isReconnect, final boolean showDialog) {
        this(message, e, showDialog);
        this.setReconnectNode(isReconnect);
    }

    public void setReconnectNode(final boolean isReconnect) {
        reconnectNode = isReconnect;
    }

    public boolean getReconnectNode() {
        return reconnectNode;
    }

    /**
     * Chooses the dialog by the reconnect flag: false gives the error dialog with the exit notice,
     * true gives the warning dialog that lets the user go on.
     */
    public void displayErrorMessage() {

        if (getReconnectNode() == false) {
            showErrorMessage();
        } else {
            showErrorMessageReconnect();
        }
    }

    private void showErrorMessageReconnect() {

        // Puts WARN before the localized message and offers Next, with no exit notice appended.
        final ErrorDialog errorDialog = new ErrorDialog(WARN + getLocalizedMessage(), (Exception) getCause(), "Next");
        errorDialog.setVisible(showErrorDialog);
        return;
    }

    private void showErrorMessage() {
        // Wraps the message between the ERROR header and the EMCLI_EXIT notice, so
        // CONNECT_NODE_FAILED shows as the header line, that text, and then the exit notice on a
        // new line.
        final ErrorDialog errorDialog = new ErrorDialog(ERROR + getLocalizedMessage() + EMCLI_EXIT,
                (Exception) getCause(), "Exit");
        errorDialog.setVisible(showErrorDialog);
    }

    /**
     * Builds a warning dialog for any message and exception without creating an EmcliException;
     * showDialog goes straight to setVisible.
     */
    public static void showDefaultMessage(final String message, final Exception exception, final boolean showDialog) {

        final ErrorDialog errorDialog = new ErrorDialog(WARN + message, exception, "Next");
        errorDialog.setVisible(showDialog);
        return;
    }

    public static boolean reconnectNodeMessage(final String message, final String messageTitle) {

        boolean retValue = false;

        // showOptionDialog returns the index of the chosen option, so 0 means Reconnect; Exit
        // gives 1 and closing the dialog gives CLOSED_OPTION (-1), and both of those return false.
        final int result = JOptionPane.showOptionDialog(null, message, messageTitle, JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, new String[] { "Reconnect", "Exit" }, "default");
        if (result == 0) {
            retValue = true;
        }

        return retValue;
    }

    public static boolean showWarningMessages(final String message, final String messageTitle) {
        boolean retValue = false;
        // Follows the same pattern as reconnectNodeMessage but with a warning icon: only choosing
        // Continue (index 0) returns true.
        final int result = JOptionPane.showOptionDialog(null, message, messageTitle, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, new String[] { "Continue", "Exit" }, "default");

        if (result == 0) {
            retValue = true;
        }

        return retValue;
    }
}
