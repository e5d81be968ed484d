/*
 * Runs the destination check only in silent mode, where no panel or console step performs it; in
 * every other mode it returns at once.
 */
package com.sybase.ia.common;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SybaseDestinationCheckAction extends CustomCodeAction
{

    public void install(InstallerProxy ip) throws InstallException
    {
        String uiMode = ip.substitute("$INSTALLER_UI$");
        if (!uiMode.equalsIgnoreCase("silent"))
        {
            return;
        }

        SybaseDestinationCheck sdc = new SybaseDestinationCheck(ip);

        if (!sdc.checkDestinationDirectory())
        {
            // A failed check ends the installation with exit code -1.
            ip.abortInstallation(-1);
        }

    }

    public void uninstall(UninstallerProxy up) throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        return "";
    }

    public String getUninstallStatusMessage()
    {
        return "";
    }

}
