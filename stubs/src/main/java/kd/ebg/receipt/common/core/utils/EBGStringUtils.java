// Stand-in for the host receipt-download framework: string helpers.
package kd.ebg.receipt.common.core.utils;

import java.io.UnsupportedEncodingException;

public class EBGStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Cuts the value, or pads it with padChar on the left or the right, to byteLen bytes of charset.
     */
    public static String formatLen(String value, int byteLen, boolean padLeft, char padChar, String charset)
            throws UnsupportedEncodingException {
        String text = value == null ? "" : value;
        while (text.getBytes(charset).length > byteLen) {
            text = text.substring(0, text.length() - 1);
        }
        String pad = String.valueOf(padChar).repeat(byteLen - text.getBytes(charset).length);
        return padLeft ? pad + text : text + pad;
    }
}
