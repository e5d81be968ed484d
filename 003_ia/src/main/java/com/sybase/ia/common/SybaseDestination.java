/*
 * Presets $USER_INSTALL_DIR$ before the destination is chosen, in every mode except silent. It
 * first asks the product registry for the newest installed product whose unique ID equals
 * $PRODUCT_ID$ and takes that product's location. Otherwise it uses $lax.nl.env.SYBASE$ when that
 * names an existing directory. If neither source gives a value, the default destination is left
 * unchanged.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.registry.Product;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.SoftwareObjectSearchCriteria;

import java.io.File;

public class SybaseDestination extends CustomCodeAction
{
    public void install(InstallerProxy ip) throws InstallException
    {
        IALog log = new IALog((CustomError) ip.getService(CustomError.class));

        String uiMode = ip.substitute("$INSTALLER_UI$");
        // In silent mode the destination from the response file or the default is kept as it is.
        if (uiMode.equalsIgnoreCase("silent"))
        {
            log.log(IALog.DEBUG, "SybaseDestination.install() : Running silent mode... skipping SybaseDestination");
            return;
        }

        try
        {
            String productID = ip.substitute("$PRODUCT_ID$");
            ProductRegistryService registry = (ProductRegistryService) ip.getService(ProductRegistryService.class);
            SoftwareObjectSearchCriteria criteria = new SoftwareObjectSearchCriteria();
            criteria.setUniqueID(productID);

            // The newest product among all registered matches is used; null means none is
            // registered, and the environment variable is tried next.
            Product newestProduct = registry.getNewestProduct(criteria);
            if (newestProduct != null)
            {
                String dest = newestProduct.getLocation();
                log.log(IALog.DEBUG, "SybaseDestination.install() :Found " + newestProduct.getName() + " in " + dest);
                // Returning here keeps the environment-variable fallback from overriding the
                // registry location.
                ip.setVariable("$USER_INSTALL_DIR$", dest);
                return;
            }
        }
        catch (Exception e)
        {
            // A registry failure only produces a warning and falls through to the
            // environment-variable check.
            log.log(IALog.WARN, CommonResourceGetter.getString("can_not_read_product_register"));
        }

        String envVar = null;
        envVar = ip.substitute("$lax.nl.env.SYBASE$");
        if (envVar != null && envVar.length() > 0)
        {
            try
            {
                File f = new File(envVar);
                // Only an existing directory is taken; a plain file or a missing path leaves the
                // default in place.
                if (f.isDirectory())
                {
                    log.log(IALog.DEBUG, "SybaseDestination.install() : Found env SYBASE=" + envVar);
                    ip.setVariable("$USER_INSTALL_DIR$", envVar);
                    return;
                }
            }
            catch (Exception e)
            {
            }
        }

        // Reached when neither the registry nor the environment variable supplied a directory.
        log.log(IALog.DEBUG, "SybaseDestination.install() : default destination directory not changed");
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
