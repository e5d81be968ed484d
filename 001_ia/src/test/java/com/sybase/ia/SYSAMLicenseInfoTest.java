/*
 * Checks that SYSAMLicenseInfo reads a product edition table from XML and answers lookups between
 * edition and licence-type keys and names, picks the defaults, and validates key pairs. The table
 * helper writes a two-edition file for the first test. The second points at a missing path with
 * System.err captured, restored in a finally, and expects that path in the message.
 */
package com.sybase.ia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class SYSAMLicenseInfoTest {
    /** A SySAM product edition table: EE (default) with CP and SR (default), DE with DT. */
    public static File table() throws Exception {
        File xml = File.createTempFile("sysam", ".xml");
        // Default flags are written as true, false and 1, and the default licence type of EE is
        // expected to be SR, so 1 must count as default too; DT carries no default attribute at
        // all.
        Files.write(xml.toPath(), ("<sysam><pe key='EE' name='Enterprise Edition' default='true'>"
                + "<lt key='CP' name='CPU License' default='false'/><lt key='SR' name='Server License' default='1'/></pe>"
                + "<pe key='DE' name='Developer Edition' default='false'><lt key='DT' name='Development'/></pe>"
                + "</sysam>").getBytes());
        return xml;
    }

    @Test
    public void editionsLicenceTypesDefaultsAndLookups() throws Exception {
        SYSAMLicenseInfo info = new SYSAMLicenseInfo(table().getPath());
        assertArrayEquals(new String[] { "Enterprise Edition", "Developer Edition" }, info.getProductEditionNameList());
        // Defaults come back as a two-element array, key first, then name.
        assertArrayEquals(new String[] { "EE", "Enterprise Edition" }, info.getDefaultProductEdition());
        assertEquals("DE", info.getProductEditionKeyFromName("Developer Edition"));
        assertEquals("Server License", info.getLicenseTypeNameFromKey("EE", "SR"));
        assertEquals("CP", info.getLicenseTypeKeyFromName("Enterprise Edition", "CPU License"));
        assertArrayEquals(new String[] { "SR", "Server License" }, info.getDefaultLicenseTypeFromProductEditionKey("EE"));
        assertTrue(info.isProductEditionLicenseTypeKeyValid("DE", "DT"));
        // SR is a valid key only under EE, so the pair check must look within the given edition
        // rather than across all of them.
        assertFalse(info.isProductEditionLicenseTypeKeyValid("DE", "SR"));
        assertFalse(info.isProductEditionKeyValid("XE"));
    }

    @Test
    public void aMissingFileIsReported() {
        PrintStream saved = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err));
        try {
            // The constructor is expected to report the missing file on System.err rather than
            // throw.
            new SYSAMLicenseInfo("/no/such/sysam.xml");
        } finally {
            System.setErr(saved);
        }
        assertTrue(err.toString(), err.toString().contains("/no/such/sysam.xml"));
    }
}
