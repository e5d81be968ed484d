/*
 * Stand-in for InstallAnywhere's installer window (the host is not available here): one JFrame
 * whose content pane holds, on the left, the side panel (ZeroGjr: the installer's name, the
 * side picture ZeroGjs, the list of steps ZeroGji and the step marks ZeroGjp) and, on the
 * right, the current panel with its title above it and Previous / Next below it (GUIAccess).
 */
package iahost;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class InstallerWindow implements GUIAccess {
    static final String NEXT = "next";
    static final String PREVIOUS = "previous";

    public final JFrame frame;
    public final JLabel title = new JLabel();
    public final JPanel area = new JPanel(new BorderLayout());
    public final JButton previous = new JButton("Previous");
    public final JButton next = new JButton("Next");
    final BlockingQueue<String> moves = new LinkedBlockingQueue<String>();
    private final JLabel[] stepLabels;
    private final JLabel[] stepMarks;
    private CustomCodePanel current;

    InstallerWindow(String name, List<String> stepTitles) throws Exception {
        frame = new JFrame(name);
        JPanel side = (JPanel) Class.forName("ZeroGjr").newInstance();
        JPanel picture = (JPanel) Class.forName("ZeroGjs").newInstance();
        JPanel steps = (JPanel) Class.forName("ZeroGji").newInstance();
        JPanel marks = (JPanel) Class.forName("ZeroGjp").newInstance();
        side.setLayout(new GridBagLayout());
        side.setBackground(Color.LIGHT_GRAY);
        picture.setPreferredSize(new Dimension(160, 120)); // a blank placeholder for the picture
        steps.setLayout(new GridLayout(0, 1));
        marks.setLayout(new GridLayout(0, 1));
        stepLabels = new JLabel[stepTitles.size()];
        stepMarks = new JLabel[stepTitles.size()];
        for (int i = 0; i < stepLabels.length; i++) {
            steps.add(stepLabels[i] = new JLabel(stepTitles.get(i)));
            marks.add(stepMarks[i] = new JLabel(" "));
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        side.add(new JLabel(name), c);
        side.add(picture, c);
        c.gridwidth = 1;
        c.gridy = 2;
        side.add(marks, c);
        c.gridx = 1;
        side.add(steps, c);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(previous);
        buttons.add(next);
        JPanel right = new JPanel(new BorderLayout());
        right.add(title, BorderLayout.NORTH);
        right.add(area, BorderLayout.CENTER);
        right.add(buttons, BorderLayout.SOUTH);
        JPanel content = (JPanel) frame.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(side, BorderLayout.WEST);
        content.add(right, BorderLayout.CENTER);

        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goPrevious();
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goNext();
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.err.println("IAHost: the user closed the installer window");
                System.exit(1);
            }
        });
        frame.setSize(720, 480);
        frame.setVisible(true);
    }

    /** Shows a panel with its title and fresh buttons; called on the event thread. */
    void show(CustomCodePanel panel, int step, boolean canGoBack) {
        current = panel;
        title.setText(panel.getTitle());
        area.removeAll();
        area.add(panel, BorderLayout.CENTER);
        for (int i = 0; i < stepMarks.length; i++) {
            stepMarks[i].setText(i < step ? "\u2713" : i == step ? "\u25b6" : " ");
        }
        setNextButtonEnabled(true);
        setNextButtonVisible(true);
        setPreviousButtonEnabled(canGoBack);
        setPreviousButtonVisible(true);
        frame.validate();
        frame.repaint();
        panel.panelIsDisplayed();
    }

    public Frame getFrame() {
        return frame;
    }

    public void setNextButtonEnabled(boolean enabled) {
        next.setEnabled(enabled);
    }

    public void setNextButtonVisible(boolean visible) {
        next.setVisible(visible);
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        previous.setEnabled(enabled);
    }

    public void setPreviousButtonVisible(boolean visible) {
        previous.setVisible(visible);
    }

    /** Moves on, as Next does: when the panel says it is ok to continue. */
    public void goNext() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (current != null && current.okToContinue()) {
                    current = null;
                    moves.add(NEXT);
                }
            }
        });
    }

    public void goPrevious() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (current != null) {
                    current = null;
                    moves.add(PREVIOUS);
                }
            }
        });
    }
}
