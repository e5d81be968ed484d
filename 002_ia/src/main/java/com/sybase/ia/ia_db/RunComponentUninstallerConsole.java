/*
 * Runs the component uninstall worker in console mode and waits for it. setup must run first,
 * because it creates the worker and fetches the ConsoleUtils used for printing.
 * executeConsoleAction then starts that worker and polls once a second until it reports success or
 * failure.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;

public class RunComponentUninstallerConsole extends CustomCodeConsoleAction implements RunComponentUninstallerInterface {

	RunComponentUninstaller worker = null;
	ConsoleUtils cu = null;

	volatile boolean goNext = false;
	volatile boolean showBackNext = false;

	public boolean setup() {

		IALog log = new IALog((CustomError) consoleProxy.getService(CustomError.class));
		worker = new RunComponentUninstaller(consoleProxy, log, this);

		cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);

		goNext = false;
		showBackNext = false;

		return true;
	}

	public void executeConsoleAction() throws PreviousRequestException {

		// A Thread can be started only once, so each run needs the fresh worker made in setup.
		worker.start();

		while (goNext == false) {
			// On failure, going back is disabled and quitting enabled, and the user must press
			// Enter before the action returns.
			if (showBackNext == true) {
				IASys.setPreviousEnabled(false);
				IASys.setQuitEnabled(true);
				cu.enterToContinue();
				return;
			}
			try { Thread.sleep(1000); } catch (Exception e) {}
		}
	}
	
	public void appendDescription(String v_text) 
	{
		cu.wprint(v_text);
	}

	public void setProgressPercentage(int v_progress) {
	}

	public void goNext() {
		goNext = true;
	}

	public void showBackNext() {
		showBackNext = true;
	}
}
