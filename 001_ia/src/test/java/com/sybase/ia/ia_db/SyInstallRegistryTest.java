/*
 * Checks that SyInstallRegistry writes products, their dependencies and their installers to
 * Sybase_Install_Registry/si_reg.xml under the install folder, and reads them back in a new
 * instance. A dependent outside its version range must be ignored. The file must be removed once
 * no product is left, and left alone when it cannot be parsed. Changes reach the file only through
 * save, so each test reopens the folder to see what was stored.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.w3c.dom.Node;

public class SyInstallRegistryTest {
    @Test
    public void productsDependenciesAndInstallersAreSavedAndReadBack() throws Exception {
        String dir = Files.createTempDirectory("inst").toString();
        SyInstallRegistry reg = new SyInstallRegistry(dir);
        reg.addProductNode("ocs", "Open Client", "15.7", "/u/ocs", "");
        Node ase = reg.addProductNode("ase", "Adaptive Server", "15.7", "/u/ase", "-i silent");
        // Arguments are the id and name of the product depended on, the lower bound, whether it is
        // inclusive, the upper bound and whether it is inclusive; here 15.5 up to but not
        // including 16.0.
        reg.addDependNode(ase, "ocs", "Open Client", "15.5", "true", "16.0", "false");
        reg.addInstallByNode(ase, "suite");
        assertTrue(reg.save());

        SyInstallRegistry read = new SyInstallRegistry(dir);
        // Dependents come back as product nodes and are turned into "name version" strings.
        assertArrayEquals(new String[] { "Adaptive Server 15.7" },
                read.productNodesToNames(read.getDependByNodeList("ocs")));
        assertTrue(read.isInstallBy(read.getProductNode("ase"), "suite"));
        assertFalse(read.isInstallBy(read.getProductNode("ocs"), "suite"));
        // The key set holds the ids of ase's dependencies, so ocs must be in it.
        assertTrue(read.getProductAndDependIdList(null, "ase").containsKey("ocs"));

        read.deleteProductNode("ase");
        read.save();
        // With ase gone nothing depends on ocs, and that empty result comes back as null rather
        // than an empty list.
        assertNull(new SyInstallRegistry(dir).getDependByNodeList("ocs"));
    }

    @Test
    public void aDependentOutsideTheVersionRangeDoesNotCount() throws Exception {
        String dir = Files.createTempDirectory("inst").toString();
        SyInstallRegistry reg = new SyInstallRegistry(dir);
        reg.addProductNode("ocs", "Open Client", "16.0", "/u/ocs", "");
        Node ase = reg.addProductNode("ase", "Adaptive Server", "15.7", "/u/ase", "");
        reg.addDependNode(ase, "ocs", "Open Client", "15.5", "true", "16.0", "false");
        // Installed ocs is 16.0, which the exclusive upper bound 16.0 rules out, so ase does not
        // count as depending on it.
        assertNull(reg.getDependByNodeList("ocs"));
    }

    @Test
    public void removingTheLastProductRemovesTheRegistryFile() throws Exception {
        String dir = Files.createTempDirectory("inst").toString();
        SyInstallRegistry reg = new SyInstallRegistry(dir);
        reg.addProductNode("ocs", "Open Client", "16.0", "/u/ocs", "");
        reg.save();
        File xml = new File(dir, "Sybase_Install_Registry/si_reg.xml");
        assertTrue(xml.isFile());
        reg.deleteProductNode("ocs");
        reg.save();
        assertFalse(xml.exists());

        xml.getParentFile().mkdirs();
        // The element is cut off mid-tag, so the file cannot be parsed; save must return false and
        // leave it on disk.
        Files.write(xml.toPath(), "<si_reg><product id='ocs'".getBytes());
        assertFalse("an unreadable registry is not saved", new SyInstallRegistry(dir).save());
        assertTrue(xml.isFile());
    }
}
