/*
 * Fetches a transaction detail report for the terminal and merchant saved in preferences and lists
 * each transaction on screen. onCreate clears the six row lists, runs init to read the IDs, then
 * starts TransactionSummaryRequest, which sends them to the server off the UI thread and keeps the
 * raw reply in request_response. Back on the UI thread, fillLayout parses that JSON into the lists
 * and TransactionHistoryAdapter renders one row per entry. Each failure path ends in a dialog
 * whose OK button closes the screen.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionSummary extends Activity implements View.OnClickListener{

    private SharedPreferences preference;
    private String terminal_id, merchant_id, request_response;
    private static final String TAG = "SWIPEIT";

    /**
     * Six parallel lists: index i in each describes the same transaction, and fillLayout appends
     * to all six in one pass so their sizes stay equal. The adapter counts rows from
     * listOfCardNumbers and reads every list at that index.
     */
    ArrayList<String> listOfCardNumbers = new ArrayList<>();
    ArrayList<String> listOfAmounts = new ArrayList<>();
    ArrayList<String> listOfAuthCodes = new ArrayList<>();
    ArrayList<String> listOfBatchNos = new ArrayList<>();
    ArrayList<String> listOfTxnTypes = new ArrayList<>();
    ArrayList<String> listOfTranIDs = new ArrayList<>();

    ImageView imgLogo;
    TextView txtSaleTitle;

    RelativeLayout homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.void_list_new);

        txtSaleTitle = (TextView) findViewById(R.id.txtSaleTitle);
        txtSaleTitle.setText("Transaction Details Report");

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgLogo.setImageResource(R.drawable.transaction_batch_summery_icon);

        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        // fillLayout only appends, so clearing here makes each creation start from no rows.
        listOfCardNumbers.clear();
        listOfAmounts.clear();
        listOfAuthCodes.clear();
        listOfBatchNos.clear();
        listOfTxnTypes.clear();
        listOfTranIDs.clear();

        // init must run before the task is built, because its constructor captures terminal_id and
        // merchant_id as they are at that moment.
        init();
        try {
            if (BasicFunctions.isInternetAvailable(this)) {
                new TransactionSummaryRequest(terminal_id, merchant_id, "mPOS_", getResources().getString(R.string.app_verno)).execute();
            } else {
                ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.net_connection_unavailable));
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        // Bconfirm, relabelled "Back" in init, closes the screen just as the home button does.
        findViewById(R.id.Bconfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeButton:
                finish();
                break;
        }
    }

    /**
     * One report request. Its fields shadow the activity's and hold the values passed in; the
     * reply is written to the activity's request_response.
     */
    public class TransactionSummaryRequest extends AsyncTask<Void, Void, Void> {
        private CustomDialog myPd_bar;
        String terminal_id, merchant_id, mPOS_, app_ver;

        public TransactionSummaryRequest(String terminal_id, String merchant_id, String mPOS_, String app_ver) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.mPOS_ = mPOS_;
            this.app_ver = app_ver;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // onPreExecute already runs on the UI thread, so runOnUiThread executes this at
                // once and myPd_bar is set before onPostExecute dismisses it.
                TransactionSummary.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(TransactionSummary.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpClient1 hp = new HttpClient1();
                Log.e("HIS PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + mPOS_ + "|" + app_ver);
                // The payload joins the four values with "|": terminal "T1" and merchant "M1" give
                // "T1|M1|mPOS_|" followed by the version string. "mPOSgetDetailReport" names the
                // API method.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + mPOS_ + "|" + app_ver, "mPOSgetDetailReport");     // Call Of API
                Log.e("HIS Response: ", "> " + request_response);
            } catch (Exception exe) {

            }
            // A failure above is swallowed, leaving request_response unchanged, which is null on
            // this screen's only request; onPostExecute reports that as no records.
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed before any branch so it never covers the
                // result. A null reply, the "No Response From Server" text and any exception all
                // lead to the same "No Records found !" dialog.
                myPd_bar.dismiss();
                if (request_response != null) {
                    if (request_response.equalsIgnoreCase("No Response From Server")) {
                        showErrorMessageDialog(TransactionSummary.this, "No Records found !");
                    } else {
                        fillLayout(request_response);
                    }
                } else {
                    showErrorMessageDialog(TransactionSummary.this, "No Records found !");
                }
            } catch (Exception exe) {
                showErrorMessageDialog(TransactionSummary.this, "No Records found !");
            }
        }
    }

    /**
     * Non-cancelable, and OK always finishes the activity, so every error leaves this screen
     * instead of showing a partial or empty list.
     */
    private void showErrorMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void init() {
        Button mButton = (Button) findViewById(R.id.Bconfirm);
        mButton.setText("Back");
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        terminal_id = preference.getString("PTid", "Not Set");
        // The defaults differ: a missing terminal ID is sent as "Not Set" and a missing merchant
        // ID as "NA".
        merchant_id = preference.getString("PMid", "NA");
    }

    /**
     * Expects an object with a "tblRsp" array whose rows each carry Card_No, Amount, Auth_Code,
     * Batch_No, Txn_Type and Invoice_No. A missing key or malformed JSON shows the "No Records
     * found !" dialog, and the list is then not shown.
     */
    private void fillLayout(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("tblRsp");
            // An empty "tblRsp" array shows the error dialog but still falls through and attaches
            // an empty adapter behind it; the dialog's OK then closes the screen.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonSubObject = jsonArray.getJSONObject(i);
                    String strCardNo = jsonSubObject.getString("Card_No");
                    String strAmount = jsonSubObject.getString("Amount");
                    String strAuthCode = jsonSubObject.getString("Auth_Code");
                    String strBatchNo = jsonSubObject.getString("Batch_No");
                    String strTxnType = jsonSubObject.getString("Txn_Type");
                    String strTranID = jsonSubObject.getString("Invoice_No");
                    // All six keys are read before any list is touched, so a row missing a key
                    // throws first and the lists stay aligned, though rows added earlier remain.
                    listOfCardNumbers.add(strCardNo);
                    listOfAmounts.add(strAmount);
                    listOfAuthCodes.add(strAuthCode);
                    listOfBatchNos.add(strBatchNo);
                    listOfTxnTypes.add(strTxnType);
                    listOfTranIDs.add(strTranID);
                }
            } else {
                showErrorMessageDialog(TransactionSummary.this, "No Records found !");
            }
            // The adapter holds these same list objects, not copies.
            TransactionHistoryAdapter transactionHistoryAdapter = new TransactionHistoryAdapter(TransactionSummary.this, listOfCardNumbers, listOfAmounts, listOfAuthCodes, listOfBatchNos, listOfTxnTypes, listOfTranIDs);
            RelativeLayout rl_byList = (RelativeLayout) findViewById(R.id.rl_byList);
            // The list container becomes visible only after parsing succeeds; on an exception the
            // catch shows the dialog and the container stays as the layout left it.
            rl_byList.setVisibility(View.VISIBLE);
            ListView vlist = (ListView) findViewById(R.id.Lvoid);
            vlist.setAdapter(transactionHistoryAdapter);
        } catch (Exception exe) {
            showErrorMessageDialog(TransactionSummary.this, "No Records found !");
        }
    }

    /**
     * One row per index of the parallel lists, with the position doubling as the item ID. getItem
     * returns only the card number string for that row.
     */
    public class TransactionHistoryAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<String> listOfCardNumbers, listOfAmounts, listOfAuthCodes, listOfBatchNos, listOfTxnTypes, listOfTranIDs;

        public TransactionHistoryAdapter(Context mContext, ArrayList<String> listOfCardNumbers, ArrayList<String> listOfAmounts, ArrayList<String> listOfAuthCodes, ArrayList<String> listOfBatchNos, ArrayList<String> listOfTxnTypes, ArrayList<String> listOfTranIDs) {
            this.listOfCardNumbers = listOfCardNumbers;
            this.listOfAmounts = listOfAmounts;
            this.listOfAuthCodes = listOfAuthCodes;
            this.listOfBatchNos = listOfBatchNos;
            this.listOfTxnTypes = listOfTxnTypes;
            this.listOfTranIDs = listOfTranIDs;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return listOfCardNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return listOfCardNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView txtTransactionID, txtTransactionType, txtTransactionCardNumber, txtTransactionAmount, txtTransactionBatchNumber, txtTransactionAuthCode;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows recycled by the ListView come back as convertView with their ViewHolder in the
            // tag, so the six findViewById lookups run only when a row is first inflated.
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.voidlisttext, null);
                holder = new ViewHolder();
                holder.txtTransactionID = (TextView) convertView.findViewById(R.id.txtTransactionID);
                holder.txtTransactionType = (TextView) convertView.findViewById(R.id.txtTransactionType);
                holder.txtTransactionCardNumber = (TextView) convertView.findViewById(R.id.txtTransactionCardNumber);
                holder.txtTransactionAmount = (TextView) convertView.findViewById(R.id.txtTransactionAmount);
                holder.txtTransactionBatchNumber = (TextView) convertView.findViewById(R.id.txtTransactionBatchNumber);
                holder.txtTransactionAuthCode = (TextView) convertView.findViewById(R.id.txtTransactionAuthCode);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtTransactionID.setText("Invoice No : " + listOfTranIDs.get(position));
            holder.txtTransactionType.setText("Type : " + listOfTxnTypes.get(position));
            holder.txtTransactionCardNumber.setText("Card No : " + listOfCardNumbers.get(position));
            // The raw amount string passes through BasicFunctions.getRoundOffValue and gets a
            // rupee sign in front.
            holder.txtTransactionAmount.setText("₹ " + BasicFunctions.getRoundOffValue(listOfAmounts.get(position)));
            holder.txtTransactionBatchNumber.setText("Batch No : " + listOfBatchNos.get(position));
            holder.txtTransactionAuthCode.setText("Auth Code : " + listOfAuthCodes.get(position));
            return convertView;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
