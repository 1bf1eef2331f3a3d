/*
 * Runs a cash-at-POS withdrawal screen. The cashier enters an amount that must pass several
 * checks, and openPaxActivty hands it to SwingCardActivity to read the card. onActivityResult then
 * takes the card or host outcome and routes it: success builds a receipt Bundle and opens
 * SendReceiptToCustomer or CaptureSignature, chosen by PIN, CVM result and offline flag, or
 * returns an apiResult Bundle when the activity was started with apiExtra. CashAtPosRequest sends
 * the card data as one pipe-joined string to the doCashPOS action and parses the pipe-separated
 * reply on the UI thread. Pending reversals and the Systrace and Invoice counters live in
 * SharedPreferences, and the submit button resends a stored reversal instead of starting a new
 * transaction.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.telrero.SwingCardActivity;
import com.telrero.device.Device;
import com.telrero.view.dialog.CustomAlertDialog;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Date;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that is also the click listener for homeButton and mainLayout. Its fields carry one
 * transaction across several asynchronous steps: card data from the reader result, host reply
 * fields parsed in onActivityResult or CashAtPosRequest.onPostExecute, and the Intent i later
 * chosen as the next screen. Each step reads whatever an earlier step left in them.
 */
public class CashAtPOS extends Activity implements View.OnClickListener {
    /**
     * amount is the trimmed field text with any comma turned into a period, so Float.parseFloat
     * accepts it. request_response is written by CashAtPosRequest.doInBackground and read in its
     * onPostExecute.
     */
    private String amount, request_response;

    /**
     * Read once from preferences in init. incrementStan and incrementInvoice each declare a local
     * named Systrace and update only the stored preference. These fields therefore keep their
     * start-up values for the life of the activity, and every request and the emv_stan preference
     * use that start-up value.
     */
    private String Systrace, invoice;
    /**
     * Set from the isOfflineTrans extra of a request-10 result. The value YES sends a PIN-less
     * outcome to SendReceiptToCustomer instead of CaptureSignature. It starts as an empty string
     * so equalsIgnoreCase can be called on it before any result arrives.
     */
    private String mIsOfflineTransaction = "";
    /**
     * tip is set to "000000" in onCreate and parsed as a float wherever a total is built, so each
     * total_amount equals the amount alone; for example "200.00" plus 0 gives "200.0". bt_address
     * holds the stored BTADDRESS value and is passed as bt_address to SwingCardActivity for the
     * card write steps.
     */
    private String tip, bt_address;
    TextView imageView1;
    /**
     * Both patterns are built in init around the locale's decimal separator. The amount watcher
     * rewrites the text whenever regex fails or regexPaste matches.
     */
    Pattern regex, regexPaste;
    RelativeLayout mainLayout;
    /**
     * Amount input. The watcher installed in init keeps its text as plain digits with exactly two
     * decimals.
     */
    private EditTextAlwaysLast tv_amount;
    /**
     * Non-null when the activity was started with an apiExtra bundle. In that mode outcomes go
     * back to the caller through setResult, carrying tranStatus, tranRRN and the caller's own
     * tranNovoPayID, instead of opening receipt screens.
     */
    private Bundle apiExtras;

    /**
     * Merchant and terminal settings loaded in init from the PREFERENCE store, plus card details
     * filled from reader results. key is read from IEK, and batch_no comes from index 6 of a host
     * reply.
     */
    private String terminal_id, merchant_id, masked_pan, merchant_name,
            card_holder_name, city, location, key, bt_printeraddress, batch_no;
    /**
     * Used only by getCardType, which sets its type from the first six PAN characters and reads
     * back the CardType.
     */
    private Card card;
    /**
     * Reader output captured in onActivityResult case 1. strWhatHappn is set to YES once
     * CashAtPosRequest has parsed an approved or script-bearing reply, and the card-write failure
     * branch of case 3 starts a reversal only when it equals YES. TimeDate and TimeDate1 are
     * month-day and hour-minute-second stamps.
     */
    String pin_block = null, strWhatHappn = null, ksn, track_data, TimeDate,
            TimeDate1;
    /**
     * EMV values default to empty strings so they can be concatenated and compared without null
     * checks, and case 1 turns any null it receives back into an empty string. emv_tags can also
     * hold the marker fallback, which the routing branches treat like having no chip data.
     */
    private String emv_tags, issuerScript = null, emvCVMR = "";
    private String emvTSI = "", emvTVR = "", emvAID = "", emvAPPLName = "";
    private String emvTc = "";
    /**
     * Taken from index 8 of the host reply. It is passed trimmed as Internalnal_Card, or as an
     * empty string when absent.
     */
    private String Internalnal_Card;
    EditText etdAdditionalData;
    LinearLayout llAddData;
    /**
     * Static, so its last value from index 9 of a host reply outlives this activity. It is also
     * saved under SE_NUMBER.
     */
    public static String SE_Number;
    Intent i;
    /**
     * Default SharedPreferences and one editor created from it in init. Because the editor is
     * shared, each editor.commit() also writes any put made earlier by another step, such as
     * reversal_maskedpan or responseCode.
     */
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    String additional_data;
    /**
     * Static scheme name computed by getCardType for the PAN in case 1. It is one of VISA, MASTER,
     * RUPAY, AMEX, JCB or MAESTRO, and being static it outlives this activity.
     */
    public static String whichCardVersion = null;
    public static String TagsE1 = null, TagsE2 = null;

    TextView txtHeader, txtAdditionalData;
    RelativeLayout homeButton;
    /**
     * Checked in case 3 and in funcChipMigrateToNextScreen. When it equals Failed it is reset to
     * null and a Transaction Failed dialog is shown instead of any routing.
     */
    String strOfflineFalied = null;
    /**
     * Request code for the card-reading SwingCardActivity started by openPaxActivty. Its result is
     * handled by case 10 of onActivityResult.
     */
    final int CODE_PAX_RESULT = 10;

    /**
     * Advances the invoice counter kept as a string under Invoice. It parses the stored value (0
     * when missing), adds one, pads the result with "0" to six characters through PaddString and
     * commits it synchronously. For example, a missing key gives 1, which is stored in its padded
     * form. A stored value that is not an integer makes Integer.parseInt throw.
     */
    void incrementInvoice() {
        String temp, Systrace;
        temp = String.valueOf(Integer.parseInt(preference.getString("Invoice",
                "0")) + 1);
        Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Zalnetor", "Invoice: " + Systrace);
        SharedPreferences.Editor e = preference.edit();
        e.putString("Invoice", Systrace);
        e.commit();

    }

    /**
     * Host reply fields, filled from indices 1 (date), 2 (time), 3 (rrn), 4 (auth_code) and 7
     * (stan). Each stays null when the reply is too short to contain it.
     */
    private String date = null, time = null, auth_code = null, rrn = null,
            stan = null;

    /**
     * Inflates the screen, then creates the Card used by getCardType and sets tip before init,
     * which loads settings and installs the amount watcher. The submit listener validates the
     * amount and starts card reading; nothing is sent to the host from this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_atm_screen);
        homeButton = findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        card = new Card();
        tip = "000000";
        Log.d("PinpadDemo", "Cash at pos");
        // init must run before the submit listener can fire, because it assigns tv_amount,
        // etdAdditionalData and preference, all of which the listener reads.
        init();
        findViewById(R.id.BSubmit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Normalises a comma decimal separator, so "500,00" from a comma locale
                        // becomes "500.00" for the Float.parseFloat checks below.
                        amount = tv_amount.getText().toString().trim().replace(',', '.');
                        // A stored CASH_REVERSAL flag blocks new transactions. This click then
                        // only retries the reversal from CASH_REVERSAL_DATA, if that data exists
                        // and the network is up; otherwise it shows the no-connection dialog, and
                        // with no data nothing happens at all. The amount is neither validated nor
                        // used in this branch, so submit must be pressed again once the flag is
                        // gone.
                        if (SaveUtils.getReversal("PREFERENCE",
                                CashAtPOS.this, "CASH_REVERSAL", null) != null) {
                            Log.e("PinpadDemo", "Error");
                            Log.e("REVERSAL 2", "REVERSAL 2");

                            if (com.selneno.utils.SaveUtils.getReversalData("PREFERENCE",
                                    CashAtPOS.this, "CASH_REVERSAL_DATA", null) != null) {
                                try {

                                    // The stored data is split on | and fields 0 to 8 are passed
                                    // in the order saveReversalData wrote them: terminal,
                                    // merchant, masked PAN, rrn, card option, app version,
                                    // reversal tags, tags value and a trailing text. Fewer than
                                    // nine fields throws ArrayIndexOutOfBoundsException, which the
                                    // catch below only prints.
                                    if (BasicFunctions
                                            .isInternetAvailable(CashAtPOS.this)) {

                                        // Resend the pending reversal stored from an earlier failed transaction
                                        new ReversalService(
                                                com.selneno.utils.SaveUtils
                                                        .getReversalData(
                                                                "PREFERENCE",
                                                                CashAtPOS.this,
                                                                "CASH_REVERSAL_DATA",
                                                                null).split(
                                                        "\\|")[0], com.selneno.utils.SaveUtils
                                                .getReversalData(
                                                        "PREFERENCE",
                                                        CashAtPOS.this,
                                                        "CASH_REVERSAL_DATA",
                                                        null).split("\\|")[1],
                                                com.selneno.utils.SaveUtils
                                                        .getReversalData(
                                                                "PREFERENCE",
                                                                CashAtPOS.this,
                                                                "CASH_REVERSAL_DATA",
                                                                null).split(
                                                        "\\|")[2], com.selneno.utils.SaveUtils
                                                .getReversalData(
                                                        "PREFERENCE",
                                                        CashAtPOS.this,
                                                        "CASH_REVERSAL_DATA",
                                                        null).split("\\|")[3],
                                                com.selneno.utils.SaveUtils
                                                        .getReversalData(
                                                                "PREFERENCE",
                                                                CashAtPOS.this,
                                                                "CASH_REVERSAL_DATA",
                                                                null).split(
                                                        "\\|")[4], com.selneno.utils.SaveUtils
                                                .getReversalData(
                                                        "PREFERENCE",
                                                        CashAtPOS.this,
                                                        "CASH_REVERSAL_DATA",
                                                        null).split("\\|")[5],
                                                com.selneno.utils.SaveUtils
                                                        .getReversalData(
                                                                "PREFERENCE",
                                                                CashAtPOS.this,
                                                                "CASH_REVERSAL_DATA",
                                                                null).split(
                                                        "\\|")[6], com.selneno.utils.SaveUtils
                                                .getReversalData(
                                                        "PREFERENCE",
                                                        CashAtPOS.this,
                                                        "CASH_REVERSAL_DATA",
                                                        null).split("\\|")[7],
                                                com.selneno.utils.SaveUtils
                                                        .getReversalData(
                                                                "PREFERENCE",
                                                                CashAtPOS.this,
                                                                "CASH_REVERSAL_DATA",
                                                                null).split(
                                                        "\\|")[8],
                                                CashAtPOS.this, "CashAtPOS")
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    } else {
                                        showMessageDialog(CashAtPOS.this,CashAtPOS.this.getResources().getString(
                                                R.string.net_connection_unavailable));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // With the ADDITIONAL_DATA setting at 1, the same amount checks run,
                            // and the additional data field must also be non-blank before card
                            // reading starts.
                            if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",
                                    CashAtPOS.this, "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {

                                // Checks run in order and the first failure shows its message:
                                // empty, text exactly 0.00, not a whole multiple of 100, then
                                // above 2001. For example, 150.00 fails the multiple test with
                                // remainder 50, 2100.00 fails the upper test, and 2000.00 passes.
                                // The 0.00 test compares raw text, so 0,00 from a comma locale
                                // passes it, but openPaxActivty then silently refuses the
                                // normalised 0.00.
                                if (amount.isEmpty()) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.enter_amount));

                                } else if (tv_amount
                                        .getText()
                                        .toString()
                                        .equals("0.00")) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.enter_valid_amount));

                                } else if (Float.parseFloat(amount) % 100 != 0) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.amount_multiples_100));

                                } else if (Float.parseFloat(amount) > 2001) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.amount_less_2000));

                                } else if (etdAdditionalData
                                        .getText()
                                        .toString()
                                        .trim()
                                        .length() <= 0) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.enter_additional_data));

                                } else {

                                    // All checks passed, so card reading starts with request code
                                    // CODE_PAX_RESULT.
                                    openPaxActivty();

                                }
                            } else {

                                if (amount.isEmpty()) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.enter_amount));

                                } else if (tv_amount
                                        .getText()
                                        .toString()
                                        .equals("0.00")) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.enter_valid_amount));

                                } else if (Float.parseFloat(amount) % 100 != 0) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.amount_multiples_100));

                                } else if (Float.parseFloat(amount) > 2001) {

                                    ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                            CashAtPOS.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.amount_less_2000));

                                } else {
                                    openPaxActivty();
                                }
                            }
                        }

                    }
                });

    }

    /**
     * Advances the stored Systrace counter the same way incrementInvoice does for Invoice: parse
     * (0 when missing), add one, pad to six with "0", and commit. Several branches call both
     * counters together once an outcome is final.
     */
    void incrementStan() {
        String temp, Systrace;
        temp = String.valueOf(Integer.parseInt(preference.getString("Systrace",
                "0")) + 1);
        Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Zalnetor", "Systrace: " + Systrace);
        SharedPreferences.Editor e = preference.edit();
        e.putString("Systrace", Systrace);
        e.commit();
    }

    /**
     * Dispatches on request code. 10 is the card-reading result from openPaxActivty, and 3 follows
     * the Type 99 card write started after a host reply. Case 1 handles a card read that is
     * followed by CashAtPosRequest, and case 2 handles a host reply delivered in a result extra.
     * Each case reads instance fields set by an earlier step, so the order card read, host reply,
     * card write must hold.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean fallback = false;


        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // MMdd yields month and day as four digits and HHmmss the 24-hour time as six.
                    // Both use the current clock with US digits and become TimeDate and TimeDate1
                    // in the request.
                    SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
                    SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);

                    Date d = new Date();
                    Date d1 = new Date();
                    // This local tip shadows the field. It is the hex of the bytes of
                    // FormatAmntForS1 applied to "000000", and it is what CashAtPosRequest
                    // receives below, while the field keeps "000000".
                    String tip = BasicFunctions.byteToHex(BasicFunctions
                            .FormatAmntForS1(this.tip).getBytes());
                    Bundle bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");

                    Log.e("IS PIN", "" + SwingCardActivity.isPinEntered);
                    ksn = bundle.getString("ksn");

                    track_data = bundle.getString("track_data");
                    pin_block = bundle.getString("pin_block");
                    emv_tags = bundle.getString("emv_tags");

                    // Bundle.getString returns null for a missing key rather than throwing, so
                    // these values are turned from null into empty strings further down.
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
                    String cardType;
                    try {

                        cardType = bundle.getString("cardType");
                    } catch (Exception e) {
                        cardType = "";
                    }
                    // With fallback set, emv_tags becomes the marker fallback, so the later
                    // branches treat the card like a swipe even if the reader supplied tags.
                    fallback = bundle.getBoolean("fallback");

                    Log.d("Swipeit", "fallback" + fallback);

                    if (emv_tags == null)
                        emv_tags = "";
                    if (fallback == true)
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

                    String plain_text, header;

                    Log.d("Zalnetor", "Stan at request:" + Systrace);
                    plain_text = masked_pan + terminal_id + "|";
                    if (cardType.equalsIgnoreCase("MASTER")) {
                        header = "SALC";
                        plain_text = merchant_id + "|"
                                + BasicFunctions.FormatAmntForS1(amount) + "|"
                                + BasicFunctions.byteToHex(BasicFunctions
                                .FormatAmntForS1(amount).getBytes())
                                + "|" + Systrace + "|" + TimeDate + "|" + ksn
                                + "|" + track_data + "|" + card_holder_name + "|"
                                + pin_block + "|" + emv_tags + "|" + emvAID + "|"
                                + emvAPPLName + "|" + emvTVR + "|" + emvTSI + "|"
                                + invoice;
                    } else {
                        header = "CASH";
                        plain_text = merchant_id
                                + "|"
                                + BasicFunctions.FormatAmntForS1(amount)
                                + "|"
                                + "303030303030303030303030"
                                + "|"
                                + Systrace
                                + "|"
                                + TimeDate
                                + "|"
                                + ksn
                                + "|"
                                + track_data
                                + "|"
                                + card_holder_name
                                + "|"
                                + pin_block
                                + "|"
                                + emv_tags
                                + "|"
                                + emvAID
                                + "|"
                                + emvAPPLName
                                + "|" + emvTVR + "|" + emvTSI + "|" + invoice;
                    }

                    // getCardType reads the first six PAN characters, so masked_pan must be at
                    // least six long. The resulting scheme is kept in the static whichCardVersion.
                    whichCardVersion = getCardType(masked_pan);

                    // The additional data value is sent with the request, and kept under
                    // ADDITIONAL_DATA_VALUE, only when the setting is 1; otherwise an empty string
                    // is sent.
                    if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", CashAtPOS.this,
                            "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {

                        additional_data = etdAdditionalData
                                .getText()
                                .toString();
                        com.selneno.utils.SaveUtils.saveAdditionalDataValue("PREFERENCE", this,
                                "ADDITIONAL_DATA_VALUE", additional_data);

                    } else {

                        additional_data = "";
                    }

                    // For a tapped card the amount is compared with element 2 of the scheme's
                    // limit array in Login; exceeding it shows a message and sends nothing.
                    // getCardType reports the MESTRO type as MASTER, so the MAESTRO test here
                    // matches only CardType.MAESTRO or an unrecognised prefix. AMEX and JCB have
                    // no limit test.
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")) {
                        // Contactless transactions are limited per card scheme
                        if ((getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float
                                .parseFloat(Login.visaLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("MASTER") && Float
                                .parseFloat(amount) > Float
                                .parseFloat(Login.masterLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase(
                                "MAESTRO") && Float.parseFloat(amount) > Float
                                .parseFloat(Login.meastroLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float
                                .parseFloat(amount) > Float
                                .parseFloat(Login.rupayLimit[2]))) {
                            ConstantDeclaration.showMessageDialog(CashAtPOS.this,
                                    getResources().getString(
                                            R.string.amount_exceed_contactless));
                        } else {
                            new CashAtPosRequest(terminal_id, merchant_id,
                                    masked_pan, amount, tip, Systrace, TimeDate,
                                    TimeDate1, ksn, track_data, card_holder_name,
                                    pin_block, emv_tags, emvAPPLName, emvAID,
                                    emvTVR, emvTSI, getCardType(masked_pan),
                                    emvCVMR, additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                        }
                        break;
                    } else {

                        // For inserted or swiped cards, a MAESTRO result first asks for the
                        // account type. selectOption then sends the request with the choice
                        // appended to the card type.
                        if (getCardType(masked_pan).equalsIgnoreCase("MAESTRO")) {
                            selectOption(this);
                        } else {

                            new CashAtPosRequest(terminal_id, merchant_id,
                                    masked_pan, amount, tip, Systrace, TimeDate,
                                    TimeDate1, ksn, track_data, card_holder_name,
                                    pin_block, emv_tags, emvAPPLName, emvAID,
                                    emvTVR, emvTSI, getCardType(masked_pan),
                                    emvCVMR, additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();

                        }
                        break;

                    }

                } else {
                    // A non-OK card read ends with the aborted message, and no host request is
                    // made.
                    ConstantDeclaration.showMessageDialog(this,
                            getResources().getString(R.string.transaction_aborted));
                }
                break;
            // Case 2 parses the host answer from the result extra. incrementStan runs before the
            // result code is checked, so every reply, approved or not, advances the STAN. data
            // must be non-null here, because getStringExtra is called on it directly.
            case 2: {

                String response = data.getStringExtra("result");

                Log.e("Zalnetor", "Stan on response:" + Systrace);
                incrementStan();

                if (resultCode == RESULT_OK) {
                    String responsestring;
                    // Reply layout used throughout: 0 response code, 1 date, 2 time, 3 rrn, 4 auth
                    // code, 5 issuer script, 6 batch, 7 stan. Each index is read in its own try,
                    // so a short reply leaves the later fields null instead of failing the whole
                    // parse.
                    String[] reply = response.split("\\|");
                    responsestring = BasicFunctions.getResponseString(
                            getApplicationContext(), reply[0]);

                    try {
                        issuerScript = reply[5];
                    } catch (Exception e) {
                        issuerScript = null;
                    }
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

                    try {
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
                    // Approved chip transaction: the host response code and issuer script go back
                    // to the card through SwingCardActivity Type 99 with request code 3. The break
                    // leaves receipt routing and the counter updates to case 3.
                    if (!emv_tags.equalsIgnoreCase("")
                            && !emv_tags.equalsIgnoreCase("fallback")
                            && responsestring
                            .equalsIgnoreCase("Approved or completed successfully")) {
                        Log.d("Zalnetor", "Write Issuer script to ICC");
                        Intent my = new Intent(getApplicationContext(),
                                SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode", reply[0]);
                        startActivityForResult(my, 3);
                        break;
                    } else if (responsestring
                            .equalsIgnoreCase("Approved or completed successfully")) {

                        incrementInvoice();

                        Log.e("PinpadDemo", "rrn" + rrn);
                        Log.e("PinpadDemo", "AID" + emvAID);
                        Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                        Log.e("PinpadDemo", "TSI" + emvTSI);
                        Log.e("PinpadDemo", "TVR" + emvTVR);

                        // API mode returns the mapped status and the parsed rrn to the caller and
                        // closes this screen.
                        if (apiExtras != null) {

                            Bundle b = new Bundle();

                            b.putString("tranStatus", responsestring);
                            b.putString("tranRRN", rrn);
                            b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
                            Intent i = new Intent();
                            i.putExtra("apiResult", b);

                            setResult(RESULT_OK, i);
                            finish();
                            break;

                        } else {

                            Bundle b = new Bundle();

                            b.putString(
                                    "merchant_name",
                                    merchant_name);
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
                            b.putString("cardtype",  getCardType(masked_pan));
                            // The auth code is guarded by a length check, because reply index 4
                            // may be absent.
                            b.putString("authcode", reply.length > 4 ? reply[4] : null);
                            b.putString("cardno", masked_pan);
                            b.putString("amount",
                                    BasicFunctions.formatAmountAsDecimal(amount));
                            b.putString("tip", "");
                            // Float addition of amount and 0 produces Java's float text; for
                            // example "200.00" gives "200.0".
                            b.putString(
                                    "total_amount",
                                    String.valueOf(Float.parseFloat(amount)
                                            + Float.parseFloat("0")));
                            b.putString("card_name", card_holder_name);
                            b.putString("bt_address", bt_printeraddress);
                            b.putString("CallFrom", "CashAtPOS");
                            Intent i = new Intent(getApplicationContext(),
                                    CaptureSignature.class);
                            i.putExtra("bundle", b);
                            startActivity(i);
                            break;
                        }

                    } else if (!emv_tags.equalsIgnoreCase("fallback")
                            && !emv_tags.equalsIgnoreCase("")) {
                        Intent my = new Intent(getApplicationContext(),
                                SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode", reply[0]);
                        startActivity(my);
                    }
                    // Reached after a decline. It commits pending editor writes, shows the mapped
                    // response text and advances both counters, so the stored Systrace moves on by
                    // two for this reply.
                    editor.commit();

                    ConstantDeclaration.showMessageDialog(CashAtPOS.this, responsestring);
                    incrementStan();
                    incrementInvoice();
                    finish();
                } else {
                    if (emv_tags == null)
                        emv_tags = "";
                    if (!emv_tags.equalsIgnoreCase("fallback")
                            && !emv_tags.equalsIgnoreCase("")) {
                        Intent my = new Intent(getApplicationContext(),
                                SwingCardActivity.class);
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
                    Toast.makeText(getApplicationContext(), response,
                            Toast.LENGTH_LONG).show();
                    incrementInvoice();

                }
                break;
            }

            // Runs after the Type 99 card write. A Failed marker short-circuits. Otherwise
            // RESULT_OK means the card accepted the issuer response and the receipt flow starts,
            // and any other result may lead to a reversal.
            case 3:
                if (strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")) {
                    strOfflineFalied = null;
                    cancelDialog("Transaction Failed");
                } else {
                    if (resultCode == RESULT_OK) {

                        // API mode reports success directly, using the rrn parsed from the earlier
                        // reply.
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

                            b.putString(
                                    "merchant_name",
                                    merchant_name);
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
                            b.putString("cardtype", getCardType(masked_pan)
                            );
                            b.putString("authcode", auth_code);
                            b.putString("cardno", masked_pan);
                            b.putString("amount",
                                    BasicFunctions.formatAmountAsDecimal(amount));
                            // tip is put twice; the later put with the field value "000000"
                            // replaces "0.0". total_amount adds the parsed tip of 0 to the amount.
                            b.putString("tip", "0.0");
                            b.putString("totat_amount",
                                    BasicFunctions.formatAmountAsDecimal(amount));
                            b.putString("tip", tip);
                            b.putString(
                                    "total_amount",
                                    String.valueOf(Float.parseFloat(amount)
                                            + Float.parseFloat(tip)));
                            b.putString("card_name", card_holder_name);
                            b.putString("bt_address", bt_printeraddress);
                            b.putString("CallFrom", "CashAtPOS");

                            if (Internalnal_Card != null) {
                                b.putString("Internalnal_Card", Internalnal_Card.trim());
                            } else {
                                b.putString("Internalnal_Card", "");
                            }
                            Log.e("PINBLOCK 2", "" + (pin_block != null));
                            Log.e("EMV_TAG 2", "" + emv_tags);

                            // A fallback marker is cleared first so that a fallback transaction
                            // takes the non-chip branch. For chip data, a CVM result outside the
                            // listed codes plus a non-null pin_block goes to SendReceiptToCustomer
                            // and sets isPinEntered, and everything else goes to CaptureSignature.
                            // For non-chip data, a non-empty pin_block goes to
                            // SendReceiptToCustomer, so pin_block must be non-null there.
                            if (emv_tags.equalsIgnoreCase("fallback")) {
                                emv_tags = "";
                            }
                            if (!emv_tags.equalsIgnoreCase("")) {

                                // These CVM results mean the cardholder signs the receipt
                                if(!emvCVMR.equals("00000011") && !emvCVMR.equals("00000101") && !emvCVMR.equals("00011110") && !emvCVMR.equals("01011110") && !emvCVMR.equals("00011111"))
                                {
                                    if (pin_block != null) {
                                        i = new Intent(
                                                getApplicationContext(),
                                                SendReceiptToCustomer.class);
                                        SwingCardActivity.isPinEntered = true;

                                    } else {
                                        i = new Intent(
                                                getApplicationContext(),
                                                CaptureSignature.class);

                                    }
                                }else{
                                    i = new Intent(
                                            getApplicationContext(),
                                            CaptureSignature.class);

                                }
                            } else {
                                if (!pin_block.equalsIgnoreCase("")) {
                                    i = new Intent(getApplicationContext(),
                                            SendReceiptToCustomer.class);
                                    SwingCardActivity.isPinEntered = true;

                                } else {
                                    i = new Intent(getApplicationContext(),
                                            CaptureSignature.class);

                                }

                            }

                            // SWIPEORCHIP tells the next screen which card option was used. The
                            // Intent held in field i carries the whole bundle.
                            b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                            i.putExtra("bundle", b);
                            startActivity(i);

                            Log.e("PinpadDemo", "rrn" + rrn);
                            Log.e("PinpadDemo", "AID" + emvAID);
                            Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                            Log.e("PinpadDemo", "TSI" + emvTSI);
                            Log.e("PinpadDemo", "TVR" + emvTVR);

                            // The tags, the start-up STAN, the rrn and the masked PAN are
                            // persisted under emv_* keys before the counters advance.
                            editor.putString("emv_tags", emv_tags);
                            editor.putString("emv_rrn", rrn);
                            editor.putString("emv_stan", Systrace);
                            editor.putString("emv_maskedpan", masked_pan);
                            editor.commit();
                            incrementInvoice();
                            incrementStan();
                        }
                } else {
                    try {
                        if (strWhatHappn.equals("YES")) {
                            Log.e("", "maskedpan" + masked_pan);

                            try {
                                // If data is null, getStringExtra throws NullPointerException. The
                                // activity then only advances both counters and finishes, without
                                // storing a reversal.
                                editor.putString("responseCode", data.getStringExtra("responseCode"));
                            } catch (NullPointerException ne) {
                                incrementInvoice();
                                incrementStan();
                                finish();
                                break;
                            }
                            // CASH_REVERSAL marks the pending state that the submit button checks.
                            // CASH_REVERSAL_DATA holds the nine pipe-separated fields that
                            // onCreate later splits and resends, and here the ninth field is the
                            // approval text.
                            SaveUtils.saveReversal("PREFERENCE",
                                    CashAtPOS.this, "CASH_REVERSAL",
                                    "Cash");
                            editor.putString("reversal_maskedpan", masked_pan);
                            editor.commit();
                            Log.e("COP REVERSAL 1", "REVERSAL 1");

                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE",
                                    CashAtPOS.this,
                                    "CASH_REVERSAL_DATA",
                                    terminal_id
                                            + "|"
                                            + merchant_id
                                            + "|"
                                            + masked_pan
                                            + "|"
                                            + rrn
                                            + "|"
                                            + SwingCardActivity.whichCardOption
                                            + "|"
                                            + getResources().getString(
                                            R.string.app_verno) + "|"
                                            + SaveUtils.getReversalTags("PREFERENCE", this,
                                            "REVERSALTAGS", "")
                                            + "|"
                                            + SaveUtils.getReversalTagsValue("PREFERENCE", this,
                                            "REVERSALTAGSVALUE", " ")
                                            + "|Approved or completed successfully");

                            // From API level 11 the reversal runs on
                            // AsyncTask.THREAD_POOL_EXECUTOR, so it does not queue behind other
                            // tasks on the serial executor; older levels use execute(). Without
                            // network only a dialog is shown, and the stored data waits for the
                            // next submit.
                            if (BasicFunctions.isInternetAvailable(CashAtPOS.this)) {
                                if (Build.VERSION.SDK_INT >= 11) {
                                    new ReversalService(terminal_id, merchant_id,
                                            masked_pan, rrn, SwingCardActivity.whichCardOption,
                                            getResources()
                                                    .getString(R.string.app_verno),
                                            SaveUtils.getReversalTags("PREFERENCE", this,
                                                    "REVERSALTAGS", ""), SaveUtils
                                            .getReversalTagsValue(
                                                    "PREFERENCE",
                                                    this,
                                                    "REVERSALTAGSVALUE", " "), data
                                            .getStringExtra("responseCode"),
                                            CashAtPOS.this, "CashAtPOS").executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new ReversalService(terminal_id, merchant_id,
                                            masked_pan, rrn, SwingCardActivity.whichCardOption,
                                            getResources()
                                                    .getString(R.string.app_verno),
                                            SaveUtils.getReversalTags("PREFERENCE", this,
                                                    "REVERSALTAGS", ""), SaveUtils
                                            .getReversalTagsValue(
                                                    "PREFERENCE",
                                                    this,
                                                    "REVERSALTAGSVALUE", " "), data
                                            .getStringExtra("responseCode"),
                                            CashAtPOS.this, "CashAtPOS").execute();
                                }
                            } else {

                                showMessageDialog(CashAtPOS.this,CashAtPOS.this.getResources().getString(
                                        R.string.net_connection_unavailable));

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
                }
                break;

            // Card reading result. On success the extras carry the SalesData and EmvData lists.
            // ResponseCallFrom equal to the chip_txn string routes to the chip handler, while the
            // swipe_txn string and any other value both go to the swipe handler. ResponseCallFrom
            // must be present, because equals is called on it directly.
            case 10:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Recorded before routing, because both handlers read it for the offline
                    // decision.
                    mIsOfflineTransaction = bundle.getString("isOfflineTrans");
                    assert bundle != null;
                    // Both lists come from unchecked casts of Serializable extras, and the
                    // handlers read only their first elements.
                    ArrayList<SaleResponseData> saleResponseData = (ArrayList<SaleResponseData>) bundle.getSerializable("SalesData");
                    ArrayList<EMVResponseData> emvResponseData = (ArrayList<EMVResponseData>) bundle.getSerializable("EmvData");
                    if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))) {
                        funcChipMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    } else if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.swipe_txn))) {
                        funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    } else {
                        funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    }
                } else {
                    // Failure path: the Result extra is split on |. If the extra is missing,
                    // response stays an empty array, response[0] throws, and the catch shows
                    // user_cancel. A code with no mapped text shows transaction_failed. Codes
                    // shorter than three characters show the mapped text, and longer codes are
                    // shown as they are.
                    String responseString;
                    String response[] = {};
                    try {
                        response = data.getStringExtra("Result").split("\\|");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        responseString = BasicFunctions.getResponseString(
                                getApplicationContext(), response[0]);
                        if (responseString == null || responseString.isEmpty()) {
                            cancelDialog(getString(R.string.transaction_failed));
                            return;
                        }
                        if (response[0].length() < 3) {
                            cancelDialog(responseString);
                        } else {
                            cancelDialog(response[0]);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String userCanceledTxn = getString(R.string.user_cancel);
                        cancelDialog(userCanceledTxn);
                    }
                }
                break;
        }
    }

    /**
     * Finishes a swipe-path outcome from the reader results. It clears the REVERSAL flag, builds
     * the receipt bundle from the first element of each list, picks SendReceiptToCustomer or
     * CaptureSignature, starts it, and then advances both counters. Both lists must hold at least
     * one element, because index 0 is read without a guard.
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
        b.putString("tip", "0.00");
        // tip here is the field "000000", so the total equals the amount as a float, while the
        // bundle's tip entry is "0.00".
        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
        b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
        b.putString("bt_address", bt_printeraddress);
        b.putString("CallFrom", "CashAtPOS");


        Log.e("PINBLOCK 1", "" + (emvResponseDataArrayList.get(0).getPin_block() != null));
        Log.e("EMV_TAG 1", "" + emvResponseDataArrayList.get(0).getEmv_tags());

        if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {
            emv_tags = "";

        }
        // Routing for chip data. With a non-empty CVM result outside the listed codes, a non-empty
        // PIN block or an offline YES goes to SendReceiptToCustomer, otherwise CaptureSignature. A
        // listed CVM result goes to CaptureSignature. With an empty or null CVM result, and for
        // non-chip data below, the PIN-or-offline rule alone decides. PINBLOCK is put in every
        // branch, possibly as null.
        if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {

            try {
                if (emvResponseDataArrayList.get(0).getEmv_CVMR() != null && !(emvResponseDataArrayList.get(0).getEmv_CVMR().isEmpty())) {
                    if (!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
                        if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0) {
                            b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        } else {
                            // mIsOfflineTransaction must be non-null here, because
                            // equalsIgnoreCase is called on it; YES counts as verified even
                            // without a PIN block.
                            if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                                b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                SwingCardActivity.isPinEntered = true;
                            } else {
                                b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            }
                        }

                    } else {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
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

        // ResponseCallFrom is forwarded so the next screen knows which reader path produced the
        // result. If reading it fails, an empty string is stored.
        try {
            b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
        } catch (Exception e) {
            e.printStackTrace();
            b.putString("ResponseCallFrom", "");
        }
        // i must have been assigned by one of the branches above. The counters advance only after
        // the next screen has been started.
        i.putExtra("bundle", b);
        startActivity(i);

        incrementStan();
        incrementInvoice();
    }

    /**
     * Finishes a chip-path outcome. If the card did not take the issuer response, the transaction
     * is recorded and sent as a reversal; otherwise the receipt bundle is built and routed as on
     * the swipe path, and the emv_* preferences are written. Both counters advance after either
     * branch, unless the Failed marker or a NullPointerException ends the method early.
     */
    void funcChipMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {
        if (strOfflineFalied != null &&
                strOfflineFalied.equalsIgnoreCase("Failed")) {
            strOfflineFalied = null;
            cancelDialog("Transaction Failed");
        } else {
            if (!emvResponseDataArrayList.get(0).isIssuerScriptWrite()) {
                // The card did not accept the issuer response, so the transaction is reversed
                try {
                    Log.e("", "maskedpan" + emvResponseDataArrayList.get(0).getMasked_pan());
                    try {
                        // A NullPointerException while reading the response code ends the activity
                        // after advancing both counters, without storing a reversal.
                        editor.putString("responseCode", emvResponseDataArrayList.get(0).getEmvResponseCode());
                    } catch (NullPointerException ne) {
                        incrementInvoice();
                        incrementStan();
                        finish();
                        return;
                    }
                    // This path stores its flag and data under REVERSAL and REVERSAL_DATA, which
                    // are separate from the CASH_REVERSAL pair that the submit button checks. The
                    // data uses the same nine-field layout, takes the PAN and rrn from the result
                    // lists, and uses " " as the default for the tags values.
                    SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", "CashAtPOS");
                    editor.putString("reversal_maskedpan", masked_pan);
                    editor.commit();
                    Log.e("REVERSAL 1", "REVERSAL 1");

                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", this, "REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + emvResponseDataArrayList.get(0).getMasked_pan() + "|"
                            + arrayListSaleResponse.get(0).getRrn() + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(
                            R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE",
                            this, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue(
                            "PREFERENCE", this, "REVERSALTAGSVALUE", " ") + "|Approved or completed successfully");

                    // Same executor choice and no-network handling as the other reversal sends.
                    // The reader's EMV response code is passed to ReversalService.
                    if (BasicFunctions.isInternetAvailable(this)) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            new ReversalService(terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(), arrayListSaleResponse.get(0).getRrn(), SwingCardActivity.whichCardOption,
                                    getResources().getString(R.string.app_verno), SaveUtils
                                    .getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils
                                    .getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), emvResponseDataArrayList.get(0).getEmvResponseCode(), this, "CashAtPOS").executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ReversalService(terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(), arrayListSaleResponse.get(0).getRrn(), SwingCardActivity.whichCardOption,
                                    getResources().getString(R.string.app_verno), SaveUtils
                                    .getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils
                                    .getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), emvResponseDataArrayList.get(0).getEmvResponseCode(), this, "CashAtPOS").execute();
                        }
                    } else {
                        showMessageDialog(
                                this,
                                getResources().getString(
                                        R.string.net_connection_unavailable));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Successful chip outcome: the bundle also carries mStr9F5BTag from
                // getIssuerScriptResult. As elsewhere, tip is put twice and the later field value
                // wins.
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
                b.putString("mStr9F5BTag", emvResponseDataArrayList.get(0).getIssuerScriptResult());

                if (arrayListSaleResponse.get(0).getInternalnal_Card() != null) {
                    b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card().trim());
                } else {
                    b.putString("Internalnal_Card", "");
                }
                Log.e("PINBLOCK 2", "" + (pin_block != null));
                Log.e("EMV_TAG 2", "" + emv_tags);
                if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {
                    emv_tags = "";
                }
                // Same PIN, CVM and offline rule as funcSwipwMigrateToNextScreen, except that
                // getEmv_CVMR is compared directly, so it must be non-null whenever tags are
                // present.
                if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {
                    if (!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") && !emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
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

                    } else {
                        b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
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

                // Persists the chip tags, rrn, start-up STAN and masked PAN under the emv_* keys.
                editor.putString("emv_tags", emvResponseDataArrayList.get(0).getEmv_tags());
                editor.putString("emv_rrn", arrayListSaleResponse.get(0).getRrn());
                editor.putString("emv_stan", Systrace);
                editor.putString("emv_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
                editor.commit();
            }
            incrementStan();
            incrementInvoice();
        }
    }

    /**
     * Looks up the views, shows the additional data row when enabled, prepares the amount field
     * and its watcher, and loads terminal settings, counters and apiExtras. onCreate calls it
     * before wiring the submit button.
     */
    private void init() {

        mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        RelativeLayout rlMain = findViewById(R.id.rlMain);
        RelativeLayout rlTitle = this.findViewById(R.id.LlsignpanelTAB);
        Button btnSubmit = this.findViewById(R.id.BSubmit);
        txtAdditionalData = (TextView) findViewById(R.id.tvAdditionalData);
        llAddData = (LinearLayout) findViewById(R.id.llAddData);
        etdAdditionalData = (EditText) findViewById(R.id.etdAdditionalData);

        try {
            // With ADDITIONAL_DATA at 1 the row is shown, and both its label and its hint read
            // "Enter" followed by the stored ADDITIONAL_LABEL. Otherwise the layout's default
            // visibility stays.
            if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",
                    CashAtPOS.this, "ADDITIONAL_DATA", "")
                    .equalsIgnoreCase("1")) {

                llAddData.setVisibility(View.VISIBLE);
                etdAdditionalData.setVisibility(View.VISIBLE);
                txtAdditionalData.setText(getResources()
                        .getString(R.string.enter)
                        + " "
                        + com.selneno.utils.SaveUtils.getAdditionalLabel(
                        "PREFERENCE", CashAtPOS.this,
                        "ADDITIONAL_LABEL", ""));

                etdAdditionalData.setHint(getResources()
                        .getString(R.string.enter)
                        + " "
                        + com.selneno.utils.SaveUtils.getAdditionalLabel(
                        "PREFERENCE", CashAtPOS.this,
                        "ADDITIONAL_LABEL", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView txtTilte = (TextView) this.findViewById(R.id.txtTilte);

        tv_amount = this.findViewById(R.id.EtvAmnt);

        // The separator comes from the current locale, so the field shows for example 12.50 or
        // 12,50. Inside the character class, a dot or comma is matched literally.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(this
                .getResources().getConfiguration().locale);
        char separator = dfs.getDecimalSeparator();

        // regex accepts one to seven digits, the separator and exactly two decimals. regexPaste
        // flags text with leading zeros before at least one more digit, such as 005.00, which must
        // be reformatted even though regex accepts it.
        regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        regexPaste = Pattern.compile("^([0]+\\d{1,6}[" + separator + "]\\d{2})$");

        // An empty field starts as zero with two decimals, for example 0.00.
        if (tv_amount.getText().toString().equals("")) {
            tv_amount.setText("0" + separator + "00");
        }

        // Reformat the typed digits so the field always shows an amount with two decimals
        tv_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Rewrites any non-canonical text: non-digits are dropped, leading zeros are
                // removed while more than three digits remain, the result is left-padded to three
                // digits, and the separator goes before the last two. Typing 5 into 0.00 gives
                // 0.005, digits 0005, trimmed to 005, shown as 0.05; a 0 then gives 0.50 and
                // another gives 5.00. Deleting from 5.00 leaves 5.0, digits 50, padded 050, shown
                // as 0.50. setText re-enters this method, but the new text is canonical, so it
                // stops.
                if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {
                    String userInput = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, separator);
                    tv_amount.setText(cashAmountBuilder.toString());
                }
                // The caret moves to the end after each change, so input always continues at the
                // last digit.
                tv_amount.setSelection(tv_amount.getText().length());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // The shared editor is created once here and reused by every later commit.
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preference.edit();

        bt_address = SaveUtils.getDeviceBluetoothAddress("PREFERENCE",
                this, "BTADDRESS", null);
        bt_printeraddress = preference.getString("bt_printeraddress", null);
        merchant_name = SaveUtils.getMerchantName("PREFERENCE", this,
                "MERCHANTNAME", null);
        location = SaveUtils.getLocation("PREFERENCE", this, "LOCATION",
                null);
        city = SaveUtils.getCity("PREFERENCE", this, "CITY", null);
        // Counters default to "0" when never stored. These copies are not refreshed when
        // incrementStan or incrementInvoice run.
        Systrace = preference.getString("Systrace", "0");
        invoice = preference.getString("Invoice", "0");
        terminal_id = SaveUtils.getTerminalID("PREFERENCE", this,
                "TERMINALID", null);
        merchant_id = SaveUtils.getMerchantID("PREFERENCE", this,
                "MERCHANTID", null);

        key = preference.getString("IEK", "");

        // apiExtras stays null for a normal launch, which selects the receipt-screen flow.
        try {
            apiExtras = getIntent().getBundleExtra("apiExtra");
        } catch (Exception e) {
        }
        txtHeader = (TextView) this.findViewById(R.id.txtHeader);
        txtHeader.setText(getResources().getString(R.string.cash_at_pos));
	
	}
	/**
	 * An API caller gets Canceled By User with the current rrn, which is null unless a host reply
	 * has been parsed. A normal launch simply finishes.
	 */
	@Override
	public void onBackPressed() {
		
		if (apiExtras != null) {
			Log.e("PinpadDemo", "API Extra");
			Bundle b = new Bundle();

			b.putString("tranStatus", "Canceled By User");
			b.putString("tranRRN", rrn);
			b.putString("tranNovoPayID",
                    apiExtras.getString("tranNovoPayID"));
			Intent i = new Intent();
			i.putExtra("apiResult", b);

			setResult(RESULT_OK, i);
			finish();

		}else {
			
		finish();

	}
	}

    /**
     * Sends one cash-at-POS request and acts on the reply. The constructor copies every value,
     * onPreExecute shows a progress dialog, and doInBackground calls HttpClient1 off the UI
     * thread. onPostExecute, back on the UI thread, dismisses the dialog and then stores a
     * reversal, shows an error, starts the Type 99 card write or routes an approved swipe to the
     * receipt screens.
     */
    public class CashAtPosRequest extends
            AsyncTask<Void, Void, Void> {
        private CustomDialog myPd_bar = null;
        /**
         * These copies shadow the activity fields inside the task. onPostExecute still reads
         * activity fields such as emv_tags, emvCVMR, emvTc, rrn and CashAtPOS.this.tip.
         */
        String terminal_id, merchant_id, masked_pan, amount, tip, systrace,
                timeDate, timeDate1, ksn, track_data, card_holder_name, pin_block,
                icc_data, emvAPPLName, emvAID, emvTVR, emvTSI, cardType,
                strCVMR, additional_data, platform_type, app_ver;

        public CashAtPosRequest(String terminal_id, String merchant_id,
                                String masked_pan, String amount, String tip, String systrace, String timeDate,
                                String timeDate1, String ksn, String track_data,
                                String card_holder_name, String pin_block, String icc_data,
                                String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String cardType,
                                String strCVMR, String additional_data, String platform_type, String app_ver) {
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

            // onPreExecute already runs on the UI thread, so runOnUiThread runs the block at once,
            // and myPd_bar is assigned before doInBackground starts.
            try {
                CashAtPOS.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        myPd_bar = new CustomDialog(
                                CashAtPOS.this,R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();

                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Sends 21 pipe-joined fields to the doCashPOS action, ending with the fixed value 15; the
         * log line masks the track data and PIN block with ****. The answer is kept in
         * request_response. If the call throws, request_response keeps whatever it held before,
         * which is null on the first request.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {

                HttpClient1 hp = new HttpClient1();
                Log.e("CASH-ATPOS PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|"
                        + timeDate + "|" + timeDate1 + "|" + ksn + "|" + "****" + "|" + card_holder_name + "|" + "****"
                        + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + cardType + "|"
                        + additional_data + "|" + platform_type + "|" + "15");

                request_response = hp.getDataFromUrl(terminal_id
                        + "|" + merchant_id
                        + "|" + masked_pan
                        + "|" + amount
                        + "|" + tip
                        + "|" + systrace
                        + "|" + timeDate
                        + "|" + timeDate1
                        + "|" + ksn
                        + "|" + track_data
                        + "|" + card_holder_name
                        + "|" + pin_block
                        + "|" + icc_data
                        + "|" + emvAPPLName
                        + "|" + emvAID
                        + "|" + emvTVR
                        + "|" + emvTSI
                        + "|" + cardType
                        + "|" + additional_data
                        + "|" + platform_type
                        + "|" + "15", "doCashPOS");


                Log.e("CASH-ATPOS Response: ", "> " + request_response);

            } catch (Exception e) {
                return null;
            }

            return null;
        }

        /**
         * A reply of No Response From Server leads to a stored and sent reversal. Any other reply
         * is checked by getErrorResponseString and then parsed. Exceptions anywhere, including
         * from a null request_response after the dialog is dismissed, are only printed, and the
         * screen stays open.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {


                myPd_bar.dismiss();

                if (request_response
                        .equalsIgnoreCase("No Response From Server")) {
                    // No answer from the host: store and send a reversal for this transaction
                    SaveUtils.saveReversal("PREFERENCE",
                            CashAtPOS.this, "CASH_REVERSAL",
                            "Cash");
                    // Reversal data uses the nine-field layout that the submit button reads back,
                    // with " " as the last field. rrn here is the activity field, so it holds the
                    // reference from the last parsed reply, or null.
                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE",
                            CashAtPOS.this,
                            "CASH_REVERSAL_DATA",
                            terminal_id
                                    + "|"
                                    + merchant_id
                                    + "|"
                                    + masked_pan
                                    + "|"
                                    + rrn
                                    + "|"
                                    + SwingCardActivity.whichCardOption
                                    + "|"
                                    + getResources().getString(
                                    R.string.app_verno) + "|"
                                    + SaveUtils.getReversalTags("PREFERENCE", CashAtPOS.this,
                                    "REVERSALTAGS", "")
                                    + "|"
                                    + SaveUtils.getReversalTagsValue("PREFERENCE", CashAtPOS.this,
                                    "REVERSALTAGSVALUE", " ")
                                    + "| ");
                    // When the network is available the reversal is sent at once, with " " as its
                    // response code. Otherwise only the stored data remains, for the next submit.
                    if (BasicFunctions.isInternetAvailable(CashAtPOS.this)) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            new ReversalService(terminal_id, merchant_id,
                                    masked_pan, rrn, SwingCardActivity.whichCardOption,
                                    getResources()
                                            .getString(R.string.app_verno),
                                    SaveUtils.getReversalTags("PREFERENCE", CashAtPOS.this,
                                            "REVERSALTAGS", ""), SaveUtils
                                    .getReversalTagsValue(
                                            "PREFERENCE", CashAtPOS.this,
                                            "REVERSALTAGSVALUE", " "),

                                    " ", CashAtPOS.this, "CashAtPOS")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ReversalService(terminal_id, merchant_id,
                                    masked_pan, rrn, SwingCardActivity.whichCardOption,
                                    getResources()
                                            .getString(R.string.app_verno),
                                    SaveUtils.getReversalTags("PREFERENCE", CashAtPOS.this,
                                            "REVERSALTAGS", ""), SaveUtils
                                    .getReversalTagsValue(
                                            "PREFERENCE", CashAtPOS.this,
                                            "REVERSALTAGSVALUE", " "),
                                    " ", CashAtPOS.this, "CashAtPOS").execute();
                        }
                    } else {

                        showMessageDialog(CashAtPOS.this,CashAtPOS.this.getResources().getString(
                                R.string.net_connection_unavailable));

                    }

                } else {

                    String responsestring;
                    // An empty getErrorResponseString result means the reply is a normal response.
                    // Anything else is shown as the error, and nothing further happens.
                    String[] reply = request_response.split("\\|");
                    responsestring = BasicFunctions.getResponseString(
                            getApplicationContext(), reply[0]);
                    String strErrorMessage = BasicFunctions.getErrorResponseString(getApplicationContext(), request_response);
                    if (strErrorMessage.isEmpty()) {
                        try {
                            issuerScript = reply[5];
                        } catch (Exception e) {
                            issuerScript = null;
                        }
                        // A decline that carries no issuer script only shows the mapped text: no
                        // counters advance and the activity stays open. Any approval, or a decline
                        // that carries a script, goes on to the full parse.
                        if ((issuerScript == null || issuerScript.isEmpty())
                                && !responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            cancelDialog(responsestring);
                        } else {

                            // Marks that the host answered, so a failed card write in case 3
                            // reverses the transaction instead of only showing a message.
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

                            // Auth code, STAN and SE number are also saved to the PREFERENCE store
                            // when present.
                            try {
                                auth_code = reply[4];
                                com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", CashAtPOS.this, "AUTH", auth_code);
                                Log.d("PinpadDemo", auth_code);
                            } catch (Exception e) {
                                auth_code = null;
                            }
                            try {
                                stan = reply[7];
                                com.selneno.utils.SaveUtils.saveStan("PREFERENCE", CashAtPOS.this, "STAN", stan);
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
                            // Indices 8 and 9 are optional, so a reply of eight fields leaves
                            // Internalnal_Card and SE_Number null.
                            try {
                                Internalnal_Card = reply[8];
                                Log.d("SE NO :", Internalnal_Card);
                            } catch (Exception e) {
                                Internalnal_Card = null;
                            }
                            try {
                                SE_Number = reply[9];
                                Log.d("SE NO :", SE_Number);
                                com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", CashAtPOS.this, "SE_NUMBER", SE_Number);

                            } catch (Exception e) {
                                SE_Number = null;
                            }
                            Log.e("PinpadDemo", emv_tags);
                            // Same three outcomes as case 2. An approved chip transaction goes to
                            // the card write with request code 3, an approved non-chip one goes to
                            // the receipt screens, and a chip decline notifies the card and
                            // finishes. An approved non-chip transaction also clears CASH_REVERSAL
                            // before routing.
                            if (!emv_tags.equalsIgnoreCase("")
                                    && !emv_tags.trim().equalsIgnoreCase("fallback")
                                    && responsestring
                                    .equalsIgnoreCase("Approved or completed successfully")) {
                                Log.d("Zalnetor", "Write Issuer script to ICC");
                                Intent my = new Intent(getApplicationContext(),
                                        SwingCardActivity.class);
                                my.putExtra("Type", 99);
                                my.putExtra("bt_address", bt_address);
                                my.putExtra("tags", emv_tags);
                                my.putExtra("OFFLINE_PROCESSING", false);
                                my.putExtra("issuerScript", issuerScript);
                                my.putExtra("issuerResponseCode", reply[0]);
                                startActivityForResult(my, 3);
                                return;
                            } else if (responsestring
                                    .equalsIgnoreCase("Approved or completed successfully")) {
                                SaveUtils.saveReversal("PREFERENCE",
                                        CashAtPOS.this, "CASH_REVERSAL",
                                        null);
                                editor.commit();

                                Log.e("PinpadDemo", "rrn" + rrn);
                                Log.e("PinpadDemo", "AID" + emvAID);
                                Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                                Log.e("PinpadDemo", "TSI" + emvTSI);
                                Log.e("PinpadDemo", "TVR" + emvTVR);

                                Bundle b = new Bundle();

                                b.putString(
                                        "merchant_name",
                                        merchant_name);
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
                                b.putString("cardtype",  getCardType(masked_pan)
                                );
                                b.putString("authcode", auth_code);
                                b.putString("cardno", masked_pan);
                                b.putString("amount",
                                        BasicFunctions.formatAmountAsDecimal(amount));
                                b.putString("tip", "0.00");
                                b.putString(
                                        "total_amount",
                                        String.valueOf(Float.parseFloat(amount)
                                                + Float.parseFloat(CashAtPOS.this.tip)));
                                b.putString("card_name", card_holder_name);
                                b.putString("bt_address", bt_printeraddress);
                                b.putString("CallFrom", "CashAtPOS");

                                if (Internalnal_Card != null) {
                                    b.putString("Internalnal_Card", Internalnal_Card.trim());
                                } else {
                                    b.putString("Internalnal_Card", "");
                                }

                                // Receipt routing follows the rule used in case 3. fallback is
                                // cleared first. Chip data with an unlisted CVM and a non-null
                                // pin_block goes to SendReceiptToCustomer, and so does non-chip
                                // data with a non-empty pin_block; everything else goes to
                                // CaptureSignature.
                                if (emv_tags.equalsIgnoreCase("fallback")) {
                                    emv_tags = "";
                                }

                                if (!emv_tags.equalsIgnoreCase("")) {
                                    if (!emvCVMR.equals("00000011") && !emvCVMR.equals("00000101") && !emvCVMR.equals("00011110") && !emvCVMR.equals("01011110") && !emvCVMR.equals("00011111")) {
                                        if (pin_block != null) {
                                            i = new Intent(
                                                    getApplicationContext(),
                                                    SendReceiptToCustomer.class);
                                            SwingCardActivity.isPinEntered = true;
                                        } else {
                                            i = new Intent(
                                                    getApplicationContext(),
                                                    CaptureSignature.class);
                                        }
                                    } else {
                                        i = new Intent(
                                                getApplicationContext(),
                                                CaptureSignature.class);
                                    }
                                } else {
                                    if (!pin_block.equalsIgnoreCase("")) {
                                        i = new Intent(getApplicationContext(),
                                                SendReceiptToCustomer.class);
                                        SwingCardActivity.isPinEntered = true;
                                    } else {
                                        i = new Intent(getApplicationContext(),
                                                CaptureSignature.class);
                                    }

                                }

                                b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                                i.putExtra("bundle", b);
                                startActivity(i);
                                // The counters advance after the next screen is started, and the
                                // return leaves this activity open beneath it.
                                incrementStan();
                                incrementInvoice();
                                return;

                            } else if (!emv_tags.equalsIgnoreCase("fallback")
                                    && !emv_tags.equalsIgnoreCase("")) {
                                Intent my = new Intent(getApplicationContext(),
                                        SwingCardActivity.class);
                                my.putExtra("Type", 99);
                                my.putExtra("bt_address", bt_address);
                                my.putExtra("tags", emv_tags);
                                my.putExtra("OFFLINE_PROCESSING", false);
                                my.putExtra("issuerScript", issuerScript);
                                my.putExtra("issuerResponseCode", reply[0]);
                                startActivity(my);
                            }
                            // Reached for a decline: pending editor writes are committed, and both
                            // counters advance before finish.
                            editor.commit();
                            ConstantDeclaration.showMessageDialog(CashAtPOS.this, responsestring);
                            incrementStan();
                            incrementInvoice();
                            finish();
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
     * Shows a type-1 CustomAlertDialog titled with the message and sounds the device error beep.
     * The confirm button only dismisses it, so the activity stays open for another attempt.
     */
    void cancelDialog(String msgTitle) {

        CustomAlertDialog dialog = new CustomAlertDialog(this, 1);
        dialog.setTitleText(msgTitle);
        dialog.show();
        Device.beepErr();
        dialog.showConfirmButton(true);

        dialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog with centred black text; its Ok button finishes the activity.
     */
    void createAlertForReversal(String msgTitle) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                this, 3);
        alertDialogBuilder.setCancelable(false);
        Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
        TextView msg = new TextView(this);
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        alertDialogBuilder.setView(msg);

        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Maps a PAN to a scheme name through Card. Only the first six characters are passed, so
     * shorter input throws StringIndexOutOfBoundsException. Types are tested in order: MESTRO,
     * listed with the MasterCard types, yields MASTER, and the MAESTRO branch is reached only for
     * CardType.MAESTRO. Any type not listed also yields MAESTRO.
     */
    String getCardType(String Card_no) {
        String type = "";
        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
        if (card.getCardType() == CardType.VISADB
                || card.getCardType() == CardType.VISACR) {
            type = "VISA";
        } else if (card.getCardType() == CardType.MASTERCARDDB
                || card.getCardType() == CardType.MESTRO
                || card.getCardType() == CardType.MASTERCARDCR
                || card.getCardType() == CardType.MASTERCARD) {
            type = "MASTER";
        } else if (card.getCardType() == CardType.RUPAY
                || card.getCardType() == CardType.RUPAYCR
                || card.getCardType() == CardType.RUPAYDB) {
            type = "RUPAY";
        } else if (card.getCardType() == CardType.AMEX) {
            type = "AMEX";
        } else if (card.getCardType() == CardType.JCB) {
            type = "JCB";
        } else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO) {
            type = "MAESTRO";
        } else {
            type = "MAESTRO";
        }
        return type;
    }

    /**
     * Tapping the background layout hides the keyboard. The home button finishes the activity
     * without reporting anything to an API caller.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboard(this);
                break;

            case R.id.homeButton:
                finish();
                break;
        }
    }

    /**
     * Wraps the base context in CalligraphyContextWrapper so the Calligraphy library can apply its
     * fonts to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Adapter over a fixed string array for the account selection list. Each row shows one string
     * in txtAccount from account_item_view.
     */
    public static class CustomAccountAdapter extends BaseAdapter {

        String[] transationsList;
        Context mContext;

        public CustomAccountAdapter(Context context, String[] transationslist) {
            super();
            this.transationsList = transationslist;
            this.mContext = context;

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
         * Inflates a row only when no recycled view is offered, and caches its TextView in a
         * ViewHolder tag so recycled rows skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                convertView = mInflater.inflate(
                        R.layout.account_item_view, null);
                holder = new ViewHolder();

                holder.txtAccount = (TextView) convertView
                        .findViewById(R.id.txtAccount);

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
     * Account types offered by selectOption. The chosen text is appended to the card type, for
     * example MAESTRO_Savings.
     */
    String[] arrayOfIdentifier = new String[]{"Savings", "Current", "Credit"};
    String selectedOption;

    /**
     * Asks for an account type before a MAESTRO request. The cancel icon is hidden, and touches
     * outside the dialog do not dismiss it. Picking a row sends CashAtPosRequest with the card
     * type suffixed by the choice and an empty additional data value, then dismisses the dialog.
     */
    private void selectOption(Context mContext) {

        final Dialog optionDialog = new Dialog(mContext);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
        optionDialog.setCanceledOnTouchOutside(false);
        TextView identifierDialogTitle = (TextView) optionDialog.findViewById(R.id.identifierDialogTitle);
        identifierDialogTitle.setText("Select Account");
        ImageView identifierCancelDialog = (ImageView) optionDialog.findViewById(R.id.identifierCancelDialog);
        identifierCancelDialog.setVisibility(View.GONE);
        identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        ListView listOfIdentifier = (ListView) optionDialog.findViewById(R.id.listOfIdentifier);
        CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
        listOfIdentifier.setAdapter(customAccountAdapter);
        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                selectedOption = adapterView.getItemAtPosition(i).toString();
                Log.e("ACCOUNT", "" + selectedOption);
                // The chosen account type is sent along with the card type
                new CashAtPosRequest(terminal_id, merchant_id,
                        masked_pan, amount, tip, Systrace, TimeDate,
                        TimeDate1, ksn, track_data, card_holder_name,
                        pin_block, emv_tags, emvAPPLName, emvAID,
                        emvTVR, emvTSI, getCardType(masked_pan) + "_" + selectedOption, emvCVMR, "", "mPOS_" +
                        SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();

                optionDialog.dismiss();
            }
        });
        optionDialog.show();
    }


    /**
     * Shows a non-cancelable dialog with the message. Its ok button dismisses in both branches of
     * the check, and the activity remains open.
     */
    public void showMessageDialog(Context mContext, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                mContext, 3);
        builder.setCancelable(false);
        Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (message.equals("User Already Available!")) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }

                    }
                });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Applies the slide transition each time the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Starts SwingCardActivity to read a card for the amount, unless the normalised amount is
     * null, empty or 0.00, in which case nothing happens. The CLTS_FLAG value is passed as
     * NFCSTATUS, together with Type 5, the COP ordinal as CallFrom and the trimmed additional
     * data, which is also saved under ADDITIONAL_DATA_VALUE. The result arrives in
     * onActivityResult case 10.
     */
    private void openPaxActivty() {

        if (amount != null && !amount.equals("0.00") && !amount.equals("")) {

            String strCheckNFC = "";

            try {
                // If reading CLTS_FLAG throws, the error is logged and an empty string is passed
                // instead.
                strCheckNFC = com.selneno.utils.SaveUtils.getData(com.selneno.utils.SaveUtils.KEY_FILE_NAME, CashAtPOS.this,
                        "CLTS_FLAG", "");
                Log.e("NFCSTATUS", strCheckNFC);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NFCSTATUS", e.getMessage());
            }

            Intent intent = new Intent(CashAtPOS.this, SwingCardActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("NFCSTATUS", strCheckNFC);
            intent.putExtra("Type", 5);
            intent.putExtra("CallFrom", EnumTransactionList.COP.ordinal());
            intent.putExtra("additional_data", etdAdditionalData.getText().toString().trim());
            com.selneno.utils.SaveUtils.saveAdditionalDataValue("PREFERENCE", this, "ADDITIONAL_DATA_VALUE", etdAdditionalData.getText().toString().trim());
            startActivityForResult(intent, CODE_PAX_RESULT);

        }
    }
}
