package com.android.printing;

import com.telrero.utils.HexUtil;

import java.nio.charset.StandardCharsets;

/**
 * Text to hex digits.
 */
public class HexString {

    /** The ISO-8859-1 bytes of text as upper-case hex, e.g. "4=1" gives "343D31". */
    public static String stringToHex(String text) {
        return HexUtil.byteArrayToHexString(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
