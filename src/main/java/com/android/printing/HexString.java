package com.android.printing;

import com.telrero.utils.HexUtil;

import java.nio.charset.StandardCharsets;

/**
 * Text and bytes to hex digits and back.
 */
public class HexString {

    /** The ISO-8859-1 bytes of text as upper-case hex, e.g. "4=1" gives "343D31". */
    public static String stringToHex(String text) {
        return HexUtil.byteArrayToHexString(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Hex digits to bytes, e.g. "1B40" gives {0x1B, 0x40}. */
    public static byte[] hexToBuffer(String hex) {
        return HexUtil.hexStringToByteArray(hex);
    }

    /** Bytes as upper-case hex digits. */
    public static String bufferToHex(byte[] buffer) {
        return HexUtil.byteArrayToHexString(buffer);
    }
}
