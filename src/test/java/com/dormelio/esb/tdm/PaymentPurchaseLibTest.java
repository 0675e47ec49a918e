/*
 * Checks PaymentPurchaseLib's token conversion for payee code "0100". An input token is built from
 * name-value pairs, with each field padded or defaulted to its length in position order. An output
 * XML holds the escaped, padded response token and each of its fields, cut by length and formatted
 * by type.
 */
package com.dormelio.esb.tdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PaymentPurchaseLibTest {
    /** PaymentPurchaseLib.main's response token, 306 characters long with its trailing spaces cut. */
    private static final String TOKEN = "& 0000300306! Q100144 01000000000000859709   B.SANTO WIJAYA      13/08/2010"
            + "-00002363435000000000000                                             YY                    ! Q700130 "
            + "010028000859709360000000000859709-00000236343500000000000130820100000000000000B.SANTO WIJAYA";

    /**
     * Each field must appear as a key element with its value element on the next line.
     */
    private static void assertField(String xml, String key, String value) {
        assertTrue(key + " in " + xml, xml.contains("<key>" + key + "</key>\n<value>" + value + "</value>"));
    }

    @Test
    public void inputTokenHoldsFieldsInPositionOrderPaddedOrDefaulted() throws Exception {
        String token = PaymentPurchaseLib.constructBit126InputStatic("0100", new String[] {"acct_type", "1",
            "payee_cd", "0100", "cust_no", "859709", "wsid", "9505", "acct_no", "0090000152",
            "pan", "6019001577927134", "period", "1"}, "[test]");
        // The expected token runs in field-position order. It holds acct_type "1", payee_cd
        // "0100", and "ATM ", which is not among the inputs. cust_no is zero-filled on the left to
        // 16 and wsid is space-filled to 6. pan is space-filled to 19 and period is zero-filled to
        // "01". Ten spaces close the token.
        assertEquals("1" + "0100" + "ATM " + "0000000000859709" + "9505  " + "0090000152" + "6019001577927134   "
                + "01" + "          ", token);
        try {
            // "123" is longer than period's two-character field, so building must fail with "Data
            // length Exceeded".
            PaymentPurchaseLib.constructBit126InputStatic("0100", new String[] {"period", "123"}, "[test]");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Data length Exceeded"));
        }
    }

    @Test
    public void outputXmlHoldsPaddedTokenAndFieldsFormattedByType() throws Exception {
        String xml = PaymentPurchaseLib.constructBit126OutputStatic("0100", TOKEN, "[test]");
        // The leading '&' must come back as "&amp;", and the token must come back followed by 38
        // spaces.
        assertTrue(xml, xml.contains("<PayeeCode>0100</PayeeCode>\n<TokenData>&amp;" + TOKEN.substring(1) + " ".repeat(38) + "</TokenData>"));
        assertField(xml, "cust_no", "859709");
        // Text fields keep their trailing spaces up to their field length.
        assertField(xml, "cust_name", "B.SANTO WIJAYA      ");
        assertField(xml, "due_date", "13/08/2010");
        // Numeric fields come back through their formats: the amount with grouping and two
        // decimals, account_no with grouping, and penalty as plain 0.
        assertField(xml, "bill_amount", "-2,363,435.00");
        assertField(xml, "flags", "YY");
        assertField(xml, "account_no", "859,709");
        assertField(xml, "penalty", "0");
        assertField(xml, "paid_date", "13082010");
        assertField(xml, "payer_name", "B.SANTO WIJAYA" + " ".repeat(16));

        // A day that does not exist must still appear as given, with the later fields formatted as
        // before.
        xml = PaymentPurchaseLib.constructBit126OutputStatic("0100", TOKEN.replace("13/08/2010", "31/02/2010"), "[test]");
        assertField(xml, "due_date", "31/02/2010");
        assertField(xml, "bill_amount", "-2,363,435.00");
    }
}
