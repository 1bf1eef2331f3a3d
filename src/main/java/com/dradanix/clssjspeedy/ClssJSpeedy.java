package com.dradanix.clssjspeedy;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.dradanix.clssjspeedy.model.Clss_JcbAidParam;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.jcb.api.ClssJCBApi;

/**
 * JCB (J/Speedy) contactless kernel. Paths: 12 EMV mode, 11 magstripe mode.
 */
public class ClssJSpeedy extends ClssKernel {

    private static final ClssJSpeedy instance = new ClssJSpeedy();

    private ClssJSpeedy() {
        super(12, 11);
    }

    public static ClssJSpeedy getInstance() {
        return instance;
    }

    /** The AID's settings; the stand-in kernel needs none of them. */
    public int setConfigParam(Clss_JcbAidParam aidParam, Clss_PreProcInfo preProcInfo) {
        return 0;
    }

    public int jspeedyProcess(TransResult result) {
        return process(result);
    }

    /** Ends the transaction with the issuer script: 0 while the card is still in the field. */
    public int jcbFlowComplete(byte[] issuerScript, int scriptLen) {
        return complete();
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        byte[] id = tagId(tag);
        return ClssJCBApi.Clss_GetTLVDataList_JCB(id, (byte) id.length, out.data.length, out);
    }
}
