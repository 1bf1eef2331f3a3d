// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.qpboc.api;

import com.pax.dal.stub.CardFile;
import com.pax.jemv.clcommon.ByteArray;

/** UnionPay (qPBOC) contactless kernel. Tag values come from the card file (com.pax.dal.stub.CardFile). */
public final class ClssPbocApi {
    private ClssPbocApi() {
    }

    /** Value of one tag (e.g. (short) 0x9F26) into out; 0, or CardFile.NOT_FOUND with length 0. */
    public static int Clss_GetTLVData_Pboc(short tag, ByteArray out) {
        return CardFile.getTLVData(tag & 0xFFFF, out);
    }
}
