/*
 * Runs SybaseInitialization alone in a separate host JVM in silent mode and reads its stderr log.
 * The log shows whether INSTALLER_LOCALE became the JVM default, for an install, an uninstall and
 * an unknown locale.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;

import org.junit.Test;

public class SybaseInitializationTest {
    @Test
    public void installerLocaleBecomesTheJvmDefaultAtInstallAndUninstall() throws Exception {
        // Nothing is typed in; each -D option sets an installer variable, and the last argument is
        // the action to run.
        HostRun install = HostRun.run("", "-i", "silent", "-DINSTALLER_LOCALE=de_DE",
                "com.sybase.ia.common.SybaseInitialization");
        assertEquals(0, install.exitCode);
        assertTrue(install.err, install.err.contains("set jvm default locale to de_DE"));
        HostRun uninstall = HostRun.run("", "-i", "silent", "-u", "-DINSTALLER_LOCALE=fr",
                "com.sybase.ia.common.SybaseInitialization");
        assertTrue(uninstall.err, uninstall.err.contains("set jvm default locale to fr"));
    }

    @Test
    public void unknownLocaleLeavesTheDefault() throws Exception {
        // xx_QQ is not a known locale, so only the variable's value is logged and the default is
        // left as it was.
        HostRun r = HostRun.run("", "-i", "silent", "-DINSTALLER_LOCALE=xx_QQ",
                "com.sybase.ia.common.SybaseInitialization");
        assertEquals(0, r.exitCode);
        assertTrue(r.err, r.err.contains("$INSTALLER_LOCALE$ is set to xx_QQ"));
        assertFalse(r.err, r.err.contains("set jvm default locale"));
    }
}
