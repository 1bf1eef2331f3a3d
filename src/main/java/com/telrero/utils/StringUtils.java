package com.telrero.utils;

/**
 * String padding.
 */
public class StringUtils {

    /** Pads text on the right with pad up to length characters; longer text is returned as is. */
    public static String padRight(String text, int length, char pad) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.append(pad);
        }
        return sb.toString();
    }
}
