/*
 * Looks up the product in the install registry for the install directory and, when the registry
 * holds a newer version than the one being installed, builds a warning text for the current UI
 * mode. It also warns when the install directory already holds files other than a fixed ignore
 * list. The constructor opens the registry and fixes the UI mode, so later changes to those
 * variables are not seen by an existing instance. setInstallOlderVersion writes the variable that
 * getInstallToNewerVersionText reads, so a user's yes turns a later call's warning into an empty
 * result.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.Util;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;


public class CheckInstalledComponentVersion {
    /**
     * SILENT is also the mode kept when INSTALLER_UI matches none of the three names.
     */
    static final int SILENT = 0;
    static final int GUI = 1;
    static final int CONSOLE = 2;

    /**
     * Matched by exact, case-sensitive name against the top-level entries of the install directory
     * only.
     */
    final String[] ignoreInstallFiles = { "SYBASE.bat", "SYBASE.csh",
	    "SYBASE.env", "SYBASE.sh", "Sybase_Install_Registry", "_jvm",
	    "jre", "log", "log.txt", "sybuninstall", "uninstall",
	    "vpd.properties" };

    String NEWLINE = System.getProperty("line.separator");
    SyInstallRegistry siReg = null;

    VariableAccess variableAccess = null;
    IALog iaLog = null;
    int installMode = SILENT;

    public CheckInstalledComponentVersion(VariableAccess va, IALog ialog) {
	variableAccess = va;
	iaLog = ialog;
	siReg = new SyInstallRegistry(variableAccess
		.substitute("$USER_INSTALL_DIR$"));

	String mode = variableAccess.substitute("$INSTALLER_UI$");
	if (mode.equalsIgnoreCase("silent"))
	    installMode = SILENT;
	else if (mode.equalsIgnoreCase("swing"))
	    installMode = GUI;
	else if (mode.equalsIgnoreCase("console"))
	    installMode = CONSOLE;
    }

    public String getInstallToNewerVersionText() {
	String productId = variableAccess.substitute("$PRODUCT_ID$");
	String productName = variableAccess.substitute("$PRODUCT_NAME$");
	String productVersion = variableAccess
		.substitute("$PRODUCT_VERSION_NUMBER$");
	String installDir = variableAccess.substitute("$USER_INSTALL_DIR$");
	// Boolean(String) is true only for "true" in any case; anything else, including unresolved
	// variable text, gives false.
	Boolean installOlderVersion = new Boolean(variableAccess
		.substitute("$INSTALL_OLDER_VERSION$"));

	iaLog.log(IALog.DEBUG,
		"CheckInstalledComponentVersion.getComponentVersionText(): This is "
			+ productName + " " + productVersion);

	// A product missing from the registry falls through to the empty result.
	Node productNode = siReg.getProductNode(productId);
	if (productNode != null) {
	    String installedVersion = siReg.getNodeProperty(productNode,
		    "version");
	    iaLog.log(IALog.DEBUG,
		    "CheckInstalledComponentVersion.getComponentVersionText(): Found "
			    + productName + " " + installedVersion);

	    // If current version to install is older than installed version.
	    if (Util.compareVersion(installedVersion, productVersion) > 0) {
		iaLog
			.log(IALog.DEBUG,
				"CheckInstalledComponentVersion.getComponentVersionText(): installed version is newer");
		String s = "";

		// After the user has accepted, only the messages are logged and the empty return makes
		// callers treat it as no conflict.
		if (installOlderVersion) {
		    s = IADBResourceGetter.getAltFormatted(
			    "detect_newer_version_silent", new Object[] {
				    productName, installedVersion, installDir });
		    iaLog.log(IALog.MSG, s);
		    s = IADBResourceGetter
			    .getString("proceed_older_version_install_warn");
		    iaLog.log(IALog.MSG, s);
		    return ("");

		} else {
		    // No install older version, show warning.
		    if (installMode == GUI)
			s = IADBResourceGetter.getAltFormatted(
				"detect_newer_version_gui", new Object[] {
					productName, installedVersion,
					installDir });
		    else if (installMode == CONSOLE)
			s = IADBResourceGetter.getAltFormatted(
				"detect_newer_version_console", new Object[] {
					productName, installedVersion,
					installDir });
		    else
			s = IADBResourceGetter.getAltFormatted(
				"detect_newer_version_silent", new Object[] {
					productName, installedVersion,
					installDir });

		    String installBy = variableAccess
			    .substitute("$SI_INSTALL_BY$");
		    // The requesting installer is written to the registry and saved only when this
		    // variable is non-empty.
		    if (installBy != null && installBy.length() > 0) // this is
								     // part of
								     // an
								     // installer
		    {
			siReg.addInstallByNode(productNode, installBy);
			siReg.save();
		    }

		    return s;
		}
	    }
	}
	// An empty string means no conflict; callers test its length.
	return "";
    }

    public String getInstallToOlderVersionText() {
	String installDir = variableAccess.substitute("$USER_INSTALL_DIR$");
	File file = new File(installDir);
	// list() returns null when the path is missing or not a directory, which skips the check.
	String[] filelist = file.list();

	if (filelist != null && filelist.length > 0) {
	    List list = Arrays.asList(ignoreInstallFiles);

	    for (int i = 0; i < filelist.length; i++)
		if (!list.contains(filelist[i])) {
		    String s = IADBResourceGetter
			    .getString("install_into_existing");
		    return s;
		}
	}

	return ("");
    }

    public boolean isWrapperInstaller() {

	String installBy = variableAccess.substitute("$SI_INSTALL_BY$");
	// Null and empty are both treated as not launched by another installer.
	if (installBy == null || installBy.length() == 0) {
	    // not launched by another installer
	    return true;
	}
	return false;
    }

    public void setInstallOlderVersion(boolean value) {
	// Stored as "true" or "false", which the Boolean parse above reads back.
	variableAccess.setVariable("$INSTALL_OLDER_VERSION$", String
		.valueOf(value));
    }
}
