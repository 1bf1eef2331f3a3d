/*
 * Looks up a past transaction by a six-character receipt number and opens SendReceiptToCustomer
 * with its details. getReceipt checks the number and connectivity, then starts the inner
 * ReceiptDetails task, which fetches a pipe-separated charge slip in the background.
 * generateReceipt splits that reply by position into Bundle entries, converts amounts from
 * hundredths and derives the card label through getCardType. Bad input, no connection and empty
 * replies go to ClsMiddleWare.sendReplyError and finish the calling activity, while replies the
 * server marks as failed are shown in a message dialog instead.
 */
package com.interfaces;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.zalnetor.SendReceiptToCustomer;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

public class ClsAnyReceipt {

    public void getReceipt(String ReceiptNumber, AppCompatActivity appCompatActivity) {

        // Only a trimmed length of exactly 6 passes; " 12345 " trims to 5 characters and is
        // rejected. A null ReceiptNumber throws NullPointerException here, before any reply is
        // sent.
        if (!ReceiptNumber.trim().equalsIgnoreCase("") && ReceiptNumber.trim().length()==6 )
        {
            // The terminal id comes from stored preferences under TERMINALID, not from the caller,
            // and is null when nothing is stored.
            String terminal_id = SaveUtils.getTerminalID("PREFERENCE", appCompatActivity, "TERMINALID", null);

            if (BasicFunctions.isInternetAvailable(appCompatActivity))
            {

                try
                {

                    // The platform tag "mPOS" and the app version string resource become the third
                    // and fourth request fields.
                    ReceiptDetails mPasswordChange = new ReceiptDetails(terminal_id, ReceiptNumber, "mPOS", appCompatActivity.getResources().getString(R.string.app_verno),appCompatActivity);
                    // The thread-pool executor lets this request run alongside other AsyncTasks
                    // instead of queueing behind them on the default serial executor.
                    mPasswordChange.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                {
                // The error reaches the registered listener before the calling activity is
                // finished.
                ClsMiddleWare.sendReplyError("No Internet Connection");
                appCompatActivity.finish();
                }
        }
        else
            {
            ClsMiddleWare.sendReplyError("Enter Valid Invoice Number.");
            appCompatActivity.finish();
            }
    }

    /**
     * Fetches one charge slip; it keeps the activity so the dialog, generateReceipt and the error
     * path all use the same screen.
     */
    private class ReceiptDetails extends AsyncTask<String, com.zalnetor.Void, String>
    {

        String terminal_id, platform_type, app_ver, invoiceNumber;

        private AppCompatActivity appCompatActivity;

        public ReceiptDetails(String terminal_id, String invoiceNumber, String platform_type, String app_ver, AppCompatActivity appCompatActivity)
        {

            this.terminal_id = terminal_id;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.appCompatActivity = appCompatActivity;
            this.invoiceNumber = invoiceNumber;
        }

        private CustomDialog myPd_bar;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                appCompatActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        myPd_bar = new CustomDialog(appCompatActivity, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {}
        }

        @Override
        protected String doInBackground(String... myParams)
        {
            String response = null;

            try
            {
                HttpClient1 hp = new HttpClient1();
                // The request is terminal id, then "A" joined to the receipt number, then platform
                // and version, e.g. "T1|A123456|mPOS|1.0". Any exception leaves response null,
                // which onPostExecute reports as a fetch failure.
                response = hp.getDataFromUrl((terminal_id + "|A" + invoiceNumber + "|" + platform_type + "|" + app_ver), "getChargeSlip_ByRRN");
            }
            catch (Exception e)
            {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Dismissing first closes the dialog on every path; if myPd_bar is null this
                // throws and the empty catch ends the method without any reply.
                myPd_bar.dismiss();
                // No reply from the server is reported as an error.
                if (result != null && !result.equalsIgnoreCase("No Response From Server"))
                {
                    // Parsing happens back on the main thread, so the activity can be started
                    // directly from generateReceipt.
                    generateReceipt(result,appCompatActivity);
                }
                else
                {
                    ClsMiddleWare.sendReplyError("Unable to fetch receipt. Please try again.");
                    appCompatActivity.finish();
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Maps reply positions to Bundle keys: 1 type, 2 date, 3 time, 4 rrn, 5 terminal, 6 merchant,
     * 7 batch, 8 stan, 9 auth code, 10 total and 11 tip in hundredths, 13 location, 14 city, 15
     * card number, 16 card name, 17 entry mode, 18 merchant name and 19 to 22 EMV values.
     */
    private void generateReceipt(String result, AppCompatActivity appCompatActivity) {

        try {

            // A response is pipe-separated, and "00" in field 0 marks success. Fields 0 to 16 must
            // all be present, or the outer catch ends the method with no screen and no message.
            if (result.split("\\|")[0].equalsIgnoreCase("00")) {
                Bundle transactionBundle = new Bundle();


               // "tip adjustment" in any casing is stored as the transaction type "TIP"; other
               // types are copied unchanged.
               if (result.split("\\|")[1].toLowerCase().equalsIgnoreCase("tip adjustment") ){
                    transactionBundle.putString("transaction", "TIP");
                }else {
                    transactionBundle.putString("transaction", result.split("\\|")[1]);
                }

                // Fields 2 to 9 are copied as plain text with no format checks.
                transactionBundle.putString("date", result.split("\\|")[2]);
                transactionBundle.putString("time", result.split("\\|")[3]);
                transactionBundle.putString("rrn", result.split("\\|")[4]);
                transactionBundle.putString("terminal_id", result.split("\\|")[5]);
                transactionBundle.putString("merchant_id", result.split("\\|")[6]);
                transactionBundle.putString("batch_no", result.split("\\|")[7]);
                transactionBundle.putString("stan", result.split("\\|")[8]);
                transactionBundle.putString("authcode", result.split("\\|")[9]);

                String Amount = result.split("\\|")[10];
                // A non-numeric amount or tip throws NumberFormatException, which the outer catch
                // absorbs, so no receipt opens.
                Double dbleAmnt = Double.parseDouble(Amount) / 100;

                String tipAmount = result.split("\\|")[11];
                Double dbleTipAmnt = Double.parseDouble(tipAmount) / 100;
                Log.e("tip->",""+dbleTipAmnt);

                Double total_amount = 0.00;

                // Field 10 already includes the tip, so the base amount is total minus tip: 12500
                // and 500 give amount "120.0", tip "5.0" and total_amount "125.0".
                dbleAmnt = (Double.parseDouble(Amount) - Double.parseDouble(tipAmount)) / 100;
                Log.e("dbleAmnt->",""+dbleTipAmnt);

                total_amount = (Double.parseDouble(Amount)) / 100;
                transactionBundle.putString("amount", "" +  dbleAmnt);

                if (dbleTipAmnt == 0.00){
                    transactionBundle.putString("tip", "" +  dbleTipAmnt);

                }else {
                    transactionBundle.putString("tip", "" +  dbleTipAmnt);

                }
                transactionBundle.putString("total_amount", "" + total_amount);
                transactionBundle.putString("location", result.split("\\|")[13]);
                transactionBundle.putString("city", result.split("\\|")[14]);
                String CardType = result.split("\\|")[15].toString();
                // The label saved under "cardtype" is derived from the card number's first six
                // characters through getCardType, not from field 19.
                String whichCardVersion = getCardType(CardType,appCompatActivity);
                transactionBundle.putString("cardno", result.split("\\|")[15]);

                transactionBundle.putString("card_name", result.split("\\|")[16]);
                try{

                    // Field 17 is split on underscores and its second part is saved as
                    // SWIPEORCHIP, e.g. "X_CHIP" gives "CHIP"; a missing field or one without an
                    // underscore saves an empty string.
                    String[] cardtypearray = result.split("\\|")[17].split("_");
                    String swipeChip = cardtypearray[1];
                    transactionBundle.putString("SWIPEORCHIP",swipeChip);
                }catch (Exception e){e.printStackTrace();
                    transactionBundle.putString("SWIPEORCHIP","");
                }

                String merchant_name ="";
                // Fields from 18 onward are optional; the length check keeps a shorter reply from
                // throwing.
                if (result.split("\\|").length > 18 && !result.split("\\|")[18].isEmpty()){
                     merchant_name = result.split("\\|")[18];
                }else {
                        merchant_name ="";

                }
                transactionBundle.putString("merchant_name", merchant_name);

                String cardtype ="";
                String cardtypeLower ="";
                String CARDTYPE ="";
                try {
                    if (result.split("\\|")[19] !=null && !result.split("\\|")[19].isEmpty()){
                        cardtype = result.split("\\|")[19];

                        cardtypeLower =cardtype.toLowerCase();
                        if (cardtype.contains("visa") ||cardtype.contains("Visa") ||cardtype.contains("VISA")) {
                            CARDTYPE ="VISA";
                        }else if (cardtype.contains("Master") ||cardtype.contains("master") ||cardtype.contains("MASTER") || cardtype.contains("maestro") ||cardtype.contains("Maestro") ||cardtype.contains("MAESTRO")) {
                            CARDTYPE ="MASTER";
                        }

                        else if (cardtypeLower.contains("rupay")){
                            CARDTYPE ="Rupay";
                        }

                    }else {
                         cardtype ="";
                    }
                }catch (Exception e){e.printStackTrace();
                    cardtype ="";
                }
                transactionBundle.putString("cardtype", whichCardVersion);



                String emvAPPLName ="";
                // Fields 19 to 22 are each read in their own try, so a reply that ends early
                // leaves the remaining EMV keys empty instead of stopping the receipt.
                // String.split drops trailing empty fields, so a blank field at the end of the
                // reply counts as missing.
                try {
                    if (result.split("\\|")[19] !=null && !result.split("\\|")[19].isEmpty()){
                         emvAPPLName = result.split("\\|")[19];

                    }else {
                        emvAPPLName ="";
                    }
                }catch (Exception e){e.printStackTrace();
                    emvAPPLName ="";
                }
                transactionBundle.putString("emvAPPLName", emvAPPLName);



                String emvAID ="";
                try {
                    if (result.split("\\|")[20] !=null && !result.split("\\|")[20].isEmpty()){
                        emvAID = result.split("\\|")[20];
                    }else {
                        emvAID ="";
                    }
                }catch (Exception e){e.printStackTrace();
                    emvAID ="";}
                transactionBundle.putString("emvAID", emvAID);



                String emvTVR ="";
                try {
                    if (result.split("\\|")[21] !=null && !result.split("\\|")[21].isEmpty()){
                        emvTVR = result.split("\\|")[21];
                    }else {
                        emvTVR ="";
                    }
                }catch (Exception e){e.printStackTrace();
                    emvTVR ="";
                }
                transactionBundle.putString("emvTVR", emvTVR);



                String emvTSI ="";
                try {
                    if (result.split("\\|")[22] !=null && !result.split("\\|")[22].isEmpty()){
                        emvTSI = result.split("\\|")[22];
                    }else {
                        emvTSI ="";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                transactionBundle.putString("emvTSI", emvTSI);

                transactionBundle.putString("CallFrom","anyReceipt");

                // All values travel in one Bundle under the extra key "bundle".
                Intent i = new Intent(appCompatActivity, SendReceiptToCustomer.class);
                i.putExtra("bundle", transactionBundle);

                appCompatActivity.startActivity(i);
            } else if (result.equals("No record found")) {

                com.selneno.utils.ConstantDeclaration.showMessageDialog(appCompatActivity, "" + result.split("\\|")[0]);
            } else {


                // Any other reply is shown using field 1 as its message; a reply with no pipe
                // throws here and the outer catch shows nothing.
                com.selneno.utils.ConstantDeclaration.showMessageDialog(appCompatActivity, "" + result.split("\\|")[1]);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Classifies the first six characters with Card.setCardType and folds the debit, credit and
     * plain CardType values of each network into one label. Any unmatched type gives "MAESTRO",
     * and a card number shorter than six characters makes substring throw, which generateReceipt's
     * outer catch absorbs.
     */
    String getCardType(String cardNo, AppCompatActivity appCompatActivity)
    {
        String type = "AMEX";

        Card card = new Card();

        card.setCardType(appCompatActivity, cardNo.substring(0, 6));
        if (card.getCardType() == CardType.VISADB || card.getCardType() == CardType.VISACR)
        {
            type = "VISA";
        }
        else if (card.getCardType() == CardType.MASTERCARDDB || card.getCardType() == CardType.MASTERCARDCR || card.getCardType() == CardType.MASTERCARD)
        {
            type = "MASTER";
        }
        else if (card.getCardType() == CardType.RUPAY || card.getCardType() == CardType.RUPAYCR || card.getCardType() == CardType.RUPAYDB)
        {
            type = "RUPAY";
        }
        else if (card.getCardType() == CardType.AMEX)
        {
            type = "AMEX";
        }
        else if (card.getCardType() == CardType.JCB)
        {
            type = "JCB";
        }
        else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO)
        {
            type = "MAESTRO";
        }
        else
        {
            type = "MAESTRO";
        }

        return type;
    }
}
