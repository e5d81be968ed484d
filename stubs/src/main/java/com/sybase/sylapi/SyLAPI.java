/*
 * Stand-in for the SyLAPI licence API (Sybase's SySAM library is not available here). It only
 * counts this machine's CPUs: logical ones from the JVM, physical cores from /proc/cpuinfo.
 * It grants no licence: the code calls none.
 */
package com.sybase.sylapi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

public class SyLAPI {
    private static final String VERSION = "SyLAPI stand-in 1.0";

    public SyLAPI(String nativeLibDir) {
    }

    public void enableTracing(boolean on) {
    }

    public void init(int mode, String application, String component, String tempDir,
            SyLAPIListener listener, Object reserved1, String propertiesFile, Object reserved2, Object reserved3) {
    }

    public int getLogicalCPUs() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Distinct (physical id, core id) pairs of /proc/cpuinfo, else the logical count. */
    public int getPhysicalCPUs() {
        Set<String> cores = new HashSet<String>();
        String physicalId = "";
        try {
            BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    if (line.startsWith("physical id")) {
                        physicalId = line.substring(line.indexOf(':') + 1).trim();
                    } else if (line.startsWith("core id")) {
                        cores.add(physicalId + "/" + line.substring(line.indexOf(':') + 1).trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no /proc/cpuinfo here
        }
        return cores.isEmpty() ? getLogicalCPUs() : cores.size();
    }

    public void close() {
    }

    public String getVersion() {
        return VERSION;
    }

    public String getDLLVersion() {
        return VERSION + " (no native library)";
    }
}
