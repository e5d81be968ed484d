/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

import java.io.DataOutput;

public interface InstallerProxy extends IAProxy {
    void abortInstallation(int exitCode) throws InstallException;
    DataOutput getLogOutput();
}
