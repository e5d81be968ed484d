/*
 * Graphical panel that shows the uninstall feature summary in a read-only scrolling text pane.
 * Each call to setupUI rebuilds the message through PreUninstallSummary. When the message is empty
 * it returns false so the panel is not shown. The Swing components are built only on the first
 * call that has text; later calls just replace the pane's text.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.sybase.ia.common.ui.UIConstants;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 *
 * UI class to show feature(s) to uninstall.
 *
 */
public class PreUninstallSummaryPanel extends CustomCodePanel
{
    private IALog iaLog = null;
    private CustomError error = null;
    private PreUninstallSummary preUnSum = null;
    private String showMessage = null;
    private JTextPane pane = null;    
    private GUIAccess gui = null;

    /**
     * @return String Title for the UI panel.
     */
    public String getTitle()
    {
        return CommonResourceGetter.getString("uninstall_feature");
    }

    public boolean setupUI (CustomCodePanelProxy cc)
    {
        error = (CustomError) cc.getService(CustomError.class);
        iaLog = new IALog(error);
        preUnSum = new PreUninstallSummary(cc, iaLog);
        showMessage = preUnSum.selectedUninstallFeature();

        // An empty message means either no text was built or building it failed, and in both cases
        // the panel is skipped.
        if (showMessage.length() == 0)
        {
            return false;
        }
        else
        {
            if (gui == null) gui = (GUIAccess) cc.getService(GUIAccess.class);
            // Building the components only once keeps repeated visits from adding a second scroll
            // pane to the panel.
            if (pane == null)
            {
                pane = new JTextPane();
                pane.setEditable(false);
                pane.setContentType("text/plain");
                pane.setText(showMessage);
                pane.setBackground(UIConstants.SYB_BACKGROUND_COLOR);
                JScrollPane sc = new JScrollPane(pane);
                sc.setFocusable(true);
                sc.setBackground(UIConstants.SYB_BACKGROUND_COLOR);
                sc.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                sc.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                // With BorderLayout, add(sc) places the scroll pane in the center, so it fills the
                // whole panel.
                setLayout(new BorderLayout());
                add(sc);
            }
            else
                pane.setText(showMessage);
        }
        return true;
    }

    /**
     * The panel only displays text and takes no input, so there is nothing to check before moving
     * on.
     */
    public boolean okToContinue()
    {
        return true;
    }
}
