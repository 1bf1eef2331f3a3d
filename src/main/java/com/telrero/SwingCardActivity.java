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

/**
 * Screen that waits for a card and runs the sale by swipe, chip or tap. It also receives the sale,
 * void and reversal responses through the callback interfaces it implements.
 */
public class SwingCardActivity extends AppCompatActivity implements
        View.OnClickListener, SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback{
    private static final String TAG = "SwingCardActivity";
    private TextView tv_amount;
    private ImageView header_back;

    /**
     * Static, so the value is shared by every instance of this screen and outlives any one of
     * them.
     */
    public static boolean isPinEntered = false;
    private Button ok_btn;
    private EditText edtCardNo;
    /**
     * EMV Variables for Card Reading Option
     **/
    private static final int READ_CARD_OK = 1;
    /**
     * Only READ_CARD_OK and READ_CARD_CANCEL are handled by the handler. ERR and PAUSE messages
     * are dropped without effect.
     */
    private static final int READ_CARD_CANCEL = 2;
    private static final int READ_CARD_ERR = 3;
    private static final int READ_CARD_PAUSE = 4;


    private EReaderType readerType = null;
    private boolean supportManual = false;
    private boolean startFlg = false;
    private boolean statusFlg = false;
    private int ret = 0;
    private CustomAlertDialog promptDialog;
    private PollingResult pollingResult;
    /**
     * Static, so the last reader type stays set after this screen is finished and is seen by the
     * next one.
     */
    private static EReaderType readerMode;


    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
    private ImplEmv emv;

    private boolean fallback = false;
    ClssTmAidList[] tmAidList;
    Clss_PreProcInfo[] preProcInfo;
    Clss_TransParam transParam;

    private Handler handler1;

    Intent iDetectCard;

    String pan;
    String trackData1, trackData2, trackData3;
    String emvTags = "";
    String StrISContactLes = "";
    String masked_pan;
    String amount, tip = "303030303030303030303030";
    String systrace = "000001";
    String timeDate = "", timeDate1 = "";
    String ksn = "", track_data = "", card_holder_name = "";
    String pin_block = "", icc_data = "", emvAPPLName = "", emvAID = "", emvTVR = "", emvTSI = "", emvTC = "", emvCVMR = "";

    private byte mode;

    public serviceReadType serReadType = serviceReadType.getInstance();
    SimpleDateFormat datetime;
    SimpleDateFormat datetime1;
    Date d;
    Date d1;
    int CallFrom;

    /**
     * Static label of how the card was read. It is set on the handler's thread before the
     * transaction thread starts, so that thread sees the current value.
     */
    public static String whichCardOption;

    private int transaction;
    private String cardType = "";

    private String mMerchantId = "";

    private String mTerminalId = "";

    public SearchCardThread mSearchCardThread;
    private String mOtherAmount;
    private CustomDialog mCustomDialog;
    private ImageView mRemoveCard;
    private String mTag9f27_Crypto = "";
    private String strCheckNFC = "";
    private RelativeLayout mHomeButton;
    private String mIsOfflineTransaction = "";
    public static String ISSUER_VOIDTAGS;
    private String mStr9F5BTag = null;
    private TransResult mTransResult;
    private String mDUKPTFlag;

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
     * Built with the no-argument constructor during field setup, so messages run on the main
     * thread. Each transaction flow below is moved to its own thread because those flows block or
     * sleep.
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
                    // pollingResult must be set before READ_CARD_OK is sent. A reader type other
                    // than MAG, ICC or PICC starts nothing.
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
                                    // Any exception from the contactless flow ends the screen with
                                    // result code 0 and the tap error text.
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("Result", getResources().getString(R.string.tap_error_));
                                    setResult(0, returnIntent);
                                    finishActivity();
                                }
                            }
                        }).start();
                    }
                    break;


                case READ_CARD_CANCEL:
                    // Pause is set before polling stops. Only PiccDevException is caught here, so
                    // any other failure in these calls reaches the handler.
                    Log.i("TAG", "SEARCH CARD CANCEL");
                    try {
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

    int magRet;

    /**
     * Runs on a worker thread and needs trackData2 to contain '='. The PAN is everything before
     * the first '='. For example "1234567890123456=2512201..." gives PAN "1234567890123456", and
     * the digit read below is "2".
     */
    private void starMagTrans() {
        pan = trackData2.split("=")[0];
        Log.e("Track2", trackData2);
        try {
            masked_pan = HexUtil.maskString(pan, 6,
                    pan.length() - 4, '*');
        } catch (Exception e) {
            // A masking failure is only logged, and masked_pan keeps its previous value.
            e.printStackTrace();
        }

        // First digit of the service code (after the YYMM expiry); 2 means a chip card
        int isChip = Integer.parseInt(trackData2.split("=")[1].substring(4, 5));
        Log.e("iChip", isChip + "");
        // A chip card is turned back to the chip reader unless a chip read has already failed.
        // fallback is set true only in startEmvTrans. This check throws if fewer than five
        // characters follow '=' or if that character is not a digit.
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

        // magRet was reset to 0 just above, so showPan's loop waits for a new confirm or cancel
        // instead of reusing an old one.
        showEnterPin(this, pan, true, 0);

    }

    /**
     * Restarts detection from scratch: the service is stopped, then started again, then a new
     * search thread is created. The one-second sleep blocks the calling thread. From the error
     * dialog that is the UI thread.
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
        // startFlg is true only while the new thread is being created and started. It is cleared
        // right after start() returns.
        startFlg = true;
        /** Restarting the card search thread **/
        mSearchCardThread = new SearchCardThread();
        mSearchCardThread.start();
        startFlg = false;

    }

    /**
     * Must be called on the UI thread. Every caller shown here posts through runOnUiThread.
     * Confirming the dialog shows the insert/swipe prompt again and restarts card reading.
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
                    // An existing prompt that is hidden is shown again. If there is no prompt, or
                    // it is already showing, a new one is created.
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
                // Dialog errors are swallowed above, so card reading restarts even if the prompt
                // could not be shown.
                funStartCardReadingAgian();
            }
        });
    }

    CustomAlertDialog panDialog = null;
    private static ConditionVariable cv;

    /**
     * Blocks the calling thread, so it must not run on the UI thread. It polls every 3 seconds,
     * which means a button press can take up to 3 seconds to be noticed. magRet ends as 1 on
     * confirm and 6 on cancel.
     */
    private void showPan() {

        while (true) {
            // The dialog is built only while panDialog is null. Building it is posted to the UI
            // thread, so the field is filled in later than this check.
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
     * Removes every '.' and left-pads the result with zeros to 12 digits. "12.50" becomes "1250",
     * then "000000001250". Input already 12 or more digits long is returned without padding.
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
     * Runs on a worker thread. The authorised amount is the amount string with its dots removed.
     * That gives minor units only when there are exactly two decimals: "12.50" gives 1250, but
     * "12.5" gives 125.
     */
    private void startEmvTrans() {
        emv = new ImplEmv(this);
        Log.e("OLD Amount", amount);
        emv.amount = amount;
        emv.ulAmntAuth = Long.parseLong(amount.replace(".", ""));
        Log.i(TAG, "transParam.ulAmntAuth:" + emv.ulAmntAuth);
        emv.ulAmntOther = 0;

        /** Starting Contact EMV TXN **/
        try {

            // Maps the screen's transaction code to the EMV transaction number and type. Code 11
            // is sent as 9. Any code not listed keeps the values ImplEmv already holds.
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

        int ret = emv.startContactEmvTrans();
        Log.i(TAG, "startContactEmvTrans ret= " + ret);

        // Application blocked: the screen is closed with result code 0 and the emv_app_block text.
        if (ret == -5) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Result", getResources().getString(R.string.emv_app_block));
            setResult(0, returnIntent);
            finishActivity();
        }


        /** Chip read failed: fall back to swipe **/
        if (ret == -6 || ret == -1 || ret == -2 || ret == -4 || ret == -9) {
            // fallback is set on the UI thread before the prompt appears. That lets starMagTrans
            // accept a service-code-2 card on the next swipe.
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
        else if (ret == -11) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    funShowErrorDialog(getResources().getString(R.string.emv_card_denied));
                }
            });
        }
        else {
            // Every other return code, including success, ends up here.
            String isCancle = "";
            try {
                // A null cancel flag, or an exception while reading it, counts as not cancelled.
                // "YES" is compared without regard to case.
                isCancle = GetPinEmv.getInstance().getIsCancle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isCancle == null) {
                isCancle = "";
            }
            // When the transaction code is 3, the flow always goes on to prepareEMVTags, even if
            // PIN entry was cancelled.
            if (isCancle.equalsIgnoreCase("YES") && (transaction != 3)) {
                /** PIN entry cancelled: only cards in these BIN ranges continue **/
                byte[] track2 = ImplEmv.getTlv(0x57);
                String strTrack2 = LoyaltyApplication.getConvert().bcdToStr(track2);
                long binrange = Integer.parseInt(strTrack2.split("D")[0].substring(0, 6));

                // Both ends of each range are inclusive, and a single BIN is written as a range
                // with equal ends. A match lets the transaction go on without the PIN. Otherwise
                // the screen closes with the user_cancel text.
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
                    setResult(0, returnIntent);
                    finishActivity();
                }
            } else {
                prepareEMVTags();
            }

        }
    }

}
