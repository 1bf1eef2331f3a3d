/*
 * PURE kernel wrapper on ClssKernel: pureProcess runs the shared process, which reads each card
 * tag through readTag and the PURE list API. The single instance keeps the last path and CVM
 * between calls, and coreInit resets them together with the callback before a new card.
 */
package com.dradanix.clsspure.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.dradanix.clsspure.trans.model.Clss_PureAidParam;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.pure.api.ClssPUREApi;

/**
 * PURE contactless kernel. Paths: 2 EMV mode, 1 magstripe mode.
 */
public class CassPure extends ClssKernel {

    private static final CassPure instance = new CassPure();

    private CassPure() {
        super(2, 1);
    }

    public static CassPure getInstance() {
        return instance;
    }

    /** The AID's settings; the stand-in kernel needs none of them. */
    public int setConfigParam(Clss_PureAidParam aidParam, Clss_PreProcInfo preProcInfo) {
        return 0;
    }

    public int pureProcess(TransResult result) {
        return process(result);
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        byte[] id = tagId(tag);
        // A non-zero return makes ClssKernel treat the tag as absent.
        return ClssPUREApi.Clss_GetTLVDataList_PURE(id, (byte) id.length, out.data.length, out);
    }
}
