/*
 * Shows the terminal's last transaction for today. When a connection is available, an AsyncTask
 * sends "terminalID|LBQR|yyyy-MM-dd|0" under the name "FunThirdPartyGetTran" on a background
 * thread and keeps the reply in jsonStr. On the UI thread it then either fills the receipt views
 * or shows the server's message. The reply is '|'-delimited, with "00" in field 0 meaning success;
 * no connection or an empty reply shows the no-record text instead of the receipt.
 */
package com.zalnetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FragmentBQRLastTransactionReport extends Fragment {

    TextView txt_rrn_no, txt_TranDate, txt_terminal_id, txt_agent_id, txt_type, discount_amount, add_discount_amount;
    TextView txt_txn_amount, tv_no_record, unique_id;
    ClsRippleView btn_done;
    ScrollView sv_last_recoard;
    /**
     * Written in doInBackground and read in onPostExecute, where it holds the same value as
     * result.
     */
    String jsonStr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bqr_last_transactions, container, false);
        initializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initializeView(View view) {
        unique_id = (TextView) view.findViewById(R.id.unique_id);
        txt_TranDate = (TextView) view.findViewById(R.id.txt_TranDate);
        txt_terminal_id = (TextView) view.findViewById(R.id.txt_terminal_id);
        txt_agent_id = (TextView) view.findViewById(R.id.txt_agent_id);
        txt_type = (TextView) view.findViewById(R.id.txt_type);
        discount_amount = (TextView) view.findViewById(R.id.discount_amount);
        add_discount_amount = (TextView) view.findViewById(R.id.add_discount_amount);
        txt_rrn_no = (TextView) view.findViewById(R.id.txt_rrn_no);
        txt_txn_amount = (TextView) view.findViewById(R.id.txt_txn_amount);
        tv_no_record = (TextView) view.findViewById(R.id.tv_no_record);
        sv_last_recoard = (ScrollView) view.findViewById(R.id.sv_transaction_receipt);
        btn_done = (ClsRippleView) view.findViewById(R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // The request starts only from initializeView, so it runs once each time the view is
        // created.
        if (BasicFunctions.isInternetAvailable(getActivity())) {
            getLastReceipt();
        } else {
            tv_no_record.setVisibility(View.VISIBLE);
            tv_no_record.setText("No Internet Connection!");
            sv_last_recoard.setVisibility(View.GONE);
        }

    }

    /**
     * Expects at least eight '|' fields. Fields 1 to 5 go to unique_id, txt_agent_id,
     * txt_terminal_id, txt_TranDate and txt_txn_amount; field 6 is a comma list of type, discount
     * and additional discount; field 7 goes to txt_rrn_no. Example: "00|U1|A1|T1|D|10.00|S,0,0|R1"
     * fills every view. Fewer fields throw ArrayIndexOutOfBoundsException, which onPostExecute
     * catches.
     */
    public void setTextToField(String result) {
        unique_id.setText(result.split("\\|")[1]);
        txt_agent_id.setText(result.split("\\|")[2]);
        txt_terminal_id.setText(result.split("\\|")[3]);
        txt_TranDate.setText(result.split("\\|")[4]);
        txt_txn_amount.setText(result.split("\\|")[5]);
        String[] namesList = result.split("\\|")[6].split(",");
        txt_type.setText(namesList[0]);
        discount_amount.setText(namesList[1]);
        add_discount_amount.setText(namesList[2]);
        txt_rrn_no.setText(result.split("\\|")[7]);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void getLastReceipt() {
        new getMvisaLastReciept().execute();
    }

    private class getMvisaLastReciept extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpClient1 hp = new HttpClient1();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Locale.US keeps the digits ASCII whatever the device locale.
            String strDate = mdformat.format(calendar.getTime());

            // The terminal ID defaults to null when none is stored, and the reply is kept in
            // jsonStr as well as returned.
            jsonStr = hp.getDataFromUrl(LoyaltyApplication.getInstance(), SaveUtils.getTerminalID("PREFERENCE", getActivity(), "TERMINALID", null) + "|LBQR|" + strDate + "|0", "FunThirdPartyGetTran");
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null or empty reply shows tv_no_record with its layout text and hides the
                // receipt.
                if (jsonStr == null || jsonStr.isEmpty()) {
                    tv_no_record.setVisibility(View.VISIBLE);
                    sv_last_recoard.setVisibility(View.GONE);
                }else{
                    // Any status other than "00" shows field 1 as the message, and falls back to a
                    // generic string when field 1 is missing.
                    if (jsonStr.split("\\|")[0].equals("00")) {
                        setTextToField(result);
                    } else {
                        try {
                            MvisaUtilsCommonMethods.showMessageDialog(getActivity(), jsonStr.split("\\|")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MvisaUtilsCommonMethods.showMessageDialog(getActivity(), getString(R.string.something_went_wrong));
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("exceptionJsonTtype", e.getMessage());
            }
        }
    }
}
