package com.dradanix.clsspaypass.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_MCAidParam;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.paypass.api.ClssPassApi;

/**
 * Mastercard (PayPass) contactless kernel. Paths: 6 M/Chip (EMV mode), 5 MagStripe.
 */
public class ClssPayPass extends ClssKernel {

    private static final ClssPayPass instance = new ClssPayPass();

    private ClssPayPass() {
        super(6, 5);
    }

    public static ClssPayPass getInstance() {
        return instance;
    }

    /** mode: the card screen passes 1; the stand-in kernel has a single mode. */
    public void coreInit(byte mode) {
        coreInit();
    }

    /** The AID's settings; the stand-in kernel needs none of them. */
    public int setConfigParam(Clss_MCAidParam aidParam, Clss_PreProcInfo preProcInfo) {
        return 0;
    }

    public int passProcess(TransResult result) {
        return process(result);
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        byte[] id = tagId(tag);
        return ClssPassApi.Clss_GetTLVDataList_MC(id, (byte) id.length, out.data.length, out);
    }
}
