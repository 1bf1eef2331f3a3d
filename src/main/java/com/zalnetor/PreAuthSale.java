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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.LastTransactionUpdateTable;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.telrero.SwingCardActivity;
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
 * Holds one transaction at a time in plain fields: init fills the terminal configuration, the
 * card-reader and host results fill card and reply data, and the later result handlers read
 * whatever the earlier step left there. Implements OnClickListener for the home button registered
 * in onCreate.
 */
public class PreAuthSale extends Activity implements OnClickListener {
    /**
     * amount is the typed text with any comma replaced by a dot, so Float.parseFloat can read it;
     * tip is set to "000000" on every Submit tap and is never read from the screen.
     */
    private String tip, amount, masked_pan, card_holder_name;
    /**
     * Start as empty strings so a receipt bundle built before a card result still gets non-null
     * values; the card-reader result reassigns them and then turns any null back into "".
     */
    private String emvTSI = "", emvTVR = "", emvAPPLName = "", emvAID = "", emvTc = "", emvCVMR = "";
    String merchant_name, location, city;
    /**
     * Carries the card's EMV tag data, "" when the reader returned none, or the marker "fallback"
     * when the reader reported a fallback read; every later branch that decides between writing an
     * issuer script to the card and a plain swipe flow tests for these two values.
     */
    private String emv_tags;
    /**
     * TimeDate holds the month and day as "MMdd" and TimeDate1 the time as "HHmmss", both
     * formatted when the card result arrives and passed unchanged to the host request.
     */
    String TimeDate, TimeDate1;
    private EditTextAlwaysLast tv_amount;
    private TextView tv_tip;
    /**
     * preference is the default SharedPreferences; editor is one shared Editor created in init, so
     * puts made on one path stay pending until some later editor.commit() call writes them
     * together.
     */
    private SharedPreferences preference;
    SharedPreferences.Editor editor;
    /**
     * request_response is written by doInBackground on a worker thread and read on the UI thread
     * in onPostExecute and in the request-code-2 reversal record.
     */
    private String request_response, terminal_id, merchant_id, bt_address,
            bt_printeraddress;
    RelativeLayout mainLayout;
    TextView imageView1;
    TextView txtAdditionalData;
    Activity activity;
    /**
     * Both patterns are built in init around the locale's decimal separator and drive the amount
     * field's reformatting.
     */
    Pattern regex;
    Pattern regexPaste;
    /**
     * Static, so the last SE number parsed from a host reply stays visible to other classes after
     * this screen closes.
     */
    public static String SE_Number;

    /**
     * ksn, track_data and pin_block come straight from the card-reader extras; pin_block starts as
     * null and stays null when the reader sends no PIN block.
     */
    String ksn, track_data, pin_block = null;
    /**
     * Limits array read from the launching intent under "parameters"; checkupperlimit reads
     * indices 1 to 5, and a null array skips the limit check.
     */
    private String[] parameters;
    /**
     * Reloaded from preferences at the start of every onActivityResult, so it holds the STAN as
     * stored before that result is handled.
     */
    String Systrace;
    /**
     * Target screen chosen by the routing branches (signature capture or customer receipt) just
     * before startActivity.
     */
    Intent i;
    LastTransactionUpdateTable lastTransactionUpdateTable;
    /**
     * Filled from the split host reply; each is set to null when the reply is too short to hold
     * its field.
     */
    private String issuerScript = null, date = null, time = null,
            rrn = null, strCardName;
    String batch_no;
    LinearLayout llAddData;
    EditText etdAdditionalData;
    /**
     * strWhatHappn is "YES" after a host approval and otherwise the response text; request code 3
     * and the chip handler read it to choose between a reversal and a plain decline.
     * selectedOption holds the account chosen in the Maestro dialog.
     */
    String strWhatHappn, selectedOption;
    /**
     * Request code for the combined card-reader call started by openPaxActivty and handled in
     * onActivityResult.
     */
    private final int CODE_PAX_RESULT = 10;
    /**
     * Static, shared with other screens; auth_code is set only from reply index 4 of the pre-auth
     * request, stan from whichever reply was parsed last.
     */
    public static String auth_code = null, stan = null;
    /**
     * When this equals "Failed" (case ignored), request code 3 and the chip handler show
     * "Transaction Failed", reset it to null and skip all other processing.
     */
    String strOfflineFalied = null;
    RelativeLayout homeButton;

    /**
     * Order matters: the layout must be set before init looks up views, the table must be opened
     * before any update or insert, and card must exist before getCardType runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preauth_sale_screen);
        // Opened once here and used by every path that records a transaction outcome.
        lastTransactionUpdateTable = new LastTransactionUpdateTable(this);
        lastTransactionUpdateTable.open();

        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        // Reused by getCardType for every lookup; each call overwrites its stored type.
        card = new Card();
        init();
        // Submit handler: a stored pre-auth reversal takes priority and only that reversal is sent
        // on this tap; otherwise the amount goes through zero, format, limit and tip checks in
        // that order, and the first failure shows its own message.
        findViewById(R.id.BSubmit).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {

                        // Accepts either decimal separator from the field: "12,50" becomes
                        // "12.50", so later Float.parseFloat calls and the host string always see
                        // a dot.
                        amount = tv_amount.getText().toString().trim().replace(',', '.');
                        // Pre-auth carries no tip, so checktipamount below compares 0 with a tenth
                        // of the amount.
                        tip = "000000";
                        if (tip.equalsIgnoreCase(""))
                            tip = "000000";
                        // Logging only; the decision is made again below before the reader is
                        // opened.
                        Log.d("", "validation:" + BasicFunctions.validateamntSale(amount));
                        /*
                         * A pending reversal is sent before any new transaction
                         */
                        if (SaveUtils.getReversal("PREFERENCE",
                                PreAuthSale.this, "PRE_AUTH_REVERSAL",
                                null) != null) {
                            Log.e("PinpadDemo", "Error");
                            // The stored record is one pipe-delimited string with nine fields in
                            // the order written by saveReversalData: terminal id, merchant id,
                            // masked PAN, rrn, card option, app version, reversal tags, tag values
                            // and response text. Each argument re-reads and re-splits the
                            // preference to pick one index. String.split drops trailing empty
                            // strings, so a record with fewer than nine non-trailing fields throws
                            // at the missing index, and the empty catch below drops the tap with
                            // no message.
                            if (com.selneno.utils.SaveUtils
                                    .getReversalData("PREFERENCE",
                                            PreAuthSale.this,
                                            "PRE_AUTH_REVERSAL_DATA", null) != null) {
                                try {
                                    if (BasicFunctions
                                            .isInternetAvailable(PreAuthSale.this)) {
                                        // executeOnExecutor exists only from API 11; on older
                                        // systems the plain execute() call below is used instead,
                                        // with the same arguments.
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            new ReversalService(
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[0],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[1],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[2],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[3],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[4],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[5],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[6],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[7],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[8],
                                                    PreAuthSale.this, "PRE_AUTH")
                                                    .executeOnExecutor(
                                                            AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            new ReversalService(
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[0],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[1],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[2],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[3],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[4],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[5],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[6],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[7],
                                                    com.selneno.utils.SaveUtils
                                                            .getReversalData(
                                                                    "PREFERENCE",
                                                                    PreAuthSale.this,
                                                                    "PRE_AUTH_REVERSAL_DATA",
                                                                    null).split("\\|")[8],
                                                    PreAuthSale.this, "PRE_AUTH")
                                                    .execute();
                                        }
                                    } else {
                                        // Without a network the stored reversal is left untouched,
                                        // so the next Submit tap tries it again and no new
                                        // transaction starts.
                                        showMessageDialog(PreAuthSale.this, getResources()
                                                .getString(
                                                        R.string.net_connection_unavailable));
                                    }
                                } catch (Exception e1) {
                                }
                            }
                        } else {
                            // Compares the raw field text, taken before the comma is replaced,
                            // with "0.00"; any other zero form falls through to validateamntSale.
                            if (tv_amount.getText().toString().equals("0.00"))
                                ConstantDeclaration.showMessageDialog(PreAuthSale.this,
                                        "Enter valid amount");
                            else {
                                if (BasicFunctions.validateamntSale(amount)) {
                                    // Limits come from the login parameters; a missing parameters
                                    // array passes this check.
                                    if (checkupperlimit() == true) {

                                        // With tip fixed at "000000" this passes for any
                                        // non-negative amount.
                                        if (checktipamount(amount, tip) == true) {

                                            // Starts the reader with CODE_PAX_RESULT; the outcome
                                            // comes back through the CODE_PAX_RESULT case of
                                            // onActivityResult.
                                            openPaxActivty();

                                        } else
                                            ConstantDeclaration.showMessageDialog(PreAuthSale.this,
                                                    "Tip amount exceeds limit");
                                    } else
                                        ConstantDeclaration.showMessageDialog(PreAuthSale.this,
                                                "Your amount exceeds limit");
                                } else
                                    ConstantDeclaration.showMessageDialog(PreAuthSale.this,
                                            "Invalid Amount");
                            }

                        }

                    }
                });

    }

    /*
     * Increase STAN for the next transaction.
     */
    void incrementStan() {
        // Reads "Systrace" (default "0"), adds one and left-pads with zeros to six digits, e.g.
        // "000041" becomes 42 and then "000042". A stored value that is not an integer makes
        // parseInt throw NumberFormatException.
        String temp = String.valueOf(Integer.parseInt(preference.getString(
                "Systrace", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Zalnetor", "Systrace: " + Systrace);
        // A fresh Editor, so this commit writes only the new STAN and leaves puts pending on the
        // shared field editor uncommitted.
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Systrace", Systrace);
        editor.commit();
    }

    /*
     * Increase invoice number for the next transaction.
     */
    void incrementInvoice() {
        // Same six-digit padded increment as incrementStan but on the "Invoice" key, e.g. "000009"
        // becomes "000010"; the local named Systrace holds the invoice number here.
        String temp = String.valueOf(Integer.parseInt(preference.getString(
                "Invoice", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
        Log.d("Zalnetor", "Invoice: " + Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Invoice", Systrace);
        editor.commit();
    }

    /**
     * Dispatches on request code: 1 is raw card data before the host call, 2 is a host reply, 3 is
     * the result of writing an issuer script to the card, and CODE_PAX_RESULT is the combined
     * reader-and-host result. Merchant and counter values are reloaded from preferences first so
     * every case sees current values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         *STAN from Preference file
         */
        Systrace = preference.getString("Systrace", "0");
        // Invoice number as stored before this result; it is only used while building the request
        // text in case 1.
        String invoice = preference.getString("Invoice", "0");
        // The returned value is discarded.
        preference.getString("IEK", "");

        /*
         *Get the merchant details from Preference.
         */
        merchant_name = preference.getString("Mname", "NA");
        // Merchant location and city default to "NA" when the terminal has not stored them; they
        // feed the receipt bundles.
        location = preference.getString("PLocation", "NA");
        city = preference.getString("PCity", "NA");
        // Each case ends in break, and the TAP limit check in case 1 leaves early through return.
        switch (requestCode) {
            /*
             * Result from the card reader before the request to the host
             */
            case 1:
                // Only RESULT_OK carries card data; any other result shows "Transaction Failed"
                // and the activity stays open.
                if (resultCode == Activity.RESULT_OK) {

                    // Two formats of the same moment: at 14:07:09 on 5 March, TimeDate becomes
                    // "0305" and TimeDate1 "140709".
                    SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
                    SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
                    Date d = new Date();
                    Date d1 = new Date();
                    // This local shadows the tip field inside case 1: the tip formatted by
                    // FormatAmntForS1 is turned into the hex form of its bytes, and that hex text
                    // is what the host request receives as tip. The field itself stays "000000".
                    String tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(this.tip).getBytes());

                    /*
                     *Extract card details from the intent data.
                     */
                    Bundle bundle = data.getExtras();
                    // Read from the reader's extras; a missing key gives null rather than an
                    // error.
                    masked_pan     = bundle.getString("masked_pan");
                    card_holder_name        = bundle.getString("cardHolderName");
                    // Static flag on SwingCardActivity, so the reader's PIN-entry state stays
                    // visible to the screens opened afterwards.
                    SwingCardActivity.isPinEntered =
                            bundle.getBoolean("isPinEntered");
                    strCardName = bundle.getString("cardType");
                    Log.e("CARD TYPE", "" + strCardName);
                    Log.e("IS PIN", "" + SwingCardActivity.isPinEntered);
                    ksn         = bundle.getString("ksn");
                    track_data  = bundle.getString("track_data");
                    pin_block = bundle.getString("pin_block");

                    /*
                     * EMV tags data.
                     */
                    emv_tags = bundle.getString("emv_tags");
                    Log.e("EMV", "" + emv_tags);

                    // Bundle.getString returns null for a missing key instead of throwing, so
                    // these catches are not what handles absent tags; the null checks after the
                    // date formatting turn null into "".
                    try {
                        emvAID = bundle.getString("emv_AID");
                    } catch (Exception e) {
                        emvAID = "";
                    }
                    Log.e("emvAID", "" + emvAID);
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
                    // A fallback read replaces any tag data with the marker "fallback", which the
                    // later branches treat as no chip data when deciding on an issuer-script
                    // write.
                    boolean fallback = bundle.getBoolean("fallback");
                    Log.d("Swipeit", "fallback" + fallback);
                    // Normalised to "" so the equalsIgnoreCase calls made later on emv_tags do not
                    // throw.
                    if (emv_tags == null) {
                        emv_tags = "";
                    }
                    if (fallback) {
                        emv_tags = "fallback";
                    }

                    /*
                     * Form Date and Time for current transaction
                     */

                    TimeDate = datetime.format(d);
                    TimeDate1 = datetime1.format(d1);
                    // Every EMV value becomes a string before it is joined into the request and
                    // the receipt bundles, where null would otherwise show up as the text "null".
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

                    // Logs the STAN read at the start of this call; it is the value the request
                    // will carry.
                    Log.d("Zalnetor", "Stan at request:" + Systrace);
                    String plain_text = masked_pan + terminal_id + "|";
                    String data_to_encrypt = merchant_id + "|"
                            + BasicFunctions.FormatAmntForS1(amount) + "|" + tip + "|"
                            + Systrace + "|" + TimeDate + "|" + ksn + "|"
                            + track_data + "|" + card_holder_name + "|" + pin_block + "|"
                            + emv_tags + "|" + emvAID + "|" + emvAPPLName + "|"
                            + emvTVR + "|" + emvTSI + "|" + invoice;
                    String icc_data = "";

                    // Contactless cap: index 2 of the per-scheme limit array on Login is compared
                    // with the amount, e.g. a VISA tap of "2500.00" against visaLimit[2] of "2000"
                    // shows the limit dialog and returns before any request. AMEX and JCB cards
                    // have no cap check here.
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")) {
                        if (
                                (getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float.parseFloat(Login.visaLimit[2])) ||
                                        (getCardType(masked_pan).equalsIgnoreCase("MASTER") && Float.parseFloat(amount) > Float.parseFloat(Login.masterLimit[2])) ||
                                        (getCardType(masked_pan).equalsIgnoreCase("MAESTRO") && Float.parseFloat(amount) > Float.parseFloat(Login.meastroLimit[2])) ||
                                        (getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float.parseFloat(amount) > Float.parseFloat(Login.rupayLimit[2]))
                                ) {
                            ConstantDeclaration.showMessageDialog(PreAuthSale.this, "Amount exceeds contactless transaction limit");
                            // Leaves onActivityResult without sending anything or advancing the
                            // STAN or invoice.
                            return;
                        }
                    }

                    /*
                     * Send a request to Host
                     */
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")) {
                        // TAP request: ksn and track_data are passed as received, emv_tags goes in
                        // as the request's icc_data, additional_data is "" and the platform tag
                        // becomes "mPOS_" plus the card option, e.g. "mPOS_TAP".
                        if (Build.VERSION.SDK_INT >= 11) {
                            new PreAuthSaleTransactionRequest(terminal_id, merchant_id, masked_pan,
                                    amount, tip, Systrace,
                                    TimeDate, TimeDate1, ksn, track_data,
                                    card_holder_name, pin_block,
                                    emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
                                    getCardType(masked_pan), emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption,
                                    getResources().getString(R.string.app_verno)).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new PreAuthSaleTransactionRequest(terminal_id, merchant_id, masked_pan,
                                    amount, tip, Systrace,
                                    TimeDate, TimeDate1, ksn, track_data,
                                    card_holder_name, pin_block,
                                    emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
                                    getCardType(masked_pan), emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption,
                                    getResources().getString(R.string.app_verno)).execute();
                        }
                    } else {
                        // getCardType reports MAESTRO both for Maestro cards and for any prefix it
                        // does not recognise; those cards get the account-type dialog, whose item
                        // tap sends the request with the account appended to the card type.
                        if (getCardType(masked_pan).equalsIgnoreCase("MAESTRO")) {
                            selectOption(PreAuthSale.this);
                        } else {
                            if (Build.VERSION.SDK_INT >= 11) {
                                // Chip and swipe requests trim ksn and track_data; if either extra
                                // was missing, trim() throws NullPointerException, which nothing
                                // in this method catches.
                                new PreAuthSaleTransactionRequest(terminal_id, merchant_id, masked_pan,
                                        amount, tip, Systrace,
                                        TimeDate, TimeDate1, ksn.trim(), track_data.trim(),
                                        card_holder_name, pin_block,
                                        emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
                                        getCardType(masked_pan), emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption,
                                        getResources().getString(R.string.app_verno)).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new PreAuthSaleTransactionRequest(terminal_id, merchant_id, masked_pan,
                                        amount, tip, Systrace,
                                        TimeDate, TimeDate1, ksn.trim(), track_data.trim(),
                                        card_holder_name, pin_block,
                                        emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
                                        getCardType(masked_pan), emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption,
                                        getResources().getString(R.string.app_verno)).execute();
                            }
                        }
                    }
                    break;
                } else {
                    // A cancelled or failed reader result shows a message and leaves the amount
                    // screen open for another try.
                    ConstantDeclaration.showMessageDialog(PreAuthSale.this, "Transaction Failed");
                    break;
                }

			/*
             *Receive result from host
			 */
            case 2:
                // Host reply text travels in the "result" extra; the split below assumes it is
                // non-null when resultCode is RESULT_OK.
                String response = data.getStringExtra("result");
                Log.d("Zalnetor", "Stan on response:" + Systrace);

                if (resultCode == RESULT_OK) {

                    /*
                     *  Split response received from host with delimiter '|'
					 */

                    String[] reply = response.split("\\|");
                    // reply[0] is the host response code; getResponseString turns it into text,
                    // and the branches compare that text with "Approved or completed successfully"
                    // to decide the outcome.
                    String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);

                    /*
					 * Get an Issuer script if available
					 */
                    try {
                        // Reply layout for this request code: [0] code, [1] date, [2] time, [3]
                        // rrn, [4] stan, [5] issuer script, [6] batch number. Each read sits in
                        // its own try so a short reply leaves the missing fields null; the
                        // pre-auth request's own reply is parsed with a different layout.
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
                        stan = reply[4];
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

                    /*
                     *If response is success for CHIP Transaction then Send script to card
					 */
                    Log.e("PinpadDemo", emv_tags);
                    // Approved chip transaction: the card activity gets the tags, issuer script
                    // and response code with Type 99, and the receipt is produced when its result
                    // arrives under request code 3.
                    if (!(emv_tags.equalsIgnoreCase("")) && !(emv_tags.trim().equalsIgnoreCase("fallback")) && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                        Log.d("Zalnetor", "Write Issuer script to ICC");
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode", reply[0]);
                        startActivityForResult(my, 3);
                    } else if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                        incrementInvoice();
                        // Flushes whatever puts are pending on the shared editor before the screen
                        // changes.
                        editor.commit();
                        // Saving null under the marker key clears the pending reversal, so the
                        // next Submit tap will not replay it.
                        SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this, "PRE_AUTH_REVERSAL", null);
                        Log.e("PinpadDemo", "rrn" + rrn);
                        Log.e("PinpadDemo", "AID" + emvAID);
                        Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                        Log.e("PinpadDemo", "TSI" + emvTSI);
                        Log.e("PinpadDemo", "TVR" + emvTVR);
                        /*
						 * Form a bundle here and send it to signature part
						 */
                        Bundle b = new Bundle();
                        // Receipt data for CaptureSignature, sent under the single extra key
                        // "bundle".
                        b.putString("merchant_name", merchant_name);
                        b.putString("merchant_id", merchant_id);
                        b.putString("terminal_id", terminal_id);
                        b.putString("city", city);
                        b.putString("location", location);
                        b.putString("transaction", "PRE_AUTH_SALE");
                        b.putString("CallFrom", "PRE_AUTH_SALE");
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
                        b.putString("tip", tip);
                        // Sum as float text, e.g. amount "150.50" plus tip "000000" gives "150.5".
                        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                        b.putString("card_name", card_holder_name);
                        b.putString("bt_address", bt_printeraddress);

                        Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
                        i.putExtra("bundle", b);
                        startActivity(i);
                        // Counters advance only after the next screen has been started.
                        incrementStan();
                        incrementInvoice();
                    } else {
                        // Declined chip transaction: the issuer script is still passed to the card
                        // with Type 99 through startActivity, so no result comes back to this
                        // activity for it.
                        if (!emv_tags.equalsIgnoreCase("fallback") && !(emv_tags.equalsIgnoreCase(""))) {
                            /*
							 * Write Issuer script to ICC if available
							 */
                            Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                            my.putExtra("Type", 99);
                            my.putExtra("bt_address", bt_address);
                            my.putExtra("tags", emv_tags);
                            my.putExtra("OFFLINE_PROCESSING", false);
                            my.putExtra("issuerScript", issuerScript);
                            my.putExtra("issuerResponseCode", reply[0]);
                            startActivity(my);
                        }

                        // A declined transaction needs no reversal, so the marker is cleared
                        // before the message is shown.
                        SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this, "PRE_AUTH_REVERSAL", null);
                        editor.commit();
                        ConstantDeclaration.showMessageDialog(PreAuthSale.this, responsestring);
                        incrementStan();
                        incrementInvoice();
                        // The activity closes right after the decline message is shown.
                        finish();
                    }

                } else {
                    // A non-OK host result is handled as a failed transaction that must be
                    // reversed; emv_tags is made non-null first because case 2 can arrive without
                    // case 1 having set it.
                    if (emv_tags == null)
                        emv_tags = "";
                    // Chip cards get Type 98 with the tags and issuer script, and the tags are
                    // also kept under "reversal_tags"; that put is written by the commit a few
                    // steps below.
                    if (!emv_tags.equalsIgnoreCase("fallback") && !(emv_tags.equalsIgnoreCase(""))) {
                        /*
						 * This may be Timed out reversal.Write Issuer script to ICC if available
						 */
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 98);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        startActivity(my);
                        editor.putString("reversal_tags", emv_tags);
                    }


                /*
                 * Store reversal data in Preference file
				 */

                    SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this, "PRE_AUTH_REVERSAL",
                            "PRE_AUTH");
                    // The masked PAN is kept with the marker and written by the commit that
                    // follows.
                    editor.putString("reversal_maskedpan", masked_pan);
                    editor.commit();

                    // Same nine-field order the Submit handler splits when it replays a reversal:
                    // terminal id, merchant id, PAN, rrn, card option, app version, reversal tags,
                    // tag values and the host's last raw response.
                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", PreAuthSale.this, "PRE_AUTH_REVERSAL_DATA", terminal_id
                            + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|"
                            + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|"
                            + SaveUtils.getReversalTags("PREFERENCE", PreAuthSale.this, "REVERSALTAGS", "")
                            + "|"
                            + SaveUtils.getReversalTagsValue("PREFERENCE", PreAuthSale.this,
                            "REVERSALTAGSVALUE", " ") + "|" + request_response);

                    // Sends the reversal at once; the stored marker and record stay in place for
                    // the Submit handler, since nothing on this path clears them.
                    if (Build.VERSION.SDK_INT >= 11) {
                        new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
                                SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
                                SaveUtils.getReversalTags("PREFERENCE", PreAuthSale.this,
                                        "REVERSALTAGS", ""), SaveUtils.getReversalTagsValue(
                                "PREFERENCE", PreAuthSale.this, "REVERSALTAGSVALUE", " "),
                                request_response, PreAuthSale.this, "PRE_AUTH").executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
                                SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
                                SaveUtils.getReversalTags("PREFERENCE", PreAuthSale.this,
                                        "REVERSALTAGS", ""), SaveUtils.getReversalTagsValue(
                                "PREFERENCE", PreAuthSale.this, "REVERSALTAGSVALUE", " "),
                                request_response, PreAuthSale.this, "PRE_AUTH").execute();

                    }
                    // Shows the raw host text, not the mapped response string.
                    Toast.makeText(getApplicationContext(), response,
                            Toast.LENGTH_LONG).show();
                    // Counters advance even though the transaction was reversed, so the next
                    // request uses a new STAN.
                    incrementStan();
                    incrementInvoice();
                }
                break;

            // Result of writing the issuer script to the card. A failure after host approval
            // ("YES") stores and sends a reversal; a failure after a decline records the decline
            // and closes; success opens the signature or receipt screen.
            case 3:
                if (strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")) {
                    strOfflineFalied = null;
                    cancelDialog("Transaction Failed");
                } else {
                    if (resultCode != RESULT_OK) {
                        try {
                            // strWhatHappn is set only by the pre-auth request's approval branch
                            // and the chip handler; when it is null, equals throws and the outer
                            // catch shows the timeout message.
                            if (strWhatHappn.equals("YES")) {
                                Log.e("", "maskedpan" + masked_pan);
                                try {
                                    // Putting a null value does not throw, so the
                                    // NullPointerException comes from a null result intent; in
                                    // that case the counters advance and the screen closes without
                                    // storing a reversal.
                                    editor.putString("responseCode",
                                            data.getStringExtra("responseCode"));
                                } catch (NullPointerException ne) {
                                    incrementInvoice();
                                    incrementStan();
                                    finish();
                                    return;
                                }
                                // The marker is stored before the record and before the network
                                // check, so an offline failure still leaves a reversal for the
                                // next Submit tap.
                                SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this,
                                        "PRE_AUTH_REVERSAL", "PRE_AUTH");
                                editor.putString("reversal_maskedpan", masked_pan);
                                editor.commit();
                                Log.e("REVERSAL 1", "REVERSAL 1");

                                // The last field is the fixed approval text rather than the host
                                // reply, since this path is reached only after an approval.
                                com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", PreAuthSale.this,
                                        "PRE_AUTH_REVERSAL_DATA", terminal_id + "|" + merchant_id
                                                + "|" + masked_pan + "|"
                                                + rrn
                                                + "|" + SwingCardActivity.whichCardOption + "|"
                                                + getResources().getString(R.string.app_verno) + "|"
                                                + SaveUtils.getReversalTags("PREFERENCE",
                                                PreAuthSale.this, "REVERSALTAGS", "")
                                                + "|"
                                                + SaveUtils.getReversalTagsValue("PREFERENCE",
                                                PreAuthSale.this, "REVERSALTAGSVALUE", " ")
                                                + "|" + "Approved or completed successfully");

                                // Without a network only a message is shown; the stored record is
                                // replayed on the next Submit tap.
                                if (BasicFunctions.isInternetAvailable(PreAuthSale.this)) {
                                    if (Build.VERSION.SDK_INT >= 11) {
                                        new ReversalService(terminal_id, merchant_id, masked_pan,
                                                rrn,
                                                SwingCardActivity.whichCardOption,
                                                getResources().getString(R.string.app_verno),
                                                SaveUtils.getReversalTags("PREFERENCE",
                                                        PreAuthSale.this, "REVERSALTAGS", ""),
                                                SaveUtils.getReversalTagsValue("PREFERENCE",
                                                        PreAuthSale.this,
                                                        "REVERSALTAGSVALUE", " "),
                                                "Approved or completed successfully",
                                                PreAuthSale.this, "PRE_AUTH").executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new ReversalService(terminal_id, merchant_id, masked_pan,
                                                rrn,
                                                SwingCardActivity.whichCardOption,
                                                getResources().getString(R.string.app_verno),
                                                SaveUtils.getReversalTags("PREFERENCE",
                                                        PreAuthSale.this, "REVERSALTAGS", ""),
                                                SaveUtils.getReversalTagsValue("PREFERENCE",
                                                        PreAuthSale.this,
                                                        "REVERSALTAGSVALUE", " "),
                                                "Approved or completed successfully",
                                                PreAuthSale.this, "PRE_AUTH").execute();
                                    }
                                } else {
                                    showMessageDialog(PreAuthSale.this, getResources()
                                            .getString(R.string.net_connection_unavailable));
                                }

                            } else {
                                // The table is updated when getSinlgeEntry returns this terminal
                                // id and an entry is inserted otherwise; the last argument is the
                                // decline text from strWhatHappn.
                                try {
                                    String storedTerminalID = LastTransactionUpdateTable
                                            .getSinlgeEntry(terminal_id);
                                    if (terminal_id.equals(storedTerminalID)) {
                                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn",
                                                "email", "ph_num", "SALE",
                                                BasicFunctions.formatAmountAsDecimal(amount),
                                                merchant_name, "card_no", "auth_code",
                                                "card_name", merchant_id, strWhatHappn);
                                    }
                                    else {
                                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn",
                                                "email", "ph_num", "SALE",
                                                BasicFunctions.formatAmountAsDecimal(amount),
                                                merchant_name, "card_no", "auth_code",
                                                "card_name", merchant_id, strWhatHappn);
                                    }
                                    // cancelDialog closes the activity once the user presses Ok.
                                    cancelDialog(strWhatHappn);
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception e) {
                            // Any other failure in this branch shows the timeout string and closes
                            // through the same dialog.
                            cancelDialog(getResources().getString(R.string.timeout));

                        }
                    }
                    else
                    {
                        // Successful card write: the receipt bundle uses the fields left by the
                        // host reply, and authcode comes from the static auth_code set by the
                        // pre-auth request.
                        Bundle b = new Bundle();
                        b.putString("merchant_name", merchant_name);
                        b.putString("merchant_id", merchant_id);
                        b.putString("terminal_id", terminal_id);
                        b.putString("city", city);
                        b.putString("location", location);
                        b.putString("transaction", "PRE_AUTH_SALE");
                        b.putString("CallFrom", "PRE_AUTH_SALE");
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
                        b.putString("tip", tip);
                        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                        b.putString("card_name", card_holder_name);
                        b.putString("bt_address", bt_printeraddress);

                        Log.e("EMV_TAG 2", "" + emv_tags);

                        // Fallback is routed like a card with no chip data.
                        if (emv_tags.equalsIgnoreCase("fallback"))
                            emv_tags = "";

                        if (!emv_tags.equalsIgnoreCase("")) {

                            // These listed CVM result values go to signature capture; for any
                            // other value the presence of a PIN block picks the customer receipt
                            // screen and marks the PIN as entered.
                            if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {

                                i = new Intent(getApplicationContext(),
                                        CaptureSignature.class);

                            } else {
                                if (pin_block != null) {

                                    i = new Intent(getApplicationContext(),
                                            SendReceiptToCustomer.class);
                                    SwingCardActivity.isPinEntered = true;
                                }
                                else{
                                    i = new Intent(getApplicationContext(),
                                            CaptureSignature.class);
                                }



                            }

                        } else {

                            // No chip data: an empty PIN block means signature capture. pin_block
                            // must be non-null here, since equalsIgnoreCase is called on it
                            // directly.
                            if (!(pin_block.equalsIgnoreCase(""))) {

                                i = new Intent(getApplicationContext(),
                                        SendReceiptToCustomer.class);
                                SwingCardActivity.isPinEntered = true;
                            }
                            else{
                                i = new Intent(getApplicationContext(),
                                        CaptureSignature.class);
                            }
                        }
                        // Tells the next screen which card option was used, e.g. "CHIP" or "TAP".
                        b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                        i.putExtra("bundle", b);
                        startActivity(i);


                        Log.e("PinpadDemo", "rrn" + rrn);
                        Log.e("PinpadDemo", "AID" + emvAID);
                        Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                        Log.e("PinpadDemo", "TSI" + emvTSI);
                        Log.e("PinpadDemo", "TVR" + emvTVR);
                        // Keeps the chip details of the last completed transaction under the emv_*
                        // keys and commits them together with any puts still pending.
                        editor.putString("emv_tags", emv_tags);
                        editor.putString("emv_rrn", rrn);
                        editor.putString("emv_stan", stan);
                        editor.putString("emv_maskedpan", masked_pan);
                        editor.commit();
                    }
                    // Counters advance after every case-3 result except the "Failed" shortcut,
                    // whether the transaction was approved, declined or reversed.
                    incrementStan();
                    incrementInvoice();
                }
                break;


            // Combined reader-and-host result: two serialized lists of which only the first
            // element of each is read. "ResponseCallFrom" equal to the chip_txn string selects the
            // chip handler; anything else goes to the swipe handler.
            case CODE_PAX_RESULT:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    assert bundle != null;
                    // Unchecked casts; a different stored type fails with ClassCastException only
                    // when an element is used.
                    ArrayList<SaleResponseData> saleResponseData = (ArrayList<SaleResponseData>) bundle.getSerializable("SalesData");
                    ArrayList<EMVResponseData> emvResponseData  = (ArrayList<EMVResponseData>) bundle.getSerializable("EmvData");

                    if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))) {
                        funcChipMigrateToNextScreen(saleResponseData, emvResponseData);
                    } else {
                        funcSwipewMigrateToNextScreen(saleResponseData, emvResponseData);
                    }
                } else {
                    // On failure the reader's "Result" text becomes the closing dialog message.
                    cancelDialog(data.getStringExtra("Result"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swipe outcome from the reader's lists: clears the reversal marker, builds the receipt bundle
     * from element 0 of both lists, records the response in the table, then picks signature
     * capture or customer receipt. Empty lists throw IndexOutOfBoundsException on the first
     * get(0).
     */
    private void funcSwipewMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList) {
        SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this, "PRE_AUTH_REVERSAL", null);
        editor.commit();
        Log.e("PinpadDemo", "rrn" + arrayListSaleResponse.get(0).getRrn());
        Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
        Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
        Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
        Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());
        /*
         * Form a bundle here and send it to signature part
         */
        Bundle b = new Bundle();
        b.putString("merchant_name", merchant_name);
        b.putString("merchant_id", merchant_id);
        b.putString("terminal_id", terminal_id);
        b.putString("city", city);
        b.putString("location", location);
        b.putString("transaction", "PRE_AUTH_SALE");
        b.putString("CallFrom", "PRE_AUTH_SALE");
        b.putString("date", arrayListSaleResponse.get(0).getDate());
        b.putString("time", arrayListSaleResponse.get(0).getTime());
        b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
        b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
        b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
        b.putString("emvTSI", emvResponseDataArrayList.get(0).getEmv_TSI());
        b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
        b.putString("emvTc", emvResponseDataArrayList.get(0).getEmvTc());

        b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
        b.putString("stan", arrayListSaleResponse.get(0).getStan());
        b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
        b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
        b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
        // Amount comes from the typed field, not from the lists; the tip shown is the fixed
        // "0.00".
        b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
        b.putString("tip", "0.00");
        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
        b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
        b.putString("bt_address", bt_printeraddress);
        // The SE number is forwarded only on these paths and the host approval path in
        // PreAuthSaleTransactionRequest.
        b.putString("SE_NUMBER", arrayListSaleResponse.get(0).getSE_Number());

        Log.e("EMV_TAG 1", "" + emvResponseDataArrayList.get(0).getEmv_tags());
					/*
                    	 Store transaction entry in database
					 */
        String storedTerminalID = LastTransactionUpdateTable
                .getSinlgeEntry(terminal_id);
        // Same rule as elsewhere: update when a row for this terminal id is found, otherwise
        // insert; the last value is the reader-supplied response text.
        if (terminal_id.equals(storedTerminalID)) {
            lastTransactionUpdateTable
                    .updateEntry(terminal_id, "rrn",
                            "email", "ph_num", "SALE",
                            BasicFunctions
                                    .formatAmountAsDecimal(amount),
                            merchant_name, "card_no",
                            "auth_code", "card_name",
                            merchant_id, arrayListSaleResponse.get(0).getResponsestring());
        } else {
            lastTransactionUpdateTable
                    .insertEntry(terminal_id, "rrn",
                            "email", "ph_num", "SALE",
                            BasicFunctions
                                    .formatAmountAsDecimal(amount),
                            merchant_name, "card_no",
                            "auth_code", "card_name",
                            merchant_id, arrayListSaleResponse.get(0).getResponsestring());
        }
        // getEmv_tags() must be non-null here; an empty value takes the PIN-block check at the
        // end.
        if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {

            if (emvResponseDataArrayList.get(0).getEmv_CVMR() != null) {
                // Three CVM values lead to signature capture on this path, while the chip paths
                // test five.
                if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110")) {
                    i = new Intent(getApplicationContext(),
                            CaptureSignature.class);
                } else {

                    if (emvResponseDataArrayList.get(0).getPin_block() != null) {
                        i = new Intent(getApplicationContext(),
                                SendReceiptToCustomer.class);
                        SwingCardActivity.isPinEntered = true;
                    } else {
                        i = new Intent(getApplicationContext(),
                                CaptureSignature.class);
                    }
                }

            } else {
                if (emvResponseDataArrayList.get(0).getPin_block() != null) {
                    i = new Intent(getApplicationContext(),
                            SendReceiptToCustomer.class);
                    SwingCardActivity.isPinEntered = true;
                } else {
                    i = new Intent(getApplicationContext(),
                            CaptureSignature.class);
                }
            }

        } else {

            // PIN block "" means signature capture; a null PIN block throws here, unlike the
            // null-safe checks above.
            if (!(emvResponseDataArrayList.get(0).getPin_block().equalsIgnoreCase(""))) {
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

        // The swipe path advances both counters unconditionally once the next screen is started.
        incrementStan();
        incrementInvoice();
    }

    /**
     * Chip outcome from the reader's lists, following the same rules as request code 3: when the
     * issuer script was not written, an approval ("YES") stores and sends a reversal while a
     * decline is recorded and closed; when it was written, the receipt is produced from the list
     * data.
     */
    private void funcChipMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList) {
        if (strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")) {
            strOfflineFalied = null;
            cancelDialog("Transaction Failed");
        } else {
            if (emvResponseDataArrayList.get(0).isIssuerScriptWrite() != true) {
                try {
                    // Turns the reader's response text into the shared flag, e.g. "Approved or
                    // completed successfully" becomes "YES" while "Insufficient Funds" stays as it
                    // is and is later recorded and shown.
                    strWhatHappn = "Approved or completed successfully".equalsIgnoreCase(arrayListSaleResponse.get(0).getResponsestring()) ? "YES" : arrayListSaleResponse.get(0).getResponsestring();
                    if (strWhatHappn.equals("YES")) {
                        Log.e("", "maskedpan" + masked_pan);
                        try {
                            // If this throws NullPointerException, the counters advance and the
                            // screen closes without storing a reversal.
                            editor.putString("responseCode", emvResponseDataArrayList.get(0).getEmvResponseCode());
                        } catch (NullPointerException ne) {
                            incrementInvoice();
                            incrementStan();
                            finish();
                            return;
                        }
                        SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this,
                                "PRE_AUTH_REVERSAL", "PRE_AUTH");
                        editor.putString("reversal_maskedpan", masked_pan);
                        editor.commit();
                        Log.e("REVERSAL 1", "REVERSAL 1");

                        // rrn here is the activity field, not the list's rrn, so the record
                        // carries whatever an earlier reply left in that field.
                        com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", PreAuthSale.this,
                                "PRE_AUTH_REVERSAL_DATA", terminal_id + "|" + merchant_id
                                        + "|" + masked_pan + "|"
                                        + rrn
                                        + "|" + SwingCardActivity.whichCardOption + "|"
                                        + getResources().getString(R.string.app_verno) + "|"
                                        + SaveUtils.getReversalTags("PREFERENCE",
                                        PreAuthSale.this, "REVERSALTAGS", "")
                                        + "|"
                                        + SaveUtils.getReversalTagsValue("PREFERENCE",
                                        PreAuthSale.this, "REVERSALTAGSVALUE", " ")
                                        + "|" + "Approved or completed successfully");

                        // Network check guards only the immediate send; the stored record stays
                        // for a later Submit replay.
                        if (BasicFunctions.isInternetAvailable(PreAuthSale.this)) {
                            if (Build.VERSION.SDK_INT >= 11) {
                                new ReversalService(terminal_id, merchant_id, masked_pan,
                                        rrn,
                                        SwingCardActivity.whichCardOption,
                                        getResources().getString(R.string.app_verno),
                                        SaveUtils.getReversalTags("PREFERENCE",
                                                PreAuthSale.this, "REVERSALTAGS", ""),
                                        SaveUtils.getReversalTagsValue("PREFERENCE",
                                                PreAuthSale.this,
                                                "REVERSALTAGSVALUE", " "),
                                        "Approved or completed successfully",
                                        PreAuthSale.this, "PRE_AUTH").executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ReversalService(terminal_id, merchant_id, masked_pan,
                                        rrn,
                                        SwingCardActivity.whichCardOption,
                                        getResources().getString(R.string.app_verno),
                                        SaveUtils.getReversalTags("PREFERENCE",
                                                PreAuthSale.this, "REVERSALTAGS", ""),
                                        SaveUtils.getReversalTagsValue("PREFERENCE",
                                                PreAuthSale.this,
                                                "REVERSALTAGSVALUE", " "),
                                        "Approved or completed successfully",
                                        PreAuthSale.this, "PRE_AUTH").execute();
                            }
                        } else {
                            showMessageDialog(PreAuthSale.this, getResources()
                                    .getString(R.string.net_connection_unavailable));
                        }

                    } else {
                        try {
                            String storedTerminalID = LastTransactionUpdateTable
                                    .getSinlgeEntry(terminal_id);
                            // Decline is recorded with the response text, then the dialog closes
                            // the screen once Ok is pressed.
                            if (terminal_id.equals(storedTerminalID)) {
                                lastTransactionUpdateTable.updateEntry(terminal_id, "rrn",
                                        "email", "ph_num", "SALE",
                                        BasicFunctions.formatAmountAsDecimal(amount),
                                        merchant_name, "card_no", "auth_code",
                                        "card_name", merchant_id, strWhatHappn);
                            }
                            else {
                                lastTransactionUpdateTable.insertEntry(terminal_id, "rrn",
                                        "email", "ph_num", "SALE",
                                        BasicFunctions.formatAmountAsDecimal(amount),
                                        merchant_name, "card_no", "auth_code",
                                        "card_name", merchant_id, strWhatHappn);
                            }
                            cancelDialog(strWhatHappn);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    // Any failure in this branch, including a null response text, shows the
                    // timeout message.
                    cancelDialog(getResources().getString(R.string.timeout));

                }
            } else {
                // Script written: builds the receipt bundle purely from element 0 of each list
                // plus the typed amount.
                Bundle b = new Bundle();
                b.putString("merchant_name", merchant_name);
                b.putString("merchant_id", merchant_id);
                b.putString("terminal_id", terminal_id);
                b.putString("city", city);
                b.putString("location", location);
                b.putString("transaction", "PRE_AUTH_SALE");
                b.putString("CallFrom", "PRE_AUTH_SALE");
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

                Log.e("EMV_TAG 2", "" + emvResponseDataArrayList.get(0).getEmv_tags());

                // Resets the field only; the condition below tests the list's own tags for both ""
                // and "fallback".
                if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
                    emv_tags = "";

                if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("") && !emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {

                    if (emvResponseDataArrayList.get(0).getEmv_CVMR() != null) {

                        // Five listed CVM values go to signature capture; otherwise a non-null PIN
                        // block goes to the customer receipt.
                        if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
                            i = new Intent(getApplicationContext(),
                                    CaptureSignature.class);
                        } else if (emvResponseDataArrayList.get(0).getPin_block() != null) {
                            i = new Intent(getApplicationContext(),
                                    SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        } else {
                            i = new Intent(getApplicationContext(),
                                    CaptureSignature.class);
                        }
                    } else {
                        if (emvResponseDataArrayList.get(0).getPin_block() != null) {
                            i = new Intent(getApplicationContext(),
                                    SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        } else {
                            i = new Intent(getApplicationContext(),
                                    CaptureSignature.class);
                        }
                    }

                } else {
                    // Non-chip or fallback: an empty PIN block leads to signature capture;
                    // getPin_block() must not be null here.
                    if (!(emvResponseDataArrayList.get(0).getPin_block().equalsIgnoreCase(""))) {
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


                Log.e("RRN", "rrn" + arrayListSaleResponse.get(0).getRrn());
                Log.e("EMV AID", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
                Log.e("EMV APPL NAME", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
                Log.e("EMV TSI", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
                Log.e("EMV TVR", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());
                // Stores this transaction's chip data under the emv_* keys for later screens.
                editor.putString("emv_tags", emvResponseDataArrayList.get(0).getEmv_tags());
                editor.putString("emv_rrn", arrayListSaleResponse.get(0).getRrn());
                editor.putString("emv_stan", arrayListSaleResponse.get(0).getStan());
                editor.putString("emv_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
                editor.commit();
            }
            // Both counters advance after either outcome except the "Failed" shortcut at the top.
            incrementStan();
            incrementInvoice();
        }
    }

    /**
     * Wires the amount field and loads configuration; it must run after setContentView and before
     * any Submit tap, because the handlers rely on preference, editor, parameters and the terminal
     * ids it sets.
     */
    private void init() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        txtAdditionalData = (TextView) findViewById(R.id.tvAdditionalData);

        tv_amount = (EditTextAlwaysLast) findViewById(R.id.EtvAmnt);

        llAddData = (LinearLayout) findViewById(R.id.llAddData);
        etdAdditionalData = (EditText) findViewById(R.id.etdAdditionalData);

        // Locale-specific separator, e.g. '.' for US English and ',' for German, so the field
        // shows amounts the way the device's locale writes them.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(getResources().getConfiguration().locale);
        char separator = dfs.getDecimalSeparator();
        // regex accepts the canonical form of 1 to 7 digits, separator, 2 digits, e.g. "1234.56".
        // regexPaste catches canonical-looking text with extra leading zeros, e.g. "0012.50",
        // which still needs reformatting.
        regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        regexPaste = Pattern.compile("^([0]+\\d{1,6}[" + separator + "]\\d{2})$");
        /*
         * TextWatcher keeps the amount formatted with two decimals
         */
        if (tv_amount.getText().toString().equals("")) {
            // Starts the field at zero in the locale's form, e.g. "0.00" or "0,00".
            tv_amount.setText("0" + separator + "00");
        }
        tv_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds text that is not canonical: keep the digits, strip leading zeros down
                // to three, pad to three, put the separator before the last two. Typing 5, 5, 5
                // from "0.00" gives "0.005" → "005" → "0.05", then "0.55", then "5.55"; backspace
                // on "5.55" gives "5.5" → "055" → "0.55". setText re-enters this watcher, which
                // stops once the text matches regex and not regexPaste.
                if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {
                    String coins = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder builder = new StringBuilder(coins);
                    while (builder.length() > 3 && builder.charAt(0) == '0') {
                        builder.deleteCharAt(0);
                    }
                    while (builder.length() < 3) {
                        builder.insert(0, '0');
                    }
                    builder.insert(builder.length() - 2, separator);
                    tv_amount.setText(builder.toString());
                }
                // Keeps the cursor after the last digit so each typed digit shifts the amount
                // left.
                tv_amount.setSelection(tv_amount.getText().length());
            }
        });


        /*
         *Get user details from intent.
         */
        parameters = getIntent().getExtras().getStringArray("parameters");
        /*
         *Get SharedPreference.
         */
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Reader and printer Bluetooth addresses; null when not yet paired.
        bt_address = preference.getString("bt_address", null);
        bt_printeraddress = preference.getString("bt_printeraddress", null);
        // The single editor shared by every result path, so its puts stay pending until some path
        // calls commit.
        editor = preference.edit();

        // "NA" marks terminal and merchant ids that were never stored; they are still sent as they
        // are.
        terminal_id = preference.getString("PTid", "NA");
        merchant_id = preference.getString("PMid", "NA");

        // The extra input row appears only when the stored flag is exactly "1", with its hint
        // built from the stored label.
        if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", PreAuthSale.this, "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {
            llAddData.setVisibility(View.VISIBLE);
            etdAdditionalData.setVisibility(View.VISIBLE);
            etdAdditionalData.setHint(getResources().getString(R.string.enter) + " " + com.selneno.utils.SaveUtils.getAdditionalLabel("PREFERENCE", PreAuthSale.this, "ADDITIONAL_LABEL", ""));
        }

    }

    /*
     * Check the amount against the login user's one-time, daily and monthly limits.
     */
    private boolean checkupperlimit() {
        // Reads all five limits before testing, so each entry must parse as a float even when
        // disabled. The amount must not exceed parameters[1], amount plus parameters[4] must not
        // exceed parameters[2], and amount plus parameters[5] must not exceed parameters[3]; a
        // value of "-1" in indices 1, 2 or 3 disables that test. Example: amount 500 with
        // [2]="5000" and [4]="4700" gives 5200 and fails.
        if (parameters != null) {
            Float temp = Float.parseFloat(amount);
            Float onetime = Float.parseFloat(parameters[1]);
            Float day1 = Float.parseFloat(parameters[2]);
            Float day2 = Float.parseFloat(parameters[4]);
            Float month1 = Float.parseFloat(parameters[3]);
            Float month2 = Float.parseFloat(parameters[5]);
            if ((temp <= onetime || parameters[1].equalsIgnoreCase("-1"))
                    && ((temp + day2 <= day1) || parameters[2].equalsIgnoreCase("-1"))
                    && ((temp + month2 <= month1) || parameters[3].equalsIgnoreCase("-1"))
                    )
                return true;
            else
                return false;
        } else
            return true;
    }

    /*
     * The tip may not exceed a tenth of the amount.
     */
    private boolean checktipamount(String amount, String tip) {
        // An empty tip counts as zero. Example: amount "150.00" allows a tip up to 15, so "20"
        // fails and "15" passes.
        if (tip.equalsIgnoreCase(""))
            tip = "0";
        if (Float.parseFloat(tip) > Float.parseFloat(amount) / 10) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Closes this screen without returning a result to the activity that opened it.
     */
    @Override
    public void onBackPressed()
    {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Created in onCreate before init; getCardType would throw if called earlier.
     */
    private Card card;

    /*
     * Get card type from the card number prefix.
     */
    String getCardType(String Card_no) {
        // Looks up the first six characters of the PAN through Card and folds each family of
        // CardType values into a scheme name; any value not listed, including no match, ends as
        // "MAESTRO". A PAN shorter than six characters throws StringIndexOutOfBoundsException.
        String type = "AMEX";

        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
        if (card.getCardType() == CardType.VISADB ||
                card.getCardType() == CardType.VISACR) {
            type = "VISA";
        } else if (card.getCardType() == CardType.MASTERCARDDB ||
                card.getCardType() == CardType.MASTERCARDCR ||
                card.getCardType() == CardType.MASTERCARD) {
            type = "MASTER";
        } else if (card.getCardType() == CardType.RUPAY ||
                card.getCardType() == CardType.RUPAYCR ||
                card.getCardType() == CardType.RUPAYDB) {
            type = "RUPAY";
        } else if (card.getCardType() == CardType.AMEX) {
            type = "AMEX";
        } else if (card.getCardType() == CardType.JCB) {
            type = "JCB";
        } else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO) {
            type = "MAESTRO";
        } else
            type = "MAESTRO";

        return type;
    }

    @Override
    public void onClick(View v) {
        // Only homeButton is registered with this listener in this class; a tap there closes the
        // screen.
        switch (v.getId()) {
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboard(PreAuthSale.this);
                break;
            case R.id.homeButton:
                PreAuthSale.this.finish();
                break;
            default:
                break;

        }
    }

    /**
     * Wraps the base context so Calligraphy can apply its fonts to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }


    /**
     * Host request for one pre-auth: values are fixed when the task is built, a progress dialog
     * runs while doInBackground posts the pipe-delimited request, and onPostExecute dismisses it
     * and handles the reply on the UI thread. It writes activity fields (request_response, rrn,
     * auth_code, stan, strWhatHappn and others) that the request-code-3 handler reads later.
     */
    public class PreAuthSaleTransactionRequest extends AsyncTask<Void, Void, Void> {
        String masked_pan;
        String amount;
        String tip;
        String systrace;
        private CustomDialog myPd_bar;
        String ksn;
        String track_data;
        String card_holder_name;
        String pin_block;
        String timeDate;
        String timeDate1;

        String terminal_id, merchant_id, icc_data, emvAPPLName;
        String emvAID, emvTVR, emvTSI, CardType, emvCVMR, additional_data, platform_type, app_ver;

        /**
         * Stores every argument as passed; the caller supplies emv_tags as icc_data, and emvCVMR
         * and app_ver are kept but not included in the request string.
         */
        public PreAuthSaleTransactionRequest(String terminal_id, String merchant_id, String masked_pan,
                                             String amount, String tip, String systrace, String timeDate, String timeDate1,
                                             String ksn, String track_data, String card_holder_name, String pin_block,
                                             String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI,
                                             String CardType, String emvCVMR, String additional_data, String platform_type, String app_ver
        ) {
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
            this.CardType = CardType;
            this.emvCVMR = emvCVMR;
            this.additional_data = additional_data;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // onPreExecute already runs on the UI thread, so runOnUiThread runs the dialog
                // setup immediately, before doInBackground starts.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(PreAuthSale.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // One HttpClient1 per request.
                HttpClient1 hp = new HttpClient1();
                // The log omits ksn, track data and PIN block, which the request itself includes.
                Log.e("PREAUTH SALE PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|"
                        + masked_pan + "|" + amount + "|" + tip + "|"
                        + systrace + "|" + timeDate + "|" + timeDate1 + "|"
                        + card_holder_name + "|" + icc_data + "|" + emvAPPLName
                        + "|" + emvAID + "|" + emvTVR + "|" + emvTSI
                        + "|" + CardType);
                // Request order is 21 fields: terminal id, merchant id, PAN, amount, tip, STAN,
                // MMdd, HHmmss, ksn, track data, holder name, PIN block, EMV tags, application
                // name, AID, TVR, TSI, card type, additional data, platform type, and the constant
                // 15, sent with method name "doPreAuth". Null values are written as the text
                // "null".
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|"
                        + masked_pan + "|" + amount + "|" + tip + "|"
                        + systrace + "|" + timeDate + "|" + timeDate1 + "|"
                        + ksn + "|" + track_data + "|" + card_holder_name + "|"
                        + pin_block + "|" + icc_data + "|" + emvAPPLName
                        + "|" + emvAID + "|" + emvTVR + "|" + emvTSI
                        + "|" + CardType + "|" + additional_data + "|" + platform_type + "|" + 15, "doPreAuth");
                Log.e("SALE Response: ", "> " + request_response);
                return null;
            } catch (Exception e) {
                Log.e("SALE Response: ", "> " + e);
                // The sentinel text is what onPostExecute checks to take the timeout-and-reversal
                // path.
                request_response = "No Response From Server";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                // If onPreExecute failed to create the dialog this throws, and the catch at the
                // end shows the timeout message.
                myPd_bar.dismiss();
                // No host answer: the outcome is recorded as "Timeout", the reversal marker and
                // record are stored, and an immediate reversal is tried when the network is up.
                if (request_response.equalsIgnoreCase("No Response From Server")) {
                    /*
                     * Record the timeout and reverse the transaction.
                     */
                    String storedTerminalID = LastTransactionUpdateTable
                            .getSinlgeEntry(terminal_id);
                    if (terminal_id.equals(storedTerminalID)) {
                        lastTransactionUpdateTable
                                .updateEntry(terminal_id, "rrn",
                                        "email", "ph_num",
                                        "SALE",
                                        BasicFunctions
                                                .formatAmountAsDecimal(amount),
                                        merchant_name, "card_no",
                                        "auth_code", "card_name",
                                        merchant_id, "Timeout");
                    } else {
                        lastTransactionUpdateTable
                                .insertEntry(terminal_id, "rrn",
                                        "email", "ph_num",
                                        "SALE",
                                        BasicFunctions
                                                .formatAmountAsDecimal(amount),
                                        merchant_name, "card_no",
                                        "auth_code", "card_name",
                                        merchant_id, "Timeout");

                    }
                    if (SwingCardActivity.whichCardOption
                            .equalsIgnoreCase("CHIP")) {
                    }

                    /*
                     * Store reversal data in Preference file
                     */
                    SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this,
                            "PRE_AUTH_REVERSAL", "PRE_AUTH");

                    // Same nine-field layout as the other reversal records, with a single space as
                    // the response field.
                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", PreAuthSale.this,
                            "PRE_AUTH_REVERSAL_DATA", terminal_id + "|" + merchant_id + "|"
                                    + masked_pan + "|" + rrn + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno)
                                    + "|" + SaveUtils.getReversalTags(
                                    "PREFERENCE", PreAuthSale.this,
                                    "REVERSALTAGS", "") + "|"
                                    + SaveUtils.getReversalTagsValue(
                                    "PREFERENCE", PreAuthSale.this,
                                    "REVERSALTAGSVALUE", " ") + "|"
                                    + " ");

                    if (BasicFunctions.isInternetAvailable(PreAuthSale.this)) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            new ReversalService(terminal_id, merchant_id,
                                    masked_pan, rrn,
                                    SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
                                    SaveUtils.getReversalTags("PREFERENCE",
                                            PreAuthSale.this, "REVERSALTAGS",
                                            ""), SaveUtils
                                    .getReversalTagsValue(
                                            "PREFERENCE", PreAuthSale.this,
                                            "REVERSALTAGSVALUE", " "), " ",
                                    PreAuthSale.this, "PRE_AUTH")
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ReversalService(terminal_id, merchant_id,
                                    masked_pan, rrn,
                                    SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
                                    SaveUtils.getReversalTags("PREFERENCE",
                                            PreAuthSale.this, "REVERSALTAGS",
                                            ""), SaveUtils
                                    .getReversalTagsValue(
                                            "PREFERENCE", PreAuthSale.this,
                                            "REVERSALTAGSVALUE", " "), " ",
                                    PreAuthSale.this, "PRE_AUTH").execute();

                        }
                    } else {
                        showMessageDialog(
                                PreAuthSale.this,
                                getResources()
                                        .getString(
                                                R.string.net_connection_unavailable));
                    }
                } else {
					/*
					 *  Split response received from host with delimiter '|'
					 */

                    String[] reply = request_response.split("\\|");
                    // reply[0] gives the response text, and getErrorResponseString inspects the
                    // whole reply; a non-empty error string wins and closes the screen with that
                    // message.
                    String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                    String strErrorMessage = BasicFunctions.getErrorResponseString(getApplicationContext(), request_response);
                    if (strErrorMessage.isEmpty()) {
                        if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            // Marks the host approval so that a failed issuer-script write under
                            // request code 3 triggers a reversal.
                            strWhatHappn = "YES";

					/*
					 * Get an Issuer script if available
					 */
                            try {
                                // Reply layout for this request: [0] code, [1] date, [2] time, [3]
                                // rrn, [4] auth code, [5] issuer script, [6] batch, [7] STAN, [8]
                                // SE number; missing indices leave the matching field null. Auth
                                // code, STAN and SE number are also saved to the "PREFERENCE"
                                // store.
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
                                auth_code = reply[4];
                                com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", PreAuthSale.this, "AUTH", auth_code);
                                Log.d("PinpadDemo", auth_code);
                            } catch (Exception e) {
                                auth_code = null;
                            }
                            try {
                                batch_no = reply[6];
                                Log.d("PinpadDemo", batch_no);
                            } catch (Exception e) {
                                batch_no = null;
                            }
                            try {
                                stan = reply[7];
                                Log.d("PinpadDemo", stan);
                                com.selneno.utils.SaveUtils.saveStan("PREFERENCE", PreAuthSale.this, "STAN", stan);
                            } catch (Exception e) {
                                stan = null;
                            }
                            try {
                                SE_Number = reply[8];
                                Log.d("SE NO :", SE_Number);
                                com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", PreAuthSale.this, "SE_NUMBER", SE_Number);
                            } catch (Exception e) {
                                SE_Number = null;
                            }
                            /*
                             *If response is success for CHIP Transaction then Send script to card
                             */
                            Log.e("PinpadDemo", emv_tags);
                            // Approved with real chip data: the issuer script goes to the card
                            // with Type 99 under request code 3, whose handler builds the receipt
                            // or reverses.
                            if (!(emv_tags.equalsIgnoreCase("")) && !(emv_tags.trim().equalsIgnoreCase("fallback")) && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                                Log.d("Zalnetor", "Write Issuer script to ICC");
                                Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                my.putExtra("Type", 99);
                                my.putExtra("bt_address", bt_address);
                                my.putExtra("tags", emv_tags);
                                my.putExtra("OFFLINE_PROCESSING", false);
                                my.putExtra("issuerScript", issuerScript);
                                my.putExtra("issuerResponseCode", reply[0]);
                                startActivityForResult(my, 3);
                            } else if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                                SaveUtils.saveReversal("PREFERENCE", PreAuthSale.this, "PRE_AUTH_REVERSAL", null);
                                editor.commit();
                                Log.e("PinpadDemo", "rrn" + rrn);
                                Log.e("PinpadDemo", "AID" + emvAID);
                                Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                                Log.e("PinpadDemo", "TSI" + emvTSI);
                                Log.e("PinpadDemo", "TVR" + emvTVR);
                                /*
						         * Form a bundle here and send it to signature part
						         */
                                Bundle b = new Bundle();
                                b.putString("merchant_name", merchant_name);
                                b.putString("merchant_id", merchant_id);
                                b.putString("terminal_id", terminal_id);
                                b.putString("city", city);
                                b.putString("location", location);
                                b.putString("transaction", "PRE_AUTH_SALE");
                                b.putString("CallFrom", "PRE_AUTH_SALE");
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
                                b.putString("tip", "0.00");
                                // Uses the activity's tip ("000000", which parses to 0) because
                                // this task's own tip field holds the hex-encoded value sent to
                                // the host.
                                b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(PreAuthSale.this.tip)));
                                b.putString("card_name", card_holder_name);
                                b.putString("bt_address", bt_printeraddress);
                                b.putString("SE_NUMBER", SE_Number);

                                Log.e("EMV_TAG 1", "" + emv_tags);
					/*
                    	 Store transaction entry in database
					 */
                                String storedTerminalID = LastTransactionUpdateTable
                                        .getSinlgeEntry(terminal_id);
                                // Updates the row when one exists for this terminal id, otherwise
                                // inserts, recording the approval text.
                                if (terminal_id.equals(storedTerminalID)) {
                                    lastTransactionUpdateTable
                                            .updateEntry(terminal_id, "rrn",
                                                    "email", "ph_num", "SALE",
                                                    BasicFunctions
                                                            .formatAmountAsDecimal(amount),
                                                    merchant_name, "card_no",
                                                    "auth_code", "card_name",
                                                    merchant_id, responsestring);
                                } else {
                                    lastTransactionUpdateTable
                                            .insertEntry(terminal_id, "rrn",
                                                    "email", "ph_num", "SALE",
                                                    BasicFunctions
                                                            .formatAmountAsDecimal(amount),
                                                    merchant_name, "card_no",
                                                    "auth_code", "card_name",
                                                    merchant_id, responsestring);
                                }
                                if (!emv_tags.equalsIgnoreCase("")) {
                                    // For chip data three listed CVM values pick signature
                                    // capture; any other value follows the PIN-block rule.
                                    if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110")) {
                                        i = new Intent(getApplicationContext(),
                                                CaptureSignature.class);
                                    } else {

                                        if (pin_block != null) {

                                            i = new Intent(getApplicationContext(),
                                                    SendReceiptToCustomer.class);
                                            SwingCardActivity.isPinEntered = true;
                                        } else {
                                            i = new Intent(getApplicationContext(),
                                                    CaptureSignature.class);
                                        }
                                    }

                                } else {

                                    // Null-safe here: a missing or empty PIN block leads to
                                    // signature capture.
                                    if (pin_block != null && !(pin_block.equalsIgnoreCase(""))) {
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
                                // Counters advance only after the next screen is launched.
                                incrementStan();
                                incrementInvoice();
                            } else {
                                if (!emv_tags.equalsIgnoreCase("fallback") && !(emv_tags.equalsIgnoreCase(""))) {
                                    /*
							         * Write Issuer script to ICC if available
							         */
                                    Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                    my.putExtra("Type", 99);
                                    my.putExtra("bt_address", bt_address);
                                    my.putExtra("tags", emv_tags);
                                    my.putExtra("OFFLINE_PROCESSING", false);
                                    my.putExtra("issuerScript", issuerScript);
                                    my.putExtra("issuerResponseCode", reply[0]);
                                    startActivity(my);
                                }

					/*
                    	 Store transaction entry in database
					 */
                                String storedTerminalID = LastTransactionUpdateTable
                                        .getSinlgeEntry(terminal_id);
                                if (terminal_id.equals(storedTerminalID)) {
                                    lastTransactionUpdateTable
                                            .updateEntry(terminal_id, "rrn",
                                                    "email", "ph_num", "SALE",
                                                    BasicFunctions
                                                            .formatAmountAsDecimal(amount),
                                                    merchant_name, "card_no",
                                                    "auth_code", "card_name",
                                                    merchant_id, responsestring);
                                } else {
                                    lastTransactionUpdateTable
                                            .insertEntry(terminal_id, "rrn",
                                                    "email", "ph_num", "SALE",
                                                    BasicFunctions
                                                            .formatAmountAsDecimal(amount),
                                                    merchant_name, "card_no",
                                                    "auth_code", "card_name",
                                                    merchant_id, responsestring);
                                }


                                editor.commit();

                                ConstantDeclaration.showMessageDialog(PreAuthSale.this, responsestring);
                                incrementStan();
                                incrementInvoice();
                                finish();
                            }
                        } else {
                            // Host decline with no error string: the response text is recorded and
                            // cancelDialog shows it and closes the screen; no reversal is stored
                            // on this path.
                            String storedTerminalID = LastTransactionUpdateTable
                                    .getSinlgeEntry(terminal_id);
                            if (terminal_id.equals(storedTerminalID)) {
                                lastTransactionUpdateTable
                                        .updateEntry(terminal_id, "rrn",
                                                "email", "ph_num", "SALE",
                                                BasicFunctions
                                                        .formatAmountAsDecimal(amount),
                                                merchant_name, "card_no",
                                                "auth_code", "card_name",
                                                merchant_id, responsestring);
                            } else {
                                lastTransactionUpdateTable
                                        .insertEntry(terminal_id, "rrn",
                                                "email", "ph_num", "SALE",
                                                BasicFunctions
                                                        .formatAmountAsDecimal(amount),
                                                merchant_name, "card_no",
                                                "auth_code", "card_name",
                                                merchant_id, responsestring);
                            }
                            cancelDialog(responsestring);
                        }
                    } else {
                        // Error text from getErrorResponseString is shown and closes the screen.
                        cancelDialog(strErrorMessage);
                    }
                }
            } catch (Exception e) {
                Log.e("SALE Response: ", "> " + e);
                // Any exception while handling the reply, including a missing progress dialog,
                // shows the timeout message and closes through cancelDialog.
                cancelDialog(getResources().getString(R.string.timeout));
            }
        }
    }

    /**
     * Modal message whose Ok button finishes the activity; outside taps and the back key cannot
     * dismiss it because it is not cancelable.
     */
    void cancelDialog(String msgTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreAuthSale.this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setCancelable(false);
        Typeface.createFromAsset(PreAuthSale.this.getAssets(), "fonts/Hero.otf");

        TextView msg = new TextView(PreAuthSale.this);
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        // setting dialog message
        alertDialogBuilder.setView(msg);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the same non-cancelable message as cancelDialog and finishes the activity on Ok.
     */
    void createAlertForReversal(String msgTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreAuthSale.this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setCancelable(false);
        Typeface.createFromAsset(PreAuthSale.this.getAssets(), "fonts/Hero.otf");

        TextView msg = new TextView(PreAuthSale.this);
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        // setting dialog message
        alertDialogBuilder.setView(msg);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Account choices; the picked text is appended to the card type, e.g. "MAESTRO_Savings".
     */
    String[] arrayOfIdentifier = {"Savings", "Current", "Credit"};

    /**
     * Account picker for Maestro-typed cards. The close icon is hidden and outside taps do
     * nothing, so tapping an account is what sends the request; the back key can still cancel the
     * dialog, in which case no request is sent.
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
        identifierCancelDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        ListView listOfIdentifier = (ListView) optionDialog.findViewById(R.id.listOfIdentifier);
        CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
        listOfIdentifier.setAdapter(customAccountAdapter);

        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // getItemAtPosition returns the adapter's array string, so toString gives the
                // account name as listed.
                selectedOption = parent.getItemAtPosition(position).toString();

                Log.e("ACCOUNT", "" + selectedOption);
                if (Build.VERSION.SDK_INT >= 11) {
                    // Sends the same request as the other chip and swipe paths, except that ksn
                    // and track_data are not trimmed and the card type carries the account suffix.
                    new PreAuthSaleTransactionRequest(terminal_id, merchant_id, masked_pan,
                            amount, tip, Systrace,
                            TimeDate, TimeDate1, ksn, track_data,
                            card_holder_name, pin_block,
                            emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
                            getCardType(masked_pan) + "_" + selectedOption, emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption,
                            getResources().getString(R.string.app_verno)).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new PreAuthSaleTransactionRequest(terminal_id, merchant_id, masked_pan,
                            amount, tip, Systrace,
                            TimeDate, TimeDate1, ksn, track_data,
                            card_holder_name, pin_block,
                            emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
                            getCardType(masked_pan) + "_" + selectedOption, emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption,
                            getResources().getString(R.string.app_verno)).execute();
                }
                // Dismissed only after the request task has been started.
                optionDialog.dismiss();

            }
        });
        optionDialog.show();
    }

    /**
     * Static list adapter over a fixed string array; it holds the Context only to inflate rows.
     */
    public static class CustomAccountAdapter extends BaseAdapter {

        String transationsList[];
        Context mContext;

        public CustomAccountAdapter(Context mContext, String[] transationsList) {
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


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row gets a ViewHolder stored as its tag, and a recycled row reuses that holder
            // to avoid repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.account_item_view, null);
                holder = new ViewHolder();

                holder.txtAccount = (TextView) convertView
                        .findViewById(R.id.txtAccount);


                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            try {

                // An index outside the array is caught and printed, leaving the row's previous
                // text in place.
                holder.txtAccount.setText("" + transationsList[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Same message layout as cancelDialog, but Ok only dismisses the dialog, so the activity stays
     * open, e.g. after an offline reversal attempt.
     */
    public void showMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Hero.otf");

        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        // setting dialog message
        builder.setView(msg);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (message.equals("User Already Available!")) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide-in and slide-out animations for the transition that follows the pause.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Hands the dot-decimal amount to the reader with Type 2 and the PRE_AUTH ordinal; reordering
     * EnumTransactionList changes the CallFrom number the reader receives. The result comes back
     * under CODE_PAX_RESULT.
     */
    private void openPaxActivty() {
        Intent intent = new Intent(PreAuthSale.this, SwingCardActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("Type", 2);
        intent.putExtra("CallFrom", EnumTransactionList.PRE_AUTH.ordinal());
        startActivityForResult(intent, CODE_PAX_RESULT);
    }
}
