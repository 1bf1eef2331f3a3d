// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.emv.api;

import com.pax.dal.stub.CardFile;
import com.pax.jemv.clcommon.ByteArray;

import java.util.Arrays;

/** Contact EMV kernel. Tag values come from the card file (com.pax.dal.stub.CardFile). */
public final class EMVCallback {
    private EMVCallback() {
    }

    /** Value of one tag (e.g. (short) 0x9F26) into out; 0, or CardFile.NOT_FOUND with length 0. */
    public static int EMVGetTLVData(short tag, ByteArray out) {
        return CardFile.getTLVData(tag & 0xFFFF, out);
    }

    /**
     * Gives the kernel the value of a terminal-side tag (the first len bytes of value), e.g. the
     * amount 9F02; later reads of that tag return it (see CardFile). 0, or -1 when value is short.
     */
    public static int EMVSetTLVData(short tag, byte[] value, int len) {
        if (value == null || len < 0 || len > value.length) {
            return -1;
        }
        CardFile.setTerminalTag(tag & 0xFFFF, Arrays.copyOf(value, len));
        return 0;
    }
}
