/*
 * Runs the wrapper-registry action in install and uninstall modes and reads back what it leaves.
 * The checks look at the SyInstallRegistry in the install folder and at vpd.properties through
 * VPD_5x. On install the action writes the product record and sets the software-object versions
 * named by SI_ISMP_VPD_VERSION_n. It writes nothing after a fatal install error. On uninstall it
 * removes the product record unless the product registry in USER_HOME still lists the product at
 * that folder.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybase.ia.ismp_vpd.VPD_5x;

import iahost.HostRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateWrapperSyInstallRegistryActionTest {
    static final String ACTION = "com.sybase.ia.ia_db.UpdateWrapperSyInstallRegistryAction";

    @Test
    public void installRecordsTheWrapperAndSetsTheVpdVersions() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        // The file starts with a blank line and a short two-field line ahead of the two full
        // records, and the action is expected to run through them.
        Files.write(new File(dir, "vpd.properties").toPath(),
                ("\nshort|1\nsuite_so|15|0|0|0|15.0|a|b|c|d|e|f|" + dir + "|g\nother_so|1|0|0|0||a|b|c|d|e|f|" + dir + "|g\n").getBytes());
        HostRun r = HostRun.run("", "-i", "silent", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=suite",
                "-DPRODUCT_NAME=Sybase Suite", "-DPRODUCT_VERSION_NUMBER=15.7.0.1", "-DPRODUCT_DISPLAY_VERSION=15.7 ESD1",
                "-DSI_COMPONENT_UNINSTALLER=$USER_INSTALL_DIR$/sybuninstall/uninstall",
                "-DSI_ISMP_VPD_VERSION_1=suite_so=15.7.1.2,15.7 ESD2", "-DSI_ISMP_VPD_VERSION_2=missing_so=1.0", ACTION);
        assertEquals(0, r.exitCode);
        SyInstallRegistry reg = new SyInstallRegistry(dir.getPath());
        assertEquals("Sybase Suite", reg.getNodeProperty(reg.getProductNode("suite"), "name"));
        assertEquals("15.7 ESD1", reg.getNodeProperty(reg.getProductNode("suite"), "displayVersion"));
        assertEquals(dir + "/sybuninstall/uninstall", reg.getNodeProperty(reg.getProductNode("suite"), "uninstaller"));
        VPD_5x vpd = new VPD_5x(dir + "/vpd.properties");
        assertEquals("15.7.1.2", vpd.getSoftwareObjectVersion(dir.getPath(), "suite_so"));
        assertEquals("1.0.0.0", vpd.getSoftwareObjectVersion(dir.getPath(), "other_so"));
        // The text after the comma in the suite_so value is stored as a field of its own in the
        // record.
        assertTrue(new String(Files.readAllBytes(new File(dir, "vpd.properties").toPath())).contains("|15.7 ESD2|"));
    }

    @Test
    public void installIsSkippedAfterAFatalError() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        // With INSTALL_SUCCESS set to FATAL_ERROR, the action is expected to write no product
        // record at all.
        HostRun.run("", "-i", "silent", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=suite", "-DPRODUCT_NAME=Suite",
                "-DSI_COMPONENT_UNINSTALLER=u", "-DINSTALL_SUCCESS=FATAL_ERROR", ACTION);
        assertNull(new SyInstallRegistry(dir.getPath()).getProductNode("suite"));
    }

    @Test
    public void uninstallRemovesTheRecordUnlessInstallAnywhereStillListsTheProductThere() throws Exception {
        File dir = HostRun.installDir("<product id='suite' name='Suite' version='1' uninstaller='u'/>"
                + "<product id='ocs' name='Open Client' version='1' uninstaller='u'/>");
        File home = Files.createTempDirectory("home").toFile();
        Files.write(new File(home, ".com.zerog.registry.xml").toPath(), ("<registry><products><product id='suite' "
                + "name='Suite' version='1' location='" + dir + "'/></products></registry>").getBytes());
        // ReloadIAProductRegistry runs ahead of the action in the same run. Here the home registry
        // lists the suite at this folder, so the suite's record must survive.
        HostRun.run("", "-i", "silent", "-u", "-DUSER_HOME=" + home, "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=suite",
                "com.sybase.ia.common.ReloadIAProductRegistry", ACTION);
        assertNotNull(new SyInstallRegistry(dir.getPath()).getProductNode("suite"));

        // With the home registry file gone, the reload step logs that the file does not exist. The
        // action then removes the suite's record but leaves the ocs record.
        new File(home, ".com.zerog.registry.xml").delete();
        HostRun r = HostRun.run("", "-i", "silent", "-u", "-DUSER_HOME=" + home, "-DUSER_INSTALL_DIR=" + dir,
                "-DPRODUCT_ID=suite", "com.sybase.ia.common.ReloadIAProductRegistry", ACTION);
        assertTrue(r.err, r.err.contains("ReloadIAProductRegistry.install(): " + home + "/.com.zerog.registry.xml not exist."));
        assertNull(new SyInstallRegistry(dir.getPath()).getProductNode("suite"));
        assertNotNull(new SyInstallRegistry(dir.getPath()).getProductNode("ocs"));
    }
}
