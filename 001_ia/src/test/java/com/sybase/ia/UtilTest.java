/*
 * Covers Util's version comparison and range check, and the version line that FrameworkVersion
 * prints, reading that line from a captured System.out.
 */
package com.sybase.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UtilTest {
    @Test
    public void compareVersionIgnoresTrailingZerosAndComparesNumbers() {
        // Missing parts count as zero and each part compares as a number, so 15.10 ranks above
        // 15.9.
        assertEquals(0, Util.compareVersion("15.7.0.0", "15.7"));
        assertEquals(1, Util.compareVersion("15.10", "15.9"));
        assertEquals(-1, Util.compareVersion("15.7", "15.7.1"));
        // A null version ranks below "1".
        assertEquals(-1, Util.compareVersion(null, "1"));
    }

    @Test
    public void versionRangeBoundsAreInclusiveOnlyWhenSaid() {
        // Arguments are the version, the lower bound, whether it is inclusive, the upper bound and
        // whether it is inclusive; "true" and "false" decide whether a version equal to a bound
        // counts.
        assertTrue(Util.isVersionInRange("15.5", "15.5", "true", "16.0", "false"));
        assertFalse(Util.isVersionInRange("15.5", "15.5", "false", "16.0", "false"));
        assertFalse(Util.isVersionInRange("16.0", "15.5", "true", "16.0", "false"));
        assertTrue(Util.isVersionInRange("16.0", "15.5", "true", "16.0", "true"));
        // An empty bound leaves that side open, but an empty version passes only when both bounds
        // are empty too.
        assertTrue(Util.isVersionInRange("99", "15.5", "true", "", ""));
        assertFalse(Util.isVersionInRange("15.0", "", "", "15.0", "false"));
        assertTrue(Util.isVersionInRange("", "", "", "", ""));
        assertFalse(Util.isVersionInRange("", "1", "true", "", ""));
    }

    @Test
    public void frameworkVersionMainPrintsTheVersion() {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            FrameworkVersion.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString(), out.toString().startsWith("SybInstall Framework/1.4/"));
    }
}
