/*
 * Runs the component uninstall worker during a silent uninstall and blocks until it finishes.
 * uninstall starts a RunComponentUninstaller thread with this object as its progress callback. The
 * worker prints progress text to the installer's output and ends by calling goNext or
 * showBackNext, which set the flags the waiting loop polls.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RunComponentUninstallerAction extends CustomCodeAction implements RunComponentUninstallerInterface {

	/**
	 * Volatile because the worker thread sets these flags while the uninstall thread polls them.
	 */
	volatile boolean goNext = false;
	volatile boolean showBackNext = false;

	public void install(InstallerProxy installerProxy) throws InstallException {
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
	    
	    String installerUI = uninstallerProxy.substitute("$INSTALLER_UI$"); 
        // Any UI other than silent returns at once, without starting the worker.
        if (!installerUI.equalsIgnoreCase("silent"))
            return;

		goNext = false;
		showBackNext = false;

		IALog log = new IALog();
		RunComponentUninstaller worker = new RunComponentUninstaller(uninstallerProxy, log, this);
		worker.start();		
		
		while (goNext == false && showBackNext == false) {
			try { Thread.sleep(1000); } catch (Exception e) {}
		}
	}

	public void appendDescription(String v_text) {
		IASys.out.print(v_text);
	}

	public void setProgressPercentage(int v_progress) {
		
	}

	public void goNext() {
		goNext = true;
	}

	public void showBackNext() {
		showBackNext = true;
	}

	public String getInstallStatusMessage() {
		return "";
	}
	
	public String getUninstallStatusMessage() {
		return CommonResourceGetter.getString("uninstalling", "");
	}
}
