/*
 * Tests helper classes of the framework, each called directly or started through HostRun.java:
 * SybExpression, SystemInfo, SYSAMLicenseInfo, SybaseFileUtil, ExecProcess and Util. HostRun.java
 * takes JVM options, a class name, standard input and program arguments, and gives back the exit
 * code, stdout and stderr. The checks cover expression results, CPU and memory counts, edition
 * lists read from XML, file copying that keeps permissions, process output capture, and version
 * comparison and range rules.
 */
package com.sybase.ia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybase.sylapi.SyLAPI;

import iahost.HostRun;
import iahost.Proxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The framework 1.2.1 copies of part 003. */
public class Framework121Test {
    static final String[] NO_OPTIONS = new String[0];

    @Test
    public void sybExpressionEvaluatesAndItsMainPrintsTheResult() throws Exception {
        assertTrue(SybExpression.evaluate("a == a && b == b"));
        assertTrue(SybExpression.evaluate("a == b || c == c"));
        // a == b is false and c == c is true, so the bracket is true. x < y holds, so its negation
        // is false, and true && false gives false.
        assertFalse(SybExpression.evaluate("( a == b || c == c ) && ! ( x < y )"));
        // An empty expression evaluates to true.
        assertTrue(SybExpression.evaluate(""));
        // The empty string is the standard input. The remaining arguments are the expression
        // tokens, which main prints each after a space and then follows with " = " and the result.
        HostRun r = HostRun.java(NO_OPTIONS, "com.sybase.ia.SybExpression", "", "15.7", ">=", "15.5", "&&", "linux", "!=", "hpux");
        assertEquals(" 15.7 >= 15.5 && linux != hpux = true\n", r.out);
        // The opening bracket is never closed, which is reported on stderr.
        HostRun malformed = HostRun.java(NO_OPTIONS, "com.sybase.ia.SybExpression", "", "(", "a", "==", "a");
        assertTrue(malformed.err, malformed.err.contains("Malformed expression: Opening bracket found"));
    }

    @Test
    public void systemInfoCountsPhysicalCpusAndMemory() throws Exception {
        Proxy proxy = new Proxy();
        // The CPU count must match SyLAPI's physical count. The free memory figure must be
        // positive and no more than the total.
        assertEquals(new SyLAPI("").getPhysicalCPUs(), SystemInfo.getCPUNumber(proxy));
        int total = SystemInfo.getPhysicalMemory(proxy);
        assertTrue(total > 0);
        int free = SystemInfo.getFreePhysicalMemory(proxy);
        assertTrue(free + " of " + total, free > 0 && free <= total);
        assertTrue(SystemInfo.getSystemShmmax(64) > 0);
    }

    @Test
    public void sysamLicenseInfoMainListsEditionsAndTheirLicenceTypes() throws Exception {
        File xml = File.createTempFile("sysam", ".xml");
        // Two editions each list their licence types. Both default='true' and default='1' count as
        // default.
        Files.write(xml.toPath(), ("<sysam><pe key='EE' name='Enterprise Edition' default='true'>"
                + "<lt key='CP' name='CPU License'/><lt key='SR' name='Server License' default='true'/></pe>"
                + "<pe key='DE' name='Developer Edition'><lt key='DT' name='Development' default='1'/></pe></sysam>").getBytes());
        HostRun r = HostRun.java(NO_OPTIONS, "com.sybase.ia.SYSAMLicenseInfo", "", xml.getPath());
        // main prints each edition as key, tab and name, and each licence type below it indented
        // by one tab. Defaults carry the " (default)" suffix.
        assertEquals("EE\tEnterprise Edition (default)\n\tCP\tCPU License\n\tSR\tServer License (default)\n"
                + "DE\tDeveloper Edition\n\tDT\tDevelopment (default)\n", r.out);
        SYSAMLicenseInfo info = new SYSAMLicenseInfo(xml.getPath());
        assertEquals("Developer Edition", info.getProductEditionNameFromKey("DE"));
        assertArrayEquals(new String[] { "CPU License", "Server License" },
                info.getLicenseTypeNameListFromProductEditionKey("EE"));
        // A file that does not exist is reported on stderr with its path.
        HostRun missing = HostRun.java(NO_OPTIONS, "com.sybase.ia.SYSAMLicenseInfo", "", "/no/such/sysam.xml");
        assertTrue(missing.err, missing.err.contains("/no/such/sysam.xml"));
    }

    @Test
    public void copyDirectoryKeepsPermissionsAndFilesMoveAndDelete() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        File sub = new File(src, "bin");
        sub.mkdir();
        Files.write(new File(sub, "tool.sh").toPath(), "echo hi\n".getBytes());
        // Permissions are passed and read back as octal strings, so the folder's 751 and the
        // script's 750 can both be checked after the copy.
        SybaseFileUtil.setFilePermission(sub + "/tool.sh", "750");
        SybaseFileUtil.setFilePermission(sub.getPath(), "751");
        File copy = new File(Files.createTempDirectory("dst").toFile(), "copy");
        // 0 means success for copyDirectory, moveFile and deleteDirectory alike.
        assertEquals(0, SybaseFileUtil.copyDirectory(src.getPath(), copy.getPath()));
        assertEquals("751", SybaseFileUtil.getFilePermission(copy + "/bin"));
        assertEquals("750", SybaseFileUtil.getFilePermission(copy + "/bin/tool.sh"));
        assertEquals(0, SybaseFileUtil.moveFile(copy + "/bin/tool.sh", copy + "/tool.sh", false));
        assertTrue(new File(copy, "tool.sh").isFile() && !new File(copy, "bin/tool.sh").exists());
        // The link inside the copy points back at the source folder. Deleting the copy must remove
        // the link without emptying the source.
        Files.createSymbolicLink(new File(copy, "link").toPath(), src.toPath());
        assertEquals(0, SybaseFileUtil.deleteDirectory(copy.getPath()));
        assertFalse(copy.exists());
        assertTrue("a linked folder is not emptied", new File(sub, "tool.sh").isFile());
        assertTrue(SybaseFileUtil.getPartitionFreeSpace(src.getPath()) > 0);
    }

    @Test
    public void execProcessAndUtil() throws Exception {
        File log = new File(Files.createTempDirectory("exec").toFile(), "out.txt");
        final StringBuilder seen = new StringBuilder();
        ExecProcess p = new ExecProcess(null, new ExecProcessInterface() {
            public void appendOutput(String text) {
                seen.append(text);
            }
        });
        // The single quotes keep the script as one argument for sh -c. The double-quoted "my name"
        // becomes $0, and GREETING comes from the given environment, giving "hi, my name".
        p.setCommand("/bin/sh -c 'echo \"$GREETING, $0\"' \"my name\"", log.getPath(), new String[] { "GREETING=hi" });
        assertEquals(0, p.execAndWait());
        for (int i = 0; i < 100 && seen.length() == 0; i++) {
            Thread.sleep(50); // the output is read on a thread of its own
        }
        assertEquals("hi, my name\n", seen.toString());
        // The same output is also written to the log file that was passed to setCommand.
        assertEquals("hi, my name\n", new String(Files.readAllBytes(log.toPath())));
        ExecProcess seq = new ExecProcess(null, null);
        // seq prints 200000 lines, which is enough output to check that it is all read.
        // execAndReturn does not wait, so completion is polled below.
        seq.setCommand("seq 200000", log.getPath(), null);
        seq.execAndReturn();
        while (!seq.isProcessComplete()) {
            Thread.sleep(1);
        }
        assertTrue("all the output is read when it ends", seq.getOutput().endsWith("\n200000\n"));

        // Versions are compared part by part as numbers: 10 > 9 gives 1, where a text comparison
        // would put "15.10" first.
        assertEquals(1, Util.compareVersion("15.10", "15.9"));
        // A missing trailing part counts as 0, so "15.7" equals "15.7.0".
        assertEquals(0, Util.compareVersion("15.7.0", "15.7"));
        // With the flags "true" and "false", the range is [15.5, 16.0): 15.5 is inside and 16.0 is
        // outside.
        assertTrue(Util.isVersionInRange("15.5", "15.5", "true", "16.0", "false"));
        assertFalse(Util.isVersionInRange("16.0", "15.5", "true", "16.0", "false"));
        // An empty maximum sets no upper limit, so 16.0, being above 15.5, is accepted.
        assertTrue("no flag: exclusive", Util.isVersionInRange("16.0", "15.5", null, "", null));
        // An empty minimum with maximum 16.0 and no flag excludes 16.0 itself.
        assertFalse(Util.isVersionInRange("16.0", "", null, "16.0", null));
        // A quoted path that holds a space stays one element with its quotes removed.
        assertArrayEquals(new String[] { "/opt/a b/x", "-i", "silent" }, Util.parseCommandToArray("\"/opt/a b/x\" -i silent"));
    }
}
