package com.dradanix.clssentrypoint.trans;

import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.jemv.clcommon.ClssTmAidList;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.clcommon.Clss_TransParam;
import com.telrero.ImplEmv;
import com.telrero.utils.FileParse;
import com.telrero.utils.Utils;
import com.telrero.view.DeviceImplNeptune;

/**
 * Contactless entry point: takes the terminal's AID tables (setConfigParam) and the transaction
 * (preEntryProcess), then, for the card in the field, selects its application and names the
 * kernel that runs it (entryProcess, getOutParam). The card screen then starts that kernel.
 */
public class ClssEntryPoint {

    /** Return codes (PromptMsg has their texts). */
    public static final int NO_CARD = -1;
    public static final int NO_APP = -2;
    public static final int NO_PARAM = -3;
    /** The card screen's own codes: entryProcess kept asking for a retry; unknown kernel type. */
    public static final int TRY_AGAIN = -26;
    public static final int UNKNOWN_KERNEL = -300;

    /** The outcome of entryProcess. */
    public static class OutParam {
        /** 1 JCB, 2 Mastercard, 3 Visa, 4 UnionPay, 5 Amex, 6 Discover, 9 PURE. */
        public byte ucKernType;
        /** The selected AID: the aucAID of the terminal's Clss_PreProcInfo that matched. */
        public byte[] sAID = new byte[0];
        public int iAIDLen;
    }

    private static final ClssEntryPoint instance = new ClssEntryPoint();

    private OutParam outParam = new OutParam();
    private Clss_TransParam transParam = new Clss_TransParam();
    private Clss_PreProcInfo[] preProcInfos;

    public static ClssEntryPoint getInstance() {
        return instance;
    }

    public OutParam getOutParam() {
        return outParam;
    }

    public Clss_TransParam getTransParam() {
        return transParam;
    }

    /** Forgets the tables, the transaction and the last selection. */
    public void coreInit() {
        outParam = new OutParam();
        transParam = new Clss_TransParam();
        preProcInfos = null;
    }

    /**
     * The AIDs the terminal accepts: FileParse's tables (preProcInfos; aidList, index-aligned, is
     * not needed here). kernelMask and the flag are not used. NO_PARAM when no AID is given.
     */
    public int setConfigParam(byte kernelMask, boolean flag, ClssTmAidList[] aidList, Clss_PreProcInfo[] preProcInfos) {
        if (preProcInfos == null || preProcInfos.length == 0) {
            return NO_PARAM;
        }
        this.preProcInfos = preProcInfos;
        return 0;
    }

    /** The transaction: amounts, type, date and time. */
    public int preEntryProcess(Clss_TransParam transParam) {
        this.transParam = transParam;
        return 0;
    }

    /**
     * Selects the application of the card in the field: its AID (4F, else 84) must start with one
     * of the terminal's AIDs (NO_APP otherwise, or when the card names no kernel); NO_CARD when no
     * card is in the field; NO_PARAM before setConfigParam. On success the kernel type and AID
     * are in getOutParam() and the kernels have the terminal data of the transaction.
     */
    public int entryProcess() {
        if (preProcInfos == null) {
            return NO_PARAM;
        }
        PiccCardInfo card;
        try {
            card = DeviceImplNeptune.getInstance().getDal().getPicc(EPiccType.INTERNAL).detect();
        } catch (PiccDevException e) {
            card = null;
        }
        if (card == null) {
            return NO_CARD;
        }
        byte[] aid = ImplEmv.getTlv(0x4F);
        if (aid == null) {
            aid = ImplEmv.getTlv(0x84);
        }
        if (aid == null || card.getKernel() == 0) {
            return NO_APP;
        }
        String cardAid = Utils.bcd2Str(aid);
        for (int i = 0; i < preProcInfos.length; i++) {
            Clss_PreProcInfo info = preProcInfos[i];
            if (cardAid.startsWith(Utils.bcd2Str(info.aucAID, info.ucAidLen))) {
                OutParam out = new OutParam();
                out.ucKernType = (byte) card.getKernel();
                out.sAID = info.aucAID.clone();
                out.iAIDLen = info.ucAidLen;
                outParam = out;
                FileParse.setTerminalData(i, transParam.ulAmntAuth, transParam.ulAmntOther,
                        transParam.ucTransType, transParam.aucTransDate, transParam.aucTransTime);
                return 0;
            }
        }
        return NO_APP;
    }
}
