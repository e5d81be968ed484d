/*
 * Checks ValidateResponseFile. A console run recording with -r stores RUN_SILENT=true, a silent
 * run that replays that file with -f passes, and a silent run without a response file ends with
 * exit code 255 and an error on stderr.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class ValidateResponseFileTest {
    @Test
    public void interactiveRunRecordsRunSilentAndSilentRunNeedsIt() throws Exception {
        File response = File.createTempFile("response", ".properties");
        HostRun r = HostRun.run("", "-i", "console", "-r", response.getPath(), "com.sybase.ia.common.ValidateResponseFile");
        assertEquals(0, r.exitCode);
        Properties recorded = new Properties();
        recorded.load(new FileInputStream(response));
        assertEquals("true", recorded.getProperty("RUN_SILENT"));

        // Replays the file just recorded, so RUN_SILENT=true is present.
        assertEquals(0, HostRun.run("", "-i", "silent", "-f", response.getPath(),
                "com.sybase.ia.common.ValidateResponseFile").exitCode);
        HostRun without = HostRun.run("", "-i", "silent", "com.sybase.ia.common.ValidateResponseFile");
        assertEquals(255, without.exitCode);
        assertTrue(without.err, without.err.contains("can only run silently with a response file"));
    }
}
