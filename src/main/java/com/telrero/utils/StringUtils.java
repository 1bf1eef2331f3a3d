package com.telrero.utils;

import com.velneza.functions.BasicFunctions;

/**
 * String padding.
 */
public class StringUtils {

    /** Pads text on the right with pad up to length characters; longer text is returned as is. */
    public static String padRight(String text, int length, char pad) {
        return BasicFunctions.PaddString(text, String.valueOf(pad), length, false);
    }
}
