/*
 * Sets the JVM default locale from the installer variable $INSTALLER_LOCALE$, on both install and
 * uninstall. Each entry point resolves the variable through its proxy and passes it, with a
 * logger, to setDefaultLocale. Install logs through the CustomError service, while uninstall uses
 * a plain IALog. The common resource bundle is reloaded after a switch, so later lookups use the
 * new locale.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Locale;

/**
 * Custom code action that sets the JVM default locale from the installer locale.
 */
public class SybaseInitialization extends CustomCodeAction
{
  public SybaseInitialization()
  { /* null constructor , required for Reflection to work */
  }

  public void install(InstallerProxy proxy) throws InstallException
  {
    IALog log = new IALog((CustomError) proxy.getService(CustomError.class));
    String installerLocale = proxy.substitute("$INSTALLER_LOCALE$");
    setDefaultLocale(installerLocale, log);
  }

  public void uninstall(UninstallerProxy proxy) throws InstallException
  {
    IALog log = new IALog();
    String installerLocale = proxy.substitute("$INSTALLER_LOCALE$");
    setDefaultLocale(installerLocale, log);
  }

  public String getInstallStatusMessage()
  {
    return "";
  }

  public String getUninstallStatusMessage()
  {
    return "";
  }

  private void setDefaultLocale(String installerLocale, IALog log)
  {
    // A null or blank value leaves the JVM default locale unchanged.
    if (installerLocale == null || installerLocale.trim().length() == 0)
    {
      return;
    }

    log.log(IALog.DEBUG, "SybaseInitialization: $INSTALLER_LOCALE$ is set to " + installerLocale);

    Locale resetLocale = null;
    String[] parts = installerLocale.split("_");
    String language = null;
    String country = null;

    // For example, "en_US" splits to en and US, giving the locale en_US, while "fr" gives language
    // fr only.
    if (parts.length > 1 && parts[1].length() > 0)
    {
      language = parts[0];
      country = parts[1];
      resetLocale = new Locale(language, country);
    }
    else
    {
      language = parts[0];
      resetLocale = new Locale(language);
    }

    // only switch to a locale the JVM actually supports
    Locale[] availableLocales = Locale.getAvailableLocales();
    for (int i = 0; i < availableLocales.length; i++)
    {
      // The locale is matched by its toString form, so "en_US" must match an available locale
      // exactly; otherwise nothing changes.
      if (resetLocale.toString().equals(availableLocales[i].toString()))
      {
        log.log(IALog.DEBUG, "SybaseInitialization: set jvm default locale to " + resetLocale.toString());
        Locale.setDefault(resetLocale);
        // The bundle loaded earlier still holds the old locale's strings, so it must be reloaded
        // after setDefault.
        CommonResourceGetter.resetBundle();
        break;
      }
    }
  }
}
