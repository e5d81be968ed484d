/*
 * In non-silent runs, sets $RUN_SILENT$ to "true" and registers it with the replay variable
 * service under the "valid_res_file" description, so a response file recorded from the run carries
 * the variable. In silent mode that variable must be "true" in any letter case; otherwise the
 * error is logged, printed to stderr, and the installation is aborted with -1.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ValidateResponseFile extends CustomCodeAction
{
    public void install(InstallerProxy ip) throws InstallException
    {
        IALog log = new IALog((CustomError) ip.getService(CustomError.class));

        String uiMode = ip.substitute("$INSTALLER_UI$");
        if (uiMode.equalsIgnoreCase("silent"))
        {
            String doSilent = ip.substitute("$RUN_SILENT$");
            // A missing variable or any other value, such as "false" or an empty string, aborts.
            if (doSilent == null || !doSilent.equalsIgnoreCase("true"))
            {
                String errStr = CommonResourceGetter.getString("valid_res_file_failed");
                log.log(IALog.ERROR, errStr);
                IASys.err.println(errStr);
                ip.abortInstallation(-1);
            }
        }
        else
        {
            ReplayVariableService rvs = (ReplayVariableService) ip.getService(ReplayVariableService.class);
            ip.setVariable("$RUN_SILENT$", "true");
            // Registering the variable with the replay service lets it be written out with the
            // recorded responses.
            rvs.register("$RUN_SILENT$", CommonResourceGetter.getString("valid_res_file"));
        }
    }

	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}

	public String getInstallStatusMessage()
	{
        return "";
	}

	public String getUninstallStatusMessage()
	{
        return "";
	}
}
