/*
 * Checks which leftovers the uninstall step deletes from an install folder. The step is driven in
 * silent, console and panel modes over a folder made by leftovers(). assertOnlyUserFilesGone fixes
 * the expected split: the user files go, while the uninstaller, log and runtime folders stay.
 * Deletion is expected only when it is asked for: through the variable in silent mode, a "y"
 * answer in the console, or a ticked box in the panel. It is also held back after a failed
 * uninstall, when a vpd.properties record is present, or outside the given scopes.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.SwingRun;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.junit.Test;

public class UninstallDeleteUserFileTest {
    /** An install folder left after the uninstall: user files beside the uninstaller, log and registry. */
    static File leftovers() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        // The last five entries sit in folders the step is expected to keep. Only data and
        // notes.txt count as user files.
        for (String f : new String[] { "data/db.dat", "data/cfg/my.cfg", "notes.txt", "sybuninstall/uninst.jar",
                "log/install.log", "jre/bin/java", "Sybase_Install_Registry/keep.txt" }) {
            File file = new File(dir, f);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return dir;
    }

    /**
     * The registry folder made by leftovers() is not checked here. Only the three kept folders and
     * the two deleted entries are asserted.
     */
    static void assertOnlyUserFilesGone(File dir) {
        assertFalse(new File(dir, "data").exists());
        assertFalse(new File(dir, "notes.txt").exists());
        assertTrue(new File(dir, "sybuninstall/uninst.jar").exists());
        assertTrue(new File(dir, "log/install.log").exists());
        assertTrue(new File(dir, "jre/bin/java").exists());
    }

    @Test
    public void silentActionDeletesWhatIsLeftWhenAskedTo() throws Exception {
        File dir = leftovers();
        File home = Files.createTempDirectory("home").toFile();
        new File(home, "my.log").createNewFile();
        File outside = Files.createTempDirectory("outside").toFile();
        new File(outside, "kept.txt").createNewFile();
        // The link inside data points at a folder outside the install folder. Deleting data must
        // remove the link itself, not the files it leads to.
        Files.createSymbolicLink(new File(dir, "data/link").toPath(), outside.toPath());
        // Scope 1 is an absolute folder outside the install folder, so my.log in it is expected to
        // go. Scope 2 is relative and is expected to be refused with an error on stderr. That
        // refusal does not stop the run, which still exits with 0.
        HostRun r = HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir,
                "-DUNINSTALL_DELETE_DATA_FILES=true", "-DUNINSTALL_DEL_USER_FILE_SCOPE_1=" + home,
                "-DUNINSTALL_DEL_USER_FILE_SCOPE_2=relative/dir", "com.sybase.ia.common.UninstallDeleteUserFileAction");
        assertEquals(0, r.exitCode);
        assertOnlyUserFilesGone(dir);
        assertFalse(new File(home, "my.log").exists());
        assertTrue("a linked folder is not searched", new File(outside, "kept.txt").exists());
        assertTrue(r.err, r.err.contains("ERROR>>> ")
                && r.err.contains("$UNINSTALL_DEL_USER_FILE_SCOPE_2$=relative/dir is not in absolute path."));
    }

    @Test
    public void nothingIsDeletedWithoutTheVariableAfterAFailureOrWhileProductsRemain() throws Exception {
        File dir = leftovers();
        HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir,
                "com.sybase.ia.common.UninstallDeleteUserFileAction");
        HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir, "-DUNINSTALL_DELETE_DATA_FILES=true",
                "-DUNINSTALL_SUCCESS=FATAL_ERROR", "com.sybase.ia.common.UninstallDeleteUserFileAction");
        // The record is written only before the third run, so the first two are tested without it.
        Files.write(new File(dir, "vpd.properties").toPath(), "so|1|0|0|0|||||||".getBytes());
        HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir, "-DUNINSTALL_DELETE_DATA_FILES=true",
                "com.sybase.ia.common.UninstallDeleteUserFileAction");
        assertTrue(new File(dir, "notes.txt").exists());
        assertTrue(new File(dir, "data/cfg/my.cfg").exists());
    }

    @Test
    public void scopesLimitTheSearchToTheirSubfolders() throws Exception {
        File dir = leftovers();
        // A relative scope is read against the install folder. Here only data and its subfolders
        // are searched, so notes.txt at the top level survives.
        HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir, "-DUNINSTALL_DELETE_DATA_FILES=true",
                "-DUNINSTALL_DEL_FILE_SCOPE_1=data", "com.sybase.ia.common.UninstallDeleteUserFileAction");
        assertFalse(new File(dir, "data/db.dat").exists());
        assertFalse(new File(dir, "data/cfg").exists());
        assertTrue(new File(dir, "notes.txt").exists());
    }

    @Test
    public void consoleListsTheFilesAndDeletesThemOnYes() throws Exception {
        File dir = leftovers();
        // The "y" line answers the Y/N question after the console has printed the full path of
        // every file it found.
        HostRun r = HostRun.run("y\n", "-i", "console", "-u", "-DUSER_INSTALL_DIR=" + dir,
                "com.sybase.ia.common.UninstallDeleteUserFileConsole");
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains(new File(dir, "data/cfg/my.cfg").getPath()));
        assertTrue(r.out, r.out.contains("Delete these files and folders? (Y/N)"));
        assertOnlyUserFilesGone(dir);
    }

    @Test
    public void panelDeletesTheListedFilesWhenTickedAndNextPressed() throws Throwable {
        File dir = leftovers();
        // Unlike the silent runs, no delete variable is given here. The ticked checkbox alone is
        // what allows the deletion.
        SwingRun run = SwingRun.start("-u", "-DUSER_INSTALL_DIR=" + dir,
                "com.sybase.ia.common.UninstallDeleteUserFilePanel");
        UninstallDeleteUserFilePanel panel = run.panel(UninstallDeleteUserFilePanel.class);
        // The list of found files is shown in a text pane inside a scroll pane, so the view of its
        // viewport is read.
        assertTrue(((JTextPane) SwingRun.find(panel, JScrollPane.class).getViewport().getView()).getText()
                .contains("notes.txt"));
        run.click(SwingRun.find(panel, JCheckBox.class));
        run.click(run.window().next);
        assertTrue(run.ended());
        assertOnlyUserFilesGone(dir);
    }
}
