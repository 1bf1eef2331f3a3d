package com.telrero;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.dradanix.clssDPAS.trans.ClssDPAS;
import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.dradanix.clssexpresspay.trans.ClssExpressPay;
import com.dradanix.clssjspeedy.ClssJSpeedy;
import com.dradanix.clssjspeedy.model.Clss_JcbAidParam;
import com.dradanix.clsspaypass.trans.ClssPayPass;
import com.dradanix.clsspaywave.trans.ClssPayWave;
import com.dradanix.clssquickpass.trans.ClssQuickPass;
import com.pax.dal.entity.EReaderType;
import com.pax.jemv.amex.model.CLSS_AEAIDPARAM;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_MCAidParam;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.clcommon.Clss_VisaAidParam;
import com.pax.jemv.paypass.api.ClssPassApi;
import com.pax.jemv.qpboc.model.Clss_PbocAidParam;
import com.repository.model.EnumTransactionList;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.telrero.pay.trans.callback.TradeCallback;
import com.telrero.utils.FileParse;
import com.telrero.utils.Utils;
import java.util.Arrays;

public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener, SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback {

    private int ret;
    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance() ;
    private ImplEmv emv;
    String emvTags = "";
    String amount;
    String icc_data = "";
    int CallFrom;
    private String cardType = "";
    private String mOtherAmount;
    private String strCheckNFC = "";

    void funGetICCDataForContactless(byte[] tag, ByteArray data, String strCardType) {

        if (strCardType.equals("MASTER")) {
            int iRect = 0;

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String strCurrencyCode = Utils.bcd2Str(tag);
            concate("", strCurrencyCode);


            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x82}, (byte) 0x01, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String strApplicationInterchange = Utils.bcd2Str(tag);
            concate("82", strApplicationInterchange);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x8E}, (byte) 0x01, 0x01f8, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String cvmList = Utils.bcd2Str(tag);
            concate("", cvmList);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String panSequenceNymber = Utils.bcd2Str(tag);
            if (panSequenceNymber.length() == 2) {
                concate("", panSequenceNymber);
                Log.e("", ":" + panSequenceNymber);
            }

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x50}, (byte) 0x01, 0x0020, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_APP_LABEL = Utils.bcd2Str(tag);
            concate("50", TAG_APP_LABEL);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x84}, (byte) 0x01, 0x0020, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String EMV_INVALID_CERTIFICATE = Utils.bcd2Str(tag);
            concate("84", EMV_INVALID_CERTIFICATE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x87}, (byte) 0x01, 0x0020, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String EMV_PRIORITY = Utils.bcd2Str(tag);
            concate("87", EMV_PRIORITY);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x95}, (byte) 0x01, 0x000a, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TVR = Utils.bcd2Str(tag);
            concate("95", TAG_TVR);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9A}, (byte) 0x01, 0x0006, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TRANSACTION_DATE = Utils.bcd2Str(tag);
            concate("", TAG_TRANSACTION_DATE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9C}, (byte) 0x01, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TRANSACTION_TYPE = Utils.bcd2Str(tag);
            concate("", TAG_TRANSACTION_TYPE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x02}, (byte) 0x02, 0x000c, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_AMOUNT_AUTHORISED_NUM = Utils.bcd2Str(tag);
            concate("", TAG_AMOUNT_AUTHORISED_NUM);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x03}, (byte) 0x02, 0x000c, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_AMOUNT_OTHER_NUM = Utils.bcd2Str(tag);
            if (CallFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
                if (!mOtherAmount.equalsIgnoreCase("0.00"))
                    concate("", convertAmount(mOtherAmount));
                else
                    concate("", "000000000000");
            } else {
                concate("", "000000000000");
            }

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x09}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_APP_VERSION_NUMBER = Utils.bcd2Str(tag);
            concate("", TAG_APP_VERSION_NUMBER);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x10}, (byte) 0x02, 0x0040, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_ISSUER_APP_DAT = Utils.bcd2Str(tag);
            concate("", TAG_ISSUER_APP_DAT);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x1A}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TERMINAL_COUNTRY_CODE = Utils.bcd2Str(tag);
            concate("", TAG_TERMINAL_COUNTRY_CODE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x26}, (byte) 0x02, 0x0010, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_APP_CRYPTOGRAM = Utils.bcd2Str(tag);
            concate("", TAG_APP_CRYPTOGRAM);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x27}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_CRYPT_INFO_DATA = Utils.bcd2Str(tag);
            concate("", TAG_CRYPT_INFO_DATA);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x33}, (byte) 0x02, 0x0006, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TERMINAL_CAPABILITIES = Utils.bcd2Str(tag);
            concate("", TAG_TERMINAL_CAPABILITIES);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x1D}, (byte) 0x02, 0x0010, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String mRiskManagementData = Utils.bcd2Str(tag);
            Log.e("Card Type:", cardType);
            Log.e("", "Set1");
            if (cardType.equalsIgnoreCase("MASTER CARD")) {
                concate("", "");
            } else
                concate("", "");

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x34}, (byte) 0x02, 0x0006, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_CH_VERIF_METHOD_RESULT = Utils.bcd2Str(tag);
            concate("", TAG_CH_VERIF_METHOD_RESULT);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x35}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TERMINAL_TYPE = Utils.bcd2Str(tag);
            concate("", TAG_TERMINAL_TYPE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x36}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_ATC = Utils.bcd2Str(tag);
            concate("", TAG_ATC);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x37}, (byte) 0x02, 0x0008, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_UNPREDICTABLE_NUMBER = Utils.bcd2Str(tag);
            concate("", TAG_UNPREDICTABLE_NUMBER);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x39}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_POS_ENTRY_MODE = Utils.bcd2Str(tag);
            concate("", TAG_POS_ENTRY_MODE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x6E}, (byte) 0x02, 0x0008, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_PAYMENT_INITIATION_CHANNLE_ = Utils.bcd2Str(tag);
            concate("", TAG_PAYMENT_INITIATION_CHANNLE_);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x22}, (byte) 0x02, 0x0008, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_CA_PUBLIC_KEY_INDEX = Utils.bcd2Str(tag);
            icc_data = emvTags;
        }
    }

    private int startConlssPBOC(TransResult result) {
        emv = new ImplEmv(this);
        emv.ulAmntAuth = entryPoint.getTransParam().ulAmntAuth;
        emv.amount = amount;
        Log.i("SwingCardActivity", "transParam.ulAmntAuth:" + emv.ulAmntAuth);
        emv.ulAmntOther = entryPoint.getTransParam().ulAmntOther;
        emv.ulTransNo = entryPoint.getTransParam().ulTransNo;
        emv.ucTransType = entryPoint.getTransParam().ucTransType;
        setReadType(EReaderType.ICC);
        int ret = emv.startClssPBOC(result);
        Log.i("SwingCardActivity", "startConlessPBOC ret= " + ret);
        return ret;
    }

    private int startVIS() {
        Clss_PreProcInfo stPreProcInfo = null;
        TransResult result = new TransResult();
        ClssPayWave.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        byte mAucCVMRequiredLimit[] = new byte[2];
        mAucCVMRequiredLimit[0] = (byte) (0x01);
        mAucCVMRequiredLimit[1] = (byte) (0x02);
        Clss_VisaAidParam mStVisaAidParam = new Clss_VisaAidParam(0L, (byte) 0, (byte) 2,
                mAucCVMRequiredLimit, (byte) 0);
        for (int i = 0; i < FileParse.getPreProcInfos().length; i++) {
            if (Arrays.equals(ClssEntryPoint.getInstance().getOutParam().sAID, FileParse.getPreProcInfos()[i].aucAID)) {
                stPreProcInfo = FileParse.getPreProcInfos()[i];
                break;
            }
        }
        ret = ClssPayWave.getInstance().setConfigParam(mStVisaAidParam, stPreProcInfo);
        prnTime("startVIS set Param time = ");
        ret = ClssPayWave.getInstance().waveProcess(result);
        Log.i("SwingCardActivity", "waveProcess ret = " + ret);
        Log.i("SwingCardActivity", "transResult = " + result.result);
        if (ret == 0) {
            successProcess(ClssPayWave.getInstance().getCVMType(), result.result);
            Log.i("SwingCardActivity", "" + ClssPayWave.getInstance().getCVMType());
        }
        return ret;
    }

    private int startMC() {

        Clss_PreProcInfo stPreProcInfo = null;
        Clss_MCAidParam stMcAidParam = null;
        TransResult result = new TransResult();
        ClssPayPass.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        for (int i = 0; i < FileParse.getPreProcInfos().length; i++) {
            if (Arrays.equals(ClssEntryPoint.getInstance().getOutParam().sAID, FileParse.getPreProcInfos()[i].aucAID)) {
                stPreProcInfo = FileParse.getPreProcInfos()[i];
                stMcAidParam = FileParse.getMcAidParams()[i];
                break;
            }
        }
        ClssPayPass.getInstance().setConfigParam(stMcAidParam, stPreProcInfo);
        try {
            ret = ClssPayPass.getInstance().passProcess(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("SwingCardActivity", "passProcess ret = " + ret);
        Log.i("SwingCardActivity", "transResult = " + result.result);
        if (ret == 0) {
            successProcess(ClssPayPass.getInstance().getCVMType(), result.result);
            Log.i("SwingCardActivity", "" + ClssPayPass.getInstance().getCVMType());
        }
        return ret;

    }

    private int startqpboc() {
        Clss_PreProcInfo stPreProcInfo = null;
        Clss_PbocAidParam stPbocAidParam = null;
        TransResult result = new TransResult();
        ClssQuickPass.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        String ssAID = Utils.bcd2Str(ClssEntryPoint.getInstance().getOutParam().sAID, ClssEntryPoint.getInstance().getOutParam().iAIDLen);
        for (int i = 0; i < FileParse.getPreProcInfos().length; i++) {
            String listAID = Utils.bcd2Str(FileParse.getPreProcInfos()[i].aucAID, FileParse.getPreProcInfos()[i].ucAidLen);
            if (ssAID.indexOf(listAID) != -1) {
                stPreProcInfo = FileParse.getPreProcInfos()[i];
                stPbocAidParam = FileParse.getPbocAidParams()[i];
                break;
            }
        }
        ret = ClssQuickPass.getInstance().setConfigParam(stPbocAidParam, stPreProcInfo);
        ret = ClssQuickPass.getInstance().qPbocProcess(result);
        Log.i("SwingCardActivity", "" + ret);
        Log.i("SwingCardActivity", "transResult = " + result.result);
        if (ret == 0) {
            int cvmType = ClssQuickPass.getInstance().getCVMType();
            // path 3 continues the transaction through the PBOC process over the ICC reader
            if (ClssQuickPass.getInstance().getTransPath() == 3) {
                ret = startConlssPBOC(result);
                cvmType = 0;
            }

            if (ret == 0) {
                successProcess(cvmType, result.result);
                Log.i("SwingCardActivity", "" + ClssQuickPass.getInstance().getCVMType());
            }
        }
        return ret;
    }

    private int startAE() {
        Clss_PreProcInfo stPreProcInfo = null;
        CLSS_AEAIDPARAM stCLAeAidparam = null;
        TransResult result = new TransResult();
        ClssExpressPay.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        String ssAID = Utils.bcd2Str(ClssEntryPoint.getInstance().getOutParam().sAID, ClssEntryPoint.getInstance().getOutParam().iAIDLen);
        for (int i = 0; i < FileParse.getPreProcInfos().length; i++) {
            String listAID = Utils.bcd2Str(FileParse.getPreProcInfos()[i].aucAID, FileParse.getPreProcInfos()[i].ucAidLen);
            if (ssAID.indexOf(listAID) != -1) {
                stPreProcInfo = FileParse.getPreProcInfos()[i];
                stCLAeAidparam = FileParse.getAeAidParams()[i];
                break;
            }
        }
        ClssExpressPay.getInstance().setConfigParam(stCLAeAidparam, stPreProcInfo);
        int ret = ClssExpressPay.getInstance().expressProcess(result);
        Log.i("SwingCardActivity", "expressProcess ret = " + ret);
        Log.i("SwingCardActivity", "transResult = " + result.result);
        if (ret == 0) {
            successProcess(ClssExpressPay.getInstance().getCVMType(), result.result);
            Log.i("SwingCardActivity", "" + ClssExpressPay.getInstance().getCVMType());
        }
        return ret;
    }

    private int startRupay() {

        return ret;
    }

    private int startRupay1() {

        return ret;
    }
    private int startDPAS() {
        TransResult result = new TransResult();
        ClssDPAS.getInstance().setConfigParam();
        ret = ClssDPAS.getInstance().DPASProcess(result);
        Log.i("SwingCardActivity", "" + ret);
        Log.i("SwingCardActivity", "transResult = " + result.result);
        if (ret == 0) {
            successProcess(ClssDPAS.getInstance().getCVMType(), result.result);
            Log.i("SwingCardActivity", "" + ClssDPAS.getInstance().getCVMType());
        }
        return ret;
    }

    private int startJCB() {
        Clss_PreProcInfo stPreProcInfo = null;
        Clss_JcbAidParam stCLJcbAidparam = null;
        TransResult result = new TransResult();
        ClssJSpeedy.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        byte mAucCVMRequiredLimit[] = new byte[2];
        mAucCVMRequiredLimit[0] = (byte) (0x01);
        mAucCVMRequiredLimit[1] = (byte) (0x02);
        for (int i = 0; i < FileParse.getPreProcInfos().length; i++) {
            if (Arrays.equals(ClssEntryPoint.getInstance().getOutParam().sAID, FileParse.getPreProcInfos()[i].aucAID)) {
                Log.i("SwingCardActivity", "ClssEntryPoint.getInstance().getOutParam().sAID = " + Utils.bcd2Str(ClssEntryPoint.getInstance().getOutParam().sAID, ClssEntryPoint.getInstance().getOutParam().iAIDLen));
                stPreProcInfo = FileParse.getPreProcInfos()[i];
                stCLJcbAidparam = FileParse.getJcbAidParams()[i];
                break;
            }
        }
        ClssJSpeedy.getInstance().setConfigParam(stCLJcbAidparam, stPreProcInfo);
        ret = ClssJSpeedy.getInstance().jspeedyProcess(result);
        Log.i("SwingCardActivity", "jspeedyProcess ret = " + ret);
        Log.i("SwingCardActivity", "transResult = " + result.result);
        if (ret == 0) {
            successProcess(ClssJSpeedy.getInstance().getCVMType(), result.result);
            Log.i("SwingCardActivity", "" + ClssJSpeedy.getInstance().getCVMType());
        }
        return ret;
    }


}
