/*
 * Checks the installed-version check when the registry in USER_INSTALL_DIR already holds ase 16.0
 * and 15.7 is being installed. The silent action exits with 1 unless SI_INSTALL_BY names a
 * wrapper, whose installBy record it saves, or INSTALL_OLDER_VERSION is true. The console asks and
 * records the answer and warns about a folder holding other files. The panel enables Next only
 * after the older version is accepted.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.SwingRun;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JTextPane;

import org.junit.Test;

public class CheckInstalledComponentVersionTest {
    /**
     * An installed ase 16.0 whose installBy record names ase itself.
     */
    static final String NEWER = "<product id='ase' name='ASE' version='16.0' uninstaller='u'><installBy id='ase'/></product>";

    /**
     * The base variables for every run (folder, product id, name and version 15.7), followed by
     * any extra -D values.
     */
    static String[] vars(File dir, String... more) {
        return HostRun.join(new String[] { "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ase",
                "-DPRODUCT_NAME=Adaptive Server", "-DPRODUCT_VERSION_NUMBER=15.7" }, more);
    }

    @Test
    public void silentActionAbortsWithOneAloneAndZeroUnderAWrapperThatItRecords() throws Exception {
        File dir = HostRun.installDir(NEWER);
        HostRun alone = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "silent" }, vars(dir)),
                "com.sybase.ia.ia_db.CheckInstalledComponentVersionAction"));
        assertEquals(1, alone.exitCode);
        assertTrue(alone.err, alone.err.contains("Adaptive Server version 16.0 is already installed in " + dir
                + ". It is newer than the version you are installing."));

        HostRun wrapped = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "silent" }, vars(dir, "-DSI_INSTALL_BY=suite")),
                "com.sybase.ia.ia_db.CheckInstalledComponentVersionAction"));
        assertEquals(0, wrapped.exitCode);
        // The registry is read again from the folder, which shows the record was written to disk.
        SyInstallRegistry reg = new SyInstallRegistry(dir.getPath());
        assertTrue("the wrapper's record is saved", reg.isInstallBy(reg.getProductNode("ase"), "suite"));

        HostRun older = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "silent" }, vars(dir, "-DINSTALL_OLDER_VERSION=true")),
                "com.sybase.ia.ia_db.CheckInstalledComponentVersionAction"));
        assertEquals(0, older.exitCode);
    }

    @Test
    public void consoleAsksAndRecordsTheAnswer() throws Exception {
        File dir = HostRun.installDir(NEWER);
        File response = File.createTempFile("response", ".properties");
        // The -r response file receives the console's answer as a property.
        HostRun r = HostRun.run("y\n", HostRun.join(HostRun.join(new String[] { "-i", "console", "-r", response.getPath() }, vars(dir)),
                "com.sybase.ia.ia_db.CheckInstalledComponentVersionConsole"));
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("Adaptive Server version 16.0 is already installed"));
        assertTrue(r.out, r.out.contains("Install the older version anyway? (Y/N)"));
        Properties recorded = new Properties();
        recorded.load(new FileInputStream(response));
        assertEquals("true", recorded.getProperty("INSTALL_OLDER_VERSION"));
    }

    @Test
    public void consoleWarnsOfAFolderHoldingOtherFiles() throws Exception {
        // An empty registry means nothing is installed; SYBASE.sh alone does not set off the
        // warning, but another file such as data.db does.
        File dir = HostRun.installDir("");
        new File(dir, "SYBASE.sh").createNewFile();
        HostRun quiet = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "console" }, vars(dir)),
                "com.sybase.ia.ia_db.CheckInstalledComponentVersionConsole"));
        assertFalse(quiet.out, quiet.out.contains("already holds files"));
        new File(dir, "data.db").createNewFile();
        // The single newline answers the press-Enter prompt shown after the warning.
        HostRun r = HostRun.run("\n", HostRun.join(HostRun.join(new String[] { "-i", "console" }, vars(dir)),
                "com.sybase.ia.ia_db.CheckInstalledComponentVersionConsole"));
        assertTrue(r.out, r.out.contains("The install folder already holds files of another installation."));
        assertTrue(r.out, r.out.contains("PRESS <ENTER> TO CONTINUE"));
    }

    @Test
    public void panelEnablesNextOnlyWhenTheOlderVersionIsChosen() throws Throwable {
        File dir = HostRun.installDir(NEWER);
        SwingRun run = SwingRun.start(HostRun.join(vars(dir), "com.sybase.ia.ia_db.CheckInstalledComponentVersionPanel"));
        CheckInstalledComponentVersionPanel panel = run.panel(CheckInstalledComponentVersionPanel.class);
        // The installed version appears in bold in the panel's HTML text.
        assertTrue(SwingRun.find(panel, JTextPane.class).getText().contains("<b>16.0</b>"));
        assertFalse(run.window().next.isEnabled());
        // One click on the checkbox both enables Next and sets INSTALL_OLDER_VERSION to "true".
        run.click(SwingRun.find(panel, JCheckBox.class));
        assertTrue(run.window().next.isEnabled());
        assertEquals("true", run.variable("INSTALL_OLDER_VERSION"));
        run.click(run.window().next);
        // Next on the only panel ends the run.
        assertTrue(run.ended());
    }
}
