/*
 * Console step of the uninstaller that offers to delete user files left under the install
 * directory. setup creates a new UninstallDeleteUserFile each time and shows the step only if
 * deletion is allowed or the step has run before; it also fetches the list of files.
 * executeConsoleAction prints that list and asks yes or no. On yes it records the choice and
 * deletes the files, logging any failure. With no files it records no and waits for Enter.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 *
 * UI console class for delete sybase files after uninstall.
 *
 */
public class UninstallDeleteUserFileConsole extends CustomCodeConsoleAction
{
    /**
     * Starts empty, so if no list was fetched the prompt is skipped and the else branch runs.
     */
    private String[] text = new String[] {};
    private UninstallDeleteUserFile uduf = null;
    private IALog iaLog = null;
    private CustomError error = null;
    private boolean hasEntered = false;

    /**
     * This method is called before the UI is shown.
     */
    public boolean setup()
    {
        error = (CustomError) consoleProxy.getService(CustomError.class);
        iaLog = new IALog(error);
        boolean hasPanel = false;

        try
        {
            uduf = new UninstallDeleteUserFile(consoleProxy, iaLog);
            // canDeleteFiles already fills the list when it returns true, so filesInSybase returns
            // that stored list. When the step is re-entered after a false check, filesInSybase
            // scans again and may return an empty list.
            if (uduf.canDeleteFiles() || hasEntered)
            {
                hasPanel = true;
                text = uduf.filesInSybase();
            }

            if (!hasPanel)
                iaLog.log (IALog.ERROR, "UninstallDeleteUserFileConsole: We can not delete user files.");
        }
        catch (Exception e)
        {
            iaLog.log (IALog.ERROR, "UninstallDeleteUserFileConsole: " + e.toString());
        }
        // Returning false hides this step; an exception thrown while creating the helper also
        // leaves it hidden.
        return hasPanel;
    }

    /**
     * @return String Title for the UI panel.
     */
    public String getTitle()
    {
        return CommonResourceGetter.getString("delete_user_files");
    }

    /**
     * This method is called when the custom code runs.
     */
    public void executeConsoleAction() throws PreviousRequestException
    {
        ConsoleUtils c = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
        c.wprintln(CommonResourceGetter.getString("delete_user_files_description"));

        c.wprintln(" ");
        for (int i = 0; i < text.length; i++)
            c.wprintln(text[i]);
        c.wprintln(" ");

        if (text.length > 0)
        {
            String s = CommonResourceGetter.getString("delete_user_files_console");
            boolean delFiles = c.promptAndYesNoChoice(s);
            if (delFiles)
            {
                uduf.setDeleteUserFiles(true);
                // deleteFiles works on the list stored in uduf by setup, so setup must have run on
                // this same object first.
                boolean delResult = uduf.deleteFiles();
                if (!delResult)
                {
                    String result = CommonResourceGetter.getString("delete_user_files_error");
                    iaLog.log (IALog.ERROR, "UninstallDeleteUserFileConsole: " + result);
                }
            }
            else
                uduf.setDeleteUserFiles(false);
        }
        else
        {
            uduf.setDeleteUserFiles(false);
            c.enterToContinue();
        }
        // Once set, later calls to setup show the step even when canDeleteFiles says no.
        hasEntered = true;
    }
}
