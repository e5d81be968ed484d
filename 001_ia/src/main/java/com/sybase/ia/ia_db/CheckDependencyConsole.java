/*
 * Console step that shows the dependency warning, or failing that the install-by warning, and then
 * waits for Enter.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

public class CheckDependencyConsole extends CustomCodeConsoleAction {
	
	String text = "";
	
	@Override
	public String getTitle() {
		return IADBResourceGetter.getString("checkdependency_title");
	}

	@Override
	public boolean setup() {
		// Returning false skips this step when both texts are empty; the chosen text is kept in
		// the field for executeConsoleAction, so setup must run first.
		IALog iaLog = new IALog( (CustomError)consoleProxy.getService(CustomError.class) );
		CheckDependency cdUtil = new CheckDependency(consoleProxy, iaLog);
		
		text = cdUtil.getDependencyText();
		if( text == null || text.length() == 0 ) {
			text = cdUtil.getInstallByText();
			if( text == null || text.length() == 0 ) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}


	@Override
	public void executeConsoleAction() throws PreviousRequestException {
		
		// With $INSTALLER_UI$ set to console, CheckDependency returns plain bullet lines, which
		// print as-is.
		ConsoleUtils cu = (ConsoleUtils)consoleProxy.getService(ConsoleUtils.class);
		cu.wprintln(text);
		cu.wprintln(" ");
		
		cu.enterToContinue();
	}
}
