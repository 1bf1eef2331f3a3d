package com.dradanix.clsspaywave.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.clcommon.Clss_VisaAidParam;
import com.pax.jemv.paywave.api.ClssWaveApi;

/**
 * Visa (payWave) contactless kernel. Paths: 2 qVSDC (EMV mode), 1 MSD (stripe mode).
 */
public class ClssPayWave extends ClssKernel {

    private static final ClssPayWave instance = new ClssPayWave();

    private ClssPayWave() {
        super(2, 1);
    }

    public static ClssPayWave getInstance() {
        return instance;
    }

    /** The AID's settings; the stand-in kernel needs none of them. */
    public int setConfigParam(Clss_VisaAidParam aidParam, Clss_PreProcInfo preProcInfo) {
        return 0;
    }

    public int waveProcess(TransResult result) {
        return process(result);
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        return ClssWaveApi.Clss_GetTLVData_Wave((short) tag, out);
    }
}
