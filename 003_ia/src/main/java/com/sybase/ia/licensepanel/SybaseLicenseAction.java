/*
 * Checks license agreement only when the installer runs silently. Building SybaseLicense reads the
 * install mode and the agreement flag. In any other mode install returns without checking,
 * printing a note to standard error only when stderr redirection is set or LAX_DEBUG is true. In
 * silent mode a missing agreement prints the localized message and aborts the installation, and
 * uninstall does nothing.
 */
package com.sybase.ia.licensepanel;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SybaseLicenseAction extends CustomCodeAction 
{
    private SybaseLicense sybaseLicense = null;
    public void install(InstallerProxy ip) throws InstallException 
    {
        sybaseLicense = new SybaseLicense(ip);
        if (sybaseLicense.getInstallMode() != SybaseLicense.SILENT)
        {
            String stderr = ip.substitute("$lax.stderr.redirect$");
            String laxDebug = ip.substitute("$lax.nl.env.LAX_DEBUG$");
            if ((stderr != null && stderr.length() > 0) ||
                (laxDebug != null && laxDebug.equalsIgnoreCase("true")))
                System.err.println("SybaseLicenseAction: Skip for non silent install");
            return;
        }
        else
        {
            if (!sybaseLicense.getAgreeToLicense())
            {
                IASys.err.println(sybaseLicense.getAgreeLicenseMissingText());
                ip.abortInstallation( 1 );
            }
        }
    }
    public void uninstall(UninstallerProxy up) throws InstallException 
    {
    }
    public String getInstallStatusMessage() 
    {
        return "Sybase EULA";
    }
    public String getUninstallStatusMessage() 
    {
        return "Sybase EULA";
    }
}
