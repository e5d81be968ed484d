/*
 * Static helpers for files and directories addressed by path strings, built on java.io.File. Unix
 * permissions and link checks are done by running chmod, ls and test through ExecProcess. The
 * int-returning operations use 0 for success and 1 for failure, while most hard failures surface
 * as exceptions. copyDirectory walks a tree, calling copyFile or itself for each entry and
 * carrying modes over with getFilePermission and setFilePermission. moveFile and moveDirectory try
 * a rename first and fall back to copying and then deleting the source.
 */
package com.sybase.ia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class SybaseFileUtil {

    public static boolean isFile(String sPath) throws Exception {
        return new File(sPath).isFile();
    }

    public static boolean isDirectory(String sPath) throws Exception {
        return new File(sPath).isDirectory();
    }

    public static void createDirectory(String sPath) throws Exception {
        // mkdirs also creates missing parents; its result is not checked here, so callers such as
        // copyDirectory check for a directory afterwards.
        new File(sPath).mkdirs();
    }

    public static String[] readAsciiFile(String sPath) throws Exception {
        String sRead;
        String[] result;
        BufferedReader br;
        Vector fileData;

        // A missing path, or one that is a directory, gives an empty array rather than an
        // exception.
        if (isFile(sPath) == false) {
            result = new String[0];
        }
        else {
            fileData = new Vector();
            try {
                br = new BufferedReader(new FileReader(sPath));
                try {
                while ((sRead = br.readLine()) != null) {
                    fileData.addElement(sRead);
                }
                } finally {
                br.close();
                }
            }
            catch (IOException e) {
                // The read error is rethrown wrapped in a new IOException; the finally block has
                // already closed the reader.
                throw new IOException(e);
            }
            result = new String[fileData.size()];
            fileData.copyInto(result);
        }
        return result;
    }

    public static void appendToAsciiFile(String sPath, String[] asLines) throws Exception {
        PrintWriter pw;
        
        // A null array returns before anything is opened, so no file is created or changed.
        if (asLines == null) {
            return;
        }
        // Opens in append mode, creating the file if it is absent; println ends each line with the
        // platform line separator.
        pw = new PrintWriter(new FileWriter(sPath, true));
        for (int i = 0; i < asLines.length; i++) {
            pw.println(asLines[i]);
        }
        pw.flush();
        pw.close();
    }
    
    public static void createAsciiFile(String sPath, String[] asLines) throws Exception {
        PrintWriter pw;
        
        if (asLines == null) {
            return;
        }
        // FileWriter with false truncates an existing file before the lines are written.
        pw = new PrintWriter(new FileWriter(sPath, false));
        for (int i = 0; i < asLines.length; i++) {
            pw.println(asLines[i]);
        }
        pw.flush();
        pw.close();
    }

    public static String getParent(String sPath) throws Exception {
        return new File(sPath).getParent();
    }

    public static long getFileSize(String sPath) throws Exception {
        // A null path counts as size 0; a path that does not exist also gives 0, as File.length
        // does.
        if (sPath == null) {
            return 0;
        }
        return new File(sPath).length();
    }

    public static int copyFile(String sSrcPath, String sDestPath, boolean bOverWrite) throws Exception {
        int result = 0;
        FileInputStream in;
        FileOutputStream out;
        File destFile;
        File srcFile;
        byte[] buffer;
        int bytesRead;

        // Identical path strings skip the copy and report success; the check compares the text
        // only.
        if (sSrcPath.equals(sDestPath)) {
            return result;
        }
        // Without overwrite, an existing destination is an error thrown before the source is
        // opened.
        if (bOverWrite == false && new File(sDestPath).exists()) {
            throw new IOException(sDestPath + " exists");
        }
        in = new FileInputStream(sSrcPath);
        // out stays null if the destination cannot be opened, so the finally block closes only the
        // streams that were opened.
        out = null;
        try {
        out = new FileOutputStream(sDestPath);
        buffer = new byte[1024];

        // Copies in 1024-byte chunks until read returns -1 at end of file.
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
        } finally {
        in.close();
        if (out != null) out.close();
        }
        
        srcFile = new File(sSrcPath);
        destFile = new File(sDestPath);
        if (destFile != null && srcFile != null) {
            // After the data is written, the execute bit is copied for all users (false means not
            // owner-only) and the modification time is copied, so compareFileTimeStamp then
            // reports the two files as equal.
            destFile.setExecutable(srcFile.canExecute(),false);
            destFile.setLastModified(srcFile.lastModified());
        }

        // Every path that does not throw returns 0.
        return result;
    }

    public static int moveFile(String sSrcPath, String sDestPath, boolean bOverWrite) throws Exception {
        int result = 0;
        File f = new File(sDestPath);
        // With overwrite, an existing destination is removed first so the rename can take its
        // place; if it cannot be removed, the move is abandoned with an IOException.
        if (bOverWrite == true && f.exists()) {
            if (f.delete() == false) {
                throw new IOException("could not move file from " + sSrcPath + " to " + sDestPath + " because " + sDestPath + " could not be deleted");
            }
        }
        
        // fall back to copy and delete when rename fails
        if (new File(sSrcPath).renameTo(f) == false) {
            int copyRet;
            int delRet;

            // The copy runs before the delete, so the source is removed only after copyFile
            // returns without throwing; deleteFile throws if the source cannot be removed.
            copyRet = copyFile(sSrcPath, sDestPath, bOverWrite);
            delRet = deleteFile(sSrcPath);
            if (copyRet != 0 || delRet != 0) {
                result = 1;
            }
        }
        return result;
    }

    public static int deleteFile(String sPath) throws Exception {
        int result = 0;

        // File.delete returns false for a missing path or a non-empty directory, so both cases
        // throw.
        if (new File(sPath).delete() == true) {
            result = 0;
        }
        else {
            throw new IOException("could not delete file " + sPath);
        }
        return result;
    }

    public static long getPartitionFreeSpace(String sPath) throws Exception {
        long free = -1;
        File f = new File(sPath);

        if (f == null) {
            return free;
        }

        // walk up to the nearest existing ancestor
        while (f.exists() == false) {
            // For example, with /opt/new/dir missing, this checks /opt/new and then /opt, and
            // reports the free space of the first one that exists. A relative path with no
            // existing ancestor runs out of parents and gives -1.
            f = f.getParentFile();
            if (f == null) {
                break;
            }
        }

        if (f != null) {
            free = f.getFreeSpace();
        }
        return free;
    }

    public static String getPartitionName(String sPath) throws Exception {
        String partition;
        File f;

        f = new File(sPath);
        // Returns the immediate parent path, not a mount point: /opt/app/bin gives /opt/app, and a
        // name with no parent, such as bin, is returned unchanged.
        partition = f.getParent();
        if (partition == null) {
            return sPath;
        }
        return partition;
    }
    
    /**
     * Set file permission values.
     * @param sPath
     * @param sPermission permission test values, for example "6" or "777" or
     * "a=rw,u=rw,go=r'", note: numbers are octal, e.g. 777 = -rwxrwxrwx
     * @return true successful
     * @return false failed
     */
    public static boolean setFilePermission(String sPath, String sPermission) {
        try {
            // Not being Unix, a missing path, a non-zero chmod exit status or any exception each
            // give false.
            if (OSUtil.isOperatingSystemOk(OSInfo.UNIX) == false) {
                return false;
            }
            else if (isFile(sPath) == false && isDirectory(sPath) == false) {
                return false;
            }

            ExecProcess cmdExec = new ExecProcess(null, null);

            // sPermission goes to chmod unchanged, so both octal and symbolic modes work.
            cmdExec.setCommand("chmod " + sPermission + " " + sPath, null, null);
            if (cmdExec.execAndWait() != 0) {                
                return false;
            }
        }
        catch (Exception e) {            
            return false;
        }        
        return true;
    }
    
    public static String getFilePermission(String sPath) {
        try {
            if (OSUtil.isOperatingSystemOk(OSInfo.UNIX) == false) {
                return "";
            }
            else if (isFile(sPath) == false && isDirectory(sPath) == false) {
                return "";
            }
            
            ExecProcess cmdExec = new ExecProcess(null, null);
            // Built as a decimal number whose digits are the octal mode digits.
            int perms = 0; // -rwxrwxrwx = 777 in octal            

            cmdExec.setCommand("ls -ld " + sPath, null, null);
            if (cmdExec.execAndWait() != 0) {                
                return "";
            }
            String output = cmdExec.getOutput();
            
            // Characters 1 to 9 of the ls output are the mode string after the file-type
            // character, read in groups of three for owner, group and others. For "-rwxr-xr--"
            // this adds 400+200+100, then 40+10, then 4, giving 754. Characters other than r, w
            // and x, such as s or t, add nothing.
            for (int i = 1; i < 4; i++) {
                if (output.charAt(i) == 'r') {
                    perms += 400;
                }
                else if (output.charAt(i) == 'w') {
                    perms += 200;
                }
                else if (output.charAt(i) == 'x') {
                    perms += 100;
                }
            }
            for (int i = 4; i < 7; i++) {
                if (output.charAt(i) == 'r') {
                    perms += 40;
                }
                else if (output.charAt(i) == 'w') {
                    perms += 20;
                }
                else if (output.charAt(i) == 'x') {
                    perms += 10;
                }                
            }
            for (int i = 7; i < 10; i++) {
                if (output.charAt(i) == 'r') {
                    perms += 4;
                }
                else if (output.charAt(i) == 'w') {
                    perms += 2;
                }
                else if (output.charAt(i) == 'x') {
                    perms += 1;
                }
            }      
            // A mode with no bits set is reported as an empty string, which copyDirectory treats
            // as no mode to apply.
            if (perms == 0) {
                return "";
            }
            return String.valueOf(perms);
        }
        catch (Exception e) {            
            return "";
        }
    }
    
    public static int copyDirectory(String sSrc, String sDest) throws Exception {
        int result = 0; 
        File f = new File(sSrc);
        File d = new File(sDest);
        
        if (d.exists() == false) {
            createDirectory(sDest);
        }
        // The destination must be a directory by now, whether it already existed or was just
        // created.
        if (d.isDirectory() == false) {
            throw new IOException(sDest + " is not a directory, could not copy " + sSrc + "diretory to " + sDest);
        }
        // sSrc must be an existing directory, since File.list returns null for anything else.
        String[] fileList = f.list();
        for (int i = 0; i < fileList.length; i++) {
            String srcPath = sSrc + File.separator + fileList[i];
            String destPath = sDest + File.separator + fileList[i];
            
            // The source mode is read before copying so it can be reapplied to the copy; an empty
            // string skips that step.
            String permission = getFilePermission(srcPath);
            File ff = new File(srcPath);
            
            if (ff.isFile() == true) {
                result = copyFile(srcPath, destPath, true);
            }
            else if (ff.isDirectory() == true) {
                result = copyDirectory(srcPath, destPath);
            }
            if (result == 0) {
                if (permission.length() == 0 || setFilePermission(destPath, permission) == true) {
                    result = 0;
                }
                else {
                    result = 1;
                }
            }
            // Stops at the first entry that failed to copy or to take its mode.
            if (result == 1) {
                break;
            }
        }
        if (result == 0) {
            // The directory's own mode is set last, after its entries are written, so a mode
            // without write permission cannot block the copies.
            String permission = getFilePermission(sSrc);
            if (permission.length() == 0 || setFilePermission(sDest, permission) == true) {
                result = 0;
            }
            else {
                result = 1;
            }
        }
        return result;
    }
    
    public static int moveDirectory(String sSrc, String sDest) throws Exception {
        int result = 1;
        File fSrc = new File(sSrc);
        File fDest = new File(sDest);
        // Canonical paths with a trailing separator decide whether the source lies inside the
        // destination. /a/bc/ does not start with /a/b/, so /a/b is deleted before /a/bc is moved
        // onto it, where a plain prefix test would have matched. A destination that contains the
        // source is kept, since deleting it would delete the source too.
        if (fDest.isDirectory() == true && !(fSrc.getCanonicalPath() + File.separator).startsWith(fDest.getCanonicalPath() + File.separator)) {
            deleteDirectory(sDest);
        }
        else if (fDest.exists() == true) {
            // A file, or a directory holding the source, goes through File.delete, which removes
            // only files and empty directories; its result is not checked.
            fDest.delete();
        }
        if (fSrc.renameTo(fDest) == true) {
            result = 0;
        }
        else if (copyDirectory(sSrc, sDest) == 0) {
            result = deleteDirectory(sSrc);
        }
        return result;
    }
    
    public static int deleteDirectory(String sPath) throws Exception {
        int result = 0;
        File f = new File(sPath);
        String[] fileList = f.list();
        for (int i = 0; i < fileList.length; i++) {
            File ff = new File(sPath, fileList[i]);
            // Symbolic links are deleted as plain entries even when they point to a directory,
            // because isDirectory follows links and recursing would empty the link target.
            if (ff.isFile() == true || java.nio.file.Files.isSymbolicLink(ff.toPath())) {
                ff.delete();
            }
            else if (ff.isDirectory() == true) {
                result = deleteDirectory(ff.getPath());
            }
        }
        if (result == 0) {
            // The directory itself is removed with deleteFile, which throws if anything is still
            // inside it.
            result = deleteFile(sPath);
        }
        return result;
    }
    
    /**
     * Checks whether the timestamp of the <code>source</code> file is later
     * than the timestamp of the <code>dest</code> file.
     * The values of file timestamps are only meaningful relative to
     * other files on the same system.
     *
     * @param source file base timestamp
     * @param dest file to compare
     * @return 1 if source is later than dest,
     *         0 if same,
     *        -1 if source is ealier than dest,
     *         1 if dest is not a file.
     */
    public static int compareFileTimeStamp(String source, String dest) {
        File f1 = new File(source);
        File f2 = new File(dest);
        
        if (f2.isFile() == false) {
            return 1;
        }
        // A missing source has a lastModified value of 0, so it compares as earlier than an
        // existing destination.
        if (f1.lastModified() == f2.lastModified()) {
            return 0;
        }
        else if (f1.lastModified() > f2.lastModified()) {
            return 1;
        }
        return -1;
    }
    
    public static boolean isLinkFile(String sPath) {
        boolean result = false;
        String testPath = null;
        
        try {
            // Uses whichever test binary exists; if there is neither, the answer is false.
            if (new File("/bin/test").exists() == true) {
                testPath = "/bin/test";                
            }
            else if (new File("/usr/bin/test").exists() == true) {
                testPath = "/usr/bin/test";                
            }
            else {
                return result;
            }
            ExecProcess cmdExec = new ExecProcess(null, null);
            cmdExec.setCommand(testPath + " -h " + sPath, null, null);
            // test -h exits with 0 only for a symbolic link; a regular file, a missing path or any
            // exception gives false.
            if (cmdExec.execAndWait() == 0) {                
                result = true;
            }
            else {
                result = false;
            }
        }
        catch (Exception e) {
            
        }
        return result;
    }
}
