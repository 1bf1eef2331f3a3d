/*
 * Drives a three-step money-transfer screen built from three stacked panels: the sender mobile
 * number on view1, that sender's beneficiary list on view2, and the amount and remark for the
 * chosen beneficiary on view3. Each server call runs in an AsyncTask that stores the raw reply in
 * a field and reads it back in onPostExecute on the main thread. BeneficiaryView fills the list
 * from a JSON array, processingFee splits a "|"-separated fee reply into a confirmation dialog,
 * and that dialog's confirm button starts Transaction and builds the receipt dialog. The receipt
 * dialog's text views must already be assigned when Transaction finishes, and the back key and
 * back buttons move between the panels.
 */
package com.selneno.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnetor.R;
import com.selneno.utils.Beneficiary;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.HttpClientConstant;
import com.selneno.utils.SaveUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for its own buttons, so one onClick tells them apart
 * by view id; the list rows, the back key and the dialog buttons use their own anonymous
 * listeners.
 */
public class FragmentDMTTransactionScreen extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so the key listener and the panel lookups can use it after
     * onCreateView returns.
     */
    View view;
    EditText etdMobileSen, etdMobileBen;
    EditText etTxnAmt;
    EditText ettxnSenMobNo, ettxnamt, etRemark;
    TextView txtBack, txtConfirmamt, txtBackamt, txtConfirm, btnSubmit, transScreenHeader;
    TextView tvsenmobtxn, tvbenametxn, tvaccnotxn, etsenmobtxn, etbenametxn, etaccnotxn;
    TextView transSubHeader, benlistHeaderText, benlistSubHeader, amtScreenHeader, amtScreenSubHeader;
    TextView infoText;

    ListView Listtransactionben;
    String MESSAGE;
    /**
     * jsonStr holds the raw beneficiary reply; jsonStr1 is shared by processingFee and
     * Transaction, so each of them overwrites what the other stored.
     */
    String jsonStr, jsonStr1;
    String senMob, SenName, benMob, benName, txnAmt, txnid;
    /**
     * Receipt dialog fields; they are assigned in the confirm click and written by
     * Transaction.onPostExecute, which relies on that assignment having happened first.
     */
    TextView SenMob, SenNam, BenMob, BenName, TxtId, TxtAmt;
    /**
     * Parts of the fee reply, set by processingFee and shown in the confirmation dialog.
     */
    String totalProcessingfees, processingFees, serviceTax, IMPS;
    /**
     * Progress dialog used by BeneficiaryView; processingFee and Transaction each keep their own
     * in a private field.
     */
    Dialog dialog;
    /**
     * Panels for the sender, beneficiary list and amount steps; exactly one of them is made
     * visible at a time.
     */
    View view1, view2, view3;
    public static String strMobileNumber;
    Typeface font;
    /**
     * Four lists filled in the same loop so index i refers to one beneficiary in each; the adapter
     * depends on that alignment.
     */
    ArrayList<Beneficiary> lstBeneficiary = new ArrayList<Beneficiary>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> AccNo = new ArrayList<>();
    ArrayList<String> MMID = new ArrayList<>();
    /**
     * The confirmation dialog is built when the fee reply arrives and the receipt dialog when the
     * transfer is confirmed.
     */
    Dialog confiramtionDialog, confirmationDialogRec, confiramtionDialogProc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and false, so the layout is not attached here and the returned
        // view is what the fragment shows.
        view = inflater.inflate(R.layout.transactions_screens, null, false);
        // The font is loaded from assets once and applied to each text view below.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

        // A tap on empty space of the root hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity());
            }
        });

        infoText = (TextView) view.findViewById(R.id.infoText);
        infoText.setTypeface(font);

        amtScreenSubHeader = (TextView) view.findViewById(R.id.amtScreenSubHeader);
        amtScreenSubHeader.setTypeface(font);

        amtScreenHeader = (TextView) view.findViewById(R.id.amtScreenHeader);
        amtScreenHeader.setTypeface(font);

        benlistSubHeader = (TextView) view.findViewById(R.id.benlistSubHeader);
        benlistSubHeader.setTypeface(font);

        ettxnSenMobNo = (EditText) view.findViewById(R.id.ettxnSenMobNo);
        ettxnSenMobNo.setTypeface(font);

        transSubHeader = (TextView) view.findViewById(R.id.transSubHeader);
        transSubHeader.setTypeface(font);

        benlistHeaderText = (TextView) view.findViewById(R.id.benlistHeaderText);
        benlistHeaderText.setTypeface(font);

        btnSubmit = (TextView) view.findViewById(R.id.btnNext);
        btnSubmit.setTypeface(font);
        btnSubmit.setOnClickListener(this);

        transScreenHeader = (TextView) view.findViewById(R.id.transScreenHeader);
        transScreenHeader.setTypeface(font);

        tvsenmobtxn = (TextView) view.findViewById(R.id.tvsenmobtxn);
        // Row labels are set from code rather than from the layout.
        tvsenmobtxn.setText("Sender");
        tvsenmobtxn.setTypeface(font);
        etsenmobtxn = (TextView) view.findViewById(R.id.etsenmob);
        etsenmobtxn.setTypeface(font);

        tvbenametxn = (TextView) view.findViewById(R.id.tvbenmobtxn);
        tvbenametxn.setText("Beneficiary");
        tvbenametxn.setTypeface(font);
        tvaccnotxn = (TextView) view.findViewById(R.id.tvamounttxn);
        tvaccnotxn.setText("Account Number");
        tvaccnotxn.setTypeface(font);

        etbenametxn = (TextView) view.findViewById(R.id.etbename);
        etbenametxn.setTypeface(font);

        etaccnotxn = (TextView) view.findViewById(R.id.etaccno);
        etaccnotxn.setTypeface(font);

        ettxnamt = (EditText) view.findViewById(R.id.ettxnamt);
        ettxnamt.setTypeface(font);
        etRemark = (EditText) view.findViewById(R.id.etRemark);
        etRemark.setTypeface(font);

        txtBackamt = (TextView) view.findViewById(R.id.txtBackamt);
        txtBackamt.setOnClickListener(this);

        txtConfirmamt = (TextView) view.findViewById(R.id.txtConfirmamt);
        txtConfirmamt.setOnClickListener(this);

        // The root must be focusable and hold focus, or the key listener below never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back walks one panel back: from the list to the sender step with inputs cleared,
                // and from the amount step to the list.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (view2.getVisibility() == View.VISIBLE) {
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (view3.getVisibility() == View.VISIBLE) {
                        view1.setVisibility(View.GONE);
                        view2.setVisibility(View.VISIBLE);
                        view3.setVisibility(View.GONE);
                        // Same as the on-screen back button: the sender number stays for the list.
                        txtBackamt.performClick();
                    } else if (view1.getVisibility() == View.VISIBLE) {
                        // Returning false on the first panel lets the hosting activity handle back
                        // as usual.
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        // The panels are looked up after the key listener is set; that is enough because the
        // listener only reads them when a key arrives, after onCreateView has finished.
        view1 = view.findViewById(R.id.includetxnfirstscreem);
        view2 = view.findViewById(R.id.includeTxnView);
        view3 = view.findViewById(R.id.includeTxnamount);


        // The screen always opens on the sender step.
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);

        Listtransactionben = (ListView) view.findViewById(R.id.listtransactionben);
        txtBack = (TextView) view.findViewById(R.id.txtBack);
        txtBack.setOnClickListener(this);

        // Choosing a beneficiary moves to the amount step and copies the sender and beneficiary
        // into its labels.
        Listtransactionben.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);

                // getItem returns the Beneficiary at the same index as the row, as MyItemAdapter
                // keeps the lists aligned.
                Beneficiary sender = (Beneficiary) parent.getAdapter().getItem(position);
                // The ": " prefix stays in these labels; Transaction removes the colon again
                // before sending the account number.
                etsenmobtxn.setText(": " + ettxnSenMobNo.getText().toString().trim());
                etbenametxn.setText(": " + sender.getBeneficaryName());
                etaccnotxn.setText(": " + sender.getBeneficaryAccount());

            }

        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id among the next, list-back, confirm-amount and amount-back buttons.
        int i = v.getId();
        if (i == R.id.btnNext) {
            // The length is counted before trimming, so any text of ten or more characters starts
            // the lookup; nine or fewer show the message.
            if (!((ettxnSenMobNo.getText().toString().trim() == null) || ettxnSenMobNo.getText().toString().length() < 10)) {
                new BeneficiaryView().execute();
            } else {
                MESSAGE = "Enter 10 digit sender mobile number";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
            }
        } else if (i == R.id.txtBack) {
            // Going back from the list only swaps panels; the sender number stays so the lookup
            // can be repeated.
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        } else if (i == R.id.txtConfirmamt) {
            // Checks run in order: empty amount, the exact text "0", then empty remark; only when
            // all pass does the fee lookup start.
            if (ettxnamt.getText().toString().isEmpty()) {
                MESSAGE = "Please enter Amount";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
            }
            else if (ettxnamt.getText().toString().equals("0")) {
                MESSAGE = "Please enter valid Amount";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
            } else if (etRemark.getText().toString().isEmpty()) {
                MESSAGE = "Please enter Remarks";
                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
            } else {
                // The fee lookup runs in the background; the confirmation dialog opens from its
                // onPostExecute, not here.
                new processingFee().execute();
                if (totalProcessingfees!=null)
                {
                }
            }
        } else if (i == R.id.txtBackamt) {
            // Going back from the amount step clears the copied labels and the typed amount and
            // remark.
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            etaccnotxn.setText("");
            etsenmobtxn.setText("");
            etbenametxn.setText("");
            ettxnamt.setText("");
            etRemark.setText("");
        }
    }

    /*
    * Fetches the beneficiary details of the sender
    * */
    public class BeneficiaryView extends AsyncTask<String, Void, String> {

        /**
         * Shows a non-cancelable progress dialog in the shared field; onPostExecute checks it is
         * still showing before using the reply.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request body is the trimmed sender mobile and the stored retailer code joined by
            // "|", with "" used when no code is saved, for example "9876543210|R01".
            HttpClientConstant hp = new HttpClientConstant();
            jsonStr = hp.getDataFromUrl(ettxnSenMobNo.getText().toString().trim() + "|" + SaveUtils.getRetailerCode("PREFERENCE", getActivity(), "RETAILERCODE", ""), "ViewBenDetails");
            Log.e("Response:", ">>" + jsonStr);
            if (jsonStr == "There is no beneficiary registered for this remitter.")
            {

            }
            // The result is passed through the jsonStr field, not the return value, so
            // onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String Name) {
            // The reply is used only while the progress dialog is still showing, and only when it
            // is not null or empty.
            if (dialog.isShowing()) {
                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
                    // A reply that is not JSON, such as a plain server message, is shown as a
                    // toast.
                    Boolean isJsonString = isJSONValid(jsonStr);
                    if (isJsonString.booleanValue()) {
                        try {
                            // A reply that is a JSON object passes isJSONValid but fails here; the
                            // JSONException is caught and nothing changes on screen.
                            JSONArray _jArr = new JSONArray(jsonStr);
                            Log.e("array", "" + _jArr);

                            // Replaces the lists before filling them, so results from an earlier
                            // lookup do not stay mixed in.
                            clearBenView();
                            // With an empty array no adapter is set and the screen stays on the
                            // sender step.
                            if (_jArr.length() > 0) {

                                for (int i = 0; i < _jArr.length(); i++) {

                                    JSONObject _jObject = _jArr.getJSONObject(i);

                                    // getString throws if any key is missing; the catch below then
                                    // stops the loop, and the adapter is never set for that reply.
                                    lstBeneficiary.add(new Beneficiary(_jObject.getString("BeneficaryName"), _jObject.getString("BeneficaryMobile"),
                                            _jObject.getString("BeneficaryMMID"), _jObject.getString("BeneficaryAccount"), _jObject.getString("BeneficaryIFSCCode"),
                                            _jObject.getString("txntype"), _jObject.getString("PayButton"), _jObject.getString("BenDelete")));

                                    name.add(_jObject.getString("BeneficaryName"));
                                    AccNo.add(_jObject.getString("BeneficaryAccount"));
                                    // The MMID list is filled from the IFSC code field; it is the
                                    // third text on each row.
                                    MMID.add(_jObject.getString("BeneficaryIFSCCode"));
                                }

                                // The adapter gets the lists just filled, and the list panel is
                                // shown only after it is set.
                                MyItemAdapter adapter = new MyItemAdapter(getActivity(), name, AccNo, MMID, lstBeneficiary);
                                Listtransactionben.setAdapter(adapter);
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.VISIBLE);
                                view3.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), jsonStr, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Closes the progress dialog on every path through the handling above.
            dialog.dismiss();
            if (dialog.isShowing()) {
                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
                    Boolean isJsonString = isJSONValid(jsonStr);
                    if (isJsonString.booleanValue()) {
                        try {
                            JSONArray _jArr = new JSONArray(jsonStr);
                            Log.e("array", "" + _jArr);

                            clearBenView();
                            if (_jArr.length() > 0) {

                                for (int i = 0; i < _jArr.length(); i++) {

                                    JSONObject _jObject = _jArr.getJSONObject(i);

                                    lstBeneficiary.add(new Beneficiary(_jObject.getString("BeneficaryName"), _jObject.getString("BeneficaryMobile"),
                                            _jObject.getString("BeneficaryMMID"), _jObject.getString("BeneficaryAccount"), _jObject.getString("BeneficaryIFSCCode"),
                                            _jObject.getString("txntype"), _jObject.getString("PayButton"), _jObject.getString("BenDelete")));

                                    name.add(_jObject.getString("BeneficaryName"));
                                    AccNo.add(_jObject.getString("BeneficaryAccount"));
                                    MMID.add(_jObject.getString("BeneficaryIFSCCode"));
                                }

                                MyItemAdapter adapter = new MyItemAdapter(getActivity(), name, AccNo, MMID, lstBeneficiary);
                                Listtransactionben.setAdapter(adapter);
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.VISIBLE);
                                view3.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), jsonStr, Toast.LENGTH_LONG).show();
                    }
                }
            }
            dialog.dismiss();

        }
    }

    /*
    * Fetches the processing fee and shows the confirmation dialog
    * */
    private class processingFee extends AsyncTask<Void, Void, Void> {
        /**
         * Own progress dialog, separate from the fragment's shared one.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpClientConstant hp = new HttpClientConstant();
            // Sends only the trimmed amount text, for example "500", and keeps the reply in
            // jsonStr1.
            jsonStr1 = hp.getDataFromUrl(ettxnamt.getText().toString().trim(), "GetProcessingFee");
            Log.e("Response: ", "> " + jsonStr1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dialog.isShowing()) {
                try {
                    // The reply is split on "|" into four fields in order: total fees, processing
                    // fees, service tax and IMPS. With fewer fields, or a null reply, a message is
                    // shown and no confirmation dialog opens.
                    totalProcessingfees = jsonStr1.split("\\|")[0];
                    Log.e("sss", "" + totalProcessingfees);
                    processingFees = jsonStr1.split("\\|")[1];
                    serviceTax = jsonStr1.split("\\|")[2];
                    IMPS = jsonStr1.split("\\|")[3];
                }catch (Exception e){
                    dialog.dismiss();
                    ConstantDeclaration.showMessageDialog(getActivity(), "Unable to fetch processing fee. Please try again.");
                    return;
                }
                // The progress dialog is closed before the confirmation dialog opens.
                dialog.dismiss();
                confiramtionDialogProc = new Dialog(getActivity());
                confiramtionDialogProc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confiramtionDialogProc.setContentView(R.layout.dialog_transaction_confirm);
                confiramtionDialogProc.setCancelable(false);

                // These ids belong to the confirmation layout and are looked up in the dialog, not
                // in the fragment view.
                TextView etname = (TextView) confiramtionDialogProc.findViewById(R.id.etsenmobtxn);
                TextView etbenname = (TextView) confiramtionDialogProc.findViewById(R.id.etbemob);
                TextView etaccno = (TextView) confiramtionDialogProc.findViewById(R.id.etbenaccno);
                TextView etamt = (TextView) confiramtionDialogProc.findViewById(R.id.etamount);

                TextView etprocfee1 = (TextView) confiramtionDialogProc.findViewById(R.id.etprocfee1);
                TextView etprocfee2 = (TextView) confiramtionDialogProc.findViewById(R.id.etprocfee2);
                TextView etprocfee3 = (TextView) confiramtionDialogProc.findViewById(R.id.etprocfee3);
                TextView etprocfee4 = (TextView) confiramtionDialogProc.findViewById(R.id.etprocfee4);


                // The sender gets its ": " prefix here, while the beneficiary name and account
                // below are copied from labels that already have one.
                etname.setText(": " + ettxnSenMobNo.getText().toString());
                etbenname.setText(etbenametxn.getText().toString());
                etaccno.setText(etaccnotxn.getText().toString());
                etamt.setText(": " + ettxnamt.getText().toString());

                etprocfee1.setText(": " + totalProcessingfees);
                etprocfee2.setText(": " + processingFees);
                etprocfee3.setText(": " + serviceTax);
                etprocfee4.setText(": " + IMPS);
                // Closing the dialog leaves the amount step as it is, so the user can edit and
                // confirm again.
                ImageView cancelDialogView = (ImageView) confiramtionDialogProc.findViewById(R.id.cancelDialogView);
                cancelDialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confiramtionDialogProc.dismiss();
                    }
                });

                // Confirm starts the transfer and builds the receipt dialog that Transaction fills
                // and shows.
                TextView txtConfirm = (TextView) confiramtionDialogProc.findViewById(R.id.txtConfirm);
                txtConfirm.setTypeface(font);
                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Transaction is started before the receipt views are assigned; its
                        // onPostExecute is posted to the main thread and cannot run until this
                        // click handler returns, so SenMob and the other fields are set by then.
                        new Transaction().execute();
                        confiramtionDialogProc.dismiss();

                        // Receipt dialog; its fields are filled in once the transaction completes
                        confirmationDialogRec = new Dialog(getActivity());
                        confirmationDialogRec.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmationDialogRec.setContentView(R.layout.dialog_transaction_receipt);
                        confirmationDialogRec.setCancelable(false);

                        // These fields are what Transaction.onPostExecute writes; if the receipt
                        // were built anywhere else they would still be null when it runs.
                        SenMob = (TextView) confirmationDialogRec.findViewById(R.id.etsenmob1);
                        SenNam = (TextView) confirmationDialogRec.findViewById(R.id.etsennam);
                        BenMob = (TextView) confirmationDialogRec.findViewById(R.id.etbenmob1);
                        BenName = (TextView) confirmationDialogRec.findViewById(R.id.etbennam);
                        TxtId = (TextView) confirmationDialogRec.findViewById(R.id.ettxnid);
                        TxtAmt = (TextView) confirmationDialogRec.findViewById(R.id.ettxnamtrec);
                        ImageView cancelDialogView = (ImageView) confirmationDialogRec.findViewById(R.id.cancelDialogView2);
                        cancelDialogView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmationDialogRec.dismiss();
                            }
                        });
                        TextView Done = (TextView) confirmationDialogRec.findViewById(R.id.Done);

                        // Done closes the receipt, clears every input and label and returns to the
                        // sender step.
                        Done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmationDialogRec.dismiss();
                                ettxnSenMobNo.setText("");
                                view1.setVisibility(View.VISIBLE);
                                view2.setVisibility(View.GONE);
                                view3.setVisibility(View.GONE);
                                clearTransactionView();

                            }
                        });

                    }
                });

                // Back in the confirmation dialog only closes it, like the cancel icon.
                TextView txtBack = (TextView) confiramtionDialogProc.findViewById(R.id.txtBackamtcon);
                txtBack.setTypeface(font);
                txtBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confiramtionDialogProc.dismiss();
                    }
                });
                // The dialog opens only when all four fee parts were read; the catch above returns
                // before this point.
                confiramtionDialogProc.show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class Transaction extends AsyncTask<Void, Void, Void> {

        /**
         * Own progress dialog; the checks below act only while it is showing.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpClientConstant hp = new HttpClientConstant();
            // Fields are joined by "|" in this order: sender mobile, account label with ":"
            // removed, amount, the literal TXN_TYPE, login code and untrimmed remark; the label ":
            // 001122" becomes "001122", giving for example "9876543210|001122|500|TXN_TYPE|<login
            // code>|rent".
            jsonStr1 = hp.getDataFromUrl(ettxnSenMobNo.getText().toString().trim() + "|" + etaccnotxn.getText().toString().replace(":", "").trim() + "|" + ettxnamt.getText().toString().replace(":", "").trim() + "|" + "TXN_TYPE" + "|" + SaveUtils.getLoginCode("PREFERENCE", getActivity(), "LOGIN_CODE", null)+ "|"+etRemark.getText().toString(), "ProccessDMTTxn");
            Log.e("Response: ", "> " + jsonStr1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Known failure texts are matched ignoring case before the reply is treated as a
                // receipt.
                if (dialog.isShowing()) {
                    // An invalid account only shows a toast and keeps the amount step, so the user
                    // can go back and choose another beneficiary.
                    if (jsonStr1.equalsIgnoreCase("Please enter valid Benificiary Account number.")) {
                        Toast.makeText(getActivity(), "Please enter valid Benificiary Account number.", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else if (jsonStr1.equalsIgnoreCase("No Response From Server")) {
                        Toast.makeText(getActivity(), "No Response From Server.", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (jsonStr1.equalsIgnoreCase("your Transation is Timeout")) {
                        Toast.makeText(getActivity(), "your Transation is Timeout.", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (jsonStr1.equalsIgnoreCase("your Transation is Decline with Response code 51 Balance=0")) {
                        Toast.makeText(getActivity(), "Transaction Declined!", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (jsonStr1.equalsIgnoreCase("your Transation is Decline with Response code 91 Balance=0")) {
                        Toast.makeText(getActivity(), "Transaction Declined!", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (jsonStr1.equalsIgnoreCase("Decline|Insufficient Balance")) {
                        Toast.makeText(getActivity(), "Insufficient Balance!", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (jsonStr1.equalsIgnoreCase("your Transation is Decline")) {
                        Toast.makeText(getActivity(), "your Transaction is Decline!", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        clearTransactionView();
                    } else if (jsonStr1 != null) {
                        senMob = jsonStr1.split("\\|")[0];
                        Log.e("No", "" + senMob);
                        SenName = jsonStr1.split("\\|")[1];
                        benMob = jsonStr1.split("\\|")[2];
                        benName = jsonStr1.split("\\|")[3];
                        txnAmt = jsonStr1.split("\\|")[4];
                        txnid = jsonStr1.split("\\|")[5];
                        // The seventh field goes to the home activity; with fewer than seven
                        // fields the index throws and the catch below shows the raw reply.
                        ActivityHomeScreen.transactionBalance(jsonStr1.split("\\|")[6]);

                        SenMob.setText(" : " + senMob);
                        SenNam.setText(" : " + SenName);
                        BenMob.setText(" : " + benMob);
                        BenName.setText(" : " + benName);
                        TxtAmt.setText(" : " + txnAmt);
                        TxtId.setText(" : " + txnid);

                        dialog.dismiss();
                        // The receipt dialog built in the confirm click is shown only after all of
                        // its fields are filled.
                        confirmationDialogRec.show();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                // Closes the progress dialog for every path, including replies that matched no
                // branch.
                dialog.dismiss();
            } catch (Exception e) {
                dialog.dismiss();
                Toast.makeText(getActivity(), jsonStr1 != null ? jsonStr1 : "No Response From Server.", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Binds the parallel name, account and code lists to rows; the Beneficiary list supplies the
     * object for a tapped row.
     */
    public class MyItemAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<String> Name = new ArrayList<>();
        ArrayList<String> AccNo = new ArrayList<>();
        ArrayList<String> MMID = new ArrayList<>();
        ArrayList<Beneficiary> lstSender;

        public MyItemAdapter(Context mContext, ArrayList<String> Name, ArrayList<String> AccNo, ArrayList<String> MMID, ArrayList<Beneficiary> lstSender) {
            this.mContext = mContext;
            this.Name = Name;
            this.AccNo = AccNo;
            this.MMID = MMID;
            this.lstSender = lstSender;
        }

        @Override
        public int getCount() {
            // The row count comes from the name list, so all four lists must have the same size.
            return Name.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the Beneficiary object at that position, not the row's text, which the item
            // click listener casts back.
            return lstSender.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's text views so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            TextView tvName, tvMobNo, tvMMID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when there is no recycled view; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_transaction_ben_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tvBenName);
                holder.tvMobNo = (TextView) convertView.findViewById(R.id.tvAccNo);
                holder.tvMMID = (TextView) convertView.findViewById(R.id.tvBMMID);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(Name.get(position));
            holder.tvMobNo.setText(AccNo.get(position));
            // The third column shows the code with a " - " prefix, for example " - ABCD0001234".
            holder.tvMMID.setText(" - " + MMID.get(position));
            return convertView;
        }
    }

    /**
     * Assigns new lists instead of clearing the old ones, so an adapter already attached keeps its
     * own lists until the new adapter replaces it.
     */
    private void clearBenView() {
        lstBeneficiary = new ArrayList<>();
        name = new ArrayList<>();
        AccNo = new ArrayList<>();
        MMID = new ArrayList<>();
    }

    /**
     * Clears the sender input, the amount and remark inputs and the three copied labels; used
     * after back from the list, after Done on the receipt and after a failed transfer.
     */
    private void clearTransactionView() {
        ettxnSenMobNo.setText("");
        ettxnamt.setText("");
        etsenmobtxn.setText("");
        etbenametxn.setText("");
        etaccnotxn.setText("");
        etRemark.setText("");
    }


    /**
     * Returns true when the text parses as either a JSON object or a JSON array, trying the object
     * form first.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // not an object, so check whether it is a valid JSON array
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                // Only text that fails both parses is reported as not JSON.
                return false;
            }
        }
        return true;
    }

}
