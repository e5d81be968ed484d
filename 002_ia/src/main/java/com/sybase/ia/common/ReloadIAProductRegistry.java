/*
 * Asks the installer's product registry service for the current product, on both install and
 * uninstall. It first finds where the registry file should be: under the user home, or under the
 * programs directory on Windows. If that file does not exist, or finding it throws, it logs at
 * debug level and returns without querying. Otherwise it searches for the newest product that
 * matches this product ID and install directory.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.SoftwareObjectSearchCriteria;

import java.io.File;

/**
 * This class makes the IA product registry reload the current product entry.
**/
public class ReloadIAProductRegistry extends CustomCodeAction
{
    /**
     * Replaced with a new logger on every reloadRegistry call, built from that proxy's error
     * service.
     */
    IALog ialog = null;

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    public void install(InstallerProxy ip) throws InstallException
    {
        reloadRegistry (ip);
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
        reloadRegistry (up);
    }

    private void reloadRegistry (IAProxy proxy)
    {
        CustomError error = (CustomError) proxy.getService(CustomError.class);
        ialog = new IALog(error);

        try
        {
            String registry = proxy.substitute("$USER_HOME$") + File.separator + ".com.zerog.registry.xml";

            // For example, an os.name of "Windows 10" matches, so the path under the programs
            // directory replaces the user-home path.
            if (System.getProperty("os.name").startsWith("Windows"))
                registry = proxy.substitute("$PROGRAMS_DIR$") + File.separator + "Zero G Registry" + File.separator + ".com.zerog.registry.xml";

            // A missing registry file is not treated as an error; the method just returns, so the
            // registry query below never runs.
            if (SybaseFileUtil.isFile(registry) == false)
            {
                ialog.log(IALog.DEBUG, "ReloadIAProductRegistry.install(): " + registry + " not exist.");
                return;
            }
        }
        catch (Exception e)
        {
            // Failures here are logged only at debug level, and install or uninstall goes on as
            // normal.
            ialog.log(IALog.DEBUG, "ReloadIAProductRegistry.install(): " + e.toString());
            return;
        }

        String installdir = proxy.substitute("$USER_INSTALL_DIR$");
        String productID = proxy.substitute("$PRODUCT_ID$");

        ialog.log(IALog.DEBUG, "ReloadIAProductRegistry.reloadRegistry() : $USER_INSTALL_DIR$ = " + installdir);
        ialog.log(IALog.DEBUG, "ReloadIAProductRegistry.reloadRegistry() : $PRODUCT_ID$ = " + productID);

        ProductRegistryService prs = (ProductRegistryService) proxy.getService(ProductRegistryService.class);
        // The search is narrowed by both unique ID and location, so it looks only at this product
        // installed in this directory.
        SoftwareObjectSearchCriteria criteria = new SoftwareObjectSearchCriteria();
        criteria.setUniqueID(productID);
        criteria.setLocation(installdir);
        // The product this call returns is not stored or checked.
        prs.getNewestProduct(criteria);
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage()
    {
        // An empty status message is returned for both install and uninstall.
        return ("");
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
     */
    public String getUninstallStatusMessage()
    {
        return ("");
    }
}
