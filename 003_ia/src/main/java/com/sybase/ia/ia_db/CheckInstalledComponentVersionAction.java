/*
 * Checks for an installed newer version in silent installs only and aborts when one is found and
 * not accepted. A top-level install logs an error, prints it to the error stream and aborts with
 * code 1. An install launched by another installer only logs the message and aborts with 0.
 * Uninstall does nothing.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckInstalledComponentVersionAction extends CustomCodeAction {
    public void install(InstallerProxy ip) throws InstallException {

	// only silent mode is handled here
	String ui = ip.substitute("$INSTALLER_UI$");
	if (!ui.equalsIgnoreCase("silent"))
	    return;

	IALog ialog = new IALog((CustomError) ip.getService(CustomError.class));
	CheckInstalledComponentVersion ccv = new CheckInstalledComponentVersion(
		ip, ialog);
	
	// An empty text means either no newer version or INSTALL_OLDER_VERSION already true.
	String msg = ccv.getInstallToNewerVersionText();
	if (msg != null && msg.length() > 0) {
	    if (ccv.isWrapperInstaller()) {
    		ialog.log(IALog.ERROR, msg);
    		IASys.err.println(msg);
    		ip.abortInstallation(1);
	    }
	    else {
		ialog.log(IALog.MSG, msg);
		ip.abortInstallation(0);
	    }
	}
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    public String getInstallStatusMessage() {
	return (IADBResourceGetter
		.getString("checkinstalleproductversion_status_msg"));
    }

    public String getUninstallStatusMessage() {
	return (IADBResourceGetter
		.getString("checkinstalleproductversion_status_msg"));
    }
}
