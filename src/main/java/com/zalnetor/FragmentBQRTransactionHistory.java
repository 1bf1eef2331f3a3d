/*
 * Loads a merchant's transaction history from a remote service and shows it as a list. Tapping a
 * row opens a detail dialog, and that dialog can send a refund request. checkThis starts the
 * fetch, and AsyncGetTransactionHistory parses the reply into mvisaTranHistoryList. That list is
 * the same object ListAdapter holds, so it is cleared and filled in place and followed by
 * notifyDataSetChanged. transactionDetailDialog copies the chosen row into the refund* fields,
 * which RefundService reads on its background thread. A successful refund shows a confirmation
 * whose close button calls checkThis again, and SelectDateFragment checks the chosen range before
 * it reloads.
 */
package com.zalnetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.selneno.utils.SaveUtils;
import com.velneza.functions.BasicFunctions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBQRTransactionHistory extends Fragment {

    static final int DATE_PICKER_ID = 1111;
    static final int DATE_PICKER_IDS = 0;
    /**
     * Picked from-date parts written by the fromDate listener; month is zero-based as Calendar
     * returns it, so January is 0.
     */
    private int year, month, day;
    /**
     * Picked to-date parts written by the toDate listener, also with a zero-based month.
     */
    private int yy, mm, dd;
    RelativeLayout fromDatePicker, toDatePicker;
    TextView txtFromDate, txtToDate,tran_type;
    Calendar cal;
    ListView lvtransaction;
    Boolean isInternetPresent = false;
    ListAdapter listAdapter;
    List<M_TransactionHistory> mvisaTranHistoryList;
    /**
     * The refund* values come from the row last opened in transactionDetailDialog and are read
     * later by RefundService; jsonStr keeps the raw refund response.
     */
    String jsonStr,refundDate,refundAmount,refundTransCode,refundApprovalCode;
    /**
     * Merchant ID read once from preferences; it is the first field of the refund request.
     */
    String MvisaMerID;
    /**
     * Status code from the last refund response; only 0 leads to the confirmation dialog.
     */
    int status;
    Bundle bundle;
    View rootView;
    TextView recvCount, recvAmt, revCount, revAmt, netCount, netAmt;
    /**
     * todays_date is today as "dd-MM-yyyy"; current_date is that text parsed back, the cut-off for
     * a valid to-date.
     */
    String todays_date;
    Date current_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bqr_transaction_history, container, false);
        toDatePicker = (RelativeLayout) rootView.findViewById(R.id.toDatePicker);
        fromDatePicker = (RelativeLayout) rootView.findViewById(R.id.fromDatePicker);

        txtFromDate = (TextView) rootView.findViewById(R.id.txtFromDate);
        txtToDate = (TextView) rootView.findViewById(R.id.txtToDate);

        lvtransaction = (ListView) rootView.findViewById(R.id.lvtransaction);
        // One Calendar snapshot supplies both the from/to defaults and the text shown in the two
        // date fields.
        cal = Calendar.getInstance();

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        yy = cal.get(Calendar.YEAR);
        mm = cal.get(Calendar.MONTH);
        dd = cal.get(Calendar.DAY_OF_MONTH);
        // An empty string is the default when the key is absent, so the refund request would then
        // start with an empty merchant field.
        MvisaMerID= SaveUtils.getStringData("PREFERENCE", getActivity(), "RupayMerchantID", "");

        // Formatting and parsing back drops the time of day: a 14:35 timestamp becomes midnight of
        // the same day. That lets the later after() check accept today itself as a to-date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        todays_date = sdf.format(cal.getTime());
        try {
            current_date = sdf.parse(todays_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        checkThis();

        // The month is shown with +1 because Calendar.MONTH is zero-based, and there is no zero
        // padding (e.g. 5/3/yyyy). The "dd/MM/yyyy" parser in SelectDateFragment still accepts
        // single digits.
        txtFromDate.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
        txtToDate.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));

        fromDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes its picked date straight into the TextView passed here; both
                // pickers share the "DatePicker" tag.
                DialogFragment newFragment = new SelectDateFragment(txtFromDate, "FromDate");
                newFragment.show(getFragmentManager(), "DatePicker");

            }
        });

        toDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new SelectDateFragment(txtToDate,"ToDate");
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        lvtransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mvisaTranHistoryList directly, which matches because
                // the adapter serves rows in list order.
                transactionDetailDialog(mvisaTranHistoryList.get(position));
            }
        });
        mvisaTranHistoryList = new ArrayList<>();
        listAdapter = new ListAdapter(getActivity(), mvisaTranHistoryList);
        final AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(listAdapter);
        animationAdapter.setAbsListView(lvtransaction);
        lvtransaction.setAdapter(animationAdapter);
        return rootView;
    }


    /**
     * Builds the detail dialog for one row. It shows merchant data from preferences and row
     * fields, loads the refund* fields for RefundService, and hides the refund button for rows
     * that are refunds or already refunded.
     */
    public void transactionDetailDialog(final M_TransactionHistory selTran) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.mvisa_dialog_transaction_details);
        TextView acHolderName = (TextView) dialog.findViewById(R.id.acHolderName);
        TextView mVisaID = (TextView) dialog.findViewById(R.id.mVisaID);
        TextView mVisaAccNo = (TextView) dialog.findViewById(R.id.mVisaAccNo);
        TextView mVisaSenderName = (TextView) dialog.findViewById(R.id.mVisaSenderName);
        TextView MVisaSenderId = (TextView) dialog.findViewById(R.id.MVisaSenderId);
        TextView totalAmt = (TextView) dialog.findViewById(R.id.totalAmt);
        TextView date = (TextView) dialog.findViewById(R.id.date);
        TextView time = (TextView) dialog.findViewById(R.id.time);
        TextView approvalCode = (TextView) dialog.findViewById(R.id.approvalCode);
        Button btnRefund = (Button) dialog.findViewById(R.id.btnRefund);
        tran_type = (TextView) dialog.findViewById(R.id.tran_type);

        acHolderName.setText(":\t" + SaveUtils.getStringData("PREFERENCE", getActivity(), "MerchantDesc", ""));
        mVisaAccNo.setText(" \t" + SaveUtils.getStringData("PREFERENCE", getActivity(), "RupayMerchantID", ""));

        mVisaSenderName.setText(":\t" + selTran.getBenificiaryCust());
        // The display amount is formatted in the device's default locale, unlike refundAmount
        // below.
        totalAmt.setText(":\t" + getResources().getString(R.string.rupee) + " " + String.format("%.2f", selTran.getTranAmount()));
        date.setText(":\t" + selTran.getTranDate());
        approvalCode.setText(":\t"+selTran.getApprovalCode());
        time.setText(":\t" + selTran.getTranTime());

        Button close = (Button) dialog.findViewById(R.id.close);
        refundDate=selTran.getTranDate();
        // Uses two decimals with a dot separator whatever the device locale: 150.5 becomes
        // "150.50".
        refundAmount= String.valueOf(String.format(Locale.US, "%.2f", selTran.getTranAmount()));
        refundTransCode= selTran.getTransactionCode();
        refundApprovalCode=selTran.getApprovalCode();

        // TranDate is expected as "dd/MM/yyyy" and is rewritten as "yyyy-MM-dd" for the refund
        // request: "07/03/yyyy" becomes "yyyy-03-07".
        DateFormat srcDf = new SimpleDateFormat("dd/MM/yyyy");
        Date date2= null;
        try {
            date2 = srcDf.parse(refundDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat destDf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        refundDate = destDf.format(date2);


        // A true TranType marks the row as a refund, so it cannot be refunded again.
        if (selTran.getTranType()) {
            btnRefund.setVisibility(View.GONE);
            tran_type.setText(":\tRefund");
        }else {
            tran_type.setText(":\tSale");
        }

        // IsRefund equal to "1" marks a sale that already has a refund; any other value keeps the
        // button visible.
        if (selTran.getIsRefund().equals("1")) {
            btnRefund.setVisibility(View.GONE);
        }

        close = (Button) dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The dialog closes first, then RefundService sends the refund* fields set above; selTran
        // goes along only for the confirmation dialog.
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                new RefundService(selTran).execute();
            }
        });

        dialog.show();
        // setLayout runs after show so the dialog spans the full screen width, with height fitting
        // its content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Starts a history fetch only when a connection is present. Offline, it shows a message whose
     * OK also navigates back. Any exception here is printed and otherwise ignored.
     */
    public void checkThis() {
        try {
            if (BasicFunctions.isInternetAvailable(getActivity())) {
                // From API 11 the default AsyncTask executor is serial, so the thread pool lets
                // this fetch run alongside other tasks such as RefundService.
                if (Build.VERSION.SDK_INT >= 11) {
                    new AsyncGetTransactionHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new AsyncGetTransactionHistory().execute();
                }
            } else {
                showMessageDialog(getActivity(), getResources().getString(R.string.net_connection_unavailable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, fetches on a worker thread and dismisses the dialog
     * in onPostExecute before handling the reply.
     */
    class AsyncGetTransactionHistory extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Processing...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            new MvisaServiceHandler();
            try {
                // The request carries the stored terminal ID followed by "|0|0" and names the
                // service method "FunTPALLTransData".
                String terminal_id= com.velneza.functions.SaveUtils.getTerminalID("PREFERENCE",getActivity(), "TERMINALID", null);
                String response = null;
                HttpClient1 hp=new HttpClient1();
                response=hp.getDataFromUrl(terminal_id + "|0|0","FunTPALLTransData");
                // Any exception returns null, which onPostExecute reports as a timeout toast.
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // A null reply or text that is neither a JSON object nor an array ends in the toast
            // branch.
            if (s != null &&isJSONString(s)) {
                Log.e("Response of url", "" + s);
                // The list is emptied before parsing, so a reply that fails to parse does not
                // leave the previous results on screen.
                mvisaTranHistoryList.clear();
                listAdapter.notifyDataSetChanged();
                try {
                    JSONObject obj = new JSONObject(s);
                    // Status 0 carries the transactions, 2 means no records, and any other status
                    // shows the Msg text to the user.
                    if (obj.getInt("status") == 0) {
                        // "Msg" carries the transaction array as a JSON string
                        JSONArray objMsgArr = new JSONArray(obj.getString("Msg"));
                        mvisaTranHistoryList.clear();
                        for (int i = 0; i < objMsgArr.length(); i++) {
                            JSONObject objSingleTran = objMsgArr.getJSONObject(i);
                            mvisaTranHistoryList.add(
                                    new M_TransactionHistory(
                                            objSingleTran.getString("TransactionCode"),
                                            objSingleTran.getBoolean("TranType"),
                                            objSingleTran.getString("TranDate"),
                                            Float.parseFloat(objSingleTran.getString("TranAmount")),
                                            objSingleTran.getString("Description"),
                                            objSingleTran.getString("BenificiaryCust"),
                                            objSingleTran.getString("TranTime"),
                                            objSingleTran.getString("IsRefund"),"",objSingleTran.getString("TranMode")));
                        }
                        listAdapter.notifyDataSetChanged();
                    } else if (obj.getInt("status") == 2) {
                        // For status 2 the message dialog's OK also pops the back stack or calls
                        // onBackPressed.
                        mvisaTranHistoryList.clear();
                        showMessageDialog(getActivity(), "No records found!");
                    } else {
                        showMessageDialog(getActivity(), obj.getString("Msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                Toast.makeText(getActivity(), "TimeOut Exception", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tries a JSON object first, then an array. Array input passes here, but onPostExecute then
     * builds a JSONObject from it, which throws and is caught there.
     */
    boolean isJSONString( String str ) {
        try { new JSONObject( str ); return true; } catch( JSONException e ) {}
        try { new JSONArray( str ); return true; } catch( JSONException e ) { e.printStackTrace(); }
        return false;
    }

    /**
     * The lint check is suppressed because this dialog is an inner class that takes its target
     * view through a non-default constructor.
     */
    @SuppressLint("ValidFragment")
    public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        TextView editText;
        String Callfrom;

        public SelectDateFragment(TextView editText, String CallFrom) {
            this.editText = editText;
            this.Callfrom = CallFrom;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the dialog
            final Calendar calendar = Calendar.getInstance();

            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
             // DatePicker months are zero-based, so +1 gives the month number shown, e.g. 2
             // becomes 3 for March.
             populateSetDate(yy, mm + 1, dd);
             SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MM/yyyy");
             Date d = null,d1=null;
             try {
                 d = dfDate.parse(txtFromDate.getText().toString());
                 d1 = dfDate.parse(txtToDate.getText().toString());
             } catch (ParseException e) {
                 e.printStackTrace();
             }

             // The whole-day gap is to minus from divided by 86,400,000 ms and truncated: from 1/3
             // to 15/3 gives 14. If the from text fails to parse, the gap stays 0.
             int diffInDays = 0;
             if (d != null) {
                 diffInDays = (int) ((d1.getTime() - d.getTime()) / (1000 * 60 * 60 * 24));
             }
             // A negative gap means the to-date is earlier than the from-date; the list is cleared
             // and nothing is fetched.
             if(diffInDays<0){
                 mvisaTranHistoryList.clear();
                 listAdapter.notifyDataSetChanged();
                 MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "To date should be greater than From date.");

             }else{
                 // Both comparisons must hold, so only gaps above 31 days are rejected: 31 passes,
                 // 32 does not.
                 if (diffInDays > 30 && diffInDays > 31) {
                     mvisaTranHistoryList.clear();
                     listAdapter.notifyDataSetChanged();
                     MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date difference should not be more than 1 month.");

                 }
                 else if(d1.after(current_date)){
                     mvisaTranHistoryList.clear();
                     listAdapter.notifyDataSetChanged();
                     MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Select Valid Date");
                 }
                 else {
                     // A valid range clears the list and runs the same fetch as onCreateView
                     // through checkThis.
                     if (!editText.getText().toString().isEmpty()) {
                         mvisaTranHistoryList.clear();
                         listAdapter.notifyDataSetChanged();
                         checkThis();
                     }
                 }
             }
        }

        /**
         * Writes d/M/yyyy without padding, the same form onCreateView uses, so the "dd/MM/yyyy"
         * parse above can read it back.
         */
        public void populateSetDate(int yy, int mm, int dd) {
            editText.setText(dd + "/" + mm + "/" + yy );
        }

    }

    /**
     * Row view over the shared transaction list; getItemId returns the position itself.
     */
    class ListAdapter extends BaseAdapter {
        ArrayAdapter adapter;
        Context context;
        List<M_TransactionHistory> mvisaTranHistoryList;

        ListAdapter(Context ctx, List<M_TransactionHistory> mvisaTranHistoryList) {
            context = ctx;
            this.mvisaTranHistoryList = mvisaTranHistoryList;
        }

        @Override
        public int getCount() {
            return mvisaTranHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mvisaTranHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView txtHeading, subHeading, txtAmount,tvTranMode;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Views are recycled through the ViewHolder tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = inflater.inflate(R.layout.mvisa_transaction_item, null);
                holder = new ViewHolder();
                holder.txtHeading = (TextView) view.findViewById(R.id.txtHeading);
                holder.subHeading = (TextView) view.findViewById(R.id.subHeading);
                holder.txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                holder.tvTranMode= (TextView) view.findViewById(R.id.tvTranMode);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (mvisaTranHistoryList != null) {
                holder.txtHeading.setText(mvisaTranHistoryList.get(i).getBenificiaryCust());
                // A false TranType is shown as money received with "+", and a true one as reversed
                // with "-". The date is reformatted by getDateFromStringIndentDate.
                if (!mvisaTranHistoryList.get(i).getTranType()) {
                    holder.subHeading.setText("Funds Received on " + getDateFromStringIndentDate(mvisaTranHistoryList.get(i).getTranDate()));
                    holder.txtAmount.setText("+ " + getResources().getString(R.string.rupee) + String.format("%.2f", mvisaTranHistoryList.get(i).getTranAmount()));
                } else if (mvisaTranHistoryList.get(i).getTranType()) {
                    holder.subHeading.setText("Funds Reversed on " + getDateFromStringIndentDate(mvisaTranHistoryList.get(i).getTranDate()));
                    holder.txtAmount.setText("- " + getResources().getString(R.string.rupee) + String.format("%.2f", mvisaTranHistoryList.get(i).getTranAmount()));
                }
                // The mode label comes from getRefundMode on the row.
                holder.tvTranMode.setText("Tran Mode: "+mvisaTranHistoryList.get(i).getRefundMode());
            }
            return view;
        }
    }

    /**
     * Writes the picked date into the from field as d-M-yyyy with a trailing space, then compares
     * it with the to field. It shows one of three messages and does not reload the list.
     */
    private DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
        /**
         * Callback method to handle date set in Dialog.
         */
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // Display month is selectedMonth + 1; the dash form differs from the slash form
            // written by SelectDateFragment.
            txtFromDate.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-")
                    .append(year).append(" "));

            int diffInDays = 0;
            SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MM/yyyy");
            Date d = null,d1=null;
            try {
                d = dfDate.parse(txtFromDate.getText().toString());
                d1 = dfDate.parse(txtToDate.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (d != null) {
                diffInDays = (int) ((d1.getTime() - d.getTime()) / (1000 * 60 * 60 * 24));
            }

            // Every branch ends in a message dialog, and that dialog's OK navigates back.
            if(diffInDays<0){
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "From date should be greater than To date.");
            }else{
                if (diffInDays < 31) {
                    MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be less than 1 month.");
                }else {
                    MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be more than 1 month.");
                }
            }

        }
    };
    /**
     * Counterpart of fromDate for the to field; it parses both fields with a dash pattern that
     * matches the form it writes itself.
     */
    private DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
        /**
         * Callback method to handle date set in Dialog.
         */
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            yy = selectedYear;
            mm = selectedMonth;
            dd = selectedDay;
            txtToDate.setText(new StringBuilder().append(dd).append("-").append(mm + 1).append("-")
                    .append(yy).append(" "));

            int diffInDays = 0;
            SimpleDateFormat dfDate  = new SimpleDateFormat("dd-MM-yyyy");
            Date d = null,d1=null;
            try {
                d = dfDate.parse(txtFromDate.getText().toString());
                d1 = dfDate.parse(txtToDate.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (d != null) {
                diffInDays = (int) ((d1.getTime() - d.getTime()) / (1000 * 60 * 60 * 24));
            }

            if(diffInDays<0){
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "From date should be greater than To date.");
            }else{
                if (diffInDays < 31) {
                    MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be less than 1 month.");
                }else {
                    MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be more than 1 month.");
                }
            }
        }
    };

    /**
     * Sends the refund for the row last opened, using the fragment's refund* fields rather than
     * selTran, and shows the confirmation only on status 0.
     */
    private class RefundService extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        String username = "";
        String passWord = "";
        String transaction;
        JSONObject jsonObject;
        M_TransactionHistory selTran;


        public RefundService(M_TransactionHistory selTran) {
            this.selTran=selTran;
        }


        @Override
        protected String doInBackground(Void... urls) {

            HttpClient1 hp=new HttpClient1();
            if(refundApprovalCode==null){
                refundApprovalCode= null;
            }
            // Fields are joined with "|" in this order: merchant ID, yyyy-MM-dd date, two-decimal
            // amount, transaction code, approval code. Concatenation writes a null field as the
            // text "null".
            jsonStr=hp.getDataFromUrl(MvisaMerID + "|" + refundDate + "|" + refundAmount + "|" + refundTransCode + "|" + refundApprovalCode, "FunMasterPassRefundTransaction");
            Log.e("LoginResponse: ", "> " + jsonStr);

            return jsonStr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate progress dialog; ProgressDialog.show already displays it before it is
            // made non-cancelable.
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The progress dialog is dismissed before parsing, so it closes even when the
                // reply is not valid JSON.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                Intent i = new Intent();
                i.putExtra("result", result);
                // A null or non-JSON result throws here and is caught below as a timeout toast.
                jsonObject = new JSONObject(result);
                status = jsonObject.getInt("status");
                // Only status 0 gives a confirmation. Other statuses leave the screen without a
                // message, and an exception in this block shows a short toast.
                if (status == 0) {
                    showRefundDialog(selTran);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), "TimeOut Exception", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirms a refund with the beneficiary and a minus-signed amount. Closing it reloads the
     * history through checkThis, so the list reflects the row's IsRefund value from the new reply.
     */
    void showRefundDialog(M_TransactionHistory selTran){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.mvisa_dialog_refund);
        TextView txtBeneficary = (TextView) dialog.findViewById(R.id.txtBeneficary);
        TextView txtAmt=(TextView)dialog.findViewById(R.id.txtAmount);
        Button btnClose=(Button)dialog.findViewById(R.id.btnClose);
        txtAmt.setText(getResources().getString(R.string.rupee)+" -"+String.format("%.2f",selTran.getTranAmount()));
        txtBeneficary.setText(selTran.getBenificiaryCust());
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkThis();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Turns "dd/MM/yyyy" into "dd-MMM-yyyy", e.g. "07/03/yyyy" becomes "07-Mar-yyyy" in an English
     * locale. The month name follows the device locale because the target format sets none. It
     * returns null when parsing fails.
     */
    String getDateFromStringIndentDate(String string) {
        // Format from source import date
        try {
            DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            DateFormat targetFormat = new SimpleDateFormat("dd-MMM-yyyy");
            Date date = null;

            date = originalFormat.parse(string);
            String formattedDate = targetFormat.format(date);
            return formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a non-cancelable message with a single OK button. OK pops the fragment back stack when
     * it has entries and otherwise calls the activity's onBackPressed, so every message also
     * leaves the current screen.
     */
    public void showMessageDialog(final Activity mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        // Padding is in pixels, while setTextSize(15) uses scaled pixels.
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    mContext.onBackPressed();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
