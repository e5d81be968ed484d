/*
 * Checks SybaseDestinationCheck as a silent action, a console step and a Swing panel. A silent run
 * ends with exit code 255 and a message on stderr for a folder with spaces, disallowed characters,
 * a blank name, a plain file or an unwritable folder, while a missing folder passes and is not
 * created. The console asks before creating a missing folder and asks again after a bad one, and
 * the panel shows a dialog and then returns to the previous panel.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybase.ia.ia_db.CheckInstalledComponentVersionPanel;

import iahost.HostRun;
import iahost.SwingRun;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class SybaseDestinationCheckTest {
    /**
     * Runs only the silent check for the given USER_INSTALL_DIR; callers read exitCode and err.
     */
    static HostRun check(String folder) throws Exception {
        return HostRun.run("", "-i", "silent", "-DUSER_INSTALL_DIR=" + folder,
                "com.sybase.ia.common.SybaseDestinationCheckAction");
    }

    @Test
    public void silentCheckAbortsOnABadFolder() throws Exception {
        File dir = Files.createTempDirectory("dest").toFile();
        assertEquals(0, check(dir.getPath()).exitCode);
        assertEquals("a missing folder is made later", 0, check(dir + "/new/sub").exitCode);
        assertTrue(!new File(dir, "new").exists());

        HostRun spaces = check(dir + "/my sybase");
        assertEquals(255, spaces.exitCode);
        assertTrue(spaces.err, spaces.err.contains("The folder " + dir + "/my sybase contains spaces."));
        // A single non-ASCII letter in the name is enough to fail the character rule.
        assertTrue(check(dir + "/syb\u00e4se").err.contains("contains characters that are not allowed"));
        assertEquals(255, check(" ").exitCode);
        File file = new File(dir, "afile");
        file.createNewFile();
        HostRun aFile = check(file.getPath());
        assertEquals(255, aFile.exitCode);
        assertTrue(aFile.err, aFile.err.contains("The folder can't be written to. Please choose another folder."));
        File locked = new File(dir, "locked");
        locked.mkdir();
        locked.setWritable(false);
        if (!locked.canWrite()) { // root can write anywhere
            assertEquals(255, check(locked.getPath()).exitCode);
        }
    }

    @Test
    public void consoleAsksAboutAMissingFolderAndGoesBackOnABadOne() throws Exception {
        File dir = Files.createTempDirectory("dest").toFile();
        // The input "y\n" accepts the offer to create the folder, which gives exit code 0.
        HostRun missing = HostRun.run("y\n", "-i", "console", "-DUSER_INSTALL_DIR=" + dir + "/new",
                "com.sybase.ia.common.SybaseDestinationCheckConsole");
        assertEquals(0, missing.exitCode);
        assertTrue(missing.out, missing.out.contains("The folder " + dir + "/new does not exist. Do you want to create it?"));

        HostRun spaces = HostRun.run("\n\n", "-i", "console", "-DUSER_INSTALL_DIR=" + dir + "/a b",
                "com.sybase.ia.common.SybaseDestinationCheckConsole");
        // The split yields more than two pieces only if the message appeared at least twice, which
        // means the console went back and showed it again.
        assertTrue(spaces.out, spaces.out.split("contains spaces").length > 2);
        // Two empty lines keep the loop going, and once stdin is used up the run exits with 1.
        assertEquals("it goes back until the input ends", 1, spaces.exitCode);
    }

    @Test
    public void panelShowsTheErrorAndGoesBackToThePreviousPanel() throws Throwable {
        File dir = HostRun.installDir("<product id='ase' name='ASE' version='16.0' uninstaller='u'/>");
        // The rename puts a space into the path passed as USER_INSTALL_DIR, so the destination
        // check that follows the version panel rejects it.
        File spaced = new File(dir.getPath() + " b");
        dir.renameTo(spaced);
        SwingRun run = SwingRun.start("-DPRODUCT_ID=ase", "-DPRODUCT_NAME=ASE", "-DPRODUCT_VERSION_NUMBER=15.7",
                "-DUSER_INSTALL_DIR=" + spaced, "com.sybase.ia.ia_db.CheckInstalledComponentVersionPanel",
                "com.sybase.ia.common.SybaseDestinationCheckPanel");
        CheckInstalledComponentVersionPanel first = run.panel(CheckInstalledComponentVersionPanel.class);
        run.window().goNext();
        String message = null;
        // Polls up to 200 times at 50 ms, about 10 seconds, for a showing dialog, then reads its
        // JOptionPane message and disposes it so that the flow can continue.
        for (int i = 0; i < 200 && message == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    message = (String) SwingRun.find(w, JOptionPane.class).getMessage();
                    w.dispose();
                }
            }
        }
        assertTrue(message, message.contains("contains spaces"));
        // Waits the same way until the panel area's first component is the same object as the
        // first panel.
        for (int i = 0; i < 200 && run.window().area.getComponent(0) != first; i++) {
            Thread.sleep(50);
        }
        assertTrue("back on the previous panel", run.window().area.getComponent(0) == first);
        run.window().frame.dispose();
    }
}
