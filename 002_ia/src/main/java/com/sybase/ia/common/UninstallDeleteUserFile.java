package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.ia_db.SyInstallRegistry;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 *
 * The class deletes all of the files under $sybase after uninstallation.
 * The method "filesInSybase" builds the list of the remaining files.
 *
 */
public class UninstallDeleteUserFile
{
    // Directories of the uninstaller, its JVMs, the logs and the install registry are skipped
    // when searching for user files.
    private String uninstallerDir = null;
    private String uninstallerJVM = null;
    private String uninstallerJVM32 = null;
    private String uninstallerJVM64 = null;
    private String logDir = null;
    private String sybInstallRegDir = null;
    
    /**
     * Folder names directly under $USER_INSTALL_DIR$. They are joined to it to form the paths that
     * are skipped while scanning.
     */
    private String UNINSTALLERDIR = "sybuninstall";
    private String UNINSTALLERJVM = "jre";
    private String UNINSTALLERJVM32 = "jre32";
    private String UNINSTALLERJVM64 = "jre64";
    private String LOGDIR = "log";
    private String SYBINSTALLREGDIR = "Sybase_Install_Registry";
    private String VPDFILE = "vpd.properties";
    /**
     * Both SUCCESS and INCOMPLETE count as a finished uninstall; any other value blocks deletion.
     */
    private String UNINSTALLSUCCESS = "SUCCESS";
    private String UNINSTALLINCOMPLETE = "INCOMPLETE";
    public static final String UID = "id";
    private static final String FILE_SEP = File.separator;

    /**
     * Starts empty so the first call to filesInSybase scans the disk.
     */
    private String[] files = new String[]{};
    private ArrayList array = null;
    private ArrayList arraydir = null;
    private File dfile = null;
    /**
     * Set by deleteFiles so the next filesInSybase scans again instead of returning the cached
     * list.
     */
    private boolean hasDeletedFiles = false;

    private VariableAccess variableAccess = null;
    private String sybase = null;

    private SyInstallRegistry siReg = null;
    private boolean delUserFiles = false;
    private IALog iaLog = null;
    private ArrayList uninstallScope = new ArrayList();
    private ArrayList uninstallUserScope = new ArrayList();
    private boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("win");


    public UninstallDeleteUserFile(VariableAccess v, IALog ia)
    {
        variableAccess = v;
        sybase = variableAccess.substitute("$USER_INSTALL_DIR$");
        siReg = new SyInstallRegistry(sybase);
        iaLog = ia;

        // Scope variables are numbered from 1 and read until the first empty one. A gap ends the
        // list, e.g. _1 and _3 set with _2 empty reads only _1.
        int cnt = 1;        	
        String delFileScope = variableAccess.substitute("$UNINSTALL_DEL_FILE_SCOPE_" + cnt + "$");
        while (delFileScope != null && delFileScope.length() > 0)
        {
            uninstallScope.add(delFileScope);
            cnt++;
            delFileScope = variableAccess.substitute("$UNINSTALL_DEL_FILE_SCOPE_" + cnt + "$");
        }

        cnt = 1;
        delFileScope = variableAccess.substitute("$UNINSTALL_DEL_USER_FILE_SCOPE_" + cnt + "$");
        while (delFileScope != null && delFileScope.length() > 0)
        {
            try
            {
                // User scopes must be absolute paths. Relative ones are logged and dropped, but
                // the counter still advances to the next number.
                if (SybaseFileUtil.isAbsolute(delFileScope))
                    uninstallUserScope.add(delFileScope);
                else
                    iaLog.log(IALog.ERROR, "UninstallDeleteUserFile(): $UNINSTALL_DEL_USER_FILE_SCOPE_" + cnt + "$=" + delFileScope + " is not in absolute path.");
            }
            catch (Exception e)
            {
               iaLog.log(IALog.ERROR, "UninstallDeleteUserFile(): " + e.toString());
            }
            cnt++;
            delFileScope = variableAccess.substitute("$UNINSTALL_DEL_USER_FILE_SCOPE_" + cnt + "$");
        }
    }

    /**
     * This method checks conditions to see if we can proceed to delete those files.
     * The conditions are:
     * 1. the uninstall is successfully completed
     * 2. there are no other sybase products left in $SYBASE
     * 3. we return false if there are no files to delete.
     *
     * @return boolean flag indicate if we can deleting the files
    **/
    public boolean canDeleteFiles()
    {
        String success = variableAccess.substitute("$UNINSTALL_SUCCESS$");

        // The comparison ignores case.
        if (!(success.equalsIgnoreCase(UNINSTALLSUCCESS) || success.equalsIgnoreCase(UNINSTALLINCOMPLETE)))
        {
            iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.canDeleteFiles(): Uninstall not successful; skip UninstallDeleteUserFile");
            return false;
        }

        // Any product left, or a failure while checking, keeps every file.
        if (hasProductInSybase())
        {
            iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.canDeleteFiles(): $SYBASE still has other sybase products; skip UninstallDeleteUserFile.");
            return false;
        }

        // It would put all of the files in $SYBASE into a string array "files".
        files = filesInSybase ();
        if (files.length == 0)
        {
            iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.canDeleteFiles(): There is no user file; skip UninstallDeleteUserFile.");
            return false;
        }
        return true;
    }

    /**
     * This method deletes user files.
     *
     * @return boolean flag indicate if we can deleting the files
    **/
    public boolean deleteFiles ()
    {
        boolean isDeleted = true;

        // Does nothing and returns true unless the user choice was set to true beforehand.
        if (getDeleteUserFiles() == true)
        {
            hasDeletedFiles = true;
            for (int i = 0; i < files.length; i++)
            {
                dfile = new File(files[i]);
                try
                {
                    // A file that is already gone counts as deleted; only one that still exists is
                    // an error.
                    if (!dfile.delete() && dfile.exists())
                        throw new java.io.IOException("Can not delete " + files[i]);
                    iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.deleteFiles(): Deleting "+files[i]+"...");
                }
                catch (Exception e)
                {
                    iaLog.log (IALog.ERROR, "UninstallDeleteUserFile.deleteFiles(): " + e.toString());
                    isDeleted = false;
                }
            }

            if (arraydir != null && arraydir.size() > 0)
            {
                // findFiles records a directory before descending into it, so walking backwards
                // removes children before their parents. A non-empty directory cannot be removed.
                for (int i = arraydir.size() - 1; i >= 0; i--)
                {
                    String dir = (String) arraydir.get(i);
                    dfile = new File(dir);
                    try
                    {
                        // The result is ignored, so a directory still holding skipped entries just
                        // stays, without an error.
                        dfile.delete();
                        iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.deleteFiles(): Deleting empty directory "+ dir + "...");
                    }
                    catch (Exception e)
                    {
                        iaLog.log (IALog.ERROR, "UninstallDeleteUserFile.deleteFiles(): " + e.toString());
                        isDeleted = false;
                    }
                }
            }
        }

        return isDeleted;
    }

    /**
     * This method would search all the files under $SYBASE except those special files in
     * "$unintaller","$installLog","Sybase_Install_Registry" and "files installed by uninstaller".
     *
     * @return String array of all user files under $SYBASE, otherwise a empty string array
    **/
    public String[] filesInSybase()
    {
        // Returns the cached list unless none was found yet or files were deleted since. An empty
        // result therefore leads to a rescan on every call.
        if (files.length == 0 || hasDeletedFiles)
        {
            hasDeletedFiles = false;
            array = new ArrayList();
            arraydir = new ArrayList();

            uninstallerDir = uninstallDirectory();
            uninstallerJVM = uninstallJVMDirectory();
            uninstallerJVM32 = sybase + FILE_SEP + UNINSTALLERJVM32;
            uninstallerJVM64 = sybase + FILE_SEP + UNINSTALLERJVM64;
            logDir = uninstallLogDirectory();
            sybInstallRegDir = sybInstallRegDirectory();

            Object tmpsb;
            // Scope entries are relative to $USER_INSTALL_DIR$. Entries that are not directories
            // are skipped. With no scope set, the whole install directory is scanned.
            if (uninstallScope.size() != 0)
            {
                for (int i=0; i < uninstallScope.size(); i++)
                {
                    tmpsb = sybase + FILE_SEP + uninstallScope.get(i);
                    iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.filesInSybase(): UNINSTALL_DEL_FILE_SCOPE_[n]=" + tmpsb.toString());
                    if ((new File(tmpsb.toString())).isDirectory())
                        findFiles(tmpsb.toString(), true);
                }
            }
            else
                findFiles(sybase, true);

            // User scopes are absolute paths and are scanned without recursion. They add only the
            // files directly inside and no directories to delete.
            if (uninstallUserScope.size() != 0)
            {
                for (int i=0; i < uninstallUserScope.size(); i++)
                {
                    tmpsb = uninstallUserScope.get(i);
                    iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.filesInSybase(): UNINSTALL_DEL_USER_FILE_SCOPE_[n]=" + tmpsb.toString());
                    if ((new File(tmpsb.toString())).isDirectory())
                        findFiles(tmpsb.toString(), false);
                }
            }

            if (array.size() > 0)
                files = (String[]) array.toArray(new String[]{});
            else
            {
                files = new String [] {};
                iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.filesInSybase(): No user files to delete.");
            }

            // Only the file list is dropped; arraydir is kept for deleteFiles.
            array = null;
            Runtime.getRuntime().gc();
        }
        return files;
    }

    // Subdirectories are only searched when scope is true; otherwise only the files directly inside are collected.
    private void findFiles(String sybase, boolean scope)
    {
        try
        {
            File dir = new File(sybase);
            // An unreadable directory gives null and is skipped.
            File[] files = dir.listFiles();

            if (files != null && files.length > 0)
            {
                for (int i = 0; i<files.length; i++)
                {
                    String filename = files[i].toString();
                    // A symbolic link to a directory goes to the file list. The link itself is
                    // deleted and its target is never walked.
                    if (files[i].isDirectory() && !java.nio.file.Files.isSymbolicLink(files[i].toPath()))
                    {
                        if (scope)
                        {
                            if (!(filename.equals(uninstallerDir) ||
                                filename.equals(uninstallerJVM) ||
                                filename.equals(uninstallerJVM32) ||
                                filename.equals(uninstallerJVM64) ||
                                filename.equals(logDir) ||
                                filename.equals(sybInstallRegDir)))
                            {
                                arraydir.add(filename);
                                findFiles(filename, scope);
                            }
                        }
                    }
                    else
                    {
                        array.add(filename);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure stops this directory only; entries collected so far are kept.
            iaLog.log (IALog.ERROR, "UninstallDeleteUserFile.findFiles(): " + e.toString());
        }
    }

    /**
     * This method checks $SYBASE if have another sybase product installed.
     *
     * @return boolean result of searching
    **/
    private boolean hasProductInSybase()
    {
        // Returns true if products remain. Any exception also returns true, so a failed check
        // never leads to deletion.
        try
        {
            String s = "";

            String vpdFile;
            // On Windows vpd.properties is read from the Windows directory; elsewhere it is read
            // from the install directory.
            if (isWindows)
            {
                    String windir = variableAccess.substitute("$WIN_WINDOWS$");
                    vpdFile = windir + FILE_SEP + VPDFILE;
            }
            else
                    vpdFile = sybase + FILE_SEP + VPDFILE;

            iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.hasProductInSybase(): VPD=" + vpdFile);

            File vpd = new File(vpdFile);

            // vpd.properties may be empty while si_reg.xml still lists products,
            // so both are checked.
            if (vpd.isFile() && vpd.length() > 0)
            {
                iaLog.log (IALog.DEBUG, "UninstallDeleteUserFilehasProductInSybase(): $SYBASE still has products; vpd.properties is not empty.");
                return true;
            }
            else
            {
                Node[] nodes = siReg.getProductNodeList();

                if (nodes == null || nodes.length == 0)
                {
                    return false;
                }
                else
                {
                    iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.hasProductInSybase(): $SYBASE still has products; si_reg.xml is not empty.");

                    // The remaining product IDs are only logged.
                    for (int i = 0; i < nodes.length; i++)
                    {
                        String r_productId = siReg.getNodeProperty(nodes[i], UID);
                        iaLog.log (IALog.DEBUG, "UninstallDeleteUserFile.hasProductInSybase(): Remain product ID: " + r_productId);
                    }
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            iaLog.log (IALog.ERROR, "UninstallDeleteUserFile.hasProductInSybase(): " + e.toString());
            return true;
        }
    }

    /**
     * Provide JVM directory in $sybase.
     *
     * @return String JVM directory
    **/
    private String uninstallJVMDirectory()
    {
        return sybase + FILE_SEP + UNINSTALLERJVM;
    }

    /**
     * Provide uninstaller directory in $sybase.
     *
     * @return String Uninstaller directory
    **/
    private String uninstallDirectory()
    {
        return sybase + FILE_SEP + UNINSTALLERDIR;
    }

    /**
     * Provide log directory in $sybase.
     *
     * @return String Uninstaller log directory
    **/
    private String uninstallLogDirectory()
    {
        return sybase + FILE_SEP + LOGDIR;
    }

    /**
     * Provide Sybase Install Registry directory in $sybase.
     *
     * @return String Sybase Install Registry directory
    **/
    private String sybInstallRegDirectory()
    {
        return sybase + FILE_SEP + SYBINSTALLREGDIR;
    }

    /**
     * Record user selection.
     * @param rt flag display prompt result
    **/
    public void setDeleteUserFiles(boolean rt)
    {
        // Must be true before deleteFiles removes anything.
        delUserFiles = rt;
    }

    /**
     * Get all the user selection.
     * @return boolean flag user prompt selection
    **/
    public boolean getDeleteUserFiles()
    {
        return delUserFiles;
    }
}
