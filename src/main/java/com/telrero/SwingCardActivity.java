/*
 * Runs the card-reading screen of a payment terminal. It starts a card-detect service and a
 * polling thread, then takes a swiped, inserted or tapped card through PIN entry, DUKPT encryption
 * of track 2 and collection of EMV tags into one TLV string. The poll result, or a fallback chosen
 * in showErr, picks one of three paths: starMagTrans, startEmvTrans or starPiccTrans. The
 * contactless path dispatches by kernel type to a startX method whose successProcess leads to
 * funStartContactLessTrasaction. Each path that finishes reading dispatches on the intent's Type:
 * 3 asks the host for void details, 6 returns the card data directly, and other Types save
 * reversal data and send a sale request whose reply arrives in saleResponseCallBack. Nearly all
 * progress lives in instance fields (amount, tracks, pan, ksn, track_data, pin_block, emvTags,
 * whichCardOption), so the order in which the worker threads set them matters.
 */
package com.telrero;

import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.dradanix.clssentrypoint.model.TransResult;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.dradanix.clssentrypoint.trans.ClssKernel;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.entity.PollingResult;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.jemv.clcommon.ClssTmAidList;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.clcommon.Clss_TransParam;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.R;
import com.telrero.abl.core.utils.TrackUtils;
import com.telrero.device.Device;
import com.telrero.device.myCardReaderHelper;
import com.telrero.service.serviceReadType;
import com.telrero.utils.HexUtil;
import com.telrero.view.dialog.CustomAlertDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.android.printing.HexString;
import com.pax.dal.IPed;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.emv.api.EMVCallback;
import com.repository.model.EnumTransactionList;
import com.telrero.utils.ClsGetCardType;
import com.telrero.utils.StringUtils;
import com.telrero.utils.Utils;
import com.telrero.view.DeviceImplNeptune;
import com.velneza.functions.SaveUtils;
import java.io.UnsupportedEncodingException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import com.dradanix.clsspaypass.trans.ClssPayPass;
import com.dradanix.clsspaywave.trans.ClssPayWave;
import com.repository.service_impl.GetVoidDetails;
import com.repository.service_impl.SaleCashTransactionRequest;
import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.telrero.utils.PromptMsg;
import android.app.Activity;
import com.dradanix.clssquickpass.trans.ClssQuickPass;
import com.pax.jemv.amex.api.ClssAmexApi;
import com.pax.jemv.dpas.api.ClssDPASApi;
import com.pax.jemv.jcb.api.ClssJCBApi;
import com.pax.jemv.paypass.api.ClssPassApi;
import com.pax.jemv.paywave.api.ClssWaveApi;
import com.pax.jemv.pure.api.ClssPUREApi;
import com.pax.jemv.qpboc.api.ClssPbocApi;
import com.dradanix.clssDPAS.trans.ClssDPAS;
import com.dradanix.clssexpresspay.trans.ClssExpressPay;
import com.dradanix.clssjspeedy.ClssJSpeedy;
import com.dradanix.clssjspeedy.model.Clss_JcbAidParam;
import com.pax.jemv.amex.model.CLSS_AEAIDPARAM;
import com.pax.jemv.clcommon.Clss_MCAidParam;
import com.pax.jemv.clcommon.Clss_VisaAidParam;
import com.pax.jemv.qpboc.model.Clss_PbocAidParam;
import com.telrero.pay.trans.callback.TradeCallback;
import com.telrero.utils.FileParse;
import java.util.Arrays;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import com.dradanix.clsspure.trans.CassPure;
import com.dradanix.clsspure.trans.model.Clss_PureAidParam;
import com.pax.dal.IDAL;
import com.pax.jemv.device.DeviceManager;
import com.telrero.service.OtherDetectCard;
import com.telrero.view.ConsumeActivity;
import android.os.Build;
import com.repository.model.EMVResponseData;
import com.repository.model.SaleResponseData;
import com.zalnetor.ReversalService;
import com.telrero.pay.constant.EUIParamKeys;
import java.util.ArrayList;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.repository.model.VoidResponseData;
import com.telrero.utils.ToastUtil;

/**
 * @ClassName SwingCardActivity
 * @Description 刷卡界面
 */
public class SwingCardActivity extends AppCompatActivity implements
        View.OnClickListener, SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback{
    private static final String TAG = "SwingCardActivity";
    private TextView tv_amount;
    private ImageView header_back;

    /**
     * Static flag read by returnCardData into the caller's result and reset to false by
     * voidResponseCallBack; anything else that sets it does so from outside this activity.
     */
    public static boolean isPinEntered = false;
    private Button ok_btn;
    private EditText edtCardNo;
    /**
     * EMV Variables for Card Reading Option
     **/
    private static final int READ_CARD_OK = 1;
    /**
     * handleMessage below acts on READ_CARD_OK and READ_CARD_CANCEL. READ_CARD_CANCEL is sent from
     * showErr, stopService, onTransactionCancelled and from SearchCardThread on a cancel or
     * timeout. READ_CARD_ERR is sent when polling throws a device exception.
     */
    private static final int READ_CARD_CANCEL = 2;
    private static final int READ_CARD_ERR = 3;
    private static final int READ_CARD_PAUSE = 4;


    private EReaderType readerType = null;            //刷卡状态枚举 CTL:非接 ICC:接触 MAG：刷卡MAG。。。。
    /**
     * Set by loadParam from bit 0x08 of the card search mode byte.
     */
    private boolean supportManual = false;
    private boolean startFlg = false;            //用于控制页面打开时是否自动swipcard；
    /**
     * Cleared through setStatusFlg at the start of each starPiccTrans loop pass; getStatusFlg is
     * public so other classes can read it.
     */
    private boolean statusFlg = false;
    /**
     * Shared result code. It is written by initClssTrans, starPiccTrans and by startVIS, startMC,
     * startqpboc, startDPAS, startJCB and startPure, which set it and then return it. startAE and
     * startConlssPBOC use a local of the same name and leave this field alone.
     */
    private int ret = 0;
    private CustomAlertDialog promptDialog;
    /**
     * Filled by SearchCardThread from myCardReaderHelper.polling. The handler's READ_CARD_OK case
     * reads its reader type, so that case needs a finished poll before it runs.
     */
    private PollingResult pollingResult;
    /**
     * Static reader type of the card being processed. It is set to MAG, ICC or PICC when a path
     * starts and read by showErr, starPiccTrans and funStartContactLessTrasaction to pick
     * fallbacks and tag sources. startConlssPBOC switches it to ICC partway through a contactless
     * transaction.
     */
    private static EReaderType readerMode;


    /**
     * Singleton contactless entry point. initClssTrans configures it in onCreate and starPiccTrans
     * runs it. Its out parameters (ucKernType, sAID, iAIDLen) later choose the kernel method and
     * the AID parameters each kernel method looks up.
     */
    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
    /**
     * Contact EMV engine, created fresh by startEmvTrans and startConlssPBOC. saleResponseCallBack
     * and toTradeResultActivity reuse it to complete the same chip transaction, so one of the two
     * creators must have run before them.
     */
    private ImplEmv emv;

	//Sale data
    private boolean fallback = false;
    /**
     * Terminal AID list and pre-processing info loaded from FileParse in initClssTrans.
     * starPiccTrans passes them to setConfigParam again whenever it reconfigures the entry point
     * before a retry.
     */
    ClssTmAidList[] tmAidList;
    Clss_PreProcInfo[] preProcInfo;
    /**
     * Contactless transaction parameters built in initClssTrans. preEntryProcess receives them on
     * every retry, and their date and time bytes become timeDate and timeDate1 in prepareEMVTags.
     */
    Clss_TransParam transParam;

    private Handler handler1;

    /**
     * Intent for the OtherDetectCard service, built in onCreate. funStartCardReadingAgian restarts
     * the service with it and onStop stops it with the platform stopService(Intent).
     */
    Intent iDetectCard;

    String pan;
    /**
     * Track strings from the detect service's ACTION_DETECT broadcast (TRK1, TRK2, TRK3), stored
     * only when the broadcast reports a MAG read. starMagTrans, prepareMagTags and
     * onActivityResult split trackData2 on "=", and trackData1 is split on "^" for the cardholder
     * name.
     */
    String trackData1, trackData2, trackData3;
    /**
     * TLV string built by concate: each call appends tag, two-character length and value, all in
     * hex. It starts empty and becomes icc_data and the emv_tags returned to the caller.
     * connectToServerForTxnAuthentication clears it for swipe reads.
     */
    String emvTags = "";
    /**
     * Contact/contactless indicator sent in SaleCashTransactionRequest; it is computed in
     * connectToServerForTxnAuthentication.
     */
    String StrISContactLes = "";
    String masked_pan;
    /**
     * The request does not send this tip field: connectToServerForTxnAuthentication declares its
     * own local tip.
     */
    String amount, tip = "303030303030303030303030";
    String systrace = "000001";
    String timeDate = "", timeDate1 = "";
    String ksn = "", track_data = "", card_holder_name = "";
    /**
     * Card results gathered by whichever read path ran. Each stays "" until set, and every value
     * sent to the host or returned to the caller is read from these fields, with spaces removed at
     * the point of use.
     */
    String pin_block = "", icc_data = "", emvAPPLName = "", emvAID = "", emvTVR = "", emvTSI = "", emvTC = "", emvCVMR = "";

    /**
     * Raw CARD_SEARCH_MODE byte from the intent. loadParam splits it into the manual-entry bit and
     * readerType.
     */
    private byte mode;

    /**
     * Singleton holding the reader type last reported by the detect service's broadcast.
     * starPiccTrans resets it to DEFAULT before each entry attempt, and showErr reads it to tell
     * whether a swipe arrived while a tap failed.
     */
    public serviceReadType serReadType = serviceReadType.getInstance();
    SimpleDateFormat datetime;
    SimpleDateFormat datetime1;
    Date d;
    Date d1;
    /**
     * The caller's transaction kind, an EnumTransactionList ordinal from the CallFrom extra. It
     * picks the reversal preference key, the cashback 9F03 branch and ReversalService.kindOf. It
     * stays 0 when the extra is missing; isLegacyCaller checks only whether the extra is present.
     */
    int CallFrom;

    /**
     * Static text naming the read path (the swipe_txn, chip_txn or nfc_txn resource string), set
     * when a card is detected. It picks branches in saleResponseCallBack and the ResponseCallFrom
     * value returned to the caller.
     */
    public static String whichCardOption = null;

    /**
     * The intent's Type extra. startEmvTrans maps 2, 3, 5, 6 and 11 to EMV transaction numbers. 3
     * leads to the void lookup, 6 returns card data without the host, 11 adds other_amount to
     * amount, and 98/99 complete a chip transaction without polling for a card.
     */
    private int transaction;
    private String cardType = "";

	//set the intent recieving data
    private String mMerchantId = "";

    private String mTerminalId = "";

    /**
     * Polling thread. It is created in onCreate, started once by onResume, replaced by
     * funStartCardReadingAgian and interrupted by stopService.
     */
    public SearchCardThread mSearchCardThread;
    /**
     * Read from other_amount only when Type is 11. The PURCHASE_CASHBACK branches call
     * equalsIgnoreCase on it, so they rely on Type 11 having set it.
     */
    private String mOtherAmount;
    /**
     * The insert/swipe or remove-card animation dialog. funShowErrorDialog and removeCard reuse or
     * replace it, the request paths dismiss it, and onStop hides whatever is showing.
     */
    private CustomDialog mCustomDialog;
    private ImageView mRemoveCard;
    private String mTag9f27_Crypto = "";
    /**
     * NFCSTATUS extra. "NO" hides the tap icon, and the value is also passed to polling and to
     * every TradeCallback.
     */
    private String strCheckNFC = "";
    private RelativeLayout mHomeButton;
    /**
     * Offline flag copied from GetPinEmv in saleResponseCallBack and returned to the caller as
     * isOfflineTrans.
     */
    private String mIsOfflineTransaction = "";
    public static String ISSUER_VOIDTAGS;
    /**
     * 9F5B issuer-script-result TLV built in saleResponseCallBack for the RUPAY card types.
     * returnChipResult returns it, and it stays null for other cards.
     */
    private String mStr9F5BTag = null;
    private TransResult mTransResult;
    /**
     * DUKPTFLAG preference, default "1". In every encryption step "0" selects DUKPT key index 3
     * instead of 1.
     */
    private String mDUKPTFlag;

    /**
     * Static, so the threads started from the handler, SearchCardThread and showErr all see the
     * same current reader type.
     */
    public static void setReadType(EReaderType type) {
        readerMode = type;
    }

    public static EReaderType getReadType() {
        return readerMode;
    }

    public void setStatusFlg(boolean bstatusFlg) {
        statusFlg = bstatusFlg;
    }

    public boolean getStatusFlg() {
        return statusFlg;
    }

    /**
     * Created by a field initializer, so it binds to the looper of the thread that builds the
     * activity (the main thread) and handleMessage runs there. READ_CARD_OK repeats
     * SearchCardThread's own dispatch by reader type. READ_CARD_CANCEL stops polling and closes
     * the internal contactless reader.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READ_CARD_OK:
                    try {
                        Device.beepPromt();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Each read path starts on a new worker thread, so the blocking kernel calls
                    // and sleeps inside it do not run on the main thread that handles these
                    // messages.
                    if (pollingResult.getReaderType() == EReaderType.MAG) {
                        whichCardOption = SwingCardActivity.this.getString(R.string.swipe_txn);
                        setReadType(EReaderType.MAG);
                        Log.i(TAG, " EReaderType.MAG");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                starMagTrans();
                            }
                        }).start();

                    } else if (pollingResult.getReaderType() == EReaderType.ICC) {
                        whichCardOption = SwingCardActivity.this.getString(R.string.chip_txn);
                        setReadType(EReaderType.ICC);
                        Log.i(TAG, " EReaderType.ICC");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startEmvTrans();
                            }
                        }).start();
                    } else if (pollingResult.getReaderType() == EReaderType.PICC) {
                        whichCardOption = SwingCardActivity.this.getString(R.string.nfc_txn);
                        setReadType(EReaderType.PICC);
                        Log.i(TAG, " EReaderType.PICC");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    starPiccTrans();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception thrown anywhere in the contactless flow ends
                                    // the screen as RESULT_CANCELED with the tap_error_ text.
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("Result", getResources().getString(R.string.tap_error_));
                                    setResult(RESULT_CANCELED, returnIntent);
                                    finishActivity();
                                }
                            }
                        }).start();
                    }
                    break;


                case READ_CARD_CANCEL:
                    Log.i("TAG", "SEARCH CARD CANCEL");
                    try {
                        // Pause and stop the polling helper, then close the internal contactless
                        // reader; a PiccDevException from close is only logged.
                        myCardReaderHelper.getInstance().setIsPause(true);
                        myCardReaderHelper.getInstance().stopPolling();
                        LoyaltyApplication.getDal().getPicc(EPiccType.INTERNAL).close();
                    } catch (PiccDevException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Confirmation state for showPan: 0 while waiting, 1 after confirm, 6 after cancel.
     * starMagTrans sets it back to 0 before PIN entry.
     */
    int magRet;

    /**
     * Swipe path, run on a worker thread. It needs trackData2 from the ACTION_DETECT broadcast. It
     * masks the PAN and rejects a chip card read by swipe unless fallback is set, showing the chip
     * dialog and searching again. Otherwise it opens ConsumeActivity for an online PIN, and the
     * flow continues in onActivityResult with request code 1, which calls prepareMagTags.
     */
    private void starMagTrans() {
        // The PAN is everything before the "=" separator. For a made-up track
        // "1234567890123456=2512201..." pan is "1234567890123456".
        pan = trackData2.split("=")[0];
        Log.e("Track2", trackData2);
        try {
            // maskString gets start 6 and end length minus 4, so for a 16-digit PAN the span from
            // 6 to 12 is replaced with '*'.
            masked_pan = HexUtil.maskString(pan, 6,
                    pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First digit of the service code (after the YYMM expiry); 2 means a chip card
        int isChip = Integer.parseInt(trackData2.split("=")[1].substring(4, 5));
        Log.e("iChip", isChip + "");
        // With the example track, the text after "=" is "2512201...", so substring(4, 5) is "2".
        // Without fallback the user is asked to use the chip and the method returns before PIN
        // entry. After a failed chip read fallback is true and the swipe continues.
        if (isChip == 2 && !fallback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    funShowErrorDialog(getResources().getString(R.string.chip_error_use_chip));
                }
            });
            return;
        }
        /** Transaction by Mag Card reading **/

        magRet = 0;

        // Online PIN with no offline tries left; the answer comes back through onActivityResult
        // with request code 1.
        showEnterPin(this, pan, true, 0);

    }

    /**
     * Restarts card detection after an error dialog. It stops polling, waits one second, restarts
     * OtherDetectCard and starts a new SearchCardThread, because a Thread that has run cannot be
     * started again.
     */
    void funStartCardReadingAgian() {
        stopService();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        /** Starting Service for Card Reading **/
        startService(iDetectCard);
        startFlg = true;
        /** Restarting the card search thread **/
        mSearchCardThread = new SearchCardThread();
        mSearchCardThread.start();
        // startFlg is raised and lowered around the start of the new thread, so the next onResume
        // check sees false and does not start it a second time.
        startFlg = false;

    }

    /**
     * Shows a one-button error dialog with an error beep. Confirming re-shows the insert/swipe
     * dialog and calls funStartCardReadingAgian, so each error reported this way returns the
     * screen to card search instead of finishing it.
     */
    void funShowErrorDialog(String errMsg) {
        CustomAlertDialog dialog = new CustomAlertDialog(this, 1);
        dialog.setTitleText(errMsg);
        dialog.show();
        Device.beepErr();
        dialog.showConfirmButton(true);
        dialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                dialog.dismiss();
                try {
                    // Reuses the insert/swipe dialog when it exists but is hidden; in any other
                    // case, no dialog yet or one still showing, a new one is created.
                    if (mCustomDialog != null && !mCustomDialog.isShowing()) {
                        mCustomDialog.show();
                        mCustomDialog.startAnimation();
                        mCustomDialog.isCanclable(true, mCustomDialog);
                    } else {
                        mCustomDialog = new CustomDialog(SwingCardActivity.this,
                                R.layout.layout_custom_insertswipe_dialog);
                        mCustomDialog.show();
                        mCustomDialog.startAnimation();
                        mCustomDialog.isCanclable(true, mCustomDialog);
                    }
                } catch (Exception e) {
                }
                // Exceptions from the dialog code above are swallowed, so card reading restarts
                // even if the dialog could not be shown.
                funStartCardReadingAgian();
            }
        });
    }

    /**
     * Dialog built by showPan; a non-null value tells the showPan loop the dialog already exists.
     */
    CustomAlertDialog panDialog = null;
    private static ConditionVariable cv;

    /**
     * Blocking poll that shows the PAN and expiry in a confirm dialog and waits for the user.
     * Every 3 seconds it posts the dialog creation while magRet is 0 and no dialog exists. Once a
     * button has set magRet to 1 or 6, it dismisses the dialog and returns. Because of the sleeps
     * it has to run on a worker thread.
     */
    private void showPan() {

        while (true) {
            // runOnUiThread runs the creation later, so the 3-second sleep gives it time to assign
            // panDialog before the next check.
            if (magRet == 0 && panDialog == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Start showPan");
                        String exp = TrackUtils.getExpDate(trackData2);
                        panDialog = new CustomAlertDialog(SwingCardActivity.this, 2);
                        panDialog.setTitleText(pan);
                        panDialog.setTimeout(60);
                        panDialog.setContentText(exp);
                        panDialog.show();
                        panDialog.showCancelButton(true);
                        panDialog
                                .setCancelClickListener(new CustomAlertDialog.OnCustomClickListener() {
                                    @Override
                                    public void onClick(
                                            CustomAlertDialog alertDialog) {
                                        magRet = 6;
                                    }
                                });
                        panDialog.showConfirmButton(true);
                        panDialog
                                .setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
                                    @Override
                                    public void onClick(
                                            CustomAlertDialog alertDialog) {
                                        magRet = 1;
                                    }
                                });
                    }
                });
            } else if (magRet != 0) {
                Log.i(TAG, "panDialog dismiss");
                panDialog.dismiss();
                break;
            }
            SystemClock.sleep(3000);
        }

    }

    /**
     * Builds a 12-digit amount by dropping the decimal point and left-padding with zeros: "12.50"
     * becomes "1250" and then "000000001250". A value that already has 12 or more digits is
     * returned without padding.
     */
    String convertAmount(String amount) {
        if (amount.contains(".")) {
            amount = amount.replace(".", "");
        }

        int len = amount.length();
        for (int i = 0; i < 12 - len; i++) {
            amount = "0" + amount;
        }
        Log.e("New Amount", amount);
        return amount;
    }

    /**
     * Contact chip path, run on a worker thread. It puts the amount and transaction numbers on a
     * new ImplEmv and runs startContactEmvTrans. A -5 return sets the emv_app_block result and
     * finishes. -6, -1, -2, -4 and -9 set fallback and ask for a swipe, and -3 and CARD_DENIED
     * show an error and restart the search. The remaining codes go to the PIN-cancel check and
     * then to prepareEMVTags.
     */
    private void startEmvTrans() {
        emv = new ImplEmv(this);
        Log.e("OLD Amount", amount);
        emv.amount = amount;
        // Amount in minor units: "12.50" gives 1250. An amount written without a decimal point,
        // such as "12", would give 12.
        emv.ulAmntAuth = Long.parseLong(amount.replace(".", ""));
        Log.i(TAG, "transParam.ulAmntAuth:" + emv.ulAmntAuth);
        emv.ulAmntOther = 0;

        /** Starting Contact EMV TXN **/
        try {

            // Type 2 runs as EMV transaction type 0, Type 3 as 3, Type 5 as 1, Type 6 as 6, and
            // Type 11 as type 9 with transaction number 9. Any other Type leaves ImplEmv's own
            // defaults.
            if (transaction == 2) {
                emv.ulTransNo = 2;
                emv.ucTransType = 0;
            } else if (transaction == 3) {
                emv.ulTransNo = 3;
                emv.ucTransType = 3;
            } else if (transaction == 5) {
                emv.ulTransNo = 5;
                emv.ucTransType = 1;
            } else if (transaction == 6) {
                emv.ulTransNo = 6;
                emv.ucTransType = 6;
            } else if (transaction == 11) {
                emv.ulTransNo = 9;
                emv.ucTransType = 9;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Blocks this worker thread until the contact EMV kernel returns its result code.
        int ret = emv.startContactEmvTrans();
        Log.i(TAG, "startContactEmvTrans ret= " + ret);

        if (ret == -5) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Result", getResources().getString(R.string.emv_app_block));
            setResult(RESULT_CANCELED, returnIntent);
            finishActivity();
        }


        /** Chip read failed: fall back to swipe **/
        if (ret == -6 || ret == -1 || ret == -2 || ret == -4 || ret == -9) {
            // fallback is set on the UI thread before the dialog appears. The next swipe of this
            // card then passes starMagTrans's chip check, and prepareMagTags marks icc_data as
            // "fallback".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fallback = true;
                    funShowErrorDialog(getResources().getString(R.string.chip_error_use_mag));
                }
            });
        }
        /** Callback for getting Card Block message **/
        else if (ret == -3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    funShowErrorDialog(getResources().getString(R.string.emv_card_block));
                }
            });
        }
        /** Callback for getting Card Denied message **/
        else if (ret == ImplEmv.CARD_DENIED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    funShowErrorDialog(getResources().getString(R.string.emv_card_denied));
                }
            });
        }
        else {
            String isCancle = "";
            try {
                // GetPinEmv holds the PIN outcome of the kernel run. "YES" means PIN entry was
                // cancelled; null is treated as not cancelled.
                isCancle = GetPinEmv.getInstance().getIsCancle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isCancle == null) {
                isCancle = "";
            }
            // A void (Type 3) continues whatever happened to the PIN. Other Types continue after a
            // cancelled PIN only for the listed BINs.
            if (isCancle.equalsIgnoreCase("YES") && (transaction != 3)) {
                /** PIN entry cancelled: only cards in these BIN ranges continue **/
                byte[] track2 = ImplEmv.getTlv(0x57);
                // Track 2 from the chip as BCD digits. The PAN ends at the "D" separator, and its
                // first six digits form binrange.
                String strTrack2 = LoyaltyApplication.getConvert().bcdToStr(track2);
                long binrange = Integer.parseInt(strTrack2.split("D")[0].substring(0, 6));

                // binrange is tested against each listed inclusive range. For example 621500 lies
                // in 621120–621829 and goes on to prepareEMVTags, while 400000 matches none and
                // ends the screen with user_cancel.
                if ((binrange >= 620003 && binrange <= 620003) || (binrange >= 620009 && binrange <= 620011) ||
                        (binrange >= 620013 && binrange <= 620013) || (binrange >= 620015 && binrange <= 620017) ||
                        (binrange >= 620019 && binrange <= 620019) || (binrange >= 620021 && binrange <= 620021) ||
                        (binrange >= 620024 && binrange <= 620024) || (binrange >= 620035 && binrange <= 620035) ||
                        (binrange >= 620037 && binrange <= 620041) || (binrange >= 620043 && binrange <= 620043) ||
                        (binrange >= 620046 && binrange <= 620046) || (binrange >= 620048 && binrange <= 620048) ||
                        (binrange >= 620050 && binrange <= 620056) || (binrange >= 620058 && binrange <= 620064) ||
                        (binrange >= 620067 && binrange <= 620068) || (binrange >= 620070 && binrange <= 620070) ||
                        (binrange >= 620072 && binrange <= 620073) || (binrange >= 620076 && binrange <= 620077) ||
                        (binrange >= 620079 && binrange <= 620079) || (binrange >= 620081 && binrange <= 620082) ||
                        (binrange >= 620085 && binrange <= 620091) || (binrange >= 620093 && binrange <= 620094) ||
                        (binrange >= 620096 && binrange <= 620096) || (binrange >= 620101 && binrange <= 620082) ||
                        (binrange >= 620103 && binrange <= 620103) || (binrange >= 620105 && binrange <= 620108) ||
                        (binrange >= 620110 && binrange <= 620110) || (binrange >= 620114 && binrange <= 620114) ||
                        (binrange >= 620118 && binrange <= 620118) || (binrange >= 620120 && binrange <= 620120) ||
                        (binrange >= 620123 && binrange <= 620126) || (binrange >= 620129 && binrange <= 620129) ||
                        (binrange >= 620131 && binrange <= 620132) || (binrange >= 620134 && binrange <= 620134) ||
                        (binrange >= 620136 && binrange <= 620136) || (binrange >= 620138 && binrange <= 620144) ||
                        (binrange >= 620146 && binrange <= 620150) || (binrange >= 620152 && binrange <= 620153) ||
                        (binrange >= 620155 && binrange <= 620156) || (binrange >= 620158 && binrange <= 620159) ||
                        (binrange >= 620161 && binrange <= 620163) || (binrange >= 620175 && binrange <= 620175) ||
                        (binrange >= 620180 && binrange <= 620181) || (binrange >= 620183 && binrange <= 620187) ||
                        (binrange >= 620190 && binrange <= 620194) || (binrange >= 620196 && binrange <= 620200) ||
                        (binrange >= 620202 && binrange <= 620211) || (binrange >= 620213 && binrange <= 620214) ||
                        (binrange >= 620218 && binrange <= 620218) || (binrange >= 620220 && binrange <= 620221) ||
                        (binrange >= 620223 && binrange <= 620226) || (binrange >= 620228 && binrange <= 620236) ||
                        (binrange >= 620239 && binrange <= 620239) || (binrange >= 620242 && binrange <= 620242) ||
                        (binrange >= 620244 && binrange <= 620251) || (binrange >= 620253 && binrange <= 620254) ||
                        (binrange >= 620256 && binrange <= 620257) || (binrange >= 620259 && binrange <= 620259) ||
                        (binrange >= 620262 && binrange <= 620268) || (binrange >= 620271 && binrange <= 620299) ||
                        (binrange >= 620500 && binrange <= 620599) || (binrange >= 620614 && binrange <= 621109) ||
                        (binrange >= 621120 && binrange <= 621829) || (binrange >= 621840 && binrange <= 621859) ||
                        (binrange >= 621870 && binrange <= 621877) || (binrange >= 621879 && binrange <= 621879) ||
                        (binrange >= 621890 && binrange <= 621975) || (binrange >= 622126 && binrange <= 623796) ||
                        (binrange >= 623798 && binrange <= 627081) || (binrange >= 628183 && binrange <= 628998) ||
                        (binrange >= 629030 && binrange <= 629440) || (binrange >= 638888 && binrange <= 638888) ||
                        (binrange >= 685800 && binrange <= 685800) || (binrange >= 810000 && binrange <= 817199) ||
                        (binrange >= 601382 && binrange <= 601382) || (binrange >= 601428 && binrange <= 601428) ||
                        (binrange >= 602907 && binrange <= 602907) || (binrange >= 602969 && binrange <= 602969) ||
                        (binrange >= 603265 && binrange <= 603265) || (binrange >= 603367 && binrange <= 603367) ||
                        (binrange >= 603601 && binrange <= 603601) || (binrange >= 603694 && binrange <= 603694) ||
                        (binrange >= 603708 && binrange <= 603708) || (binrange >= 621977 && binrange <= 621977) ||
                        (binrange >= 632062 && binrange <= 632062) || (binrange >= 690750 && binrange <= 690759) ||
                        (binrange >= 900105 && binrange <= 900105) || (binrange >= 900205 && binrange <= 900205) ||
                        (binrange >= 900300 && binrange <= 900309) || (binrange >= 905920 && binrange <= 905929) ||
                        (binrange >= 911100 && binrange <= 911199) || (binrange >= 940001 && binrange <= 940001) ||
                        (binrange >= 940003 && binrange <= 940003) || (binrange >= 940010 && binrange <= 940010) ||
                        (binrange >= 940013 && binrange <= 940013) || (binrange >= 940015 && binrange <= 940015) ||
                        (binrange >= 940018 && binrange <= 940018) || (binrange >= 940020 && binrange <= 940021) ||
                        (binrange >= 940023 && binrange <= 940023) || (binrange >= 940027 && binrange <= 940028) ||
                        (binrange >= 940030 && binrange <= 940031) || (binrange >= 940035 && binrange <= 940035) ||
                        (binrange >= 940037 && binrange <= 940037) || (binrange >= 940039 && binrange <= 940040) ||
                        (binrange >= 940046 && binrange <= 940050) || (binrange >= 940055 && binrange <= 940056) ||
                        (binrange >= 940061 && binrange <= 940063) || (binrange >= 940066 && binrange <= 940066) ||
                        (binrange >= 940068 && binrange <= 940068) || (binrange >= 940073 && binrange <= 940074) ||
                        (binrange >= 955100 && binrange <= 955100) || (binrange >= 955550 && binrange <= 955550) ||
                        (binrange >= 955590 && binrange <= 955593) || (binrange >= 955880 && binrange <= 955882) ||
                        (binrange >= 955888 && binrange <= 955888) || (binrange >= 955990 && binrange <= 955999) ||
                        (binrange >= 966666 && binrange <= 966666) || (binrange >= 968807 && binrange <= 968809) ||
                        (binrange >= 984300 && binrange <= 984303) || (binrange >= 990027 && binrange <= 990027) ||
                        (binrange >= 998800 && binrange <= 998802)) {
                    prepareEMVTags();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Result", getResources().getString(R.string.user_cancel));
                    setResult(RESULT_CANCELED, returnIntent);
                    finishActivity();
                }
            } else {
                prepareEMVTags();
            }

        }
    }


    /**
     * Collects the chip transaction's card data after the contact kernel finishes. It encrypts
     * track 2 with DUKPT into track_data and ksn, masks the PAN, and reads display fields such as
     * TVR, AID, TSI and the cryptogram. It appends the EMV tags to emvTags through concate. The
     * resulting icc_data and encrypted track are saved as reversal preferences before the
     * UI-thread dispatch on Type, so connectToServerForTxnAuthentication and any later
     * ReversalService can read them back.
     */
    public void prepareEMVTags() {

        byte[] track2 = ImplEmv.getTlv(0x57); //GET CARD NUMBER WITH EXP DATE
        byte[] ByteCardHolderName = ImplEmv.getTlv(0x5F20); //GET CARD HOLDER NAME

        try {
            // The cardholder name comes from tag 5F20 first. It is replaced below by the name in
            // trackData1 when an earlier swipe broadcast left one.
            if (ImplEmv.getTlv(0x5F20) != null) {
                card_holder_name = new String((ByteCardHolderName), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        byte PedKeyIndex = 1;
        byte keyIdx = 1;

        IPed objiPEd = DeviceImplNeptune.getInstance().getPed();

        // bcdToStr turns the packed track 2 into hex digits with "D" as separator and possible "F"
        // padding; the F characters become spaces below.
        String strTrack2 = LoyaltyApplication.getConvert().bcdToStr(track2);

        // Track 2 is padded with spaces to 48 characters, then converted to hex and back to bytes
        // for the encryption. 48 is a whole number of 8-byte DES blocks, which CBC mode works on.
        String strTrack22 = StringUtils.padRight(strTrack2, 48, ' ');

        try {

            strTrack22 = strTrack22.replace("F", " ");


            try {
                // DUKPTFLAG "0" moves the DUKPT slot from 1 to 3. keyIdx stays 1 and is passed as
                // the key-variant argument.
                if (mDUKPTFlag.equalsIgnoreCase("0")) {
                    PedKeyIndex = 3;
                }

                // The KSN is advanced before each encryption, so each transaction uses the next
                // DUKPT key. The KSN returned with the result is the one the host needs to decrypt
                // track_data.
                objiPEd.incDUKPTKsn(PedKeyIndex);
                DUKPTResult result = objiPEd.calcDUKPTDes(PedKeyIndex, keyIdx, null, HexUtil.hexStringToByteArray(HexString.stringToHex(strTrack22)),
                        EDUKPTDesMode.CBC_ENCRYPTION);

                String strKSN = LoyaltyApplication.getConvert().bcdToStr(result.getKsn());
                String strEncryptedTrack2 = LoyaltyApplication.getConvert().bcdToStr(result.getResult());

                track_data = strEncryptedTrack2;
                ksn = strKSN;
            } catch (PedDevException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The plain PAN is the part of the chip track 2 before "D". It stays in pan for local use,
        // while masked_pan is what goes to the host and the caller.
        pan = strTrack2.split("D")[0];
        try {
            masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The card scheme name is looked up from the first six characters of the masked PAN,
            // which are not masked. It is sent with the request and returned with the card data.
            cardType = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Takes the name between the first and second "^" of the swipe track 1. With no swipe
            // data trackData1 is null, the exception is logged, and the 5F20 name stays.
            card_holder_name = trackData1.split("\\^")[1];

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("MaskPanNumber :", masked_pan);
        Log.i("SwingCardActivity", "Start TradeResultActivity");
        String ARQC = null, TVR = null, AID = null, AppLable = null, AppName = null, TSI = null, TC = null, ATC = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // One ByteArray serves every EMVGetTLVData call. Each read is copied out, by the length
        // the call left, into a new array before the next call overwrites it.
        ByteArray byteArray = new ByteArray();
        Log.i("SwingCardActivity", "entryPoint.getOutParam().ucKernType = " + entryPoint.getOutParam().ucKernType);


        EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);//Tag 9F26-AC - Application Cryptogram
        byte[] tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        ARQC = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x95, byteArray);//Tag 95-TVR - Terminal Verification Results
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvTVR = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x4F, byteArray);//Tag 4F - Application Identifier
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvAID = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x50, byteArray);//Tag AppLable - Application Label
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        AppLable = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F12, byteArray);//Tag 9F12 - Application Preferred Name
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

        EMVCallback.EMVGetTLVData((short) 0x9B, byteArray);//Tag 9B  - Transaction Status Information
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvTSI = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);//Tag  9F26 - Application Cryptogram
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvTC = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F36, byteArray);//Tag  9F36 - ATC
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        ATC = Utils.bcd2Str(tagBytes);

        // Date and time come from transParam as filled in initClssTrans: three BCD bytes each,
        // read back as six digits.
        timeDate = Utils.bcd2Str(transParam.aucTransDate);
        timeDate1 = Utils.bcd2Str(transParam.aucTransTime);


        // The PIN block is taken from GetPinEmv and cleared there, so a later read cannot pick it
        // up again. A missing PIN becomes "".
        pin_block = GetPinEmv.getInstance().getPinData();
        GetPinEmv.getInstance().setPinData("");

        if (pin_block == null) {
            pin_block = "";
        }

        EMVCallback.EMVGetTLVData((short) 0x5F2A, byteArray);//Tag  5F2A - Transaction Currency Code
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String strCurrencyCode = Utils.bcd2Str(tagBytes);
        concate("5F2A", strCurrencyCode);

        EMVCallback.EMVGetTLVData((short) 0x82, byteArray);  //Tag 82 - AIP
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String strApplicationInterchange = Utils.bcd2Str(tagBytes);
        concate("82", strApplicationInterchange);

        EMVCallback.EMVGetTLVData((short) 0x8E, byteArray);  //Tag 8E - CVM LIST
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String str8E = Utils.bcd2Str(tagBytes);
        concate("8E", str8E);

        EMVCallback.EMVGetTLVData((short) 0x5F34, byteArray);//Tag  5F34 - PAN Sequence Number
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String panSequenceNymber = Utils.bcd2Str(tagBytes);

        // 5F34 is left out of emvTags when its hex text contains sixteen zeros in a row.
        if (!panSequenceNymber.contains("0000000000000000")) {
            concate("5F34", panSequenceNymber);
        }

        EMVCallback.EMVGetTLVData((short) 0x50, byteArray);  //Tag 50) - Application Label
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_APP_LABEL = Utils.bcd2Str(tagBytes);

        try {
            // emvAPPLName keeps the label as text decoded from the bytes, while TAG_APP_LABEL
            // keeps the hex form for the TLV item.
            emvAPPLName = new String((tagBytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        concate("50", TAG_APP_LABEL);


        EMVCallback.EMVGetTLVData((short) 0x84, byteArray);  //Tag 84) - Dedicated File Name
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String dfName = Utils.bcd2Str(tagBytes);
        concate("84", dfName);


        EMVCallback.EMVGetTLVData((short) 0x95, byteArray); // Tag 95) - TVR
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TVR = Utils.bcd2Str(tagBytes);
        concate("95", TAG_TVR);

        EMVCallback.EMVGetTLVData((short) 0x9A, byteArray);// Tag 9A) - Transaction Date
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TRANSACTION_DATE = Utils.bcd2Str(tagBytes);
        concate("9A", TAG_TRANSACTION_DATE);

        EMVCallback.EMVGetTLVData((short) 0x9C, byteArray); //Tag 9C) - Transaction Type
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TRANSACTION_TYPE = Utils.bcd2Str(tagBytes);
        concate("9C", TAG_TRANSACTION_TYPE);

        EMVCallback.EMVGetTLVData((short) 0x9F02, byteArray); // Tag 9F02) - Amount, Authorised (numeric)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_AMOUNT_AUTHORISED_NUM = Utils.bcd2Str(tagBytes);
        concate("9F02", TAG_AMOUNT_AUTHORISED_NUM);

        EMVCallback.EMVGetTLVData((short) 0x9F03, byteArray); //Tag 9F03) - Amount, Other (numeric)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        Utils.bcd2Str(tagBytes);

        // Amount, Other is only sent for cashback purchases
        if (CallFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
            // For a cashback with a non-zero other amount, 9F03 is the 12-digit form of
            // mOtherAmount: "2.50" gives "000000000250". In every other case it is twelve zeros.
            if (!mOtherAmount.equalsIgnoreCase("0.00")) {
                String OtherAMount = convertAmount(mOtherAmount);
                concate("9F03", OtherAMount);
            } else {
                concate("9F03", "000000000000");
            }

        } else {
            concate("9F03", "000000000000");
        }


        EMVCallback.EMVGetTLVData((short) 0x9F09, byteArray);  //  Tag 9F09) - Application Version Number (terminal)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_APP_VERSION_NUMBER1 = Utils.bcd2Str(tagBytes);
        concate("9F09", TAG_APP_VERSION_NUMBER1);

        EMVCallback.EMVGetTLVData((short) 0x9F10, byteArray);  //Tag 9F10) - Issuer Application Data
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_ISSUER_APP_DAT = Utils.bcd2Str(tagBytes);
        concate("9F10", TAG_ISSUER_APP_DAT);

        EMVCallback.EMVGetTLVData((short) 0x9F1A, byteArray);   //Tag 9F1A) - Terminal Country code
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_COUNTRY_CODE = Utils.bcd2Str(tagBytes);
        concate("9F1A", TAG_TERMINAL_COUNTRY_CODE);

        EMVCallback.EMVGetTLVData((short) 0x9F1E, byteArray); //Tag 9F1E) - Interface Device (IFD) Serial Number
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_SERIAL_NUMBER = Utils.bcd2Str(tagBytes);
        concate("9F1E", TAG_SERIAL_NUMBER);

        EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);  //Tag 9F26) - Application Cryptogram (AC)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_APP_CRYPTOGRAM = Utils.bcd2Str(tagBytes);
        concate("9F26", TAG_APP_CRYPTOGRAM);

        EMVCallback.EMVGetTLVData((short) 0x9F27, byteArray); //Tag 9F27) - CID (cryptogram information data)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_CRYPT_INFO_DATA = Utils.bcd2Str(tagBytes);
        concate("9F27", TAG_CRYPT_INFO_DATA);
        mTag9f27_Crypto = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F33, byteArray); //Tag 9F33) - Terminal Capabilities
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_CAPABILITIES = Utils.bcd2Str(tagBytes);
        concate("9F33", TAG_TERMINAL_CAPABILITIES);

        EMVCallback.EMVGetTLVData((short) 0x9F1D, byteArray);  // Tag 9F1D) - Terminal Risk Management Data
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_RISK_DAT = Utils.bcd2Str(tagBytes);
        concate("9F1D", TAG_TERMINAL_RISK_DAT);


        EMVCallback.EMVGetTLVData((short) 0x9F34, byteArray);   //Tag 9F34) - CVM Results
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_CH_VERIF_METHOD_RESULT = Utils.bcd2Str(tagBytes);
        concate("9F34", TAG_CH_VERIF_METHOD_RESULT);

        EMVCallback.EMVGetTLVData((short) 0x9F35, byteArray);  //Tag 9F35) -Terminal Type
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_TYPE = Utils.bcd2Str(tagBytes);
        concate("9F35", TAG_TERMINAL_TYPE);

        EMVCallback.EMVGetTLVData((short) 0x9F36, byteArray);   //Tag  9F36 - ATC
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_ATC = Utils.bcd2Str(tagBytes);
        concate("9F36", TAG_ATC);

        EMVCallback.EMVGetTLVData((short) 0x9F37, byteArray); // Tag 9F37) - Unpredictable Number
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_UNPREDICTABLE_NUMBER = Utils.bcd2Str(tagBytes);
        concate("9F37", TAG_UNPREDICTABLE_NUMBER);

        EMVCallback.EMVGetTLVData((short) 0x9F22, byteArray); //Tag 9F22
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        Utils.bcd2Str(tagBytes);

        // icc_data takes the whole emvTags TLV string as it stands after the last tag.
        icc_data = emvTags;

        // Swing Card start saving EMV Tag Values
        try {
            // REVERSALTAGSVALUE stores icc_data, and REVERSALTAGS stores the KSN followed by the
            // encrypted track, both with spaces removed. connectToServerForTxnAuthentication and
            // saleResponseCallBack read them back to build reversal requests.
            SaveUtils.saveReversalTagValue("PREFERENCE", this, "REVERSALTAGSVALUE", icc_data);
            SaveUtils.saveReversalTags("PREFERENCE", this, "REVERSALTAGS", ksn.replace(" ", "") + track_data.replace(" ", ""));
        } catch (Exception e) {
            Log.e("MainActivityExcep", Log.getStackTraceString(e));

        }
        // This runs on startEmvTrans's worker thread, so the network request and the result
        // handling are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 3 looks up void details and Type 6 returns the card data as it is. Other
                // Types stop card detection first and then send the sale request.
                if (transaction == 3) {
                    connectToServerToGetVoidDetails();

                } else if (transaction == 6) {

                    returnPrepaidData();


                } else {

                    stopService();
                    connectToServerForTxnAuthentication();
                }
            }

        });
    }


	/**
	 * Swipe counterpart of prepareEMVTags, called from onActivityResult after the PIN screen, so
	 * it runs on the UI thread. It masks the PAN, encrypts trackData2 with DUKPT and takes the PIN
	 * block. It appends whatever the EMV kernel currently holds for the listed tags to emvTags. It
	 * then marks icc_data as "fallback" or "" and dispatches on Type as the chip path does.
	 */
	public void prepareMagTags() {

		pan = trackData2.split("=")[0];

		try {

			masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			cardType = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {

			card_holder_name = trackData1.split("\\^")[1];

		} catch (Exception e) {

			e.printStackTrace();

		}

		//perform DUKPT
		IPed objiPEd = DeviceImplNeptune.getInstance().getPed();
		// The swipe track uses "=" as its separator; after padding to 48 characters it is replaced
		// with "D", the separator the chip path's track 2 carries.
		String strTrack22 = StringUtils.padRight(trackData2, 48, ' ');
		strTrack22 = strTrack22.replace("=", "D");

		try {
			try {
				byte keyIndex;
				if (mDUKPTFlag.equalsIgnoreCase("0")) {
					keyIndex = 3;
				} else {
					keyIndex = 1;
				}
				// Same DUKPT order as prepareEMVTags: advance the KSN, then encrypt with CBC using
				// the chosen slot and key variant 1.
				objiPEd.incDUKPTKsn(keyIndex);
				DUKPTResult result = objiPEd.calcDUKPTDes(keyIndex, (byte) 1, null, HexUtil.hexStringToByteArray(HexString.stringToHex(strTrack22)), EDUKPTDesMode.CBC_ENCRYPTION);
				String strKSN = LoyaltyApplication.getConvert().bcdToStr(result.getKsn());
				String strEncryptedTrack2 = LoyaltyApplication.getConvert().bcdToStr(result.getResult());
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

		// As in prepareEMVTags, the PIN block from the PIN screen is taken and cleared in
		// GetPinEmv.
		pin_block = GetPinEmv.getInstance().getPinData();
		GetPinEmv.getInstance().setPinData("");
		if (pin_block == null) {
			pin_block = "";
		}

		String ARQC = null;
		String AID = null;
		String AppLable = null;
		String ATC = null;

		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ByteArray byteArray = new ByteArray();
		Log.i(SwingCardActivity.class.getSimpleName(), "entryPoint.getOutParam().ucKernType = " + entryPoint.getOutParam().ucKernType);
		// 9F26
		EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);
		byte[] tagBytes = new byte[byteArray.length];

//		 5F2A
		EMVCallback.EMVGetTLVData((short) 0x5F2A, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String strCurrencyCode = Utils.bcd2Str(tagBytes);

		concate("5F2A", strCurrencyCode);

		//5F34
		EMVCallback.EMVGetTLVData((short) 0x5F34, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String panSequenceNymber = Utils.bcd2Str(tagBytes);

		concate("5F34", panSequenceNymber);

//		 50
		EMVCallback.EMVGetTLVData((short) 0x50, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String TAG_APP_LABEL = Utils.bcd2Str(tagBytes);

		concate("50", TAG_APP_LABEL);

//		 84
		EMVCallback.EMVGetTLVData((short) 0x84, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String EMV_INVALID_CERTIFICATE = Utils.bcd2Str(tagBytes);

		concate("84", EMV_INVALID_CERTIFICATE);

//		 95
		EMVCallback.EMVGetTLVData((short) 0x95, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String TAG_TVR = Utils.bcd2Str(tagBytes);

		concate("95", TAG_TVR);

//		 9A
		EMVCallback.EMVGetTLVData((short) 0x9A, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String TAG_TRANSACTION_DATE = Utils.bcd2Str(tagBytes);

		concate("9A", TAG_TRANSACTION_DATE);

//		 9C
		EMVCallback.EMVGetTLVData((short) 0x9C, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TRANSACTION_TYPE = Utils.bcd2Str(tagBytes);

		concate("9C", TAG_TRANSACTION_TYPE);

//		 9F02
		EMVCallback.EMVGetTLVData((short) 0x9F02, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_AMOUNT_AUTH_NUM = Utils.bcd2Str(tagBytes);

		concate("9F02", TAG_AMOUNT_AUTH_NUM);

//		 9F03
		EMVCallback.EMVGetTLVData((short) 0x9F03, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_AMOUNT_OTHER_NUM = Utils.bcd2Str(tagBytes);

		concate("9F03", TAG_AMOUNT_OTHER_NUM);

//		 9F09
		EMVCallback.EMVGetTLVData((short) 0x9F09, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_APP_VERSION_NUMBER = Utils.bcd2Str(tagBytes);

		concate("9F09", TAG_APP_VERSION_NUMBER);

//		 9F10
		EMVCallback.EMVGetTLVData((short) 0x9F10, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_ISSUER_APP_DAT = Utils.bcd2Str(tagBytes);

		concate("9F10", TAG_ISSUER_APP_DAT);


//		 9F1A
		EMVCallback.EMVGetTLVData((short) 0x9F1A, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_COUNTRY_CODE = Utils.bcd2Str(tagBytes);

		concate("9F1A", TAG_TERMINAL_COUNTRY_CODE);

//		 9F1E
		EMVCallback.EMVGetTLVData((short) 0x9F1E, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_SERIAL_NUMBER = Utils.bcd2Str(tagBytes);
		concate("9F1E", TAG_SERIAL_NUMBER);

//		 9F26
		EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_APP_CRYPTOGRAM = Utils.bcd2Str(tagBytes);
		concate("9F26", TAG_APP_CRYPTOGRAM);

//		 9F27
		EMVCallback.EMVGetTLVData((short) 0x9F27, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_CRYPT_INFO_DATA = Utils.bcd2Str(tagBytes);
		concate("9F27", TAG_CRYPT_INFO_DATA);

//		 9F33
		EMVCallback.EMVGetTLVData((short) 0x9F33, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_CAPABILITIES = Utils.bcd2Str(tagBytes);
		concate("9F33", TAG_TERMINAL_CAPABILITIES);

//		 9F1D
		EMVCallback.EMVGetTLVData((short) 0x9F1D, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_RISK_DAT = Utils.bcd2Str(tagBytes);
		concate("9F1D", TAG_TERMINAL_RISK_DAT);

//		 9F34
		EMVCallback.EMVGetTLVData((short) 0x9F34, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_CH_VERIF_METHOD_RESULT = Utils.bcd2Str(tagBytes);

		concate("9F34", TAG_CH_VERIF_METHOD_RESULT);

//		 9F35
		EMVCallback.EMVGetTLVData((short) 0x9F35, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_TYPE = Utils.bcd2Str(tagBytes);

		concate("9F35", TAG_TERMINAL_TYPE);

//		 9F36
		EMVCallback.EMVGetTLVData((short) 0x9F36, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_ATC = Utils.bcd2Str(tagBytes);

		concate("9F36", TAG_ATC);

//		 9F37
		EMVCallback.EMVGetTLVData((short) 0x9F37, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_UNPREDICTABLE_NUMBER = Utils.bcd2Str(tagBytes);

		concate("9F37", TAG_UNPREDICTABLE_NUMBER);

//		 9F53
		EMVCallback.EMVGetTLVData((short) 0x9F53, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TRANSACTION_CATEGORY_CODE = Utils.bcd2Str(tagBytes);

		concate("9F53", TAG_TRANSACTION_CATEGORY_CODE);

		// For swipes icc_data does not carry emvTags: it is the text "fallback" after a failed
		// chip read, and empty otherwise.
		if (fallback) {
			icc_data = "fallback";
		} else {
			icc_data = "";

		}
		// This already runs on the UI thread, so the dispatch is made directly, without
		// runOnUiThread.
		if (transaction == 3) {

			connectToServerToGetVoidDetails();

		} else if (transaction == 6) {

			returnPrepaidData();

		} else {
			stopService();
			connectToServerForTxnAuthentication();
		}
	}

	/**
	 * Returns the amount without "." and left-padded with zeros to 12 digits, as
	 * convertAmount(String) does.
	 */
	String convertAmount(String amount, int lenght) {
		if (amount.contains(".")) {
			amount = amount.replace(".", "");
		}
		int len = amount.length();
		for (int i = 0; i < 12 - len; i++)
			amount = "0" + amount;

		return amount;
	}


	/**
	 * Type 6 result: hands the masked PAN, the name, the KSN with spaces removed and the encrypted
	 * track to the caller as RESULT_OK, without contacting the host. Card detection is stopped
	 * first.
	 */
	private void returnPrepaidData() {

		stopService();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("masked_pan", masked_pan);
		returnIntent.putExtra("cardHolderName", card_holder_name);
		returnIntent.putExtra("ksn", ksn.replace(" ", ""));
		returnIntent.putExtra("track_data", track_data);

		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Void path for Type 3. Callers without CallFrom get the card data instead. Otherwise the
	 * scheme is looked up from the BIN. "MAESTRO" is refused with a message and the screen stays
	 * open. Other cards request void details using the terminal ID and masked PAN, with this
	 * activity as the VoidResponseCallBack.
	 */
	private void connectToServerToGetVoidDetails() {
		if (isLegacyCaller()) { returnCardData(); return; }

		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		String finalCardtypeStr = "";

		try {
			finalCardtypeStr = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
		} catch (Exception e) {
			e.printStackTrace();
			finalCardtypeStr = "";
		}

		if (finalCardtypeStr.equalsIgnoreCase("MAESTRO")) {
			ConstantDeclaration.showMessageDialog(this, "Void not allow for Maestro");
		} else {
			// Without a network connection the screen ends with net_connection_unavailable rather
			// than queuing the request.
			if (BasicFunctions.isInternetAvailable(this)) {

				GetVoidDetails getVoidDetails = new GetVoidDetails(SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null), masked_pan, getString(R.string.platform_type), this, this);
				getVoidDetails.execute();

			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Result", getString(R.string.net_connection_unavailable));
				setResult(RESULT_CANCELED, returnIntent);
				finishActivity();
			}
		}
	}

	/**
	 * Sale path for Types other than 3 and 6. Callers without CallFrom get the raw card data.
	 * Otherwise a pipe-separated reversal record is saved under a key chosen by CallFrom and the
	 * message fields are assembled. SaleCashTransactionRequest then runs on the thread pool with
	 * this activity as its callback, so the reply arrives in saleResponseCallBack.
	 */
	private void connectToServerForTxnAuthentication() {
		if (isLegacyCaller()) { returnCardData(); return; }
		Log.e(SwingCardActivity.class.getSimpleName(), "connectToServerForTxnAuthentication");
		Context mContext = this;
		if (CallFrom == EnumTransactionList.COP.ordinal()) {

			// The reversal record fields are: terminal ID | merchant ID | masked PAN | the text
			// "null" (string concatenation of a null) | read path | app version | REVERSALTAGS |
			// REVERSALTAGSVALUE | a space. COP, SALE and PRE_AUTH each use their own preference
			// key; any other CallFrom value saves nothing.
			com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", mContext, "CASH_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null) + "|" + masked_pan + "|" + null + "|" + whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", mContext, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", mContext, "REVERSALTAGSVALUE", " ") + "| ");

		} else if (CallFrom == EnumTransactionList.SALE.ordinal()) {

			com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", mContext, "REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null) + "|" + masked_pan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + mContext.getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", mContext, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", mContext, "REVERSALTAGSVALUE", " ") + "| ");

		} else if (CallFrom == EnumTransactionList.PRE_AUTH.ordinal()) {
			com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", mContext, "PRE_AUTH_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null) + "|" +
					masked_pan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", mContext, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", mContext, "REVERSALTAGSVALUE",
					" ") + "| ");
		}

		try {

			// For swipes emvTags is emptied; the request itself sends icc_data, which
			// prepareMagTags set.
			if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
				emvTags = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		String TimeDate, Systrace, TimeDate1;

		// Local date as MMdd and time as HHmmss from the device clock when the request is sent.
		// These are separate from the kernel's transParam date used in prepareEMVTags.
		SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
		SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
		Date d = new Date();
		Date d1 = new Date();
		TimeDate = datetime.format(d);
		TimeDate1 = datetime1.format(d1);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Systrace is read from the default shared preferences, "0" when absent; this method does
		// not change it.
		Systrace = preference.getString("Systrace", "0");
		// A local tip of "000000" is sent; for PURCHASE_CASHBACK it is replaced by the
		// other-amount text.
		String tip = "000000";
		try {
			// The indicator is chosen from the kernels' transaction paths. A PayPass path of 5
			// gives "2" and 6 gives "1". A PayWave path of 3, 2, 4, 9 or 10 gives "1", and path 1
			// gives "2". Anything else, or an exception, gives "0".
			if (ClssPayPass.getInstance().getTransPath() == 5) {
				StrISContactLes = "2";
				Log.e("", "StrISContactLes CLSS_MC_MAG : 2");
			} else if (ClssPayPass.getInstance().getTransPath() == 6) {
				StrISContactLes = "1";
				Log.e("", "StrISContactLes CLSS_MC_MCHIP : 1");
			} else if (ClssPayWave.getInstance().getTransPath() == 3 ||
					ClssPayWave.getInstance().getTransPath() == 2 ||
					ClssPayWave.getInstance().getTransPath() == 4 ||
					ClssPayWave.getInstance().getTransPath() == 9 ||
					ClssPayWave.getInstance().getTransPath() == 10) {
				StrISContactLes = "1";
				Log.e("", "StrISContactLes CLSS_VISA_CHIP : 1");
			} else if (ClssPayWave.getInstance().getTransPath() == 1) {
				StrISContactLes = "2";
				Log.e("", "StrISContactLes CLSS_VISA_MSD : 2");
			} else {
				Log.e("Else StrISContactLes", "0");
				StrISContactLes = "0";
			}
		} catch (Exception e) {
			Log.e("", "Exception StrISContactLes : 0");
			StrISContactLes = "0";
		}

		// the value found above is always overridden with "1"
		StrISContactLes = "1";
		if (CallFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
			tip = mOtherAmount;
		}
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		// KSN that belongs to the PIN block, from GetPinEmv. It is sent alongside the track KSN,
		// and a missing value becomes "".
		String strPinKSN = GetPinEmv.getInstance().getKSNData();
		strPinKSN = (strPinKSN == null) ? "" : strPinKSN;

		// the additional data the screen asked for (ADDITIONAL_DATA "1"), sent as field 18
		String additionalData = getIntent().getStringExtra("additional_data");
		if (BasicFunctions.isInternetAvailable(this)) {

			// The request carries the masked PAN, amount, tip, Systrace, date and time, track KSN
			// and encrypted track, name, PIN block, icc_data, the display tags and the card type,
			// mostly with spaces removed. The channel text is "mPOS_" followed by the read path.
			SaleCashTransactionRequest txnRqst = new SaleCashTransactionRequest(SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null), SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null), masked_pan.replace(" ", ""), amount, tip, Systrace, TimeDate, TimeDate1, ksn.replace(" ", ""), track_data.replace(" ", ""), card_holder_name, pin_block, icc_data.replace(" ", ""), emvAPPLName.replace(" ", ""), emvAID.replace(" ", ""), emvTVR.replace(" ", ""), emvTSI.replace(" ", ""), cardType, "", additionalData == null ? "" : additionalData, "mPOS" + "_" + whichCardOption, getResources().getString(R.string.app_verno), this, this, CallFrom, StrISContactLes, strPinKSN);
			txnRqst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Result", getString(R.string.net_connection_unavailable));
			setResult(RESULT_CANCELED, returnIntent);
			finishActivity();
		}

	}

	/**
	 * Appends one TLV item to emvTags: the tag text, the value's byte count (hex characters
	 * divided by 2) in hex padded with "0" to two characters, then the value. For 9F02 with
	 * "000000001250", 12 / 2 = 6 is the length written. A null value throws inside the try, and
	 * emvTags is left as it was.
	 */
	void concate(String TagNo, String s) {
		try {
			emvTags = emvTags + TagNo + com.velneza.functions.BasicFunctions.PaddString(Integer.toHexString(s.length() / 2), "0", 2, true) + s;
		} catch (Exception e) {

		}
	}


    /**
     * Shows the non-cancellable online prompt from a worker thread and then dismisses it. It posts
     * the dialog creation and sleeps 4 seconds per pass until the posted code has set
     * promptDialog. A dialog left from an earlier call is dismissed straight away.
     */
    private void toOnlineProc() {
        Date startDate = new Date(System.currentTimeMillis());
        while (true) {
            Date endDate = new Date(System.currentTimeMillis());
            long diff = endDate.getTime() - startDate.getTime();
            if (promptDialog != null) break;
            Log.i("SwingCardActivity", "toOnlineProc promptDialog == null");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptDialog = new CustomAlertDialog(SwingCardActivity.this, 4);
                    promptDialog.show();
                    promptDialog.setCancelable(false);
                    promptDialog.setTitleText(getString(R.string.prompt_online));
                }
            });
            SystemClock.sleep(4000);
        }
        Log.i("SwingCardActivity", "promptDialog dismiss");
        promptDialog.dismiss();
    }

	
		/**
		 * Contactless path, run on a worker thread. It runs the entry point and, on -48, reapplies
		 * the configuration and pre-processing before retrying, up to 20 passes. On success it
		 * hands the card to the kernel method for ucKernType. Kernel returns of -48 or -40 repeat
		 * the whole loop, and -11 on a tap shows tap_error_ and restarts the search. Other
		 * non-zero results go to showErr, which may switch to a swipe or chip read.
		 */
		private void starPiccTrans() {

        // Counts loop passes; the 20-pass limit is checked only on the entryProcess -48 branch.
        int i = 0;
        while (true) {
            i++;
            Log.e("SwingCardActivity", "i  = " + i);
            setStatusFlg(false);
            // Clears the reader type reported by the broadcast, so showErr can tell whether a
            // swipe arrived during this attempt.
            serReadType.setrReadType(EReaderType.DEFAULT.getEReaderType());
            ret = entryPoint.entryProcess();
            Log.e("SwingCardActivity", "RET1  = " + ret);
            if (ret != 0) {
                if (ret == -48) {
					
					//循环20次后放弃
                    if (i == 20) {
                        showErr(ClssEntryPoint.TRY_AGAIN);
                        return;
                    }
					
                    // Reconfigures with the same option byte as initClssTrans ((byte) 54 equals
                    // 0x36), then pre-processes again before the next entry attempt.
                    ret = entryPoint.setConfigParam((byte) 54, false, tmAidList, preProcInfo);
                    Log.e("SwingCardActivity", "RET2  = " + ret);
					
					//出错后显示出错信息
                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "setConfigParam ret = " + ret);
                        return;
                    }
					
                    ret = entryPoint.preEntryProcess(transParam);
                    Log.e("SwingCardActivity", "RET3  = " + ret);
					//出错后显示出错信息
                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "preEntryProcess ret = " + ret);

                        return;
                    }

                    continue;
                } else {
					
					//showErr 显示出错信息，error
					//如果ReadType为刷卡模式，转到刷卡模式
					//setResult 申请返回数据
                    showErr(ret);
                    Log.e("SwingCardActivity", "entryProcess ret = " + ret);
                    return;
                }
            } else {
                // Kernel types 1, 2, 3, 4, 5, 6 and 9 go to startJCB, startMC, startVIS,
                // startqpboc, startAE, startDPAS and startPure. Each one continues into
                // successProcess on success, so the rest of the card flow runs inside this call.
                switch (ClssEntryPoint.getInstance().getOutParam().ucKernType) {
                    case 1:
                        ret = startJCB();
                        break;
                    case 2:
                        ret = startMC();
                        break;
                    case 3:
                        ret = startVIS();
                        break;
                    case 4:
                        ret = startqpboc();
                        break;
                    case 5:
                        ret = startAE();
                        break;
                    case 6:
                        ret = startDPAS();
                        break;
                    case 9:
                        ret = startPure();
                        break;
                    // An unknown kernel reports UNKNOWN_KERNEL through showErr. ret still holds
                    // the 0 from entryProcess, so the loop ends without a second showErr.
                    default:
                        Log.e("SwingCardActivity", "KernType error, type = " + entryPoint.getOutParam().ucKernType);
                        showErr(ClssEntryPoint.UNKNOWN_KERNEL);
                        break;
                }
                Log.e("SwingCardActivity", "RET4 " + ret);
                // A kernel return of -48 or -40 sets the entry point up again and restarts the
                // loop with a new entry process.
                if (ret == -48 || ret == -40) {
                    ret = entryPoint.setConfigParam((byte) 54, false, tmAidList, preProcInfo);

                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "setConfigParam ret = " + ret);
                        return;
                    }
                    ret = entryPoint.preEntryProcess(transParam);

                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "preEntryProcess ret = " + ret);
                        return;
                    }

                    continue;
                }

                // A -11 on a tap shows tap_error_ through funShowErrorDialog, which restarts the
                // search when the user confirms.
                if (ret == -11 && getReadType().getEReaderType() == EReaderType.PICC.getEReaderType()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("NFC", "test");
                            if (ret == -11) {
                                funShowErrorDialog(getResources().getString(R.string.tap_error_));
                            } else {
                                funShowErrorDialog(getResources().getString(R.string.chip_error_use_chip));
                            }
                        }
                    });
                    return;
                }
            }
            break;
        }
        // Any other non-zero kernel result goes to showErr.
        if (ret != 0) {
            showErr(ret);
            return;
        }
    }


    /**
     * Ends or redirects a failed read. It first cancels polling through the handler. If the failed
     * attempt was a tap and the detect service has since reported a MAG read, it starts the swipe
     * path; a -11 tap result starts the contact chip path instead. Otherwise, including when no
     * reader type is set yet, it finishes as RESULT_CANCELED with PromptMsg's text for the code.
     */
    private void showErr(int ret) {
        handler.sendEmptyMessage(READ_CARD_CANCEL);
        //NFC 失败，走MAG EMV
        if (getReadType() != null) {
            // With a reader type set, the calling thread sleeps 300 ms before serReadType is read;
            // when called from initClssTrans that thread is the UI thread.
            SystemClock.sleep(300);
            Log.i("SwingCardActivity", "getReadType=" + getReadType().getEReaderType());
            Log.i("SwingCardActivity", "readType=" + serReadType.getrReadType());
            if (getReadType().getEReaderType() == EReaderType.PICC.getEReaderType()) {
                if (serReadType.getrReadType() == EReaderType.MAG.getEReaderType()) {
                    setReadType(EReaderType.MAG);
                    Log.i("SwingCardActivity", " EReaderType.MAG");
                    new Thread(new Runnable() {
                        public void run() {
                            starMagTrans();

                        }
                    }).start();

                    return;
                }
                if (ret == -11) {
                    setReadType(EReaderType.ICC);
                    Log.i("SwingCardActivity", " EReaderType.ICC");
                    new Thread(new Runnable() {
                        public void run() {
                            startEmvTrans();
                        }
                    }).start();
                    return;
                }
            }

        }

        String msg = PromptMsg.getErrorMsg(ret);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", msg);
        setResult(RESULT_CANCELED, returnIntent);
        finishActivity();
    }


    /**
     * Calls this class's stopService (not the platform one) before finishing, so polling and the
     * contactless reader are stopped with the screen.
     */
    private void finishActivity() {
        stopService();
        finish();
    }

    /**
     * Type 99 (after the host approved) and 98 (no usable reply): ends the chip card's transaction
     * with the host's response code ("issuerResponseCode", "00" when left out) and issuer script.
     * RESULT_OK when the card accepts it.
     */
    private void writeIssuerScript() {
        // For Type 98 the code is "" rather than null, so the "00" default applies only to Type 99
        // with no issuerResponseCode extra.
        String code = transaction == 98 ? "" : getIntent().getStringExtra("issuerResponseCode");
        String[] result = new ImplEmv(this).CompleteContactEmvTrans("", code == null ? "00" : code, getIntent().getStringExtra("issuerScript"));
        // Element 0 of CompleteContactEmvTrans's result is the numeric transaction result,
        // compared below with TransResult's online and offline approval values.
        int issuerResult = Integer.parseInt(result[0]);
        setResult(issuerResult == TransResult.EMV_ONLINE_APPROVED || issuerResult == TransResult.EMV_OFFLINE_APPROVED ? RESULT_OK : RESULT_CANCELED);
        finishActivity();
    }

    /** Older screens start this one on request code 1 without CallFrom and send to the host themselves. */
    private boolean isLegacyCaller() {
        return !getIntent().hasExtra("CallFrom");
    }

    /** Returns the card data to such a screen, as returnPrepaidData does for Type 6, and finishes. */
    private void returnCardData() {
        Intent returnIntent = new Intent();
        // Spaces are removed from the masked PAN, KSN, track and tag strings, and the card type is
        // looked up again from the first six characters.
        returnIntent.putExtra("masked_pan", masked_pan.replace(" ", ""));
        returnIntent.putExtra("cardHolderName", card_holder_name);
        returnIntent.putExtra("isPinEntered", isPinEntered);
        returnIntent.putExtra("cardType", ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6)));
        returnIntent.putExtra("ksn", ksn.replace(" ", ""));
        returnIntent.putExtra("track_data", track_data.replace(" ", ""));
        returnIntent.putExtra("pin_block", pin_block);
        returnIntent.putExtra("emv_tags", icc_data.replace(" ", ""));
        returnIntent.putExtra("emv_AID", emvAID.replace(" ", ""));
        returnIntent.putExtra("emv_TSI", emvTSI.replace(" ", ""));
        returnIntent.putExtra("emv_TVR", emvTVR.replace(" ", ""));
        returnIntent.putExtra("emv_CVMR", emvCVMR);
        returnIntent.putExtra("emv_APPLName", emvAPPLName.replace(" ", ""));
        returnIntent.putExtra("emvTc", emvTC);
        returnIntent.putExtra("fallback", fallback);
        setResult(RESULT_OK, returnIntent);
        finishActivity();
    }


    /**
     * Final step of a contactless read, reached from successProcess or, after the PIN screen, from
     * onActivityResult with request code 2. It takes the PIN block and reads the display tags
     * (cryptogram, TVR, AID, TSI, ATC) through the API of the kernel that ran. For kernel types 2
     * and 3 it also appends the full tag set. It then dispatches on Type on the UI thread, unless
     * PIN entry was cancelled.
     */
    private void funStartContactLessTrasaction(final String pan, final String Amount) {
        String ARQC = null, AppLable = null, ATC = null;
        // The amount argument replaces the amount field, which the sale request later sends.
        amount = Amount;

        try {
            masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cardType = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
        } catch (Exception e) {
            e.printStackTrace();
        }

        pin_block = GetPinEmv.getInstance().getPinData();
        GetPinEmv.getInstance().setPinData("");
        if (pin_block == null) {
            pin_block = "";
        }

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int iRet;
        ByteArray dataOut = new ByteArray();

        Log.i("SwingCardActivity", "entryPoint.getOutParam().ucKernType = " + entryPoint.getOutParam().ucKernType);

        if (getReadType() == EReaderType.PICC) {
            if (entryPoint.getOutParam().ucKernType == 2) {
                // Each Clss_GetTLVDataList_MC call names one tag, and its second argument is the
                // tag's byte count (0x02 for 9F26, 0x01 for 95). dataOut is reused, and each read
                // is copied out by its length.
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                iRet = ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);
                Log.i("Clss_TLV_MC iRet 0x95", iRet + "");
                Log.i("Clss_GetTLV_MC TVR 0x95", emvTVR + "");

                /*AID*/
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);

                /*APPLABLE*/
                tagsToRead = new byte[]{(byte) 0x50};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);

                /*APPLNAME*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                // emvAPPLName is set to the card type name, not to the 9F12 bytes read just
                // before.
                emvAPPLName = cardType;

                /*TSI*/
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);

                /*TC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);

                /*ATC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);
                // Appends the full TLV set to emvTags and sets icc_data; the tag and data
                // arguments are overwritten inside.
                funGetICCDataForContactless(tagValue, dataOut, "MASTER");

            } else if (entryPoint.getOutParam().ucKernType == 3) {
                // Reads on the Wave kernel use a single-tag getter that takes the tag as a short.
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F26, dataOut);
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x95, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x4F, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x50, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F12, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAPPLName = cardType;
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9B, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F26, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F36, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);
                funGetICCDataForContactless(tagValue, dataOut, "MASTER");
            } else if (entryPoint.getOutParam().ucKernType == 5) {
                // For kernel types 5, 6, 4 on path 2, 1 and 9 only the display fields are filled
                // here; icc_data keeps whatever value it had before.
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F26, dataOut);
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x95, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x4F, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x50, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F12, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAPPLName = new String(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9B, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F26, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F36, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);
            } else if (entryPoint.getOutParam().ucKernType == 6) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);

                /*AID*/
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);

                /*APPLABLE*/
                tagsToRead = new byte[]{(byte) 0x50};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);

                /*APPLNAME*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAPPLName = new String(tagValue);

                /*TSI*/
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);

                /*TC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);

                /*ATC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);

            } else if (entryPoint.getOutParam().ucKernType == 4
                    && ClssQuickPass.getInstance().getTransPath() == 2) {
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F26, dataOut);
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x95, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x4F, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x50, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F12, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAPPLName = new String(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9B, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F26, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F36, dataOut);
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);
            } else if (entryPoint.getOutParam().ucKernType == 1) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                // The reads on the JCB and PURE kernels use a new ByteArray for each tag instead
                // of reusing dataOut.
                dataOut = new ByteArray();
                iRet = ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);
                Log.i("Clss_TLV_MC iRet 0x95", iRet + "");
                Log.i("Clss_GetTLV_MC TVR 0x95", emvTVR + "");

                /*AID*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);

                /*APPLABLE*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x50};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);

                /*APPLNAME*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAPPLName = new String(tagValue);

                /*TSI*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);

                /*TC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);

                /*ATC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);

            } else if (entryPoint.getOutParam().ucKernType == 9) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ARQC = Utils.bcd2Str(tagValue);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                dataOut = new ByteArray();
                iRet = ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(tagValue);
                Log.i("Clss_TLV_MC iRet 0x95", iRet + "");
                Log.i("Clss_GetTLV_MC TVR 0x95", emvTVR + "");

                /*AID*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAID = Utils.bcd2Str(tagValue);

                /*APPLABLE*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x50};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                AppLable = new String(tagValue);

                /*APPLNAME*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvAPPLName = new String(tagValue);

                /*TSI*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(tagValue);

                /*TC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                emvTC = Utils.bcd2Str(tagValue);

                /*ATC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                tagValue = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
                ATC = Utils.bcd2Str(tagValue);
            }
        }
        // Tags are read from the contact engine when the read type is ICC, or when the qPBOC
        // kernel took path 3, where startConlssPBOC ran the contact EMV engine.
        if (getReadType() == EReaderType.ICC || (ClssEntryPoint.getInstance().getOutParam().ucKernType == 4
                && ClssQuickPass.getInstance().getTransPath() == 3)) {
            EMVCallback.EMVGetTLVData((short) 0x9F26, dataOut);
            byte[] tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            ARQC = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x95, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            emvTVR = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x4F, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            emvAID = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x50, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            AppLable = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x9F12, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            emvAPPLName = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x9B, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            emvTSI = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x9F26, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            emvTC = Utils.bcd2Str(tagValue);
            EMVCallback.EMVGetTLVData((short) 0x9F36, dataOut);
            tagValue = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, tagValue, 0, dataOut.length);
            ATC = Utils.bcd2Str(tagValue);
        }
        String isCancle = "";

        try {
            isCancle = GetPinEmv.getInstance().getIsCancle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isCancle == null) {
            isCancle = "";
        }

        // A cancelled PIN ends the screen with user_cancel unless Type is 3 or whichCardOption is
        // "TAP".
        if (isCancle.equalsIgnoreCase("YES") && transaction != 3 && !whichCardOption.equalsIgnoreCase("TAP")) {
            Intent returnIntent = new Intent();
            String user_cancel = getResources().getString(R.string.user_cancel);
            returnIntent.putExtra("Result", user_cancel);
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finishActivity();
        } else {
            // The dispatch is posted to the UI thread because this may be running on the
            // contactless worker thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (transaction == 3) {
                        connectToServerToGetVoidDetails();
                    } else if (transaction == 6) {
                        returnPrepaidData();
                    } else {
                        connectToServerForTxnAuthentication();
                    }
                }
            });
        }
    }


    /**
     * Appends the contactless tag set to emvTags using ClssPassApi reads, one tag per call, and
     * finally sets icc_data to the result. Only strCardType "MASTER" does anything here, and the
     * tag and data arguments serve as scratch buffers.
     */
    void funGetICCDataForContactless(byte[] tag, ByteArray data, String strCardType) {

        if (strCardType.equals("MASTER")) {
            int iRect = 0;

            // The second argument is the tag's byte count; the third differs per tag (0x0004,
            // 0x01f8, 0x0020 and so on).
            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x5F, 0x2A}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String strCurrencyCode = Utils.bcd2Str(tag);
            concate("5F2A", strCurrencyCode);


            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x82}, (byte) 0x01, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String strApplicationInterchange = Utils.bcd2Str(tag);
            concate("82", strApplicationInterchange);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x8E}, (byte) 0x01, 0x01f8, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String cvmList = Utils.bcd2Str(tag);
            concate("8E", cvmList);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x5F, 0x34}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String panSequenceNymber = Utils.bcd2Str(tag);
            // 5F34 is appended only when it reads as exactly two hex characters, one byte.
            if (panSequenceNymber.length() == 2) {
                concate("5F34", panSequenceNymber);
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
            concate("9A", TAG_TRANSACTION_DATE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9C}, (byte) 0x01, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TRANSACTION_TYPE = Utils.bcd2Str(tag);
            concate("9C", TAG_TRANSACTION_TYPE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x02}, (byte) 0x02, 0x000c, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_AMOUNT_AUTHORISED_NUM = Utils.bcd2Str(tag);
            concate("9F02", TAG_AMOUNT_AUTHORISED_NUM);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x03}, (byte) 0x02, 0x000c, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_AMOUNT_OTHER_NUM = Utils.bcd2Str(tag);
            // 9F03 follows the same cashback rule as prepareEMVTags: "2.50" gives "000000000250",
            // and any other case gives twelve zeros.
            if (CallFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
                if (!mOtherAmount.equalsIgnoreCase("0.00"))
                    concate("9F03", convertAmount(mOtherAmount));
                else
                    concate("9F03", "000000000000");
            } else {
                concate("9F03", "000000000000");
            }

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x09}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_APP_VERSION_NUMBER = Utils.bcd2Str(tag);
            concate("9F09", TAG_APP_VERSION_NUMBER);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x10}, (byte) 0x02, 0x0040, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_ISSUER_APP_DAT = Utils.bcd2Str(tag);
            concate("9F10", TAG_ISSUER_APP_DAT);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x1A}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TERMINAL_COUNTRY_CODE = Utils.bcd2Str(tag);
            concate("9F1A", TAG_TERMINAL_COUNTRY_CODE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x26}, (byte) 0x02, 0x0010, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_APP_CRYPTOGRAM = Utils.bcd2Str(tag);
            concate("9F26", TAG_APP_CRYPTOGRAM);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x27}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_CRYPT_INFO_DATA = Utils.bcd2Str(tag);
            concate("9F27", TAG_CRYPT_INFO_DATA);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x33}, (byte) 0x02, 0x0006, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TERMINAL_CAPABILITIES = Utils.bcd2Str(tag);
            concate("9F33", TAG_TERMINAL_CAPABILITIES);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x1D}, (byte) 0x02, 0x0010, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String mRiskManagementData = Utils.bcd2Str(tag);
            Log.e("Card Type:", cardType);
            Log.e("", "Set1");
            if (cardType.equalsIgnoreCase("MASTER CARD")) {
                concate("9F1D", mRiskManagementData);
            } else
                concate("9F1D", mRiskManagementData);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x34}, (byte) 0x02, 0x0006, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_CH_VERIF_METHOD_RESULT = Utils.bcd2Str(tag);
            concate("9F34", TAG_CH_VERIF_METHOD_RESULT);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x35}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_TERMINAL_TYPE = Utils.bcd2Str(tag);
            concate("9F35", TAG_TERMINAL_TYPE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x36}, (byte) 0x02, 0x0004, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_ATC = Utils.bcd2Str(tag);
            concate("9F36", TAG_ATC);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x37}, (byte) 0x02, 0x0008, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_UNPREDICTABLE_NUMBER = Utils.bcd2Str(tag);
            concate("9F37", TAG_UNPREDICTABLE_NUMBER);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x39}, (byte) 0x02, 0x0002, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_POS_ENTRY_MODE = Utils.bcd2Str(tag);
            concate("9F39", TAG_POS_ENTRY_MODE);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x6E}, (byte) 0x02, 0x0008, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_PAYMENT_INITIATION_CHANNLE_ = Utils.bcd2Str(tag);
            concate("9F6E", TAG_PAYMENT_INITIATION_CHANNLE_);

            iRect = ClssPassApi.Clss_GetTLVDataList_MC(new byte[]{(byte) 0x9F, 0x22}, (byte) 0x02, 0x0008, data);
            tag = new byte[data.length];
            System.arraycopy(data.data, 0, tag, 0, data.length);
            String TAG_CA_PUBLIC_KEY_INDEX = Utils.bcd2Str(tag);
            // icc_data takes the whole emvTags string once the last tag has been read.
            icc_data = emvTags;
        }
    }

    /**
     * Continues a qPBOC path-3 card through the contact EMV engine. It copies the amount, other
     * amount, transaction number and type from the entry point's parameters to a new ImplEmv and
     * marks the read as ICC. It returns startClssPBOC's code for startqpboc to check.
     */
    private int startConlssPBOC(TransResult result) {
        emv = new ImplEmv(this);
        emv.ulAmntAuth = entryPoint.getTransParam().ulAmntAuth;
        emv.amount = amount;
        Log.i("SwingCardActivity", "transParam.ulAmntAuth:" + emv.ulAmntAuth);
        emv.ulAmntOther = entryPoint.getTransParam().ulAmntOther;
        emv.ulTransNo = entryPoint.getTransParam().ulTransNo;
        emv.ucTransType = entryPoint.getTransParam().ucTransType;
        // Switching the read type to ICC makes funStartContactLessTrasaction read the tags through
        // EMVCallback afterwards.
        setReadType(EReaderType.ICC);
        int ret = emv.startClssPBOC(result);
        Log.i("SwingCardActivity", "startConlessPBOC ret= " + ret);
        return ret;
    }

    /**
     * Runs the startVIS kernel. It sets the TradeCallback, builds a fixed Clss_VisaAidParam and
     * picks the pre-processing entry whose AID equals the one the entry point selected. After
     * configuring and processing, a 0 result passes the CVM type and transaction result to
     * successProcess. The process code is returned for starPiccTrans's retry checks.
     */
    private int startVIS() {
        Clss_PreProcInfo stPreProcInfo = null;
        TransResult result = new TransResult();
        ClssPayWave.getInstance().setCallback(new TradeCallback(this, strCheckNFC));
        byte mAucCVMRequiredLimit[] = new byte[2];
        mAucCVMRequiredLimit[0] = (byte) (0x01);
        mAucCVMRequiredLimit[1] = (byte) (0x02);
        Clss_VisaAidParam mStVisaAidParam = new Clss_VisaAidParam(0L, (byte) 0, (byte) 2,
                mAucCVMRequiredLimit, (byte) 0);
        // Compares the whole AID arrays byte for byte. With no match stPreProcInfo stays null and
        // is passed to setConfigParam as null.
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

    /**
     * Runs the startMC kernel. The AID lookup takes index i from both getPreProcInfos and
     * getMcAidParams, so FileParse must keep those arrays in the same order; with no match both
     * stay null. If passProcess throws, ret keeps its previous value.
     */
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

    /**
     * Runs the startqpboc kernel. The AID match is a substring test on hex text, so a configured
     * "A1B2C3" matches a selected "A1B2C3D4", and the first match wins. On success, path 3
     * continues through startConlssPBOC with cvmType set to 0, and successProcess runs only if
     * that also returns 0.
     */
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

    /**
     * Runs the startAE kernel with the same substring AID match as startqpboc and getAeAidParams
     * paired by index. The local ret leaves the field untouched.
     */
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
    /**
     * Runs the startDPAS kernel with its own configuration (no AID lookup and no TradeCallback)
     * and goes to successProcess on 0.
     */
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

    /**
     * Runs the startJCB kernel with the same exact AID match as startVIS, pairing getJcbAidParams
     * by index.
     */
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
        // Same exact AID match as startVIS, pairing getPureAidParams by index.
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

        // Reads the contactless track 2 for the kernel that ran, encrypts it with DUKPT, and reads
        // the name and PAN. It then routes by CVM: online PIN or 0x21 opens ConsumeActivity for
        // PIN entry, continued in onActivityResult with request code 2. In the other cases ARQC or
        // offline approval goes to funStartContactLessTrasaction, and offline denial ends the
        // screen. Any other result leaves the screen as it is.
        ByteArray tk2 = new ByteArray();
        String cl_track2 = "";
        if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 2) {
            if (ClssPayPass.getInstance().getTransPath() == 5) {
                // Path 5 reads tag 9F6B and path 6 reads tag 57; on other paths nothing is read
                // into tk2 for this kernel.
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
            // Path 1 reads the track map data first; if tk2 is still empty after that, or another
            // path ran, tag 57 is read.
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
                // On the contact path-3 flow the track comes from the contact engine's tag 57.
                tk2.data = ImplEmv.getTlv(0x57);
                tk2.length = tk2.data.length;
            } else {
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x0057, tk2);
            }
        } else if (ClssEntryPoint.getInstance().getOutParam().ucKernType == 1) {
            // Path 11 tries 9F6B and reads 57 instead when that read returns non-zero.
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
        // The hex track is rebuilt from tk2 for every kernel, using the length the read left, so
        // it replaces the values set in the branches above.
        cl_track2 = Utils.bcd2Str(tk2.data, tk2.length);

        byte KeyVarType = 1; //EDUKPTKeyVar

        IPed objiPEd = DeviceImplNeptune.getInstance().getPed();


        String strInputText = cl_track2;
        // Same 48-character padding and F-to-space replacement as prepareEMVTags before the DUKPT
        // encryption.
        String strInput = StringUtils.padRight(strInputText, 48, ' ');

        try {

            String strTrack22 = strInput.replace("F", " ");

            Log.e("After replacement = ", strTrack22);
            Log.e("HexStr striToHex = ", HexString.stringToHex(strTrack22));

            try {


                byte track2Data;
                // Slot 3 when DUKPTFLAG is "0", else 1; the KSN is advanced before encrypting.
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
        // The name comes from tag 5F20 of the contact engine. When it is absent, new String throws
        // on the null array, the exception is logged, and the previous name stays.
        try {
            card_holder_name = new String(ByteCardHolderName, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // TrackUtils.getPan takes the PAN out of the hex track text; this pan goes to
        // ConsumeActivity and to funStartContactLessTrasaction.
        pan = TrackUtils.getPan(Utils.bcd2Str(tk2.data));

        Log.i("SwingCardActivity", "cvmType = " + cvmType);

        // 0x21 is routed the same way as CVM_ONLINE_PIN, to the PIN screen.
        if (cvmType == ClssKernel.CVM_ONLINE_PIN)
            toConsumeActitivy(result, cvmType);
        else if (cvmType == 0x21)
            toConsumeActitivy(result, cvmType);
        else if (cvmType == ClssKernel.CVM_NO) {
            // With no CVM, both ARQC and offline approval go on to the host flow in
            // funStartContactLessTrasaction.
            if (result == TransResult.EMV_ARQC) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == TransResult.EMV_OFFLINE_APPROVED) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == TransResult.EMV_OFFLINE_DENIED) {
                Log.e("SwingCardActivity", " EMV_OFFLINE_DENIED");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Result", getResources().getString(R.string.offline_denied));
                setResult(RESULT_CANCELED, returnIntent);
                finishActivity();
            }

        } else {
            if (result == TransResult.EMV_ARQC) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == TransResult.EMV_OFFLINE_APPROVED) {
                funStartContactLessTrasaction(pan, amount);
            } else if (result == TransResult.EMV_OFFLINE_DENIED) {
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
        // Waits, sleeping 3 seconds per pass, until the posted code creates promptDialog, then
        // dismisses it; the sleeps require a worker thread.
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
        // Kernel 5 completes with a fixed response code, auth code, auth data and issuer script.
        // Kernel 1 completes only on path 12, and kernel 4 on path 3 completes the contact engine
        // that startConlssPBOC created.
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
        // Same waiting prompt as toTradeResultActivity but with the offline text and no kernel
        // completion.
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

    /**
     * Opens ConsumeActivity for contactless PIN entry on request code 2, passing the kernel result
     * and CVM type. onActivityResult then calls funStartContactLessTrasaction with pan and amount.
     */
    private void toConsumeActitivy(int result, int cvmtype) {
        Intent intent = new Intent(SwingCardActivity.this, ConsumeActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("pan", pan);
        intent.putExtra("result", result);
        intent.putExtra("cvmtype", cvmtype);
        startActivityForResult(intent, 2);
    }

    /**
     * Receives ACTION_DETECT from the detect service; it is registered in onCreate and
     * unregistered in onDestroy. Every broadcast stores its TYPE in serReadType (-1 when absent).
     * A MAG type also beeps and stores the three tracks that starMagTrans needs.
     */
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


    /**
     * Reads settings from preferences and the intent, sets up the contactless kernels, and starts
     * the detect service and its receiver. Types 99/98 then complete a chip transaction; every
     * other Type shows the insert/swipe dialog. The polling thread itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcad_pay);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        Intent mMerchantIntent = getIntent();

        // Terminal and merchant IDs from preferences, kept for ReversalService.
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
            // A missing NFCSTATUS extra makes equalsIgnoreCase throw; the exception is logged and
            // strCheckNFC stays null.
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
        // Type defaults to 0 when the extra is absent.
        transaction = getIntent().getIntExtra("Type", 0);

        // amount is the display string, such as "12.50". initClssTrans below parses it, so reading
        // Types must supply it.
        amount = mMerchantIntent.getStringExtra("amount");
        // Type 99/98 callers send no amount: they read no card.
        if (amount == null && transaction >= 98) amount = "0.00";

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
                    // Type 11 shows and authorises the sum: "10.00" plus "2.50" gives 12.5 and
                    // then "12.50". An other_amount of "0.00" leaves amount as it is.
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

        // Starts with no reader reported, so only a later broadcast or starPiccTrans changes this
        // value.
        serReadType.setrReadType(EReaderType.DEFAULT.getEReaderType());
        // loadParam must run first, because the readerType log lines and the service extras below
        // dereference readerType.
        loadParam();

        // Gives the EMV library this terminal's device implementation before the kernels are
        // initialised.
        DeviceManager.getInstance().setIDevice(DeviceImplNeptune.getInstance());
        Log.i("SwingCardActivity", "readerType 1 = " + readerType.getEReaderType());
        // Configures the entry point for the amount; a failure here goes through showErr, which
        // finishes the screen.
        initClssTrans();
        mSearchCardThread = new SearchCardThread();
        Log.i("SwingCardActivity", "readerType 2 = " + readerType.getEReaderType());

        //开启检卡服务
        iDetectCard = new Intent(SwingCardActivity.this, OtherDetectCard.class);
        // Tells the service which readers to watch and to use ICC slot 0.
        iDetectCard.putExtra("readType", readerType.getEReaderType());
        iDetectCard.putExtra("iccSlot", (byte) 0);

        startService(iDetectCard);
        // Registered as not exported, so only broadcasts from within this app reach the receiver.
        registerReceiver(br, new IntentFilter("ACTION_DETECT"),
                Context.RECEIVER_NOT_EXPORTED);

        // Tells onResume to start the polling thread once.
        startFlg = true;


        try {
            // Missing extras leave CallFrom at 0; a null extras bundle throws, and the exception
            // is logged.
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
            // For reading Types this beeps continuously until any card left in the reader is
            // removed, holding onCreate until then.
            IDAL objiDal = DeviceImplNeptune.getInstance().getDal();
            // Type 99/98 answer the chip card that is still in the reader, so it stays there.
            while (transaction < 98 && myCardReaderHelper.getInstance().isCardAvailable(objiDal)) {
                Device.beepErr();
            }
        } catch (
                Exception e) {
            e.printStackTrace();

        }

        // Types 99/98 complete the chip transaction and return before the insert/swipe dialog;
        // startFlg is cleared so onResume does not start polling.
        if (transaction == 99 || transaction == 98) {

            String getAuth_code = "";
            String getResponseCode = "";
            String getFailed_flag = "";

            startFlg = false;
            writeIssuerScript();
            return;
        }

        //To swipe or Insert card dialog box
        try {
            // Insert/swipe animation; failures here are ignored.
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
        // Starts the thread only on the first resume after onCreate; the isAlive check avoids
        // calling start on a thread that is already running.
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
        // Sets up the contactless entry point for this amount. It fills transParam, initialises
        // the entry point and every kernel, applies the AID configuration and runs pre-processing.
        // Any failure goes to showErr.
        transParam = new Clss_TransParam();
        // Authorised amount in minor units: "12.50" gives 1250, and the "0.00" that Types 99/98
        // get gives 0.
        transParam.ulAmntAuth = Long.parseLong(amount.replace(".", ""));
        transParam.ulAmntOther = (long) 0;
        transParam.ulTransNo = (long) 1;
        transParam.ucTransType = 0x00;
        //Transaction Date
        String Transdate = LoyaltyApplication.getDal().getSys().getDate();
        // The system date string is cut into the six characters after the first two, for the date,
        // and the characters from position 8 on, for the time. Each six digits pack into three BCD
        // bytes.
        System.arraycopy(Utils.str2Bcd(Transdate.substring(2, 8)), 0, transParam.aucTransDate, 0, 3);
        String Transtime = LoyaltyApplication.getDal().getSys().getDate();
        System.arraycopy(Utils.str2Bcd(Transtime.substring(8)), 0, transParam.aucTransTime, 0, 3);

        Log.i("SwingCardActivity", "transParam.aucTransDate: " + Utils.bcd2Str(transParam.aucTransDate));
        Log.i("SwingCardActivity", "transParam.aucTransTime: " + Utils.bcd2Str(transParam.aucTransTime));
        tmAidList = FileParse.getTmAidLists();
        preProcInfo = FileParse.getPreProcInfos();
//初始化
        entryPoint.coreInit();
        // Every kernel is initialised here, although only one runs per card; starPiccTrans picks
        // it later by ucKernType.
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


	/**
	 * Reads CARD_SEARCH_MODE, default 0x07 when absent. Bit 0x08 means manual entry, and the
	 * remaining bits pick readerType. If reading the bundle throws, the exception is logged and
	 * readerType stays null.
	 */
	protected void loadParam() {
		Bundle bundle = getIntent().getExtras();
		byte temp = 0x00;
		try {
			mode = bundle.getByte(EUIParamKeys.CARD_SEARCH_MODE.toString(), (byte) 0x07);
			temp = (byte) (mode & 0x08);
			if (temp == 0x08)
				supportManual = true;
			else
				supportManual = false;

			readerType = toReaderType(mode);
		} catch (Exception e) {
			Log.e("loadParam", e.getMessage());
		}
	}

	// Maps the search mode, without the manual-entry bit, to its reader type
	private EReaderType toReaderType(byte mode) {
		// Clears the manual-entry bit and returns the EReaderType whose value equals what is left:
		// mode 0x0F becomes 0x07. With no match it returns null, and SearchCardThread then returns
		// without polling.
		mode &= 0xF7;
		EReaderType types[] = EReaderType.values();
		for (EReaderType type : types) {
			if (type.getEReaderType() == mode) {
				return type;
			}
		}
		return null;
	}

	public static void prnTime(String str) {
	}

	/**
	 * Shows the remove-card dialog and starts a separate thread that beeps until the reader no
	 * longer reports a card, then dismisses the dialog. It returns at once, so an AsyncTask that
	 * calls it from doInBackground reaches onPostExecute without waiting for the card to be
	 * removed.
	 */
	public void removeCard(final IDAL objiDal) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mCustomDialog = new CustomDialog(SwingCardActivity.this, R.layout.layout_custom_remove_card);
					mCustomDialog.show();
					mCustomDialog.startAnimation();
				} catch (Exception e) {

				}
			}
		});

		new Thread() {
			@Override
			public void run() {
				try {
					// Beep until the card is taken out of the reader
					while (true) {
						if (myCardReaderHelper.getInstance().isCardAvailable(objiDal)) {
							Device.beepErr();
						} else
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mCustomDialog != null && mCustomDialog.isShowing()) {
								mCustomDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Handles the sale reply. For a chip read with the card still in the reader, it completes the
	 * EMV transaction with the issuer's auth code, response code and script. It then returns the
	 * result on approval, or sends a reversal when the host or the card declines; a removed card
	 * also leads to a reversal. Contactless and swipe replies are returned, refused or reversed
	 * according to the response text. Card detection is stopped at the end.
	 */
	@Override
	public void saleResponseCallBack(ArrayList<SaleResponseData> saleResponseArrayList, boolean isSuccess) {
		final IDAL objiDal = DeviceImplNeptune.getInstance().getDal();
		Log.e("TRACK DATA", "remove card");
		{
			// Copied here so that returnChipResult and returnMagResult can include it as
			// isOfflineTrans.
			mIsOfflineTransaction = GetPinEmv.getInstance().getIsOfflineTransaction();
			if (mIsOfflineTransaction == null)
				mIsOfflineTransaction = "";
			if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
				String cardtypeStr = "";
				try {
					cardtypeStr = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
				} catch (Exception e2) {
					e2.printStackTrace();
					cardtypeStr = "";
				}
				if (cardtypeStr == null) {
					cardtypeStr = "";
				}


				String responseE1Str = "";
				// The RUPAY card types always use "E1" as the reversal response code. Other cards
				// use the host's response code, or "E1" when the reply list is empty.
				if (cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA")) {
					responseE1Str = "E1";
				} else {
					try {
						responseE1Str = saleResponseArrayList.get(0).getResponseCode();
					} catch (Exception e) {
						e.printStackTrace();
						responseE1Str = "E1";
					}
				}
				//CHECK IF THE CARD IS STILL ON READER
				if (myCardReaderHelper.getInstance().isCardAvailable(objiDal)) {

					String[] issuerResultArr = null;
					// The chip is completed only when the reply carries an issuer script; without
					// one issuerResultArr stays null.
					if (saleResponseArrayList.get(0).getIssuerScript() != null && whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn)))
						issuerResultArr = emv.CompleteContactEmvTrans(saleResponseArrayList.get(0).getAuth_code(), saleResponseArrayList.get(0).getResponseCode(), saleResponseArrayList.get(0).getIssuerScript());


					if (isSuccess) {
						String responsestring = BasicFunctions.getResponseString(getApplicationContext(),
								saleResponseArrayList.get(0).getResponseCode());

						// Approval is judged by the text that BasicFunctions gives for the
						// response code.
						if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
							String reversalTagsStr;
							final int issuerResult = Integer.parseInt(issuerResultArr[0]);
							final String dataList = issuerResultArr[1];
							final String finalResponseE1Str = responseE1Str;
							final String finalCardtypeStr = cardtypeStr;
							// The stored tag string is cut before any existing "9F5B", so the new
							// script result is appended only once.
							reversalTagsStr = SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " ");
							if (reversalTagsStr.contains("9F5B")) {
								reversalTagsStr = reversalTagsStr.split("9F5B")[0];
							}

							String str9F5BTag = null;
							if (finalCardtypeStr.equalsIgnoreCase("RUPAY") || finalCardtypeStr.equalsIgnoreCase("RUPAYUI") || finalCardtypeStr.equalsIgnoreCase("RUPAIYA")) {

								if (dataList != null) {
									// The length is fixed at 05, so dataList is sent as five
									// bytes' worth of hex. A dataList containing "0000000000"
									// gives an empty 9F5B.
									if (dataList.contains("0000000000")) {
										str9F5BTag = "";
									} else {
										str9F5BTag = "9F5B" + "05" + dataList;
									}
								}
							}
							this.mStr9F5BTag = str9F5BTag;
							final String finalReversalTagsStr = reversalTagsStr;

							final String finalStr9F5BTag = str9F5BTag;
							// removeCard returns at once, so onPostExecute follows straight away.
							// If issuerResult is not an approval, a reversal is sent with the
							// stored tags plus 9F5B. On approval the chip or swipe result is
							// returned and the screen finishes.
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... voids) {
									removeCard(objiDal);
									return null;
								}

								@Override
								protected void onPostExecute(String s) {
									super.onPostExecute(s);
									if (issuerResult != TransResult.EMV_ONLINE_APPROVED && issuerResult != TransResult.EMV_OFFLINE_APPROVED) {
										//END-EMV
										new ReversalService(mTerminalId, mMerchantId, masked_pan, saleResponseArrayList.get(0).getRrn(),
												whichCardOption, getResources().getString(R.string.app_verno),
												SaveUtils.getReversalTags("PREFERENCE", SwingCardActivity.this, "REVERSALTAGS", " "), finalReversalTagsStr + finalStr9F5BTag, finalResponseE1Str, SwingCardActivity.this, ReversalService.kindOf(CallFrom),
												SwingCardActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										Log.e("issuerResult", issuerResult + "");
										//END-TRANSACTION
										if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
											returnChipResult(saleResponseArrayList);
										} else {
											returnMagResult(saleResponseArrayList);
										}
										SwingCardActivity.this.finish();
									}
								}
							}.execute();

						} else {
							Log.e("SwingCardActivity", "Transaction Unsuccesful-");
							// A host decline returns request_response as RESULT_CANCELED after the
							// remove-card step starts.
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... voids) {
									removeCard(objiDal);
									return null;
								}

								@Override
								protected void onPostExecute(String s) {
									super.onPostExecute(s);
									//END-TRANSACTION
									Intent returnIntent = new Intent();
									returnIntent.putExtra("Result", saleResponseArrayList.get(0).getRequest_response());
									setResult(Activity.RESULT_CANCELED, returnIntent);
									finish();
								}
							}.execute();
						}
					} else {
						// A reply that did not succeed while the card is still present sends a
						// reversal with no RRN and no response code.
						Log.e("SwingCardActivity", "Reverse Transaction -");
						new ReversalService(mTerminalId, mMerchantId, masked_pan, "", whichCardOption,
								getResources().getString(R.string.app_verno),
								SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), "", this, ReversalService.kindOf(CallFrom),
								this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					// The card is no longer in the reader, so a reversal is sent with the reply's
					// RRN and "E2" for the RUPAY types, or else the host's code. Without a network
					// only a message is shown and the screen stays open.
					Log.e("SwingCardActivity", "Reverse Transaction -");

					//END-EMV
					String rrnStr = "";
					try {
						rrnStr = saleResponseArrayList.get(0).getRrn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (com.velneza.functions.BasicFunctions.isInternetAvailable(SwingCardActivity.this)) {

						String responseE2Str = "";
						if (cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA")) {
							responseE2Str = "E2";
						} else {
							try {
								responseE2Str = saleResponseArrayList.get(0).getResponseCode();
							} catch (Exception e) {
								e.printStackTrace();
								responseE2Str = "E2";
							}
						}

						// Both branches send the same reversal and differ only in which executor
						// runs it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
									whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE2Str,
									this, ReversalService.kindOf(CallFrom), this)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
									whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE2Str,
									this, ReversalService.kindOf(CallFrom), this)
									.execute();
						}
					} else {
						ConstantDeclaration.showMessageDialog(SwingCardActivity.this, getResources().getString(R.string.net_connection_unavailable));
					}
				}
			} else {
				// Non-chip reads: a "No Response From Server" reply triggers a reversal without an
				// RRN.
				if (saleResponseArrayList.get(0).getRequest_response().equalsIgnoreCase("No Response From Server")) {
					//END-EMV
					new ReversalService(mTerminalId, mMerchantId, masked_pan,
									"", whichCardOption, getResources().getString(R.string.app_verno),
							SaveUtils.getReversalTags("PREFERENCE",this,"REVERSALTAGS"," "),SaveUtils.getReversalTagsValue("PREFERENCE",this,"REVERSALTAGSVALUE"," "),"",this,ReversalService.kindOf(CallFrom),this)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					String responsestring = BasicFunctions.getResponseString(getApplicationContext(), saleResponseArrayList.get(0).getResponseCode());
					if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
						if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
							String cardtypeStr = "";
							try {
								cardtypeStr = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
							} catch (Exception e2) {
								e2.printStackTrace();
								cardtypeStr = "";
							}
							if (cardtypeStr == null) {
								cardtypeStr = "";
							}

							// scriptResultStatus is forced to true unless the reply has an issuer
							// script, the read is contactless and the card is a RUPAY type. Only
							// in that case does isSuccess decide between returning the result and
							// sending a reversal.
							boolean scriptResultStatus = isSuccess;
							if (saleResponseArrayList.get(0).getIssuerScript() == null
									|| !whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))
									|| !(cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA"))) {
								scriptResultStatus = true;
							}
							
							if (scriptResultStatus) {
								//END-TRANSACTION
								returnChipResult(saleResponseArrayList);
								SwingCardActivity.this.finish();
							} else {

								String rrnStr = "";
								try {
									rrnStr = saleResponseArrayList.get(0).getRrn();
								} catch (Exception e) {
									e.printStackTrace();
								}
								String responseE1Str = "";
								if (cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA")) {
									responseE1Str = "E1";
								} else {
									try {
										responseE1Str = saleResponseArrayList.get(0).getResponseCode();
									} catch (Exception e) {
										e.printStackTrace();
										responseE1Str = "E1";
									}
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
											whichCardOption, getResources().getString(R.string.app_verno),
											SaveUtils.getReversalTags("PREFERENCE", SwingCardActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE1Str,
											SwingCardActivity.this, ReversalService.kindOf(CallFrom), SwingCardActivity.this)
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
											whichCardOption, getResources().getString(R.string.app_verno),
											SaveUtils.getReversalTags("PREFERENCE", SwingCardActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE1Str,
											SwingCardActivity.this, ReversalService.kindOf(CallFrom), SwingCardActivity.this)
											.execute();
								}
							}
						} else {
							//END-TRANSACTION
							returnMagResult(saleResponseArrayList);
							SwingCardActivity.this.finish();
						}
					} else {
						//END-TRANSACTION
						Intent returnIntent = new Intent();
						// A declined non-chip reply returns request_response as RESULT_CANCELED.
						returnIntent.putExtra("Result", saleResponseArrayList.get(0).getRequest_response());
						setResult(Activity.RESULT_CANCELED, returnIntent);
						SwingCardActivity.this.finish();
					}
				}
			}
			// Runs on every branch, after the reversal or result tasks have been started.
			stopService();
		}
	}

	/**
	 * Packs the card data and the sale reply into the result Intent as RESULT_OK without
	 * finishing; the callers call finish themselves. The tags are emvTags with spaces removed, and
	 * ResponseCallFrom repeats the read path.
	 */
	private void returnMagResult(ArrayList<SaleResponseData> saleResponseArrayList) {
		ArrayList<EMVResponseData> emvResponseDataArrayList = new ArrayList<>();
		EMVResponseData emvResponseData = new EMVResponseData();
		emvResponseData.setKsn(ksn.replace(" ", ""));
		emvResponseData.setTrack_data(track_data);
		emvResponseData.setMasked_pan(masked_pan);
		emvResponseData.setPin_block(pin_block);
		emvResponseData.setCardHolderName(card_holder_name);
		emvResponseData.setFallback(fallback);
		emvResponseData.setCardType(ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6)));

		///EMV TAGS
		emvResponseData.setEmv_tags(emvTags.replace(" ", ""));
		emvResponseData.setEmv_CVMR(emvCVMR);
		emvResponseDataArrayList.add(emvResponseData);

		Intent returnIntent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putSerializable("SalesData", saleResponseArrayList);
		bundle.putSerializable("EmvData", emvResponseDataArrayList);
		bundle.putSerializable("isOfflineTrans", mIsOfflineTransaction);
		if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
			bundle.putString("ResponseCallFrom", getString(R.string.swipe_txn));
		} else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
			bundle.putString("ResponseCallFrom", getString(R.string.chip_txn));
		} else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
			bundle.putString("ResponseCallFrom", getString(R.string.nfc_txn));
		}
		returnIntent.putExtras(bundle);
		setResult(Activity.RESULT_OK, returnIntent);
	}

	/**
	 * Chip and contactless counterpart of returnMagResult. It adds the display tags, a fixed "00"
	 * EMV response code, PIN entered set to true, and the 9F5B issuer-script result. It only sets
	 * the result, and if an exception occurs while building it no result is set.
	 */
	private void returnChipResult(ArrayList<SaleResponseData> saleResponseArrayList) {
		try {
			ArrayList<EMVResponseData> emvResponseDataArrayList = new ArrayList<>();
			EMVResponseData emvResponseData = new EMVResponseData();
			emvResponseData.setKsn(ksn.replace(" ", ""));
			emvResponseData.setTrack_data(track_data.replace(" ", ""));
			emvResponseData.setMasked_pan(masked_pan);
			emvResponseData.setPin_block(pin_block);

			emvResponseData.setEmv_tags(emvTags.replace(" ", ""));

			emvResponseData.setEmv_AID(emvAID.replace(" ", ""));
			emvResponseData.setEmv_TVR(emvTVR.replace(" ", ""));
			emvResponseData.setEmv_CVMR(emvCVMR);
			emvResponseData.setEmv_TSI(emvTSI.replace(" ", ""));
			emvResponseData.setEmvTc(emvTC.replace(" ", ""));
			emvResponseData.setEmv_APPLName(emvAPPLName);
			emvResponseData.setCardHolderName(card_holder_name);
			emvResponseData.setPinEntered(true);
			emvResponseData.setCardType(ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6)));

			emvResponseData.setIssuerScriptWrite(true);
			emvResponseData.setEmvResponseCode("00");
			emvResponseData.setEmv_CVMR(emvCVMR);

			emvResponseData.setIssuerScriptResult(mStr9F5BTag);
			emvResponseDataArrayList.add(emvResponseData);

			Intent returnIntent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putSerializable("SalesData", saleResponseArrayList);
			bundle.putSerializable("EmvData", emvResponseDataArrayList);
			bundle.putSerializable("isOfflineTrans", mIsOfflineTransaction);
			if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
				bundle.putString("ResponseCallFrom", getString(R.string.swipe_txn));
			} else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
				bundle.putString("ResponseCallFrom", getString(R.string.chip_txn));
			} else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
				bundle.putString("ResponseCallFrom", getString(R.string.nfc_txn));
			}
			returnIntent.putExtras(bundle);
			setResult(Activity.RESULT_OK, returnIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This class's no-argument stopService, not Context.stopService(Intent). It interrupts the
	 * search thread and stops the card reader here, and again when the handler processes
	 * READ_CARD_CANCEL. The OtherDetectCard service itself is stopped in onStop.
	 */
	private void stopService() {
		Log.i("TAG", "SEARCH CARD CANCEL");
		if (mSearchCardThread != null) {
			mSearchCardThread.interrupt();
		}
		try {
			handler.sendEmptyMessage(READ_CARD_CANCEL);
			myCardReaderHelper.getInstance().setIsPause(true);
			myCardReaderHelper.getInstance().stopPolling();
			LoyaltyApplication.getDal().getPicc(EPiccType.INTERNAL).close();
		} catch (PiccDevException e1) {
			e1.printStackTrace();
		}

	}


    /**
     * Handles the void lookup reply. It stops detection and starts the remove-card task. On
     * success it sets RESULT_OK with VoidData and the card data; otherwise it sets RESULT_CANCELED
     * with req_response. It then finishes. The task's onPostExecute also sets RESULT_CANCELED and
     * calls finish when it runs.
     */
    @Override
    public void voidResponseCallBack(final ArrayList<VoidResponseData> voidResponseData, boolean isSuccess) {
        stopService();
        final IDAL objiDal = DeviceImplNeptune.getInstance().getDal();
        stopService();
        AsyncTask<Void, Void, String> async= new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... voids) {
                removeCard(objiDal);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Result", voidResponseData.get(0).getReq_response());
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        };
        async.execute();
        if (isSuccess) {
            EMVResponseData emvResponseData = new EMVResponseData();
            ArrayList<EMVResponseData> emvResponseDataArrayList = new ArrayList<>();

            emvResponseData.setKsn(ksn.replace(" ", ""));
            emvResponseData.setTrack_data(track_data);
            emvResponseData.setMasked_pan(masked_pan);
            emvResponseData.setCardHolderName(card_holder_name);
            emvResponseData.setEmv_tags(emvTags.replace(" ", ""));
            emvResponseData.setEmv_AID(emvAID.replace(" ", ""));
            emvResponseData.setEmv_TSI(emvTSI.replace(" ", ""));
            emvResponseData.setEmv_TVR(emvTVR.replace(" ", ""));
            emvResponseData.setEmv_APPLName(emvAPPLName);
            emvResponseData.setEmvTc(emvTC.replace(" ", ""));
            emvResponseData.setEmv_CVMR(emvCVMR);
            // The void result always reports no PIN entered and resets the static flag.
            isPinEntered = false;
            emvResponseData.setPinEntered(isPinEntered);
            emvResponseDataArrayList.add(emvResponseData);
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("VoidData", voidResponseData);
            bundle.putSerializable("EmvData", emvResponseDataArrayList);
            if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn)))
                   bundle.putString("ResponseCallFrom",getString(R.string.swipe_txn));
                else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn)))
                bundle.putString("ResponseCallFrom", getString(R.string.chip_txn));
                 else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn)))
                  bundle.putString("ResponseCallFrom", getString(R.string.nfc_txn));
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Result", voidResponseData.get(0).getReq_response());
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    /**
     * Polls the configured readers once, half a second after starting, with 60000 as polling's
     * timeout. A cancel or timeout finishes the screen with the timeout text. A detected card
     * starts the swipe, chip or contactless path on its own thread, as the handler's READ_CARD_OK
     * case does. Device exceptions post READ_CARD_ERR.
     */
    public class SearchCardThread extends Thread {
        @Override
        public void run() {
            try {

                SystemClock.sleep(500);
                if (readerType == null) {
                    return;
                }
                // Blocks this thread until a card is found, the poll is cancelled, or it times
                // out.
                pollingResult = myCardReaderHelper.getInstance().polling(readerType, 60000, strCheckNFC);
                prnTime("myCardReaderHelper.polling diff = ");
                if (pollingResult.getOperationType() == PollingResult.EOperationType.CANCEL || pollingResult.getOperationType() == PollingResult.EOperationType.TIMEOUT) {
                    myCardReaderHelper.getInstance().stopPolling();
                    Log.i("TAG", "CANCEL | TIMEOUT");
                    handler.sendEmptyMessage(READ_CARD_CANCEL);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Result", getResources().getString(R.string.timeout));
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finishActivity();
                } else if (pollingResult.getReaderType() == EReaderType.MAG) {

                    whichCardOption = getString(R.string.swipe_txn);
                    setReadType(EReaderType.MAG);
                    Log.i("SwingCardActivity", " EReaderType.MAG");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            starMagTrans();


                        }
                    }).start();


                } else if (pollingResult.getReaderType() == EReaderType.ICC) {
                    whichCardOption = getString(R.string.chip_txn);
                    setReadType(EReaderType.ICC);
                    Log.i("SwingCardActivity", " EReaderType.ICC");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startEmvTrans();
                        }
                    }).start();
                } else if (pollingResult.getReaderType() == EReaderType.PICC) {
                    whichCardOption = getString(R.string.nfc_txn);
                    setReadType(EReaderType.PICC);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            prnTime("thread call in  time = ");
                            try {
                                starPiccTrans();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Result", getResources().getString(R.string.tap_error_));
                                setResult(Activity.RESULT_CANCELED, returnIntent);
                                finishActivity();
                            }
                        }
                    }).start();

                }

            } catch (PiccDevException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(READ_CARD_ERR);
            } catch (IccDevException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(READ_CARD_ERR);
            } catch (MagDevException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(READ_CARD_ERR);
            }
        }
    }
    /**
     * Starts the PIN screen on request code 1 with the online-PIN flag as 1 or 0, the offline
     * tries left, the amount and the PAN. The answer is handled in onActivityResult case 1.
     */
    public void showEnterPin(Context context, String pan, Boolean isOnlinePin, int offlinePinLeftTimes) {

        Intent intent = new Intent(context, ConsumeActivity.class);
        Log.i("log", "enterPin intent ");
        if (isOnlinePin) {
            intent.putExtra("isOnlinePin", 1);
        } else {
            intent.putExtra("isOnlinePin", 0);
        }
        intent.putExtra("offlinePinLeftTimes", offlinePinLeftTimes);
        intent.putExtra("amount", amount);
        intent.putExtra("pan", pan);
        Log.i("log", "enterPin intent startActivity");
        startActivityForResult(intent, 1);

    }

    /**
     * Asks the user to confirm a card number. Confirming opens ConsumeActivity with amount and pan
     * without waiting for a result; cancelling shows a toast.
     */
    private void ShowCustomDialog(String carNum) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitleText("卡号确认");
        dialog.setContentText(carNum);
        dialog.show();
        dialog.showConfirmButton(true);
        dialog.showCancelButton(true);
        dialog.setCancelClickListener(new CustomAlertDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                ToastUtil.showToast(SwingCardActivity.this, "取消");
                dialog.dismiss();
            }
        });

        dialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                Intent intent = new Intent(SwingCardActivity.this, ConsumeActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("pan", pan);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }


    /**
     * Drops queued handler messages, including any pending READ_CARD_CANCEL, and stops the
     * OtherDetectCard service with the platform stopService(Intent). It also hides the
     * insert/swipe dialog.
     */
    @Override
    protected void onStop() {

        handler.removeCallbacksAndMessages(null);
        stopService(iDetectCard);
        super.onStop();
        if (mCustomDialog != null) {
            if (mCustomDialog.isShowing()) {
                mCustomDialog.dismiss();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate, which runs before either of onCreate's
        // early exits.
        unregisterReceiver(br);

        super.onDestroy();
    }

    /**
     * A finished reversal ends the screen as RESULT_CANCELED with the service's message text.
     */
    @Override
    public void ReversalResponseCallBack(String succesful) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", succesful);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finishActivity();
    }

    /**
     * onTransactionCancelled already calls finish; super.onBackPressed then runs the platform's
     * own back handling as well.
     */
    @Override
    public void onBackPressed() {
        onTransactionCancelled();
        super.onBackPressed();
    }

    /**
     * Cancels polling through the handler and finishes with transaction_aborted; the detect
     * service is stopped later in onStop.
     */
    private void onTransactionCancelled() {
        handler.sendEmptyMessage(READ_CARD_CANCEL);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", getString(R.string.transaction_aborted));
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Continues after the PIN screen. Request code 1, the swipe, checks GetPinEmv's cancel flag
     * and the BIN list as startEmvTrans does, then runs prepareMagTags or ends with user_cancel.
     * Request code 2, the contactless read, continues with funStartContactLessTrasaction.
     * resultCode is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SwingCardActivity", "onActivityResult = resultCode"+requestCode+"&resultCode"+resultCode);
        switch (requestCode) {
            case 1:
                String isCancle = "";
                try {
                    isCancle = GetPinEmv.getInstance().getIsCancle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCancle == null) {
                    isCancle = "";
                }
                if (isCancle.equalsIgnoreCase("YES") && transaction != 3) {
                    // The first six digits of the PAN in trackData2 form binrange: 955590 lies in
                    // 955590–955593 and goes on to prepareMagTags, while 400000 matches no range
                    // and ends with user_cancel.
                    String strTrack2 = trackData2.split("=")[0];
                    long binrange = Integer.parseInt(strTrack2.substring(0,6));
                    // Cards in these BIN ranges go on after a cancelled PIN entry
                    if( (binrange >=620003L && binrange <=620003L) ||
                            (binrange >=620009L && binrange<=620011L) ||
                            (binrange >=620013L && binrange<=620013L) ||
                            (binrange >=620015L && binrange<=620017L) ||
                            (binrange >=620019L && binrange<=620019L) ||
                            (binrange >=620021L && binrange<=620021L) ||
                            (binrange >=620024L && binrange<=620024L) ||
                            (binrange >=620035L && binrange<=620035L) ||
                            (binrange >=620037L && binrange<=620041L) ||
                            (binrange >=620043L && binrange<=620043L) ||
                            (binrange >=620046L && binrange<=620046L)||
                            (binrange >=620048L && binrange<=620048L)||
                            (binrange >=620050L && binrange<=620056L) ||
                            (binrange >=620058L && binrange<=620064L)||
                            (binrange >=620067L && binrange<=620068L)||
                            (binrange >=620070L && binrange<=620070L)||
                            (binrange >=620072L && binrange<=620073L)||
                            (binrange >=620076L && binrange<=620077L)||
                            (binrange >=620079L && binrange<=620079L)||
                            (binrange >=620081L && binrange<=620082L)||
                            (binrange >=620085L && binrange<=620091L)||
                            (binrange >=620093L && binrange<=620094L)||
                            (binrange >=620096L && binrange<=620096L)||
                            (binrange >=620101L && binrange<=620082L)||
                            (binrange >=620103L && binrange<=620103L)||
                            (binrange >=620105L && binrange<=620108L)||
                            (binrange >=620110L && binrange<=620110L)||
                            (binrange >=620114L && binrange<=620114L)||
                            (binrange >=620118L && binrange<=620118L)||
                            (binrange >=620120L && binrange<=620120L)||
                            (binrange >=620123L && binrange<=620126L)||
                            (binrange >=620129L && binrange<=620129L)||
                            (binrange >=620131L && binrange<=620132L)||
                            (binrange >=620134L && binrange<=620134L)||
                            (binrange >=620136L && binrange<=620136L)||
                            (binrange >=620138L && binrange<=620144L)||
                            (binrange >=620146L && binrange<=620150L)||
                            (binrange >=620152L && binrange<=620153L)||
                            (binrange >=620155L && binrange<=620156L)||
                            (binrange >=620158L && binrange<=620159L)||
                            (binrange >=620161L && binrange<=620163L)||
                            (binrange >=620175L && binrange<=620175L)||
                            (binrange >=620180L && binrange<=620181L)||
                            (binrange >=620183L && binrange<=620187L)||
                            (binrange >=620190L && binrange<=620194L)||
                            (binrange >=620196L && binrange<=620200L)||
                            (binrange >=620202L && binrange<=620211L)||
                            (binrange >=620213L && binrange<=620214L)||
                            (binrange >=620218L && binrange<=620218L)||
                            (binrange >=620220L && binrange<=620221L)||
                            (binrange >=620223L && binrange<=620226L)||
                            (binrange >=620228L && binrange<=620236L)||
                            (binrange >=620239L && binrange<=620239L)||
                            (binrange >=620242L && binrange<=620242L)||
                            (binrange >=620244L && binrange<=620251L)||
                            (binrange >=620253L && binrange<=620254L)||
                            (binrange >=620256L && binrange<=620257L)||
                            (binrange >=620259L && binrange<=620259L)||
                            (binrange >=620262L && binrange<=620268L)||
                            (binrange >=620271L && binrange<=620299L)||
                            (binrange >=620500L && binrange<=620599L)||
                            (binrange >=620614L && binrange<=621109L)||
                            (binrange >=621120L && binrange<=621829L)||
                            (binrange >=621840L && binrange<=621859L)||
                            (binrange >=621870L && binrange<=621877L)||
                            (binrange >=621879L && binrange<=621879L)||
                            (binrange >=621890L && binrange<=621975L)||
                            (binrange >=622126L && binrange<=623796L)||
                            (binrange >=623798L && binrange<=627081L)||
                            (binrange >=628183L && binrange<=628998L)||
                            (binrange >=629030L && binrange<=629440L)||
                            (binrange >=638888L && binrange<=638888L)||
                            (binrange >=685800L && binrange<=685800L)||
                            (binrange >=810000L && binrange<=817199L)||
                            (binrange >=601382L && binrange<=601382L) ||
                            (binrange >=601428L && binrange<=601428L) ||
                            (binrange >=602907L && binrange<=602907L) ||
                            (binrange >=602969L && binrange<=602969L) ||
                            (binrange >=603265L && binrange<=603265L) ||
                            (binrange >=603367L && binrange<=603367L) ||
                            (binrange >=603601L && binrange<=603601L) ||
                            (binrange >=603694L && binrange<=603694L) ||
                            (binrange >=603708L && binrange<=603708L) ||
                            (binrange >=621977L && binrange<=621977L) ||
                            (binrange >=632062L && binrange<=632062L) ||
                            (binrange >=690750L && binrange<=690759L) ||
                            (binrange >=900105L && binrange<=900105L) ||
                            (binrange >=900205L && binrange<=900205L) ||
                            (binrange >=900300L && binrange<=900309L) ||
                            (binrange >=905920L && binrange<=905929L) ||
                            (binrange >=911100L && binrange<=911199L) ||
                            (binrange >=940001L && binrange<=940001L) ||
                            (binrange >=940003L && binrange<=940003L) ||
                            (binrange >=940010L && binrange<=940010L) ||
                            (binrange >=940013L && binrange<=940013L) ||
                            (binrange >=940015L && binrange<=940015L) ||
                            (binrange >=940018L && binrange<=940018L) ||
                            (binrange >=940020L && binrange<=940021L) ||
                            (binrange >=940023L && binrange<=940023L) ||
                            (binrange >=940027L && binrange<=940028L) ||
                            (binrange >=940030L && binrange<=940031L) ||
                            (binrange >=940035L && binrange<=940035L) ||
                            (binrange >=940037L && binrange<=940037L) ||
                            (binrange >=940039L && binrange<=940040L) ||
                            (binrange >=940046L && binrange<=940050L) ||
                            (binrange >=940055L && binrange<=940056L) ||
                            (binrange >=940061L && binrange<=940063L) ||
                            (binrange >=940066L && binrange<=940066L) ||
                            (binrange >=940068L && binrange<=940068L) ||
                            (binrange >=940073L && binrange<=940074L) ||
                            (binrange >=955100L && binrange<=955100L) ||
                            (binrange >=955550L && binrange<=955550L) ||
                            (binrange >=955590L && binrange<=955593L) ||
                            (binrange >=955880L && binrange<=955882L) ||
                            (binrange >=955888L && binrange<=955888L) ||
                            (binrange >=955990L && binrange<=955999L) ||
                            (binrange >=966666L && binrange<=966666L) ||
                            (binrange >=968807L && binrange<=968809L) ||
                            (binrange >=984300L && binrange<=984303L) ||
                            (binrange >=990027L && binrange<=990027L) ||
                            (binrange >=998800L && binrange<=998802L))
                    {
                        prepareMagTags();
                    }
                    else
                    {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Result", getResources().getString(R.string.user_cancel));
                        setResult(Activity.RESULT_CANCELED, returnIntent);
                        finishActivity();
                    }
                } else {
                    prepareMagTags();
                }
                break;
            case 2:
                // pan here is the value successProcess extracted from the contactless track before
                // opening the PIN screen.
                String strTrack2 = pan;
                funStartContactLessTrasaction(strTrack2, amount);
                break;
        }
    }

    /**
     * The back and home buttons cancel the transaction; ok_btn opens ConsumeActivity with amount
     * and pan, without a request code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            onTransactionCancelled();
        } else if (id == R.id.ok_btn) {
            Intent intent = new Intent(SwingCardActivity.this, ConsumeActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("pan", pan);
            startActivity(intent);
        } else if (id == R.id.homeButton) {
            onTransactionCancelled();
        }
    }
}
