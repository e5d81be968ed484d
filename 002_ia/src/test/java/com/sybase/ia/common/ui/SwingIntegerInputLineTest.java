/*
 * Tests the digit-only field and the range check done when focus leaves an integer input line.
 * WholeNumberField is fed text by paste, by setText and by single-character inserts, and its
 * resulting text is compared. leave() sets a value, fires focusLost on the event thread and polls
 * the open windows for an error dialog. It returns that dialog's title and message, or null when
 * none appears.
 */
package com.sybase.ia.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import iahost.SwingRun;

import java.awt.Window;
import java.awt.event.FocusEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingIntegerInputLineTest {
    @Test
    public void wholeNumberFieldTakesDigitsOnly() throws Exception {
        WholeNumberField field = new WholeNumberField(true, "");
        // Every non-digit is dropped, so "4a-1.0 0" keeps only 4, 1, 0 and 0, giving "4100".
        field.replaceSelection("4a-1.0 0");
        assertEquals("4100", field.getText());
        field.setText("12x");
        assertEquals("12", field.getText());
        field.setText("x1");
        assertEquals("a value that is no number is refused", "12", field.getText());
        // With these arguments the field accepts at most three characters. The fourth typed
        // character is refused, and a five-character paste is refused whole rather than cut short.
        WholeNumberField limited = new WholeNumberField(true, "", 5, 3);
        for (String typed : new String[] { "1", "2", "3", "4" }) {
            limited.getDocument().insertString(limited.getDocument().getLength(), typed, null);
        }
        assertEquals("123", limited.getText());
        limited.setText("");
        limited.replaceSelection("12345");
        assertEquals("a longer paste is refused", "", limited.getText());
    }

    /** Leaves the field holding VALUE and returns the message of the error dialog, or null. */
    static String leave(final SwingIntegerInputLine line, String value) throws Exception {
        line.setValue(value);
        // focusLost runs through invokeLater, so this thread stays free to find and close any
        // dialog that the check opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                line.focusLost(new FocusEvent(line.getInputComponent(), FocusEvent.FOCUS_LOST));
            }
        });
        // The loop polls 40 times, 50 ms apart, so about two seconds pass before leave() decides
        // that no dialog came and returns null.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    String message = (String) SwingRun.find(w, JOptionPane.class).getMessage();
                    message = ((JDialog) w).getTitle() + ": " + message;
                    w.dispose();
                    return message;
                }
            }
        }
        return null;
    }

    @Test
    public void leavingTheFieldChecksTheRange() throws Exception {
        SwingIntegerInputLine port = new SwingIntegerInputLine("Port", "5000", 'P', "port", 6, 1025, 65535);
        // 80 is below the lower bound of 1025, so the range message is shown. 1025 itself passes,
        // so the lower bound is inclusive.
        assertEquals("Number Out of Range: Port must be a number from 1025 to 65535.", leave(port, "80"));
        assertNull(leave(port, "1025"));
        // "99999999999" has eleven digits and is larger than the int limit of 2147483647. It gets
        // the whole-number message instead of the range message.
        assertEquals("Invalid Number: Port must be a whole number.", leave(port, "99999999999"));
    }
}
