/*
 * Builds the text of the pre-uninstall summary for the feature list. It reads the installer
 * variable holding a comma-separated list of features and starts with a localized description
 * filled in with the product name and the install directory. Each feature then follows on its own
 * indented line. If building the text fails, the failure is logged and an empty string is
 * returned, which the panel class treats as having nothing to show.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.VariableAccess;

/**
 *
 * The class shows selected feature(s) to uninstall.
 *
 */
public class PreUninstallSummary
{
    private VariableAccess variableAccess = null;
    private IALog iaLog = null;

    public PreUninstallSummary (VariableAccess v, IALog ia)
    {
        variableAccess = v;
        iaLog = ia;
    }

    /**
     * This method creates a StringBuffer contains all of the selected features.
     * 
     * @return target String contained selected feature(s)
    **/
    public String selectedUninstallFeature ()
    {
        String featurelist = variableAccess.substitute("$FEATURE_UNINSTALL_LIST$");
        // Pieces are trimmed when appended, so "A, B" becomes the lines "     A" and "     B"; an
        // empty list still gives one piece, which becomes a blank indented line.
        String[] tempUF  = featurelist.split(",");
        String line = System.getProperty("line.separator");
        // Stays empty if anything inside the try block throws.
        String target = new String();

        try
        {
            StringBuffer sb = new StringBuffer();

            sb.append(CommonResourceGetter.getString("uninstall_feature_description",
                                                     variableAccess.substitute("$PRODUCT_NAME$"),
                                                     variableAccess.substitute("$USER_INSTALL_DIR$")));
            for (int i = 0; i < tempUF.length; i++)
                sb.append("     " + tempUF[i].trim() + line);

            target = sb.toString();
        }
        catch (Exception e)
        {
            iaLog.log (IALog.ERROR, "PreUninstallSummary.selectedUninstallFeature(): " + e.toString());
        }
        return target;
    }
}
