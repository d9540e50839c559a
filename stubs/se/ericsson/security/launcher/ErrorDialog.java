package se.ericsson.security.launcher;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the launcher API: a modal dialog with a message, the cause's text when there is
 * one, and one button that closes it. It appears only on setVisible(true).
 */
public class ErrorDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public ErrorDialog(final String message, final Exception cause, final String buttonText) {
        super((Frame) null, "Error", true);
        final JTextArea text = new JTextArea(cause == null ? message : message + "\n\n" + cause);
        text.setEditable(false);
        final JButton button = new JButton(buttonText);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                dispose();
            }
        });
        final JPanel buttons = new JPanel();
        buttons.add(button);
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }
}
