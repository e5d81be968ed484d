package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.Util;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.sybase.ia.ismp_vpd.VPD_5x;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/********************************************************************************************
 * UpdateSyInstallRegistryAction
 *
 * Purposes:
 * (1) Update 'sy_install_registry.xml' by
 *     1) adding a new product record or
 *     2) deleting an existing product information.
 * (2) Update 'ISMP regisgstry'.
 *     the following shows you how VPD file looks like.
 *     =================================================================================
 *     # Product Name
 *     P|12.5.0||||Adaptive Server Enterprise|||ase15.0.3.3|IA Generated UUID|J2SE 1.5|1|2|S|D:\sybprod\ASE-15_0
 *     C|Adaptive Server Enterprise 15.0.3.3|FeatureID_1|1|1|ASE Server1|S|D:\sybprod\ASE-15_0
 *     C|Adaptive Server Enterprise 15.0.3.3|FeatureID_2|1|1|ASE-BackupServer1|S|D:\sybprod\ASE-15_0
 *     =================================================================================
 *     The complete vpd file provides more details and is more complicate.
 *     The 'P' record contains the 'product' information, such as,
 *         <business_object_name> : the following listed names;
 *         <major_version>        : the 1st element in the 'version' property;
 *         <minor_version>        : the 2nd element in the 'version' property;
 *         <update_version>       : the 4th element in the 'version' property;
 *         <maint_version>        : the 3rd element in the 'version' property;
 *         <comment>              : ignored;
 *         <description>          : ignored;
 *         <?>                    : always '1' from old vpd files and this action cannot change it;
 *         <?>                    : always '2' from old vpd files and this action cannot change it;
 *         <os_crit>              : this action does not change it;
 *         <?>: the full installation path.
 *     The 'C' record contains the 'component' information and we do not care;
 *
 *     The CONTROL FILE defines where this action to get the property values.
 *     It uses two index variables within its variables:
 *     x = $SI_DEPENDENT_PRODUCT_x$              : From 1 and increased with '1'.
 *                                                 It stops until this variable returns an empty string;
 *     x = $SI_ISMP_VPD_VERSION_x$               : From 1 and increased with '1'.
 *                                                 It stops until this variable returns an empty string;
 *
 *
 * NOT considered: platform
 *
 *
 ********************************************************************************************/
public class UpdateSyInstallRegistryAction extends CustomCodeAction
{
    /**
     * Each of the six header values is written to the log with this prefix, and restoreVariables
     * strips PAD.length() characters from each, so the prefix and the strip must change together.
     */
    final String PAD = "#";
    boolean isWindows = System.getProperty( "os.name").toLowerCase().startsWith("win");

    String id = "";
    String installByID = "";
    String name = "";
    String version = "";
    String uninstaller = "";
    String uninstallerArg = "";
    DependProduct depend[] = null;
    Properties ismpProp = null;

    SyInstallRegistry siReg = null;

    IALog iaLog = null;


    /**
     * Update 'sy_install_registry.xml' by adding
     * a new product record with its properties.
     */
    public void install( InstallerProxy ip)
        throws InstallException
    {
        // Get logging service.
        iaLog = new IALog( (CustomError)ip.getService( CustomError.class));

        // Read all install variables from installer.
        readVariables( ip);

        // This one directory opens the registry, locates vpd.properties when not on Windows, and
        // selects VPD records by their install path field.
        String installDir = ip.substitute( "$USER_INSTALL_DIR$");

        // Open the XML Sybase product registry database
        // in the install directory.
        siReg = new SyInstallRegistry( installDir);

        // Add to-be installed product node and get the node information
        String LOGMSG = IADBResourceGetter.getString( "add_reg",
                                                      "UpdateSyInstallRegistryAction",
                                                      id,
                                                      name,
                                                      version);
        iaLog.log( IALog.DEBUG, LOGMSG);
        // The product node is created before the dependence loop because every dependence and
        // installedBy node is attached to it.
        Node productNode = siReg.addProductNode( id,
                                                 name,
                                                 version,
                                                 uninstaller,
                                                 uninstallerArg);

        // Add dependence children if they are available.
        if( depend != null && depend.length > 0)
        {
            for( int i = 0; i < depend.length; i++)
            {
                // A missing or out-of-range dependency is only logged; the dependence node below
                // is still added and the install goes on.
                Node dependNode = siReg.getProductNode( depend[i].id);
                if( dependNode == null)
                {
                    String WARNMSG = IADBResourceGetter.getString( "missing_depend_warn",
                                                                   "UpdateSyInstallRegistryAction",
                                                                   depend[i].name);
                    iaLog.log( IALog.ERROR, WARNMSG);
                }
                else
                {
                    String hasVers = siReg.getNodeProperty( dependNode, "version");

                    if( !Util.isVersionInRange( hasVers,
                                                depend[i].minVersion,
                                                depend[i].minInclude,
                                                depend[i].maxVersion,
                                                depend[i].maxInclude))
                    {
                        String WARNMSG = IADBResourceGetter.getString( "missing_depend_version_warn",
                                                                       "UpdateSyInstallRegistryAction",
                                                                       depend[i].name,
                                                                       depend[i].minVersion,
                                                                       depend[i].maxVersion);
                        iaLog.log( IALog.ERROR, WARNMSG);
                    }
                }

                // DEBUG.
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install(): Adding dependencs:");
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install():\tID=" + depend[i].id);
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install():\tname=" + depend[i].name);
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install():\tminVersion=" + depend[i].minVersion);
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install():\tminInclude=" + depend[i].minInclude);
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install():\tmaxVersion=" + depend[i].maxVersion);
                iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install():\tmaxInclude=" + depend[i].maxInclude);

                // Add this '<dependence>' children to '<product>' node.
                siReg.addDependNode( productNode,
                                     depend[i].id,
                                     depend[i].name,
                                     depend[i].minVersion,
                                     depend[i].minInclude,
                                     depend[i].maxVersion,
                                     depend[i].maxInclude);
            }
        }

        // Add 'installedBy' owner if it is available.
        if( installByID != null && installByID.length() > 0)
        {
            // DEBUG.
            iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.install(): Adding installBy = " + installByID);

            // Add this '<installedBy>' children to '<product>' node.
            siReg.addInstallByNode( productNode, installByID);
        }

        // Save any changes and do NOT forget it :)
        siReg.save();


        // Open ISMP vpd database, Update versions ONLY.
        VPD_5x vpd = null;
        // On Windows vpd.properties lives in the Windows directory, elsewhere in the install
        // directory; in both cases records are matched by installDir.
        if( isWindows)
        {
            String winDir = ip.substitute( "$WIN_WINDOWS$");
            vpd = new VPD_5x( winDir + File.separator + "vpd.properties");
        }
        else
        {
            vpd = new VPD_5x( installDir + File.separator + "vpd.properties");
        }

        // Go through all information from Control File to do the change.
        boolean needSave = false;
        // Keys are object ids and values are "version[,display version]" as built in
        // readVariables; each key touches only its own records, so iteration order does not
        // matter.
        Enumeration objIds = ismpProp.propertyNames();
        while( objIds.hasMoreElements())
        {
            String objId = objIds.nextElement().toString();
            String ss = ismpProp.getProperty( objId);
            String ssv[] = ss.split( ",");
            String version = ssv[0];
            String xVersion = null;
            if( ssv.length > 1)
            {
                xVersion = ssv[1];
            }
            // Only objects already recorded in the VPD under this installDir are changed; no
            // record is ever created. An empty string still counts as found.
            String oldVersion = vpd.getSoftwareObjectVersion( installDir, objId);
            if( oldVersion != null)
            {
                // DEBUG.
                iaLog.log( IALog.DEBUG,
                           "UpdateSyInstallRegistryAction.install(): Change ISMP " +
                           objId + " " +
                           oldVersion + " to " +
                           version);

                vpd.setSoftwareObjectVersion( installDir,
                                              objId,
                                              version,
                                              xVersion);
                // The VPD file is rewritten only when at least one object was found; otherwise it
                // is left untouched.
                needSave = true;
            }
            else
            {
                iaLog.log( IALog.DEBUG,
                           "UpdateSyInstallRegistryAction.install(): " +
                           objId + " is not in VPD");
            }
        }

        // Save the changes to VPD database.
        if( needSave) vpd.save();
    }

    /**
     * Delete one product information from registry database.
     */
    public void uninstall( UninstallerProxy up)
        throws InstallException
    {
        // Get logging service.
        iaLog = new IALog();

        // Read the previous saved install variables.
        restoreVariables( up);

        String installDir = up.substitute( "$USER_INSTALL_DIR$");

        // Open the XML Sybase product registry database
        // in the install directory.
        siReg = new SyInstallRegistry( installDir);

        // Delete the product node specified by its ID.
        iaLog.log( IALog.DEBUG, "UpdateSyInstallRegistryAction.uninstall(): Delete product node ID = " + id);
        // id is the value install logged, not the current installer variable. Only the registry
        // product node is removed; VPD versions changed by install are left as they are.
        siReg.deleteProductNode( id);

        // Save any changes and do NOT forget it :)
        siReg.save();
    }


    /**
     * Status line for install/uninstall stages.
     */
    public String getInstallStatusMessage()
    {
        return "Update IA DB...";
    }
    public String getUninstallStatusMessage()
    {
        return "Update IA DB...";
    }


    /**
     * (1) read installers variables.
     * (2) save variables into installer/uninstaller log file.
     */
    private void readVariables( InstallerProxy ip)
        throws InstallException
    {
        // Resetting every field first keeps values from an earlier call from surviving a failed
        // read.
        id = "";
        installByID = "";
        name = "";
        version = "";
        depend = null;
        uninstaller = "";
        uninstallerArg = "";

        try
        {
            // Read variables.
            id = ip.substitute( "$PRODUCT_ID$");
            installByID = ip.substitute( "$SI_INSTALL_BY$");
            name = ip.substitute( "$PRODUCT_NAME$");
            version = ip.substitute( "$PRODUCT_VERSION_NUMBER$");
            uninstaller = ip.substitute( "$SI_COMPONENT_UNINSTALLER$");
            uninstallerArg = ip.substitute( "$SI_COMPONENT_UNINSTALLER_ARGS$");

            // Save variables into log stream.
            DataOutput out = ip.getLogOutput();
            // Write order is id, installByID, name, version, uninstaller, uninstallerArg, then one
            // line per accepted dependency; restoreVariables reads them back in exactly this
            // order.
            out.writeUTF( PAD + id);
            out.writeUTF( PAD + installByID);
            out.writeUTF( PAD + name);
            out.writeUTF( PAD + version);
            out.writeUTF( PAD + uninstaller);
            out.writeUTF( PAD + uninstallerArg);

            // Read dependence product list
            int idx = 1;
            ArrayList alDepend = new ArrayList();
            while( true)
            {
                // Entries are read from _1 upward and stop at the first empty or unset one, so a
                // gap ends the list: with _1 and _3 set, _3 is never read.
                String tt = "$SI_DEPENDENT_PRODUCT_" + String.valueOf( idx) + "$";
                String S = ip.substitute( tt);
                if( S == null || S.length() <= 0) break;

                // Fields are id, name, minVersion, minInclude, maxVersion, maxInclude; -1 keeps
                // trailing empty fields. "ase,ASE,15.0,true" gives ase, ASE, 15.0, true, "", "".
                // Missing fields stay empty; a seventh field overruns v and fails the whole read
                // through the catch below.
                String st[] = S.split( ",", -1);
                String v[] = {"", "", "", "", "", ""};
                for( int i = 0; i < st.length; i++)
                {
                    v[i] = st[i].trim();
                }

                // Does minimum version ID exist or not?
                // If so, the next must be either 'true' or 'false'.
                if( v[2].length() > 0)
                {
                    // When minVersion is empty, minInclude is not checked and is stored as given.
                    if( v[3].equalsIgnoreCase( "true") ||
                        v[3].equalsIgnoreCase( "false"))
                    {
                        ;
                    }
                    else
                    {
                        iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): SI_DEPENDENT_PRODUCT_" + String.valueOf( idx) + "$ has invalid value.");
                        iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): <include minimum version> property must be 'true' or 'false'");
                        // idx must advance before continue, or the same variable would be read
                        // forever; the bad entry is dropped but later ones are still read.
                        idx++;
                        continue;
                    }
                }

                // Does maximum version ID exist or not?
                // If so, the next must be either 'true' or 'false'.
                if( v[4].length() > 0)
                {
                    if( v[5].equalsIgnoreCase( "true") ||
                        v[5].equalsIgnoreCase( "false"))
                    {
                        ;
                    }
                    else
                    {
                        iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): SI_DEPENDENT_PRODUCT_" + String.valueOf( idx) + "$ has invalid value.");
                        iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): <include maximum version> property must be 'true' or 'false'");
                        idx++;
                        continue;
                    }
                }

                // Add this record.
                alDepend.add( new DependProduct( v[0], v[1], v[2], v[3], v[4], v[5]));

                // Save it.
                out.writeUTF( v[0] + ":" +
                              v[1] + ":" +
                              v[2] + ":" +
                              v[3] + ":" +
                              v[4] + ":" +
                              v[5]);

                // Add one and read next.
                idx++;
            }
            // The typed empty array makes toArray return DependProduct[]; after a successful read
            // depend is never null, only possibly empty.
            DependProduct noDepend[] = {};
            depend = (DependProduct[])alDepend.toArray( noDepend);

            // Read ISMP VPD versions
            idx = 1;
            ismpProp = new Properties();
            while( true)
            {
                String tt = "$SI_ISMP_VPD_VERSION_" + String.valueOf( idx) + "$";
                String S = ip.substitute( tt);
                if( S == null || S.length() <= 0) break;

                // Only the first '=' splits the entry, so the version part may itself contain '='.
                // An entry with no '=' is logged and skipped.
                int posn = S.indexOf( '=');
                if( posn < 0)
                {
                    iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): $SI_ISMP_VPD_VERSION_" + String.valueOf( idx) + "$ has invalid value.");
                    iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): Valid value format is:");
                    iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction.readVariables(): <ISMP software object ID>=<version>,[display version]");
                    idx++;
                    continue;
                }
                String objId = S.substring( 0, posn);
                String vers = version + "," + version;
                if( S.length() > posn + 1)
                {
                    vers = S.substring( posn + 1);
                }

                ismpProp.setProperty( objId, vers);

                // Add one and read next.
                idx++;
            }
        }
        catch( Exception e)
        {
            iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction:  " + e.toString());
            // Any other exception, including I/O errors on the log stream, is logged and turned
            // into a plain InstallException.
            throw e instanceof InstallException ? (InstallException)e : new InstallException();
        }
    }

    private void restoreVariables( UninstallerProxy up)
        throws InstallException
    {
        id = "";
        installByID = "";
        name = "";
        version = "";
        depend = null;
        uninstaller = "";
        uninstallerArg = "";

        try
        {
            // Read variables from log stream.
            DataInput in = up.getLogInput();
            // Each value must carry the PAD prefix written by readVariables; a shorter string
            // throws and the action fails.
            id = in.readUTF().substring( PAD.length());
            installByID = in.readUTF().substring( PAD.length());
            name = in.readUTF().substring( PAD.length());
            version = in.readUTF().substring( PAD.length());
            uninstaller = in.readUTF().substring( PAD.length());
            uninstallerArg = in.readUTF().substring( PAD.length());

            // Create an object array list to save record information.
            ArrayList alDepend = new ArrayList();

            // The loop ends on the first exception, normally readUTF reaching the end of the
            // logged data (DataInput throws EOFException there rather than returning null);
            // dependencies read until then are kept.
            try
            {
                // Read all dependence product list information
                // when they are available.
                while( true)
                {
                    String S = in.readUTF();
                    if( S == null) break;

                    // Fields come back in the order readVariables joined them with ':'.
                    String v[] = S.split( ":");

                    alDepend.add( new DependProduct( v[0],
                                                     v[1],
                                                     v[2],
                                                     v[3],
                                                     v[4],
                                                     v[5]));
                }
            }
            catch( Exception e)
            {
                ;
            }
            DependProduct tt[] = {};
            depend = (DependProduct[])alDepend.toArray( tt);

        }
        catch( Exception e)
        {
            iaLog.log( IALog.ERROR, "UpdateSyInstallRegistryAction: " + e.toString());
            throw e instanceof InstallException ? (InstallException)e : new InstallException();
        }
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing action. The include flags stay
     * strings, normally "true" or "false", and are passed on unchanged.
     */
    public class DependProduct
    {
        /**
         * The properties of dependence product.
         */
        public String id = "";
        public String name = "";
        public String minVersion = "";
        public String minInclude = "";
        public String maxVersion = "";
        public String maxInclude = "";

        /**
         * Constructor.
         */
        public DependProduct( String id,
                              String name,
                              String minVersion,
                              String minInclude,
                              String maxVersion,
                              String maxInclude)
        {
            this.id = id;
            this.name = name;
            this.minVersion = minVersion;
            this.minInclude = minInclude;
            this.maxVersion = maxVersion;
            this.maxInclude = maxInclude;
        }
    }
}
