/*
 * GUI counterpart of the console check: setupUI runs the destination check and returns true only
 * when it failed, and panelIsDisplayed then calls goPrevious so the user returns to the
 * destination panel.
 */
package com.sybase.ia.common;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

public class SybaseDestinationCheckPanel extends CustomCodePanel
{
    SybaseDestinationCheck sdc = null;
    GUIAccess gui = null;
    /**
     * Set in setupUI and read in panelIsDisplayed, so setupUI must run first.
     */
    boolean passCheck = false;

    public boolean setupUI(CustomCodePanelProxy ccp)
    {
        gui = (GUIAccess)ccp.getService(GUIAccess.class);

        sdc = new SybaseDestinationCheck(ccp);
        passCheck = sdc.checkDestinationDirectory();
        if (passCheck)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void panelIsDisplayed()
    {
        if (!passCheck)
        {
            gui.goPrevious();
        }
    }
}
