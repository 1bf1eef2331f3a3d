package com.telrero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.printing.HexString;
import com.dradanix.clssDPAS.trans.ClssDPAS;
import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.dradanix.clssexpresspay.trans.ClssExpressPay;
import com.dradanix.clssjspeedy.ClssJSpeedy;
import com.dradanix.clsspaypass.trans.ClssPayPass;
import com.dradanix.clsspaywave.trans.ClssPayWave;
import com.dradanix.clsspure.trans.CassPure;
import com.dradanix.clsspure.trans.model.Clss_PureAidParam;
import com.dradanix.clssquickpass.trans.ClssQuickPass;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.dal.IDAL;
import com.pax.dal.IPed;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.exceptions.PedDevException;
import com.pax.jemv.amex.api.ClssAmexApi;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.ClssTmAidList;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.clcommon.Clss_TransParam;
import com.pax.jemv.device.DeviceManager;
import com.pax.jemv.dpas.api.ClssDPASApi;
import com.pax.jemv.jcb.api.ClssJCBApi;
import com.pax.jemv.paypass.api.ClssPassApi;
import com.pax.jemv.paywave.api.ClssWaveApi;
import com.pax.jemv.qpboc.api.ClssPbocApi;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.R;
import com.telrero.abl.core.utils.TrackUtils;
import com.telrero.device.Device;
import com.telrero.device.myCardReaderHelper;
import com.telrero.pay.trans.callback.TradeCallback;
import com.telrero.service.OtherDetectCard;
import com.telrero.service.serviceReadType;
import com.telrero.utils.FileParse;
import com.telrero.utils.HexUtil;
import com.telrero.utils.StringUtils;
import com.telrero.utils.Utils;
import com.telrero.view.ConsumeActivity;
import com.telrero.view.DeviceImplNeptune;
import com.telrero.view.dialog.CustomAlertDialog;
import com.velneza.functions.SaveUtils;
import java.util.Arrays;

/**
 * @ClassName SwingCardActivity
 * @Description 刷卡界面
 */
public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener,
        SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback {


    private ImageView header_back;
    private Button ok_btn;
    private EReaderType readerType = null;            //刷卡状态枚举 CTL:非接 ICC:接触 MAG：刷卡MAG。。。。

    private boolean startFlg = false;            //用于控制页面打开时是否自动swipcard；
    private int ret = 0;
    private CustomAlertDialog promptDialog;

    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
    private ImplEmv emv;
    ClssTmAidList[] tmAidList;
    Clss_PreProcInfo[] preProcInfo;
    Clss_TransParam transParam;
    Intent iDetectCard;
    private TextView tv_amount;
    private EditText edtCardNo;


    String pan, trackData1, trackData2, trackData3, amount,ksn="",track_data="",card_holder_name = "";
    public serviceReadType serReadType = serviceReadType.getInstance();

    int CallFrom;

    private int transaction;


    private String mMerchantId = "";
    private String mTerminalId = "";

    public SearchCardThread mSearchCardThread;

    private String mOtherAmount;
    private CustomDialog mCustomDialog;
    private ImageView mRemoveCard;
    private String strCheckNFC = "";
    private RelativeLayout mHomeButton;
    private String mDUKPTFlag;

    /**
     * The method is used to run the Pure kernel to process the transaction.
     *
     * @return the result of the Pure kernel process
     */
    private int startPure() {
        Clss_PreProcInfo preProcInfoSign = null;
        Clss_PureAidParam pureAidParamSign = null;
        TransResult transResult = new TransResult();
        byte[] aucCvmReq = new byte[2];
        aucCvmReq[0] = 1;
        aucCvmReq[1] = 2;
        CassPure.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        for (int i = 0; i < FileParse.getPreProcInfos().length; i++) {
            if (Arrays.equals(ClssEntryPoint.getInstance().getOutParam().sAID, FileParse.getPreProcInfos()[i].aucAID)) {
                preProcInfoSign = FileParse.getPreProcInfos()[i];
                pureAidParamSign = FileParse.getPureAidParams()[i];
                break;
            }
        }
        CassPure.getInstance().setConfigParam(pureAidParamSign, preProcInfoSign);
        ret = CassPure.getInstance().pureProcess(transResult);
        Log.i("SwingCardActivity", "pureProcess ret = " + ret);
        Log.i("SwingCardActivity", "transResult = " + transResult.result);

        if (ret == 0) {
            successProcess(CassPure.getInstance().getCVMType(), transResult.result);
            Log.i("SwingCardActivity", "cvm = " + CassPure.getInstance().getCVMType());
        }

        return ret;
    }

    /**
     * Function - Process when the transaction status is transaction succeed
     *
     * @param cvmType Cardholder Verification Method
     * @param result  Transaction status
     */
    private void successProcess(int cvmType, int result) {

        ByteArray tk2 = new ByteArray();
        String cl_track2 = "";
        if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 2) {
            if (ClssPayPass.getInstance().getTransPath() == 5) {
                ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, (byte) 0x6B}, (byte) 0x02, (byte) 60, tk2);
                byte[] track2 = new byte[tk2.length];
                System.arraycopy(tk2.data, 0, track2, 0, tk2.length);
                cl_track2 = Utils.bcd2Str(track2);
            } else if (ClssPayPass.getInstance().getTransPath() == 6) {//MagStripe mode
                ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{0x57}, (byte) 0x01, (byte) 60, tk2);
                byte[] track2 = new byte[tk2.length];
                System.arraycopy(tk2.data, 0, track2, 0, tk2.length);
                cl_track2 = Utils.bcd2Str(track2);
            }
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 3) {
            ClssWaveApi.Clss_GetTLVData_Wave((short) 0x0057, tk2);
            byte[] track2 = new byte[tk2.length];
            System.arraycopy(tk2.data, 0, track2, 0, tk2.length);
            cl_track2 = Utils.bcd2Str(track2);
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 5) {
            if (ClssExpressPay.getInstance().getTransPath() == 1) {
                ClssAmexApi.Clss_nGetTrackMapData_AE((byte) 0x02, tk2);
            }
            if (tk2.length == 0) {
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x0057, tk2);
            }
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 6) {
            ClssDPASApi.Clss_GetTLVDataList_DPAS(new byte[]{0x57}, (byte) 0x01, (byte) 60, tk2);
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 4) {
            if (ClssQuickPass.getInstance().getTransPath() == 3) {
                tk2.data = ImplEmv.getTlv(0x57);
                tk2.length = tk2.data.length;
            } else {
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x0057, tk2);
            }
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 1) {
            if (ClssJSpeedy.getInstance().getTransPath() == 11) {
                int ret = ClssJCBApi.Clss_GetTLVDataList_JCB(new byte[]{(byte) 0x9F, (byte) 0x6B}, (byte) 0x01, (byte) 60, tk2);
                if (ret != 0) {
                    ClssJCBApi.Clss_GetTLVDataList_JCB(new byte[]{0x57}, (byte) 0x01, (byte) 60, tk2);
                }
            } else {
                ClssJCBApi.Clss_GetTLVDataList_JCB(new byte[]{0x57}, (byte) 0x01, (byte) 60, tk2);
            }
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 9) {
            ClssJCBApi.Clss_GetTLVDataList_JCB(new byte[]{0x57}, (byte) 0x01, (byte) 60, tk2);
        }


        byte KeyVarType = 1; //EDUKPTKeyVar

        IPed objiPEd = DeviceImplNeptune.getInstance().getPed();


        String strInputText = cl_track2;
        String strInput = StringUtils.padRight(strInputText, 48, ' ');

        try {

            String strTrack22 = strInput.replace("F", " ");

            Log.e("After replacement = ", strTrack22);
            Log.e("HexStr striToHex = ", HexString.stringToHex(strTrack22));

            try {


                byte track2Data;
                if (mDUKPTFlag.equalsIgnoreCase("0")) {
                    track2Data = 3;
                } else {
                    track2Data = 1;
                }

                objiPEd.incDUKPTKsn(track2Data);

                DUKPTResult dukptResult = objiPEd.calcDUKPTDes(track2Data, KeyVarType, null,
                        HexUtil.hexStringToByteArray(HexString.stringToHex(strTrack22)),
                        EDUKPTDesMode.CBC_ENCRYPTION);

                String strKSN = LoyaltyApplication.getConvert().bcdToStr(dukptResult.getKsn());
                String strEncryptedTrack2 = LoyaltyApplication.getConvert().bcdToStr(dukptResult.getResult());
                track_data = strEncryptedTrack2;
                ksn = strKSN;

                Log.e("strTrack22", strEncryptedTrack2);
                Log.e("strKSN", strKSN);

            } catch (PedDevException e) {
                e.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //To get card holder name
        byte[] ByteCardHolderName = ImplEmv.getTlv(0x5F20);
        try {
            String utfByteArray = new String(ByteCardHolderName, "UTF-8");
            card_holder_name = utfByteArray;

        } catch (Exception e) {
            e.printStackTrace();
        }

        pan = TrackUtils.getPan(Utils.bcd2Str(tk2.data));

        Log.i("SwingCardActivity", "cvmType = " + cvmType);

        if (cvmType == 0x11)
            toConsumeActitivy(result, cvmType);
        else if (cvmType == 0x21)
            toConsumeActitivy(result, cvmType);
        else if (cvmType == 0x00) {
            if (result == 7) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == 3) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == 4) {
                Log.e("SwingCardActivity", " EMV_OFFLINE_DENIED");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Result", getResources().getString(R.string.offline_denied));
                setResult(RESULT_CANCELED, returnIntent);
                finishActivity();
            }

        } else {
            if (result == 7) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == 3) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == 4) {
                Log.e("SwingCardActivity", " EMV_OFFLINE_DENIED");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Result", getResources().getString(R.string.offline_denied));
                setResult(RESULT_CANCELED, returnIntent);
                finishActivity();
            }
        }
    }


    /**
     * Function - Shows the online prompt, completes the kernel flow and opens TradeResultActivity
     */
    private void toTradeResultActivity() {
        while (promptDialog == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptDialog = new CustomAlertDialog(SwingCardActivity.this, 4);
                    promptDialog.show();
                    promptDialog.setCancelable(false);
                    promptDialog.setTitleText(getString(R.string.prompt_online));
                }
            });
            SystemClock.sleep(3000);
        }
        Log.i("SwingCardActivity", "promptDialog dismiss");
        promptDialog.dismiss();
        if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 5) {

            int result = 0;
            byte[] aucRspCode = "00".getBytes();
            byte[] aucAuthCode = "123456".getBytes();
            int sgAuthDataLen = 5;
            byte[] sAuthData = null;
            sAuthData = Utils.str2Bcd("1234567890");
            byte[] sIssuerScript = Utils.str2Bcd("9F1804AABBCCDD86098424000004AABBCCDD");
            int sgScriptLen = 18;
            ClssExpressPay.getInstance().amexFlowComplete(result, aucRspCode, aucAuthCode, sAuthData, sgAuthDataLen, sIssuerScript, sgScriptLen);
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 1) {
            if (ClssJSpeedy.getInstance().getTransPath() == 12) {
                byte[] sIssuerScript = Utils.str2Bcd("9F1804AABBCCDD86098424000004AABBCCDD");
                int sgScriptLen = 18;
                ClssJSpeedy.getInstance().jcbFlowComplete(sIssuerScript, sgScriptLen);
            }
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 4) {
            if (ClssQuickPass.getInstance().getTransPath() == 3) {
                emv.CompleteContactEmvTrans();
            }
        }
        Log.i("SwingCardActivity", "Start TradeResultActivity");
        Intent intent = new Intent(SwingCardActivity.this, TradeResultActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("pan", pan);
        startActivity(intent);

    }

    /**
     * Function - Shows the offline prompt and opens TradeResultActivity
     */
    private void toTradeResultActivity_tc() {
        while (promptDialog == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptDialog = new CustomAlertDialog(SwingCardActivity.this, 4);
                    promptDialog.show();
                    promptDialog.setCancelable(false);
                    promptDialog.setTitleText(getString(R.string.prompt_offline));
                }
            });
            SystemClock.sleep(3000);
        }
        Log.i("SwingCardActivity", "promptDialog dismiss");
        promptDialog.dismiss();
        Log.i("SwingCardActivity", "Start TradeResultActivity");

        Intent intent = new Intent(SwingCardActivity.this, TradeResultActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("pan", pan);
        startActivity(intent);
    }

    private void toConsumeActitivy(int result, int cvmtype) {
        Intent intent = new Intent(SwingCardActivity.this, ConsumeActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("pan", pan);
        intent.putExtra("result", result);
        intent.putExtra("cvmtype", cvmtype);
        startActivityForResult(intent, 2);
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte tmpType = intent.getByteExtra("TYPE", (byte) -1);
            Log.i("SwingCardActivity", "BroadcastReceiver, readType=" + tmpType);
            serReadType.setrReadType(tmpType);
            if (tmpType == EReaderType.MAG.getEReaderType()) {
                Device.beepPromt();
                trackData1 = intent.getStringExtra("TRK1");
                trackData2 = intent.getStringExtra("TRK2");
                trackData3 = intent.getStringExtra("TRK3");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcad_pay);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        Intent mMerchantIntent = getIntent();

        try {
            mTerminalId = SaveUtils.getTerminalID("PREFERENCE", SwingCardActivity.this, "TERMINALID", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mMerchantId = SaveUtils.getMerchantID("PREFERENCE", SwingCardActivity.this, "MERCHANTID", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //call Dukpt key  flag
        mDUKPTFlag = com.selneno.utils.SaveUtils.getData("PREFERENCE", this, "DUKPTFLAG", "1");

        //check NFC status passed by the caller
        try {
            strCheckNFC = mMerchantIntent.getStringExtra("NFCSTATUS");
            if (strCheckNFC.equalsIgnoreCase("NO")) {
                findViewById(R.id.iv_untouch).setVisibility(View.GONE);
            }
            Log.e("NFCSTATUS - Swing", strCheckNFC);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NFCSTATU - Swing", e.getMessage());
        }

        mHomeButton = (RelativeLayout) findViewById(R.id.homeButton);
        mHomeButton.setOnClickListener(this);
        transaction = getIntent().getIntExtra("Type", 0);

        amount = mMerchantIntent.getStringExtra("amount");

        //add the other amount to the amount
        if (transaction == 11) {
            try {
                mOtherAmount = mMerchantIntent.getStringExtra("other_amount");
            } catch (Exception e) {
                e.printStackTrace();
                mOtherAmount = "0.00";
            }

            try {
                if (!mOtherAmount.equalsIgnoreCase("0.00")) {
                    amount = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(mOtherAmount));
                    amount = String.format("%.2f", Double.parseDouble(amount));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            }


        tv_amount.setText(amount);

        //findViewByid
        header_back = (ImageView) findViewById(R.id.ivBack);
        mRemoveCard = findViewById(R.id.removecardIV);
        mRemoveCard.setVisibility(View.GONE);
        ok_btn = findViewById(R.id.ok_btn);
        header_back.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        edtCardNo = findViewById(R.id.bank_card_number);

        serReadType.setrReadType(EReaderType.DEFAULT.getEReaderType());
        loadParam();

        DeviceManager.getInstance().setIDevice(DeviceImplNeptune.getInstance());
        Log.i("SwingCardActivity", "readerType 1 = " + readerType.getEReaderType());
        initClssTrans();
        mSearchCardThread = new SearchCardThread();
        Log.i("SwingCardActivity", "readerType 2 = " + readerType.getEReaderType());

        //开启检卡服务
        iDetectCard = new Intent(SwingCardActivity.this, OtherDetectCard.class);
        iDetectCard.putExtra("readType", readerType.getEReaderType());
        iDetectCard.putExtra("iccSlot", (byte) 0);

        startService(iDetectCard);
        ContextCompat.registerReceiver(this, br, new IntentFilter("ACTION_DETECT"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        startFlg = true;


        try {
            CallFrom = getIntent().getExtras().getInt("CallFrom");

        } catch (Exception e) {
            e.printStackTrace();
        }

        //To make a sound on card scan screen
        try {
            Device.beepPromt();
        } catch (Exception e) {
            e.printStackTrace();
        }


        //To Remove Card from the slot
        try {
            IDAL objiDal = DeviceImplNeptune.getInstance().getDal();
            while (myCardReaderHelper.getInstance().isCardAvailable(objiDal)) {
                Device.beepErr();
            }
        } catch (
                Exception e) {
            e.printStackTrace();

        }

        if (transaction == 99) {

            String getAuth_code = "";
            String getResponseCode = "";
            String getFailed_flag = "";


        }

        //To swipe or Insert card dialog box
        try {
            mCustomDialog = new CustomDialog(this, R.layout.layout_custom_insertswipe_dialog);
            mCustomDialog.show();
            mCustomDialog.startAnimation();
            mCustomDialog.isCanclable(true, mCustomDialog);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //刷卡线程启动
    @Override
    protected void onResume() {
        super.onResume();
        if (startFlg) {
            if (!mSearchCardThread.isAlive()) {
                mSearchCardThread.start();
            }
            startFlg = false;
        }
    }

    /**
     * 初始化非接内核并执行预处理
     */
    void initClssTrans() {
        transParam = new Clss_TransParam();
        transParam.ulAmntAuth = (long) Long.parseLong(amount.replace(".", ""));
        transParam.ulAmntOther = (long) 0;
        transParam.ulTransNo = (long) 1;
        transParam.ucTransType = 0x00;
        //Transaction Date
        String Transdate = LoyaltyApplication.getDal().getSys().getDate();
        System.arraycopy(Utils.str2Bcd(Transdate.substring(2, 8)), 0, transParam.aucTransDate, 0, 3);
        String Transtime = LoyaltyApplication.getDal().getSys().getDate();
        System.arraycopy(Utils.str2Bcd(Transtime.substring(8)), 0, transParam.aucTransTime, 0, 3);

        Log.i("SwingCardActivity", "transParam.aucTransDate: " + Utils.bcd2Str(transParam.aucTransDate));
        Log.i("SwingCardActivity", "transParam.aucTransTime: " + Utils.bcd2Str(transParam.aucTransTime));
        tmAidList = FileParse.getTmAidLists();
        preProcInfo = FileParse.getPreProcInfos();
//初始化
        entryPoint.coreInit();
        ClssPayWave.getInstance().coreInit();
        ClssPayPass.getInstance().coreInit((byte) 1);
        ClssExpressPay.getInstance().coreInit();
        ClssDPAS.getInstance().coreInit();
        ClssQuickPass.getInstance().coreInit();
        ClssJSpeedy.getInstance().coreInit();
        CassPure.getInstance().coreInit();

//设置参数
        ret = entryPoint.setConfigParam((byte) 0x36, false, tmAidList, preProcInfo);
        if (ret != 0) {
            showErr(ret);
            Log.e("SwingCardActivity", "setConfigParam ret = " + ret);
            return;
        }
        //预处理
        ret = entryPoint.preEntryProcess(transParam);
        if (ret != 0) {
            showErr(ret);
            Log.e("SwingCardActivity", "preEntryProcess ret = " + ret);
            return;
        }


    }


}
