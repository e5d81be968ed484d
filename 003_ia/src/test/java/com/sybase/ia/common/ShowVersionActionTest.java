/*
 * Runs ShowVersionAction both through the host and directly against a Proxy, and checks the
 * version text it prints and the variables it sets. In the host run, ConfigEnvFilesAction follows
 * it, so a missing SYBASE.sh shows that the run stopped after printing the versions.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.Proxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

public class ShowVersionActionTest {
    @Test
    public void showVersionPrintsTheVersionsAndEndsTheRun() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        // SYLAPI_NATIVE_LIB_DIR turns on the library's two version lines, and the CFG_ENV_FILE_*
        // values make the second action write SYBASE.sh if it is ever reached.
        HostRun r = HostRun.run("", "-i", "silent", "-DSHOW_VERSION=true", "-DSYLAPI_NATIVE_LIB_DIR=/opt/sylapi",
                "-DUSER_INSTALL_DIR=" + dir, "-DCFG_ENV_FILE_ACTION=set", "-DCFG_ENV_FILE_VAR_NAME=SYBASE",
                "-DCFG_ENV_FILE_VAR_VALUE=x", "com.sybase.ia.common.ShowVersionAction",
                "com.sybase.ia.common.ConfigEnvFilesAction");
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("\nInstallAnywhere stand-in (iahost) 1.0\nSybInstall Framework/1.2.1/"));
        assertTrue(r.out, r.out.contains("\nSyLAPI stand-in 1.0\nSyLAPI stand-in 1.0 (no native library)\n"));
        assertTrue(r.out, r.out.contains("Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Sybase, Inc."));
        assertFalse("the run ends there", new File(dir, "SYBASE.sh").exists());
    }

    @Test
    public void installSetsTheVersionVariables() throws Exception {
        Proxy proxy = new Proxy();
        new ShowVersionAction().install(proxy);
        assertTrue(((String) proxy.getVariable("FRAMEWORK_VERSION_STRING")).startsWith("SybInstall Framework/1.2.1/"));
        // With no SYLAPI_NATIVE_LIB_DIR the string is empty; once it is set, the second call joins
        // the library version and the native version with a newline.
        assertEquals("without a SyLAPI folder", "", proxy.getVariable("SYLAPI_VERSION_STRING"));
        proxy.setVariable("SYLAPI_NATIVE_LIB_DIR", "/opt/sylapi");
        new ShowVersionAction().install(proxy);
        assertEquals("SyLAPI stand-in 1.0\nSyLAPI stand-in 1.0 (no native library)",
                proxy.getVariable("SYLAPI_VERSION_STRING"));
    }
}
