/*
 * Tests the action that writes environment variable lines into SYBASE.sh, SYBASE.csh and
 * SYBASE.env in the install folder. env() runs the action in silent mode with the action kind
 * (set, prepend, append or unset), the variable name, the value and any extra arguments. The
 * checks show that a line is written only once however often it is requested, that unset removes a
 * line, and that an uninstall undoes the appends made at install. They also show that an unset
 * meant for another system changes nothing and that main does the same from the command line.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigEnvFilesActionTest {
    static HostRun env(File dir, String action, String name, String value, String... more) throws Exception {
        // Every install call sets CFG_ENV_FILE_UNSET_UNINSTALL=true, which the uninstall test
        // relies on.
        String[] args = HostRun.join(new String[] { "-i", "silent", "-DUSER_INSTALL_DIR=" + dir,
                "-DCFG_ENV_FILE_UNSET_UNINSTALL=true", "-DCFG_ENV_FILE_ACTION=" + action,
                "-DCFG_ENV_FILE_VAR_NAME=" + name, "-DCFG_ENV_FILE_VAR_VALUE=" + value }, more);
        return HostRun.run("", HostRun.join(args, "com.sybase.ia.common.ConfigEnvFilesAction"));
    }

    static String read(File dir, String file) throws Exception {
        return new String(Files.readAllBytes(new File(dir, file).toPath()));
    }

    @Test
    public void installWritesEachLineOnceInTheThreeFiles() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        env(dir, "set", "SYBASE", "$USER_INSTALL_DIR$");
        env(dir, "prepend", "PATH", "$USER_INSTALL_DIR$/bin");
        // The repeated prepend must not add a second PATH line.
        env(dir, "prepend", "PATH", "$USER_INSTALL_DIR$/bin");
        env(dir, "append", "LD_LIBRARY_PATH", "$USER_INSTALL_DIR$/lib");
        // In the sh file, values are double-quoted and each assignment is followed by an export. A
        // prepend puts the value before $PATH, and an append puts it after $LD_LIBRARY_PATH.
        assertEquals("#\n# Sybase Product Environment variables\n#\nSYBASE=\"" + dir + "\"\nexport SYBASE\n"
                + "PATH=\"" + dir + "/bin\":$PATH\nexport PATH\n"
                + "LD_LIBRARY_PATH=$LD_LIBRARY_PATH:\"" + dir + "/lib\"\nexport LD_LIBRARY_PATH\n", read(dir, "SYBASE.sh"));
        // The csh file uses setenv with the value unquoted, and the env file holds plain unquoted
        // assignments.
        assertTrue(read(dir, "SYBASE.csh").contains("setenv SYBASE " + dir + "\n"));
        assertEquals("SYBASE=" + dir + "\nPATH=" + dir + "/bin:$PATH\nLD_LIBRARY_PATH=$LD_LIBRARY_PATH:" + dir + "/lib\n",
                read(dir, "SYBASE.env"));

        // Unset removes only the PATH line and leaves the SYBASE line in place.
        env(dir, "unset", "PATH", "$USER_INSTALL_DIR$/bin");
        assertFalse(read(dir, "SYBASE.sh").contains("PATH=\"" + dir + "/bin\""));
        assertTrue(read(dir, "SYBASE.sh").contains("SYBASE=\"" + dir + "\""));
    }

    @Test
    public void uninstallUndoesWhatInstallLogged() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        env(dir, "set", "SYBASE", "$USER_INSTALL_DIR$");
        env(dir, "append", "LD_LIBRARY_PATH", "$USER_INSTALL_DIR$/lib");
        // No action variables are given to the uninstall run. The LD_LIBRARY_PATH lines go from
        // both files, while the SYBASE line stays.
        HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir, "com.sybase.ia.common.ConfigEnvFilesAction");
        assertFalse(read(dir, "SYBASE.sh").contains("LD_LIBRARY_PATH"));
        assertFalse(read(dir, "SYBASE.csh").contains("LD_LIBRARY_PATH"));
        assertTrue(read(dir, "SYBASE.sh").contains("SYBASE=\"" + dir + "\""));
    }

    @Test
    public void unsetForAnotherSystemReturnsAndChangesNothing() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        env(dir, "set", "SYBASE", "$USER_INSTALL_DIR$");
        String before = read(dir, "SYBASE.sh");
        // An unset marked for windows returns with 0 and leaves the file byte for byte as before.
        HostRun r = env(dir, "unset", "SYBASE", "$USER_INSTALL_DIR$", "-DCFG_ENV_FILE_OS=windows");
        assertEquals(0, r.exitCode);
        assertEquals(before, read(dir, "SYBASE.sh"));
    }

    @Test
    public void mainDoesTheSameFromTheCommandLine() throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        // The arguments after the empty standard input are the folder, the action, the name and
        // the value. The second identical set still leaves one line.
        HostRun.java(new String[0], "com.sybase.ia.common.ConfigEnvFilesAction", "", dir.getPath(), "set", "SYBASE", "/opt/syb");
        HostRun.java(new String[0], "com.sybase.ia.common.ConfigEnvFilesAction", "", dir.getPath(), "set", "SYBASE", "/opt/syb");
        assertEquals("SYBASE=/opt/syb\n", read(dir, "SYBASE.env"));
        HostRun.java(new String[0], "com.sybase.ia.common.ConfigEnvFilesAction", "", dir.getPath(), "unset", "SYBASE", "/opt/syb");
        // Unsetting the only variable leaves SYBASE.env empty.
        assertEquals("", read(dir, "SYBASE.env"));
    }
}
