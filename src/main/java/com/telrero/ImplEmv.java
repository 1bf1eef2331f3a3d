package com.telrero;

import android.app.Activity;

import com.dradanix.clssentrypoint.model.TransResult;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.emv.api.EMVCallback;
import com.telrero.utils.FileParse;
import com.telrero.utils.Utils;
import com.telrero.view.DeviceImplNeptune;

import java.util.Arrays;
import java.util.Locale;

/**
 * Chip (EMV) transaction over the terminal's EMV kernel: the card screen sets the amounts and the
 * transaction number and type, runs startContactEmvTrans (or startClssPBOC for a UnionPay card
 * tapped on the contactless reader), sends the cryptogram online and ends with
 * CompleteContactEmvTrans and the host's reply.
 */
public class ImplEmv {

    /** Return code: the card has no chip data the terminal accepts (the screen asks for a swipe). */
    public static final int NO_CHIP_DATA = -1;
    /** Return code: the card declined the transaction (AAC). */
    public static final int CARD_DENIED = -11;

    /** The amount as typed, e.g. "12.50", shown on the PIN screen. */
    public String amount;
    /** Amounts in minor units, the transaction sequence number and the EMV type (9C). */
    public long ulAmntAuth, ulAmntOther, ulTransNo;
    public byte ucTransType;

    private final Activity activity;

    public ImplEmv(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the inserted card's transaction up to its first cryptogram (see process): 0 when the
     * card asks to go online or approves, CARD_DENIED when it declines, NO_CHIP_DATA when it has
     * no data the terminal accepts.
     */
    public int startContactEmvTrans() {
        GetPinEmv.getInstance().clear();
        int result = process();
        if (result == NO_CHIP_DATA) {
            return NO_CHIP_DATA;
        }
        return result == TransResult.EMV_OFFLINE_DENIED ? CARD_DENIED : 0;
    }

    /**
     * The same for a UnionPay card whose contactless transaction continues as a PBOC (chip)
     * transaction: 0 with the outcome in result (EMV_ARQC, EMV_OFFLINE_APPROVED or
     * EMV_OFFLINE_DENIED), or NO_CHIP_DATA.
     */
    public int startClssPBOC(TransResult result) {
        GetPinEmv.getInstance().clear();
        int outcome = process();
        if (outcome == NO_CHIP_DATA) {
            return NO_CHIP_DATA;
        }
        result.result = outcome;
        return 0;
    }

    /**
     * Application selection, terminal data, cardholder verification and the card's first
     * cryptogram:
     * the card's application (4F, else 84) must be one the terminal accepts (FileParse) and the
     * card must have track 2 data (57), else NO_CHIP_DATA; the terminal data go to the kernel
     * (FileParse.setTerminalData); the first rule of the card's CVM list (8E) is applied, an
     * online PIN being asked through GetPinEmv, and recorded in 9F34, TVR (95) and TSI (9B); the
     * card's cryptogram information (9F27) gives the outcome: EMV_ARQC (also when the card gives
     * none), EMV_OFFLINE_APPROVED (TC) or EMV_OFFLINE_DENIED (AAC).
     */
    private int process() {
        byte[] aid = getTlv(0x4F);
        if (aid == null) {
            aid = getTlv(0x84);
        }
        int aidIndex = aid == null ? -1 : FileParse.indexOfAid(Utils.bcd2Str(aid));
        byte[] track2 = getTlv(0x57);
        if (aidIndex < 0 || track2 == null) {
            return NO_CHIP_DATA;
        }
        String now = DeviceImplNeptune.getInstance().getDal().getSys().getDate();
        FileParse.setTerminalData(aidIndex, ulAmntAuth, ulAmntOther, ucTransType,
                Utils.str2Bcd(now.substring(2, 8)), Utils.str2Bcd(now.substring(8)));

        byte[] tvr = new byte[5];
        byte[] cvmResults = {0x3F, 0x00, 0x00};
        byte[] cvmList = getTlv(0x8E);
        if (cvmList != null && cvmList.length >= 10) {
            int method = cvmList[8] & 0x3F;
            cvmResults = new byte[]{cvmList[8], cvmList[9], (byte) (method == 0x1F ? 0x02 : 0x00)};
            if (method == 0x02) {
                String pan = Utils.bcd2Str(track2).split("D")[0];
                GetPinEmv.getInstance().enterPin(activity, pan, amount, true);
                tvr[2] |= "YES".equals(GetPinEmv.getInstance().getIsCancle()) ? 0x08 : 0x04;
            }
        }
        FileParse.setTag(0x95, tvr);
        FileParse.setTag(0x9B, new byte[]{(byte) 0xE8, 0x00});
        FileParse.setTag(0x9F34, cvmResults);

        byte[] cid = getTlv(0x9F27);
        int ac = cid == null ? 0x80 : cid[0] & 0xC0;
        if (ac == 0x40) {
            return TransResult.EMV_OFFLINE_APPROVED;
        }
        return ac == 0x00 ? TransResult.EMV_OFFLINE_DENIED : TransResult.EMV_ARQC;
    }

    /** Ends a transaction that could not go online. */
    public void CompleteContactEmvTrans() {
        CompleteContactEmvTrans("", "", "");
    }

    /**
     * Ends the transaction with the host's reply: returns {issuer result, script results}. The
     * issuer result is "1" (TransResult.EMV_ONLINE_APPROVED) for response code "00", else "2"
     * (EMV_ONLINE_DENIED). The script results are the value of tag 9F5B as 10 hex digits:
     * "20" (script processed) and the script identifier (9F18) when the host sent a script, else
     * all zeros.
     */
    public String[] CompleteContactEmvTrans(String authCode, String respCode, String issuerScript) {
        String issuerResult = String.valueOf("00".equals(respCode)
                ? TransResult.EMV_ONLINE_APPROVED : TransResult.EMV_ONLINE_DENIED);
        String scriptResult = "0000000000";
        if (issuerScript != null && !issuerScript.trim().isEmpty()) {
            String script = issuerScript.trim().toUpperCase(Locale.ROOT);
            int id = script.indexOf("9F1804");
            scriptResult = "20" + (id >= 0 && script.length() >= id + 14 ? script.substring(id + 6, id + 14) : "00000000");
            FileParse.setTag(0x9F5B, Utils.str2Bcd(scriptResult));
        }
        return new String[]{issuerResult, scriptResult};
    }

    /** Value of an EMV tag of the current transaction (card or terminal side), or null. */
    public static byte[] getTlv(int tag) {
        ByteArray out = new ByteArray();
        if (EMVCallback.EMVGetTLVData((short) tag, out) != 0) {
            return null;
        }
        return Arrays.copyOf(out.data, out.length);
    }
}
