package com.dradanix.clssentrypoint.trans;

import com.dradanix.clssentrypoint.model.TransResult;
import com.pax.jemv.clcommon.ByteArray;
import com.telrero.pay.trans.callback.TradeCallback;
import com.telrero.utils.FileParse;

/**
 * What the contactless kernel wrappers share: the card in the field is read through the kernel's
 * own tag API (readTag), and process() decides the transaction path, the cardholder verification
 * and the outcome from the card's data (see process).
 */
public abstract class ClssKernel {

    /** CVM types of getCVMType. */
    public static final int CVM_NO = 0x00;
    public static final int CVM_SIGNATURE = 0x10;
    public static final int CVM_ONLINE_PIN = 0x11;

    private final int emvPath;
    private final int magPath;
    private TradeCallback callback;
    private int cvmType;
    private int transPath;

    /** emvPath / magPath: this kernel's path numbers for EMV mode and magnetic-stripe mode. */
    protected ClssKernel(int emvPath, int magPath) {
        this.emvPath = emvPath;
        this.magPath = magPath;
    }

    /** Reads one tag (e.g. 0x9F26) of the card through this kernel's API: 0, or not found. */
    protected abstract int readTag(int tag, ByteArray out);

    /** Forgets the last transaction and the callback. */
    public void coreInit() {
        callback = null;
        cvmType = CVM_NO;
        transPath = 0;
    }

    public void setCallback(TradeCallback callback) {
        this.callback = callback;
    }

    /** The cardholder verification the last process() chose (CVM_...). */
    public int getCVMType() {
        return cvmType;
    }

    /** The path of the last process(): EMV mode when the card gave a cryptogram, else stripe mode. */
    public int getTransPath() {
        return transPath;
    }

    /**
     * Reads the card in the field: track 2 data (57, or 9F6B in stripe mode) must be there, else
     * ClssEntryPoint.NO_CARD. The path is EMV mode when the card has a cryptogram (9F26). The
     * first rule of the card's CVM list (8E) gives the verification: online PIN (method 02),
     * signature (1E), else none; it is recorded in 9F34 with TVR (95) and TSI (9B) for the
     * reads that follow. The cryptogram information (9F27) gives result.result: EMV_ARQC (also
     * when the card gives none), EMV_OFFLINE_APPROVED (TC) or EMV_OFFLINE_DENIED (AAC). Returns 0
     * and tells the callback that the card has been read.
     */
    protected int process(TransResult result) {
        if (tag(0x57) == null && tag(0x9F6B) == null) {
            return ClssEntryPoint.NO_CARD;
        }
        transPath = tag(0x9F26) != null ? emvPath : magPath;
        cvmType = CVM_NO;
        byte[] cvmResults = {0x3F, 0x00, 0x00};
        byte[] cvmList = tag(0x8E);
        if (cvmList != null && cvmList.length >= 10) {
            int method = cvmList[8] & 0x3F;
            cvmType = method == 0x02 ? CVM_ONLINE_PIN : method == 0x1E ? CVM_SIGNATURE : CVM_NO;
            cvmResults = new byte[]{cvmList[8], cvmList[9], (byte) (method == 0x1F ? 0x02 : 0x00)};
        }
        FileParse.setTag(0x95, new byte[5]);
        FileParse.setTag(0x9B, new byte[2]);
        FileParse.setTag(0x9F34, cvmResults);
        byte[] cid = tag(0x9F27);
        int ac = cid == null ? 0x80 : cid[0] & 0xC0;
        result.result = ac == 0x40 ? TransResult.EMV_OFFLINE_APPROVED
                : ac == 0x00 ? TransResult.EMV_OFFLINE_DENIED : TransResult.EMV_ARQC;
        if (callback != null) {
            callback.onReadCardOver();
        }
        return 0;
    }

    /** Ends a transaction after the host's reply: 0 while the card is still in the field, else NO_CARD. */
    protected int complete() {
        return tag(0x57) != null || tag(0x9F6B) != null ? 0 : ClssEntryPoint.NO_CARD;
    }

    private byte[] tag(int tag) {
        ByteArray out = new ByteArray();
        if (readTag(tag, out) != 0) {
            return null;
        }
        byte[] value = new byte[out.length];
        System.arraycopy(out.data, 0, value, 0, out.length);
        return value;
    }

    /** A tag as the list APIs take it, e.g. 0x9F26 gives {0x9F, 0x26}. */
    protected static byte[] tagId(int tag) {
        return tag > 0xFF ? new byte[]{(byte) (tag >> 8), (byte) tag} : new byte[]{(byte) tag};
    }
}
