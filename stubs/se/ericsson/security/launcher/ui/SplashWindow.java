package se.ericsson.security.launcher.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import se.ericsson.security.launcher.ProgressListenerInterface;

/**
 * Stand-in for the launcher API: a small window naming what is being downloaded, with a progress
 * bar.
 */
public class SplashWindow extends JWindow implements ProgressListenerInterface {

    private static final long serialVersionUID = 1L;

    private final JLabel message = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();

    public SplashWindow(final String productNumber, final String revision) {
        final JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(productNumber + " " + revision), BorderLayout.NORTH);
        panel.add(message, BorderLayout.CENTER);
        panel.add(progressBar, BorderLayout.SOUTH);
        add(panel);
        setSize(420, 110);
        setLocationRelativeTo(null);
    }

    public void showSplash() {
        setVisible(true);
    }

    @Override
    public void setProgress(final String text, final int value, final int max) {
        message.setText(text);
        progressBar.setMaximum(max);
        progressBar.setValue(value);
    }

    @Override
    public void close() {
        dispose();
    }
}
