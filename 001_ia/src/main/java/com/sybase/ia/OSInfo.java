/*
 * Shared constants: operating-system codes accepted by OSUtil.isOperatingSystemOk, the environment
 * variable names returned by OSUtil.getLoadLibraryEnvName, and the two supported bit sizes.
 */
package com.sybase.ia;

public interface OSInfo 
{
    public static final int WINDOWS      = 0x00;
    public static final int WINNT        = 0x01;
    public static final int WIN95        = 0x02;
    public static final int UNIX         = 0x03;
    public static final int SOLARIS      = 0x04;
    public static final int HPUX         = 0x05;
    public static final int AIX          = 0x06;
    public static final int DIGITAL_UNIX = 0x07;
    /**
     * ANY matches every system in isOperatingSystemOk.
     */
    public static final int ANY          = 0x08;
    public static final int WIN2K        = 0x09;
    public static final int LINUX        = 0x0A;
    public static final int IRIX         = 0x0B;
    
    /**
     * Variable names only; which one applies is chosen from os.name by OSUtil.
     */
    public static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
    public static final String SHLIB_PATH      = "SHLIB_PATH";
    public static final String LIBPATH         = "LIBPATH";
    public static final String PATH            = "PATH";
    
    /*
     * Supported OS bit size 
     */
    public static final int BIT_SIZE_32 = 32;
    public static final int BIT_SIZE_64 = 64;
}
