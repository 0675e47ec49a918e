/*
 * Exercises B2BAuthentication with one set of keys and values separated by "||". A passkey
 * generated from them is reworked by a PasskeyUtility that holds BCA_KEY as send key and
 * COPARTNER_KEY as reply key, together with an account. It must then authenticate only with that
 * same additional data, and must not be printed to standard output. A hash key of the wrong length
 * must give an error answer rather than an exception.
 */
package com.dormelio.esb.b2b.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class B2BAuthenticationTest {
    /**
     * KEYS and VALUES are parallel "||" lists, so the nth key names the nth value.
     */
    private static final String KEYS = "partnerCode||userId||corpId||postingDate||fromAccount||toAccount"
            + "||corpRefNo||amount||hash_key||bca_key||copartner_key";
    private static final String BCA_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String COPARTNER_KEY = "89abcdef0123456776543210fedcba9801234567fedcba98";
    private static final String VALUES = "00101||allrole||CORPID01||30062010||0019900209||0019900021"
            + "||TEST00001||11000||" + "0123456789ABCDEF0123456789ABCDEF||" + BCA_KEY + "||" + COPARTNER_KEY;

    /**
     * Appends three keys. security_add_field gets the value "acctNo", which is the name of the
     * last key, and acctNo carries the additional data under test.
     */
    private boolean authenticate(String passkey, String additionalData) throws Exception {
        return B2BAuthentication.authenticateTxn(KEYS + "||passkey||security_add_field||acctNo",
                VALUES + "||" + passkey + "||acctNo||" + additionalData, "[test]");
    }

    @Test
    public void copartnerRekeyedPasskeyAuthenticatesWithItsAdditionalDataOnlyEvenEmpty() throws Exception {
        String passkey = B2BAuthentication.generatePasskey(KEYS, VALUES, "[test]");
        // A generated passkey is expected to be exactly 32 upper-case hex digits.
        assertTrue(passkey, passkey.matches("[0-9A-F]{32}"));

        PasskeyUtility copartner = new PasskeyUtility();
        copartner.setHashingAlgoritm("MD5");
        copartner.setSendKey(BCA_KEY);
        copartner.setReplyKey(COPARTNER_KEY);
        // Reworks the passkey with "0019900021", the toAccount value in VALUES.
        String rekeyed = copartner.modifyPassKeyByCopartner(passkey, "0019900021");

        // Standard output is captured around the check so the passkey's absence can be asserted;
        // the finally restores it even when the assertion fails.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(authenticate(rekeyed, "0019900021"));
        } finally {
            System.setOut(stdout);
        }
        assertFalse("the passkey is printed", printed.toString().contains(rekeyed));
        // The same reworked passkey must fail when the additional data differs by one digit.
        assertFalse(authenticate(rekeyed, "0019900022"));
        // Reworking with empty additional data must authenticate with empty additional data.
        assertTrue(authenticate(copartner.modifyPassKeyByCopartner(passkey, ""), ""));
    }

    @Test
    public void hashKeyOfWrongLengthGivesErrorAnswer() throws Exception {
        // Swaps the hash_key value for a five-character one, and expects an "Error Generate
        // PassKey" string back instead of a thrown exception.
        String answer = B2BAuthentication.generatePasskey(KEYS, VALUES.replace("0123456789ABCDEF0123456789ABCDEF", "SHORT"),
                "[test]");
        assertTrue(answer, answer.startsWith("Error Generate PassKey"));
    }
}
