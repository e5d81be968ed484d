/*
 * Keeps a product node in the SyInstallRegistry under the install directory in step with this
 * installer, and can also rewrite software object versions in vpd.properties. On install it reads
 * product variables and stops early when $INSTALL_SUCCESS$ is FATAL_ERROR. Otherwise it adds and
 * saves the node, then scans numbered $SI_ISMP_VPD_VERSION_n$ variables and updates matching
 * vpd.properties entries through VPD_5x. On uninstall it deletes the node unless the product is
 * still found in the installer's product registry. The fields are filled by install or uninstall
 * before isProductExistInIARegistry reads va, id and sybase.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.sybase.ia.ismp_vpd.VPD_5x;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.SoftwareObjectSearchCriteria;

import java.io.File;

public class UpdateWrapperSyInstallRegistryAction extends CustomCodeAction 
{
	boolean isWindows;
	String id;
	String name;
	String version;
	String displayVersion;
	String sybase;
	String uninstaller;
	String uninstallerArg;
	String installSuccess;
	
	SyInstallRegistry siReg;
	IALog iaLog;
	VariableAccess va;
	
	public UpdateWrapperSyInstallRegistryAction()
	{
		// Computed once per instance; install uses it to choose which directory holds
		// vpd.properties.
		isWindows = (System.getProperty("os.name").toLowerCase().startsWith("win"));
		id = "";
		name = "";
		version = "";
		displayVersion = "";
		sybase = "";
		uninstaller = "";
		uninstallerArg = "";
		installSuccess = "";
		
		siReg = null;
		iaLog = null;
		va = null;
	}

	public void install (InstallerProxy ip) throws InstallException 
	{
		CustomError customerror = (CustomError)ip.getService(com.zerog.ia.api.pub.CustomError.class);
		iaLog = new IALog(customerror);
		va = ip;
		
		id = ip.substitute("$PRODUCT_ID$");
		name = ip.substitute("$PRODUCT_NAME$");
		version = ip.substitute("$PRODUCT_VERSION_NUMBER$");
		displayVersion = ip.substitute("$PRODUCT_DISPLAY_VERSION$");
		uninstaller = ip.substitute("$SI_COMPONENT_UNINSTALLER$");
		uninstallerArg = ip.substitute("$SI_COMPONENT_UNINSTALLER_ARGS$");
		installSuccess = ip.substitute("$INSTALL_SUCCESS$");
		
		sybase = ip.substitute("$USER_INSTALL_DIR$");
		
		// The comparison ignores case, and returning before the registry object is created leaves
		// both the SyInstall registry and vpd.properties untouched.
		if(installSuccess.equalsIgnoreCase("FATAL_ERROR"))
		{
			iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.install(): $INSTALL_SUCCESS$=" + installSuccess + ".  Skip SybInstall update.");
			return;
		}

		siReg = new SyInstallRegistry(sybase);
	
		String addRegMessage = IADBResourceGetter.getString("add_reg", "UpdateWrapperSyInstallRegistryAction", id, name, version);
		
		iaLog.log(IALog.DEBUG, addRegMessage);
		siReg.addProductNode(id, name, version, displayVersion, uninstaller, uninstallerArg);
		siReg.save();		
		
		String s_vpd = null;
		
		// create a VPD 5.x object for reading/modifying vpd.properties
		VPD_5x vpd = null;
		// On Windows vpd.properties is read from the $WIN_WINDOWS$ directory, elsewhere from the
		// install directory itself.
		if (isWindows)
		{
			String windir = ip.substitute("$WIN_WINDOWS$");
			s_vpd = windir + File.separator + "vpd.properties";
		}
		else
			s_vpd = sybase + File.separator + "vpd.properties";

		vpd = new VPD_5x(s_vpd);
		boolean f_updated = false;
		// Indices start at 1 and the scan ends at the first index whose value is null or empty, so
		// entries after a gap are never read: with _1 and _3 set but _2 empty, _3 is ignored.
		for (int i = 1; true; i++)
		{
			String needUpdateVersion = ip.substitute("$SI_ISMP_VPD_VERSION_" + String.valueOf(i) + "$");
			if (needUpdateVersion == null || needUpdateVersion.length() <= 0) break;

			// A value without '=' is only logged, and the loop moves on to the next index.
			int j = needUpdateVersion.indexOf('=');
			if (j < 0)
			{
				iaLog.log(IALog.ERROR, "UpdateWrapperSyInstallRegistryAction.install(): $SI_ISMP_VPD_VERSION_" + String.valueOf(i) + "$ has invalid value.");
				iaLog.log(IALog.ERROR, "UpdateWrapperSyInstallRegistryAction.install(): Valid value format is:");
				iaLog.log(IALog.ERROR, "UpdateWrapperSyInstallRegistryAction.install(): <ISMP software object ID>=<version>,[display version]");
			}
			else
			{
				String exWrapperSoId = needUpdateVersion.substring(0, j);
				//version, must has
				String exWrapperSoVersion = version;
				// display version, optional
				String exWrapperSoDisplayVersion = version;
				if (needUpdateVersion.length() > j+1)
				{
					String[] SplitKitValue = needUpdateVersion.substring(j+1).split(",");					
					exWrapperSoVersion = SplitKitValue[0];
					if (SplitKitValue.length > 1)
					{
						exWrapperSoDisplayVersion = SplitKitValue[1];				
					}
					else
					{
						// not define display version, use null for default.
						exWrapperSoDisplayVersion = null;
					}					
				}
				
				// Only entries whose path column matches the install directory are considered;
				// null means no such entry, so nothing is changed for this ID.
				String exWrapperVer = vpd.getSoftwareObjectVersion(sybase, exWrapperSoId);
				if (exWrapperVer != null)
				{
					iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.install(): Change ISMP " + exWrapperSoId + " " + exWrapperVer + " to " + exWrapperSoVersion); 
					vpd.setSoftwareObjectVersion(sybase, exWrapperSoId, exWrapperSoVersion, exWrapperSoDisplayVersion);
					f_updated = true;
				}
				else
				{
					iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.install(): " + exWrapperSoId + " is not in VPD"); 
				}
			}
		}
		// The file is rewritten only when at least one entry was found and changed.
		if (f_updated) vpd.save();
	}

	public void uninstall (UninstallerProxy up) throws InstallException 
	{
		// Built without a CustomError here, unlike in install.
		iaLog = new IALog();
		va = up;
		
		id = up.substitute("$PRODUCT_ID$");
		name = up.substitute("$PRODUCT_NAME$");
		version = up.substitute("$PRODUCT_VERSION_NUMBER$");
		displayVersion = up.substitute("$PRODUCT_DISPLAY_VERSION$");
		
		sybase = up.substitute("$USER_INSTALL_DIR$");
		
		// If getting the registry service or checking it throws, only a warning is logged and the
		// node is still deleted below.
		try {
			ProductRegistryService iaInstallRegistryService = (ProductRegistryService)up.getService(ProductRegistryService.class);
			// check if this wrapper still in IA registry, if not need to do SybInstall update.
			if (isProductExistInIARegistry(iaInstallRegistryService))
			{
				iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.uninstall(): " + id + " still exists in IA registry.  Skip SybInstall update.");
				return;
			}
		}
		catch (Exception e)
		{
			iaLog.log(IALog.WARN, CommonResourceGetter.getString("can_not_read_product_register"));
		}
			
		// Reached when the product is not found in the installer registry, when the registry file
		// is absent, or when the check failed.
		siReg = new SyInstallRegistry(sybase);
		iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.uninstall(): Delete wrapper product node ID = " + id);
		siReg.deleteProductNode(id);
		siReg.save();
	}

	public String getInstallStatusMessage() {
		return "Update IA DB...";
	}

	public String getUninstallStatusMessage() {
		return "Update IA DB...";
	}
	
	/**
	 * Returns true only when the registry file exists and getNewestProduct finds a product with
	 * this ID at the install directory; any exception or a null result gives false, which lets
	 * uninstall delete the node.
	 */
	private boolean isProductExistInIARegistry(ProductRegistryService iaInstallRegistryService)
	{
		// in Unix, .com.zerog.registry.xml is located in $USER_HOME$/.com.zerog.registry.xml
		// in Windows, .com.zerog.registry.xml is located in $PROGRAMS_DIR$\Zero G Registry\.com.zerog.registry.xml
		String IARegistryFilePath;

		try 
		{
			IARegistryFilePath = va.substitute("$USER_HOME$") + File.separator + ".com.zerog.registry.xml";
			// Unlike isWindows, this test matches the os.name prefix "Windows" with case.
			if (System.getProperty("os.name").startsWith("Windows")){
				IARegistryFilePath = va.substitute("$PROGRAMS_DIR$") + File.separator + "Zero G Registry" +
				File.separator + ".com.zerog.registry.xml";
			}
			
			// A missing registry file ends the check with false without querying the service.
			if (!SybaseFileUtil.isFile(IARegistryFilePath))
			{
				iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.isProductExistInIARegistry(): " + IARegistryFilePath + " not exist.");
				return false;
			}
		}
		catch (Exception e) 
		{
			iaLog.log(IALog.DEBUG, "UpdateWrapperSyInstallRegistryAction.isProductExistInIARegistry(): " + e.toString());
			return false;
		}

		try
		{
			SoftwareObjectSearchCriteria criteria = new SoftwareObjectSearchCriteria();
			criteria.setUniqueID(id);
			criteria.setLocation(sybase);
			
			if (iaInstallRegistryService.getNewestProduct(criteria) == null)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			iaLog.log(IALog.ERROR, "UpdateWrapperSyInstallRegistryAction.isProductExistInIARegistry(): " + e.toString());
			return false;
		}
		
		return true;
	}
}
