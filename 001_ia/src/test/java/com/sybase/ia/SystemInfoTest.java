/*
 * Compares SystemInfo's memory and CPU figures with /proc/meminfo and the JVM, so it needs Linux.
 * The proxy only supplies the INSTALLER_TEMP_DIR that SystemInfo is given.
 */
package com.sybase.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iahost.Proxy;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SystemInfoTest {
    /** A value of /proc/meminfo in MB. */
    static long meminfo(String key) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(key + ":")) {
                // Every non-digit is removed, so "MemTotal: 16384000 kB" gives 16384000, and
                // dividing by 1024 gives 16000 MB.
                return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void memoryAndCpusOfThisMachine() throws Exception {
        Proxy proxy = new Proxy();
        proxy.setVariable("INSTALLER_TEMP_DIR", System.getProperty("java.io.tmpdir"));
        long total = SystemInfo.getPhysicalMemory(proxy);
        // Rounding may differ, so one MB either way is allowed.
        assertTrue(total + " MB", Math.abs(total - meminfo("MemTotal")) <= 1);
        long free = SystemInfo.getFreePhysicalMemory(proxy);
        assertTrue(free + " MB free of " + total, free <= total);
        // Free memory moves between the two reads, so it may differ from MemAvailable by up to 255
        // MB.
        assertTrue(free + " MB, available " + meminfo("MemAvailable"), Math.abs(free - meminfo("MemAvailable")) < 256);
        assertEquals(Runtime.getRuntime().availableProcessors(), SystemInfo.getCPUNumber(proxy));
        assertTrue(SystemInfo.getSystemShmmax(64) > 0);
    }
}
