package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 *
 * UI console class to show feature(s) to uninstall.
 *
 */
public class PreUninstallSummaryConsole extends CustomCodeConsoleAction
{
    private IALog iaLog = null;
    private CustomError error = null;
    private PreUninstallSummary preUnSum = null;
    private ConsoleUtils cu = null;
    private String showMessage = "";
    

    /**
     * @return String Title for the UI console panel.
     */
    public String getTitle() 
    {
        return CommonResourceGetter.getString("uninstall_feature");
    }

    /**
     * This method is called before the UI is shown.
     */
    public boolean setup()
    {
        error = (CustomError) consoleProxy.getService(CustomError.class);
        iaLog = new IALog(error);
        preUnSum = new PreUninstallSummary(consoleProxy, iaLog);
        showMessage = preUnSum.selectedUninstallFeature();

        // An empty summary means building it failed, so the console step is skipped rather than
        // shown blank.
        if (showMessage.length() == 0)
            return false;
        else
            return true;
    }

    /**
     * This method is called when the custom code
     * is to display a message.
     */
    public void executeConsoleAction() throws PreviousRequestException
    {
        // Fetched again on each run, so the service comes from the current console proxy.
        cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
        cu.wprintlnWithBreaks(showMessage);
        cu.wprintln(" ");
        // Holds the summary on screen until the user presses Enter.
        cu.enterToContinue();
    }
}
