/*
 * Checks UpdateSyInstallRegistryAction and the command-line tools of SyInstallRegistry and VPD_5x.
 * An install records ase with its uninstaller, installBy wrapper and dependencies, warns on stderr
 * about dependencies that are missing or out of range, and rewrites the ase_so version in
 * vpd.properties, while uninstall removes only ase. The tools are driven by scripted stdin, and
 * their results are read back from disk.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybase.ia.ismp_vpd.VPD_5x;

import iahost.HostRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.w3c.dom.Node;

public class UpdateSyInstallRegistryActionTest {
    @Test
    public void installRecordsTheComponentAndUninstallRemovesIt() throws Exception {
        File dir = HostRun.installDir("<product id='ocs' name='Open Client' version='16.0' uninstaller='u'/>");
        Files.write(new File(dir, "vpd.properties").toPath(),
                ("ase_so|15|5|0|0|15.5|a|b|c|d|e|f|" + dir + "|g\n").getBytes());
        HostRun r = HostRun.run("", "-i", "silent", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ase",
                "-DPRODUCT_NAME=Adaptive Server", "-DPRODUCT_VERSION_NUMBER=15.7", "-DSI_INSTALL_BY=suite",
                "-DSI_COMPONENT_UNINSTALLER=$USER_INSTALL_DIR$/sybuninstall/ase",
                "-DSI_DEPENDENT_PRODUCT_1=ocs,Open Client,,,15.5,true", "-DSI_DEPENDENT_PRODUCT_2=jc,jConnect,7.0,true,,",
                "-DSI_ISMP_VPD_VERSION_1=ase_so=15.7.0.1,15.7 ESD1", "com.sybase.ia.ia_db.UpdateSyInstallRegistryAction");
        assertEquals(0, r.exitCode);
        // Open Client 16.0 is above the 15.5 maximum, so there is a warning but the exit code is
        // still 0; the double space comes from the empty minimum.
        assertTrue(r.err, r.err.contains("Open Client is installed, but not in the version range  to 15.5"));
        assertTrue(r.err, r.err.contains("jConnect, which this product needs, is not installed."));

        SyInstallRegistry reg = new SyInstallRegistry(dir.getPath());
        Node ase = reg.getProductNode("ase");
        // $USER_INSTALL_DIR$ in SI_COMPONENT_UNINSTALLER is replaced by the folder before it is
        // stored.
        assertEquals(dir + "/sybuninstall/ase", reg.getNodeProperty(ase, "uninstaller"));
        assertTrue(reg.isInstallBy(ase, "suite"));
        Node ocs = reg.getDependNode(ase, "ocs");
        assertEquals("", reg.getNodeProperty(ocs, "minVersion"));
        assertEquals("15.5", reg.getNodeProperty(ocs, "maxVersion"));
        assertEquals("true", reg.getNodeProperty(ocs, "maxInclude"));
        assertEquals("7.0", reg.getNodeProperty(reg.getDependNode(ase, "jc"), "minVersion"));
        assertEquals("15.7.0.1", new VPD_5x(dir + "/vpd.properties").getSoftwareObjectVersion(dir.getPath(), "ase_so"));

        // The uninstall run is given only the folder, yet it removes ase and keeps ocs.
        HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir, "com.sybase.ia.ia_db.UpdateSyInstallRegistryAction");
        reg = new SyInstallRegistry(dir.getPath());
        assertNull(reg.getProductNode("ase"));
        assertEquals("Open Client", reg.getNodeProperty(reg.getProductNode("ocs"), "name"));
    }

    @Test
    public void registryAndVpdCommandLineTools() throws Exception {
        File dir = HostRun.installDir("<product id='ocs' name='Open Client' version='15.7' uninstaller='u'/>");
        HostRun r = HostRun.java(new String[0], "com.sybase.ia.ia_db.SyInstallRegistry",
                "a\nase\nAdaptive Server\n15.7\n/u/ase\n\nsuite\ny\nocs\nOpen Client\n15.5\ntrue\n\nfalse\n"
                        + "s\nc\nOpen Client\n15.7\nd\nOpen Client\n15.7\ns\nl\nq\n", dir.getPath());
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("Following require Open Client 15.7 :\n\tase Adaptive Server 15.7"));
        SyInstallRegistry reg = new SyInstallRegistry(dir.getPath());
        assertNull(reg.getProductNode("ocs"));
        assertTrue(reg.isInstallBy(reg.getProductNode("ase"), "suite"));

        // This line ends with two empty fields, which the rewrite must keep.
        Files.write(new File(dir, "vpd.properties").toPath(), ("ase_so|15|5|0|0|15.5|a|b|c|d|e|f|" + dir + "||\n").getBytes());
        // The tool takes the file, the folder, the software object id, the new version and its
        // display text, and prints the old and new versions.
        HostRun v = HostRun.java(new String[0], "com.sybase.ia.ismp_vpd.VPD_5x", "", dir + "/vpd.properties",
                dir.getPath(), "ase_so", "15.7.0.3", "15.7 ESD3");
        assertTrue(v.out, v.out.contains("Old version = 15.5.0.0\nNew version = 15.7.0.3"));
        assertEquals("15.7.0.3", new VPD_5x(dir + "/vpd.properties").getSoftwareObjectVersion(dir.getPath(), "ase_so"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "vpd.properties").toPath())).contains("|15.7 ESD3|"));
        assertTrue("empty last fields are kept", new String(Files.readAllBytes(new File(dir, "vpd.properties").toPath())).endsWith(dir + "||\n"));
    }
}
