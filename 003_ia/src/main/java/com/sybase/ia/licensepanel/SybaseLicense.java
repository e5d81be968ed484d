/*
 * Reads the license panel's settings from installer variables once, at construction, and serves
 * them to the panel actions together with localized text. The constructor maps the installer UI
 * mode to one of three mode constants, reads the agreement flag, and collects numbered pairs of
 * file-set names and directories into two index-aligned arrays. getBaseURL later matches the
 * display set name against those arrays to pick the folder the country list is read from. The text
 * getters look up keys in a bundle held in a static field, so they work only after an instance has
 * been built.
 */
package com.sybase.ia.licensepanel;

import com.zerog.ia.api.pub.VariableAccess;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class SybaseLicense
{
    public static final int SILENT = 0;
    public static final int GUI = 1;
    public static final int CONSOLE = 2;
    private String[] _licenseSet = {};
    private String[] _licenseSetDir = {};
    private String _displayLicense ="";
    private int     installMode = SILENT; // Default to Silent
    private String  installerDir = "";
    private boolean _agreeToLicense = false;
    /**
     * Static and reassigned by every constructor call, so all instances share the most recently
     * loaded bundle.
     */
    private static ResourceBundle RB;

    private VariableAccess variableAccess = null;

    public SybaseLicense(VariableAccess variableAccessIn)
    {
        this.variableAccess = variableAccessIn;
        String uiMode = variableAccess.substitute("$INSTALLER_UI$");
        // Comparisons ignore case; any other mode string leaves installMode at SILENT.
        if (uiMode.equalsIgnoreCase("silent"))
            installMode = SILENT;
        else if (uiMode.equalsIgnoreCase("swing"))
            installMode = GUI;
        else if (uiMode.equalsIgnoreCase("console"))
            installMode = CONSOLE;
        installerDir = variableAccess.substitute("$INSTALLER_LAUNCH_DIR$");
        
        RB = ResourceBundle.getBundle( "com/sybase/ia/licensepanel/lang/SybaseLicensePanel" );
        // True only when the variable reads "true" in any case; any other value, including empty,
        // means not agreed.
        _agreeToLicense = variableAccess.substitute("$AGREE_TO_SYBASE_LICENSE$").equalsIgnoreCase("true");
        ArrayList licenseSetTemp = new ArrayList();
        ArrayList licenseSetDirTemp = new ArrayList();
        int idx = 1;

        String filesetStr = "";
        String dirStr = "";

        // collect numbered file sets until one is missing
        while(true) {
            filesetStr =
                variableAccessIn.substitute("$EULA_FILE_SET_" + String.valueOf(idx) + "$");
            dirStr =
                variableAccessIn.substitute("$EULA_FILE_SET_DIRECTORY_" + String.valueOf(idx) + "$");
            // Stops at the first index where either the set name or its directory is empty, so
            // both lists keep the same length and stay aligned by index; with sets 1, 2 and 4
            // defined, only 1 and 2 are kept.
            if (filesetStr == null || filesetStr.length() == 0
                || dirStr == null || dirStr.length() == 0) {
                break;
            }
            else {
                licenseSetTemp.add(filesetStr);
                licenseSetDirTemp.add(dirStr);
                idx ++;
            }
        }
        
        _licenseSet = (String[]) licenseSetTemp.toArray(new String[0]);
        _licenseSetDir = (String[]) licenseSetDirTemp.toArray(new String[0]);
        // getBaseURL compares this name against the collected set names.
        _displayLicense = variableAccessIn.substitute("$EULA_DISPLAY_FILE_SET$");
    }
    
    public int getInstallMode()
    {
        return installMode;
    }
    
    public String getInstallLaunchDir()
    {
        return installerDir;
    }
    public String getPleaseSelectText()
    {
        return RB.getString( "please_select" );
    }

    public String getLicenseApprovalText()
    {
        return RB.getString( "license_approval_text" );
    }
    public String getLicenseApprovalConsoleText()
    {
        return RB.getString( "license_approval_console_text" );
    }

    public String getLicenseDisapprovalText()
    {
        return RB.getString( "license_disapproval_text" );
    }

    public char getLicenseApprovalShort()
    {
        // Only the first character of the localized string is used, so the bundle value must not
        // be empty.
        return RB.getString( "license_approval_short" ).charAt( 0 );
    }

    public char getLicenseDisapprovalShort()
    {
        return RB.getString( "license_disapproval_short" ).charAt( 0 );
    }
    
    public String getFileLoadErrorText()
    {
        return RB.getString( "file_load_error" );
    }
    public String getLicenseNotesText()
    {
        return RB.getString( "license_notes" );
    }
    public boolean getAgreeToLicense() {
        return _agreeToLicense;
    }

    /* Returns the directory of the file set to display, or the
     * default legal files location if none matches */
    public String getBaseURL() {
        // Returned when no collected set name equals the display set, including when no sets were
        // found; matching is case-sensitive and the first match wins, so display "B" with sets
        // ["A","B"] gives the second directory.
        String baseURL = "com/sybase/ia/licensepanel/LegalFiles";
        for (int i = 0; i < _licenseSet.length; i++) {
            if (_displayLicense.equals(_licenseSet[i])) {
                baseURL = _licenseSetDir[i];
                break;
            }
        }
        return baseURL;
    }

    public String[] getLicenseFilesSet() {
        return _licenseSet;
    }
    public String[] getLicenseFilesSetDirectory() {
        return _licenseSetDir;
    }

    public String getDisplayLicenseFilesSet() {
        return _displayLicense;
    }

    public String getLicenseEndUserTitleText()
    {
        return RB.getString( "license_end_user_title" );
    }

    public String getAgreeLicenseMissingText()
    {
        return RB.getString( "agree_license_missing" );
    }
    

    public String getLicenseDescriptionText()
    {
        return RB.getString( "license_description" );
    }
    public String getLicensePromptText()
    {
        return RB.getString( "license_prompt" );
    }
    public String getLicenseAssureText()
    {
        return RB.getString( "license_assure" );
    }
    
    public String getLicenseContinueText()
    {
        return RB.getString( "license_continue" );
    }
}
