package com.telrero.utils;

import com.dradanix.clssjspeedy.model.Clss_JcbAidParam;
import com.dradanix.clsspure.trans.model.Clss_PureAidParam;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.jemv.amex.model.CLSS_AEAIDPARAM;
import com.pax.jemv.clcommon.ClssTmAidList;
import com.pax.jemv.clcommon.Clss_MCAidParam;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.emv.api.EMVCallback;
import com.pax.jemv.qpboc.model.Clss_PbocAidParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The terminal's EMV settings from the asset emv_param.txt (its format is described at its top):
 * the accepted AIDs, as the index-aligned tables the kernels take, and the terminal-side tags.
 * The file is read once.
 */
public class FileParse {

    private static final String FILE = "emv_param.txt";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** AID (hex) and terminal application version (hex), one pair per accepted AID, file order. */
    private static List<String[]> aids;
    private static Map<String, String> terminalTags;

    private static Clss_PreProcInfo[] preProcInfos;
    private static ClssTmAidList[] tmAidLists;
    private static Clss_MCAidParam[] mcAidParams;
    private static Clss_PbocAidParam[] pbocAidParams;
    private static CLSS_AEAIDPARAM[] aeAidParams;
    private static Clss_JcbAidParam[] jcbAidParams;
    private static Clss_PureAidParam[] pureAidParams;

    private static synchronized void load() {
        if (aids != null) {
            return;
        }
        List<String[]> list = new ArrayList<>();
        Map<String, String> tags = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LoyaltyApplication.getInstance().getAssets().open(FILE), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                if (w.length >= 3 && w[0].equals("terminal")) {
                    tags.put(w[1].toUpperCase(Locale.ROOT), w[2].toUpperCase(Locale.ROOT));
                } else if (w.length >= 4 && w[0].equals("aid")) {
                    list.add(new String[]{w[1].toUpperCase(Locale.ROOT), w[3].toUpperCase(Locale.ROOT)});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + FILE, e);
        }
        int n = list.size();
        preProcInfos = new Clss_PreProcInfo[n];
        tmAidLists = new ClssTmAidList[n];
        mcAidParams = new Clss_MCAidParam[n];
        pbocAidParams = new Clss_PbocAidParam[n];
        aeAidParams = new CLSS_AEAIDPARAM[n];
        jcbAidParams = new Clss_JcbAidParam[n];
        pureAidParams = new Clss_PureAidParam[n];
        for (int i = 0; i < n; i++) {
            byte[] aid = Utils.str2Bcd(list.get(i)[0]);
            preProcInfos[i] = new Clss_PreProcInfo();
            System.arraycopy(aid, 0, preProcInfos[i].aucAID, 0, aid.length);
            preProcInfos[i].ucAidLen = (byte) aid.length;
            tmAidLists[i] = new ClssTmAidList();
            mcAidParams[i] = new Clss_MCAidParam();
            pbocAidParams[i] = new Clss_PbocAidParam();
            aeAidParams[i] = new CLSS_AEAIDPARAM();
            jcbAidParams[i] = new Clss_JcbAidParam();
            pureAidParams[i] = new Clss_PureAidParam();
        }
        terminalTags = tags;
        aids = list;
    }

    public static Clss_PreProcInfo[] getPreProcInfos() {
        load();
        return preProcInfos;
    }

    public static ClssTmAidList[] getTmAidLists() {
        load();
        return tmAidLists;
    }

    public static Clss_MCAidParam[] getMcAidParams() {
        load();
        return mcAidParams;
    }

    public static Clss_PbocAidParam[] getPbocAidParams() {
        load();
        return pbocAidParams;
    }

    public static CLSS_AEAIDPARAM[] getAeAidParams() {
        load();
        return aeAidParams;
    }

    public static Clss_JcbAidParam[] getJcbAidParams() {
        load();
        return jcbAidParams;
    }

    public static Clss_PureAidParam[] getPureAidParams() {
        load();
        return pureAidParams;
    }

    /**
     * Index of the accepted AID that the card's AID (hex) starts with, or -1 when the terminal
     * does not accept the card's application.
     */
    public static int indexOfAid(String cardAid) {
        load();
        for (int i = 0; i < aids.size(); i++) {
            if (cardAid.toUpperCase(Locale.ROOT).startsWith(aids.get(i)[0])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the kernels the terminal-side data of a transaction: the fixed tags of the file, the
     * application version (9F09) of the accepted AID at aidIndex, the amounts (9F02, 9F03, minor
     * units), the type (9C), date YYMMDD (9A) and time HHMMSS (9F21), 3 BCD bytes each, and a new
     * unpredictable number (9F37).
     */
    public static void setTerminalData(int aidIndex, long amountAuth, long amountOther, byte transType,
                                       byte[] date, byte[] time) {
        load();
        for (Map.Entry<String, String> tag : terminalTags.entrySet()) {
            setTag(Integer.parseInt(tag.getKey(), 16), Utils.str2Bcd(tag.getValue()));
        }
        setTag(0x9F09, Utils.str2Bcd(aids.get(aidIndex)[1]));
        setTag(0x9F02, Utils.str2Bcd(String.format(Locale.ROOT, "%012d", amountAuth)));
        setTag(0x9F03, Utils.str2Bcd(String.format(Locale.ROOT, "%012d", amountOther)));
        setTag(0x9C, new byte[]{transType});
        setTag(0x9A, date);
        setTag(0x9F21, time);
        byte[] unpredictable = new byte[4];
        RANDOM.nextBytes(unpredictable);
        setTag(0x9F37, unpredictable);
    }

    /** Gives the kernels one terminal-side tag. */
    public static void setTag(int tag, byte[] value) {
        EMVCallback.EMVSetTLVData((short) tag, value, value.length);
    }
}
