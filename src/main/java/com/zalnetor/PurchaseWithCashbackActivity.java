/*
 * Collects a purchase amount and a cashback amount, sends them to the card-reading activity, then
 * turns the card and host results into a receipt screen, a decline message or a reversal. The
 * submit listener first replays any reversal recorded under the REVERSAL and REVERSAL_DATA
 * preference keys; only when none is recorded does it validate the amount and launch
 * SwingCardActivity. onActivityResult dispatches on the request code: 1 brings card data that
 * SaleTransactionRequest posts to the host, 2 parses a host reply handed back in a result Intent,
 * 3 follows the issuer-script step, and CODE_PAX_RESULT brings parsed sale and EMV lists. Fields
 * and statics carry amounts, EMV values, rrn, stan and auth_code between these steps, and
 * incrementStan and incrementInvoice advance the preference counters as attempts finish.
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
import android.transition.Fade;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.selneno.utils.ConnectionDetector;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that owns the whole cashback sale. It is its own View.OnClickListener for the
 * background layout and the home button, while the submit button gets a separate anonymous
 * listener in onCreate.
 */
public class PurchaseWithCashbackActivity extends Activity implements
        View.OnClickListener {
    /**
     * Amount entry field. The watcher attached in init keeps its text as digits with exactly two
     * decimals after the locale separator, so the submit listener can read it without further
     * cleanup.
     */
    private EditTextAlwaysLast tv_amount;
    /**
     * Limit values from the launching Intent's "parameters" extra. checkupperlimit parses indices
     * 1 to 5 and skips a test whose limit text is "-1"; when the array is null every amount passes
     * that check.
     */
    private String[] parameters;
    /**
     * Purchase amount as typed, trimmed and with ',' replaced by '.', so Float.parseFloat accepts
     * it whatever the locale separator; for example "12,50" is stored as "12.50".
     */
    private String amount;
    private SharedPreferences preference;
    /**
     * Editor created once in init and shared by the result handlers. Values put on it reach
     * storage only when one of the later commit calls runs.
     */
    SharedPreferences.Editor editor;
    /**
     * Raw reply text written by the doInBackground of SaleTransactionRequest and getOrderIDService
     * and read in their onPostExecute. It is also appended as the last field of the reversal
     * record built when a host reply comes back under request code 2 with a failure result code.
     */
    private String request_response;
    /**
     * Tip text; the submit listener sets it to "000000" on every tap, and the request paths encode
     * it with FormatAmntForS1 and byteToHex before sending.
     */
    private String tip;
    private String bt_address;
    private String masked_pan;
    private String card_holder_name;
    private String bt_printeraddress;
    /**
     * Cashback text sent as the additional-data field of a sale. It is copied from
     * etdAdditionalData only when the ADDITIONAL_DATA setting is "1" and is sent empty otherwise;
     * being static, it outlives this activity instance.
     */
    public static String additional_data;
    /**
     * Tag data reported by the card reader. After a card read it holds the reader's text, "" when
     * none came back, or "fallback"; the issuer-script and receipt branches test for exactly these
     * values.
     */
    private String emv_tags;
    /**
     * EMV display values, each set to "" when the reader omits it, so they reach receipt bundles
     * and request strings as empty text rather than null.
     */
    private String emvTSI = "";
    private String emvTVR = "";
    private String emvCVMR = "";
    private String emvAPPLName = "";
    private String emvAID = "";
    private String emvTc = "";
    /**
     * date, time and rrn come from fields 1, 2 and 3 of a '|'-separated host reply and stay null
     * when the reply is shorter.
     */
    private String date = null;
    private String time = null;
    private String rrn = null;
    String merchant_name;
    private String merchant_id;
    private String terminal_id;
    String location;
    String city;
    String batch_no;
    /**
     * Issuer script from field 5 of a host reply, forwarded to SwingCardActivity; null when the
     * reply has fewer than six fields.
     */
    private String issuerScript = null;
    /**
     * Static results of the latest approved reply: in SaleTransactionRequest auth_code is field 4,
     * stan field 7 and SE_Number field 9, and each is also saved through SaveUtils. Request-code 2
     * handling reads stan from field 4 instead.
     */
    public static String auth_code = null;
    public static String stan = null;
    public static String SE_Number = null;
    RelativeLayout mainLayout;
    EditText etdAdditionalData;
    LinearLayout llAddData;
    TextView tvAdditionalData;
    private String strCardName;
    /**
     * Field 8 of an approved reply; receipt bundles carry it trimmed, or "" when the reply had no
     * such field.
     */
    private String Internalnal_Card;
    /**
     * Last-transaction table opened in onCreate; each recorded outcome updates the row for this
     * terminal or inserts one.
     */
    LastTransactionUpdateTable lastTransactionUpdateTable;
    private TextView tv_tip;
    TextView imageView1;
    RelativeLayout homeButton;
    /**
     * Patterns built in init around the locale's decimal separator; the amount watchers compare
     * text against their source strings to decide whether to reformat.
     */
    Pattern regex;
    Pattern regexPaste;
    Activity activity;
    /**
     * Account labels offered by selectOption. The chosen label is appended to the card type with
     * '_', so picking the second entry for a MAESTRO card sends "MAESTRO_Current".
     */
    String[] arrayOfIdentifier =
            {
                    "Savings",
                    "Current",
                    "Credit"
            };
    ClsRippleView btnSubmit_2, btnSubmit;
    /**
     * STAN read from default preferences when a result arrives; it is sent with the sale request
     * and saved as emv_stan after a receipt is started.
     */
    String Systrace;
    String ksn;
    String track_data;
    /**
     * Request time stamps: TimeDate holds month and day as "MMdd" and TimeDate1 hour, minute and
     * second as "HHmmss", both formatted when the card result arrives.
     */
    String TimeDate;
    String TimeDate1;
    /**
     * "NORMAL" when the submit listener starts a card read and "ORDERID" after a successful order
     * lookup; request-code 1 handling uses it to choose between the typed amount and the looked-up
     * order amount.
     */
    String whichOptionCall = null;
    /**
     * PIN block from the reader. Receipt routing treats a present PIN block as cardholder
     * verification and skips the signature screen.
     */
    String pin_block = null;
    String str_track_data;
    String str_ksn;
    /**
     * Set to "YES" once SaleTransactionRequest parses an approval. Request-code 3 handling then
     * treats a failed card step as needing a reversal; any other value is recorded as the
     * transaction status instead.
     */
    String strWhatHappn;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    Intent i;
    private Card card;
    /**
     * Scheme name of the last card read, taken from getCardType; static, so other classes can read
     * it after this activity is gone.
     */
    public static String whichCardVersion = null;
    DecimalFormat df;
    /**
     * When it equals "Failed" (case-insensitive), request-code 3 handling and
     * funcChipMigrateToNextScreen clear it and show a failure dialog instead of processing the
     * result.
     */
    String strOfflineFalied = null;
    int reversal_counter = 0;

    /**
     * Request code for the reader started by openPaxActivty; its result carries serialized
     * SaleResponseData and EMVResponseData lists rather than the flat extras used by request code
     * 1.
     */
    final int CODE_PAX_RESULT = 10;
    private static final int KEY_BOARD_OK = 0x02;

    /**
     * Account label last picked in selectOption; it becomes the suffix of the card type in the
     * request.
     */
    String selectedOption;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_with_cashback);

        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        // The table is opened here before any handler runs, because the outcome paths write to it
        // through lastTransactionUpdateTable.
        lastTransactionUpdateTable = new LastTransactionUpdateTable(this);
        lastTransactionUpdateTable.open();

        card = new Card();
        df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);


        // init must run before the listener can fire: it binds tv_amount and etdAdditionalData and
        // loads preference, editor and the terminal and merchant identifiers the handlers read.
        init();
        btnSubmit = (ClsRippleView) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Reading the field at tap time picks up the watcher's latest formatting; the
                // comma swap lets Float.parseFloat read amounts such as "7,00" as 7.0.
                amount = tv_amount.getText().toString().trim().replace(',', '.');
                // Tip is fixed at "000000" for this screen, so checktipamount compares zero with a
                // tenth of the amount and passes for any amount from zero up.
                tip = "000000";

                if (tip.equalsIgnoreCase(""))
                    tip = "000000";

                Log.d("", "validation:" + BasicFunctions.validateamntSale(amount));

                // A stored REVERSAL marker takes priority over the sale: this tap only replays the
                // pending reversal and starts no card read. The marker is cleared by the approval
                // paths further down this class.
                if (SaveUtils.getReversal("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL", null) != null) {
                    Log.e("PinpadDemo", "Error");

                    Log.e("REVERSAL 2", "REVERSAL 2");
                    // REVERSAL_DATA holds nine '|'-separated fields in the order terminal,
                    // merchant, masked PAN, rrn, card option, app version, reversal tags, tag
                    // values and response, passed to ReversalService in that same order.
                    // String.split drops trailing empty strings, so a record ending in an empty
                    // field yields fewer parts and the index throws into the catch below.
                    if (com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null) != null) {
                        try {

                            if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                                // On API 11 and later the task runs on THREAD_POOL_EXECUTOR so it
                                // does not wait behind other AsyncTasks on the default serial
                                // executor; earlier platforms only offer execute().
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new ReversalService(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[0],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[1],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[2],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[3],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[4],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[5],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[6],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[7],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[8], PurchaseWithCashbackActivity.this,"Sale")
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new ReversalService(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[0],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[1],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[2],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[3],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[4],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[5],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[6],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[7],
                                            com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", null).split("\\|")[8], PurchaseWithCashbackActivity.this,"Sale").execute();
                                }
                            } else {
                                // Without connectivity nothing is sent and the REVERSAL marker
                                // stays set, so the next tap tries the reversal again.
                                showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", PurchaseWithCashbackActivity.this, "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {
                    // The literal "0.00" check only matches text shown with a '.' separator; other
                    // zero forms are left to validateamntSale.
                    if (tv_amount.getText().toString().equals("0.00")) {
                        ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.enter_valid_amount));
                    } else {
                        additional_data = etdAdditionalData.getText().toString();
                        // Checks run in order: amount format, per-transaction, daily and monthly
                        // limits, then the tip ratio; the first failure chooses the message and
                        // stops the sale.
                        if (BasicFunctions.validateamntSale(amount)) {
                            if (checkupperlimit()) {
                                if (checktipamount(amount, tip)) {
                                    whichOptionCall = "NORMAL";
                                    // Only this call starts the card read; its result comes back
                                    // to onActivityResult under CODE_PAX_RESULT.
                                    openPaxActivty();
                                } else {
                                    ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.tip_amount_exceed));
                                }
                            } else {
                                ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.amount_exceed));
                            }
                        } else {
                            ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.invalid_amount));
                        }
                    }
                } else {
                    if (tv_amount.getText().toString().equals("0.00")) {
                        ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.enter_valid_amount));
                    } else if (BasicFunctions.validateamntSale(amount)) {
                        if (checkupperlimit()) {
                            if (checktipamount(amount, tip)) {
                                whichOptionCall = "NORMAL";
                                openPaxActivty();
                            } else {
                                ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.tip_amount_exceed));
                            }
                        } else {
                            ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.amount_exceed));
                        }
                    } else {
                        ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.invalid_amount));
                    }


                }

            }
        });

        // When ORDER_ID is "1" the order-number prompt opens over the screen; a confirmed order
        // starts its own card read with request code 1.
        if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", PurchaseWithCashbackActivity.this, "ORDER_ID", "").equalsIgnoreCase("1")) {
            showIfOrderIDAvailableDialog();
        }
    }

    /**
     * Reads the Systrace counter, adds one and stores the result after PaddString with '0' and
     * width 6. For example "000041" parses to 41 and "42" goes to PaddString. A non-numeric stored
     * value makes Integer.parseInt throw NumberFormatException.
     */
    void incrementStan() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp, "0", 6,
                true);
        Log.d("Zalnetor", "Systrace: " + Systrace);
        // edit() returns a fresh Editor, so this commit writes only the counter and leaves values
        // pending on the shared editor field unwritten.
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Systrace", Systrace);
        editor.commit();
    }

    /**
     * Same steps as incrementStan applied to the Invoice key; the outcome paths call both methods
     * so the two counters move together.
     */
    void incrementInvoice() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp, "0", 6,
                true);
        Log.d("Zalnetor", "Invoice: " + Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Invoice", Systrace);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Read before the switch, so requests and stored records built below carry the counter
        // values as they stand before the increments at the end of each path.
        Systrace = preference.getString("Systrace", "0");
        String invoice = preference.getString("Invoice", "0");
        preference.getString("IEK", "");
        boolean fallback = false;
        switch (requestCode) {

            // Card data has arrived. The extras are copied into fields first, because the request
            // tasks and later result codes read them from there rather than from this Intent.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Formats for the TimeDate and TimeDate1 request fields; Locale.US keeps the
                    // digits ASCII whatever the device language.
                    SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
                    SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);

                    Date d = new Date();
                    Date d1 = new Date();

                    // This local tip shadows the field: it is the field's text after
                    // FormatAmntForS1, hex-encoded from its bytes, and is what the card-data
                    // requests below send.
                    String tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(this.tip).getBytes());
                    Bundle bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    // isPinEntered is a static of SwingCardActivity, set here from the reader's
                    // result and set to true again later when a PIN block decides the receipt
                    // route.
                    SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");
                    strCardName = bundle.getString("cardType");
                    Log.e("CARD TYPE", "" + strCardName);
                    Log.e("IS PIN", "" + SwingCardActivity.isPinEntered);
                    ksn = bundle.getString("ksn");
                    str_ksn = bundle.getString("ksn");
                    track_data = bundle.getString("track_data");
                    str_track_data = bundle.getString("track_data");
                    // Only the presence of track data is logged, not its content.
                    Log.e("TRACKDATA", "" + (track_data != null));
                    pin_block = bundle.getString("pin_block");
                    emv_tags = bundle.getString("emv_tags");
                    Log.e("EMV", "" + emv_tags);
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


                    // fallback comes from the reader; when it is true the tags are replaced by
                    // "fallback" a few lines below.
                    fallback = bundle.getBoolean("fallback");
                    Log.d("Swipeit", "fallback" + fallback);

                    // emv_tags ends as the reader's text, "" when none came back, or "fallback"
                    // when the reader flagged it; the branches in request codes 2 and 3 and in
                    // SaleTransactionRequest compare against these exact values.
                    if (emv_tags == null)
                        emv_tags = "";
                    if (fallback)
                        emv_tags = "fallback";
                    // Both stamps come from the clock at the moment the card result arrives, not
                    // when the card read started.
                    TimeDate = datetime.format(d);
                    TimeDate1 = datetime1.format(d1);

                    // Bundle.getString returns null for a missing key rather than throwing, so
                    // these checks are what turn absent EMV values into empty strings.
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
                    String data_to_encrypt = merchant_id + "|"
                            + BasicFunctions.FormatAmntForS1(amount) + "|" + tip + "|" + Systrace
                            + "|" + TimeDate + "|" + ksn + "|" + track_data + "|"
                            + card_holder_name + "|" + pin_block + "|" + emv_tags + "|" + emvAID + "|" + emvAPPLName + "|" + emvTVR + "|" + emvTSI + "|" + invoice;
                    String icc_data = "";

                    cd = new ConnectionDetector(this);

                    // Check for internet connection
                    isInternetPresent = cd.isConnectingToInternet();
                    // whichCardVersion is set before any branch, so it reflects this card even
                    // when the contactless limit stops the sale.
                    whichCardVersion = getCardType(masked_pan);
                    // Only with ADDITIONAL_DATA "1" is the cashback text re-read and saved under
                    // ADDITIONAL_DATA_VALUE; otherwise an empty additional-data field is sent.
                    if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", this, "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {
                        additional_data = etdAdditionalData.getText().toString();

                        com.selneno.utils.SaveUtils.saveAdditionalDataValue("PREFERENCE", PurchaseWithCashbackActivity.this, "ADDITIONAL_DATA_VALUE", additional_data);
                    } else {
                        additional_data = "";
                    }

                    // For contactless reads the amount is compared with element 2 of the scheme's
                    // limit array held by Login; for example a VISA amount of 5000.00 against a
                    // limit of 2000 shows amount_exceed_contactless and sends nothing. Each &&
                    // pair binds before the ||, so only the card's own scheme is tested, and AMEX
                    // and JCB cards have no limit here.
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")) {

                        if (getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float.parseFloat(Login.visaLimit[2])
                                || getCardType(masked_pan).equalsIgnoreCase("MASTER") && Float.parseFloat(amount) > Float.parseFloat(Login.masterLimit[2])
                                || getCardType(masked_pan).equalsIgnoreCase("MAESTRO") && Float.parseFloat(amount) > Float.parseFloat(Login.meastroLimit[2])
                                || getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float.parseFloat(amount) > Float.parseFloat(Login.rupayLimit[2])) {
                            ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.amount_exceed_contactless));
                        } else {
                            // After an order lookup the looked-up amount and the whole lookup
                            // reply replace the typed amount and cashback text in the request.
                            if (whichOptionCall.equalsIgnoreCase("ORDERID")) {
                                if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // Arguments are positional: emv_tags fills the
                                        // constructor's icc_data slot, and the platform text is
                                        // "mPOS_" plus the read method, such as "mPOS_TAP".
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, orderid_amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, orederid_additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, orderid_amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, orederid_additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                                    }
                                } else {
                                    showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                                }
                            } else {
                                if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                                    }
                                } else {
                                    showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                                }
                            }
                        }
                    } else {
                        // Non-contactless MAESTRO cards first pick an account, and selectOption
                        // sends the request itself. getCardType also returns "MAESTRO" for
                        // unrecognised prefixes, so those cards get the same dialog.
                        if (getCardType(masked_pan).equalsIgnoreCase("MAESTRO")) {
                            selectOption(this);
                        } else {
                            if (whichOptionCall.equalsIgnoreCase("ORDERID")) {
                                if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, orderid_amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, orederid_additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, orderid_amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, orederid_additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                                    }
                                } else {
                                    showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                                }
                            } else {
                                if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new SaleTransactionRequest(terminal_id, merchant_id,
                                                masked_pan, amount, tip, Systrace,
                                                TimeDate, TimeDate1, ksn, track_data,
                                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, additional_data, "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                                    }
                                } else {
                                    showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                                }
                            }
                        }
                    }

                } else {
                    // A cancelled or failed card read sends nothing and shows transaction_failed;
                    // the counters are not advanced on this path.
                    ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.transaction_failed));
                }

                break;
            // Handles a host reply returned in the "result" extra. Its '|'-separated fields are
            // read as response code, date, time, rrn, stan, issuer script and batch number, in
            // that order.
            case 2:

                String response = data.getStringExtra("result");

                Log.d("Zalnetor", "Stan on response:" + Systrace);

                if (resultCode == Activity.RESULT_OK) {
                    String responsestring;

                    String[] reply = response.split("\\|");
                    // Field 0 is the response code; getResponseString turns it into the text
                    // compared below, where only "Approved or completed successfully" counts as
                    // approval.
                    responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);

                    // Each field is read in its own try, so a short reply leaves only the missing
                    // fields null; for a four-field reply rrn is set while stan, issuerScript and
                    // batch_no stay null.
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

                    Log.e("PinpadDemo", emv_tags);
                    // An approved chip reply, with tags present and not "fallback", goes back to
                    // SwingCardActivity with the issuer script and response code under request
                    // code 3; the receipt is produced only after that step reports back.
                    if (!emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback") && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                        Log.d("Zalnetor", "Write Issuer script to ICC");
                        // Launch Pax with Issuer script
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode", reply[0]);
                        startActivityForResult(my, 3);
                    } else {
                        // Approvals without chip tags finish here: the REVERSAL marker is cleared,
                        // the receipt bundle goes to CaptureSignature and the counters advance.
                        if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            incrementInvoice();
                            editor.commit();
                            // Saving null clears the marker, so the next submit tap starts a sale
                            // instead of replaying a reversal.
                            SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", null);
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
                            b.putString("transaction", "SALE");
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
                            b.putString("tip", tip);
                            // The total is computed with Float and String.valueOf, so an amount of
                            // "12.50" with a tip of "000000" gives "12.5" rather than "12.50".
                            b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                            b.putString("card_name", card_holder_name);
                            b.putString("bt_address", bt_printeraddress);
                            b.putString("CallFrom", "Sale");
                            Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
                            i.putExtra("bundle", b);
                            startActivity(i);

                            incrementStan();
                            incrementInvoice();
                        } else {
                            // A declined chip transaction hands its tags back to SwingCardActivity
                            // without awaiting a result; then the marker is cleared, the reply
                            // text shown, the counters advanced and the screen closed.
                            if (!emv_tags.equalsIgnoreCase("fallback")) {
                                if (!emv_tags.equalsIgnoreCase("")) {
                                    Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                    my.putExtra("Type", 99);
                                    my.putExtra("bt_address", bt_address);
                                    my.putExtra("tags", emv_tags);
                                    my.putExtra("OFFLINE_PROCESSING", false);
                                    my.putExtra("issuerScript", issuerScript);
                                    my.putExtra("issuerResponseCode", reply[0]);
                                    startActivity(my);
                                }
                            }
                            SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", null);
                            editor.commit();
                            ConstantDeclaration.showMessageDialog(this, responsestring);

                            incrementStan();
                            incrementInvoice();
                            finish();
                        }
                    }

                } else {
                    // Error in POS Response
                    if (emv_tags == null)
                        emv_tags = "";
                    // Chip cards also hand their tags to SwingCardActivity, with a different Type
                    // value from the approval path, and the tags are kept under reversal_tags;
                    // fallback and tagless reads skip both.
                    if (!emv_tags.equalsIgnoreCase("fallback")) {
                        if (!emv_tags.equalsIgnoreCase("")) {
                            Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                            my.putExtra("Type", 98);
                            my.putExtra("bt_address", bt_address);
                            my.putExtra("tags", emv_tags);
                            my.putExtra("OFFLINE_PROCESSING", false);
                            my.putExtra("issuerScript", issuerScript);
                            startActivity(my);
                            editor.putString("reversal_tags", emv_tags);
                        }
                    }
                    // The marker value "Sale" names the transaction kind of the pending reversal,
                    // and reversal_maskedpan records which card it belongs to.
                    SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", "Sale");
                    editor.putString("reversal_maskedpan", masked_pan);
                    editor.commit();


                    Log.e("REVERSAL 3", "REVERSAL 3");
                    // This record must keep the nine-field order the submit listener splits; here
                    // the raw request_response is the last field.
                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", this, "REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " ") + "|" +request_response);


                    if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), request_response, PurchaseWithCashbackActivity.this,"Sale")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), request_response, PurchaseWithCashbackActivity.this,"Sale").execute();
                        }
                    } else {
                        showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                    }

                    // The raw reply is also shown as a toast, and both counters advance although
                    // the outcome is unknown.
                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                    incrementStan();
                    incrementInvoice();
                }
                break;
            // Result of the issuer-script step started with request code 3 after an approved chip
            // reply.
            case 3:
                if (strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")) {
                    strOfflineFalied = null;
                    cancelDialog("Transaction Failed");
                } else {
                    // A failed card step after a host approval ("YES") triggers a reversal,
                    // because the card did not accept what the host approved; any other
                    // strWhatHappn is recorded as the status and shown. If strWhatHappn is still
                    // null, equals throws and the outer catch shows the timeout dialog.
                    if (resultCode != Activity.RESULT_OK) {
                        try {
                            if (strWhatHappn.equals("YES")) {
                                Log.e("", "maskedpan" + masked_pan);
                                try {
                                    // A null result Intent only stores null, and the reversal
                                    // below still runs.
                                    editor.putString("responseCode", data != null ? data.getStringExtra("responseCode") : null);
                                } catch (NullPointerException ne) {
                                    incrementInvoice();
                                    incrementStan();
                                    finish();
                                    return;
                                }

                                // The marker and record are written before sending, so the
                                // reversal is retried from the submit listener if this attempt
                                // cannot run.
                                SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", "Sale");
                                editor.putString("reversal_maskedpan", masked_pan);
                                editor.commit();

                                Log.e("REVERSAL 1", "REVERSAL 1");
                                // The last field is the literal approval text rather than the
                                // reply, keeping the nine-field order the submit listener expects.
                                com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", this, "REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " ") + "|" + "Approved or completed successfully");
                                if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), data != null ? data.getStringExtra("responseCode") : null, PurchaseWithCashbackActivity.this,"Sale")
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), data != null ? data.getStringExtra("responseCode") : null, PurchaseWithCashbackActivity.this,"Sale").execute();
                                    }
                                } else {
                                    showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                                }
                            } else {

                                try {
                                    // getSinlgeEntry's result is compared with terminal_id to
                                    // choose updateEntry over insertEntry; the quoted texts such
                                    // as "rrn" and "email" are passed literally, and only amount,
                                    // merchant and status vary.
                                    String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                                    if (terminal_id.equals(storedTerminalID)) {
                                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, strWhatHappn);
                                    } else {
                                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, strWhatHappn);
                                    }
                                    // cancelDialog closes the activity when its button is pressed,
                                    // so this path ends the screen after showing the status.
                                    cancelDialog(strWhatHappn);
                                } catch (Exception e) {

                                }
                            }

                        } catch (Exception e) {
                            // Any exception in this branch, including a null strWhatHappn, ends
                            // with the timeout message.
                            cancelDialog(getResources().getString(R.string.timeout));
                        }

                    } else {


                        // A successful card step leads to the receipt: the bundle collects
                        // merchant, host and EMV values, and the screen is chosen from CVMR and
                        // the PIN block below.
                        Bundle b = new Bundle();
                        b.putString("merchant_name", merchant_name);
                        b.putString("merchant_id", merchant_id);
                        b.putString("terminal_id", terminal_id);
                        b.putString("city", city);
                        b.putString("location", location);
                        b.putString("transaction", "SALE");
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
                        // A Bundle keeps one value per key, so this put replaces the "0.0" tip set
                        // above.
                        b.putString("tip", tip);
                        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                        b.putString("card_name", card_holder_name);

                        b.putString("bt_address", bt_printeraddress);
                        b.putString("CallFrom", "Sale");

                        // Receipts get the trimmed field-8 value or "", so the key is present in
                        // both cases.
                        if (Internalnal_Card != null) {
                            b.putString("Internalnal_Card", Internalnal_Card.trim());
                        } else {
                            b.putString("Internalnal_Card", "");
                        }

                        Log.e("PINBLOCK 2", "" + (pin_block != null));
                        Log.e("EMV_TAG 2", "" + emv_tags);

                        // "fallback" is cleared here so a fallback read is routed like a read
                        // without chip tags.
                        if (emv_tags.equalsIgnoreCase("fallback")) {
                            emv_tags = "";
                        }
                        if (!emv_tags.equalsIgnoreCase("")) {

                            // For chip reads, the five listed CVMR values send the receipt through
                            // CaptureSignature; otherwise a null or empty PIN block also means
                            // signature, and a PIN block goes straight to SendReceiptToCustomer
                            // and sets isPinEntered.
                            if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {
                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            } else {
                                if (pin_block == null || pin_block.length() == 0) {
                                    i = new Intent(getApplicationContext(), CaptureSignature.class);
                                } else {
                                    i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                    SwingCardActivity.isPinEntered = true;
                                }
                            }
                        } else {
                            // Non-chip reads decide by PIN block alone: "" means signature,
                            // anything else SendReceiptToCustomer.
                            if (pin_block.equalsIgnoreCase("")) {
                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            } else {
                                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                SwingCardActivity.isPinEntered = true;
                            }
                        }
                        // SWIPEORCHIP passes the read method on to the next screen.
                        b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                        i.putExtra("bundle", b);
                        startActivity(i);
                        Log.e("PinpadDemo", "rrn" + rrn);
                        Log.e("PinpadDemo", "AID" + emvAID);
                        Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                        Log.e("PinpadDemo", "TSI" + emvTSI);
                        Log.e("PinpadDemo", "TVR" + emvTVR);
                        // Tags, rrn, STAN and PAN of this sale are kept in default preferences for
                        // later screens.
                        editor.putString("emv_tags", emv_tags);
                        editor.putString("emv_rrn", rrn);
                        editor.putString("emv_stan", Systrace);
                        editor.putString("emv_maskedpan", masked_pan);
                        editor.commit();
                    }

                    // Both counters advance here for each outcome below the strOfflineFalied
                    // check; the NullPointerException path above advances them itself before
                    // returning.
                    incrementStan();
                    incrementInvoice();
                }

                break;
            // Result of the reader started by openPaxActivty. On success the extras carry
            // SalesData and EmvData lists plus ResponseCallFrom naming the read kind.
            case CODE_PAX_RESULT:

                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    assert bundle != null;
                    ArrayList<SaleResponseData> saleResponseData = (ArrayList<SaleResponseData>) bundle.getSerializable("SalesData");
                    ArrayList<EMVResponseData> emvResponseData = (ArrayList<EMVResponseData>) bundle.getSerializable("EmvData");

                    // Only the chip_txn text selects funcChipMigrateToNextScreen; swipe_txn and
                    // any other value go to funcSwipwMigrateToNextScreen.
                    if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))) {
                        funcChipMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    } else if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.swipe_txn))) {
                        funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    } else {
                        funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
                    }

                } else {

                    // On failure the "Result" extra is split on '|' and field 0 is mapped to a
                    // message; if that gives null or empty text, transaction_failed is shown, and
                    // either dialog closes the screen.
                    String[] reply = new String[0];
                    try {
                        reply = data.getStringExtra("Result").split("\\|");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String responsestring =
                            BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                    if (responsestring != null && !responsestring.isEmpty()) {
                        cancelDialog(responsestring);
                    } else
                        cancelDialog(getString(R.string.transaction_failed));
                }
                break;
            default:
                break;
        }

    }


    /**
     * Binds the input fields and their formatting watchers, builds the amount patterns for the
     * current locale, and loads the preferences, editor and merchant and terminal details used by
     * every later step.
     */
    private void init() {

        mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        TextView txtTilte = (TextView) findViewById(R.id.txtTilte);
        tv_amount = (EditTextAlwaysLast) findViewById(R.id.EtvAmnt);
        // The amount starts at "2.00" before the watcher is attached, so this text is not
        // reformatted.
        tv_amount.setText("2.00");
        // The separator follows the device locale, for example ',' in German, and both patterns
        // and the reformatted text use it.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(getResources().getConfiguration().locale);
        char separator = dfs.getDecimalSeparator();

        llAddData = (LinearLayout) findViewById(R.id.llAddData);
        tvAdditionalData = (TextView) findViewById(R.id.tvAdditionalData);
        etdAdditionalData = (EditText) findViewById(R.id.otherEtvAmnt);
        // Canonical form: one to seven digits, the separator, then exactly two digits. With '.' as
        // separator "1234567.89" matches while "12345678.00" and "12.5" do not.
        regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        // Also matches canonical-looking text with leading zeros, such as "0012.50", so the
        // watchers strip them; "0.00" does not match because at least one digit must follow the
        // zeros before the separator.
        regexPaste = Pattern.compile("^([0]+\\d{1,6}[" + separator + "]\\d{2})$");

        if (tv_amount.getText().toString().equals("")) {
            tv_amount.setText("0" + separator + "00");
        }
        tv_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-canonical or zero-led text is rebuilt from its digits. Typing 5 after "0.00"
                // gives "0.005": digits "0005", leading zeros dropped while longer than three to
                // "005", separator inserted before the last two to "0.05". Deleting from "0.05" to
                // "0.0" gives digits "00", padded to "000" and shown as "0.00".
                if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {
                    String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    // Zeros are stripped only while more than three digits remain, so a value
                    // below one keeps its leading "0".
                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, separator);
                    // setText fires this watcher again; text of up to seven integer digits then
                    // matches the canonical pattern without leading zeros, so the repeated call
                    // leaves it alone.
                    tv_amount.setText(cashAmountBuilder.toString());
                }
                // The cursor is moved to the end after each change, so new digits go on the
                // right-hand end.
                tv_amount.setSelection(tv_amount.getText().length());
            }
        });

        if (etdAdditionalData.getText().toString().equals("")) {
            etdAdditionalData.setText("0" + separator + "00");
        }
        // Cashback starts at one unit in the locale's separator, set before its watcher is
        // attached.
        etdAdditionalData.setText("1" + separator + "00");
        etdAdditionalData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same digit-rebuilding rule as the amount field, applied to the cashback text.
                if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {
                    String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }

                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, separator);
                    etdAdditionalData.setText(cashAmountBuilder.toString());
                }
                etdAdditionalData.setSelection(etdAdditionalData.getText().length());
            }
        });


        // Limit values for checkupperlimit come from the launching Intent's extras.
        parameters = getIntent().getExtras().getStringArray("parameters");

        // Default preferences hold the Systrace and Invoice counters and the printer address,
        // while the SaveUtils values are looked up with the "PREFERENCE" name.
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        bt_printeraddress = preference.getString("bt_printeraddress", null);

        // The shared editor is created once here; handlers add values to it and commit later.
        editor = preference.edit();
        bt_address = SaveUtils.getDeviceBluetoothAddress("PREFERENCE", PurchaseWithCashbackActivity.this, "BTADDRESS", null);
        terminal_id = SaveUtils.getTerminalID("PREFERENCE", PurchaseWithCashbackActivity.this, "TERMINALID", null);
        merchant_id = SaveUtils.getMerchantID("PREFERENCE", PurchaseWithCashbackActivity.this, "MERCHANTID", null);


        merchant_name = SaveUtils.getMerchantName("PREFERENCE", PurchaseWithCashbackActivity.this, "MERCHANTNAME", null);
        Log.e("MERCHANT NAME", "" + merchant_name);
        location = SaveUtils.getLocation("PREFERENCE", PurchaseWithCashbackActivity.this, "LOCATION", null);
        city = SaveUtils.getCity("PREFERENCE", PurchaseWithCashbackActivity.this, "CITY", null);

    }

    /**
     * Tests the amount against the limits in parameters: index 1 directly, index 4 plus the amount
     * against index 2, and index 5 plus the amount against index 3. For amount 500, "1000" at 1,
     * "5000" at 2 and "4700" at 4, 500 + 4700 = 5200 exceeds 5000, so it returns false. "-1" at 1,
     * 2 or 3 disables that test, but all five entries are still parsed and must be numeric.
     */
    private boolean checkupperlimit() {
        boolean amt = false;
        if (parameters != null) {
            Float temp = Float.parseFloat(amount);

            Float onetime = Float.parseFloat(parameters[1]);
            Float day1 = Float.parseFloat(parameters[2]);
            Float day2 = Float.parseFloat(parameters[4]);
            Float month1 = Float.parseFloat(parameters[3]);
            Float month2 = Float.parseFloat(parameters[5]);

            if (((temp <= onetime) || parameters[1].equalsIgnoreCase("-1"))
                    && ((temp + day2 <= day1) || parameters[2].equalsIgnoreCase("-1"))
                    && ((temp + month2 <= month1) || parameters[3].equalsIgnoreCase("-1")))
                amt = true;

        } else
            amt = true;
        return amt;
    }

    /**
     * Passes when the tip is at most a tenth of the amount: amount 100.00 allows a tip up to
     * 10.00, and 10.01 fails. An empty tip counts as "0".
     */
    private boolean checktipamount(String amount, String tip) {
        boolean tamt = false;

        if (tip.equalsIgnoreCase(""))
            tip = "0";

        if (!(Float.parseFloat(tip) > Float.parseFloat(amount) / 10))
            tamt = true;
        return tamt;
    }




    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Maps the first six PAN characters to a scheme name through Card and CardType. VISA, MASTER,
     * RUPAY, AMEX and JCB have their own results, and MAESTRO covers both Maestro types and every
     * unmatched type, so the initial "AMEX" is always replaced. A PAN shorter than six characters
     * makes substring throw.
     */
    String getCardType(String Card_no) {
        String type="AMEX";
        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));

        if (card.getCardType() == CardType.VISADB || card.getCardType() == CardType.VISACR) {
            type="VISA";
        } else if (card.getCardType() == CardType.MASTERCARDDB
                || card.getCardType() == CardType.MASTERCARDCR || card.getCardType() == CardType.MASTERCARD) {
            type= "MASTER";
        } else if (card.getCardType() == CardType.RUPAY || card.getCardType() == CardType.RUPAYCR
                || card.getCardType() == CardType.RUPAYDB) {
            type = "RUPAY";
        } else if (card.getCardType() == CardType.AMEX) {
            type= "AMEX";
        } else if (card.getCardType() == CardType.JCB) {
            type = "JCB";
        } else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO) {
            type="MAESTRO";
        } else
            type="MAESTRO";
        return type;
    }
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.mainLayout) {
            ConstantDeclaration.hideKeyboard(this);
        } else if (viewId == R.id.homeButton) {
            finish();
        }
    }

    /**
     * Sends one sale request to the host and acts on the reply. onPreExecute shows a progress
     * dialog, doInBackground posts the '|'-joined fields, and onPostExecute on the UI thread
     * parses the reply into the activity's fields and chooses issuer-script, receipt, decline or
     * reversal handling. The reply travels through the outer request_response field.
     */
    public class SaleTransactionRequest extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog created on the UI thread in onPreExecute and dismissed first in
         * onPostExecute.
         */
        private CustomDialog myPd_bar;

        String terminal_id;
        String merchant_id;
        String masked_pan;
        String amount;
        String tip;
        String systrace;
        String timeDate;
        String timeDate1;
        String ksn;
        String track_data;
        String card_holder_name;
        String pin_block;
        String icc_data;
        String emvAPPLName;
        String emvAID;
        String emvTVR;
        String emvTSI;
        String CardType;
        String emvCVMR;
        String additional_data;
        String platform_type;
        String app_ver;
        String other_param;

        /**
         * Takes 22 positional strings in request order; the caller's tag data arrives in the
         * icc_data slot, and the card type may carry an account suffix from selectOption.
         */
        public SaleTransactionRequest(String terminal_id, String merchant_id,
                                      String masked_pan, String amount, String tip, String systrace,
                                      String timeDate, String timeDate1, String ksn, String track_data,
                                      String card_holder_name, String pin_block, String icc_data, String emvAPPLName,
                                      String emvAID, String emvTVR, String emvTSI, String CardType, String emvCVMR,
                                      String additional_data, String platform_type, String app_ver) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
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

                PurchaseWithCashbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(PurchaseWithCashbackActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            // Any exception is swallowed, leaving request_response as it was before this call;
            // onPostExecute then works with that value.
            try {

                HttpClient1 hp = new HttpClient1();

                // The logged copy replaces track data and PIN block with "****"; the sent copy
                // below carries them.
                Log.e("SALE PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" + ksn + "|" + "****" + "|" + card_holder_name + "|" + "****" + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType + "|" + additional_data + "|" + platform_type + "|" + 15 + "|" + other_param);

                // getDataFromUrl receives the 22 '|'-joined fields and the name "doPurchase"; the
                // literal 15 and other_param are the last two fields.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType + "|" + additional_data + "|" + platform_type + "|" + 15 + "|" + other_param, "doPurchase");

                Log.e("SALE Response: ", "> " + request_response);

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed before any branch, so it is gone even when parsing below
                // throws and the catch swallows it.
                if (myPd_bar.isShowing()) {
                    myPd_bar.dismiss();
                }
                // "No Response From Server" is handled as a timeout: the status "Timeout" is
                // recorded, the REVERSAL marker and record are stored, and a reversal is attempted
                // straight away when online.
                if (request_response.equalsIgnoreCase("No Response From Server")) {
                    String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                    if (terminal_id.equals(storedTerminalID)) {
                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, "Timeout");
                    } else {
                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, "Timeout");
                    }
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("CHIP")) {
                    }
                    SaveUtils.saveReversal("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL", "Sale");
                    String resp = "";

                    // The record ends with "| " rather than an empty field, so String.split keeps
                    // nine parts when the submit listener reads it back.
                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " ") + "| ");

                    if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), " ", PurchaseWithCashbackActivity.this,"Sale")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), " ", PurchaseWithCashbackActivity.this,"Sale").execute();
                        }
                    } else {
                        showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                } else {
                    // getErrorResponseString is checked first: a non-empty error text is shown
                    // through cancelDialog and nothing else from the reply is used.
                    String[] reply = request_response.split("\\|");
                    String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                    String strErrorMessage = BasicFunctions.getErrorResponseString(getApplicationContext(), request_response);

                    if (strErrorMessage.isEmpty()) {
                        // On approval, the reply fields are read into the activity's fields one at
                        // a time, each in its own try, so a short reply leaves the later values
                        // null instead of aborting.
                        if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            try {
                                issuerScript = reply[5];
                            } catch (Exception e) {
                                issuerScript = null;
                            }

                            if ((issuerScript == null || issuerScript.isEmpty()) && !responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                                cancelDialog(responsestring);
                                return;
                            }

                            // Marks the host approval so that a later card-step failure under
                            // request code 3 is reversed rather than just reported.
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
                            try {
                                // Field 4 is the authorisation code here; it is also saved under
                                // AUTH for other screens.
                                auth_code = reply[4];
                                com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", PurchaseWithCashbackActivity.this, "AUTH", auth_code);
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
                                // Field 7 is the host's STAN, also saved under STAN; request-code
                                // 2 handling takes stan from field 4 instead.
                                stan = reply[7];
                                Log.d("PinpadDemo", stan);

                                com.selneno.utils.SaveUtils.saveStan("PREFERENCE", PurchaseWithCashbackActivity.this, "STAN", stan);
                            } catch (Exception e) {
                                stan = null;
                            }

                            try {
                                Internalnal_Card = reply[8];
                                Log.d("SE NO :", Internalnal_Card);
                            } catch (Exception e) {
                                Internalnal_Card = null;
                            }

                            try {
                                // Field 9 is saved under SE_NUMBER and also goes into the receipt
                                // bundle.
                                SE_Number = reply[9];
                                Log.d("SE NO :", SE_Number);
                                com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", PurchaseWithCashbackActivity.this, "SE_NUMBER", SE_Number);
                            } catch (Exception e) {
                                SE_Number = null;
                            }
                            Log.e("PinpadDemo", emv_tags);
                            // Chip approvals go back to SwingCardActivity with the issuer script
                            // under request code 3; receipt, status record and counters are then
                            // handled by that result.
                            if (!emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback") && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                                Log.d("Zalnetor", "Write Issuer script to ICC");
                                // Launch Pax with Issuer script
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
                                    // Approvals without chip tags clear the reversal marker,
                                    // record the status, choose the receipt screen and advance the
                                    // counters here.
                                    SaveUtils.saveReversal("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSAL", null);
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
                                    b.putString("transaction", "SALE");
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
                                    // The receipt shows a tip of "0.00" on this path.
                                    b.putString("tip", "0.00");
                                    b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                                    b.putString("card_name", card_holder_name);
                                    b.putString("bt_address", bt_printeraddress);
                                    b.putString("SE_NUMBER",SE_Number);
                                    if (Internalnal_Card != null) {
                                        b.putString("Internalnal_Card", Internalnal_Card.trim());
                                    } else {
                                        b.putString("Internalnal_Card", "");
                                    }
                                    b.putString("CallFrom", "Sale");

                                    Log.e("PINBLOCK 1", "" + (pin_block != null));
                                    Log.e("EMV_TAG 1", "" + emv_tags);
                                    String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                                    if (terminal_id.equals(storedTerminalID)) {
                                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                                    } else {
                                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                                    }

                                    if (emv_tags.equalsIgnoreCase("fallback")) {
                                        emv_tags = "";
                                    }
                                    // Routing matches request-code 3: listed CVMR values mean
                                    // signature, otherwise a null PIN block means signature and a
                                    // PIN block means SendReceiptToCustomer with isPinEntered set.
                                    if (!emv_tags.equalsIgnoreCase("")) {

                                        if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {
                                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                                        } else {
                                            if (pin_block == null) {
                                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                                            } else {
                                                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                                SwingCardActivity.isPinEntered = true;
                                            }
                                        }
                                    } else {
                                        // Non-chip reads choose by PIN block alone, with ""
                                        // meaning signature.
                                        if (pin_block.equalsIgnoreCase("")) {
                                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                                        } else {
                                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                            SwingCardActivity.isPinEntered = true;
                                        }
                                    }

                                    b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                                    i.putExtra("bundle", b);
                                    // The next screen starts before the counters advance.
                                    startActivity(i);
                                    incrementStan();
                                    incrementInvoice();

                                } else {
                                    if (!emv_tags.equalsIgnoreCase("fallback")) {
                                        if (!emv_tags.equalsIgnoreCase("")) {

                                            Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                            my.putExtra("Type", 99);
                                            my.putExtra("bt_address", bt_address);
                                            my.putExtra("tags", emv_tags);
                                            my.putExtra("OFFLINE_PROCESSING", false);
                                            my.putExtra("COMM_ERROR", true);
                                            my.putExtra("issuerScript", issuerScript);
                                            my.putExtra("issuerResponseCode", reply[0]);
                                            startActivity(my);
                                        }
                                    }


                                    String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                                    if (terminal_id.equals(storedTerminalID)) {
                                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                                    } else {
                                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                                    }

                                    editor.commit();
                                    ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, responsestring);
                                    incrementStan();
                                    incrementInvoice();
                                    finish();
                                }
                            }
                        } else {
                            // Declines on chip reads return the tags to SwingCardActivity with
                            // COMM_ERROR set only for reply code "54" or "55" or the texts
                            // "Expired card" and "Incorrect PIN"; other declines skip that step.
                            // The decline text is then shown and closes the screen once
                            // acknowledged.
                            if (!emv_tags.equalsIgnoreCase("fallback")) {
                                if (!emv_tags.equalsIgnoreCase("")) {
                                    if (reply[0].equalsIgnoreCase("54") || reply[0].equalsIgnoreCase("55") || responsestring.equalsIgnoreCase("Expired card") || responsestring.equalsIgnoreCase("Incorrect PIN")) {
                                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                        my.putExtra("Type", 99);
                                        my.putExtra("bt_address", bt_address);
                                        my.putExtra("tags", emv_tags);
                                        my.putExtra("OFFLINE_PROCESSING", false);
                                        my.putExtra("COMM_ERROR", true);
                                        my.putExtra("issuerScript", issuerScript != null ? issuerScript : "");
                                        my.putExtra("issuerResponseCode", reply[0]);
                                        startActivity(my);
                                    }
                                }
                            }
                            cancelDialog(responsestring);
                            incrementStan();
                            incrementInvoice();
                        }
                    } else {
                        // Error text from getErrorResponseString is shown alone, without advancing
                        // the counters.
                        cancelDialog(strErrorMessage);
                    }
                }
            } catch (Exception e) {


            }
        }
    }

    /**
     * Shows a message that back or outside taps cannot dismiss; its Ok button finishes the
     * activity, so every caller ends the screen through it.
     */
    void cancelDialog(String msgTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PurchaseWithCashbackActivity.this, AlertDialog.THEME_HOLO_LIGHT);

        alertDialogBuilder.setCancelable(false);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
        TextView msg = new TextView(PurchaseWithCashbackActivity.this);
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        alertDialogBuilder.setView(msg);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Lets the cardholder pick Savings, Current or Credit and then sends the sale with the label
     * appended to the card type. The cancel icon is hidden and outside taps are ignored.
     */
    private void selectOption(final Context mContext) {

        final Dialog optionDialog = new Dialog(mContext);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
        optionDialog.setCanceledOnTouchOutside(false);

        TextView identifierDialogTitle = optionDialog.findViewById(R.id.identifierDialogTitle);
        identifierDialogTitle.setText(getResources().getString(R.string.select_account));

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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is the label from arrayOfIdentifier, so the card type becomes for
                // example "MAESTRO_Savings".
                selectedOption = adapterView.getItemAtPosition(position).toString();
                Log.e("ACCOUNT", "" + selectedOption);

                if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Tip is encoded the same way as in the card-data handler, and the
                        // additional-data field is sent empty on this path.
                        new SaleTransactionRequest(terminal_id, merchant_id,
                                masked_pan, amount, BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes()), Systrace,
                                TimeDate, TimeDate1, ksn, track_data,
                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan)+"_"+selectedOption, emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno))
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new SaleTransactionRequest(terminal_id, merchant_id,
                                masked_pan, amount, BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes()), Systrace,
                                TimeDate, TimeDate1, ksn, track_data,
                                card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan)+"_"+selectedOption, emvCVMR, "", "mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                    }
                } else {
                    showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                }
                // The dialog closes right after the request starts, or after the no-connection
                // message.
                optionDialog.dismiss();
            }
        });
        optionDialog.show();
    }

    /**
     * Lists account labels in the account dialog; item ids are positions and each row shows the
     * label text.
     */
    public static class CustomAccountAdapter extends BaseAdapter {
        Context mContext;
        String[] transationsList;

        public CustomAccountAdapter(Context mContext, String[] transactionsList) {
            this.transationsList = transactionsList;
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
         * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.account_item_view, null);
                holder = new ViewHolder();
                holder.txtAccount = convertView.findViewById(R.id.txtAccount);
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
     * Asks for an order number with a hint built from the ORDER_ID_VALUE label. Back only closes
     * the dialog; confirm closes it and, when online, starts getOrderIDService with the trimmed
     * text.
     */
    public void showIfOrderIDAvailableDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_additional_data_pwd);

        dialog.setCanceledOnTouchOutside(false);

        TextView txtBack = (TextView) dialog.findViewById(R.id.txtBack);

        TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtConfirm);

        final EditText EtvAmnt = (EditText) dialog.findViewById(R.id.EtvAmnt);
        EtvAmnt.setHint("Enter " + com.selneno.utils.SaveUtils.getOrderIdValue("PREFERENCE", PurchaseWithCashbackActivity.this, "ORDER_ID_VALUE", ""));
        txtBack.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The platform text is "mPOS_" with no read method appended, unlike
                            // the sale requests.
                            new getOrderIDService(EtvAmnt.getText().toString().trim(), "mPOS_",
                                    getResources().getString(R.string.app_verno))
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new getOrderIDService(EtvAmnt.getText().toString().trim(), "mPOS_",
                                    getResources().getString(R.string.app_verno)).execute();
                        }
                    } else {
                        showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

        dialog.show();

    }

    /**
     * Set by getOrderIDService from a successful lookup and used by request-code 1 handling when
     * whichOptionCall is "ORDERID": the amount as field 3 of the reply and the additional data as
     * the whole reply.
     */
    String orderid_amount;
    String orederid_additional_data;

    /**
     * Looks up an order by number on a background thread and, when the reply describes an order,
     * starts a card read for its amount under request code 1.
     */
    public class getOrderIDService extends AsyncTask<Void, Void, Void> {

        private CustomDialog myPd_bar;
        String orderID;
        String platform_type;
        String app_ver;

        public getOrderIDService(String orderID, String platform_type, String app_ver) {
            this.orderID = orderID;
            this.platform_type = platform_type;
            this.app_ver = app_ver;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                PurchaseWithCashbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(PurchaseWithCashbackActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            try {

                HttpClient1 hp = new HttpClient1();

                // Sends the order number, the platform text and the literal 15 under the name
                // "getOrderDetails"; the reply lands in request_response.
                request_response = hp.getDataFromUrl(orderID + "|" + platform_type + "|" + 15, "getOrderDetails");

                Log.e("getOrder Response: ", "> " + request_response);

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                myPd_bar.dismiss();

                // A '$' in the reply marks order details; the split pattern is "\\$" because '$'
                // is a regex anchor. Field 3 is the amount, so "A$B$C$250.00" yields "250.00". Any
                // other reply is shown as a message.
                if (request_response.contains("$")) {
                    whichOptionCall = "ORDERID";
                    orderid_amount = request_response.split("\\$")[3];
                    orederid_additional_data = request_response;
                    // The card read starts with request code 1, so the card data comes back
                    // through the same handler as a sale and is sent with the order values.
                    Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                    my.putExtra("Type", 2);
                    my.putExtra("amount", BasicFunctions.formatAmountAsDecimal(request_response.split("\\$")[3]));
                    my.putExtra("bt_address", bt_address);
                    startActivityForResult(my, 1);
                } else {
                    ConstantDeclaration.showMessageDialog(PurchaseWithCashbackActivity.this, "" + request_response);
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Shows a non-cancelable message whose ok button only dismisses it; unlike cancelDialog, the
     * activity stays open.
     */
    public void showMessageDialog(Context mContext, final String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        builder.setCancelable(false);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {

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

    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onPause() {
        // Sets slide animations for the transition that pauses this activity.
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    /**
     * Starts the card reader for the purchase and cashback amounts with request code
     * CODE_PAX_RESULT. A null, empty or "0.00" amount starts nothing and shows no message.
     */
    private void openPaxActivty() {
        if (amount != null && !amount.equals("0.00") && !amount.equals("")) {
            Intent intent = new Intent(this, SwingCardActivity.class);
            intent.putExtra("amount", amount);
            // The cashback text is sent as typed, with the locale separator.
            intent.putExtra("other_amount", etdAdditionalData.getText().toString());
            intent.putExtra("Type", 11);//SALE CASHBACK
            // CallFrom carries the ordinal of PURCHASE_CASHBACK, so reordering EnumTransactionList
            // changes the value the reader receives.
            intent.putExtra("CallFrom",EnumTransactionList.PURCHASE_CASHBACK.ordinal());
            startActivityForResult(intent, CODE_PAX_RESULT);
        }
    }

    /**
     * Builds the receipt for a swipe or unnamed read from element 0 of each result list: clears
     * the REVERSAL marker, chooses CaptureSignature or SendReceiptToCustomer, starts it and
     * advances the counters. An empty list throws IndexOutOfBoundsException.
     */
    void funcSwipwMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {
        // Clearing the marker first keeps the next submit tap from replaying a reversal for this
        // sale.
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
        b.putString("city", city);
        b.putString("location", location);
        b.putString("transaction", "SALE");
        b.putString("date", arrayListSaleResponse.get(0).getDate());
        b.putString("time", arrayListSaleResponse.get(0).getTime());
        b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
        b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
        b.putString("stan", arrayListSaleResponse.get(0).getStan());
        b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
        b.putString("SE_NUMBER",arrayListSaleResponse.get(0).getSE_Number());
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
        // The cashback goes on the receipt as its "tip", and the total is what the card was charged.
        b.putString("tip", etdAdditionalData.getText().toString());
        // With amount "12.50" and cashback "1.00" the Float sum prints as "13.5".
        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(etdAdditionalData.getText().toString())));
        b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
        b.putString("bt_address", bt_printeraddress);
        b.putString("CallFrom", "Sale");

        Log.e("PINBLOCK 1", "" + (emvResponseDataArrayList.get(0).getPin_block() != null));
        Log.e("EMV_TAG 1", "" + emvResponseDataArrayList.get(0).getEmv_tags());

        if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {
            emv_tags = "";
        }
        if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {

            // When CVMR is null or empty only the PIN block decides, and a null PIN block means
            // signature. Exceptions here are caught and printed.
            try {
                if (emvResponseDataArrayList.get(0).getEmv_CVMR() != null && !emvResponseDataArrayList.get(0).getEmv_CVMR().isEmpty()) {
                    if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                    } else {
                        if (emvResponseDataArrayList.get(0).getPin_block() == null) {
                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                        } else {
                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        }
                    }

                } else {
                    if (emvResponseDataArrayList.get(0).getPin_block() == null) {
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                    } else {
                        i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        SwingCardActivity.isPinEntered = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Reads without chip tags choose by PIN block, with "" meaning signature.
            if (emvResponseDataArrayList.get(0).getPin_block().equalsIgnoreCase("")) {
                i = new Intent(getApplicationContext(), CaptureSignature.class);
            } else {
                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                SwingCardActivity.isPinEntered = true;
            }
        }

        // ResponseCallFrom is copied from the reader's result, or "" when reading it throws.
        try {
            b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
        } catch (Exception e) {
            e.printStackTrace();
            b.putString("ResponseCallFrom","");
        }
        i.putExtra("bundle", b);
        startActivity(i);
        incrementStan();
        incrementInvoice();

    }

    /**
     * Handles a chip read from the reader's result lists. When isIssuerScriptWrite is false the
     * sale is recorded for reversal and a reversal is sent; otherwise the receipt bundle is built
     * and the next screen started. Both counters advance in either case, unless strOfflineFalied
     * was "Failed".
     */
    void funcChipMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse,
                                     ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {
        if (strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")) {
            strOfflineFalied = null;
            cancelDialog("Transaction Failed");
        } else {

            // A false isIssuerScriptWrite leads to a reversal of the approved sale, recorded
            // before it is sent so the submit listener can retry it.
            if (!emvResponseDataArrayList.get(0).isIssuerScriptWrite()) {
                try {
                    Log.e("", "maskedpan" + emvResponseDataArrayList.get(0).getMasked_pan());
                    try {
                        // The reader's response code is kept under responseCode; a
                        // NullPointerException here ends the attempt with the counters advanced
                        // and no reversal recorded.
                        editor.putString("responseCode", emvResponseDataArrayList.get(0).getEmvResponseCode());
                    } catch (NullPointerException ne) {
                        incrementInvoice();
                        incrementStan();
                        finish();
                        return;
                    }

                    SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", "Sale");
                    editor.putString("reversal_maskedpan", masked_pan);
                    editor.commit();

                    Log.e("REVERSAL 1", "REVERSAL 1");
                    // The record's PAN and rrn come from the result lists, with the approval text
                    // as last field, in the nine-field order the submit listener splits.
                    com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", this, "REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + emvResponseDataArrayList.get(0).getMasked_pan() + "|" + arrayListSaleResponse.get(0).getRrn() + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " ") + "|" + "Approved or completed successfully");
                    if (BasicFunctions.isInternetAvailable(PurchaseWithCashbackActivity.this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ReversalService(terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(), arrayListSaleResponse.get(0).getRrn(), SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), emvResponseDataArrayList.get(0).getEmvResponseCode(), PurchaseWithCashbackActivity.this, "Sale")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ReversalService(terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(), arrayListSaleResponse.get(0).getRrn(), SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", PurchaseWithCashbackActivity.this, "REVERSALTAGSVALUE", " "), emvResponseDataArrayList.get(0).getEmvResponseCode(), PurchaseWithCashbackActivity.this, "Sale").execute();
                        }
                    } else {
                        showMessageDialog(PurchaseWithCashbackActivity.this, getResources().getString(R.string.net_connection_unavailable));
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
                b.putString("transaction", "SALE");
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
                // The cashback text replaces the "0.0" tip put above, since a Bundle keeps one
                // value per key.
                b.putString("tip", etdAdditionalData.getText().toString());
                b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(etdAdditionalData.getText().toString())));
                b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
                b.putString("bt_address", bt_printeraddress);
                b.putString("CallFrom", "Sale");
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
                // Chip-tag reads route by the listed CVMR values and then by PIN block; reads
                // without tags go by PIN block with "" meaning signature.
                if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {

                    if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") || emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                    } else {
                        if (emvResponseDataArrayList.get(0).getPin_block() == null) {
                            i = new Intent(getApplicationContext(), CaptureSignature.class);
                        } else {
                            i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                            SwingCardActivity.isPinEntered = true;
                        }
                    }
                } else {
                    if (emvResponseDataArrayList.get(0).getPin_block().equalsIgnoreCase("")) {
                        i = new Intent(getApplicationContext(), CaptureSignature.class);
                    } else {
                        i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                        SwingCardActivity.isPinEntered = true;
                    }
                }

                try {
                    b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
                } catch (Exception e) {
                    e.printStackTrace();
                    b.putString("ResponseCallFrom","");
                }
                i.putExtra("bundle", b);
                startActivity(i);
                Log.e("PinpadDemo", "rrn" + arrayListSaleResponse.get(0).getRrn());
                Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
                Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
                Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
                Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());
                // The list's tags, rrn and PAN and the current Systrace are kept for later
                // screens.
                editor.putString("emv_tags", emvResponseDataArrayList.get(0).getEmv_tags());
                editor.putString("emv_rrn", arrayListSaleResponse.get(0).getRrn());
                editor.putString("emv_stan", Systrace);
                editor.putString("emv_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
                editor.commit();
            }

            // Runs after both the reversal and receipt paths.
            incrementStan();
            incrementInvoice();
        }
    }
}
