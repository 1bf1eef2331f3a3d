package com.android.printing;

import java.nio.charset.StandardCharsets;

/**
 * Text to hex digits.
 */
public class HexString {

    /** The ISO-8859-1 bytes of text as upper-case hex, e.g. "4=1" gives "343D31". */
    public static String stringToHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
