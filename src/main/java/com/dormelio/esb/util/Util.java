package com.dormelio.esb.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 *  Title               : Util
 *  Description			: hex, padding, XML escaping and field formatting helpers
 */
public class Util {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * toHexString
     * @param data byte[]
     * @return String two upper-case hex digits a byte
     */
    public static String toHexString(byte[] data) {
        // Two characters a byte, so the buffer never grows.
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits a negative byte carries: (byte) 0xA5 >> 4 is -6, and -6
            // & 0x0F is 10, the digit A.
            sb.append(HEX_DIGITS.charAt((data[i] >> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(data[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * fromHexString
     * @param hex String of hex digits, upper or lower case
     * @return byte[]
     */
    public static byte[] fromHexString(String hex) {
        // An odd length drops the last digit, so "ABC" gives the one byte 0xAB. A non-hex pair
        // throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low 8 bits, so "FF", parsed as 255, is stored as -1.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * padLeftJustified
     * @param length int field length
     * @param text String left-justified in the field
     * @param pad char filler on the right
     * @return String the text as it is when already that long or longer
     */
    public static String padLeftJustified(int length, String text, char pad) {
        StringBuffer sb = new StringBuffer(text);
        // padLeftJustified(5, "AB", '0') gives "AB000".
        while (sb.length() < length) {
            sb.append(pad);
        }
        return sb.toString();
    }

    /**
     * Replaces the five XML special characters with entity references. '&' is handled like the
     * others, so text that is already escaped gets escaped a second time.
     * @param s String
     * @return String
     */
    public static String forXML(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Formats one field of a response token by its layout type
     * @param text String field text
     * @param type int 1 char, 2 int, 3 date, 4 numus
     * @param format String DecimalFormat pattern (2, 4) or SimpleDateFormat pattern (3)
     * @return String
     * @throws Exception when the text does not fit its type
     */
    public static String formatValue(String text, int type, String format) throws Exception {
        switch (type) {
            case 1:
                return text;
            case 2:
                BigInteger number = new BigInteger(text);
                // BigInteger takes no spaces or decimal point. This DecimalFormat uses the default
                // locale's symbols, so "#,##0" turns "000859709" into "859,709" only where the
                // grouping sign is a comma.
                return format.length() == 0 ? number.toString() : new DecimalFormat(format).format(number);
            case 3:
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                // Strict parsing makes "31/02/2010" fail instead of rolling into March.
                dateFormat.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                // The index check also refuses text left after the date, as in "13/08/2010x". A
                // valid date is returned unchanged.
                if (dateFormat.parse(text, position) == null || position.getIndex() != text.length()) {
                    throw new ParseException("invalid date " + text, position.getIndex());
                }
                return text;
            case 4:
                BigDecimal decimal = new BigDecimal(text);
                return format.length() == 0 ? decimal.toPlainString()
                        : new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format(decimal);
            default:
                throw new Exception("unknown type " + type);
        }
    }
}
