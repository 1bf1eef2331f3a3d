/*
 * Fetches a stored card charge slip from the server and opens SendReceiptToCustomer with its
 * details. The receiptType extra decides whether the user is asking for a specific receipt, found
 * by a six-character invoice number, or for the last receipt. Confirm checks the input and the
 * connection, then runs ReceiptDetails. That task calls getChargeSlip_ByRRN in the background and
 * passes a non-null reply to generateReceipt, which splits it on pipes into a Bundle.
 * GetReceiptDetails and createReceipt follow the same pattern for getSaleTxn, using a different
 * field layout.
 */
package com.zalnetor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

public class AnyReceiptActivtiy extends Activity {

    RelativeLayout homeButton;
    Button btnConfirm;
    EditText edtInvoiceNumber;
    String receiptType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.any_receipt_activity);
        btnConfirm=(Button)findViewById(R.id.btn_confirm);
        edtInvoiceNumber=(EditText)findViewById(R.id.edtInvoiceNumber);
        // The click handler and ReceiptDetails compare this value with the literals anyReceipt and
        // lastReceipt.
        receiptType=getIntent().getStringExtra("receiptType");

        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String terminal_id ="";
                // The invoice number must be exactly six characters after trimming; an empty field
                // also fails the length test. The last receipt needs no invoice number.
                if(receiptType.equals("anyReceipt") && (edtInvoiceNumber.getText().toString().trim().equalsIgnoreCase("")||edtInvoiceNumber.getText().toString().trim().length()!=6))
                    ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, "Enter Valid Invoice Number.");
                else {
                    // The terminal ID is read again on every confirm, so a newly saved value is
                    // used for the next request.
                    terminal_id = SaveUtils.getTerminalID("PREFERENCE", AnyReceiptActivtiy.this, "TERMINALID", null);
                    if (BasicFunctions.isInternetAvailable(AnyReceiptActivtiy.this)) {
                        // On API level 11 and above, the task runs on the shared thread pool
                        // rather than the default serial executor, so it does not wait behind
                        // other queued AsyncTasks.
                        if (Build.VERSION.SDK_INT >= 11) {
                            try {
                                // The trimmed invoice number is passed even for the last receipt;
                                // ReceiptDetails does not use it in that case.
                                new ReceiptDetails(terminal_id, edtInvoiceNumber.getText().toString().trim(), "mPOS", getResources().getString(R.string.app_verno))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            new ReceiptDetails(terminal_id, edtInvoiceNumber.getText().toString().trim(), "mPOS", getResources().getString(R.string.app_verno))
                                    .execute(new String[0]);
                        }
                    } else {
                        ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, "No Internet Connection");
                    }

                }

            }
        });
      }

    /**
     * Same flow as ReceiptDetails, but it calls getSaleTxn and hands the reply to createReceipt. A
     * null reply shows no message.
     */
    class GetReceiptDetails extends AsyncTask<String, Void, String>{
        private CustomDialog myPd_bar;
        String terminal_id, platform_type, app_ver, invoiceNumber;

        public GetReceiptDetails(String terminal_id, String invoiceNumber, String platform_type, String app_ver) {
            this.terminal_id = terminal_id;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.invoiceNumber = invoiceNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                AnyReceiptActivtiy.this.runOnUiThread(new Runnable() {
                    public void run() {
                        myPd_bar = new CustomDialog(AnyReceiptActivtiy.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception ed1) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                HttpClient1 hp = new HttpClient1();
                // With terminal T1 and invoice 123456, the request starts T1|A123456|, followed by
                // the platform and version, each separated by a pipe.
                response = hp.getDataFromUrl(terminal_id +"|A"+invoiceNumber+ "|" + platform_type + "|" + app_ver, "getSaleTxn");
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An exception here, including one thrown inside createReceipt, is swallowed, so a
                // reply that fails to parse shows nothing to the user.
                myPd_bar.dismiss();
                if (result != null){
                    createReceipt(result);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Requests one charge slip. It opens the progress dialog in onPreExecute and closes it in
     * onPostExecute before the reply is parsed or an error is shown.
     */
    private class ReceiptDetails extends AsyncTask<String, Void, String> {
        private CustomDialog myPd_bar;
        String terminal_id, platform_type, app_ver, invoiceNumber;


        public ReceiptDetails(String terminal_id, String invoiceNumber, String platform_type, String app_ver) {

            this.terminal_id = terminal_id;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.invoiceNumber = invoiceNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                AnyReceiptActivtiy.this.runOnUiThread(new Runnable() {
                    public void run() {
                        myPd_bar = new CustomDialog(AnyReceiptActivtiy.this,R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception ed1) {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                HttpClient1 hp = new HttpClient1();
                // "anyReceipt" sends A plus the invoice number; "lastReceipt" sends the fixed
                // L000000 and ignores the invoice. Any other value leaves the response null, so
                // onPostExecute shows an error message.
                if(receiptType.equals("anyReceipt")) {
                    // With terminal T1 and invoice 123456, the request begins T1|A123456|mPOS|,
                    // followed by the app version.
                    response = hp.getDataFromUrl(terminal_id + "|A"+invoiceNumber+ "|" + platform_type + "|" + app_ver, "getChargeSlip_ByRRN");

                }
                    if(receiptType.equals("lastReceipt")){
                        response = hp.getDataFromUrl(terminal_id + "|L000000|" + platform_type + "|" + app_ver, "getChargeSlip_ByRRN");
                    }

            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any exception thrown while dismissing the dialog or inside generateReceipt ends
                // here without a message; generateReceipt catches its own parse errors first.
                myPd_bar.dismiss();
                if(result != null){
                    generateReceipt(result);
                } else {
                    ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, "Unable to fetch receipt. Please try again.");
                }
            } catch (Exception e) {


            }
        }
    }

    /**
     * Returns its argument unchanged. Every field that createReceipt reads passes through it, so a
     * missing field still fails at the array index.
     */
    public String dataHandledException(String data) {
        return data;
    }

    /**
     * Parses a pipe-separated record whose field 0 is "00" when found. Fields 0 to 16 must
     * be present, or the whole receipt is abandoned and an error message is shown. Fields 17 to
     * 22 fall back to empty strings.
     */
    public void generateReceipt(String result) {
        try {
            // Status 00 marks a found record; any other status goes to the message branch at the
            // end. Each field is read by splitting result again, and an index past the end is
            // caught by the outer handler.
            if (result.split("\\|")[0].equalsIgnoreCase("00")) {

                Bundle b = new Bundle();

                // Tip adjustment, in any letter case, is stored as TIP; every other transaction
                // name is stored exactly as received.
                if (result.split("\\|")[1].toLowerCase().equalsIgnoreCase("tip adjustment")) {
                    b.putString("transaction", "TIP");
                } else {
                    b.putString("transaction", result.split("\\|")[1]);
                }

                b.putString("date", result.split("\\|")[2]);
                b.putString("time", result.split("\\|")[3]);
                b.putString("rrn", result.split("\\|")[4]);
                b.putString("terminal_id", result.split("\\|")[5]);
                b.putString("merchant_id", result.split("\\|")[6]);
                b.putString("batch_no", result.split("\\|")[7]);
                b.putString("stan", result.split("\\|")[8]);
                b.putString("authcode", result.split("\\|")[9]);
                String Amount = result.split("\\|")[10];
                // Amounts come in hundredths. A field that is not numeric throws
                // NumberFormatException, and the outer handler abandons the whole receipt.
                Double dbleAmnt = (Double.parseDouble(Amount)) / 100;
                String tipAmount = result.split("\\|")[11];
                Double dbleTipAmnt = (Double.parseDouble(tipAmount)) / 100;

                Log.e("tip->",""+dbleTipAmnt);
                Double total_amount=0.0;
                // Field 10 is the total including the tip, so the base amount is the total minus
                // the tip. For 12500 and 1000 this gives amount 115.0, tip 10.0 and total 125.0.
                dbleAmnt = (Double.parseDouble(Amount) - Double.parseDouble(tipAmount)) / 100;
                Log.e("dbleAmnt->",""+dbleTipAmnt);
                total_amount = (Double.parseDouble(Amount)) / 100;

                b.putString("amount", "" + dbleAmnt);
                // A zero tip is put as "0.0"; any other tip is put divided by 100, for
                // example "10.0".
                if (dbleTipAmnt == 0) {
                    b.putString("tip", "" + dbleTipAmnt);
                } else {
                    b.putString("tip", "" + dbleTipAmnt);
                }

                b.putString("total_amount", "" + total_amount);
                // Field 12 is not read; location and city come from fields 13 and 14.
                b.putString("location", result.split("\\|")[13]);
                b.putString("city", result.split("\\|")[14]);

                String CardType = result.split("\\|")[15].toString();
                // The card label comes from the first six characters of the card number in field
                // 15, classified by getCardType.
                String whichCardVersion = getCardType(CardType);
                b.putString("cardno", result.split("\\|")[15]);
                b.putString("card_name", result.split("\\|")[16]);


                try {
                    String[] cardtypearray;
                    // Field 17 is split on underscores and its second part is kept, so X_CHIP
                    // gives CHIP. A missing field, or a field with no underscore, gives an empty
                    // string.
                    cardtypearray = result.split("\\|")[17].split("_");
                    String swipeChip = cardtypearray[1];
                    b.putString("SWIPEORCHIP", swipeChip);
                } catch (Exception e) {
                    e.printStackTrace();
                    b.putString("SWIPEORCHIP", "");
                }

                String merchant_name = "";
                // The length check avoids an index error when field 18 is absent. An empty name is
                // also stored as an empty string.
                if (result.split("\\|").length > 18 && !result.split("\\|")[18].isEmpty()) {
                    merchant_name = result.split("\\|")[18];
                } else {
                    merchant_name = "";
                }
                b.putString("merchant_name", merchant_name);

                String cardtype = "";
                String cardtypeLower = "";
                String CARDTYPE = "";

                try {
                    // Field 19 is matched against Visa, Master or Maestro, and RuPay names into
                    // CARDTYPE. The cardtype entry put below comes from getCardType, not from this
                    // match.
                    if(result.split("\\|")[19] !=null && !result.split("\\|")[19].isEmpty()){
                        cardtype = result.split("\\|")[19];
                         cardtypeLower = cardtype.toLowerCase();

                        if (cardtype.contains("visa") || cardtype.contains("Visa") || cardtype.contains("VISA")) {
                            CARDTYPE = "VISA";
                        } else if (cardtype.contains("Master") || cardtype.contains("master") || cardtype.contains("MASTER")
                                || cardtype.contains("maestro") || cardtype.contains("Maestro") || cardtype.contains("MAESTRO")) {
                            CARDTYPE = "MASTER";
                        } else if (cardtypeLower.contains("rupay")) {
                             CARDTYPE = "Rupay";
                        }
                    }else {
                        cardtype = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cardtype = "";
                }
                b.putString("cardtype", whichCardVersion);

                // Fields 19 to 22 supply the EMV application name, AID, TVR and TSI in that order.
                // Each one is stored as an empty string when it is missing or empty.
                String emvAPPLName="";
                try {
                    if(result.split("\\|")[19] !=null && !result.split("\\|")[19].isEmpty()){
                        emvAPPLName =result.split("\\|")[19] ;
                    }else {
                       emvAPPLName = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emvAPPLName = "";
                }
                b.putString("emvAPPLName", emvAPPLName);

                String emvAID="";
                try {
                    if(result.split("\\|")[20] !=null && !result.split("\\|")[20].isEmpty()){
                        emvAID =result.split("\\|")[20] ;
                    }else {
                        emvAID = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emvAID = "";
                }
                b.putString("emvAID", emvAID);

                String emvTVR="";
                try {
                    if(result.split("\\|")[21] !=null && !result.split("\\|")[21].isEmpty()){
                        emvTVR =result.split("\\|")[21] ;
                    }else {
                        emvTVR = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emvTVR = "";
                }
                b.putString("emvTVR", emvTVR);

                String emvTSI="";
                try {
                    if(result.split("\\|")[22] !=null && !result.split("\\|")[22].isEmpty()){
                        emvTSI =result.split("\\|")[22] ;
                    }else {
                        emvTSI = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                b.putString("emvTSI", emvTSI);

                // Tags the bundle with CallFrom set to anyReceipt for the screen that receives it.
                b.putString("CallFrom","anyReceipt");

                // The whole Bundle travels as a single extra named bundle.
                Intent i = new Intent(this, SendReceiptToCustomer.class);
                i.putExtra("bundle", b);
                startActivity(i);
            } else {
                // The whole response equals "No record found" in that case, so field 0 is shown.
                // Otherwise field 1 holds the message; a response without a pipe throws here, and
                // the catch below shows a general message.
                if(result.equals("No record found")){
                    // A response of "No record found" has no pipe, so field 0 is the whole text.
                    ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, "" + result.split("\\|")[0]);
                }else{
                    ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, "" + result.split("\\|")[1]);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, "Unable to read receipt details.");
        }
    }
    /**
     * Builds a SALE receipt from a getSaleTxn reply. Terminal ID, merchant ID and merchant name
     * are taken from saved preferences, not from the reply. Fields are read at fixed positions up
     * to 17, so a reply with 2 to 17 fields throws, and the caller's catch swallows the exception.
     * The tip is always 0.00 and SWIPEORCHIP is always empty.
     */
    public void createReceipt(String result) {
        String terminal_id = SaveUtils.getTerminalID("PREFERENCE", AnyReceiptActivtiy.this, "TERMINALID", null);
        String merchant_id = SaveUtils.getMerchantID("PREFERENCE", AnyReceiptActivtiy.this, "MERCHANTID", null);
        String merchant_name = SaveUtils.getMerchantName("PREFERENCE", AnyReceiptActivtiy.this, "MERCHANTNAME", null);

        String[] data = result.split("\\|");
        if(data.length==1){
            // A single field is an error message of the form key=message
            String dataMsg=data[0];
            // The text after the first equals sign is shown, so error=Declined shows Declined. A
            // message without an equals sign throws here.
            ConstantDeclaration.showMessageDialog(AnyReceiptActivtiy.this, ""+dataMsg.split("\\=")[1]);

        }else {
            Bundle b = new Bundle();
            b.putString("merchant_name", merchant_name);
            b.putString("merchant_id", merchant_id);
            b.putString("terminal_id", terminal_id);
            b.putString("transaction", "SALE");
            // Date and time are in fields 16 and 17, the RRN in field 4, the batch number in field
            // 8 and the STAN in field 10.
            b.putString("date", dataHandledException(data[16]));
            b.putString("time", dataHandledException(data[17]));
            b.putString("rrn", dataHandledException(data[4]));
            b.putString("batch_no", dataHandledException(data[8]));
            b.putString("stan", dataHandledException(data[10]));
            // The card label is derived from the first six characters of the card number in field
            // 14, which is also stored as cardno below.
            b.putString("cardtype", getCardType(dataHandledException(data[14])));
            b.putString("authcode", dataHandledException(data[7]));
            b.putString("cardno", dataHandledException(data[14]));
            b.putString("amount", dataHandledException(data[3]));
            b.putString("tip", "0.00");
            b.putString("total_amount", dataHandledException(data[3]) + dataHandledException(data[15]));
            b.putString("card_name", dataHandledException(data[9]));
            b.putString("SWIPEORCHIP", "");
            Intent i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
            i.putExtra("bundle", b);
            startActivity(i);
        }

    }

    /**
     * Classifies the first six characters of the card number with Card and maps the result to a
     * label. Visa, Mastercard, RuPay, Amex and JCB get their own labels. Maestro and every type
     * not listed return MAESTRO, so the initial AMEX is always overwritten. A string shorter than
     * six characters throws StringIndexOutOfBoundsException.
     */
    String getCardType(String Card_no) {
        String type = "AMEX";
        Card card = new Card();
        card.setCardType(getApplicationContext(), Card_no.substring(0, 6));

        if ((card.getCardType() == CardType.VISADB) || (card.getCardType() == CardType.VISACR)) {
            type = "VISA";
        } else if ((card.getCardType() == CardType.MASTERCARDDB) || (card.getCardType() == CardType.MASTERCARDCR) || (card.getCardType() == CardType.MASTERCARD)) {
            type = "MASTER";
        } else if ((card.getCardType() == CardType.RUPAY) || (card.getCardType() == CardType.RUPAYCR) || (card.getCardType() == CardType.RUPAYDB)) {
            type = "RUPAY";
        } else if (card.getCardType() == CardType.AMEX) {
            type = "AMEX";
        } else if (card.getCardType() == CardType.JCB) {
            type = "JCB";
        } else if ((card.getCardType() == CardType.MAESTRO) || (card.getCardType() == CardType.MESTRO)) {
            type = "MAESTRO";

        } else {
            type = "MAESTRO";
        }

        return type;
    }

}
