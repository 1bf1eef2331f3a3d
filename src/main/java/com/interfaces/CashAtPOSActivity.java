/*
 * Runs a card-present cash withdrawal from start to finish. It checks the requested amount,
 * launches SwingCardActivity to read the card, sends the card and EMV data to the host through the
 * CashAtPosRequest task, and then opens a signature, receipt or error screen. Results come back
 * through onActivityResult by request code, and every host or reader reply is read as a
 * pipe-separated list of fields. Shared state lives in activity fields (card data, parsed reply
 * fields, the reusable Intent i) and in shared preferences, which hold the systrace and invoice
 * counters, the last EMV data and any pending reversal record. While the CASH_REVERSAL flag is
 * stored, doTransaction replays that reversal through ReversalService instead of starting a new
 * withdrawal. When the caller passes an "apiExtra" bundle, several outcomes are returned with
 * setResult instead of opening receipt screens.
 */
package com.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.zalnetor.CaptureSignature;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.Login;
import com.zalnetor.R;
import com.zalnetor.ReversalService;
import com.zalnetor.SendReceiptToCustomer;
import com.telrero.SwingCardActivity;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CashAtPOSActivity extends AppCompatActivity {


    /**
     * Merchant name, location and city are loaded once in init from stored settings and only
     * copied into receipt bundles; batch_no is filled later from the host reply.
     */
    private String amount, merchant_name, location, city, batch_no;
    /**
     * Systrace and invoice are read once in init, and the increment methods update only the stored
     * preferences, so these two fields keep their starting values for the life of the screen. The
     * card and EMV fields are filled from the reader result, and request_response holds the raw
     * host reply written by the background task and parsed in its onPostExecute.
     */
    private String Systrace,    invoice, terminal_id, merchant_id,
            bt_address, masked_pan, card_holder_name, bt_printeraddress, tip = "0", emv_tags, request_response, Internalnal_Card;
    /**
     * Empty by default; case 1 of onActivityResult also turns any null read from the reader extras
     * back into an empty string, so the later equals calls and string joins do not meet null.
     */
    private String emvTSI = "", emvTVR = "", emvCVMR = "", emvAPPLName = "", emvAID = "", emvTc = "";
    /**
     * Parsed host reply fields, null until a reply arrives; parsing leaves a field null when the
     * reply has too few pipe-separated parts to reach its index.
     */
    private String date = null, time = null, auth_code = null, rrn = null, stan = null, issuerScript = null;
    /**
     * Non-null only when the caller passed an "apiExtra" bundle; several outcomes then go back
     * through setResult with the caller's tranNovoPayID instead of opening receipt screens.
     */
    private Bundle apiExtras;
    private String ksn, track_data;
    private String TimeDate, TimeDate1;
    /**
     * Used by getCardType, so onCreate creates it before any card lookup can run.
     */
    private Card card;
    /**
     * strWhatHappn becomes "YES" once onPostExecute has parsed a host reply; case 3 of
     * onActivityResult reads it to choose between sending a reversal and reporting a timeout.
     */
    private String pin_block = null, strWhatHappn = null;
    /**
     * Static, so the value parsed from the tenth reply field stays readable from other classes
     * after this screen has closed.
     */
    public static String SE_Number;
    /**
     * Next-screen Intent, chosen by the CVM and PIN rules in several places and then started with
     * the receipt bundle attached under "bundle".
     */
    private android.content.Intent i;
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    private String additional_data = "";
    /**
     * Card family text from getCardType, set when card data arrives in case 1 of onActivityResult.
     */
    public static String whichCardVersion = null;
    private String strOfflineFalied = null;

    /**
     * Request code for the SwingCardActivity launch in openPaxActivty; the matching case in
     * onActivityResult handles its reply.
     */
    private final int CODE_PAX_RESULT = 10;
    /**
     * Set from the "isOfflineTrans" extra of that reply; the value "YES" lets a transaction
     * without a PIN block go to the receipt screen instead of signature capture.
     */
    private String mIsOfflineTransaction = "";

    /**
     * Advances the stored invoice counter: the "Invoice" preference is parsed as an int, increased
     * by one and padded to six characters with "0" by BasicFunctions.PaddString, so a stored 41
     * becomes 42 before padding. The stored text must parse as an int or parseInt throws. commit
     * writes synchronously, so the next read in this screen already sees the new value.
     */
    void incrementInvoice() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);
        // This local shadows the Systrace field; only the "Invoice" preference changes here, and
        // neither counter field is touched.
        String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Zalnetor", "Invoice: " + Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Invoice", Systrace);
        editor.commit();
    }

    /**
     * Order matters: the Card must exist before getCardType is used, and init must load the
     * preferences before doTransaction, which starts straight from onCreate without any user
     * input.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_atm_screen_new);
        card = new Card();
        // The intent value read below replaces this default; when the caller sends no "tip" extra,
        // getStringExtra returns null and tip ends up null.
        tip = "000000";
        Log.d("PinpadDemo", "Cash at pos");
        init();
        Intent intent = getIntent();
        try {
            tip = intent.getStringExtra("tip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The amount must be present, because doTransaction calls isEmpty and Float.parseFloat on
        // it.
        amount = intent.getStringExtra("amount");
        try {
            // Only checked in doTransaction when the ADDITIONAL_DATA setting is "1"; otherwise it
            // is blanked once card data arrives.
            additional_data = intent.getStringExtra("additional_data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        doTransaction();
    }

    // Start the transaction
    public void doTransaction() {
        // A stored CASH_REVERSAL flag blocks any new withdrawal, and the stored record is replayed
        // instead. If the flag is set but CASH_REVERSAL_DATA is null, neither branch runs and the
        // screen stays open without starting a sale.
        if (SaveUtils.getReversal("PREFERENCE", CashAtPOSActivity.this,
                "CASH_REVERSAL", null) != null) {
            Log.e("PinpadDemo", "Error");
            Log.e("REVERSAL 2", "REVERSAL 2");
            if (com.selneno.utils.SaveUtils.getReversalData("PREFERENCE",
                    CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null) != null) {
                try {
                    if (BasicFunctions.isInternetAvailable(CashAtPOSActivity.this)) {

                        // The record holds nine pipe-separated fields in the order the
                        // ReversalService constructor takes them: terminal id, merchant id, masked
                        // PAN, RRN, card entry option, app version, reversal tags, their values
                        // and a status text. It is re-read and split for each argument; a record
                        // with fewer than nine fields throws ArrayIndexOutOfBoundsException, which
                        // the catch below only logs.
                        ReversalService rservice = new ReversalService(
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[0],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[1],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[2],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[3],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[4],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[5],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[6],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[7],
                                com.selneno.utils.SaveUtils
                                        .getReversalData("PREFERENCE",
                                                CashAtPOSActivity.this, "CASH_REVERSAL_DATA", null)
                                        .split("\\|")[8],
                                CashAtPOSActivity.this, "CashAtPOS");

                        // Runs on the thread pool instead of the serial executor that
                        // AsyncTask.execute uses, so it does not queue behind other tasks such as
                        // CashAtPosRequest.
                        rservice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // Without a connection the pending reversal stays stored and the screen
                        // closes with the error, so the flag still blocks the next start.
                        sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {

            // With the ADDITIONAL_DATA setting at "1", the amount checks run with an extra
            // non-blank additional_data check; otherwise that field is ignored. Checks run in
            // order: empty, the literal "0.00", not a multiple of 100, above 2001. "150" gives 150
            // % 100 = 50 and the multiples error, "2100" passes the modulo but 2100 > 2001 gives
            // the limit error, and "1500" passes and opens the card reader.
            if (com.selneno.utils.SaveUtils
                    .getAdditionalData("PREFERENCE", CashAtPOSActivity.this,
                            "ADDITIONAL_DATA", "")
                    .equalsIgnoreCase("1")) {
                if (amount.isEmpty()) {
                    sendReplyError(getResources().getString(R.string.enter_amount));
                } else if (amount.equals("0.00")) {
                    sendReplyError(getResources().getString(R.string.enter_valid_amount));
                } else if ((Float.parseFloat(amount)) % 100 != 0) {
                    sendReplyError(getResources().getString(R.string.amount_multiples_100));
                } else if ((Float.parseFloat(amount)) > 2000 + 1) {
                    sendReplyError(getResources().getString(R.string.amount_less_2000));
                } else if (additional_data.trim().length() <= 0) {
                    sendReplyError(getResources().getString(R.string.enter_additional_data));
                } else {
                    openPaxActivty();
                }

            } else if (amount.isEmpty()) {
                sendReplyError(getResources().getString(R.string.enter_amount));
            } else if (amount.equals("0.00")) {
                sendReplyError(getResources().getString(R.string.enter_valid_amount));
            } else if ((Float.parseFloat(amount)) % 100 != 0) {
                sendReplyError(getResources().getString(R.string.amount_multiples_100));
            } else if ((Float.parseFloat(amount)) > 2000 + 1) {
                sendReplyError(getResources().getString(R.string.amount_less_2000));
            } else {

                openPaxActivty();
            }
        }
    }

    /**
     * Same scheme as incrementInvoice for the "Systrace" preference; the Systrace field is not
     * updated, so any request built later in this screen still carries the value loaded in init.
     */
    void incrementStan() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Zalnetor", "Systrace: " + Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Systrace", Systrace);
        editor.commit();
    }

    /**
     * Dispatches on request code: 1 brings card data in its extras, 2 a host reply string under
     * "result", 3 the result of passing the issuer script to the card, and CODE_PAX_RESULT the
     * parsed sale from the reader flow started by openPaxActivty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                if (resultCode == RESULT_OK) {

                    // MMdd and HHmmss in the US locale give fixed ASCII digits; a card read at
                    // 14:05:09 on 3 March gives TimeDate "0303" and TimeDate1 "140509".
                    SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
                    SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
                    Date d = new Date();
                    Date d1 = new Date();
                    // This local shadows the tip field: it holds the tip after FormatAmntForS1,
                    // turned into hex of its bytes, and it is the tip both requests below send.
                    String tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(this.tip).getBytes());

                    Bundle bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    // Static flag shared with SwingCardActivity; the receipt routing later may set
                    // it to true again when a PIN block is present.
                    SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");

                    Log.e("IS PIN", SwingCardActivity.isPinEntered + "");
                    ksn = bundle.getString("ksn");
                    track_data = bundle.getString("track_data");
                    pin_block = bundle.getString("pin_block");
                    emv_tags = bundle.getString("emv_tags");

                    // A missing key gives null from getString, which the checks further down
                    // replace with empty strings.
                    try {
                        emvAID = bundle.getString("emv_AID");
                    } catch (Exception e) {
                        emvAID = "";
                    }
                    try {
                        emvTSI = bundle.getString("emv_TSI");
                    } catch (Exception e) {
                        emvTSI = "";
                    }
                    try {
                        emvTVR = bundle.getString("emv_TVR");
                    } catch (Exception e) {
                        emvTVR = "";
                    }
                    try {
                        emvCVMR = bundle.getString("emv_CVMR");
                    } catch (Exception e) {
                        emvCVMR = "";
                    }
                    try {
                        emvAPPLName = bundle.getString("emv_APPLName");
                    } catch (Exception e) {
                        emvAPPLName = "";
                    }
                    try {
                        emvTc = bundle.getString("emvTc");
                    } catch (Exception e) {
                        emvTc = "";
                    }
                    String cardType = "";
                    try {
                        cardType = bundle.getString("cardType");
                    } catch (Exception e) {
                        cardType = "";
                    }
                    // An empty emv_tags marks a read without chip data, and "fallback" marks a
                    // fallback read; later code treats both as non-chip when deciding whether to
                    // pass an issuer script to the card.
                    boolean fallback = bundle.getBoolean("fallback");
                    Log.d("Swipeit", "fallback" + fallback);

                    if (emv_tags == null) {
                        emv_tags = "";
                    }
                    if (fallback)
                        emv_tags = "fallback";
                    TimeDate = datetime.format(d);
                    TimeDate1 = datetime1.format(d1);
                    if (emvAID == null)
                        emvAID = "";
                    if (emvAPPLName == null)
                        emvAPPLName = "";
                    if (emvTSI == null)
                        emvTSI = "";
                    if (emvTVR == null)
                        emvTVR = "";
                    if (emvCVMR == null)
                        emvCVMR = "";
                    if (emvTc == null)
                        emvTc = "";

                    Log.d("Zalnetor", "Stan at request:" + Systrace);
                    String plain_text = masked_pan + terminal_id + "|";
                    if (cardType.equalsIgnoreCase("MASTER")) {
                        String header = "SALC";
                        String data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount) + "|"
                                + BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(amount).getBytes()) + "|"
                                + Systrace + "|" + TimeDate + "|" + ksn + "|" + track_data + "|" + card_holder_name
                                + "|" + pin_block + "|" + emv_tags + "|" + emvAID + "|" + emvAPPLName + "|" + emvTVR
                                + "|" + emvTSI + "|" + invoice;
                    } else {
                        String header = "CASH";
                        String data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount)
                                + "|303030303030303030303030|" + Systrace + "|" + TimeDate + "|" + ksn + "|"
                                + track_data + "|" + card_holder_name + "|" + pin_block + "|" + emv_tags + "|" + emvAID
                                + "|" + emvAPPLName + "|" + emvTVR + "|" + emvTSI + "|" + invoice;
                    }

                    whichCardVersion = getCardType(masked_pan);
                    // With additional data enabled the value is also stored under
                    // ADDITIONAL_DATA_VALUE; otherwise it is blanked so the request carries an
                    // empty field.
                    if (com.selneno.utils.SaveUtils
                            .getAdditionalData("PREFERENCE", CashAtPOSActivity.this,
                                    "ADDITIONAL_DATA", "")
                            .equalsIgnoreCase("1")) {
                        com.selneno.utils.SaveUtils.saveAdditionalDataValue(
                                "PREFERENCE", CashAtPOSActivity.this,
                                "ADDITIONAL_DATA_VALUE", additional_data);
                    } else {
                        additional_data = "";
                    }

                    // Contactless reads are capped per card family by the third entry of the
                    // matching Login limit array; if Login.visaLimit[2] held "1000", a Visa tap
                    // for 1500 stops with amount_exceed_contactless. AMEX, JCB and other types
                    // returned by getCardType have no cap here.
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")) {
                        if ((getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float
                                .parseFloat(Login.visaLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("MASTER")
                                && Float.parseFloat(amount) > Float.parseFloat(Login.masterLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("MAESTRO")
                                && Float.parseFloat(amount) > Float.parseFloat(Login.meastroLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("RUPAY")
                                && Float.parseFloat(amount) > Float.parseFloat(Login.rupayLimit[2]))) {
                            sendReplyError(getResources().getString(R.string.amount_exceed_contactless));

                        } else {
                            // Arguments follow the constructor order; the platform field is the
                            // entry option with an "mPOS_" prefix, which is "mPOS_TAP" in this
                            // branch.
                            CashAtPosRequest cp = new CashAtPosRequest(terminal_id, merchant_id, masked_pan, amount,
                                    tip, Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
                                    emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR,
                                    additional_data, "mPOS_" + SwingCardActivity.whichCardOption,
                                    getResources().getString(R.string.app_verno));
                            cp.execute();
                        }

                    } else {
                        // Maestro cards that are not tapped first pick an account type;
                        // selectOption sends the request after the choice.
                        if (getCardType(masked_pan).equalsIgnoreCase("MAESTRO")) {
                            selectOption(CashAtPOSActivity.this);
                        } else {
                            CashAtPosRequest cp = new CashAtPosRequest(terminal_id, merchant_id, masked_pan, amount,
                                    tip, Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
                                    emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR,
                                    additional_data, "mPOS_" + SwingCardActivity.whichCardOption,
                                    getResources().getString(R.string.app_verno));
                            cp.execute();
                        }
                    }
                } else {
                    sendReplyError(getResources().getString(R.string.transaction_aborted));
                }
                break;
            // The host reply is pipe-separated: [0] response code, [1] date, [2] time, [3] RRN,
            // [5] issuer script, [6] batch number, [7] stan. Each optional field is read in its
            // own try, so a short reply leaves only the missing ones null.
            case 2: {
                String response = data.getStringExtra("result");
                String responsestring = null;
                Log.e("Zalnetor", "Stan on response:" + Systrace);
                // The stan counter advances as soon as any reply arrives, approved or not; the
                // declined branch below advances it a second time.
                incrementStan();

                if (resultCode == RESULT_OK) {

                    String[] reply = response.split("\\|");
                    // getResponseString maps the code to text; the branches compare that text with
                    // "Approved or completed successfully".
                    responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                    try {
                        issuerScript = reply[5];
                    } catch (Exception e) {
                        issuerScript = null;
                    } try {
                        date = reply[1];
                        Log.d("PinpadDemo", date);
                    } catch (Exception e) {
                        date = null;
                    }try {
                        time = reply[2];
                        Log.d("PinpadDemo", time);
                    } catch (Exception e) {
                        time = null;
                    }try {
                        rrn = reply[3];
                        Log.d("PinpadDemo", rrn);
                    } catch (Exception e) {
                        rrn = null;
                    }try {
                        stan = reply[7];
                        Log.d("PinpadDemo", stan);
                    } catch (Exception e) {
                        stan = null;
                    }
                    try {
                        batch_no = reply[6];
                        Log.d("PinpadDemo", batch_no);
                    } catch (Exception e) {
                        batch_no = null;
                    }
                    // An approved chip transaction is not finished here: SwingCardActivity is
                    // started with Type 99 to pass the issuer script and response code to the
                    // card, and the outcome comes back as request code 3.
                    if (!emv_tags.equalsIgnoreCase("") && !emv_tags.equalsIgnoreCase("fallback")
                            && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                        Log.d("Zalnetor", "Write Issuer script to ICC");
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode", reply[0]);
                        startActivityForResult(my, 3);
                    } else {
                        // Swipe and fallback approvals complete now and advance the invoice
                        // counter.
                        if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            incrementInvoice();
                            Log.e("PinpadDemo", "rrn" + rrn);
                            Log.e("PinpadDemo", "AID" + emvAID);
                            Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                            Log.e("PinpadDemo", "TSI" + emvTSI);
                            Log.e("PinpadDemo", "TVR" + emvTVR);
                            // API callers receive the status, RRN and their own tranNovoPayID
                            // back.
                            if (apiExtras != null) {
                                Bundle b = new Bundle();
                                b.putString("tranStatus", responsestring);
                                b.putString("tranRRN", rrn);
                                b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
                                Intent i = new Intent();
                                i.putExtra("apiResult", b);
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                Bundle b = new Bundle();
                                b.putString("merchant_name", merchant_name);
                                b.putString("merchant_id", merchant_id);
                                b.putString("terminal_id", terminal_id);
                                b.putString("city", city);
                                b.putString("location", location);
                                b.putString("transaction", "CASH AT POS");
                                b.putString("date", date);
                                b.putString("time", time);
                                b.putString("rrn", rrn);
                                b.putString("emvAID", emvAID);
                                b.putString("emvAPPLName", emvAPPLName);
                                b.putString("emvTSI", emvTSI);
                                b.putString("emvTVR", emvTVR);
                                b.putString("emvTc", emvTc);
                                b.putString("batch_no", batch_no);
                                b.putString("stan", stan);
                                b.putString("cardtype", getCardType(masked_pan));
                                b.putString("authcode", stan);
                                b.putString("cardno", masked_pan);
                                b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
                                b.putString("tip", "");
                                // Total is the amount plus zero, so no tip is added on this route;
                                // an amount of "500" gives "500.0".
                                b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat("0")));
                                b.putString("card_name", card_holder_name);
                                b.putString("bt_address", bt_printeraddress);
                                b.putString("CallFrom", "CashAtPOS");

                                Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
                                i.putExtra("bundle", b);
                                startActivity(i);
                                finish();
                            }

                        } else {
                            // A declined chip transaction still gets a Type 99 call so the card
                            // receives the issuer response, without waiting for its result.
                            if (!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")) {
                                Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                my.putExtra("Type", 99);
                                my.putExtra("bt_address", bt_address);
                                my.putExtra("tags", emv_tags);
                                my.putExtra("OFFLINE_PROCESSING", false);
                                my.putExtra("issuerScript", issuerScript);
                                my.putExtra("issuerResponseCode", reply[0]);
                                startActivity(my);
                            }
                            editor.commit();
                            // The decline text goes back through ClsMiddleWare before the counters
                            // advance and the screen closes.
                            sendReplySuccess(responsestring);
                            incrementStan();
                            incrementInvoice();
                            finish();
                        }

                    }

                } else {
                    // A non-OK result for request 2: chip transactions get a Type 98 call and
                    // their tags are kept under reversal_tags, and the masked PAN is stored under
                    // reversal_maskedpan on every such result.
                    if (emv_tags == null) {
                        emv_tags = "";
                    }
                    if (emv_tags.equalsIgnoreCase("fallback") || emv_tags.equalsIgnoreCase("")) {
                    } else {
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 98);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        startActivity(my);
                        editor.putString("reversal_tags", emv_tags);
                    }

                    editor.putString("reversal_maskedpan", masked_pan);
                    editor.commit();
                    android.widget.Toast.makeText(getApplicationContext(), response, android.widget.Toast.LENGTH_LONG).show();
                    incrementInvoice();
                    finish();
                }
                break;
            }
            // Outcome of passing the issuer script to the card; a "Failed" marker in
            // strOfflineFalied ends the screen before anything else.
            case 3:
                if (strOfflineFalied != null) {
                    if (strOfflineFalied.equalsIgnoreCase("Failed")) {
                        strOfflineFalied = null;
                        cancelDialog("Transaction Failed");
                        return;
                    }
                }
                // With RESULT_OK the approval stands and the receipt flow starts; any other result
                // leads to the reversal logic below.
                if (resultCode == RESULT_OK) {

                    // API callers receive a fixed approved status with the RRN and their
                    // tranNovoPayID.
                    if (apiExtras != null) {
                        Log.e("PinpadDemo", "API Extra");
                        Bundle b = new Bundle();
                        b.putString("tranStatus", "Approved or completed successfully");
                        b.putString("tranRRN", rrn);
                        b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
                        Intent i = new Intent();
                        i.putExtra("apiResult", b);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        Bundle b = new Bundle();
                        b.putString("merchant_name", merchant_name);
                        b.putString("merchant_id", merchant_id);
                        b.putString("terminal_id", terminal_id);
                        b.putString("city", city);
                        b.putString("location", location);
                        b.putString("transaction", "CASH AT POS");
                        b.putString("date", date);
                        b.putString("time", time);
                        b.putString("rrn", rrn);
                        b.putString("emvAID", emvAID);
                        b.putString("emvAPPLName", emvAPPLName);
                        b.putString("emvTSI", emvTSI);
                        b.putString("emvTc", emvTc);
                        b.putString("emvTVR", emvTVR);
                        b.putString("batch_no", batch_no);
                        b.putString("stan", stan);
                        b.putString("cardtype", getCardType(masked_pan));
                        b.putString("authcode", auth_code);
                        b.putString("cardno", masked_pan);
                        b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
                        b.putString("tip", "0.0");
                        b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
                        // The second put of "tip" replaces the "0.0" above, so the bundle carries
                        // the tip field.
                        b.putString("tip", tip);
                        // Total adds the tip field to the amount, so "500" and "0" give "500.0";
                        // tip must parse as a float here.
                        b.putString("total_amount",
                                String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                        b.putString("card_name", card_holder_name);
                        b.putString("bt_address", bt_printeraddress);
                        b.putString("CallFrom", "CashAtPOS");
                        if (Internalnal_Card != null) {
                            b.putString("Internalnal_Card", Internalnal_Card.trim());
                        } else {
                            b.putString("Internalnal_Card", "");
                        }
                        if (emv_tags.equalsIgnoreCase("fallback"))
                            emv_tags = "";

                        // For chip data, an emvCVMR equal to one of the five listed values goes to
                        // signature capture; otherwise a non-null PIN block goes to the receipt
                        // screen with isPinEntered set, and no PIN block means signature capture.
                        // Without chip data the test is a non-empty PIN block.
                        if (!emv_tags.equalsIgnoreCase("")) {

                            if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110")
                                    || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {
                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            } else {
                                if (pin_block != null) {
                                    i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                    SwingCardActivity.isPinEntered = true;
                                } else {
                                    i = new Intent(getApplicationContext(), CaptureSignature.class);
                                }
                            }
                        } else {

                            if (!pin_block.equalsIgnoreCase("")) {
                                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                SwingCardActivity.isPinEntered = true;
                            } else {
                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            }

                        }
                        b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                        i.putExtra("bundle", b);
                        startActivity(i);
                        Log.e("PinpadDemo", "rrn" + rrn);
                        Log.e("PinpadDemo", "AID" + emvAID);
                        Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                        Log.e("PinpadDemo", "TSI" + emvTSI);
                        Log.e("PinpadDemo", "TVR" + emvTVR);
                        // The last EMV tags, RRN, stan and masked PAN are kept under emv_* keys;
                        // emv_stan is the Systrace field, that is, the value loaded in init.
                        editor.putString("emv_tags", emv_tags);
                        editor.putString("emv_rrn", rrn);
                        editor.putString("emv_stan", Systrace);
                        editor.putString("emv_maskedpan", masked_pan);
                        editor.commit();
                        incrementInvoice();
                        incrementStan();
                        finish();
                    }

                } else {
                    try {
                        // strWhatHappn is set only once onPostExecute has parsed a reply; while it
                        // is null, equals throws and the outer catch reports a timeout instead of
                        // reversing.
                        if (strWhatHappn.equals("YES")) {

                            try {
                                // A null data Intent throws here; that path only advances both
                                // counters and closes without saving a reversal.
                                editor.putString("responseCode", data.getStringExtra("responseCode"));
                            } catch (NullPointerException ne) {
                                incrementInvoice();
                                incrementStan();
                                finish();
                                return;
                            }

                            // The flag and the nine-field record are saved before any network
                            // attempt, so if the device is offline, doTransaction finds them on
                            // the next start and replays the reversal. The stored record ends with
                            // the fixed approved text, while the live call below passes the card's
                            // responseCode instead.
                            SaveUtils.saveReversal("PREFERENCE",
                                    CashAtPOSActivity.this, "CASH_REVERSAL", "Cash");
                            editor.putString("reversal_maskedpan", masked_pan);
                            editor.commit();
                            Log.e("COP REVERSAL 1", "REVERSAL 1");
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE",
                                    CashAtPOSActivity.this, "CASH_REVERSAL_DATA",
                                    terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|"
                                            + SwingCardActivity.whichCardOption + "|"
                                            + getResources().getString(R.string.app_verno) + "|"
                                            + SaveUtils.getReversalTags(
                                            "PREFERENCE", CashAtPOSActivity.this,
                                            "REVERSALTAGS", "")
                                            + "|"
                                            + SaveUtils.getReversalTagsValue(
                                            "PREFERENCE", CashAtPOSActivity.this,
                                            "REVERSALTAGSVALUE", " ")
                                            + "|Approved or completed successfully");
                            // Online, the reversal is sent at once on the thread pool; offline,
                            // only the stored record remains and the screen closes with an error.
                            if (BasicFunctions.isInternetAvailable(CashAtPOSActivity.this)) {

                                ReversalService rservice = new ReversalService(
                                        terminal_id,
                                        merchant_id,
                                        masked_pan,
                                        rrn,
                                        SwingCardActivity.whichCardOption,
                                        getResources().getString(R.string.app_verno),
                                        SaveUtils.getReversalTags(
                                                "PREFERENCE", CashAtPOSActivity.this,
                                                "REVERSALTAGS", ""),
                                        SaveUtils.getReversalTagsValue(
                                                "PREFERENCE", CashAtPOSActivity.this,
                                                "REVERSALTAGSVALUE", " "), data.getStringExtra("responseCode"),
                                        CashAtPOSActivity.this, "CashAtPOS");

                                rservice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } else {
                                sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                            }
                        } else {
                            try {
                                cancelDialog(strWhatHappn);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {
                        cancelDialog(getResources().getString(R.string.timeout));
                    }
                }
                break;

            // The reader flow returns SalesData and EmvData lists; ResponseCallFrom picks chip
            // handling for the chip_txn text and swipe handling for any other value.
            case CODE_PAX_RESULT:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    android.os.Bundle bundle = data.getExtras();
                    mIsOfflineTransaction = bundle.getString("isOfflineTrans");

                    ArrayList<SaleResponseData> saleResponseData = (ArrayList<SaleResponseData>)
                            bundle.getSerializable("SalesData");

                    ArrayList<EMVResponseData> emvResponseData = (ArrayList<EMVResponseData>)
                            bundle.getSerializable("EmvData");

                    if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))) {
                        funcChipMigrateToNextScreen(saleResponseData, emvResponseData, bundle);

                    } else if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.swipe_txn))) {
                        funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    } else {
                        //EMV and Swipe both transactions handle in swipe transaction
                        funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    }

                } else {
                    // On failure the "Result" extra is split by pipes. A code of one or two
                    // characters shows its mapped text and a longer one shows the raw code, so
                    // "05" shows the getResponseString text. A missing extra leaves reply empty,
                    // reply[0] throws and the user_cancel text is shown; an empty mapping shows
                    // transaction_failed.
                    String[] reply = new String[0];
                    try {
                        reply = data.getStringExtra("Result").split("\\|");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String responsestring = "";
                    try {
                        responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                        if (responsestring != null && !responsestring.isEmpty()) {
                            if (reply[0].length() < 3) {
                                cancelDialog(responsestring);
                            } else {
                                cancelDialog(reply[0]);
                            }
                        } else {
                            cancelDialog(getString(R.string.transaction_failed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelDialog(getString(R.string.user_cancel));
                    }
                }
                break;
        }
    }

    /**
     * Finishes a sale reported by the reader flow without an issuer-script step: stores null as
     * the REVERSAL flag, builds the receipt bundle from the first entry of each list, chooses the
     * next screen, then advances stan and invoice. Both lists must hold at least one entry or
     * get(0) throws.
     */
    void funcSwipwMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {
        SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", null);

        editor.commit();
        Log.e("PinpadDemo", "rrn" + rrn);
        Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
        Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
        Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
        Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());
        Bundle b = new Bundle();
        b.putString("merchant_name", merchant_name);
        b.putString("merchant_id", merchant_id);
        b.putString("terminal_id", terminal_id);
        // isOfflineTrans travels with the bundle, so the next screen receives the same offline
        // marker that chose the route below.
        b.putString("isOfflineTrans", mIsOfflineTransaction);
        b.putString("city", city);
        b.putString("location", location);
        b.putString("transaction", "CashAtPOS");
        b.putString("date", arrayListSaleResponse.get(0).getDate());
        b.putString("time", arrayListSaleResponse.get(0).getTime());
        b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
        b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
        b.putString("stan", arrayListSaleResponse.get(0).getStan());
        b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
        b.putString("SE_NUMBER", arrayListSaleResponse.get(0).getSE_Number());
        if (arrayListSaleResponse.get(0).getInternalnal_Card() != null) {
            b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card());
        } else {
            b.putString("Internalnal_Card", "");
        }
        b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
        b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
        b.putString("emvTSI", emvResponseDataArrayList.get(0).getEmv_TSI());
        b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
        b.putString("emvTc", emvResponseDataArrayList.get(0).getEmvTc());
        b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
        b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
        b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
        // Unlike the other bundles, tip is put once from the tip field, and total_amount adds it
        // to the amount.
        b.putString("tip", tip);
        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
        b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
        b.putString("bt_address", bt_printeraddress);
        b.putString("CallFrom", "CashAtPOS");


        // This clears the emv_tags field only; the test after it reads the list entry, so an entry
        // of "fallback" still takes the chip branch.
        if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
            emv_tags = "";

        // Routing: one of the five listed emvCVMR values gives signature capture; else a non-empty
        // PIN block or an offline ("YES") transaction gives the receipt screen with isPinEntered
        // set; else signature capture. A null or empty emvCVMR skips the list check, and entries
        // without tags use only the PIN and offline tests. PINBLOCK is put on every route.
        if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {

            try {
                if ((emvResponseDataArrayList.get(0).getEmv_CVMR() != null && !emvResponseDataArrayList.get(0).getEmv_CVMR().isEmpty())) {
                    if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110")
                            || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                    } else {
                        if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0) {
                            b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        } else {
                            if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                                b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                SwingCardActivity.isPinEntered = true;
                            } else {
                                b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            }
                        }
                    }
                } else {
                    if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0) {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                        i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        SwingCardActivity.isPinEntered = true;
                    } else {
                        if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                            b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        } else {
                            b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0) {
                b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                SwingCardActivity.isPinEntered = true;
            } else {
                if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                    b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                    i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                    SwingCardActivity.isPinEntered = true;
                } else {
                    b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                    i = new Intent(getApplicationContext(), CaptureSignature.class);
                }
            }

        }
        // ResponseCallFrom is copied through to the next screen, or an empty string when reading
        // it fails.
        try {
            b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
        } catch (Exception e) {
            e.printStackTrace();
            b.putString("ResponseCallFrom", "");
        }

        i.putExtra("bundle", b);
        startActivity(i);
        // finish only schedules closing, so the counter updates after it still run.
        incrementStan();
        incrementInvoice();
        finish();
    }

    /**
     * Handles a chip sale from the reader flow. When isIssuerScriptWrite is false the approved
     * sale is reversed; otherwise the receipt bundle is built and the next screen chosen as in
     * funcSwipwMigrateToNextScreen. In both cases stan and invoice advance at the end, except on
     * the early returns.
     */
    void funcChipMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {


        if (strOfflineFalied != null) {
            if (strOfflineFalied.equalsIgnoreCase("Failed")) {
                strOfflineFalied = null;
                cancelDialog("Transaction Failed");
                return;
            }
        }

        if (!emvResponseDataArrayList.get(0).isIssuerScriptWrite()) {
            try {

                try {
                    // A null first entry throws here, and that path ends the screen with only the
                    // counters advanced.
                    editor.putString("responseCode", emvResponseDataArrayList.get(0).getEmvResponseCode());
                } catch (NullPointerException ne) {
                    incrementInvoice();
                    incrementStan();
                    finish();
                    return;
                }

                // Stored under REVERSAL and REVERSAL_DATA with the flag value "CashAtPOS"; the
                // record keeps the nine-field layout used elsewhere, with the masked PAN and RRN
                // taken from the reader lists and single-space defaults for the tag fields.
                SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", "CashAtPOS");
                editor.putString("reversal_maskedpan", masked_pan);
                editor.commit();
                Log.e("REVERSAL 1", "REVERSAL 1");
                com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", this, "REVERSAL_DATA",
                        terminal_id + "|" + merchant_id + "|" + emvResponseDataArrayList.get(0).getMasked_pan() + "|" +
                                arrayListSaleResponse.get(0).getRrn() + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" +
                                SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " ") + "|"
                                + SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " ") + "|Approved or completed successfully");
                // Online, ReversalService gets the card's response code as its status; offline,
                // the screen closes with the connection error.
                if (BasicFunctions.isInternetAvailable(CashAtPOSActivity.this)) {

                    ReversalService rservice = new ReversalService(terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(),
                            arrayListSaleResponse.get(0).getRrn(),
                            SwingCardActivity.whichCardOption,
                            getResources().getString(R.string.app_verno),
                            SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "),
                            SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "),
                            emvResponseDataArrayList.get(0).getEmvResponseCode(),
                            CashAtPOSActivity.this, "CashAtPOS");

                    rservice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            Bundle b = new Bundle();
            b.putString("merchant_name", merchant_name);
            b.putString("merchant_id", merchant_id);
            b.putString("terminal_id", terminal_id);
            b.putString("city", city);
            b.putString("location", location);
            b.putString("transaction", "CashAtPOS");
            b.putString("isOfflineTrans", mIsOfflineTransaction);
            b.putString("date", arrayListSaleResponse.get(0).getDate());
            b.putString("time", arrayListSaleResponse.get(0).getTime());
            b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
            b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
            b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
            b.putString("emvTSI", emvResponseDataArrayList.get(0).getEmv_TSI());
            b.putString("emvTc", emvResponseDataArrayList.get(0).getEmvTc());
            b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
            b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
            b.putString("stan", arrayListSaleResponse.get(0).getStan());
            b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
            b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
            b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
            b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
            b.putString("tip", "0.0");
            b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
            b.putString("tip", tip);
            b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
            b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
            b.putString("bt_address", bt_printeraddress);
            b.putString("CallFrom", "CashAtPOS");
            // The value of getIssuerScriptResult travels to the next screen under mStr9F5BTag.
            b.putString("mStr9F5BTag", emvResponseDataArrayList.get(0).getIssuerScriptResult());

            if (arrayListSaleResponse.get(0).getInternalnal_Card() != null) {
                b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card().trim());
            } else {
                b.putString("Internalnal_Card", "");
            }

            if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
                emv_tags = "";

            // Same routing as in funcSwipwMigrateToNextScreen; here emvCVMR is compared directly,
            // with no null or empty check first.
            if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {

                if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110")
                        || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
                    b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());

                    i = new Intent(getApplicationContext(), CaptureSignature.class);
                } else {

                    if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0) {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());

                        i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        SwingCardActivity.isPinEntered = true;
                    } else {

                        if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                            b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        } else {
                            b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                        }

                    }
                }
            } else {
                if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0) {
                    b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                    i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                    SwingCardActivity.isPinEntered = true;
                } else {

                    if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                        i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        SwingCardActivity.isPinEntered = true;
                    } else {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                    }

                }

            }
            try {
                b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
            } catch (Exception e) {
                e.printStackTrace();
                b.putString("ResponseCallFrom", "");
            }
            i.putExtra("bundle", b);
            startActivity(i);
            Log.e("PinpadDemo", "rrn" + arrayListSaleResponse.get(0).getRrn());
            Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
            Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
            Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
            Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());
            // emv_tags stores the list entry's tags, including a "fallback" value, and emv_stan
            // the Systrace field loaded in init.
            editor.putString("emv_tags", emvResponseDataArrayList.get(0).getEmv_tags());
            editor.putString("emv_rrn", arrayListSaleResponse.get(0).getRrn());
            editor.putString("emv_stan", Systrace);
            editor.putString("emv_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
            editor.commit();
            finish();
        }

        // finish returns at once, so these updates run after either branch; only the early returns
        // above skip them, and the NullPointerException path advances the counters itself.
        incrementStan();
        incrementInvoice();
    }

    /**
     * Loads terminal, merchant and printer settings and the two counters from preferences; missing
     * settings stay null, and the counters start at "0" when nothing is stored.
     */
    private void init() {
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preference.edit();
        // bt_address is passed to SwingCardActivity with each chip call, while bt_printeraddress
        // goes into the receipt bundles.
        bt_address = SaveUtils.getDeviceBluetoothAddress(
                "PREFERENCE", this, "BTADDRESS", null);
        bt_printeraddress = preference.getString("bt_printeraddress", null);

        merchant_name = SaveUtils.getMerchantName(
                "PREFERENCE", this, "MERCHANTNAME", null);
        location = SaveUtils.getLocation("PREFERENCE",
                this, "LOCATION", null);
        city = SaveUtils.getCity("PREFERENCE", this,
                "CITY", null);
        Systrace = preference.getString("Systrace", "0");
        invoice = preference.getString("Invoice", "0");
        terminal_id = SaveUtils.getTerminalID("PREFERENCE",
                this, "TERMINALID", null);
        merchant_id = SaveUtils.getMerchantID("PREFERENCE",
                this, "MERCHANTID", null);

        try {
            // getBundleExtra returns null when the extra is absent, which keeps the flow that
            // opens receipt screens.
            apiExtras = getIntent().getBundleExtra("apiExtra");
        } catch (Exception e) {
        }
    }

    /**
     * Backing out reports "Canceled By User" with the current RRN, null if no reply was parsed, to
     * API callers; other callers just see the screen close.
     */
    @Override
    public void onBackPressed() {
        if (apiExtras != null) {
            Log.e("PinpadDemo", "API Extra");
            Bundle b = new Bundle();
            b.putString("tranStatus", "Canceled By User");
            b.putString("tranRRN", rrn);
            b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
            Intent i = new Intent();
            i.putExtra("apiResult", b);
            setResult(RESULT_OK, i);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Classifies the card from its first six characters through Card.setCardType. Checks run Visa,
     * then the Mastercard group (which includes MESTRO and returns "MASTER"), then RuPay, AMEX and
     * JCB; anything else, including an unknown type, returns "MAESTRO". The number must be
     * non-null with at least six characters or substring throws, and each call overwrites the
     * shared card's type.
     */
    String getCardType(String Card_no) {
        String type = "";
        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
        if (card.getCardType() != CardType.VISADB && card.getCardType() != CardType.VISACR) {
            if (card.getCardType() != CardType.MASTERCARDDB && card.getCardType() != CardType.MESTRO
                    && card.getCardType() != CardType.MASTERCARDCR && card.getCardType() != CardType.MASTERCARD) {
                if (card.getCardType() != CardType.RUPAY && card.getCardType() != CardType.RUPAYCR
                        && card.getCardType() != CardType.RUPAYDB) {
                    if (card.getCardType() == CardType.AMEX) {
                        type = "AMEX";
                    } else if (card.getCardType() == CardType.JCB) {
                        type = "JCB";
                    } else if (card.getCardType() != CardType.MAESTRO && card.getCardType() != CardType.MESTRO) {
                        type = "MAESTRO";
                    } else {
                        type = "MAESTRO";
                    }
                } else {
                    type = "RUPAY";
                }
            } else {
                type = "MASTER";
            }
        } else {
            type = "VISA";
        }
        return type;
    }

    /**
     * Sends one cash-at-POS request to the host and handles the reply on the UI thread. The
     * constructor copies every argument, so the request uses the values captured when the task was
     * created. The reply is written to the activity's request_response field, which onPostExecute
     * then parses.
     */
    public class CashAtPosRequest extends AsyncTask<Void, Void, Void> {
        private CustomDialog myPd_bar;
        String terminal_id, merchant_id, masked_pan, amount, tip, systrace, timeDate, timeDate1, ksn, track_data,
                card_holder_name, pin_block, icc_data, emvAPPLName, emvAID, emvTVR, emvTSI, cardType, strCVMR, additional_data,
                platform_type, app_ver;

        CashAtPosRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace,
                         String timeDate, String timeDate1, String ksn, String track_data, String card_holder_name, String pin_block,
                         String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String cardType, String strCVMR,
                         String additional_data, String platform_type, String app_ver) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.masked_pan = masked_pan;
            this.amount = amount;
            this.tip = tip;
            this.systrace = systrace;
            this.timeDate = timeDate;
            this.timeDate1 = timeDate1;
            this.ksn = ksn;
            this.track_data = track_data;
            this.card_holder_name = card_holder_name;
            this.pin_block = pin_block;
            this.icc_data = icc_data;
            this.emvAPPLName = emvAPPLName;
            this.emvAID = emvAID;
            this.emvTVR = emvTVR;
            this.emvTSI = emvTSI;
            this.cardType = cardType;
            this.strCVMR = strCVMR;
            this.additional_data = additional_data;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // onPreExecute already runs on the UI thread, so runOnUiThread executes the dialog
                // setup at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(CashAtPOSActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception ignored) {
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 hp = new HttpClient1();
                // The request joins the fields with pipes in constructor order from terminal id to
                // platform type, followed by a literal 15, and is sent with the operation name
                // "doCashPOS". Exceptions are swallowed, leaving request_response with whatever it
                // held before.
                request_response = hp.getDataFromUrl(
                        terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace
                                + "|" + timeDate + "|" + timeDate1 + "|" + ksn + "|" + track_data + "|" + card_holder_name
                                + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|"
                                + emvTSI + "|" + cardType + "|" + additional_data + "|" + platform_type + "|"
                                + 15,
                        "doCashPOS");
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();

                // A "No Response From Server" reply is handled as a reversal: the CASH_REVERSAL
                // flag and record are stored first and then sent if online, so an offline device
                // replays it on the next start. The record ends with "| " so the ninth field stays
                // present: String.split drops trailing empty strings, and doTransaction reads
                // index 8.
                if (request_response.equalsIgnoreCase("No Response From Server")) {
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("CHIP")) {
                    }
                    SaveUtils.saveReversal("PREFERENCE",
                            CashAtPOSActivity.this, "CASH_REVERSAL", "Cash");

                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE",
                            CashAtPOSActivity.this, "CASH_REVERSAL_DATA", terminal_id + "|" + merchant_id
                                    + "|" + masked_pan + "|" + rrn + "|" + SwingCardActivity.whichCardOption
                                    + "|" + getResources().getString(R.string.app_verno) + "|"
                                    + SaveUtils.getReversalTags(
                                    "PREFERENCE", CashAtPOSActivity.this,
                                    "REVERSALTAGS", "")
                                    + "|"
                                    + SaveUtils.getReversalTagsValue(
                                    "PREFERENCE", CashAtPOSActivity.this,
                                    "REVERSALTAGSVALUE", " ")
                                    + "| ");
                    if (BasicFunctions.isInternetAvailable(CashAtPOSActivity.this)) {

                        ReversalService rservice = new ReversalService(terminal_id, merchant_id, masked_pan,
                                rrn, SwingCardActivity.whichCardOption,
                                getResources().getString(R.string.app_verno),
                                SaveUtils.getReversalTags(
                                        "PREFERENCE", CashAtPOSActivity.this,
                                        "REVERSALTAGS", ""),
                                SaveUtils.getReversalTagsValue(
                                        "PREFERENCE", CashAtPOSActivity.this,
                                        "REVERSALTAGSVALUE", " "),
                                " ", CashAtPOSActivity.this, "CashAtPOS");

                        rservice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                    }
                } else {
                    // getErrorResponseString checks the whole reply; any non-empty result is shown
                    // and ends the screen before any other parsing.
                    String[] reply = request_response.split("\\|");
                    String responsestring = BasicFunctions
                            .getResponseString(getApplicationContext(), reply[0]);
                    String strErrorMessage = BasicFunctions.getErrorResponseString(getApplicationContext(),
                            request_response);

                    if (strErrorMessage.isEmpty()) {

                        try {
                            issuerScript = reply[5];
                        } catch (Exception e) {
                            issuerScript = null;
                        }
                        // A decline without an issuer script ends here; a decline that carries a
                        // script continues so chip cards can receive it.
                        if ((issuerScript == null || issuerScript.isEmpty()) && !responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            // Error while processing
                            cancelDialog(responsestring);
                            return;
                        }
                        // Marks that a host reply was parsed; case 3 relies on this to reverse
                        // when the issuer-script step does not return RESULT_OK.
                        strWhatHappn = "YES";
                        try {
                            date = reply[1];
                            Log.d("PinpadDemo", date);
                        } catch (Exception e) {
                            date = null;
                        }
                        try {
                            time = reply[2];
                            Log.d("PinpadDemo", time);
                        } catch (Exception e) {
                            time = null;
                        }
                        try {
                            rrn = reply[3];
                            Log.d("PinpadDemo", rrn);
                        } catch (Exception e) {
                            rrn = null;
                        }
                        // Reply layout beyond the first fields: [4] auth code and [7] stan are
                        // also saved through com.selneno SaveUtils, [6] batch number, [8]
                        // Internalnal_Card, [9] SE number. A reply of six fields leaves stan,
                        // batch_no, Internalnal_Card and SE_Number null.
                        try {
                            auth_code = reply[4];
                            com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", CashAtPOSActivity.this,
                                    "AUTH",auth_code);

                            Log.d("PinpadDemo", auth_code);
                        } catch (Exception e) {
                            auth_code = null;
                        }
                        try {
                            stan = reply[7];
                            com.selneno.utils.SaveUtils.saveStan("PREFERENCE", CashAtPOSActivity.this,
                                    "STAN",stan);

                            Log.d("PinpadDemo", stan);
                        } catch (Exception e) {
                            stan = null;
                        }
                        try {
                            batch_no = reply[6];
                            Log.d("PinpadDemo", batch_no);
                        } catch (Exception e) {
                            batch_no = null;
                        }

                        try {
                            Internalnal_Card = reply[8];
                        } catch (Exception e) {
                            Internalnal_Card = null;
                        }
                        try {
                            SE_Number = reply[9];
                            Log.d("SE NO :", SE_Number);
                            com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", CashAtPOSActivity.this,
                                    "SE_NUMBER",SE_Number);
                        } catch (Exception e) {
                            SE_Number = null;
                        }

                        // Approved chip transactions pass the issuer script to SwingCardActivity
                        // with Type 99 and finish in case 3 of onActivityResult.
                        if (!emv_tags.equalsIgnoreCase("")
                                && !emv_tags.trim().equalsIgnoreCase("fallback")
                                && responsestring.equalsIgnoreCase(
                                "Approved or completed successfully")) {
                            Log.d("Zalnetor", "Write Issuer script to ICC");
                            Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                            my.putExtra("Type", 99);
                            my.putExtra("bt_address", bt_address);
                            my.putExtra("tags", emv_tags);
                            my.putExtra("OFFLINE_PROCESSING", false);
                            my.putExtra("issuerScript", issuerScript);
                            my.putExtra("issuerResponseCode", reply[0]);
                            startActivityForResult(my, 3);
                        } else {
                            if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {

                                // A swipe or fallback approval clears CASH_REVERSAL and goes
                                // straight to the receipt flow.
                                SaveUtils.saveReversal("PREFERENCE",
                                        CashAtPOSActivity.this, "CASH_REVERSAL", null);
                                editor.commit();
                                Log.e("PinpadDemo", "rrn" + rrn);
                                Log.e("PinpadDemo", "AID" + emvAID);
                                Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                                Log.e("PinpadDemo", "TSI" + emvTSI);
                                Log.e("PinpadDemo", "TVR" + emvTVR);

                                Bundle b = new Bundle();
                                b.putString("merchant_name", merchant_name);
                                b.putString("merchant_id", merchant_id);
                                b.putString("terminal_id", terminal_id);
                                b.putString("city", city);
                                b.putString("location", location);
                                b.putString("transaction", "CASHATPOS");
                                b.putString("date", date);
                                b.putString("time", time);
                                b.putString("rrn", rrn);
                                b.putString("emvAID", emvAID);
                                b.putString("emvAPPLName", emvAPPLName);
                                b.putString("emvTSI", emvTSI);
                                b.putString("emvTVR", emvTVR);
                                b.putString("emvTc", emvTc);
                                b.putString("batch_no", batch_no);
                                b.putString("stan", stan);
                                b.putString("cardtype", getCardType(masked_pan));
                                b.putString("authcode", auth_code);
                                b.putString("cardno", masked_pan);
                                b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
                                // This bundle uses the plain tip field, not the hex form sent in
                                // the request; total_amount adds it to the amount, so tip must
                                // parse as a float.
                                b.putString("tip", CashAtPOSActivity.this.tip);
                                b.putString("total_amount",
                                        String.valueOf(Float.parseFloat(amount) + Float.parseFloat(CashAtPOSActivity.this.tip)));
                                b.putString("card_name", card_holder_name);
                                b.putString("bt_address", bt_printeraddress);
                                b.putString("CallFrom", "CashAtPOS");
                                if (Internalnal_Card != null) {
                                    b.putString("Internalnal_Card", Internalnal_Card.trim());
                                } else {
                                    b.putString("Internalnal_Card", "");
                                }
                                if (emv_tags.equalsIgnoreCase("fallback"))
                                    emv_tags = "";

                                // Same routing as case 3 of onActivityResult, except that without
                                // chip data a null PIN block is checked before the empty test.
                                if (!emv_tags.equalsIgnoreCase("")) {

                                    if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110")
                                            || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {
                                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                                    } else {
                                        if (pin_block != null) {
                                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                            SwingCardActivity.isPinEntered = true;
                                        } else {
                                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                                        }
                                    }
                                } else {

                                    if (pin_block != null && !pin_block.equalsIgnoreCase("")) {
                                        i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                        SwingCardActivity.isPinEntered = true;
                                    } else {
                                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                                    }

                                }
                                b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                                i.putExtra("bundle", b);
                                startActivity(i);
                                incrementStan();
                                incrementInvoice();
                                finish();

                            } else {
                                // Declined with an issuer script: chip cards still receive it
                                // through Type 99 without waiting, then the decline text is sent
                                // back and both counters advance.
                                if (emv_tags.equalsIgnoreCase("fallback") || emv_tags.equalsIgnoreCase("")) {
                                } else {
                                    Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                    my.putExtra("Type", 99);
                                    my.putExtra("bt_address", bt_address);
                                    my.putExtra("tags", emv_tags);
                                    my.putExtra("OFFLINE_PROCESSING", false);
                                    my.putExtra("issuerScript", issuerScript);
                                    my.putExtra("issuerResponseCode", reply[0]);
                                    startActivity(my);
                                }
                                editor.commit();
                                sendReplySuccess(responsestring);
                                incrementStan();
                                incrementInvoice();
                                finish();
                            }
                        }
                    } else {
                        cancelDialog(strErrorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the text through ClsMiddleWare and closes; used for host declines, reader failures
     * and timeouts.
     */
    void cancelDialog(String msgTitle) {
        ClsMiddleWare.sendReplyError(msgTitle);
        finish();
    }

    /**
     * Account label picked in selectOption, appended to the card type in the request.
     */
    String selectedOption;
    String[] arrayOfIdentifier = {"Savings", "Current", "Credit"};

    /**
     * Shows the three account types for Maestro cards. Outside touches do not close it and the
     * close icon is hidden, so picking an entry is what continues the flow. A pick sends the
     * request with the card type suffixed, such as "MAESTRO_Savings", an empty additional data
     * field and the tip hex-encoded as in case 1.
     */
    private void selectOption(final Context mContext) {
        final Dialog optionDialog = new Dialog(mContext);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
        optionDialog.setCanceledOnTouchOutside(false);

        TextView identifierDialogTitle = optionDialog.findViewById(R.id.identifierDialogTitle);
        identifierDialogTitle.setText("Select Account");

        ImageView identifierCancelDialog = optionDialog.findViewById(R.id.identifierCancelDialog);
        identifierCancelDialog.setVisibility(View.GONE);
        identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        ListView listOfIdentifier = optionDialog.findViewById(R.id.listOfIdentifier);
        CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
        listOfIdentifier.setAdapter(customAccountAdapter);
        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedOption = adapterView.getItemAtPosition(i).toString();
                Log.e("ACCOUNT", "" + selectedOption);

                CashAtPosRequest cp = new CashAtPosRequest(terminal_id, merchant_id, masked_pan, amount,
                        BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes()), Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
                        emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan) + "_" + selectedOption, emvCVMR,
                        "", "mPOS_" + SwingCardActivity.whichCardOption,
                        getResources().getString(R.string.app_verno));
                cp.execute();
                optionDialog.dismiss();
            }
        });

        optionDialog.show();

    }

    /**
     * Lists the given strings; getItem returns the string itself, so
     * getItemAtPosition(i).toString() in selectOption yields the shown label.
     */
    public static class CustomAccountAdapter extends BaseAdapter {
        Context mContext;
        String[] transationsList;

        CustomAccountAdapter(Context mContext, String[] transationsList) {
            this.transationsList = transationsList;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return transationsList.length;
        }

        @Override
        public Object getItem(int position) {
            return transationsList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView txtAccount;
        }

        /**
         * Recycles rows: a row is inflated only when convertView is null, with its TextView cached
         * in a ViewHolder tag, and recycled rows reuse that tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.account_item_view, null);
                holder = new ViewHolder();
                holder.txtAccount = (TextView) convertView.findViewById(R.id.txtAccount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.txtAccount.setText("" + transationsList[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;

        }
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can apply
     * its fonts to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Opens SwingCardActivity with Type 5 for a card read, passing the amount, the stored
     * CLTS_FLAG value as NFCSTATUS and the COP ordinal as CallFrom; the result arrives in
     * onActivityResult under CODE_PAX_RESULT. An empty or "0.00" amount launches nothing.
     */
    private void openPaxActivty() {
        if (amount != null && !amount.equals("0.00") && !amount.equals("")) {
            String strCheckNFC = "";
            // A failure reading CLTS_FLAG leaves NFCSTATUS as an empty string.
            try {
                strCheckNFC = com.selneno.utils.SaveUtils.getData(
                        com.selneno.utils.SaveUtils.KEY_FILE_NAME, this, "CLTS_FLAG", "");
                Log.e("NFCSTATUS", strCheckNFC);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NFCSTATUS", e.getMessage());
            }
            android.content.Intent intent = new android.content.Intent(this,
                    SwingCardActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("NFCSTATUS", strCheckNFC);
            intent.putExtra("Type", 5);
            intent.putExtra("CallFrom", EnumTransactionList.COP.ordinal());
            startActivityForResult(intent, CODE_PAX_RESULT);
        }

    }

    /**
     * Sends the message back through ClsMiddleWare and closes the screen; used for validation,
     * network and contactless-limit errors.
     */
    public void sendReplyError(String msg) {
        ClsMiddleWare.sendReplyError(msg);
        finish();
    }

    /**
     * Uses the same ClsMiddleWare.sendReplyError call as sendReplyError, then closes; the host's
     * decline text reaches it from both reply paths.
     */
    public void sendReplySuccess(String msg) {
        ClsMiddleWare.sendReplyError(msg);
        finish();
    }


}
