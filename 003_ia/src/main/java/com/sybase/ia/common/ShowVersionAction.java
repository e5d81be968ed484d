package com.sybase.ia.common;

import com.sybase.ia.FrameworkVersion;
import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;

public class ShowVersionAction extends CustomCodeAction
{
    /**
     * Created anew at the start of each install; getSyLAPIVersion logs through it, so it must be
     * called only after install has set it.
     */
    IALog ialog = null;
    String NEWLINE = System.getProperty("line.separator");

    public void install(InstallerProxy ip) throws InstallException
    {
        ialog = new IALog((CustomError) ip.getService(CustomError.class));

        try
        {
            // Starting with a separator makes the printed banner begin on a fresh line.
            StringBuffer sb = new StringBuffer(NEWLINE);

            String installerVersion = null;
            installerVersion = ip.substitute("$INSTALLER_VERSION_STRING$");
            ialog.log(IALog.DEBUG, "ShowVersionAction: $INSTALLER_VERSION_STRING$=" + installerVersion);

            // An empty installer version adds no line; the remaining banner lines still appear.
            if (installerVersion.length() > 0)
            {
                sb.append(installerVersion);
                sb.append(NEWLINE);
            }

            String frameworkVersion = FrameworkVersion.version;
            sb.append(frameworkVersion);
            sb.append(NEWLINE);
            ip.setVariable("$FRAMEWORK_VERSION_STRING$", frameworkVersion);
            ialog.log(IALog.DEBUG, "ShowVersionAction: $FRAMEWORK_VERSION_STRING$=" + frameworkVersion);

            String lib = ip.substitute("$SYLAPI_NATIVE_LIB_DIR$");
            // Trimming makes a whitespace-only value count as undefined, so it takes the debug-log
            // branch instead of trying to load the library.
            lib = lib.trim();
            if (lib.length() > 0)
            {
                String syLAPIVersion = getSyLAPIVersion(lib);
                // getSyLAPIVersion returns "" on any failure, in which case nothing is appended
                // and $SYLAPI_VERSION_STRING$ is left untouched.
                if (syLAPIVersion.length() > 0)
                {
                    sb.append(syLAPIVersion);
                    sb.append(NEWLINE);
                    ip.setVariable("$SYLAPI_VERSION_STRING$", syLAPIVersion);
                }
            }
            else
            {
                ialog.log(IALog.DEBUG, "ShowVersionAction: $SYLAPI_NATIVE_LIB_DIR$ not defined.  Can't get SyLAPI version.");
            }

            String copyrightString;

            String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            copyrightString = CommonResourceGetter.getString("copyright", currentYear);
            sb.append(NEWLINE);
            sb.append(copyrightString);
            sb.append(NEWLINE);

            // parseBoolean is true only for "true" in any letter case, so "TRUE" prints and exits,
            // while "yes", "1" or an empty value just log the banner.
            boolean isSilent = Boolean.parseBoolean(ip.substitute("$SHOW_VERSION$"));
            ialog.log(IALog.DEBUG, "ShowVersionAction: $SHOW_VERSION$=" + String.valueOf(isSilent));
            if (isSilent)
            {
                IASys.out.println(sb.toString());
                // Exiting here stops the whole installer, so no later action runs after the banner
                // is shown.
                System.exit(0);
            }
            else
            {
                ialog.log(IALog.MSG, sb.toString());
            }
        }
        catch (Exception e)
        {
            ialog.log(IALog.ERROR, e.getMessage());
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

    /**
     * Loads the class by name at run time, constructs it with the native library directory, then
     * calls getVersion and getDLLVersion. Any Throwable, including errors raised while loading the
     * class or its native code, is logged at debug level and turns into an empty string.
     */
    private String getSyLAPIVersion(String nativeLibDir)
    {
        try
        {
            Class<?> sylapi = Class.forName("com.sybase.sylapi.SyLAPI");
            Constructor<?> sylapic = sylapi.getConstructor(String.class);
            Object sylapio = sylapic.newInstance(nativeLibDir);
            Method method = null;

            method = sylapi.getMethod("getVersion");
            String sylapiVersion = (String) method.invoke(sylapio);
            ialog.log(IALog.DEBUG, "ShowVersionAction: SyLAPI JAR version=" + sylapiVersion);

            method = sylapi.getMethod("getDLLVersion");
            String sylapiLibVersion = (String) method.invoke(sylapio);
            ialog.log(IALog.DEBUG, "ShowVersionAction: SyLAPI Library version=" + sylapiLibVersion);

            // If getVersion returns "a" and getDLLVersion returns "b", the result is "a" + NEWLINE
            // + "b", which gives two banner lines and a two-line variable value.
            return sylapiVersion + NEWLINE + sylapiLibVersion;
        }
        catch (Throwable t)
        {
            ialog.log(IALog.DEBUG, t.toString());
            return "";
        }
    }
}
