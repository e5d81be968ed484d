/*
 * Runs the installer in swing uninstall mode with SybaseLookandFeelPanel ahead of
 * CheckDependencyPanel, against the SUITE registry where Adaptive Server depends on Open Client,
 * so the dependency panel has something to show. Once that panel is up, the test looks inside the
 * window frame for the ZeroGjr container. It checks the colours and border of its label, the
 * insets of its ZeroGji child, and which children are gone or hidden. Then Next finishes the run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sybase.ia.ia_db.CheckDependencyPanel;
import com.sybase.ia.ia_db.CheckDependencyTest;

import iahost.HostRun;
import iahost.SwingRun;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import org.junit.Test;

public class SybaseLookandFeelPanelTest {
    @Test
    public void restylesTheSidePanelAndIsNeverShown() throws Throwable {
        // -u selects uninstall; the two class names are the steps, in order, and PRODUCT_ID names
        // the product whose dependents the next panel looks up.
        SwingRun run = SwingRun.start("-u", "-DUSER_INSTALL_DIR=" + HostRun.installDir(CheckDependencyTest.SUITE),
                "-DPRODUCT_ID=ocs", "-DPRODUCT_NAME=Open Client", "SybaseLookandFeelPanel",
                "com.sybase.ia.ia_db.CheckDependencyPanel");
        run.panel(CheckDependencyPanel.class); // the next panel is shown, not SybaseLookandFeelPanel
        ZeroGjr side = SwingRun.find(run.window().frame, ZeroGjr.class);
        JLabel name = SwingRun.find(side, JLabel.class);
        assertEquals(Color.WHITE, name.getForeground());
        assertEquals(Color.BLACK, name.getBackground());
        assertEquals(new Insets(75, 0, 0, 70), name.getBorder().getBorderInsets(name));
        assertNull("the side picture is removed", SwingRun.find(side, ZeroGjs.class));
        ZeroGji steps = SwingRun.find(side, ZeroGji.class);
        // The insets are read from the GridBagLayout constraints of the side container, not from
        // the component, since that is where the panel changes them.
        assertEquals(new Insets(10, 5, 15, 5), ((GridBagLayout) side.getLayout()).getConstraints(steps).insets);
        assertFalse("the step marks are off", SwingRun.find(side, ZeroGjp.class).isVisible());
        run.click(run.window().next);
        run.ended();
    }
}
