/*
 * Console step that computes its message once in setup and returns false to skip the step when
 * there is neither a newer installed version nor a non-empty install directory.
 * executeConsoleAction prints the text. For a newer version it asks yes or no and records the
 * answer in INSTALL_OLDER_VERSION. For an occupied directory it only waits for Enter.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.ReplayVariableService;

public class CheckInstalledComponentVersionConsole extends
	CustomCodeConsoleAction {
    CheckInstalledComponentVersion ccv = null;
    String text = "";
    boolean askToContinue = false;

    public boolean setup() {
	IALog ialog = new IALog((CustomError) consoleProxy
		.getService(CustomError.class));
	ReplayVariableService rps = (ReplayVariableService) consoleProxy
		.getService(ReplayVariableService.class);

	// Registers the variable for replay with its description text.
	rps.register("$INSTALL_OLDER_VERSION$", IADBResourceGetter
		.getString("install_older_version"));

	ccv = new CheckInstalledComponentVersion(consoleProxy, ialog);
	text = ccv.getInstallToNewerVersionText();

	// A newer-version warning takes priority, and the directory check is then not run.
	if (text != null && text.length() > 0) {
	    askToContinue = true;
	    return true;
	} else
	    text = ccv.getInstallToOlderVersionText();

	if (text != null && text.length() > 0) {
	    askToContinue = false;
	    return true;
	} else
	    return false;
    }

    public void executeConsoleAction() throws PreviousRequestException {
	ConsoleUtils cu = (ConsoleUtils) consoleProxy
		.getService(ConsoleUtils.class);

	cu.wprintln(text);
	cu.wprintln(" ");
	if (askToContinue) {
	    String prompt = IADBResourceGetter.getString("ask_install_older_version");
	    
	    boolean result = cu.promptAndYesNoChoice(prompt);
	    if (result)
		ccv.setInstallOlderVersion(true);
	    else {
		ccv.setInstallOlderVersion(false);
		// A no is stored as false before the exception, so an earlier yes is not kept.
		throw (new PreviousRequestException());
	    }
	} else
	    cu.enterToContinue();
    }

}
