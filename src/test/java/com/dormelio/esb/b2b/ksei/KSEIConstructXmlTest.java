/*
 * Checks that KSEIConstructXml.constructXMLAcctStmt fills a template file from a header table, a
 * Vector of per-line tables and a footer table. The header fields, then each line's fields inside
 * the StatLine list, then the footer fields must appear in that order.
 */
package com.dormelio.esb.b2b.ksei;

import static com.dormelio.esb.xml.ConstructXmlTest.assertInOrder;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class KSEIConstructXmlTest {

    /**
     * Reads its arguments in pairs as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Hashtable table(String... keysAndValues) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    @Test
    public void buildsStatementFromHashtablesAndTemplatePathKeepingDollarAndBackslash() {
        Vector lines = new Vector();
        // Each line's keys carry that line's number as a suffix (extRef1 for the first, extRef2
        // for the second).
        lines.add(table("extRef1", "X1", "trxType1", "NTRF", "dc1", "C", "cashVal1", "200", "desc1", "FIRST $1"));
        lines.add(table("extRef2", "X2", "trxType2", "NMSC", "dc2", "D", "cashVal2", "1", "desc2", "SECOND"));
        // The "$1" in desc1 and the backslash in the footer's notes must reach the XML unchanged.
        String xml = new KSEIConstructXml().constructXMLAcctStmt(
                table("eRef", "E1", "seqNum", "7", "ac", "2313000001", "curCod", "IDR", "valDate", "26092007", "openBal", "+100"),
                lines, "config/template/Report2KSEI-AcctStmt.xml", table("closeBal", "+299", "notes", "A\\B"));
        assertInOrder(xml, ">E1<", ">7<", ">2313000001<", ">IDR<", ">26092007<", ">+100<", "<List name=\"StatLine\">",
                ">X1<", ">NTRF<", ">C<", ">200<", ">FIRST $1<", ">X2<", ">NMSC<", ">D<", ">1<", ">SECOND<", "</List>",
                "<Field name=\"CloseBal\">+299<", "<Field name=\"Notes\">A\\B<", "</Message>");
    }
}
