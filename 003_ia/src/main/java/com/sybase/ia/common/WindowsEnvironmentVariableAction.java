/*
 * Changes one Windows environment variable through SystemUtilService, driven by four installer
 * variables: name, value, action (set, unset, prepend, append or unpend) and whether to undo the
 * change at uninstall. install records those four values in the uninstall log and applies the
 * action; uninstall reads them back in the same order and, if removal was requested, turns SET
 * into a delete and PREPEND or APPEND into removal of the added entries. Entries are split on the
 * platform path separator and compared case-insensitively, and prepend or append first drop
 * existing copies, so an entry already present is moved rather than added twice. On other systems
 * both methods return at once.
 */
package com.sybase.ia.common;

import com.installshield.wizard.service.system.SystemUtilService;
import com.sybase.ia.IALog;
import com.sybase.ia.OSInfo;
import com.sybase.ia.OSUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.StringTokenizer;

public class WindowsEnvironmentVariableAction extends CustomCodeAction
{
    /**
     * Codes returned by getActionType, which returns -1 for any other text.
     */
    public final static int SET     = 0;
    public final static int UNSET   = 1;
    public final static int PREPEND = 2;
    public final static int APPEND  = 3;
    public final static int UNPEND  = 4;

    /**
     * On Windows this is ";", used both to split values and to join them.
     */
    static String path_separator = System.getProperty("path.separator");

    /**
     * Overwritten by install or uninstall before updateEnv, which reads variable_name and
     * variable_value from these fields.
     */
    String variable_name  = "";
    String variable_value = "";
    String action = "set";
    String rmInUninstall = "true";

    public void install(InstallerProxy ip) throws InstallException
	{
        if(!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
        {
            return;
        }

        CustomError ce = (CustomError) ip.getService(CustomError.class);
        IALog log = new IALog(ce);

        variable_name = ip.substitute("$UPDATE_ENV_VARIABLE_NAME$");

        variable_value = ip.substitute("$UPDATE_ENV_VARIABLE_VALUE$");

        action = ip.substitute("$UPDATE_ENV_ACTION$");

        rmInUninstall = ip.substitute("$UPDATE_ENV_REMOVE_IN_UNINSTALL$");

        // each value is stored with a leading '#', which uninstall strips again
        try
        {
            // Written in the fixed order name, value, action, removal flag; uninstall reads the
            // same order, so the two must change together. A failed write is ignored here and
            // shows up later as a read error in uninstall.
            DataOutput ldo = ip.getLogOutput();
            ldo.writeUTF("#" + variable_name);
            ldo.writeUTF("#" + variable_value);
            ldo.writeUTF("#" + action);
            ldo.writeUTF("#" + rmInUninstall);
        }
        catch (Exception ll)
        {
        }

        // An unknown action such as "add" is logged and changes nothing; the values are already
        // recorded, so uninstall reports the same error.
        int actionType = getActionType(action);
        if (actionType == -1)
        {
            String errMsg = CommonResourceGetter.getString("update_env_type_error");
            errMsg = "WindowsEnvironmentVariableAction: " + errMsg;
            log.log(IALog.ERROR, errMsg);
            return;
        }

        updateEnv(actionType, ip);
	}

	public void uninstall(UninstallerProxy up) throws InstallException
	{
        if(!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
        {
            return;
        }

        IALog log = new IALog();

        // read back the values written by install, dropping the leading '#'
        try
        {
            DataInput di = up.getLogInput();
            // substring(1) drops the '#'; "#PATH" becomes "PATH", and an empty value stored as "#"
            // comes back as "".
            variable_name = di.readUTF().substring(1);

            variable_value = di.readUTF().substring(1);

            action = di.readUTF().substring(1);

            rmInUninstall = di.readUTF().substring(1);
        }
        catch (Exception ee)
        {
            log.log(IALog.ERROR, ee.toString());
            return;
        }

        // Any flag other than "true", in any case, keeps the change after uninstall.
        if (!rmInUninstall.equalsIgnoreCase("true"))
        {
            return;
        }

        int actionType = getActionType(action);
        if (actionType == -1)
        {
            String errMsg = CommonResourceGetter.getString("update_env_type_error");
            errMsg = "WindowsEnvironmentVariableAction: " + errMsg;
            log.log(IALog.ERROR, errMsg);
            return;
        }

        // undo the install action; other actions have nothing to undo
        if (actionType == SET)
        {
            actionType = UNSET;
        }
        else if (actionType == PREPEND || actionType == APPEND)
        {
            // Both become UNPEND, which removes the value's entries and leaves any others in
            // place.
            actionType = UNPEND;
        }
        else
        {
            return;
        }

        updateEnv(actionType, up);
    }

	public String getInstallStatusMessage()
	{
		return CommonResourceGetter.getString("update_env_install_status");
	}

	public String getUninstallStatusMessage()
	{
		return CommonResourceGetter.getString("update_env_uninstall_status");
	}

    /**
     * Matches are case-insensitive, so "Prepend" and "PREPEND" both give PREPEND.
     */
    private int getActionType(String action)
    {
        if (action.equalsIgnoreCase("set"))
        {
            return SET;
        }
        else if (action.equalsIgnoreCase("unset"))
        {
            return UNSET;
        }
        else if (action.equalsIgnoreCase("prepend"))
        {
            return PREPEND;
        }
        else if (action.equalsIgnoreCase("append"))
        {
            return APPEND;
        }
        else if (action.equalsIgnoreCase("unpend"))
        {
            return UNPEND;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Reads the current value with getRawEnvironmentVariable, derives the new value for the
     * action, and then sets or deletes the variable; every failure is logged rather than thrown.
     */
    private void updateEnv(int actionType, IAProxy ip)
    {
        IALog log = new IALog((CustomError) ip.getService(CustomError.class));

        SystemUtilService sus = (SystemUtilService) ip.getService(SystemUtilService.class);
        if (sus == null)
        {
            log.log(IALog.ERROR, "WindowsEnvironmentVariableAction : SystemUtilService is null");
            return;
        }

        String MESSAGE = "WindowsEnvironmentVariableAction.updateEnv() : ";

        try
        {
            // null means the variable does not exist.
            String oldValue = sus.getRawEnvironmentVariable(variable_name, 1);

            if (actionType == UNSET)
            {
                // Deletes only an existing variable; a missing one is just logged.
                if (oldValue != null)
                {
                    log.log(IALog.DEBUG, MESSAGE + "delete env " + variable_name);
                    sus.deleteEnvironmentVariable(variable_name, 1);
                }
                else
                {
                    log.log(IALog.DEBUG, MESSAGE + "env " + variable_name + " does not exist.  Skip delete.");
                }

                return;
            }
            else
            {
                if (oldValue == null)
                {
                    // A missing variable is treated as empty, so prepend or append create it
                    // holding only the new value.
                    oldValue = "";
                }
                else if (variable_name.equalsIgnoreCase("path"))
                {
                    /**
                     * For PATH, cut the user value off where the system value begins
                     */
                    String systemValue = sus.getRawEnvironmentVariable(variable_name, 2);

                    if (systemValue != null && systemValue.length() > 0)
                    {
                        int n = oldValue.indexOf(systemValue);
                        if (n >= 0)
                        {
                            oldValue = oldValue.substring(0, n);
                        }
                    }
                }

                log.log(IALog.DEBUG, MESSAGE + "read env " + variable_name + "=" + oldValue);

                String newValue = oldValue;

                if (actionType == SET)
                {
                    // SET replaces the whole value, keeping nothing of the old one.
                    newValue = variable_value;
                    log.log(IALog.DEBUG, MESSAGE + "set env " + variable_name + "=" + newValue);
                }
                else if (actionType == PREPEND)
                {
                    // With old "A;B;C" and value "b", removeToken gives "A;C", and the result is
                    // "b;A;C"; an empty remainder gives just "b", with no stray separator.
                    String resetVal = removeToken(oldValue, variable_value, path_separator);

                    newValue = resetVal.length() == 0 ? variable_value : variable_value + path_separator + resetVal;
                    log.log(IALog.DEBUG, MESSAGE + "prepend env " + variable_name + "=" + newValue);
                }
                else if (actionType == APPEND)
                {
                    String resetVal = removeToken(oldValue, variable_value, path_separator);

                    // With the same inputs, append gives "A;C;b".
                    newValue = resetVal.length() == 0 ? variable_value : resetVal + path_separator + variable_value;
                    log.log(IALog.DEBUG, MESSAGE + "append env " + variable_name + "=" + newValue);
                }
                else if (actionType == UNPEND)
                {
                    // With the same inputs, unpend gives "A;C".
                    newValue = removeToken(oldValue, variable_value, path_separator);
                    log.log(IALog.DEBUG, MESSAGE + "unpend env " + variable_name + "=" + newValue);
                }

                int newLen = newValue.length();
                // A value of 2048 characters or more is not written; the error is logged and the
                // old value stays.
                if (newLen < 2048)
                {
                    // An unpend that leaves nothing deletes the variable instead of setting it to
                    // an empty string.
                    if (newLen == 0 && actionType == UNPEND)
                    {
                        sus.deleteEnvironmentVariable(variable_name, 1);
                    }
                    else
                    {
                        sus.setEnvironmentVariable(variable_name, newValue, 1);
                    }
                }
                else
                {
                    log.log(IALog.ERROR, MESSAGE + "can not set env " + variable_name + " because value exceed max length.");
                }
            }
        }
        catch (Exception e)
        {
            log.log(IALog.ERROR, e.toString());
        }
    }

    /**
     * Splits envValue with StringTokenizer, which skips empty entries, and removeTokens with
     * String.split, which treats delimiters as a regex. It keeps each entry that equals none of
     * the removal tokens, ignoring case, and joins the kept entries with delimiters. For example,
     * "A;;B;" with "a" gives "B", and an empty envValue gives "".
     */
    private String removeToken(String envValue, String removeTokens, String delimiters)
    {
        StringTokenizer st = null;
        StringBuffer sb = new StringBuffer("");
        boolean removeIt = false;

        st = new StringTokenizer(envValue, delimiters);
        String[] tokens = removeTokens.split(delimiters);

        while (st.hasMoreTokens())
        {
            String xx = st.nextToken();

            removeIt = false;
            for (int j = 0; j < tokens.length; j++)
            {
                if (xx.equalsIgnoreCase(tokens[j]))
                {
                    removeIt = true;
                    break;
                }
            }

            if (!removeIt)
            {
                sb.append(xx + delimiters);
            }
        }

        int n = sb.length();
        if (n > 0)
        {
            // Each kept entry was followed by the delimiter, so dropping the last character
            // removes the final separator.
            sb.deleteCharAt(n - 1);
        }

        return sb.toString();
    }
}
