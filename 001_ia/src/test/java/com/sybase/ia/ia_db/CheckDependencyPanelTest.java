/*
 * Runs CheckDependencyPanel in the in-process swing host against the SUITE registry. Uninstalling
 * Open Client, on which Adaptive Server depends, shows the panel with that dependent. Uninstalling
 * Adaptive Server, which nothing depends on and which suite installed, ends the run without it.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.SwingRun;

import java.io.File;

import javax.swing.JTextPane;

import org.junit.Test;

public class CheckDependencyPanelTest {
    @Test
    public void panelShowsTheDependentProductsAndNextEndsTheRun() throws Throwable {
        File dir = HostRun.installDir(CheckDependencyTest.SUITE);
        SwingRun run = SwingRun.start("-u", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ocs",
                "-DPRODUCT_NAME=Open Client", "com.sybase.ia.ia_db.CheckDependencyPanel");
        CheckDependencyPanel panel = run.panel(CheckDependencyPanel.class);
        assertEquals("Product Dependencies", run.window().title.getText());
        // The panel's text is HTML, with the product being removed in bold and each dependent
        // given as name and version.
        String html = SwingRun.find(panel, JTextPane.class).getText();
        assertTrue(html, html.contains("<b>Open Client</b>"));
        assertTrue(html, html.contains("Adaptive Server 15.7"));
        run.click(run.window().next);
        assertTrue(run.ended());
    }

    @Test
    public void panelIsSkippedWithNothingToWarnAbout() throws Throwable {
        File dir = HostRun.installDir(CheckDependencyTest.SUITE);
        SwingRun run = SwingRun.start("-u", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ase",
                "-DPRODUCT_NAME=Adaptive Server", "-DSI_INSTALL_BY=suite", "com.sybase.ia.ia_db.CheckDependencyPanel");
        assertTrue(run.ended());
        // The run ends without the panel ever being added to the window's content area.
        assertEquals(0, run.window().area.getComponentCount());
    }
}
