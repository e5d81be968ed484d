/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {
    protected CustomCodePanelProxy customCodePanelProxy;

    public CustomCodePanel() {
    }

    public abstract boolean setupUI(CustomCodePanelProxy proxy);

    public String getTitle() {
        return "";
    }

    public void panelIsDisplayed() {
    }

    public boolean okToContinue() {
        return true;
    }
}
