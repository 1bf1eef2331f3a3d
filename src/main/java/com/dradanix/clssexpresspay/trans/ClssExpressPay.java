package com.dradanix.clssexpresspay.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.pax.jemv.amex.api.ClssAmexApi;
import com.pax.jemv.amex.model.CLSS_AEAIDPARAM;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_PreProcInfo;

/**
 * American Express (ExpressPay) contactless kernel. Paths: 2 EMV mode, 1 magstripe mode.
 */
public class ClssExpressPay extends ClssKernel {

    private static final ClssExpressPay instance = new ClssExpressPay();

    private ClssExpressPay() {
        super(2, 1);
    }

    public static ClssExpressPay getInstance() {
        return instance;
    }

    /** The AID's settings; the stand-in kernel needs none of them. */
    public int setConfigParam(CLSS_AEAIDPARAM aidParam, Clss_PreProcInfo preProcInfo) {
        return 0;
    }

    public int expressProcess(TransResult result) {
        return process(result);
    }

    /**
     * Ends the transaction with the host's reply (online result, response code, auth code, auth
     * data and issuer script with their lengths): 0 while the card is still in the field.
     */
    public int amexFlowComplete(int onlineResult, byte[] rspCode, byte[] authCode, byte[] authData, int authDataLen,
                                byte[] issuerScript, int scriptLen) {
        return complete();
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        return ClssAmexApi.Clss_GetTLVData_AE((short) tag, out);
    }
}
