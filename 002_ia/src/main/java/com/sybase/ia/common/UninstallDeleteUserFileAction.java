package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 *
 * There is no action during installation; we delete all of the files under $sybase.
 *
 */
public class UninstallDeleteUserFileAction extends CustomCodeAction
{
    private IALog iaLog = null;

    public void install (InstallerProxy ip) throws InstallException
    {
    }

    /**
     * Non-silent: do nothing.
     * Silent: depends on $UNINSTALL_DELETE_DATA_FILES$ variable to delete all user files and directories under $sybase
     */
    public void uninstall (UninstallerProxy up) throws InstallException
    {
        iaLog = new IALog();
        // Only silent uninstalls act here; in any other UI mode the step returns at once.
        if (!up.substitute("$INSTALLER_UI$").equalsIgnoreCase("silent"))
        {
            iaLog.log (IALog.DEBUG, "UninstallDeleteUserFileAction: Do nothing in non-silent install.");
            return;
        }

        try
        {
            String delDataFile = up.substitute("$UNINSTALL_DELETE_DATA_FILES$");

            UninstallDeleteUserFile uninstallUf = new UninstallDeleteUserFile(up, iaLog);
            // Only "true", in any case, enables deletion. Any other value, including an empty one,
            // keeps the files.
            uninstallUf.setDeleteUserFiles(Boolean.valueOf(delDataFile).booleanValue());
            // Stays true when deletion is not allowed, so a skipped deletion is not logged as an
            // error.
            boolean result = true;
            if (uninstallUf.canDeleteFiles())
                result = uninstallUf.deleteFiles();

            if (!result)
                iaLog.log(IALog.DEBUG, "UninstallDeleteUserFileAction: Error occured during deleting user files.");
        }
        catch (Exception e)
        {
            iaLog.log (IALog.ERROR, "UninstallDeleteUserFileAction: " + e.toString());
        }
    }

    /**
     * @return String Description of this action
     */
    public String getInstallStatusMessage()
    {
        return "";
    }
    
    /**
     * @return String Description of this action
     */
    public String getUninstallStatusMessage()
    {
        return CommonResourceGetter.getString("delete_user_files_uninstall_status");
    }
}
