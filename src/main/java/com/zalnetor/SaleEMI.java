/*
 * Runs an EMI card sale. The activity takes an amount, mobile number and email, has
 * SwingCardActivity read the card, fetches bank and tenure offers for that amount from
 * getEMIdetails, lets the operator pick one in two list dialogs, and posts the sale to
 * processEMI_Txn. The two inner AsyncTasks do the network work and share state with the activity
 * through fields, chiefly request_response, the card data and the chosen offer, so the order must
 * hold: card read, offer lookup, bank pick, tenure pick, sale. Host replies are pipe-delimited
 * strings read by position. An approved chip sale goes back to SwingCardActivity with the issuer
 * data, and onActivityResult then sends the receipt to signature capture or to the customer
 * receipt screen, or stores and sends a reversal. STAN and invoice counters and reversal records
 * live in SharedPreferences, and while a reversal marker and record are stored, Submit sends that
 * reversal instead of a new sale.
 */
package com.zalnetor;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.LastTransactionUpdateTable;
import com.obteto.Bank;
import com.obteto.EMISaleItem;
import com.obteto.Tenure;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrero.SwingCardActivity;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Date;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that also handles clicks for the background layout and the home button; the submit
 * button has its own anonymous listener. Most state is kept in fields because the card-read
 * result, the two network tasks and the dialogs fill it at different times, and later steps read
 * it back.
 */
public class SaleEMI extends Activity implements View.OnClickListener {
    private String bt_address;
    private String bt_printeraddress;
    private String merchant_name;
    private String location;
    private String city;
    /**
     * STAN, read from the "Systrace" preference once in init(). incrementStan() writes only the
     * preference, so this field keeps the value loaded when the activity was created, and that
     * value is what the sale request, the reversal marker and the receipts carry.
     */
    private String Systrace;
    /**
     * Invoice number, read from the "Invoice" preference once in init(). Like Systrace, it is not
     * refreshed when incrementInvoice() advances the stored counter.
     */
    private String invoice;
    private String terminal_id;
    private String merchant_id;
    private String key;
    /**
     * Text of the amount field, with any comma turned into a dot when Submit is pressed.
     * Float.parseFloat can then read it in locales whose decimal separator is a comma, so "12,50"
     * is stored as "12.50".
     */
    private String amount;
    private EditTextAlwaysLast tv_amount;
    private String[] parameters;
    /**
     * Set to "000000" in onCreate and not changed afterwards. The sale request sends it as is, and
     * receipt totals add Float.parseFloat of it, which is 0.0, to the amount.
     */
    private String tip;
    /**
     * EMV tag data from the card read. An empty string means no chip data, and "fallback" marks a
     * fallback read. These two values decide, on every reply path, whether the host reply is sent
     * back to the card.
     */
    private String emv_tags;
    /**
     * Chip values from the card-read result. Any that is missing becomes "" right after the read,
     * so later concatenation into requests and the emvCVMR comparisons never see null.
     */
    private String emvAID = "";
    private String emvAPPLName = "";
    private String emvTSI = "";
    private String emvTVR = "";
    private String emvTc = "";
    private String emvCVMR = "";
    private String stan;
    private String date = null ;
    private String time = null ;
    private String auth_code =null;
    private String rrn =null;
    /**
     * Copy of the RRN from an approved processEMI_Txn reply. Case 3 of onActivityResult reads it
     * for the receipt bundle and for the reversal record.
     */
    private String strRRN=null;
    /**
     * Reply field 5. It is passed to SwingCardActivity together with the host response code, and
     * it becomes "" after a sale timeout.
     */
    private String issuerScript = null;
    private String batch_no;
    /**
     * Auth code (reply field 4) of the last approved EMI sale, kept static. The chip receipt
     * bundle in case 3 reads it as "authcode".
     */
    public static String str_auth_code=null;
	String pin_block=null;
    private Card card;
    public static String str_stan=null;
    /**
     * Raw reply of the last network call. The doInBackground of either task writes it and the
     * matching onPostExecute reads it. The sentinel "No Response From Server" marks a call that
     * threw.
     */
    private String request_response;
    String ksn, track_data, TimeDate, TimeDate1;
    private String card_holder_name;
    private String masked_pan;
    /**
     * Default SharedPreferences, set up in init(). They hold the STAN and invoice counters and the
     * emv_* and reversal_* values. editor is one long-lived editor: its puts are only written on
     * the next commit(), so puts made before a commit in another branch go out with that commit.
     */
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    Intent i;
    /**
     * Reply field 8 of an approved sale. It is public and static, and is also saved under the
     * SE_NUMBER preference.
     */
    public static String SE_Number;
    /**
     * Scheme name that getCardType() returns for the last card read, set in case 1 of
     * onActivityResult.
     */
    public static String whichCardVersion = null;
    public static String TagsE1 =null;
    public static String TagsE2 = null;
	/**
	 * Set to "YES" only when processEMI_Txn approves, and null before that. Case 3 reads it to
	 * choose between sending a reversal and only recording the outcome.
	 */
	String strWhatHappn = null;
    /**
     * Reply field 9 of an approved sale, carried into the receipt bundles as "emi_txn_id".
     */
    private String strEMITxnId = null;
	int reversal_counter = 0;
    String reportStringForNagu;
    LinearLayout llAddData;
    EditText etdAdditionalData;
    String additional_data;
    EditText etdEmailAddress,etdMobileNumber;
    /**
     * Bank names for the bank dialog. They stay index-aligned with objBankList because both are
     * filled by the same loop over the parsed reply.
     */
    ArrayList<String> list = new ArrayList<String>();
    ArrayList<String> bankcodeList = new ArrayList<String>();
    /**
     * Tenure labels for the tenure dialog. The list is cleared only when a new getEMIdetails reply
     * arrives, and each bank pick appends the chosen bank's tenures to it.
     */
    ArrayList<String> tenure_list = new ArrayList<String>();
    ArrayList<String> tenurecodeList = new ArrayList<String>();
    /**
     * Banks parsed from the getEMIdetails reply. Each bank carries its own tenure list.
     */
    ArrayList<Bank> objBankList ;
    /**
     * Tenures of the bank picked last. The tenure dialog uses the clicked position as an index
     * into this list.
     */
    ArrayList<Tenure> tenureArrayList = new ArrayList<Tenure>();
    EMISaleItem objProfileDetailList;

    /**
     * Offer chosen in the two dialogs. These values go into the sale request and into every
     * receipt bundle built after approval.
     */
    public String strSelectedBankCode,strSelectedTenureCode,strSelectedBank,strTenure,strCashBackRate,strCashBackAmount,strInterestRate;
    
    Dialog TenureDialog;
    Dialog bankDialog;
    
    /**
     * Flag, processing fee and interest from the chosen tenure's isCtx part, sent with the sale.
     * strOfflineFalied becomes "Failed" only when a sale to an AMEX card times out; case 3 checks
     * it and then clears it.
     */
    String isCtx_flag,isCtx_processingCode,isCtx_interest,strOfflineFalied =null;

    String strJson;
	TextView txtHeader;
	TextView imageView1;
	LastTransactionUpdateTable lastTransactionUpdateTable;
	RelativeLayout mainLayout;
	RelativeLayout homeButton;
    /**
     * Bundle from the "apiExtra" intent extra. When it is present, an approval in case 2 and a
     * back press finish with an "apiResult" bundle through setResult instead of opening the
     * receipt screens.
     */
    private Bundle apiExtras;
    String selectedOption;
    /**
     * Amount patterns built in init() from the locale's decimal separator and used by the amount
     * TextWatcher.
     */
    Pattern regex,regexPaste;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() loads the preferences, views and amount formatting before the Submit listener is
        // attached, and the listener reads the mobile and email fields that init() looks up. The
        // last-transaction table is opened here; case 3 and the sale task both write outcomes to
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_emi_screen);
        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        card = new Card();
        lastTransactionUpdateTable = new LastTransactionUpdateTable(this);
		lastTransactionUpdateTable.open();
        tip = "000000";
        Log.d("PinpadDemo", "Cash at pos");
        init();

       
        // Saves the mobile number and email first, so they are kept even when validation then
        // fails. If the EMI_REVERSAL marker and the EMI_REVERSAL_DATA record are both stored, the
        // press sends that reversal instead of starting a sale. Otherwise it validates the input
        // and opens SwingCardActivity under request code 1.
        findViewById(R.id.BSubmit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                amount = tv_amount.getText().toString().trim().replace(',', '.');
                SaveUtils.saveEMISALEMobileNumber("PREFERENCE", SaleEMI.this, "EMI_MOBILE", etdMobileNumber.getText().toString().trim());
                SaveUtils.saveEMISALEEmailID("PREFERENCE", SaleEMI.this, "EMI_EMAILID", etdEmailAddress.getText().toString().trim());
                // The stored record is one pipe-joined string of nine fields, written in case 3
                // after a failed chip step or by ProcessEMISaleTransaction after a timeout.
                if (SaveUtils.getReversal("PREFERENCE", SaleEMI.this, "EMI_REVERSAL", null) != null) {
                    Log.e("PinpadDemo", "Error");
                    Log.e("EMIREVERSAL 2", "EMIREVERSAL 2");
                    if (com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null) != null){

                        try {
                            if (BasicFunctions.isInternetAvailable(SaleEMI.this)) {
                                // From API 11 the task runs on THREAD_POOL_EXECUTOR, so it does
                                // not queue behind other AsyncTasks, which plain execute() runs
                                // one at a time on those versions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // Fields 0 to 8 of the record are passed in the order they
                                    // were written: terminal id, merchant id, masked PAN, RRN,
                                    // card option, app version, reversal tags, tag values and
                                    // response text. String.split drops trailing empty strings, so
                                    // both writers end the record with non-empty text or a single
                                    // space. A record with fewer than nine fields throws, and the
                                    // catch below only logs it.
                                    new ReversalService(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[0], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[1], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[2], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[3], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[4], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[5], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[6], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[7], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[8], SaleEMI.this, "SaleEMI").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {

                                    new ReversalService(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[0], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[1], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[2], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[3], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[4], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[5], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[6], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[7], com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", null).split("\\|")[8], SaleEMI.this, "SaleEMI").execute();
                                }

                            } else {
                                showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }else
                {
                if(amount.toString().isEmpty())
                 ConstantDeclaration.showMessageDialog(SaleEMI.this, getResources().getString(R.string.enter_amount));

                // Only the exact text "0.00" counts as zero. The TextWatcher always leaves the
                // field as digits, separator and two digits, so a zero amount reads exactly so
                // once a comma becomes a dot.
                if (amount.equals("0.00")) {
                    ConstantDeclaration.showMessageDialog(SaleEMI.this, getResources().getString(R.string.enter_valid_amount));
                } else if (etdMobileNumber.getText().toString().trim().length() <= 0) {
                    ConstantDeclaration.showMessageDialog(SaleEMI.this, "Enter mobile number");
                } else if (etdMobileNumber.getText().toString().trim().length() < 10) {
                    ConstantDeclaration.showMessageDialog(SaleEMI.this, "Enter valid mobile number");
                } else if (etdEmailAddress.getText().toString().trim().length() <= 0) {
                    ConstantDeclaration.showMessageDialog(SaleEMI.this, "Enter email ID");
                } else if (!ConstantDeclaration.isValid(etdEmailAddress.getText().toString().trim())) {
                    ConstantDeclaration.showMessageDialog(SaleEMI.this, "Enter valid email ID");
                } else {
                    // Type 4 tells SwingCardActivity to read a card for the formatted amount. Its
                    // result comes back in case 1 of onActivityResult.
                    Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                    my.putExtra("Type", 4);
                    my.putExtra("amount", BasicFunctions.formatAmountAsDecimal(amount));
                    my.putExtra("bt_address", bt_address);
                    startActivityForResult(my, 1);
                }
            }
            }
        });
    }

    /**
     * Parses the stored STAN as an int, adds one, and passes the result to PaddString with "0" and
     * 6 before writing it back. For example "000041" parses to 41 and becomes "42" before padding.
     * Only the preference changes; the Systrace field is untouched. commit() writes synchronously,
     * so the next read sees the new value.
     */
    void incrementStan() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp,"0",6,true);
        Log.d("Zalnetor", "Systrace: "+ Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Systrace", Systrace);
        editor.commit();
    }

    /**
     * Same steps as incrementStan() on the "Invoice" preference; the local named Systrace holds
     * the invoice value. The invoice field is not updated.
     */
    void incrementInvoice() {
        String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);
        String Systrace = BasicFunctions.PaddString(temp,"0",6,true);
        Log.d("Zalnetor", "Invoice: "+ Systrace);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("Invoice", Systrace);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean fallback = false;
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK) {
                    // Local date and time for the request as MMdd and HHmmss; a time of 14:05:09
                    // gives "140509". They are stored as TimeDate and TimeDate1 and sent with the
                    // sale.
                    SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
                    SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
                    Date d = new Date();
                    Date d1 = new Date();
                    BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes());
                    // Bundle.getString returns null for a missing key instead of throwing, so the
                    // chip values are replaced with "" further down rather than in these catch
                    // blocks.
                    Bundle bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");
                    Log.e("IS PIN", "" + SwingCardActivity.isPinEntered);
                    ksn = bundle.getString("ksn");
                    track_data = bundle.getString("track_data");
                    pin_block = bundle.getString("pin_block");
                    emv_tags = bundle.getString("emv_tags");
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
                    // A fallback read replaces any tag data with the marker "fallback". Later
                    // paths treat it like a sale with no chip data: no Type 99 step, and the
                    // PIN-block test picks the receipt screen.
                    fallback = bundle.getBoolean("fallback");
                    Log.d("Swipeit", "fallback" + fallback);
                    if (emv_tags == null) emv_tags = "";
                    if (fallback) {
                        emv_tags = "fallback";
                    }

                    TimeDate = datetime.format(d);
                    TimeDate1 = datetime1.format(d1);
                    if (emvAID == null) emvAID = "";
                    if (emvAPPLName == null) emvAPPLName = "";
                    if (emvTSI == null) emvTSI = "";
                    if (emvTVR == null) emvTVR = "";
                    if (emvCVMR == null) emvCVMR = "";
                    if (emvTc == null) emvTc = "";
                    Log.d("Zalnetor", "Stan at request:" + Systrace);
                    String plain_text = masked_pan + terminal_id + "|";
                    String data_to_encrypt;
                    String header;
                    if (cardType.equalsIgnoreCase("MASTER")) {
                        header = "SALC";

                        data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount) +
                                "|" + BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(amount).getBytes()) + "|" + Systrace  + "|" + TimeDate +
                                 "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block +
                                "|" + emv_tags + "|" + emvAID + "|" + emvAPPLName + "|" + emvTVR + "|" + emvTSI + "|" + invoice;
                    } else {
                        header = "CASH";
                        data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount) + "|303030303030303030303030" + "|" +
                                Systrace + "|" + TimeDate +
                                "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block +
                                "|" + emv_tags + "|" + emvAID + "|" + emvAPPLName + "|" + emvTVR + "|" + emvTSI + "|" + invoice;
                    }

                    // Saved statically before the limit check, so it is set even when the tap is
                    // refused.
                    whichCardVersion = getCardType(masked_pan);

                    // Tapped cards are checked against element 2 of the matching scheme's limit
                    // array in Login. With a VISA entry of "2000", an amount of "2500.00" stops
                    // here with the contactless message, and no offer lookup happens. Schemes
                    // other than the four named are not checked.
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")) {
                        if ((getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float.parseFloat(Login.visaLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("MASTER") && Float.parseFloat(amount) > Float.parseFloat(Login.masterLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("MAESTRO") && Float.parseFloat(amount) > Float.parseFloat(Login.meastroLimit[2]))
                                || (getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float.parseFloat(amount) > Float.parseFloat(Login.rupayLimit[2]))) {

                            ConstantDeclaration.showMessageDialog(SaleEMI.this, getResources().getString(R.string.amount_exceed_contactless));
                        } else {
                            if (BasicFunctions.isInternetAvailable(SaleEMI.this)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // The platform string is "mPOS_" plus the card option, so a
                                    // tapped card sends "mPOS_TAP". The task then shows the bank
                                    // dialog from the reply.
                                    new AsyncEMICalculation(terminal_id, merchant_id, amount,
                                            "mPOS_"+SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new AsyncEMICalculation(terminal_id, merchant_id, amount,
                                            "mPOS_"+SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                                }
                            } else {
                                showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                            }
                        }
                    } else {
                        if (BasicFunctions.isInternetAvailable(SaleEMI.this)) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new AsyncEMICalculation(terminal_id, merchant_id, amount,
                                        "mPOS_"+SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {

                                new AsyncEMICalculation(terminal_id, merchant_id, amount,
                                        "mPOS_"+SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
                            }
                        } else {

                            showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                        }

                    }
                    break;
                }
                else {
                    // A cancelled or failed card read only shows the aborted message; no counters
                    // move.
                    ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.transaction_aborted));
                    break;
                }

            case 2:
                String response = data.getStringExtra("result");
                Log.e("Zalnetor", "Stan on response:" + Systrace);

                // The stored STAN moves on before the result code is checked, so every request-2
                // result uses up a number, whatever the outcome.
                incrementStan();
                if(resultCode == RESULT_OK){
                    // Reply fields by index: 0 response code, 1 date, 2 time, 3 RRN, 5 issuer
                    // script, 6 batch, 7 STAN. Each optional field has its own catch, so a short
                    // reply leaves the missing ones null instead of aborting.
                    String reply[] = response.split("\\|");
                    String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                    try {
                        issuerScript = reply[5];
                    } catch (Exception e) {
                        issuerScript = null;
                    }
                    try{
                        date = reply[1];
                        Log.d("PinpadDemo", date);
                    }catch(Exception e){
                        date = null;
                    }
                    try{
                        time = reply[2];
                        Log.d("PinpadDemo", time);
                    }catch(Exception e){
                        time = null;

                    }
                    try{
                        rrn = reply[3];
                        Log.d("PinpadDemo", rrn);
                    }catch(Exception e){
                        rrn = null;
                    }

                    try{
                        stan = reply[7];
                        Log.d("PinpadDemo", stan);
                    }catch(Exception e){
                        stan = null;
                    }
                    try{
                        batch_no = reply[6];
                        Log.d("PinpadDemo", batch_no);
                    }catch(Exception e){
                        batch_no = null;
                    }

                    // An approved chip sale, neither empty nor fallback, goes back to the card
                    // with the issuer script and response code under request 3, and case 3
                    // finishes it.
                    if(!emv_tags.equalsIgnoreCase("") && !emv_tags.equalsIgnoreCase("fallback") && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                        Log.d("Zalnetor", "Write Issuer script to ICC");
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode",reply[0]);
                        startActivityForResult(my, 3);
                    }else
                    {
                        if(responsestring.equalsIgnoreCase("Approved or completed successfully")){
                            incrementInvoice();
                            Log.e("PinpadDemo", "rrn" + rrn);
                            Log.e("PinpadDemo", "AID" + emvAID);
                            Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                            Log.e("PinpadDemo", "TSI" + emvTSI);
                            Log.e("PinpadDemo", "TVR" + emvTVR);
                            // When started with apiExtras, an approval returns the status text,
                            // RRN and the caller's transaction id, and finishes without a receipt.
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
                                // Receipt data for the signature screen, with the chosen bank and
                                // tenure and the isCtx values. "tip" is blank and total_amount
                                // adds zero, so an amount of "1500.00" gives "1500.0".
                                Bundle b = new Bundle();
                                b.putString("merchant_name", merchant_name);
                                b.putString("merchant_id", merchant_id);
                                b.putString("terminal_id", terminal_id);
                                b.putString("city", city);
                                b.putString("location", location);
                                b.putString("transaction", "EMI_SALE");
                                b.putString("date", date);
                                b.putString("time", time);
                                b.putString("rrn", rrn);
                                b.putString("emvAID", emvAID);
                                b.putString("emvAPPLName", emvAPPLName);
                                b.putString("emvTSI", emvTSI);
                                b.putString("emvTVR", emvTVR);
                                b.putString("emvTc", emvTc);
                                b.putString("batch_no", batch_no);
                                b.putString("stan", Systrace);
                                b.putString("cardtype", getCardType(masked_pan));
                                b.putString("authcode", stan);
                                b.putString("cardno", masked_pan);
                                b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
                                b.putString("tip", "");
                                b.putString("total_amount", String.valueOf((Float.parseFloat(amount) + Float.parseFloat("0"))));
                                b.putString("card_name", card_holder_name.trim());
                                b.putString("bt_address", bt_printeraddress);
                                b.putString("emi_txn_id", strEMITxnId);

                                b.putString("subMerchant_Id", "id08");
                                b.putString("bank_code", strSelectedBankCode);
                                b.putString("tenure_code", strSelectedTenureCode);
                                b.putString("isCtx_flag", isCtx_flag);
                                b.putString("isCtx_processingCode", isCtx_processingCode);
                                b.putString("isCtx_interest", isCtx_interest);

                                b.putString("bank_name", strSelectedBank);
                                b.putString("tenure_name", strTenure);
                                b.putString("mer_cashback_rate", strCashBackRate);
                                b.putString("mer_cashback_amt", strCashBackAmount);
                                b.putString("rate_of_interest", strInterestRate);


                                Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
                                i.putExtra("bundle", b);
                                startActivity(i);
                            }

                        } else
                        {
                            // A declined chip sale still returns the response code and issuer
                            // script to the card, but no result is awaited.
                            if(!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")) {
                                Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                my.putExtra("Type", 99);
                                my.putExtra("bt_address", bt_address);
                                my.putExtra("tags", emv_tags);
                                my.putExtra("OFFLINE_PROCESSING", false);
                                my.putExtra("issuerScript", issuerScript);
                                my.putExtra("issuerResponseCode",reply[0]);
                                startActivity(my);
                            }
                            // Flushes any puts still pending on the shared editor before the
                            // activity finishes.
                            editor.commit();
                            ConstantDeclaration.showMessageDialog(SaleEMI.this, responsestring);
                            // The STAN was already advanced at the top of case 2, so a decline
                            // here advances it a second time; the invoice advances once.
                            incrementStan();
                            incrementInvoice();

                            finish();

                        }

                    }
                }else
                {
                    // A failed request-2 result on a chip read tells the card under Type 98 and
                    // saves its tags as reversal_tags. For any read, the masked PAN is saved as
                    // reversal_maskedpan and the raw response is shown as a toast.
                    if(emv_tags == null ) emv_tags = "";
                    if( !emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")) {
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
                    Toast.makeText(getApplicationContext(),response, Toast.LENGTH_LONG).show();

                    incrementInvoice();
                }
                break;

            case 3:
                // Set only after a timed-out AMEX sale: the card step result is ignored, and the
                // operator sees "Transaction Failed".
                if(strOfflineFalied!= null && strOfflineFalied.equalsIgnoreCase("Failed"))
                {
                    strOfflineFalied = null;
                    cancelDialog("Transaction Failed");
                }else
                {
                    Bundle b = new Bundle();
                    // A failed card step after host approval (strWhatHappn "YES") stores and sends
                    // a reversal. Any other failure only records strWhatHappn in the
                    // last-transaction table and shows it. If strWhatHappn is still null, equals
                    // throws and the outer catch shows the timeout text.
                    if(resultCode != RESULT_OK) {  //Send for Reversal
                        try {
                            if(strWhatHappn.equals("YES")) {
                                Log.e("", "maskedpan" + masked_pan);
                                try{
                                    // A null result Intent or a missing "responseCode" extra
                                    // only stores null, and the reversal below still runs.
                                    editor.putString("responseCode",data != null ? data.getStringExtra("responseCode") : null);
                                }catch(NullPointerException ne)
                                {
                                    incrementInvoice();
                                    incrementStan();
                                    finish();
                                    return;
                                }


                                // Marks a pending reversal with the current STAN. Submit checks
                                // for this marker before starting any new sale.
                                SaveUtils.saveReversal("PREFERENCE", SaleEMI.this, "EMI_REVERSAL", Systrace);
                                editor.putString("reversal_maskedpan", masked_pan);
                                editor.commit();
                                Log.e("EMIREVERSAL 1", "EMIREVERSAL 1");
                                // Nine-field record in the order Submit splits it back into
                                // ReversalService arguments. It is saved before the network check,
                                // so it survives when no connection is available.
                                com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + strRRN + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", SaleEMI.this, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", SaleEMI.this, "REVERSALTAGSVALUE", " ") + "|" + "Approved or completed successfully");
                                if (BasicFunctions.isInternetAvailable(SaleEMI.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new ReversalService(terminal_id, merchant_id, masked_pan, strRRN, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", SaleEMI.this, "REVERSALTAGS", ""), SaveUtils.getReversalTagsValue("PREFERENCE", SaleEMI.this, "REVERSALTAGSVALUE", " "), "Approved or completed successfully", SaleEMI.this, "SaleEMI").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new ReversalService(terminal_id, merchant_id, masked_pan, strRRN, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", SaleEMI.this, "REVERSALTAGS", ""), SaveUtils.getReversalTagsValue("PREFERENCE", SaleEMI.this, "REVERSALTAGSVALUE", " "), "Approved or completed successfully", SaleEMI.this, "SaleEMI").execute();
                                    }
                                }else
                                {
                                    showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                                }

                            }else
                            {
                                try{
                                    // Update-or-insert keyed on terminal id. The same pattern
                                    // records an outcome in the sale task too, with fixed
                                    // placeholder text for most columns.
                                    String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                                    if (terminal_id.equals(storedTerminalID)) {
                                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, strWhatHappn);
                                    } else {
                                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, strWhatHappn);
                                    }
                                    cancelDialog(strWhatHappn);
                                }catch(Exception e){}

                            }
                        } catch (Exception e) {
                            cancelDialog(getResources().getString(R.string.timeout));
                        }
                    }else {


                        // A successful card step builds the receipt from strRRN and str_auth_code,
                        // which the sale task set; the task's own rrn is not visible here.
                        b.putString("merchant_name", merchant_name);
                        b.putString("merchant_id", merchant_id);
                        b.putString("terminal_id", terminal_id);
                        b.putString("city", city);
                        b.putString("location", location);
                        b.putString("transaction", "EMI_SALE");

                        b.putString("date", date);
                        b.putString("time", time);
                        b.putString("rrn", strRRN);
                        b.putString("emvAID", emvAID);
                        b.putString("emvAPPLName", emvAPPLName);
                        b.putString("emvTSI", emvTSI);
                        b.putString("emvTc", emvTc);
                        b.putString("emvTVR", emvTVR);
                        b.putString("batch_no", batch_no);
                        b.putString("stan", Systrace);
                        b.putString("cardtype", getCardType(masked_pan));
                        b.putString("authcode", str_auth_code);
                        b.putString("cardno", masked_pan);
                        b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
                        // "tip" is put twice, and the later put of the tip field wins.
                        // total_amount adds Float.parseFloat(tip), so "1500.00" with tip "000000"
                        // gives "1500.0".
                        b.putString("tip", "0.0");
                        b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
                        b.putString("tip", tip);
                        b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
                        b.putString("card_name", card_holder_name);
                        b.putString("bt_address", bt_printeraddress);

                        b.putString("bank_name", strSelectedBank);
                        b.putString("tenure_name", strTenure);
                        b.putString("mer_cashback_rate", strCashBackRate);
                        b.putString("mer_cashback_amt", strCashBackAmount);
                        b.putString("rate_of_interest", strInterestRate);
                        b.putString("emi_txn_id", strEMITxnId);

                        Log.e("PINBLOCK 2","" + (pin_block != null));
                        Log.e("EMV_TAG 2","" + emv_tags);

                        // Fallback counts as no chip data here, so the choice below falls to the
                        // PIN-block test.
                        if(emv_tags.equalsIgnoreCase("fallback")) emv_tags = "";
                        if (!emv_tags.equalsIgnoreCase("")) {
                            // For chip reads, these five CVM result values always lead to
                            // signature capture. Otherwise a PIN block goes to
                            // SendReceiptToCustomer and marks isPinEntered, and no PIN block goes
                            // to signature capture.
                            if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {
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
                            // Without chip data, a non-empty PIN block skips the signature and
                            // goes straight to the customer receipt.
                            if (!pin_block.equalsIgnoreCase("")) {
                                i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
                                SwingCardActivity.isPinEntered = true;
                            } else {

                                i = new Intent(getApplicationContext(), CaptureSignature.class);
                            }
                        }
                        b.putString("PINBLOCK", pin_block); // the printed receipt reads it
                        b.putString("SWIPEORCHIP",SwingCardActivity.whichCardOption);
                        i.putExtra("bundle", b);
                        startActivity(i);
                        Log.e("PinpadDemo", "rrn" + rrn);
                        Log.e("PinpadDemo", "AID" + emvAID);
                        Log.e("PinpadDemo", "APPLName" + emvAPPLName);
                        Log.e("PinpadDemo", "TSI" + emvTSI);
                        Log.e("PinpadDemo", "TVR" + emvTVR);
                        // Saves the last chip sale's tags, RRN field, STAN and masked PAN to
                        // preferences; commit() writes them at once.
                        editor.putString("emv_tags", emv_tags);
                        editor.putString("emv_rrn", rrn);
                        editor.putString("emv_stan", Systrace);
                        editor.putString("emv_maskedpan", masked_pan);
                        editor.commit();
                    }
                    // Both the reversal branch and the receipt branch end by advancing the STAN
                    // and invoice counters.
                    incrementStan();
                    incrementInvoice();
                }
                break;
        }
    }

    /**
     * Binds views, sets up the amount field's input formatting, and loads terminal, merchant and
     * counter values from preferences. onCreate calls it before the Submit listener can fire.
     */
    private void init() {
        mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

		RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		RelativeLayout rlTitle = (RelativeLayout) this.findViewById(R.id.LlsignpanelTAB);
        Button btnSubmit = (Button) findViewById(R.id.BSubmit);

        llAddData = (LinearLayout) findViewById(R.id.llAddData);
        etdAdditionalData = (EditText) findViewById(R.id.etdAdditionalData);

        // The additional-data field is shown only when the ADDITIONAL_DATA preference is "1", with
        // its hint made from the "enter" string and the stored label.
        if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",SaleEMI.this, "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {
            llAddData.setVisibility(View.VISIBLE);
            etdAdditionalData.setVisibility(View.VISIBLE);
            etdAdditionalData.setHint(getResources().getString(R.string.enter)+com.selneno.utils.SaveUtils.getAdditionalLabel("PREFERENCE",SaleEMI.this, "ADDITIONAL_LABEL",""));
        }
		TextView txtTilte = (TextView) findViewById(R.id.txtTilte);

        tv_amount = (EditTextAlwaysLast) findViewById(R.id.EtvAmnt);
        tv_amount.requestFocus();

        ////// code to validate and format edittext which accepts money in following format 0000000.00 and no more than that//////////////////
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(getResources().getConfiguration().locale);
        // The separator follows the device locale, so the field shows "0,00" where a comma is the
        // decimal mark. Submit turns it into a dot before parsing.
        final char separator = dfs.getDecimalSeparator();

        // regex accepts 1 to 7 digits, the separator and exactly 2 digits, such as "1234567.89".
        // regexPaste matches values with leading zeros such as "0012.50". Those fit regex as well,
        // so they must be tested separately to be normalised.
        regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        regexPaste = Pattern.compile("^([0]+\\d{1,6}[" + separator + "]\\d{2})$");

        // An empty field starts as zero with the locale separator.
        if(tv_amount.getText().toString().equals(""))
            tv_amount.setText("0"+separator+"00");

        tv_amount.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            // Reformats any text that is not well formed, or that has leading zeros, into digits,
            // separator and two digits, keeping all typed digits. Well-formed text only has its
            // caret moved.
            public void afterTextChanged(Editable s) {

                if(!s.toString().matches(regex.toString()) ||
                        s.toString().matches(regexPaste.toString())){
                    // All non-digits are removed. Typing "5" after "0.00" gives "0.005", which
                    // becomes "0005".
                    String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmntBuilder = new StringBuilder(userInput);

                    // Leading zeros are dropped while more than three digits remain, so "0005"
                    // becomes "005".
                    while (cashAmntBuilder.length() > 3 && cashAmntBuilder.charAt(0) == '0') {
                        cashAmntBuilder.deleteCharAt(0);
                    }
                    // Short input is padded to three digits, so "5" becomes "005" and there is
                    // always one digit before the separator.
                    while (cashAmntBuilder.length() < 3) {
                        cashAmntBuilder.insert(0, '0');
                    }
                    // The separator goes before the last two digits: "005" becomes "0.05", and
                    // typing "1" next gives "0.051", then "0051", "051" and finally "0.51".
                    cashAmntBuilder.insert(cashAmntBuilder.length() - 2, separator);
                    // setText calls afterTextChanged again. The new text matches regex and not
                    // regexPaste, so the second pass only moves the caret.
                    tv_amount.setText(cashAmntBuilder.toString());

                }
                // Keeping the caret at the end means each new digit enters from the right and
                // shifts the others left.
                tv_amount.setSelection(tv_amount.getText().length());
            }
        });

        // getExtras() is read here without a null check, so this screen expects to be started with
        // extras.
        parameters = getIntent().getExtras().getStringArray("parameters");

        preference = PreferenceManager.getDefaultSharedPreferences(SaleEMI.this);
        editor = preference.edit();
        bt_address = SaveUtils.getDeviceBluetoothAddress("PREFERENCE",
                SaleEMI.this, "BTADDRESS", null);
        bt_printeraddress = preference.getString("bt_printeraddress", null);

        merchant_name = SaveUtils.getMerchantName("PREFERENCE",
                SaleEMI.this, "MERCHANTNAME", null);
        location = SaveUtils.getLocation("PREFERENCE", SaleEMI.this,
                "LOCATION", null);
        city = SaveUtils.getCity("PREFERENCE", SaleEMI.this, "CITY", null);
        // Counters are read once here; later increments change only the preferences.
        Systrace = preference.getString("Systrace", "0");
        invoice = preference.getString("Invoice", "0");
        terminal_id = SaveUtils.getTerminalID("PREFERENCE",
                SaleEMI.this, "TERMINALID", null);
        merchant_id = SaveUtils.getMerchantID("PREFERENCE",
                SaleEMI.this, "MERCHANTID", null);

        key = preference.getString("IEK", "");
        try {
            // Absent unless a caller passed "apiExtra"; null selects the normal receipt flow in
            // case 2 and in onBackPressed.
            apiExtras = getIntent().getBundleExtra("apiExtra");
        } catch (Exception e) {
        }

        txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getResources().getString(R.string.emi_sale));

       etdMobileNumber = (EditText)findViewById(R.id.etdMobileNumber);
       etdEmailAddress = (EditText)findViewById(R.id.etdEmailAddress);

    }

    private boolean checkupperlimit() {
        if (parameters != null) {
            Float temp = Float.parseFloat(amount);
            Float onetime = Float.parseFloat(parameters[1]);
            Float day1 = Float.parseFloat(parameters[2]);
            Float day2 = Float.parseFloat(parameters[4]);
            Float month1 = Float.parseFloat(parameters[3]);
            Float month2 = Float.parseFloat(parameters[5]);

            if (temp <= onetime || parameters[1].equalsIgnoreCase("-1")) {
                if (((temp + day2) <= day1)
                        || parameters[2].equalsIgnoreCase("-1")) {
                    if (((temp + month2) <= month1)
                            || parameters[3].equalsIgnoreCase("-1")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean checktipamount(String amount, String tip) {
        if (tip.equalsIgnoreCase("")) {
            tip = "0";
        }
        if (Float.parseFloat(tip) > (Float.parseFloat(amount) / 10)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * With apiExtras, back returns "Canceled By User", the current rrn (null if no reply arrived)
     * and the caller's transaction id through setResult before finishing.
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
        }else {
            finish();
        }
    }

    private boolean checkMultiple(String amount) {
        if (Float.parseFloat(amount) % 100 == 0)
            return true;
        else
            return false;
    }

    /**
     * Gets the scheme from the first six digits of the PAN through Card.setCardType, then maps its
     * CardType to one of VISA, MASTER, RUPAY, AMEX, JCB or MAESTRO. A PAN shorter than six
     * characters makes substring throw.
     */
    String getCardType(String Card_no) {
        String type = "";
        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
        // MESTRO is caught by the MASTER branch first, so the later MAESTRO test only takes
        // CardType.MAESTRO. Any type not listed also falls through to "MAESTRO".
        if (card.getCardType() == CardType.VISADB
                || card.getCardType() == CardType.VISACR)
            type = "VISA";
        else if (card.getCardType() == CardType.MASTERCARDDB
                || card.getCardType() == CardType.MESTRO
                || card.getCardType() == CardType.MASTERCARDCR
                || card.getCardType() == CardType.MASTERCARD)
            type = "MASTER";
        else if (card.getCardType() == CardType.RUPAY
                || card.getCardType() == CardType.RUPAYCR
                || card.getCardType() == CardType.RUPAYDB)
            type = "RUPAY";
        else if (card.getCardType() == CardType.AMEX)
            type = "AMEX";
        else if(card.getCardType() == CardType.JCB)
            type = "JCB";
        else if(card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO)
            type = "MAESTRO";
        else
            type = "MAESTRO";

        return type;
    }


    /**
     * Tapping the background hides the soft keyboard; the home button finishes the activity
     * without a result.
     */
    public void onClick(View v) {

        switch (v.getId()) {
 
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboard(SaleEMI.this);
                break;

            case R.id.homeButton:
				finish();
				break;
        }
    }

    /**
     * Wraps the base context so the calligraphy library can apply its fonts to views inflated in
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }



    /**
     * Non-cancelable dialog that shows the text centred in black. Its Ok button only closes the
     * dialog, so the activity stays on screen.
     */
    void cancelDialog(String msgTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaleEMI.this,AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setCancelable(false);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");

        TextView msg = new TextView(SaleEMI.this);

        // Message
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15.0f);
        alertDialogBuilder.setView(msg);

        alertDialogBuilder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same dialog as cancelDialog, but Ok also finishes the activity.
     */
    void createAlertForReversal(String msgTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaleEMI.this,AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setCancelable(false);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");

        TextView msg = new TextView(SaleEMI.this);

        // Message
        msg.setText(msgTitle);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15.0f);
        alertDialogBuilder.setView(msg);

        alertDialogBuilder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                  finish();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    String[] arrayOfIdentifier = {"Savings","Current","Credit"};

    /**
     * Fetches the EMI offers for the amount from getEMIdetails, parses the JSON reply and opens
     * the bank dialog. The card data must already be stored, because the tenure dialog it leads to
     * builds the sale request from it.
     */
    public class AsyncEMICalculation extends
            AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
        private CustomDialog myPd_bar;
        String terminal_id, merchant_id,txn_amt,platform_type,app_ver;

        public AsyncEMICalculation(String terminal_id, String merchant_id, String txn_amt,
                                   String platform_type, String app_ver) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.txn_amt = txn_amt;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(SaleEMI.this,R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });

            } catch (Exception e) {
            }

        }

        @Override
        protected java.lang.Void doInBackground(java.lang.Void... arg0) {
            try {
                HttpClient1 hp = new HttpClient1();
                // request_response is an activity field shared with ProcessEMISaleTransaction. An
                // exception here is recorded as "No Response From Server".
                request_response = hp.getDataFromUrl(terminal_id + "|"
                                + merchant_id + "|" + txn_amt + "|" + platform_type +
                                "|" + app_ver,
                        "getEMIdetails");
                Log.e("GetEMIdetails Response: ","> "+request_response);
            } catch (Exception ex) {
                request_response = "No Response From Server";

            }
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Void result) {
            super.onPostExecute(result);
            if (myPd_bar.isShowing()) {
                myPd_bar.dismiss();
                list.clear();
                tenure_list.clear();
                strJson = request_response;
                if(strJson != null)
                {
                    try {
                        Gson gson = new Gson();
                        try {
                            // Gson maps the whole reply onto EMISaleItem, whose sres part holds
                            // the bank list. A non-JSON reply, including the failure sentinel,
                            // throws and falls to the catch.
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(request_response.getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<EMISaleItem>() {}.getType();
                            objProfileDetailList = gson.fromJson(reader, Collectiontype);
                            objBankList =  objProfileDetailList.getSres().getBank();
                            Log.e("Json Data",""+objProfileDetailList.toString());

                            // Names and bank codes are added in reply order, so a list position in
                            // the dialog indexes the same bank in objBankList.
                            for(Bank name: objBankList){
                                    Log.e("Bank name \n",""+name.getName());
                                    bankcodeList.add(name.getBankCode());
                                    list.add(name.getName());

                            }
                            showBankDialog(list);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The network message is shown only when the call failed and no
                            // connection is available now; every other parse failure shows the
                            // generic EMI server message.
                            if (request_response.equalsIgnoreCase("No Response From Server") && !BasicFunctions.isInternetAvailable(SaleEMI.this))
                                showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                            else
                                ConstantDeclaration.showMessageDialog(SaleEMI.this, "Something went wrong at EMI Server");
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        if(request_response.equalsIgnoreCase("No Response From Server") && !BasicFunctions.isInternetAvailable(SaleEMI.this))
                            showMessageDialog(SaleEMI.this,getResources().getString(R.string.net_connection_unavailable));
                        else
                            ConstantDeclaration.showMessageDialog(SaleEMI.this, "Something went wrong at EMI Server");
                    }

                }
            }
        }
    }
    /**
     * Shows the bank names in a non-cancelable list dialog. A pick stores the bank and opens the
     * tenure dialog, and the close icon only dismisses the dialog, ending the flow for this card
     * read.
     */
    public void showBankDialog(ArrayList<String>bankList)
    {
        bankDialog = new Dialog(SaleEMI.this);
        bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bankDialog.setContentView(R.layout.dialog_operator_circle_slection);
        ImageView identifierCancelDialog = (ImageView)bankDialog.findViewById(R.id.identifierCancelDialog);
        TextView identifierDialogTitle = (TextView)bankDialog.findViewById(R.id.identifierDialogTitle);
        ListView listOfIdentifier = (ListView)bankDialog.findViewById(R.id.listOfIdentifier);
        identifierDialogTitle.setText("Select Bank");
        bankDialog.setCancelable(false);
        identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDialog.dismiss();
                if(SwingCardActivity.whichCardOption.equalsIgnoreCase("CHIP")) {
                }
            }
        });
       listOfIdentifier.setAdapter(new ArrayAdapter(SaleEMI.this,R.layout.list_row,R.id.list_item,bankList));

        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // The clicked position indexes objBankList directly, relying on the order shared
                // with list.
                tenureArrayList = objBankList.get(position).getTenure();
                for(Tenure name: tenureArrayList){
                    Log.e("Tenure name \n",""+name.getType());
                    // Appends to tenure_list, which is not cleared here, so the labels shown are
                    // every tenure added since the last getEMIdetails reply.
                    tenure_list.add(name.getType());
                    tenurecodeList.add(name.getTenureCode());
                }

                strSelectedBank = parent.getItemAtPosition(position).toString();
                strSelectedBankCode= objBankList.get(position).getBankCode();
                Log.e("Selected bank Code",strSelectedBankCode);

                    showTenureDialog(tenure_list);
                    bankDialog.dismiss();

            }
        });
      bankDialog.show();
    }

    /**
     * Shows tenure labels in a non-cancelable list dialog. A pick stores the offer details and
     * starts ProcessEMISaleTransaction with the card data from case 1 and the current field
     * values.
     */
    public void showTenureDialog(ArrayList<String>tenureList)
    {
        TenureDialog = new Dialog(SaleEMI.this);
        TenureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TenureDialog.setContentView(R.layout.dialog_operator_circle_slection);
        ImageView identifierCancelDialog = (ImageView)TenureDialog.findViewById(R.id.identifierCancelDialog);
        TextView identifierDialogTitle = (TextView)TenureDialog.findViewById(R.id.identifierDialogTitle);
        ListView listOfIdentifier = (ListView)TenureDialog.findViewById(R.id.listOfIdentifier);
        identifierDialogTitle.setText("Select Tenure");
        TenureDialog.setCancelable(false);
        identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TenureDialog.dismiss();
                if(SwingCardActivity.whichCardOption.equalsIgnoreCase("CHIP")) {

                }
            }
        });
        listOfIdentifier.setAdapter(new ArrayAdapter(SaleEMI.this,R.layout.list_row,R.id.list_item,tenureList));

        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TenureDialog.dismiss();

                // Offer details come from tenureArrayList at the clicked position: the code,
                // label, cashback amount and rate, the isCs interest rate, and the three isCtx
                // values.
                strSelectedTenureCode= tenureArrayList.get(position).getTenureCode();
                strTenure = tenureArrayList.get(position).getType();
                strCashBackAmount = tenureArrayList.get(position).getCashbackAmount();
                strCashBackRate = tenureArrayList.get(position).getCashbackRate();
                strInterestRate = tenureArrayList.get(position).getIsCs().getInterestRate();

                    // The additional-data argument of the sale request is reset to an empty string
                    // before each submission.
                    reportStringForNagu = "";
                    isCtx_flag = tenureArrayList.get(position).getIsCtx().getFlag();
                    isCtx_interest=  tenureArrayList.get(position).getIsCtx().getInterestRate();
                    isCtx_processingCode = tenureArrayList.get(position).getIsCtx().getProcessingFee();
                Log.e("Selected tenure Code",strSelectedTenureCode);
                Log.e("Selected tenure ",strTenure);
                // The sale is sent only on API 11 and later, and with plain execute(), so it waits
                // behind any other AsyncTask queued on the serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if(BasicFunctions.isInternetAvailable(SaleEMI.this))
                    {
                        // "mPOS_" is the transaction type here, without the card option. ksn and
                        // track_data are trimmed at this point, so both must be non-null from the
                        // card read.
                        new ProcessEMISaleTransaction(terminal_id,merchant_id,"mPOS_",getResources().getString(R.string.app_verno),strSelectedBankCode
                                ,strSelectedTenureCode,amount,tip,Systrace,ksn.trim(),track_data.trim(),card_holder_name,
                                pin_block,emv_tags,emvAPPLName,emvAID,emvTVR,emvTSI,getCardType(masked_pan),
                                reportStringForNagu,"id08",masked_pan,TimeDate,TimeDate1,etdMobileNumber.getText().toString().trim(),isCtx_flag,isCtx_processingCode,isCtx_interest,invoice,etdEmailAddress.getText().toString().trim(),strSelectedBank,rrn,auth_code,"").execute();
                    }else
                    {
                        showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                    }
                }

            }
        });
        TenureDialog.show();
    }

    /**
     * Posts the EMI sale to processEMI_Txn and handles the reply. A timeout records "Timeout",
     * stores a reversal record and sends it. An approved chip sale goes to the card under request
     * 3. An approved non-chip sale opens the receipt screen, and a decline shows the response
     * text.
     */
    public class ProcessEMISaleTransaction extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
        private CustomDialog myPd_bar;
        /**
         * Values copied at construction. rrn, auth_code, amount, tip, emv_tags, pin_block and
         * others shadow the activity fields of the same name, so onPostExecute's assignments to
         * rrn and auth_code change only these copies. strRRN and str_auth_code, which are not
         * shadowed, are what case 3 reads.
         */
        String terminal_id, merchant_id,tranType,verCode,strSelectedBankCode,strSelectedTenureCode,amount,
                tip,Systrace,ksn,track_data,card_holder_name,
                pin_block,emv_tags,emvAPPLName,emvAID,emvTVR,emvTSI,cardtype,addData,subMerID,masked_pan,TimeDate,TimeDate1,
                mobileNo,isCtx_flag,isCtx_processingCode,isCtx_interest,invoice,emailID,strSelectedBank,rrn,auth_code,pAddData;

        public ProcessEMISaleTransaction(String terminal_id, String merchant_id, String tranType,
                                         String verCode, String strSelectedBankCode , String strSelectedTenureCode ,
                                         String amount,String tip,String Systrace,String ksn, String track_data ,
                                         String card_holder_name, String pin_block , String emv_tags ,String emvAPPLName ,
                                         String emvAID ,String emvTVR,String emvTSI,String cardtype ,String addData,
                                         String subMerID, String masked_pan, String TimeDate, String TimeDate1,
                                         String mobileNo, String isCtx_flag ,String isCtx_processingCode , String isCtx_interest ,
                                         String invoice, String emailID,String strSelectedBank,String rrn,String auth_code,String pAddData) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.tranType = tranType;
            this.verCode = verCode;
            this.strSelectedBankCode = strSelectedBankCode;
            this.strSelectedTenureCode = strSelectedTenureCode;
            this.amount = amount;
            this.tip = tip;
            this.Systrace = Systrace;
            this.ksn = ksn;
            this.track_data = track_data;
            this.card_holder_name = card_holder_name;
            this.pin_block = pin_block;
            this.emv_tags = emv_tags;
            this.emvAPPLName = emvAPPLName;
            this.emvAID = emvAID;
            this.emvTVR = emvTVR;
            this.emvTSI = emvTSI;
            this.cardtype = cardtype;
            this.addData = addData;
            this.subMerID = subMerID;
            this.masked_pan = masked_pan;
            this.TimeDate = TimeDate;
            this.TimeDate1 = TimeDate1;
            this.mobileNo = mobileNo;
            this.isCtx_flag = isCtx_flag;
            this.isCtx_processingCode = isCtx_processingCode;
            this.isCtx_interest = isCtx_interest;
            this.invoice = invoice;
            this.emailID = emailID;
            this.strSelectedBank = strSelectedBank;
            this.rrn = rrn;
            this.auth_code = auth_code;
            this.pAddData = pAddData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(SaleEMI.this,R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });

            } catch (Exception e) {
            }

        }

        @SuppressLint("LongLogTag")
        @Override
        protected java.lang.Void doInBackground(java.lang.Void... arg0) {
            try {
                HttpClient1 hp = new HttpClient1();
                // KSN, track data, PIN block and EMV tags are masked in the log
                Log.e("processEMI_Txn Request: ","> "+ terminal_id+"|"+merchant_id+"|"+tranType+"|"+verCode+"|"+strSelectedBankCode+"|"+strSelectedTenureCode+"|"+amount+
                        "|"+tip+"|"+Systrace+"|"+"***"+"|"+"***"+"|"+TimeDate+"|"+TimeDate1+"|"+card_holder_name+"|"+"***"+"|"+"***"+
                        "|"+emvAPPLName+"|"+emvAID+"|"+emvTVR+"|"+emvTSI+"|"+cardtype+"|"+addData+"|"+subMerID +"|"+masked_pan+"|"+mobileNo+"|"+isCtx_flag
                        +"|"+isCtx_processingCode+"|"+isCtx_interest+"|"+invoice+"|"+emailID+"|"+strSelectedBank+"|"+rrn+"|"+auth_code+"|"+pAddData);
                // The wire order differs from the constructor order. TimeDate and TimeDate1 follow
                // track_data and come before card_holder_name, and mobileNo follows masked_pan. A
                // null in any trimmed field throws here. The catch below then sets request_response
                // to "No Response From Server".
                request_response = hp.getDataFromUrl(terminal_id.trim() + "|"
                                + merchant_id.trim() + "|" + tranType.trim() + "|" + verCode.trim() + "|" + strSelectedBankCode.trim() +
                                "|" + strSelectedTenureCode.trim() + "|" + amount.trim() + "|"+ tip.trim() + "|"+ Systrace.trim()
                                +"|"+ ksn.trim()+"|" + track_data.trim()+"|"+ TimeDate.trim()+"|"+ TimeDate1.trim()+"|" + card_holder_name.trim() +"|"+ pin_block+"|"+ emv_tags+
                                "|"+ emvAPPLName+"|"+ emvAID+"|"+ emvTVR+"|" + emvTSI+"|"+ cardtype +"|"+ addData+"|"+ subMerID +"|"+ masked_pan +"|"+ mobileNo +
                                "|"+ isCtx_flag.trim() +"|"+ isCtx_processingCode.trim() +"|"+ isCtx_interest.trim() +"|"+ invoice +"|"+ emailID +"|"+ strSelectedBank.trim()
                                +"|"+ rrn+"|"+ auth_code+"|"+ pAddData,
                        "processEMI_Txn");
                Log.e("processEMI_Txn Response: ","> "+request_response);
            } catch (Exception ex) {
                request_response = "No Response From Server";

            }
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Void result) {
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();
                // The sentinel means the post threw, so the host outcome is unknown. The attempt
                // is recorded as "Timeout", and a reversal marker ("Sale") and record are stored
                // and sent. The record ends with a single space where the response text would be.
                if (request_response.equalsIgnoreCase("No Response From Server")) {
                    String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                    if (terminal_id.equals(storedTerminalID)) {
                        lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, "Timeout");
                    } else {
                        lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, "Timeout");
                    }
                    // Only AMEX gets the failure flag that case 3 checks; other schemes continue
                    // normally if a card step result comes back.
                    if (cardtype.equalsIgnoreCase("AMEX")) {
                        strOfflineFalied="Failed";
                    }
                    if (issuerScript == null)
                        issuerScript = "";
                    if (SwingCardActivity.whichCardOption.equalsIgnoreCase("CHIP")) {
                    }
                        SaveUtils.saveReversal("PREFERENCE", SaleEMI.this, "EMI_REVERSAL", "Sale");
                        com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", SaleEMI.this, "EMI_REVERSAL_DATA", terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|" + SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", SaleEMI.this, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", SaleEMI.this, "REVERSALTAGSVALUE", " ") + "|" + " ");
                        if (BasicFunctions.isInternetAvailable(SaleEMI.this)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", SaleEMI.this, "REVERSALTAGS", ""), SaveUtils.getReversalTagsValue("PREFERENCE", SaleEMI.this, "REVERSALTAGSVALUE", " "), " ", SaleEMI.this, "SaleEMI").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", SaleEMI.this, "REVERSALTAGS", ""), SaveUtils.getReversalTagsValue("PREFERENCE", SaleEMI.this, "REVERSALTAGSVALUE", " "), " ", SaleEMI.this, "SaleEMI").execute();
                            }
                        } else {
                            showMessageDialog(SaleEMI.this, getResources().getString(R.string.net_connection_unavailable));
                        }

                } else {
                    // Reply fields by index: 0 response code, 1 date, 2 time, 3 RRN, 4 auth code,
                    // 5 issuer script, 6 batch, 7 STAN, 8 SE number, 9 EMI transaction id. Each
                    // has its own catch, so a shorter reply leaves the missing ones null.
                    String[] reply = request_response.split("\\|");
                    String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
                    if(responsestring.equalsIgnoreCase("Approved or completed successfully")){
                        // Case 3 reads this to tell an approved sale, which needs a reversal if
                        // the card step fails, from any other outcome.
                        strWhatHappn = "YES";
                        try {
                            issuerScript = reply[5];
                        } catch (Exception e) {
                            issuerScript = null;
                        }
                        try{
                            strEMITxnId = reply[9];
                        }catch(Exception e){
                            strEMITxnId = null;
                        }
                        try{
                            date = reply[1];
                            Log.d("PinpadDemo", date);
                        }catch(Exception e){
                            date = null;
                        }
                        try{
                            time = reply[2];
                            Log.d("PinpadDemo", time);
                        }catch(Exception e){
                            time = null;

                        }
                        try{
                            rrn = reply[3];
                            Log.d("PinpadDemo", rrn);
                        }catch(Exception e){
                            rrn = null;
                        }

                        try{
                            strRRN = reply[3];
                            Log.d("PinpadDemo RRN", strRRN);
                        }catch(Exception e){
                            rrn = null;
                        }

                        try{
                            auth_code = reply[4];
                            // The auth code and STAN are also written to preferences under AUTH
                            // and STAN for use after this screen.
                            com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", SaleEMI.this, "AUTH", auth_code);
                            Log.d("PinpadDemo", auth_code);
                        }catch(Exception e){
                            auth_code = null;
                        }
                        try{
                            str_auth_code = reply[4];
                            com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", SaleEMI.this, "AUTH",str_auth_code);
                            Log.d("PinpadDemo auth_code", str_auth_code);
                        }catch(Exception e){
                            str_auth_code = null;
                        }
                        try{
                            batch_no = reply[6];
                            Log.d("PinpadDemo", batch_no);
                        }catch(Exception e){
                            batch_no = null;
                        }
                        try{
                            stan = reply[7];
                            Log.d("PinpadDemo", stan);
                            com.selneno.utils.SaveUtils.saveStan("PREFERENCE", SaleEMI.this, "STAN",stan);
                        }catch(Exception e){
                            stan = null;
                        }
                        try{
                            SE_Number = reply[8];
                            Log.d("SE NO :", SE_Number);
                            com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", SaleEMI.this, "SE_NUMBER",SE_Number);
                        }catch(Exception e){
                            SE_Number = null;
                        }
                        Log.e("PinpadDemo", emv_tags);
                    // An approved chip sale is finished by the card. Case 3 then builds the
                    // receipt or sends a reversal, and advances the counters.
                    if(!emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback") && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                        Log.d("Zalnetor", "Write Issuer script to ICC");
                        Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                        my.putExtra("Type", 99);
                        my.putExtra("bt_address", bt_address);
                        my.putExtra("tags", emv_tags);
                        my.putExtra("OFFLINE_PROCESSING", false);
                        my.putExtra("issuerScript", issuerScript);
                        my.putExtra("issuerResponseCode",reply[0]);
                        startActivityForResult(my, 3);
                    }
                    else {
                        // Approval without chip data clears the reversal marker, records the
                        // result and opens the receipt screen here.
                        if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                            incrementInvoice();
                            SaveUtils.saveReversal("PREFERENCE", SaleEMI.this, "EMI_REVERSAL", null);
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
                                b.putString("transaction", "EMI_SALE");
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
                                // The receipt shows "0.00" as tip while total_amount adds the tip
                                // copy, so "1500.00" with tip "000000" gives "1500.0".
                                b.putString("tip", "0.00");
                                b.putString("total_amount", String.valueOf((Float.parseFloat(amount) + Float.parseFloat(tip))));
                                b.putString("card_name", card_holder_name);
                                b.putString("bt_address", bt_printeraddress);
                                b.putString("SE_NUMBER", SE_Number);

                            b.putString("bank_name", strSelectedBank);
                            b.putString("tenure_name", strTenure);
                            b.putString("mer_cashback_rate", strCashBackRate);
                            b.putString("mer_cashback_amt", strCashBackAmount);
                            b.putString("rate_of_interest", strInterestRate);

                            Log.e("PINBLOCK 1","" + (pin_block != null));
                            Log.e("EMV_TAG 1","" + emv_tags);
                            // Update-or-insert keyed on terminal id, storing the response text as
                            // the outcome.
                            String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                            if (terminal_id.equals(storedTerminalID)) {
                                lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                            } else {
                                lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                            }

                            // Same screen choice as case 3: chip reads use the five CVM result
                            // values and then the PIN block, and others use only the PIN-block
                            // test.
                            if(emv_tags.equalsIgnoreCase("fallback")) emv_tags = "";
                                if (!emv_tags.equalsIgnoreCase("")) {
                                    if (emvCVMR.equals("00000011") || emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110") || emvCVMR.equals("00011111")) {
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
                                b.putString("PINBLOCK", pin_block); // the printed receipt reads it
                                b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
                                i.putExtra("bundle", b);
                                startActivity(i);
                                // Counters move only after the next screen has been started, so
                                // the receipt carries the numbers used for this sale.
                                incrementStan();
                                incrementInvoice();
                            }else {
                                if (!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")) {
                                    Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
                                    my.putExtra("Type", 99);
                                    my.putExtra("bt_address", bt_address);
                                    my.putExtra("tags", emv_tags);
                                    my.putExtra("OFFLINE_PROCESSING", false);
                                    my.putExtra("COMM_ERROR", true);
                                    my.putExtra("issuerScript", issuerScript);
                                    my.putExtra("issuerResponseCode",reply[0]);
                                    startActivity(my);
                                }
                                String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
                                if (terminal_id.equals(storedTerminalID)) {
                                    lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                                } else {
                                    lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount), merchant_name, "card_no", "auth_code", "card_name", merchant_id, responsestring);
                                }
                                editor.commit();
                                ConstantDeclaration.showMessageDialog(SaleEMI.this, responsestring);
                                incrementStan();
                                incrementInvoice();
                                finish();

                        }

                    }
                    } else {
                        // A decline only shows the response text. Counters, the reversal marker
                        // and the last-transaction table are left unchanged, and the activity
                        // stays open.
                        cancelDialog(responsestring);
                    }
                }
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * Non-cancelable dialog with centred black text. Its button dismisses the dialog for every
     * message, and the activity stays open.
     */
    public void showMessageDialog(final Context mContext, final String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext,android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        Typeface font = Typeface.createFromAsset(mContext.getAssets(),"fonts/Hero.otf");

        TextView msg = new TextView(mContext);

        // Message
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15.0f);
        builder.setView(msg);

        builder.setPositiveButton("ok",	new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(message.equals("User Already Available!"))
                {
                    dialog.dismiss();
                }else
                {
                    dialog.dismiss();
                }


            }
        });

        android.app.AlertDialog alert = builder.create();

        alert.show();
    }
}
