/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction {
    protected CustomCodeConsoleProxy consoleProxy;

    public CustomCodeConsoleAction() {
    }

    public boolean setup() {
        return true;
    }

    public abstract void executeConsoleAction() throws PreviousRequestException;

    public String getTitle() {
        return "";
    }
}
