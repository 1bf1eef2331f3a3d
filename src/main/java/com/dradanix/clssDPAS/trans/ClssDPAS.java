/*
 * Discover kernel wrapper: DPASProcess runs ClssKernel.process, whose tag reads come back to
 * readTag and the D-PAS list API. One shared instance holds the last path and CVM.
 */
package com.dradanix.clssDPAS.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.dpas.api.ClssDPASApi;

/**
 * Discover (D-PAS) contactless kernel. Paths: 2 EMV mode, 1 magstripe mode.
 */
public class ClssDPAS extends ClssKernel {

    private static final ClssDPAS instance = new ClssDPAS();

    private ClssDPAS() {
        super(2, 1);
    }

    public static ClssDPAS getInstance() {
        return instance;
    }

    /** The kernel's settings; the stand-in kernel needs none. */
    public int setConfigParam() {
        return 0;
    }

    public int DPASProcess(TransResult result) {
        return process(result);
    }

    @Override
    protected int readTag(int tag, ByteArray out) {
        byte[] id = tagId(tag);
        // The buffer's full length is the read limit; any non-zero return makes ClssKernel treat
        // the tag as absent.
        return ClssDPASApi.Clss_GetTLVDataList_DPAS(id, (byte) id.length, out.data.length, out);
    }
}
