/*
 * Waits on a pooled background thread for a showing window that holds a button with the given
 * label, then clicks it on the Swing event thread and returns what the window displayed. Each poll
 * walks every window's component tree through collect, which gathers label and text-field contents
 * along with all buttons. Start the answer before the code that opens the dialog, because that
 * code may block until the dialog closes.
 */
package com.ericsson.rbs.clitool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers a dialog the way a user does: waits in the background for a window showing a button
 * with the given text, and presses it.
 */
public final class Dialogs {

    /**
     * A cached pool gives every pending answer its own thread, so several dialogs can be awaited
     * at once.
     */
    private static final ExecutorService ANSWERER = Executors.newCachedThreadPool();

    private Dialogs() {
    }

    /**
     * @return the texts that the window showed when the button was pressed
     */
    public static Future<List<String>> answer(final String buttonText) {
        return ANSWERER.submit(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // There are 600 polls with 100 ms sleeps between them, so a missing button fails
                // after roughly a minute plus the scan time.
                for (int tries = 0; tries < 600; tries++) {
                    for (final Window window : Window.getWindows()) {
                        final List<String> texts = new ArrayList<String>();
                        final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
                        // Texts and buttons are rebuilt for each window, so the returned texts
                        // come only from the window whose button is clicked.
                        collect(window, texts, buttons);
                        for (final AbstractButton button : buttons) {
                            // Window.getWindows also lists windows that are hidden or disposed, so
                            // isShowing keeps a stale dialog's button from matching.
                            if (window.isShowing() && buttonText.equals(button.getText())) {
                                // Swing components must be touched on the event thread, and
                                // invokeAndWait returns only after doClick and its listeners have
                                // run there.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        button.doClick();
                                    }
                                });
                                // The texts were read before the click, so they show the window as
                                // the user saw it.
                                return texts;
                            }
                        }
                    }
                    Thread.sleep(100);
                }
                // The AssertionError reaches the caller of Future.get as the cause of an
                // ExecutionException.
                throw new AssertionError("No window showed a button " + buttonText);
            }
        });
    }

    /**
     * Walks depth first. A null label or text is added as null.
     */
    private static void collect(final Container container, final List<String> texts, final List<AbstractButton> buttons) {
        for (final Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                texts.add(((JLabel) component).getText());
            } else if (component instanceof JTextComponent) {
                texts.add(((JTextComponent) component).getText());
            } else if (component instanceof AbstractButton) {
                buttons.add((AbstractButton) component);
            }
            // Swing labels and buttons are themselves containers, so their children are searched
            // as well.
            if (component instanceof Container) {
                collect((Container) component, texts, buttons);
            }
        }
    }
}
