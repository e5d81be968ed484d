/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
    public CustomCodeAction() {
    }

    public abstract void install(InstallerProxy proxy) throws InstallException;
    public abstract void uninstall(UninstallerProxy proxy) throws InstallException;
    public abstract String getInstallStatusMessage();
    public abstract String getUninstallStatusMessage();
}
