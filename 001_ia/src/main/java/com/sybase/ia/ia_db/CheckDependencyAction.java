/*
 * Custom action that stops a silent uninstall when CheckDependency finds dependency or install-by
 * text; at install time it does nothing.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckDependencyAction extends CustomCodeAction
{
  public void install(InstallerProxy ip)
           throws InstallException
  {
  }

  public void uninstall(UninstallerProxy up)
           throws InstallException
  {
	String installerUI = up.substitute("$INSTALLER_UI$");
	// Only silent runs are checked; for any other UI the method returns at once.
	if( ! installerUI.equalsIgnoreCase("silent") ) {
		return;
	}
	
	IALog iaLog = new IALog();
	CheckDependency cdUtil = new CheckDependency(up, iaLog);
	
	// Dependency text takes precedence, and install-by text is computed only when it is empty;
	// either one is written to the installer log before the process exits with -1, ending the
	// uninstall.
	String dependText = cdUtil.getDependencyText();
	if( dependText != null && dependText.length() > 0 ) {
		IASys.log.println(dependText);
		System.exit(-1);
	} else {
		String installByText = cdUtil.getInstallByText();
		if( installByText != null && installByText.length() > 0 ) {
			IASys.log.println(installByText);
			System.exit(-1);
		}
	}
  }

  public String getInstallStatusMessage() {
    return IADBResourceGetter.getString("checkdependency_status_msg");
  }

  public String getUninstallStatusMessage() {
    return IADBResourceGetter.getString("checkdependency_status_msg");
  }
}
