/*
 * Checks ConstructXml's builders, which turn "##"-separated key and value strings into message
 * XML, and its convertStrToHash pairing. Also checks convertByteXMLtoVector, which turns an
 * acknowledgement message into a Vector of maps: a header map first, then one map per detail
 * record with keys suffixed by record number. assertInOrder is shared with other test classes.
 */
package com.dormelio.esb.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class ConstructXmlTest {

    /** Fails unless each part stands in the xml after the one before it. */
    public static void assertInOrder(String xml, String... parts) {
        // from moves past each match, so a part that repeats, such as ">C<" in two lines, must
        // occur again later rather than reuse the earlier match.
        int from = 0;
        for (int i = 0; i < parts.length; i++) {
            int at = xml.indexOf(parts[i], from);
            // indexOf returns -1 when the part does not occur at or after from.
            assertTrue(parts[i] + " not in order in " + xml, at >= 0);
            from = at + parts[i].length();
        }
    }

    /** Keys and values of records 1 and 2: the key suffixed with its record's number, the value its upper case. */
    private static String[] records(String... fields) {
        StringBuffer keys = new StringBuffer();
        StringBuffer values = new StringBuffer();
        // Holds one expected fragment per field per record, so two times the field count.
        String[] expected = new String[fields.length * 2];
        for (int r = 1; r <= 2; r++) {
            for (int f = 0; f < fields.length; f++) {
                // The separator goes before every item but the very first, across both records.
                // Fields "a", "b" give keys "a1##b1##a2##b2" and values "A1##B1##A2##B2".
                keys.append(keys.length() == 0 ? "" : "##").append(fields[f] + r);
                values.append(values.length() == 0 ? "" : "##").append(fields[f].toUpperCase() + r);
                // The index (r - 1) * fields.length + f puts record 1's fragments before record
                // 2's, in field order.
                expected[(r - 1) * fields.length + f] = ">" + fields[f].toUpperCase() + r + "</Field>";
            }
        }
        // The expected fragments are joined with newlines, so callers split them back for
        // assertInOrder.
        return new String[] {keys.toString(), values.toString(), String.join("\n", expected)};
    }

    @Test
    public void acctStmtFillsHeaderLinesAndFooterKeepingTrailingEmptyValues() {
        // The header values end in "##" and so do the footer values, so openBal and notes are
        // empty. These empty fields must still be emitted as empty Field elements.
        String xml = ConstructXml.constructXMLAcctStmt("[test]", "2",
                "eRef##seqNum##ac##curCod##valDate##openBal", "E1##7##2313000001##IDR##26092007##",
                "extRef##trxType##dc##cashVal##desc##extRef##trxType##dc##cashVal##desc",
                "X1##NTRF##C##000000000000000200##FIRST##X2##NMSC##D##000000000000000001##SECOND",
                "closeBal##notes", "+000000000000000299##");
        // The expected field names are the keys with their first letter upper-cased, for example
        // eRef becomes ERef.
        assertInOrder(xml, "<Field name=\"ERef\">E1<", "<Field name=\"SeqNum\">7<", "<Field name=\"Ac\">2313000001<",
                "<Field name=\"CurCod\">IDR<", "<Field name=\"ValDate\">26092007<",
                "<Field name=\"OpenBal\"></Field>", "<List name=\"StatLine\">",
                ">X1<", ">NTRF<", ">C<", ">000000000000000200<", ">FIRST<",
                ">X2<", ">NMSC<", ">D<", ">000000000000000001<", ">SECOND<", "</List>",
                "<Field name=\"CloseBal\">+000000000000000299</Field>", "<Field name=\"Notes\"></Field>", "</Message>");
    }

    @Test
    public void dataStaticAndValidationFillRecordsInOrder() {
        String[] data = records("sid", "acctNo", "investorType", "fullName", "birthDate", "idNo", "nationality",
                "address", "phone", "email");
        String xml = new ConstructXml().constructXMLDataStatic("[test]", "2", "eRef##participantId##sendDate",
                "E1##BCA01##12122026", data[0], data[1]);
        assertInOrder(xml, "<Field name=\"ERef\">E1<", "<Field name=\"ParticipantId\">BCA01<",
                "<Field name=\"SendDate\">12122026<", "<List name=\"data\">");
        // Record 1's ten fields must come before record 2's, each in field order.
        assertInOrder(xml, data[2].split("\n"));

        String[] validation = records("sid", "acctNo", "fullName", "birthDate");
        xml = new ConstructXml().constructXMLValidation("[test]", "2", validation[0], validation[1]);
        assertInOrder(xml, validation[2].split("\n"));
        // The validation XML must end with the list and message closing tags and a final newline.
        assertTrue(xml, xml.endsWith("</List>\n</Message>\n"));
    }

    @Test
    public void convertStrToHashKeepsTrailingEmptyValueAndRefusesSizeMismatch() throws Exception {
        // A trailing "##" gives b an empty value rather than leaving b out.
        assertEquals(Map.of("a", "1", "b", ""), new ConstructXml().convertStrToHash("a##b", "1##"));
        try {
            // Three keys with two values must throw with exactly this message.
            new ConstructXml().convertStrToHash("a##b##c", "1##2");
            fail();
        } catch (Exception e) {
            assertEquals("size key and value doesn't match", e.getMessage());
        }
    }

    private static Vector read(String xml) throws Exception {
        return new ConstructXml().convertByteXMLtoVector("[test]", xml.getBytes("UTF-8"));
    }

    @Test
    public void readsValidationAckHeaderAndNumberedDetails() throws Exception {
        Vector v = read("<Message name=\"AckDataInvestorValidation\">\n"
                + " <Record name=\"ValidationResult\"><Field name=\"status\">OK</Field></Record>\n"
                + " <Record name=\"detailData\"><Field name=\"sid\">S1</Field><Field name=\"code\">00</Field></Record>\n"
                + " <Record name=\"detailData\"><Field name=\"sid\">S2</Field><Field name=\"code\">05</Field></Record>\n"
                + "</Message>");
        // The result is one header map followed by one map per detailData record.
        assertEquals(3, v.size());
        // The header holds the ValidationResult fields plus "Message" with the root's name
        // attribute.
        assertEquals(Map.of("status", "OK", "Message", "AckDataInvestorValidation"), v.get(0));
        // Detail field names get their record's number as a suffix, starting at 1.
        assertEquals(Map.of("sid1", "S1", "code1", "00"), v.get(1));
        assertEquals(Map.of("sid2", "S2", "code2", "05"), v.get(2));
    }

    @Test
    public void readsAcctStatementAckWithRootFieldsCompactOrIndented() throws Exception {
        // For this acknowledgement, root-level fields such as ackDate and the AckDetail fields all
        // go into the single header map.
        String xml = "<Message name=\"AckInvestorAcctStatement\"><Field name=\"ackDate\">12122026</Field>"
                + "<Record name=\"AckDetail\"><Field name=\"status\">00</Field></Record></Message>";
        Map header = Map.of("status", "00", "ackDate", "12122026", "Message", "AckInvestorAcctStatement");
        assertEquals(List.of(header), read(xml));
        // Whitespace added between elements must not change the result.
        assertEquals(List.of(header), read(xml.replace("><", ">\n <")));
    }

    @Test
    public void refusesUnknownAckAndValidationAckWithoutDetails() throws Exception {
        // Each case pairs input XML with the exact exception message it must raise.
        String[][] cases = {
            {"<Message name=\"Other\"/>", "Undefined root attribute name : Other"},
            {"<Message name=\"AckDataInvestorValidation\"><Record name=\"ValidationResult\">"
                    + "<Field name=\"status\">OK</Field></Record></Message>", "Record Detail not found"}};
        for (int i = 0; i < cases.length; i++) {
            try {
                read(cases[i][0]);
                // fail throws AssertionError, which is not an Exception, so the catch below cannot
                // swallow a missing error.
                fail(cases[i][1]);
            } catch (Exception e) {
                assertEquals(cases[i][1], e.getMessage());
            }
        }
    }
}
