/*
 * Runs a prepaid card screen where four tiles start card issuance, top-up, withdrawal or balance
 * enquiry. Top-up and withdrawal first show an amount dialog; every money flow then reads a card
 * in SwingCardActivity, calls the server, and shows a result dialog. The card read returns through
 * onActivityResult, keyed by request code, which stores the card fields and Transaction in shared
 * fields before starting one of three AsyncTasks that build the request URL from them. Each task
 * parses the JSON reply, treats status "0" as success, and hands the Msg text to
 * showSuccessOrFail.
 */
package com.evdania;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetor.R;
import com.telrero.SwingCardActivity;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.selneno.utils.ServiceHandler;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;

import java.net.URLEncoder;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as the click listener for its own tiles, so onClick tells the tiles apart by view id.
 */
public class HomeScreen_prepaid extends Activity implements View.OnClickListener {
    TextView btnIssuance;
   TextView btnTopUp;

   TextView btnWithdrawl;
   TextView btnBalInq;

    Intent intent;
    /**
     * The three request codes (1, 2 and 3) are the only way onActivityResult can tell which flow a
     * card read belongs to, because every flow launches SwingCardActivity with the same Type
     * extra.
     */
    static final int REQUEST_BALENQUIRY= 1;
    private SharedPreferences preference;
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * ksn and track_data come from the last card read, and Transaction names the operation; the
     * AsyncTasks read these fields directly, so they must be set before a task is executed.
     */
    String bt_address,ksn,track_data,jsonStr, terminal_id,merchant_id,Transaction,callfrom;
    ImageView dialogCancel;
    TextView fromdate;

    TextView txtMainTitle;
    TextView textMessage;
    TextView dialogTitle,txtAmountLabel,txtNewBalance,txtSuccessorFail ;
    LinearLayout llCardIssuance;
    LinearLayout llTopUp;
    LinearLayout llBalance;
    LinearLayout llWithdrawl;
    ImageView ivCardIssuance;
    ImageView ivTopUp;
    ImageView ivBalance;
    ImageView ivWithdrawl;
    public static  int widthPixels ;
    public static  int heightPixels ;
    EditTextAlwaysLast etdAmountEntry;

    Bundle bundle;
    /**
     * Status and Failmsg hold the last server reply's "status" and "Msg" values; Failmsg carries
     * the balance text on success and the error text on failure.
     */
    String masked_pan,card_holder_name,Status,Failmsg;
    static final int REQUEST_WITHDRAW = 2;
    static final int REQUEST_TOPUP = 3;

    /**
     * regex accepts the settled amount form, and regexPaste catches forms with leading zeros that
     * regex would also accept; both are rebuilt from the locale separator each time
     * amountToDecimal runs.
     */
    Pattern regex , regexPaste;
    RelativeLayout homeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every tile and its icon get this activity as listener, so tapping either the row or the
        // image starts the same flow.
        setContentView(R.layout.activity_home_screen_prepaid_new);


        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        llCardIssuance = (LinearLayout) findViewById(R.id.llCardIssuance);
        llCardIssuance.setOnClickListener(this);
        llTopUp = (LinearLayout) findViewById(R.id.llTopUp);
        llTopUp.setOnClickListener(this);
        llWithdrawl = (LinearLayout) findViewById(R.id.llWithdrawl);
        llWithdrawl.setOnClickListener(this);
        llBalance = (LinearLayout) findViewById(R.id.llBalance);
        llBalance.setOnClickListener(this);
        ivCardIssuance = (ImageView) findViewById(R.id.ivCardIssuance);
        ivCardIssuance.setOnClickListener(this);
        ivTopUp = (ImageView) findViewById(R.id.ivTopUp);
        ivTopUp.setOnClickListener(this);
        ivWithdrawl = (ImageView) findViewById(R.id.ivWithdrawl);
        ivWithdrawl.setOnClickListener(this);
        ivBalance = (ImageView) findViewById(R.id.ivBalance);
        ivBalance.setOnClickListener(this);

        preference = PreferenceManager.getDefaultSharedPreferences(this);
        bt_address = preference.getString("bt_address", null);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Terminal and merchant ids are read once here and reused unchanged by every request this
        // screen sends.
        terminal_id = SaveUtils.getTerminalID("PREFERENCE", HomeScreen_prepaid.this, "TERMINALID", null);
        merchant_id = SaveUtils.getMerchantID("PREFERENCE", HomeScreen_prepaid.this, "MERCHANTID", null);

        Log.e("merchant  id","" + merchant_id);
        // Transaction starts as a balance enquiry; onActivityResult overwrites it before each task
        // starts.
        Transaction="GETBALANCE";


        try {
            // If the screen was opened without extras, getExtras() returns null and the call
            // throws; the catch below then just leaves the plain menu showing.
            String whichOption = getIntent().getExtras().getString("WHICHOPTION");
            // A caller can jump straight into the top-up or withdrawal amount dialog through this
            // extra, skipping the menu tap.
            if(whichOption.equalsIgnoreCase("PREPAIDOPTION")){
                showAmountEntryForWithDrawalAndTopUp("TOPUP");

            } else if(whichOption.equalsIgnoreCase("WITHDRAWOPTION")){

                showAmountEntryForWithDrawalAndTopUp("WITHDRAW");

            }

        } catch (Exception e){
            e.printStackTrace();
        }


        try {
            // With CallFrom set to "BalEnquiry" the screen starts the balance card read
            // immediately; a missing extra throws and is ignored silently.
            callfrom = getIntent().getExtras().getString("CallFrom");
            if(callfrom.equalsIgnoreCase("BalEnquiry")){
                intent = new Intent(HomeScreen_prepaid.this, SwingCardActivity.class);
                intent.putExtra("Type", 6);
                // A balance enquiry reads the card with a fixed amount of "0.00", since no money
                // moves.
                intent.putExtra("amount", "0.00");
                startActivityForResult(intent, REQUEST_BALENQUIRY);
            }

        } catch (Exception e){

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View v) {

        // Each flow has two ids, one for the row and one for its icon, and both ids lead to
        // identical code.
        int i = v.getId();
        // Card Issuance
        if (i == R.id.homeButton) {
            // The home button only closes this activity, returning to whatever screen started it.
            HomeScreen_prepaid.this.finish();
        } else if (i == R.id.llCardIssuance) {
            intent = new Intent(HomeScreen_prepaid.this, Prepaid_Issuance.class);
            startActivity(intent);

        } else if (i == R.id.ivCardIssuance) {
            intent = new Intent(HomeScreen_prepaid.this, Prepaid_Issuance.class);
            startActivity(intent);

        //TOP UP
        } else if (i == R.id.llTopUp) {

            // Top-up and withdrawal do not read the card here; the card read starts only after a
            // valid amount is submitted in the dialog.
            showAmountEntryForWithDrawalAndTopUp("TOPUP");

        } else if (i == R.id.ivTopUp) {
            showAmountEntryForWithDrawalAndTopUp("TOPUP");

        //WITHDRAWL
        } else if (i == R.id.llWithdrawl) {

            showAmountEntryForWithDrawalAndTopUp("WITHDRAW");

        } else if (i == R.id.ivWithdrawl) {
            showAmountEntryForWithDrawalAndTopUp("WITHDRAW");

        // BalEnquiry
        } else if (i == R.id.llBalance) {
            // Balance enquiry skips the amount dialog and goes straight to the card read under
            // REQUEST_BALENQUIRY.
            intent = new Intent(HomeScreen_prepaid.this, SwingCardActivity.class);
            intent.putExtra("Type", 6);
            intent.putExtra("amount", "0.00");
            startActivityForResult(intent, REQUEST_BALENQUIRY);
        } else if (i == R.id.ivBalance) {
            intent = new Intent(HomeScreen_prepaid.this, SwingCardActivity.class);
            intent.putExtra("Type", 6);
            intent.putExtra("amount", "0.00");
            startActivityForResult(intent, REQUEST_BALENQUIRY);
        }
    }


    private void showAmountEntryForWithDrawalAndTopUp(final  String whichOption) {

        // Builds a new dialog on every call, and the etdAmountEntry field is pointed at the new
        // dialog's box, so the most recent dialog supplies the amount to the tasks and the result
        // text.
        final Dialog dialogShowAmountEntryForWithDrawalAndTopUp = new Dialog(HomeScreen_prepaid.this);
        dialogShowAmountEntryForWithDrawalAndTopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogShowAmountEntryForWithDrawalAndTopUp.setContentView(R.layout.amount_entry_for_withdrawal_topup_dialog);
        // Touching outside does not close the dialog, so it closes only through submit or the
        // cancel icon.
        dialogShowAmountEntryForWithDrawalAndTopUp.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogShowAmountEntryForWithDrawalAndTopUp.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        txtMainTitle = (TextView) dialogShowAmountEntryForWithDrawalAndTopUp.findViewById(R.id.txtMainTitle);
        txtAmountLabel = (TextView) dialogShowAmountEntryForWithDrawalAndTopUp.findViewById(R.id.txtAmountLabel);
        etdAmountEntry = (EditTextAlwaysLast) dialogShowAmountEntryForWithDrawalAndTopUp.findViewById(R.id.etdAmountEntry);
        // Installs the two-decimal formatter before the box is shown, so an empty box starts at 0
        // followed by the separator and 00.
        amountToDecimal(etdAmountEntry);

        // Any option other than "WITHDRAW" gets the top-up labels; submit then checks the two
        // options separately.
        if (whichOption.equalsIgnoreCase("WITHDRAW")){
            txtMainTitle.setText("Withdraw");
            txtAmountLabel.setText("Enter Withdrawal amount in Rupees");
        } else {
            txtMainTitle.setText("Top Up");
            txtAmountLabel.setText("Enter Top Up amount in Rupees");
        }
        dialogCancel = (ImageView) dialogShowAmountEntryForWithDrawalAndTopUp.findViewById(R.id.cancelDialogView);
        Button btnSubmit=(Button)dialogShowAmountEntryForWithDrawalAndTopUp.findViewById(R.id.btnSubmit);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (whichOption.equalsIgnoreCase("WITHDRAW")){

                    // Stripping everything but the digits 1 to 9 leaves an empty string only for
                    // an all-zero amount such as 0.00. Such an amount is refused and the dialog
                    // stays open; 0.10 passes because it keeps the 1.
                    if (etdAmountEntry.getText().toString().replaceAll("[^1-9]", "").isEmpty()) {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Enter valid amount");
                        return;

                    } else {
                        Intent intent = new Intent(HomeScreen_prepaid.this, SwingCardActivity.class);
                        intent.putExtra("Type", 6);
                        // The formatter may use a comma as the decimal separator, so a comma is
                        // turned into a dot before the amount goes to the card reader; for
                        // example, 12,50 becomes 12.50.
                        intent.putExtra("amount", etdAmountEntry.getText().toString().replace(',', '.'));
                        // REQUEST_WITHDRAW routes the card result to the withdrawal task in
                        // onActivityResult.
                        startActivityForResult(intent, REQUEST_WITHDRAW);
                    }

                } else if (whichOption.equalsIgnoreCase("TOPUP")){
                    if (etdAmountEntry.getText().toString().replaceAll("[^1-9]", "").isEmpty()) {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Enter valid amount");
                        return;

                    } else {
                        Intent intent = new Intent(HomeScreen_prepaid.this, SwingCardActivity.class);
                        intent.putExtra("Type", 6);
                        intent.putExtra("amount", etdAmountEntry.getText().toString().replace(',', '.'));
                        startActivityForResult(intent, REQUEST_TOPUP);
                    }
                }
                // Dismissal comes after the card read is started; an invalid amount returns
                // earlier, so the dialog stays up for a correction.
                dialogShowAmountEntryForWithDrawalAndTopUp.dismiss();
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowAmountEntryForWithDrawalAndTopUp.dismiss();
            }
        });

        dialogShowAmountEntryForWithDrawalAndTopUp.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed card read sends nothing and shows nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Balance Enquiry
                case REQUEST_BALENQUIRY:
                    // The card read must return masked_pan, cardHolderName, ksn and track_data
                    // extras; ksn and track_data go into the request URL.
                    bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    ksn = bundle.getString("ksn");
                    track_data = bundle.getString("track_data");

                    Log.e("Card detail", masked_pan + " \n " + card_holder_name + "\n" + ksn);

                    // Transaction is set before execute, because the task reads it when building
                    // its URL on the background thread.
                    Transaction="GETBALANCE";

                    // Connectivity is checked before starting the task, so an offline device gets
                    // the message without the progress dialog.
                    if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                       new HomeScreen_prepaid.BalanceEnquiryService().execute();

                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));

                    }
                    break;

                // WITHDRAWL
                case REQUEST_WITHDRAW:
                    bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    ksn = bundle.getString("ksn");
                    track_data = bundle.getString("track_data");

                    Log.e("Card detail", masked_pan + " \n " + card_holder_name + "\n" + ksn);
                    Transaction="WITHDRAWAL";
                    if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        // The withdrawal task copies the amount box text when it is constructed
                        // here, after the card read, so it takes the amount from the last amount
                        // dialog.
                        new HomeScreen_prepaid.withdrawlService().execute();

                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));

                    }
                    break;

                // TOP UP
                case REQUEST_TOPUP:
                    // This case declares a local Bundle, so the bundle field keeps whatever an
                    // earlier case stored.
                    Bundle bundle = data.getExtras();
                    masked_pan = bundle.getString("masked_pan");
                    card_holder_name = bundle.getString("cardHolderName");
                    ksn = bundle.getString("ksn");
                    track_data = bundle.getString("track_data");

                    Log.e("Card detail", masked_pan + " \n " + card_holder_name + "\n" + ksn);
                    Transaction="TOPUP";
                    if (BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                       new HomeScreen_prepaid.TopupService().execute();

                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));

                    }
                    break;
                default :
                    break;

            }
        }

    }

    // BAL Enquiry
    private class BalanceEnquiryService extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog also acts as a flag: onPostExecute handles the reply only while it
         * is still showing.
         */
        private ProgressDialog dialog;
        /**
         * URL is a per-task field that doInBackground extends with query parameters, so each
         * execution needs a new task object.
         */
        private String URL = ConstantDeclaration.url + "?TranType=TRANSACTION";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Cancellation is turned off so the user cannot leave the progress dialog while
                // the request is in flight.
                dialog = ProgressDialog.show(HomeScreen_prepaid.this, "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();

            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                ServiceHandler sh = new ServiceHandler();
                // add parameter
                try {
                    // Each value is trimmed and URL-encoded with UTF-8, so spaces and symbols in
                    // track data or ids survive the query string.
                    URL += "&StrPriTransaction=" + URLEncoder.encode(Transaction.toString().trim(), "UTF-8");
                    URL += "&MerchantID=" + URLEncoder.encode(merchant_id.toString().trim(), "UTF-8");
                    URL += "&TerminalID=" + URLEncoder.encode(terminal_id.toString().trim(), "UTF-8");
                    URL += "&KSN=" + URLEncoder.encode(ksn.toString().trim(), "UTF-8");
                    URL += "&Track=" + URLEncoder.encode(track_data.toString().trim(), "UTF-8");
                    // A balance enquiry sends the Amount parameter with an empty value.
                    URL += "&Amount=" ;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reply is stored in the shared jsonStr field as well as returned, and
                // onPostExecute reads the field.
                jsonStr = sh.makeServiceCall(HomeScreen_prepaid.this, URL, 1);

                Log.e("Response: ", "> " + jsonStr);
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply is handled only while the progress dialog is still showing, and the dialog
            // is dismissed after the result or error dialog is raised.
            if (dialog.isShowing()) {


                // A null or empty reply is reported as a connection problem if the device is
                // offline at this point, and as a generic error otherwise.
                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {

                    // isJSONValid also accepts a JSON array, but building a JSONObject from an
                    // array then throws JSONException and lands in the generic error below.
                    Boolean isJsonString = isJSONValid(jsonStr);

                    if (isJsonString) { //Response is json string
                        JSONObject _jObject = null;
                        try {
                            _jObject = new JSONObject(jsonStr);
                            // getString throws if "status" or "Msg" is missing, which also ends in
                            // the generic error dialog.
                            Status = _jObject.getString("status");
                            Failmsg = _jObject.getString("Msg");

                            Log.e("status", "" + Status);
                            Log.e("Message", "" + Failmsg);

                            // Only the status "0" counts as success; any other value, including a
                            // missing-but-empty one, shows the failure dialog with Msg as its
                            // text.
                            if (Status.equalsIgnoreCase("0")) {
                               showSuccessOrFail(Failmsg, "success", "BalanceEnquiry");

                            } else {
                               showSuccessOrFail(Failmsg, "fail", "BalanceEnquiry");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                    }

                } else {
                    if (!BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                    }
                }
                dialog.dismiss();
            }
        }
    }

    // Withdraw
    private class withdrawlService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * This initializer runs when the task is constructed in onActivityResult, so the amount is
         * fixed at that moment. A comma separator becomes a dot, so 1.234,56 style input is not
         * expected; the formatter only produces digits and one separator.
         */
        String etAmnt = etdAmountEntry.getText().toString().trim().replace(',', '.');
        /**
         * Holds the same base URL as the balance task; the withdrawal differs only in Transaction
         * and in sending a real Amount.
         */
        private String URL = ConstantDeclaration.url + "?TranType=TRANSACTION";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                dialog = ProgressDialog.show(HomeScreen_prepaid.this, "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();

            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                ServiceHandler sh = new ServiceHandler();
                // add parameter
                try {
                    URL += "&StrPriTransaction=" + URLEncoder.encode(Transaction.toString().trim(), "UTF-8");
                    URL += "&MerchantID=" + URLEncoder.encode(merchant_id.toString().trim(), "UTF-8");
                    URL += "&TerminalID=" + URLEncoder.encode(terminal_id.toString().trim(), "UTF-8");
                    URL += "&KSN=" + URLEncoder.encode(ksn.toString().trim(), "UTF-8");
                    URL += "&Track=" + URLEncoder.encode(track_data.toString().trim(), "UTF-8");
                    // The amount is the decimal string with a dot separator, for example 150.00.
                    URL += "&Amount=" + URLEncoder.encode(etAmnt, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonStr = sh.makeServiceCall(HomeScreen_prepaid.this, URL, 1);

                Log.e("Response: ", "> " + jsonStr);
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {


                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {

                    Boolean isJsonString = isJSONValid(jsonStr);

                    if (isJsonString) { //Response is json string
                        JSONObject _jObject = null;
                        try {
                            _jObject = new JSONObject(jsonStr);
                            Status = _jObject.getString("status");
                            Failmsg = _jObject.getString("Msg");

                            Log.e("status", "" + Status);
                            Log.e("Message", "" + Failmsg);

                            if (Status.equalsIgnoreCase("0")) {
                               // "Withdraw" picks the withdrawal title and the amount-based
                               // success text in showSuccessOrFail.
                               showSuccessOrFail(Failmsg, "success", "Withdraw");

                            } else {
                               showSuccessOrFail(Failmsg, "fail", "Withdraw");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                    }

                } else {
                    if (!BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                    }
                }
                dialog.dismiss();
            }
        }
    }
    // Top Up
    private class TopupService extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        /**
         * Reads the amount at construction, just as the withdrawal task does, so the value entered
         * before the card read is the one sent.
         */
        String etAmnt = etdAmountEntry.getText().toString().trim().replace(',', '.');
        private String URL = ConstantDeclaration.url + "?TranType=TRANSACTION";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                dialog = ProgressDialog.show(HomeScreen_prepaid.this, "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();

            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                ServiceHandler sh = new ServiceHandler();
                // add parameter
                try {
                    URL += "&StrPriTransaction=" + URLEncoder.encode(Transaction.toString().trim(), "UTF-8");
                    URL += "&MerchantID=" + URLEncoder.encode(merchant_id.toString().trim(), "UTF-8");
                    URL += "&TerminalID=" + URLEncoder.encode(terminal_id.toString().trim(), "UTF-8");
                    URL += "&KSN=" + URLEncoder.encode(ksn.toString().trim(), "UTF-8");
                    URL += "&Track=" + URLEncoder.encode(track_data.toString().trim(), "UTF-8");
                    URL += "&Amount=" + URLEncoder.encode(etAmnt, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonStr = sh.makeServiceCall(HomeScreen_prepaid.this, URL, 1);

                Log.e("Response: ", "> " + jsonStr);
                return jsonStr;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {


                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {

                    Boolean isJsonString = isJSONValid(jsonStr);

                    if (isJsonString) { //Response is json string
                        JSONObject _jObject = null;
                        try {
                            _jObject = new JSONObject(jsonStr);
                            Status = _jObject.getString("status");
                            Failmsg = _jObject.getString("Msg");

                            Log.e("status", "" + Status);
                            Log.e("Message", "" + Failmsg);

                            if (Status.equalsIgnoreCase("0")) {
                                // "Topup" matches the first success branch in showSuccessOrFail,
                                // which shows the entered amount and the new balance.
                                showSuccessOrFail(Failmsg, "success", "Topup");

                            } else {
                                showSuccessOrFail(Failmsg, "fail", "Topup");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                    }

                } else {
                    if (!BasicFunctions.isInternetAvailable(HomeScreen_prepaid.this)) {
                        // Offline failures here use showCancelMessageDialog, whereas the other two
                        // tasks use showMessageDialog.
                        ConstantDeclaration.showCancelMessageDialog(HomeScreen_prepaid.this, getResources().getString(R.string.net_connection_unavailable));
                    } else {
                        ConstantDeclaration.showMessageDialog(HomeScreen_prepaid.this, "Something went wrong");
                    }
                }
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array, and false only
     * when both parses fail.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                // Only reached after the object parse has failed; an array such as [1,2] makes the
                // method return true.
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to views
        // inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Turns the box into a cash-register style amount field: digits push in from the right, and
     * the text is always rebuilt with exactly two digits after the locale's decimal separator.
     */
    public void amountToDecimal(final EditText editText) {

        // The separator comes from the device locale, so it is a dot in some locales and a comma
        // in others; the submit handler and tasks later turn a comma into a dot.
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols(getResources().getConfiguration().locale);
        final char separator = dfs.getDecimalSeparator();
        // Accepts one to seven digits, the separator, then exactly two digits, for example
        // 1234.50; the separator sits inside a character class, so a dot is taken literally.
        regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        // Matches amounts that start with zeros followed by more digits, such as 05.21, which
        // regex alone would accept, so they are normalised as well.
        regexPaste = Pattern.compile("^([0]+\\d{1,6}["+ separator +"]\\d{2})$");

        // An empty box is seeded with 0, the separator and 00, giving the rebuild below a starting
        // value to shift digits into.
        if (editText.getText().toString().equals("")) {
            editText.setText("0" + separator + "00");
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Text is rebuilt when it is not a settled amount or has a leading zero. Setting
                // the rebuilt text fires this listener again, but the result then matches regex
                // and not regexPaste, so the second pass only moves the cursor.
                if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {
                    // Keeps only the digits, so the old separator position is dropped and the
                    // value is read as a count of hundredths.
                    String coins = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder builder = new StringBuilder(coins);
                    // Drops leading zeros while more than three digits remain. For example, typing
                    // 5 after 0.00 gives 0005, which shrinks to 005.
                    while (builder.length() > 3 && builder.charAt(0) == '0') {
                        builder.deleteCharAt(0);
                    }
                    // Pads on the left to at least three digits so there is always one whole digit
                    // and two decimals. For example, deleting from 5.21 leaves 52, which becomes
                    // 052.
                    while (builder.length() < 3) {
                        builder.insert(0, '0');
                    }
                    // Puts the separator before the last two digits: 005 becomes 0.05, 052 becomes
                    // 0.52, and 521 becomes 5.21.
                    builder.insert(builder.length() - 2, separator);
                    editText.setText(builder.toString());
                }
                // Moves the cursor to the end after every change, so new digits are always added
                // on the right.
                editText.setSelection(editText.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * The balance parameter carries the server's Msg text, shown as the balance on success and as
     * the error text on failure. CallFrom must be "Topup", "Withdraw" or "BalanceEnquiry" to get a
     * success text.
     */
    public void showSuccessOrFail(String balance, String result, String CallFrom) {
        //Iniate dialog object
        final Dialog dialog2 = new Dialog(HomeScreen_prepaid.this);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Setting the view of the dialog to our custom layout
        dialog2.setContentView(R.layout.dialog_withdrawal_sucess_fail);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog2.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog2.setCanceledOnTouchOutside(false);

        dialogTitle = (TextView) dialog2.findViewById(R.id.txtMainTitle);
        textMessage = (TextView) dialog2.findViewById(R.id.txtWithdrawMoney);
        txtNewBalance = (TextView) dialog2.findViewById(R.id.txtNewBalance);
        txtSuccessorFail = (TextView) dialog2.findViewById(R.id.txtSuccessorFail);
        // The title comes from CallFrom alone, so any value other than withdraw or balance gets
        // the "Top Up" title.
        if (CallFrom.equalsIgnoreCase("Withdraw")){
            dialogTitle.setText("Withdrawal");
        } else if (CallFrom.equalsIgnoreCase("BalanceEnquiry")){
            dialogTitle.setText("Balance");
        } else {
            dialogTitle.setText("Top Up");
        }

        // Top-up and withdrawal success texts repeat the amount box text, which is in the locale's
        // format, for example 150,00 with a comma separator.
        if (result.equalsIgnoreCase("success")  && CallFrom.equalsIgnoreCase("Topup")){
            txtSuccessorFail.setText("Success!");
            textMessage.setText("Top Up of Rs:" + etdAmountEntry.getText().toString() + " is successful!");
            txtNewBalance.setText("Your new balance is"+ balance);
        } else if (result.equalsIgnoreCase("success") && CallFrom.equalsIgnoreCase("Withdraw")) {
            txtSuccessorFail.setText("Success!");
            textMessage.setText("Withdrawal of Rs:" + etdAmountEntry.getText().toString() + " is successful!");
            txtNewBalance.setText("Your new balance is"+ balance);
        } else if (result.equalsIgnoreCase("success") && CallFrom.equalsIgnoreCase("BalanceEnquiry")) {
            txtSuccessorFail.setText("Success!");
            textMessage.setText("Your current balance is  Rs:"+ balance);
            txtNewBalance.setVisibility(View.GONE);
        } else {
            // Every case not matched above, including any non-success result, shows "Failed!" with
            // the server message and hides the balance line.
            txtSuccessorFail.setText("Failed!");
            textMessage.setText(balance);
            txtNewBalance.setVisibility(View.GONE);
        }

        // The dialogCancel field is repointed to this dialog's icon, replacing the reference set
        // by the amount dialog.
        dialogCancel = (ImageView) dialog2.findViewById(R.id.cancelDialogView);
        Button btnOkay = (Button) dialog2.findViewById(R.id.btnSubmit);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the OK button and the cancel icon just close the result dialog; the screen
                // stays on the menu for the next operation.
                dialog2.dismiss();

            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog2.dismiss();

            }
        });

        //Display the dialog
        dialog2.show();
    }

}
