package com.dradanix.clssquickpass.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.qpboc.api.ClssPbocApi;
import com.pax.jemv.qpboc.model.Clss_PbocAidParam;

/**
 * UnionPay (qPBOC) contactless kernel. Paths: 2 qPBOC (EMV mode); 3 when the card gives no
 * cryptogram, the transaction then continuing as a PBOC chip transaction (ImplEmv.startClssPBOC).
 */
public class ClssQuickPass extends ClssKernel {

    private static final ClssQuickPass instance = new ClssQuickPass();

    private ClssQuickPass() {
        super(2, 3);
    }

    public static ClssQuickPass getInstance() {
        return instance;
    }

    /** The AID's settings; the stand-in kernel needs none of them. */
    public int setConfigParam(Clss_PbocAidParam aidParam, Clss_PreProcInfo preProcInfo) {
        return 0;
    }

    public int qPbocProcess(TransResult result) {
        return process(result);
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        return ClssPbocApi.Clss_GetTLVData_Pboc((short) tag, out);
    }
}
