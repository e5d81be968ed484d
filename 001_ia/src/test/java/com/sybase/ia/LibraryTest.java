/*
 * Exercises the library helpers one at a time: HTML-to-text conversion, the bit size read from a
 * Windows executable header, directory copy, move and delete with their permission modes, shell
 * quoting and command splitting, and running an external command through ExecProcess. Each test
 * builds its fixtures in fresh temp folders. The file and process tests rely on a Unix shell,
 * octal chmod-style modes and symbolic links. The bit-size test poses as Windows through the
 * os.name property only for the getInstance call and restores it straight after.
 */
package com.sybase.ia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iahost.Proxy;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

public class LibraryTest {
    @Test
    public void htmlToTextKeepsOnlyTheText() {
        assertEquals("Uninstall Open Client first.",
                new HtmlToTextConverter().htmlToTxt("<html><body><b>Uninstall</b> Open Client <i>first</i>.</body></html>"));
    }

    /** A Windows executable header: MZ, the PE signature at 0x40 and the optional header's MAGIC. */
    static File executable(int magic) throws Exception {
        File exe = File.createTempFile("prog", ".exe");
        RandomAccessFile f = new RandomAccessFile(exe, "rw");
        f.write(new byte[] { 'M', 'Z' });
        // Offset 0x3C holds the little-endian offset of the PE header, here 0x40, which is where
        // the signature is written next.
        f.seek(0x3C);
        f.write(new byte[] { 0x40, 0, 0, 0 });
        f.seek(0x40);
        f.write(new byte[] { 'P', 'E', 0, 0 });
        // The optional header follows the 4-byte signature and the 20-byte file header, hence 0x40
        // + 24; the magic goes low byte first, so 0x20b is written as 0x0b, 0x02.
        f.seek(0x40 + 24);
        f.write(new byte[] { (byte) magic, (byte) (magic >> 8), 0, 0 });
        f.close();
        return exe;
    }

    @Test
    public void binaryBitSizeOfWindowsExecutables() throws Exception {
        Proxy proxy = new Proxy();
        proxy.setVariable("INSTALLER_TEMP_DIR", Files.createTempDirectory("iatemp").toString());
        String os = System.getProperty("os.name");
        CommonUtilDll dll;
        // getInstance sees a Windows os.name only inside this try, and the finally puts the real
        // value back even if it throws.
        System.setProperty("os.name", "Windows 10");
        try {
            dll = CommonUtilDll.getInstance(proxy);
        } finally {
            System.setProperty("os.name", os);
        }
        assertEquals(32, dll.GetBinaryBitSize(executable(0x10b).getPath()));
        assertEquals(64, dll.GetBinaryBitSize(executable(0x20b).getPath()));
        // A file without the MZ and PE marks gives -1 rather than a bit size.
        assertEquals(-1, dll.GetBinaryBitSize(File.createTempFile("notes", ".txt").getPath()));
        // getInstance is asked again now that the real os.name is back, and the same 64-bit header
        // is then expected to give -1.
        assertEquals("not on Linux", -1, CommonUtilDll.getInstance(proxy).GetBinaryBitSize(executable(0x20b).getPath()));
    }

    @Test
    public void copyMoveAndDeleteKeepPermissions() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        File sub = new File(src, "bin");
        sub.mkdir();
        File tool = new File(sub, "tool.sh");
        Files.write(tool.toPath(), "echo hi\n".getBytes());
        // Modes are octal strings as chmod takes them; 750 on the file and 751 on its folder
        // differ so each can be recognised in the copy.
        SybaseFileUtil.setFilePermission(tool.getPath(), "750");
        SybaseFileUtil.setFilePermission(sub.getPath(), "751");
        File copy = new File(Files.createTempDirectory("dst").toFile(), "copy");
        assertEquals(0, SybaseFileUtil.copyDirectory(src.getPath(), copy.getPath()));
        assertEquals("751", SybaseFileUtil.getFilePermission(copy + "/bin"));
        assertEquals("750", SybaseFileUtil.getFilePermission(copy + "/bin/tool.sh"));

        File moved = new File(copy.getParent(), "moved");
        // The move must remove the copy it came from and keep the file's mode.
        assertEquals(0, SybaseFileUtil.moveDirectory(copy.getPath(), moved.getPath()));
        assertTrue(!copy.exists() && new File(moved, "bin/tool.sh").isFile());
        assertEquals("750", SybaseFileUtil.getFilePermission(moved + "/bin/tool.sh"));
        assertEquals(0, SybaseFileUtil.deleteDirectory(moved.getPath()));
        assertTrue(!moved.exists());
        assertTrue(SybaseFileUtil.getPartitionFreeSpace(src.getPath()) > 0);
    }

    @Test
    public void fileOperationsStayInTheirFolderAndKeepData() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        File unreadable = new File(src, "locked.dat");
        Files.write(unreadable.toPath(), "data".getBytes());
        SybaseFileUtil.setFilePermission(unreadable.getPath(), "000");
        File target = Files.createTempDirectory("dst").toFile();
        assertEquals("a mode of 000 is no failure", 0, SybaseFileUtil.copyDirectory(src.getPath(), target + "/copy"));
        File old = new File(target, "old.txt");
        old.createNewFile();
        assertEquals(0, SybaseFileUtil.moveDirectory(src.getPath(), target.getPath()));
        assertTrue("the old target is replaced", new File(target, "locked.dat").isFile() && !old.exists());

        File same = new File(target, "locked.dat");
        // Both paths name the same file, one through ./, so copying it onto itself with overwrite
        // on must return 0 and leave its four bytes intact.
        assertEquals(0, SybaseFileUtil.copyFile(same, new File(target, "./locked.dat"), true));
        assertEquals("data", new String(Files.readAllBytes(same.toPath())));

        File outside = Files.createTempDirectory("outside").toFile();
        File kept = new File(outside, "kept.txt");
        kept.createNewFile();
        // The link inside target points at a folder outside it, so a delete that followed links
        // would remove kept.txt.
        Files.createSymbolicLink(new File(target, "link").toPath(), outside.toPath());
        assertEquals(0, SybaseFileUtil.deleteDirectory(target.getPath()));
        assertTrue("a linked folder is not emptied", !target.exists() && kept.isFile());
    }

    @Test
    public void quotePathQuotesOnlyWhatTheShellWouldSplit() {
        // A path without spaces comes back unchanged, a space brings double quotes, a path already
        // holding double quotes gets single ones, and the empty string becomes a pair of double
        // quotes so it still counts as one argument.
        assertEquals("/opt/sybase", SybaseFileUtil.quotePath("/opt/sybase"));
        assertEquals("\"/opt/my sybase\"", SybaseFileUtil.quotePath("/opt/my sybase"));
        assertEquals("'/opt/a \"b\"'", SybaseFileUtil.quotePath("/opt/a \"b\""));
        assertEquals("/opt/my sybase", SybaseFileUtil.unquotePath("\"/opt/my sybase\""));
        assertEquals("\"\"", SybaseFileUtil.quotePath(""));
    }

    @Test
    public void commandsAreSplitOnSpacesOutsideQuotes() {
        // Double and single quotes both keep their spaces inside one element, and the quotes
        // themselves are dropped.
        assertArrayEquals(new String[] { "/opt/sy b/uninst", "-i", "silent", "-DX=a b" },
                Util.parseCommandToArray("\"/opt/sy b/uninst\" -i silent '-DX=a b'"));
    }

    @Test
    public void execProcessRunsACommandWithItsEnvironmentAndCapturesTheOutput() throws Exception {
        File log = new File(Files.createTempDirectory("exec").toFile(), "log/out.txt");
        final StringBuilder seen = new StringBuilder();
        ExecProcess p = new ExecProcess(null, new ExecProcessInterface() {
            public void appendOutput(String text) {
                seen.append(text);
            }
        });
        // Inside sh -c the first extra word becomes $0, so the quoted "my name" arrives as one
        // argument; GREETING reaches the script only through the given environment, and the log
        // sits in a folder the run has to create.
        p.setCommand("/bin/sh -c 'echo \"$GREETING, $0\"; exit 3' \"my name\"", log.getPath(),
                new String[] { "GREETING=hello" });
        assertEquals(3, p.execAndWait());
        // At most 100 waits of 50 ms, about 5 seconds, pass before the listener's text is checked.
        for (int i = 0; i < 100 && seen.length() == 0; i++) {
            Thread.sleep(50); // the output is read on a thread of its own
        }
        assertEquals("hello, my name\n", seen.toString());
        assertEquals("hello, my name\n", new String(Files.readAllBytes(log.toPath())));
        assertEquals("hello, my name\n", p.getOutput());
    
        // With a null listener, getOutput is still expected to hold the output.
        ExecProcess seq = new ExecProcess(null, null);
        // seq 200000 writes about 1.3 MB, far more than a single read takes in.
        seq.setCommand("seq 200000", log.getPath(), null);
        seq.execAndReturn();
        // execAndReturn does not wait, so the test polls; the final assertion needs completion to
        // include reading the last line.
        while (!seq.isProcessComplete()) {
            Thread.sleep(1);
        }
        assertTrue("all the output is read when it ends", seq.getOutput().endsWith("\n200000\n"));
    }
}
