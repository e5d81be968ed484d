/*
 * Loads a native helper library shipped as an installer resource and exposes its bit-size query.
 * The constructor tries the 32-bit DLL first and then the 64-bit one. Each attempt saves the
 * resource to a file, copies it into the installer temp directory and calls System.load. Whether a
 * load worked is kept in isokload, which GetBinaryBitSize checks before making the native call.
 */
package com.sybase.ia;

import com.zerog.ia.api.pub.ResourceAccess;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CommonUtilDll 
{
	private boolean isokload = false;
	/**
	 * Static, so every new instance resets the debug flag for all the static helpers.
	 */
	private static boolean isdebug = false;
	/**
	 * Matches any os.name whose lower-case form starts with "win", e.g. "Windows 10".
	 */
	boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
	CommonUtilDll(ResourceAccess ra){
		// On Windows debug output is on when lax.stderr.redirect is non-empty; on other systems it
		// depends on the boolean system property lax.nl.env.LAX_DEBUG.
		if (isWindows)
			isdebug = System.getProperty("lax.stderr.redirect", "").length() > 0;
		else
			isdebug = Boolean.getBoolean("lax.nl.env.LAX_DEBUG");
		
		// load 32-bit dll
		if (loadDLL(ra, "CommonUtilDll.dll")){
			isokload = true;
			if (isdebug)
				System.out.println("CommonUtilDll.dll load successfully.");
			// otherwise load 64-bit dll
		}else if (loadDLL(ra, "CommonUtilDll64.dll")){
			isokload = true;
			if (isdebug)
				System.out.println("CommonUtilDll64.dll load successfully.");
		}else
			isokload = false;
	}
	
	/**
	 * Each call builds a new instance, so the resource extraction and load are attempted again.
	 */
	public static CommonUtilDll getInstance(ResourceAccess ra){
		return new CommonUtilDll(ra);
	}
	
	private native static int getBinaryBitSize(String binfile);
	
    private static boolean copyFile(File srcFile, File dstFile)
    {
    	boolean result = false;
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(srcFile);
            byte[] buf = new byte[fin.available()];
            fin.read(buf, 0, buf.length);
            fout = new FileOutputStream(dstFile);
            fout.write(buf);
            fin.close();
            fout.close();
            result = true;
        } catch (Exception ex) {
        	if (isdebug)
        		System.err.println(ex.toString());
        	try { if (fin != null) fin.close(); if (fout != null) fout.close(); } catch (Exception e) {}
        }
        return result;
    }
    
    /**
     * Returns true only if the resource was saved, the temp copy exists or was created, and
     * System.load succeeded.
     */
    private static boolean loadDLL(ResourceAccess ra, String dllfile) {
        try {
        	File fs = ra.saveURLContentToFile(ra.getResource(dllfile));
    		VariableAccess va = (VariableAccess)ra;
    		String tmpdir = va.substitute("$INSTALLER_TEMP_DIR$");
    		// The temp copy keeps the resource's own file name, e.g.
    		// INSTALLER_TEMP_DIR/CommonUtilDll.dll.
    		String dllfileint =  tmpdir + File.separator + dllfile;
            File fd = new File(dllfileint);
            // An existing file with this name is reused and loaded without being copied again.
            if (!fd.exists()) {
            	if (!copyFile(fs, fd)) 
            		return false;                
            }
            System.load(dllfileint);
            fd.deleteOnExit();
            return true;
        } catch (Throwable ex) {
        	if (isdebug)
        		System.err.println(ex.toString());
        }
        return false;
    }	
    
    /**
     * Returns -1 unless a DLL was loaded and the OS is Windows; otherwise it returns what the
     * native getBinaryBitSize gives for the path.
     */
    public int GetBinaryBitSize(String Bin)
    {
    	int ba = -1;
    	if (isokload && isWindows){
    		ba = getBinaryBitSize(Bin);
    	}
    	if (isdebug)
    		System.out.println(Bin+" bit size is " + ba);
    	return ba;
    }
}
