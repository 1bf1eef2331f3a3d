/*
 * Shows a UPI payment QR code for an amount the user types. Tapping submit starts GetQR_response.
 * It shows a progress dialog, then sends the stored terminal ID, a fixed mPOS_UPI tag and the app
 * version to getMerchantDtls off the UI thread. Back on the UI thread it reads the pipe-separated
 * reply. When field 0 is Success, a QR bitmap is built from field 1 and the amount; a null reply
 * shows a no-response message instead.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.SaveUtils;

public class ActivityAmountUPI extends Activity {

    EditTextAlwaysLast et_amount;
    Button btnSubmit;
    ImageView imageViewQR;
    String terminal_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_upi);
        et_amount=findViewById(R.id.EtvAmnt);
        btnSubmit=findViewById(R.id.btnSubmit);
        imageViewQR=findViewById(R.id.iv_QR);


        // The terminal ID is read once, when the screen is created, with null given as the
        // default; every later request in this screen uses that same value.
        terminal_id = SaveUtils.getTerminalID("PREFERENCE", ActivityAmountUPI.this, "TERMINALID", null);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AsyncTask instances can run only once, so each tap needs a fresh task. The "UPI"
                // string is stored in the task but never sent in the request.
                new GetQR_response("UPI").execute();
            }
        });

    }


    private class GetQR_response extends AsyncTask<Void, Void, Void> {

        String jsonStr;
        private CustomDialog myPd_bar;
        String transaction,status;
        private ProgressDialog dialog;
        String username = "";
        String passWord = "";

        public GetQR_response(String transaction){

            this.transaction=transaction;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is built and shown in a posted Runnable; onPostExecute later
                // dismisses it through the same myPd_bar field.
                ActivityAmountUPI.this.runOnUiThread(new Runnable() {
                    public void run() {

                        myPd_bar = new CustomDialog(ActivityAmountUPI.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception ed1) {

            }
        }


        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                HttpClient1 hp = new HttpClient1();
                // The request joins terminal ID, mPOS_UPI and the app version with pipes. Any
                // exception leaves jsonStr null, and onPostExecute then reports that the server
                // gave no response.
                jsonStr = hp.getDataFromUrl(terminal_id+"|mPOS_UPI|"+getResources().getString(R.string.app_verno), "getMerchantDtls");
                Log.e("Response: ", "> " + jsonStr);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (myPd_bar.isShowing()) {
                    myPd_bar.dismiss();
                }

                if (jsonStr != null) {

                    // Field 0 is the status. Any reply whose status is not Success leaves the
                    // image unchanged and shows no message. Any exception in this method,
                    // including from building the bitmap, is swallowed.
                    status = jsonStr.split("\\|")[0];
                    if (status.equalsIgnoreCase("Success")) {
                        // Field 1 is the merchant's UPI payment link; the QR asks for the amount typed.
                        imageViewQR.setImageBitmap(new FragmentBQRCreateQR().encodeAsBitmap(jsonStr.split("\\|")[1] + "&am=" + et_amount.getText()));
                    }
                } else {
                    ConstantDeclaration.showMessageDialog(ActivityAmountUPI.this, getResources().getString(R.string.no_response_server));
                }
            } catch (Exception e) {
            }
        }
    }

    }
