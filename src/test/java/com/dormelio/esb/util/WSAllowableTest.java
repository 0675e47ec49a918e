/*
 * Checks WSAllowable's two ways of deciding whether a client may use a service: database rows and
 * a properties file. Also checks SysProperties' default lookup, its per-file reading with defaults
 * for a missing key or file, and that a file's values stay cached until reload is called.
 */
package com.dormelio.esb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class WSAllowableTest {

    /** Writes a properties file into the test class path folder, where SysProperties looks for it. */
    static void writeProperties(String name, String text) throws Exception {
        // The code source location of this test class is its compiled-classes folder, so a file
        // written there can be found on the class path.
        File folder = new File(WSAllowableTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Files.write with no options creates the file or truncates an existing one, so each call
        // replaces the whole content.
        Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void isAllowDBReadsClientServicesFromTheDatabase() {
        // " inq " for C1 must be allowed, so the lookup must accept surrounding spaces and lower
        // case.
        assertTrue(WSAllowable.isAllowDBStatic("C1", " inq "));
        assertTrue(WSAllowable.isAllowDBStatic("C1", "PAY"));
        assertFalse(WSAllowable.isAllowDBStatic("C1", "TRF"));
        // Client "ALL" must be allowed TRF even though C1 is not.
        assertTrue(WSAllowable.isAllowDBStatic("ALL", "TRF"));
        // An unknown client gives false rather than an exception.
        assertFalse(WSAllowable.isAllowDBStatic("NOBODY", "INQ"));
    }

    @Test
    public void isAllowPropReadsClientServicesFromAFile() throws Exception {
        // C1's services are listed under C1_SERVICE_NAME, separated by '#'.
        writeProperties("WSAllowTest.properties", "C1_SERVICE_NAME=INQ#PAY\n");
        assertTrue(WSAllowable.isAllowPropStatic("WSAllowTest.properties", "C1", "pay"));
        assertFalse(WSAllowable.isAllowPropStatic("WSAllowTest.properties", "C1", "TRF"));
        // A client with no entry in the file is refused.
        assertFalse(WSAllowable.isAllowPropStatic("WSAllowTest.properties", "C2", "INQ"));
    }

    @Test
    public void sysPropertiesDefaultsMissingKeyOrFileAndReloadsAFile() throws Exception {
        assertEquals("WSAllowDBDataSource", SysProperties.getPropertyStatic("WSALLOW.DATASOURCE"));
        writeProperties("SysPropertiesTest.properties", "key=1\n");
        SysProperties props = SysProperties.getInstance();
        assertEquals("1", props.getPropertyFromFile("SysPropertiesTest.properties", "key"));
        // A missing key and a missing file both yield the supplied default instead of throwing.
        assertEquals("none", props.getPropertyFromFile("SysPropertiesTest.properties", "missing", "none"));
        assertEquals("none", props.getPropertyFromFile("NoSuchFile.properties", "key", "none"));
        writeProperties("SysPropertiesTest.properties", "key=2\n");
        // The rewritten file is not reread, so the first value is still returned until reload is
        // called below.
        assertEquals("1", props.getPropertyFromFile("SysPropertiesTest.properties", "key"));
        props.reload("SysPropertiesTest.properties");
        assertEquals("2", props.getPropertyFromFile("SysPropertiesTest.properties", "key"));
    }
}
