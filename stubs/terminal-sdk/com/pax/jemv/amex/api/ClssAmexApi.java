// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.amex.api;

import com.pax.dal.stub.CardFile;
import com.pax.jemv.clcommon.ByteArray;

import java.nio.charset.StandardCharsets;

/** Amex (ExpressPay) contactless kernel. Data come from the card file (com.pax.dal.stub.CardFile). */
public final class ClssAmexApi {
    private ClssAmexApi() {
    }

    /** Value of one tag (e.g. (short) 0x9F26) into out; 0, or CardFile.NOT_FOUND with length 0. */
    public static int Clss_GetTLVData_AE(short tag, ByteArray out) {
        return CardFile.getTLVData(tag & 0xFFFF, out);
    }

    /**
     * Magstripe-mode track 1, 2 or 3 (the card file's track1/track2/track3 as ASCII) into out;
     * 0, or CardFile.NOT_FOUND with length 0 when there is no card or the track is empty.
     */
    public static int Clss_nGetTrackMapData_AE(byte track, ByteArray out) {
        CardFile card = CardFile.read();
        String text = "";
        if (card != null) {
            text = track == 1 ? card.getTrack1() : track == 2 ? card.getTrack2() : track == 3 ? card.getTrack3() : "";
        }
        return CardFile.fill(out, text.isEmpty() ? null : text.getBytes(StandardCharsets.US_ASCII));
    }
}
