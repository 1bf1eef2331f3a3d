package com.telrero;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.pax.dal.IDAL;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.entity.PollingResult;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.repository.model.EMVResponseData;
import com.repository.model.VoidResponseData;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.R;
import com.telrero.device.myCardReaderHelper;
import com.telrero.utils.ToastUtil;
import com.telrero.view.ConsumeActivity;
import com.telrero.view.DeviceImplNeptune;
import com.telrero.view.dialog.CustomAlertDialog;
import java.util.ArrayList;

/**
 * Reads a card through polling and dispatches to the swipe, chip or contactless flow. It also
 * receives sale, void and reversal replies. Every exit sets an activity result, usually a "Result"
 * string, before finishing.
 */
public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener, SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback {

    private PollingResult pollingResult;
    private EReaderType readerType = null;
    String pan, masked_pan, amount;
    String emvTags = "", ksn = "", track_data = "", card_holder_name = "", emvAPPLName = "", emvAID = "";
    String emvTVR = "", emvTSI = "", emvTC = "", trackData2, emvCVMR = "";
    Intent iDetectCard;
    /**
     * Static fields are shared by every instance of this activity and survive it.
     */
    public  static boolean isPinEntered;
    public static  String whichCardOption;

    /**
     * Handles the void reply. A background task and the branch below both set a result and call
     * finish, so whichever runs last decides what the caller receives.
     */
    @Override
    public void voidResponseCallBack(final ArrayList<VoidResponseData> voidResponseData, boolean isSuccess) {
        // stopService is called on both sides of fetching the DAL instance.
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
                // voidResponseData must hold at least one entry, or get(0) throws.
                returnIntent.putExtra("Result", voidResponseData.get(0).getReq_response());
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        };
        async.execute();
        if (isSuccess) {
            EMVResponseData emvResponseData = new EMVResponseData();
            ArrayList<EMVResponseData> emvResponseDataArrayList = new ArrayList<>();

            // Spaces are stripped from these fields, so "AB CD" becomes "ABCD". Track data,
            // cardholder name, application name and CVMR are passed unchanged.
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
            // isPinEntered is static, so resetting it here also changes what later readers of the
            // field see.
            isPinEntered = false;
            emvResponseData.setPinEntered(isPinEntered);
            emvResponseDataArrayList.add(emvResponseData);
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("VoidData", voidResponseData);
            bundle.putSerializable("EmvData", emvResponseDataArrayList);
            // whichCardOption must be set by the polling thread before this runs. If it matches
            // none of the three strings, "ResponseCallFrom" is left out of the bundle.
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
     * Waits 500 ms, then polls with a timeout value of 60000 and the current strCheckNFC. If
     * readerType is still null, it returns without polling and without setting any result.
     */
    public class SearchCardThread extends Thread {
        @Override
        public void run() {
            try {

                SystemClock.sleep(500);
                if (readerType == null) {
                    return;
                }
                // strCheckNFC is passed as is and may still be "".
                pollingResult = myCardReaderHelper.getInstance().polling(readerType, 60000, strCheckNFC);
                prnTime("myCardReaderHelper.polling diff = ");
                // Both cancel and timeout stop polling, post message 2, and return the timeout
                // text as RESULT_CANCELED.
                if (pollingResult.getOperationType() == PollingResult.EOperationType.CANCEL || pollingResult.getOperationType() == PollingResult.EOperationType.TIMEOUT) {
                    myCardReaderHelper.getInstance().stopPolling();
                    Log.i("TAG", "CANCEL | TIMEOUT");
                    handler.sendEmptyMessage(2);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Result", getResources().getString(R.string.timeout));
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finishActivity();
                } else if (pollingResult.getReaderType() == EReaderType.MAG) {

                    // Each branch records whichCardOption and the reader type before starting its
                    // flow. The flow runs on a fresh thread so this polling thread can end.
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
                            // Only the contactless flow is guarded here. Any exception it throws
                            // becomes a tap_error result and ends the activity.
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
                handler.sendEmptyMessage(3);
            } catch (IccDevException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            } catch (MagDevException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        }
    }


    private String strCheckNFC = "";
    private int transaction;
    private CustomDialog mCustomDialog;
    /**
     * The online-PIN choice is sent as the int 1 or 0. Request code 1 routes the reply back to
     * case 1 of onActivityResult.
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
     * Shows the number for confirmation. Confirm opens ConsumeActivity with amount and pan and
     * leaves this activity running; cancel only shows a toast and dismisses.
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


    @Override
    protected void onStop() {

        // Drops pending handler messages so none run after the activity stops, then stops the
        // card-detection service.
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
        // br must have been registered earlier, or unregisterReceiver throws
        // IllegalArgumentException.
        unregisterReceiver(br);

        super.onDestroy();
    }

    /**
     * A reversal reply is always returned as RESULT_CANCELED, carrying the callback string as
     * "Result".
     */
    @Override
    public void ReversalResponseCallBack(String succesful) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", succesful);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        onTransactionCancelled();
        super.onBackPressed();
    }

    private void onTransactionCancelled() {
        // Posts the same message 2 as the timeout path, then returns transaction_aborted as
        // RESULT_CANCELED.
        handler.sendEmptyMessage(2);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", getString(R.string.transaction_aborted));
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SwingCardActivity", "onActivityResult = resultCode"+requestCode+"&resultCode"+resultCode);
        switch (requestCode) {
            // Request code 1 is the PIN screen started by showEnterPin. resultCode is not
            // consulted; cancellation is read from GetPinEmv instead.
            case 1:
                String isCancle = "";
                try {
                    // A failure while reading the flag is swallowed, leaving "" so the flow
                    // continues as if not cancelled.
                    isCancle = GetPinEmv.getInstance().getIsCancle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCancle == null) {
                    isCancle = "";
                }
                // Only a cancel flag of "YES" combined with a transaction value other than 3
                // reaches the BIN check. Any other case, including a null flag or one that could
                // not be read, continues with prepareMagTags.
                if (isCancle.equalsIgnoreCase("YES") && transaction != 3) {
                    // The part of trackData2 before '=' is the PAN, and its first six digits form
                    // the BIN. For example, "4761739001010010=2512..." gives "476173". trackData2
                    // must be non-null and its PAN part must be at least six characters, or this
                    // line throws out of onActivityResult.
                    String strTrack2 = trackData2.split("=")[0];
                    // Six digits never exceed 999999, so parseInt fits in an int before widening
                    // to long. A non-digit character throws NumberFormatException.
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
            // Request code 2 reuses the stored pan as the track argument for the contactless flow,
            // together with the same amount.
            case 2:
                // pan is used directly as the track argument, so it must already be set when
                // request code 2 returns.
                String strTrack2 = pan;
                funStartContactLessTrasaction(strTrack2, amount);
                break;
        }
    }

    /**
     * Back and home both abort the transaction. ok_btn opens ConsumeActivity without finishing
     * this one.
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
