/*
 * Uploads one receipt image and its details, taken from the start Intent's extras, and stops the
 * service when the upload task finishes. onStartCommand reads eleven string extras into a
 * proUpload task and runs it. doInBackground posts them with the action "UploadFile" and only logs
 * the reply. onPostExecute then calls stopSelf on the main thread.
 */
package com.zalnetor;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

public class RecieptUploadService extends Service {

    Intent intent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as after a system restart, throws here, and the catch stops only this
            // start request. Missing extras are passed on as null. From API 11 on, execute uses
            // AsyncTask's serial executor, so uploads from several start commands run one after
            // another.
            new proUpload(intent.getStringExtra("PROFILEPIC"),
                    intent.getStringExtra("RRN"),
                    intent.getStringExtra("EMAIL"),
                    intent.getStringExtra("MOB"),
                    intent.getStringExtra("TRANSACTION"),
                    intent.getStringExtra("AMOUNT"),
                    intent.getStringExtra("MERCHANT_NAME"),
                    intent.getStringExtra("CARD_NUMBER"),
                    intent.getStringExtra("AUTH_CODE"),
                    intent.getStringExtra("CARD_NAME"),
                    intent.getStringExtra("MERCHANT_ID")).execute();

        } catch (Exception e) {
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class proUpload extends AsyncTask<Void, Void, Void> {
        String propic;
        String rrn;
        String email;
        String phoneno;
        String transaction;
        String amount;
        String merchant_name;
        String cardno;
        String authcode;
        String card_name;
        String merchant_id;

        public proUpload(String propic, String rrn, String email,
                         String phoneno, String transaction, String amount,
                         String merchant_name, String cardno, String authcode,
                         String card_name, String merchant_id) {
            super();
            this.propic = propic;
            this.rrn = rrn;
            this.email = email;
            this.phoneno = phoneno;
            this.transaction = transaction;
            this.amount = amount;
            this.merchant_name = merchant_name;
            this.cardno = cardno;
            this.authcode = authcode;
            this.card_name = card_name;
            this.merchant_id = merchant_id;
        }

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpClient1 hp = new HttpClient1();
            String jsonStr = hp.getDataFromUrl(propic,
                    rrn,
                    email,
                    phoneno,
                    transaction,
                    amount,
                    merchant_name,
                    cardno, authcode,
                    card_name, merchant_id,
                    "UploadFile");
            Log.e("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The reply is not checked, so a failed upload stops the service too. stopSelf with no
            // start id stops the service even when later start commands still have uploads queued.
            super.onPostExecute(result);
            // The upload is done, so the service stops
            stopSelf();
            // Dismiss the progress dialog
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                if (dialog != null)
                    dialog.dismiss();
            }
        }

    }


}
