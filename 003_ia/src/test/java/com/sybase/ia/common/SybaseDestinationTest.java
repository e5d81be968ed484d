/*
 * Checks how SybaseDestination presets USER_INSTALL_DIR. It uses the location the product registry
 * in USER_HOME gives for the product, or else an existing folder named by lax.nl.env.SYBASE, or
 * else the value already given, and a silent run keeps the given folder. ConfigEnvFilesAction runs
 * after it each time, and the folder where SYBASE.sh appears shows which folder was chosen.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SybaseDestinationTest {
    static final String WRITE_SYBASE_SH = "com.sybase.ia.common.ConfigEnvFilesAction";
    /**
     * The value refers to USER_INSTALL_DIR in $name$ form, so SYBASE.sh follows whatever folder
     * the previous step left there.
     */
    static final String[] SET_SYBASE = { "-DCFG_ENV_FILE_ACTION=set", "-DCFG_ENV_FILE_VAR_NAME=SYBASE",
            "-DCFG_ENV_FILE_VAR_VALUE=$USER_INSTALL_DIR$" };

    /** Runs SybaseDestination, then writes SYBASE.sh into the USER_INSTALL_DIR it chose. */
    static HostRun destination(String mode, String... vars) throws Exception {
        // The arguments are ordered as the mode, then the caller's variables, then SET_SYBASE,
        // then the two classes, which run in that order.
        String[] args = HostRun.join(HostRun.join(new String[] { "-i", mode }, vars), SET_SYBASE);
        return HostRun.run("", HostRun.join(args, "com.sybase.ia.common.SybaseDestination", WRITE_SYBASE_SH));
    }

    @Test
    public void presetsTheFolderWhereInstallAnywhereHasTheProductElseSybase() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File old = Files.createTempDirectory("old").toFile();
        File sybase = Files.createTempDirectory("sybase").toFile();
        File chosen = Files.createTempDirectory("chosen").toFile();
        // Both entries have id ase; the 15.7 one is expected to win over 15.5 at /nowhere, so
        // SYBASE.sh must appear in old.
        Files.write(new File(home, ".com.zerog.registry.xml").toPath(), ("<registry><products>"
                + "<product id='ase' name='ASE' version='15.5' location='/nowhere'/>"
                + "<product id='ase' name='ASE' version='15.7' location='" + old + "'/></products></registry>").getBytes());
        destination("console", "-DUSER_HOME=" + home, "-DPRODUCT_ID=ase", "-Dlax.nl.env.SYBASE=" + sybase,
                "-DUSER_INSTALL_DIR=" + chosen);
        assertTrue("the newest product's folder", new File(old, "SYBASE.sh").isFile());

        destination("swing", "-DUSER_HOME=" + home, "-DPRODUCT_ID=other", "-Dlax.nl.env.SYBASE=" + sybase,
                "-DUSER_INSTALL_DIR=" + chosen);
        assertTrue(new File(sybase, "SYBASE.sh").isFile());

        // A SYBASE value naming a folder that does not exist is passed over, and the given
        // USER_INSTALL_DIR stays.
        destination("console", "-DUSER_HOME=" + home, "-DPRODUCT_ID=other", "-Dlax.nl.env.SYBASE=/no/such/dir",
                "-DUSER_INSTALL_DIR=" + chosen);
        assertTrue(new File(chosen, "SYBASE.sh").isFile());

        // An unclosed registry cannot be parsed; the run reports this on stderr and still falls
        // back to the SYBASE folder.
        Files.write(new File(home, ".com.zerog.registry.xml").toPath(), "<registry><products>".getBytes());
        new File(sybase, "SYBASE.sh").delete();
        HostRun unreadable = destination("console", "-DUSER_HOME=" + home, "-DPRODUCT_ID=ase",
                "-Dlax.nl.env.SYBASE=" + sybase, "-DUSER_INSTALL_DIR=" + chosen);
        assertTrue(unreadable.err, unreadable.err.contains("Cannot read the InstallAnywhere product registry."));
        assertTrue(new File(sybase, "SYBASE.sh").isFile());
    }

    @Test
    public void silentInstallKeepsTheFolderGiven() throws Exception {
        File sybase = Files.createTempDirectory("sybase").toFile();
        File chosen = Files.createTempDirectory("chosen").toFile();
        HostRun r = destination("silent", "-Dlax.nl.env.SYBASE=" + sybase, "-DUSER_INSTALL_DIR=" + chosen);
        assertEquals(0, r.exitCode);
        assertTrue(new File(chosen, "SYBASE.sh").isFile());
        assertFalse(new File(sybase, "SYBASE.sh").exists());
    }
}
