/*
 * Shows a batch summary report for the stored terminal. initializeView binds the views and, when
 * online, starts an AsyncTask. The task fetches the report through HttpClient1 behind a progress
 * dialog and then fills five rows of type, count and amount plus a total row. The no-record view
 * replaces the report when offline, when the reply is empty or when parsing fails.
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

public class FragmentBQRSummaryReport extends Fragment {

    TextView tran_type1, tran_Amount1, tran_type2, tran_Amount2,tranType3, tranAmount3, tranType4, tranAmount4, tranType5,
            tranAmount5, totalAmt, tv_no_record, totalCount, count4,count3,count2, count1 ,count, count5;
    ClsRippleView btn_done;
    ScrollView sv_last_recoard;
    /**
     * Raw reply, written by the background task and read again in onPostExecute.
     */
    String jsonStr;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bqr_txn_summary_detail, container, false);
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
         tran_type1 = (TextView) view.findViewById(R.id.tran_type1);
         tran_Amount1 = (TextView) view.findViewById(R.id.tran_Amount1);
         tran_type2 = (TextView) view.findViewById(R.id.tran_type2);
         tran_Amount2 = (TextView) view.findViewById(R.id.tran_Amount2);
         tranType3 = (TextView) view.findViewById(R.id.tranType3);
         tranAmount3 = (TextView) view.findViewById(R.id.tranAmount3);
         tranType4 = (TextView) view.findViewById(R.id.tranType4);
         tranAmount4 = (TextView) view.findViewById(R.id.tranAmount4);
         tranType5 = (TextView) view.findViewById(R.id.tranType5);
         tranAmount5 = (TextView) view.findViewById(R.id.tranAmount5);
         totalAmt = (TextView) view.findViewById(R.id.totalAmt);
         totalCount = (TextView) view.findViewById(R.id.totalCount);
         count5 = (TextView) view.findViewById(R.id.count5);
         count4 = (TextView) view.findViewById(R.id.count4);
         count3 = (TextView) view.findViewById(R.id.count3);
         count2 = (TextView) view.findViewById(R.id.count2);
         count1 = (TextView) view.findViewById(R.id.count1);

        tv_no_record = (TextView) view.findViewById(R.id.tv_no_record);
        sv_last_recoard = (ScrollView) view.findViewById(R.id.sv_transaction_receipt);

        btn_done = (ClsRippleView) view.findViewById(R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        // Done passes the press to the activity's back handling.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getActivity().onBackPressed();
            }
        });
        // The request starts only when a connection exists; otherwise the no-record text is
        // replaced with the offline message.
        if (BasicFunctions.isInternetAvailable(getActivity())) {
            getLastSummaryReport();
        } else {
            tv_no_record.setVisibility(View.VISIBLE);
            tv_no_record.setText("No Internet Connection!");
            sv_last_recoard.setVisibility(View.GONE);
        }

    }

    private void getLastSummaryReport() {
        new getMvisaLastSummaryReport().execute();
    }

    private class getMvisaLastSummaryReport extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show already displays the dialog; making it non-cancelable keeps it up until
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpClient1 hp = new HttpClient1();
            String platfromTye = "mPOS";
            // The request is the terminal ID and "mPOS" joined by '|', sent with the name
            // "FunThirdPatybatchSummary"; the reply is stored in jsonStr and also returned.
            jsonStr = hp.getDataFromUrl(LoyaltyApplication.getInstance(), SaveUtils.getTerminalID("PREFERENCE", getActivity(), "TERMINALID", null)+"|"+platfromTye, "FunThirdPatybatchSummary");
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null or empty reply shows the no-record view. Any exception while filling the
                // fields, such as a reply that is too short, leads to the same view through the
                // catch.
                if(jsonStr == null || jsonStr.isEmpty()){
                    tv_no_record.setVisibility(View.VISIBLE);
                    sv_last_recoard.setVisibility(View.GONE);
                }else {
                    setTextToField(result);
                }
            } catch (Exception e) {
                tv_no_record.setVisibility(View.VISIBLE);
                sv_last_recoard.setVisibility(View.GONE);
                Log.d("exceptionJsonTtype", e.getMessage());
            }
        }
        /**
         * The reply needs at least six '|' segments, each with at least three comma fields: type,
         * count and amount. For example, "Sale,3,150.00" sets row one to Sale, 3 and 150.00. The
         * sixth segment is the total, whose first field is not shown. A short reply throws after
         * the earlier rows are already set.
         */
        public void setTextToField(String result) {
            //for no1
            String[] tranType = result.split("\\|")[0].split(",");
            tran_type1.setText(tranType[0]);
            count1.setText(tranType[1]);
            tran_Amount1.setText(tranType[2]);

            //for no2
            String[] tranType1 = result.split("\\|")[1].split(",");
            tran_type2.setText(tranType1[0]);
            count2.setText(tranType1[1]);
            tran_Amount2.setText(tranType1[2]);

            //for no3
            String[] tranType2 = result.split("\\|")[2].split(",");
            tranType3.setText(tranType2[0]);
            count3.setText(tranType2[1]);
            tranAmount3.setText(tranType2[2]);

            //for no4
            String[] tranType3 = result.split("\\|")[3].split(",");
            tranType4.setText(tranType3[0]);
            count4.setText(tranType3[1]);
            tranAmount4.setText(tranType3[2]);

            //for no5
            String[] tranType4 = result.split("\\|")[4].split(",");
            tranType5.setText(tranType4[0]);
            count5.setText(tranType4[1]);
            tranAmount5.setText(tranType4[2]);

            //for total
            String[] tranType5 = result.split("\\|")[5].split(",");
            totalCount.setText(tranType5[1]);
            totalAmt.setText(tranType5[2]);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
