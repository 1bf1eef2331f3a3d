// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.dpas.api;

import com.pax.dal.stub.CardFile;
import com.pax.jemv.clcommon.ByteArray;

/** Discover (D-PAS) contactless kernel. Tag values come from the card file (com.pax.dal.stub.CardFile). */
public final class ClssDPASApi {
    private ClssDPASApi() {
    }

    /**
     * Values of the tags in the first tagsLen bytes of tags (e.g. {(byte) 0x9F, 0x26}, 2), one
     * after another, into out; 0, or CardFile.NOT_FOUND with length 0. expLen is not checked.
     */
    public static int Clss_GetTLVDataList_DPAS(byte[] tags, byte tagsLen, int expLen, ByteArray out) {
        return CardFile.getTLVDataList(tags, tagsLen & 0xFF, out);
    }
}
