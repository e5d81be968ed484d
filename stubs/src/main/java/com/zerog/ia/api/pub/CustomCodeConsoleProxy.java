/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

public interface CustomCodeConsoleProxy extends VariableAccess {
    Object getService(Class service);
    void abortInstallation(int exitCode);
}
