/*
 * Runs the pre-uninstall summary step twice with the same variables, once in console mode and once
 * as a Swing panel. The console run reads the printed output through HostRun. The panel run reads
 * the text pane that SwingRun finds inside the panel. Both expect the product name, the install
 * folder and the entries of the comma-separated feature list to appear.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.SwingRun;

import javax.swing.JTextPane;

import org.junit.Test;

public class PreUninstallSummaryTest {
    /**
     * Element 0 is the uninstall flag and is passed first in both runs. The feature list holds two
     * comma-separated entries, which the console is expected to print indented, each on a line of
     * its own.
     */
    static final String[] VARS = { "-u", "-DPRODUCT_NAME=Sybase Suite", "-DUSER_INSTALL_DIR=/opt/sybase",
            "-DFEATURE_UNINSTALL_LIST=Open Client, Adaptive Server" };

    @Test
    public void consoleShowsProductFolderAndFeatures() throws Exception {
        // The single newline answers the console prompt, so the run can reach its end and exit
        // with code 0.
        HostRun r = HostRun.run("\n", "-i", "console", VARS[0], VARS[1], VARS[2], VARS[3],
                "com.sybase.ia.common.PreUninstallSummaryConsole");
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("Uninstall Summary"));
        assertTrue(r.out, r.out.contains("The following features of Sybase Suite will be uninstalled from /opt/sybase:"));
        assertTrue(r.out, r.out.contains("     Open Client\n     Adaptive Server\n"));
    }

    @Test
    public void panelShowsTheSameSummary() throws Throwable {
        SwingRun run = SwingRun.start(VARS[0], VARS[1], VARS[2], VARS[3], "com.sybase.ia.common.PreUninstallSummaryPanel");
        PreUninstallSummaryPanel panel = run.panel(PreUninstallSummaryPanel.class);
        assertEquals("Uninstall Summary", run.window().title.getText());
        String text = SwingRun.find(panel, JTextPane.class).getText();
        assertTrue(text, text.contains("Sybase Suite will be uninstalled from /opt/sybase"));
        assertTrue(text, text.contains("     Adaptive Server"));
        // Pressing Next on the summary is expected to end the run, with no further step.
        run.click(run.window().next);
        assertTrue(run.ended());
    }
}
