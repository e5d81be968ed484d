package com.sybase.ia.licensepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SybaseLicenseTest {
    static final String CONSOLE = "com.sybase.ia.licensepanel.SybaseLicenseConsole";
    static final String ACTION = "com.sybase.ia.licensepanel.SybaseLicenseAction";

    /** Runs the agreement, then a step that writes SYBASE.sh into DIR, which shows whether the install went on. */
    static HostRun license(File dir, String mode, String input, String... vars) throws Exception {
        String[] args = HostRun.join(new String[] { "-i", mode, "-DUSER_INSTALL_DIR=" + dir, "-DCFG_ENV_FILE_ACTION=set",
                "-DCFG_ENV_FILE_VAR_NAME=SYBASE", "-DCFG_ENV_FILE_VAR_VALUE=x" }, vars);
        return HostRun.run(input, HostRun.join(args, mode.equals("console") ? CONSOLE : ACTION,
                "com.sybase.ia.common.ConfigEnvFilesAction"));
    }

    @Test
    public void consoleShowsTheChosenRegionsTextAndGoesOnWhenAgreed() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        HostRun r = license(dir, "console", "2\ny\n");
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains(" 1)  Germany             2)  United States of America \n 3)  Any other location"));
        assertTrue(r.out, r.out.contains("SYBASE LICENSE AGREEMENT (UNITED STATES OF AMERICA)"));
        assertFalse("only the text read is shown", r.out.contains("\u0000"));
        assertTrue(new File(dir, "SYBASE.sh").isFile());
    }

    @Test
    public void consoleDefaultsToTheFirstRegionAndReadsUtf8() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        HostRun r = license(dir, "console", "\n\ny\n");
        assertTrue(r.out, r.out.contains("Sie d\u00fcrfen die Software gem\u00e4\u00df"));
    }

    @Test
    public void consoleDisagreementAsksToBeSureThenAbortsTheInstall() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        HostRun r = license(dir, "console", "1\nn\nn\nn\ny\n");
        assertEquals(0, r.exitCode);
        assertEquals(3, r.out.split("I agree to the terms of the Sybase license, for the install location").length);
        assertTrue(r.out, r.out.contains("Do you really want to quit the installation? (Y/N)"));
        assertFalse("the install ends there", new File(dir, "SYBASE.sh").exists());
    }

    @Test
    public void silentInstallGoesOnOnlyWithTheAgreementVariable() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        HostRun refused = license(dir, "silent", "");
        assertEquals(1, refused.exitCode);
        assertTrue(refused.err, refused.err.contains("set AGREE_TO_SYBASE_LICENSE=true in the response file"));
        assertEquals("INSTALLER_UI follows -i", 1, license(dir, "silent", "", "-DINSTALLER_UI=console").exitCode);
        assertFalse(new File(dir, "SYBASE.sh").exists());

        assertEquals(1, license(dir, "silent", "", "-DAGREE_TO_SYBASE_LICENSE=yes").exitCode);
        assertEquals(0, license(dir, "silent", "", "-DAGREE_TO_SYBASE_LICENSE=true").exitCode);
        assertTrue(new File(dir, "SYBASE.sh").isFile());
    }

    @Test
    public void anotherSetOfLegalFilesIsChosenByName() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        HostRun r = license(dir, "console", "\ny\n", "-DEULA_FILE_SET_1=default", "-DEULA_FILE_SET_DIRECTORY_1=nowhere",
                "-DEULA_FILE_SET_2=test", "-DEULA_FILE_SET_DIRECTORY_2=testeula", "-DEULA_DISPLAY_FILE_SET=test");
        assertTrue(r.out, r.out.contains(" 1)  Anywhere (test set)"));
        assertTrue(r.out, r.out.contains("(DEFAULT: 1): TEST EULA TEXT"));
        assertFalse("the byte order mark is dropped", r.out.contains("\ufeff"));
    }
}
