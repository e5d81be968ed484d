/*
 * Holds the framework build description string, and main prints it to standard output.
 */
package com.sybase.ia;

public class FrameworkVersion {
    public static String version = "SybInstall Framework/1.4/InstallAnywhere 2011 (Build: 4208)/LAX 12.5/javac 1.6.0_16/i386/Linux 2.4.21-27.0.2.ELsmp/sybinstmain/Thu Oct 18 12 02:31:57 PDT 2012";
    public static void main(String[] args) {
        System.out.println(version);
    }
}
