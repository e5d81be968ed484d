/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

import java.io.PrintStream;

public class IASys {
    public static PrintStream out = System.out;
    public static PrintStream err = System.err;
    public static PrintStream log = System.err;

    // what the console prompts accept; read by the stand-in's console (TextConsole)
    static boolean previousEnabled = true;
    static boolean quitEnabled = true;

    public static void setPreviousEnabled(boolean enabled) {
        previousEnabled = enabled;
    }

    public static void setQuitEnabled(boolean enabled) {
        quitEnabled = enabled;
    }
}
