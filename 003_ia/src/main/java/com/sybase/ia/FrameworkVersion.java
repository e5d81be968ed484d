package com.sybase.ia;

public class FrameworkVersion
{
    /**
     * Slash-separated build description. It is static but not final, so it can be reassigned at
     * run time.
     */
    public static String version =
    	  "SybInstall Framework"
    	+ "/" + "1.2.1"                     // Version
    	+ "/" + "javac 1.6.0_16"            // Java build version
    	+ "/" + "i386"                      // Java processor architecture
    	+ "/" + "Linux 2.4.21-27.0.2.ELsmp" // OS name building SybInstall platform
    	+ "/" + "sybinstfw12x"              // Workspace used to build the SybInstall Framework
    	+ "/" + "Thu Aug 05 10 17:03:58 PDT 2010";
}
