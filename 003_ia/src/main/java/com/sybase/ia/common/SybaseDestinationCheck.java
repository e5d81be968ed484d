/*
 * Validates the destination in $USER_INSTALL_DIR$ and is shared by the silent action, the console
 * step and the GUI panel, with one constructor for each proxy type. checkDestinationDirectory
 * upper-cases a Windows drive letter and writes the path back, then rejects an empty path, a path
 * with spaces, a path with characters outside printable ASCII, or one that cannot be written. Each
 * rejection is reported as the UI mode requires: stderr plus log, console text, or a Swing dialog.
 * If all checks pass, checkDestinationExist asks for confirmation when the directory does not
 * exist yet. The msgDirNotExist field carries that state from the first call to the second, and
 * the result is true when installation may proceed.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.I18NAccess;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class SybaseDestinationCheck
{
    IALog        iaLog = null;
    VariableAccess va = null;
    I18NAccess  i18n = null;
    /**
     * Set only by the console-proxy constructor; the console branches below rely on it.
     */
    ConsoleUtils    cu = null;
    /**
     * Non-empty only when the last writability test found that the path does not exist; it is the
     * prompt text that checkDestinationExist shows.
     */
    String  msgDirNotExist = "";
    /**
     * Holds the normalized destination, which is also inserted into the not-exist message.
     */
    String sybase = "";
    File file = null;

    public SybaseDestinationCheck(InstallerProxy ip)
    {
        va = ip;
        i18n = (I18NAccess) ip;
        iaLog = new IALog((CustomError) ip.getService(CustomError.class));
    }

    public SybaseDestinationCheck(CustomCodeConsoleProxy ccp)
    {
        va = ccp;
        i18n = (I18NAccess) ccp;
        iaLog = new IALog((CustomError) ccp.getService(CustomError.class));
        cu = (ConsoleUtils) ccp.getService(ConsoleUtils.class);
    }


    public SybaseDestinationCheck(CustomCodePanelProxy ccpp)
    {
        va = ccpp;
        i18n = (I18NAccess) ccpp;
        iaLog = new IALog((CustomError) ccpp.getService(CustomError.class));
    }

    public boolean checkDestinationDirectory()
    {
        // The normalized path is written back so later steps and the written files see the same
        // drive-letter case.
        sybase = va.substitute("$USER_INSTALL_DIR$");
        sybase = driveLetterToUpperCase(sybase);
        va.setVariable("$USER_INSTALL_DIR$", sybase);

        String msgError = "";

        // Cleared on every run so a missing directory found in an earlier check cannot cause a
        // prompt now.
        msgDirNotExist = "";

        // A whitespace-only path counts as empty.
        if (sybase.trim().length() == 0)
        {
            msgError = i18n.getValue("InstallDirAction.additionalText");

        }
        else if (sybase.indexOf(' ') >= 0)
        {
            // The checks run in order and the first failure wins; for example "C:\My Dir" is
            // rejected for its space before any file-system access.
            msgError = CommonResourceGetter.getString("destination_contains_spaces", sybase);
        }
        else if (containLocalizedChar(sybase))
        {
            msgError = CommonResourceGetter.getString("destination_contains_double_byte", sybase);
        }
        else if (!isDirectoryWritable(sybase))
        {
            msgError = i18n.getValue("InstallDirActionPanel.alertDialog.narrative");
        }

        if (msgError.length() > 0)
        {
            String uiMode = va.substitute("$INSTALLER_UI$");
            if (uiMode.equalsIgnoreCase("silent"))
            {
                // In silent mode the message goes to stderr and the log as a fatal error; aborting
                // is left to the caller.
                IASys.err.println(msgError);
                iaLog.log(IALog.FATAL_ERROR, msgError);
            }
            else if (uiMode.equalsIgnoreCase("console"))
            {
                try
                {
                    cu.wprintln(msgError + System.getProperty("line.separator"));
                    // Waits for Enter so the user reads the message before returning to the
                    // destination step.
                    cu.enterToContinue();

                }
                catch(PreviousRequestException pre){}
            }
            else
            {
                String title = i18n.getValue("InstallDirAction.stepTitle");
                JOptionPane.showMessageDialog(null, msgError, "Destination", JOptionPane.ERROR_MESSAGE);
            }

            // Each UI mode ends with false after the message is reported.
            return false;
        }
        else
        {
            // Reached only when every check passed, including the writability test that sets
            // msgDirNotExist.
            return checkDestinationExist();
        }
    }

    public boolean checkDestinationExist()
    {
        if (msgDirNotExist.length() > 0)
        {
            String uiMode = va.substitute("$INSTALLER_UI$");
            int choice = 0;

            try
            {
                if (uiMode.equalsIgnoreCase("silent"))
                {
                    // Silent installs accept a missing directory without asking; it is created
                    // later.
                    return true;
                }
                else if (uiMode.equalsIgnoreCase("console"))
                {
                    // Yes continues; No waits for Enter and returns false so the user can pick
                    // another path.
                    boolean answer = cu.promptAndYesNoChoice(msgDirNotExist + System.getProperty("line.separator"));
                    if (answer == false)
                    {
                        cu.enterToContinue();
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
                else
                {
                    String title = i18n.getValue("InstallDirAction.stepTitle");
                    // Only YES_OPTION accepts; No or closing the dialog returns false.
                    choice = JOptionPane.showConfirmDialog(null, msgDirNotExist, "Destination",
                                    JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.YES_OPTION)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            catch(PreviousRequestException pre)
            {
                // A request to go back counts as refusing the destination.
                return false;
            }
        }

        return true;
    }

    /**
     * Flags any character below space or above '~', so tabs, control characters and all non-ASCII
     * letters are rejected; for example "C:\é" gives true, and an empty string gives false.
     */
    private static boolean containLocalizedChar(String path)
    {
        for (int n = 0; n < path.length(); ++n)
        {
            char c = path.charAt(n);
            if (c < ' ' || c > '~')
            {
                return true;
            }
        }

        return false;
    }

    // check if a directory is writable but doesn't change the file system
    private boolean isDirectoryWritable(String targets_dir)
    {
        try
        {
            file = new File(targets_dir);
            // An existing file at the path cannot serve as a destination.
            if (file.isFile())
            {
                return false;
            }
            else if (file.isDirectory())
            {
                if (!file.canWrite())
                {
                    return false;
                }
            }
            else
            {
                // Marks the path as missing so checkDestinationExist will ask for confirmation.
                msgDirNotExist = CommonResourceGetter.getString("directory_not_exist", sybase);

                // collect the directories that don't exist yet,
                // deepest first, so they can be removed afterwards
                ArrayList dir = new ArrayList();
                // Walks up until an existing directory or a null parent; for /opt/a/b with only
                // /opt present, the list becomes [/opt/a/b, /opt/a].
                File dirFile = file;
                while (null != dirFile
                        && !dirFile.isDirectory())
                {
                    dir.add(dirFile);
                    dirFile = dirFile.getParentFile();
                }

                boolean canMake = false;
                try
                {
                    // Whether the whole path can be created stands in for whether the nearest
                    // existing parent is writable.
                    canMake = file.mkdirs();
                }
                catch (Exception e)
                {
                    canMake = false;
                }

                // remove the directories created by the check,
                // even if mkdirs failed
                for (int i = 0; i < dir.size(); ++i)
                {
                    // File.delete removes only empty directories, so deleting in list order, b
                    // before a, clears the tree from the bottom.
                    try
                    {
                        ((File) dir.get(i)).delete();
                    }
                    catch (Exception ie)
                    {
                    }
                }

                // True only when mkdirs created the path; the created directories have already
                // been removed again.
                return canMake;
            }
        }
        catch (Exception e)
        {
            // Any exception during the checks counts as not writable.
            return false;
        }

        // Reached for an existing directory that canWrite reports as writable.
        return true;
    }

    /**
     * Changes only a path on Windows, where os.name starts with "win" in any case, and only when
     * the second character is ':'; "c:\dir" becomes "C:\dir". A null path or one shorter than two
     * characters is returned unchanged.
     */
    private String driveLetterToUpperCase(String path)
    {
        if (null == path || path.length() < 2)
        {
            return path;
        }

        if (!System.getProperty("os.name").toLowerCase().startsWith("win"))
        {
            return path;
        }

        if (path.charAt(1) == ':')
        {
            StringBuffer sb = new StringBuffer(path);
            // Takes the first character of the upper-cased string, which is the upper-cased drive
            // letter.
            sb.setCharAt(0, path.toUpperCase().charAt(0));
            return sb.toString();
        }
        else
        {
            return path;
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
