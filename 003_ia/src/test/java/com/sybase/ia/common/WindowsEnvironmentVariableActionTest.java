/*
 * Checks WindowsEnvironmentVariableAction against a file-backed WindowsEnvironment in
 * USER_HOME/.iahost, with os.name and path.separator set to Windows values in a new JVM. Set,
 * prepend, append and unset change the stored variable without duplicate entries, and uninstall
 * undoes the last install. Values longer than 2047 characters and unknown actions are refused, and
 * off Windows nothing is written.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.WindowsEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class WindowsEnvironmentVariableActionTest {
    /**
     * Passing an empty array in their place leaves the real platform, which the last test uses.
     */
    static final String[] WINDOWS = { "-Dos.name=Windows", "-Dpath.separator=;" };

    /**
     * Starts iahost.IAHost in a new JVM in silent mode, with the UPDATE_ENV_* variables and
     * removal at uninstall turned on.
     */
    static HostRun env(File home, String[] jvm, String action, String name, String value, String... more) throws Exception {
        String[] args = HostRun.join(new String[] { "-i", "silent", "-DUSER_HOME=" + home,
                "-DUSER_INSTALL_DIR=" + home + "/inst", "-DUPDATE_ENV_REMOVE_IN_UNINSTALL=true",
                "-DUPDATE_ENV_ACTION=" + action, "-DUPDATE_ENV_VARIABLE_NAME=" + name,
                "-DUPDATE_ENV_VARIABLE_VALUE=" + value }, more);
        return HostRun.java(jvm, "iahost.IAHost", "",
                HostRun.join(args, "com.sybase.ia.common.WindowsEnvironmentVariableAction"));
    }

    static String user(File home, String name) throws Exception {
        // Reads the raw value, so references such as %SYBASE% come back unexpanded.
        return new WindowsEnvironment(new File(home, ".iahost")).getRawEnvironmentVariable(name, 1);
    }

    @Test
    public void setPrependAppendAndTheUndoAtUninstall() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        new WindowsEnvironment(new File(home, ".iahost")).setEnvironmentVariable("Path", "C:\\Windows", 1);
        env(home, WINDOWS, "set", "SYBASE", "D:\\sybase");
        // Names match regardless of case: SYBASE is written and sybase is read, and PATH updates
        // the existing Path.
        assertEquals("D:\\sybase", user(home, "sybase"));
        env(home, WINDOWS, "prepend", "PATH", "%SYBASE%\\bin");
        env(home, WINDOWS, "prepend", "PATH", "%SYBASE%\\bin");
        // Prepending the same entry twice leaves a single copy in front.
        assertEquals("not doubled", "%SYBASE%\\bin;C:\\Windows", user(home, "Path"));
        env(home, WINDOWS, "append", "PATH", "C:\\Windows");
        assertEquals("moved to the end, not doubled", "%SYBASE%\\bin;C:\\Windows", user(home, "Path"));

        HostRun.java(WINDOWS, "iahost.IAHost", "", "-i", "silent", "-u", "-DUSER_HOME=" + home,
                "-DUSER_INSTALL_DIR=" + home + "/inst", "com.sybase.ia.common.WindowsEnvironmentVariableAction");
        // The -u run undoes the most recent install, the append of C:\Windows, which leaves only
        // %SYBASE%\bin.
        assertEquals("the last install's append is undone", "%SYBASE%\\bin", user(home, "Path"));
        env(home, WINDOWS, "unset", "SYBASE", "");
        assertNull(user(home, "SYBASE"));
    }

    @Test
    public void aValueOf2048CharactersIsRefused() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // 2047 characters are stored; one more, making 2048, is refused and the stored value keeps
        // its length.
        char[] longValue = new char[2047];
        java.util.Arrays.fill(longValue, 'x');
        env(home, WINDOWS, "set", "LONG", new String(longValue));
        assertEquals(2047, user(home, "LONG").length());
        HostRun r = env(home, WINDOWS, "set", "LONG", new String(longValue) + "y");
        assertTrue(r.err, r.err.contains("can not set env LONG because value exceed max length."));
        assertEquals(2047, user(home, "LONG").length());
        assertTrue(env(home, WINDOWS, "move", "LONG", "z").err.contains("unknown type"));
    }

    @Test
    public void nothingHappensOffWindows() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        env(home, new String[0], "set", "SYBASE", "D:\\sybase");
        assertFalse(new File(home, ".iahost").exists());
    }
}
