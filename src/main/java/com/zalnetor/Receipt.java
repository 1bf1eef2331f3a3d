/*
 * Shows a card-payment receipt built from the "bundle" Bundle extra, saves snapshots of it as a
 * Base64 PNG row in ReceiptTable and as a PNG file, then prints customer and merchant copies on
 * the terminal printer. onCreate fills the views through Initialize and fillLayout. A one-shot
 * global-layout listener then takes the snapshots once the receipt view has been laid out. A
 * dialog lets the user print each copy once; printing composes the paper receipt line by line on a
 * background thread from the same Bundle rather than from the views. After both copies, or when
 * the dialog's close icon is tapped, the activity finishes and sendJSON forwards the Bundle's
 * fields to ClsMiddleWare.
 */
package com.zalnetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.ReceiptTable;
import com.interfaces.ClsMiddleWare;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;
import com.telrero.SwingCardActivity;
import com.telrero.print.PrinterTester;
import com.velneza.functions.SaveUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Receipt extends Activity {

    /**
     * The view that gets snapshotted. Initialize sets it to SVreceipt for the one bank_name value
     * tested in onCreate and to Rlreceipt otherwise; the layout listener in onCreate and both
     * getScreen methods read it.
     */
    View content;
    String fileName;
    /**
     * fname and file hold the name and File of the latest PNG written by getScreen1; being static,
     * they are shared across instances and keep their last values after the activity is gone.
     */
    static String fname;
    static File file;
    static File tempfile;
    static String RECE;
    /**
     * Target size in pixels for scaling CaptureSignature.mBitmap into bit in getScreen and
     * getScreen1; if scaling fails, for example because there is no signature bitmap, bit is left
     * null.
     */
    private int SIGNATURE_BITMAP_WIDTH = 250;
    private int SIGNATURE_BITMAP_HEIGHT = 150;
    private final String SAMPLE_DB_NAME = "ReceiptDb";
    private final String SAMPLE_TABLE_NAME = "Receipts";
    View rootView;
    /**
     * The Bundle read from the "bundle" intent extra; every field on screen, on paper and in
     * sendJSON comes from it, so most methods assume it is non-null.
     */
    Bundle b;
    Bitmap bit;
    /**
     * Set back to "0" on the print thread at the end of each print job.
     */
    String mHoldStr = "0";
    /**
     * Created empty in onCreate and filled only by sendJSON.
     */
    private JSONObject json_transactionData;
    RelativeLayout pinVerifiedOkView;
    RelativeLayout ifSignView;
    RelativeLayout Rlreceipt;
    RelativeLayout Llsignpanel;
    ImageView iv;
    SharedPreferences preferences;
    private View mView;
    String request_response;

    String strJson;

    TextView TvTC;
    public String filepropic;

    ImageView ivReceiptLogo;
    ReceiptTable receiptTable;
    /**
     * Static; holds the latest full-window snapshot, and getScreen1 overwrites the one getScreen
     * captured.
     */
    static Bitmap mReceipt;
    int dismisssDialog = 0;  // number of copies printed; the dialog closes after both


    private CustomDialog mCustomDialog;

    /**
     * Order matters here. b must be read before anything touches the Bundle, and Initialize must
     * run before the layout listener is registered because it assigns content. If content were
     * still null, the registration would throw and be caught, and no snapshot or database row
     * would be made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt);

        ivReceiptLogo=findViewById(R.id.ivReceiptLogo);
        json_transactionData = new JSONObject();
        b = this.getIntent().getBundleExtra("bundle");
        // For one bank_name value, compared ignoring case, each EMI field is shown when present
        // and hidden when missing: tenure, issuer, cashback rate and amount, interest rate and EMI
        // transaction id. For any other bank these views stay as the layout defines them.
        if (b.getString("bank_name")!=null&&b.getString("bank_name").equalsIgnoreCase("CITI BANK")) {

            if (b.getString("tenure_name")!=null)
                ((TextView)findViewById(R.id.txtTenure)).setText(b.getString("tenure_name"));
            else
                findViewById(R.id.txtTenure).setVisibility(View.GONE);

            if (b.getString("bank_name")!=null)
                ((TextView)findViewById(R.id.txtCardIssuer)).setText(b.getString("bank_name"));
            else
                findViewById(R.id.txtCardIssuer).setVisibility(View.GONE);

            if (b.getString("mer_cashback_rate")!=null)
                ((TextView)findViewById(R.id.txtMerchantCashback)).setText(b.getString("mer_cashback_rate"));
            else
                findViewById(R.id.txtMerchantCashback).setVisibility(View.GONE);

            if (b.getString("mer_cashback_amt")!=null)
                ((TextView)findViewById(R.id.merCashBackAmt)).setText(b.getString("mer_cashback_amt"));
            else
                findViewById(R.id.merCashBackAmt).setVisibility(View.GONE);

            if (b.getString("rate_of_interest")!=null)
                ((TextView)findViewById(R.id.txtRateOfInterest)).setText(b.getString("rate_of_interest"));
            else
                findViewById(R.id.txtRateOfInterest).setVisibility(View.GONE);

            if (b.getString("rate_of_interest")!=null)
                ((TextView)findViewById(R.id.txtRateOfInterest)).setText(b.getString("rate_of_interest"));
            else
                findViewById(R.id.txtRateOfInterest).setVisibility(View.GONE);

            if (b.getString("emi_txn_id")!=null)
                ((TextView)findViewById(R.id.txtTransactionId)).setText(b.getString("emi_txn_id"));
            else
                findViewById(R.id.txtTransactionId).setVisibility(View.GONE);

            TvTC = (TextView) findViewById(R.id.TvTC);
            String emvTCStr = "";
            try {
                // Gives "TC: <value>", or an empty string when emvTc is absent; Initialize later
                // appends its own TC text to the same TvTC view.
                emvTCStr = b.getString("emvTc") == null ? ""
                        : "TC: " + b.getString("emvTc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            TvTC.append(emvTCStr);

        }

        // Mode 0 is MODE_PRIVATE. The table is opened here so that SaveToDb, reached later from
        // the layout listener, can insert into it.
        preferences = getSharedPreferences("PREF", 0);
        receiptTable = new ReceiptTable(this);
        receiptTable = receiptTable.open();

        Initialize();
        try {
            final ViewTreeObserver vto = content
                    .getViewTreeObserver();
            // Fires after a layout pass, when content has a size and can be drawn. Removing the
            // listener first makes the snapshot run once, even though later layouts would fire the
            // callback again.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    content
                            .getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);


                    getScreen();

                }
            });
            ((TextView) findViewById(R.id.TvMerCopy))
                    .setText("Merchant Copy");


        } catch (Exception e) {
            e.printStackTrace();
        }


        // The print dialog is shown right away; it does not wait for the snapshots taken in
        // getScreen.
        showPrintReceipt("Do you want print?");
    }


    /**
     * Builds the print dialog. btnOkay prints the customer copy and btnCancel the merchant copy.
     * Each successful print hides the button used and re-enables the other. dismisssDialog counts
     * prints, and when it reaches 2 the dialog closes, the activity finishes and sendJSON runs.
     * The close icon does those three steps at once. Touching outside does not close the dialog.
     */
    public void showPrintReceipt(String result) {


        try {
            final Dialog dialog2 = new Dialog(Receipt.this);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.dialog_update);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog2.getWindow();

            lp.copyFrom(window.getAttributes());
            // WRAP_CONTENT in both dimensions sizes the dialog to its layout instead of the window
            // default.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
            dialog2.setCanceledOnTouchOutside(false);

            final TextView dialogTitle = (TextView) dialog2.findViewById(R.id.txtMainTitle);
            TextView textMessage = (TextView) dialog2.findViewById(R.id.txtWithdrawMoney);
            TextView txtSuccessorFail = (TextView) dialog2.findViewById(R.id.txtSuccessorFail);
            dialogTitle.setText("Print Receipt");
            textMessage.setText(result);
            ImageView dialogCancel = (ImageView) dialog2.findViewById(R.id.cancelDialogView);
            dialogCancel.setVisibility(View.VISIBLE);
            final Button btnOkay = (Button) dialog2.findViewById(R.id.btnSubmit);
            final Button btnCancel = (Button) dialog2.findViewById(R.id.btnCancel);

            // Enables both buttons on the main thread 5000 ms after the dialog is built, whatever
            // state the click handlers have left them in by then.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnOkay.setEnabled(true);
                    btnCancel.setEnabled(true);

                }
            }, 5000);


            btnOkay.setText("Customer Copy");
            btnOkay.setPadding(10, 0, 10, 0);
            btnOkay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // A fresh PrinterTester is initialised on each click with gray level 3.
                        // getStatus is read before printing, and status 2 is treated as out of
                        // paper: the click then only shows a toast, and neither the counter nor
                        // the buttons change.
                        PrinterTester printerTester = new PrinterTester();
                        printerTester.init();
                        printerTester.setGray(3);
                        int mStatus = printerTester.getStatus();
                        if (mStatus == 2) {
                            Toast.makeText(Receipt.this, "Out of paper, Please refill", Toast.LENGTH_SHORT).show();
                        } else {

                            btnOkay.setEnabled(false);
                            btnCancel.setEnabled(false);
                            // printReceipt only starts a background thread, so the button updates
                            // and the counter below run while the paper may still be printing.
                            // When the count reaches 2, finish and sendJSON can run before the
                            // print thread is done.
                            printReceipt("Customer Copy", printerTester);


                            // Hiding this button stops the customer copy from being printed twice;
                            // re-enabling btnCancel lets the merchant copy follow.
                            btnOkay.setVisibility(View.GONE);
                            btnCancel.setEnabled(true);
                            dismisssDialog++;

                            // Example: printing the customer copy first makes the count 1, and the
                            // merchant copy then makes it 2 and closes the dialog. The order of
                            // the two copies does not matter.
                            if (dismisssDialog == 2) {
                                dialog2.dismiss();
                                Receipt.this.finish();
                                sendJSON();
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Ends the flow however many copies were printed, including none.
            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    Receipt.this.finish();
                    sendJSON();
                }
            });
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setPadding(10, 0, 10, 0);
            btnCancel.setText("Merchant Copy");
            // Mirror of the customer-copy handler with the roles of the two buttons swapped; both
            // handlers share dismisssDialog.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        PrinterTester printerTester = new PrinterTester();
                        printerTester.init();
                        printerTester.setGray(3);
                        int mStatus = printerTester.getStatus();
                        if (mStatus == 2) {
                            Toast.makeText(Receipt.this, "Out of paper, Please refill", Toast.LENGTH_SHORT).show();
                        } else {
                            btnOkay.setEnabled(false);
                            btnCancel.setEnabled(false);
                            printReceipt("Merchant Copy", printerTester);

                            btnCancel.setVisibility(View.GONE);
                            btnOkay.setEnabled(true);
                            dismisssDialog++;

                            if (dismisssDialog == 2) {
                                dialog2.dismiss();
                                Receipt.this.finish();
                                sendJSON();

                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Composes the paper receipt from b, not from the on-screen views, so screen and paper can
     * differ, for example in date and PIN text. All printer calls run on a new thread. copyStr is
     * printed near the bottom to mark which copy this is. Several sections sit in their own try
     * blocks, so a failure there, such as a missing merchant_name, only drops that section.
     */
    public void printReceipt(String copyStr, final PrinterTester printerTester) {
        new Thread(new Runnable() {
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;

                // The merchant name uses the larger 16x32 ASCII font and is centred in 24 columns;
                // the location and city lines below drop to 16x24 and are centred in 32 columns.
                printerTester.fontSet(EFontTypeAscii.FONT_16_32, EFontTypeExtCode.FONT_16_16);
                try {

                    // The left indent of 20 covers the header and is reset to 0 before the EMV
                    // block.
                    printerTester.leftIndent(20);
                } catch (PrinterDevException e) {
                    e.printStackTrace();
                }

                try {
                    printerTester.printStr("" + getPrintString(b.getString("merchant_name").toUpperCase(), 24, 1), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_16);


                try {
                    printerTester.printStr("\n" + getPrintString(SaveUtils.getLocation("PREFERENCE", Receipt.this, "LOCATION", null), 32, 1), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    printerTester.printStr("\n" + getPrintString(SaveUtils.getCity("PREFERENCE", Receipt.this, "CITY", null), 32, 1), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The order decides the label. The transaction text is tested for VOID, then CASH,
                // then REF, and only then is CallFrom consulted. For example, a transaction of
                // "VOID SALE" prints "Void" whatever CallFrom holds. If nothing matches, the
                // transaction text is printed upper-cased.
                String tranType = "";
                if (b.getString("transaction").contains("VOID")) {
                    tranType = "Void";
                } else if (b.getString("transaction").contains("CASH")) {
                    tranType = "Cash Only";
                } else if (b.getString("transaction").contains("REF")) {
                    tranType = "Refund";
                } else if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("PRE_AUTH_SALE")) {
                    tranType = "Pre Auth Sale";
                } else if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("Tip")) {
                    tranType = "Tip Adjustment";
                } else if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("Pre-Auth")) {
                    tranType = "Pre-Auth Completion";
                } else {
                    tranType = b.getString("transaction").toUpperCase();
                }

                printerTester.printStr("\n" + getPrintString(tranType, 32, 1) + "\n", null);


                // APPL NAME is printed only when the value is present, non-empty and not "NA",
                // compared ignoring case.
                String emvAppNameStr = "";
                if (b.getString("emvAPPLName") != null)
                    if (b.getString("emvAPPLName") != null)
                        if (!b.getString("emvAPPLName").equalsIgnoreCase("") && !b.getString("emvAPPLName").equalsIgnoreCase("NA"))
                            emvAppNameStr = "APPL NAME: " + b.getString("emvAPPLName");


                String emvAIDStr = "";
                if (b.getString("emvAID") != null)
                    if (b.getString("emvAID") != null)
                        if (!b.getString("emvAID").equalsIgnoreCase(""))
                            emvAIDStr = "AID: " + b.getString("emvAID");


                // Concatenating a missing value yields "TC: null", which is cleared here. An empty
                // emvTc leaves "TC: ", which the check before printing skips.
                String emvTCStr = "";
                try {
                    emvTCStr = "TC: " + b.getString("emvTc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (emvTCStr.equalsIgnoreCase("TC: null")) {
                    emvTCStr = "";
                }
                try {
                    printerTester.leftIndent(0);
                } catch (PrinterDevException e) {
                    e.printStackTrace();
                }

                String cardTranType = "";
                try {
                    cardTranType = b.getString("ResponseCallFrom");
                } catch (Exception e) {
                    e.printStackTrace();
                    cardTranType = "";
                }
                if (cardTranType == null) {
                    cardTranType = "";
                }
                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_16);
                if (emvTCStr.length() != 0) {
                    if (!emvTCStr.equalsIgnoreCase("TC: "))
                        printerTester.printStr("\n" + emvTCStr, null);
                }

                if (emvAppNameStr.length() != 0) {
                    printerTester.printStr("\n" + emvAppNameStr, null);
                }
                if (emvAIDStr.length() != 0) {
                    printerTester.printStr("\n" + emvAIDStr + "\n", null);
                }


                String emvTVRStr = "";
                if (b.getString("emvTVR") != null)
                    if (b.getString("emvTVR") != null)
                        if (!b.getString("emvTVR").equalsIgnoreCase(""))
                            emvTVRStr = "TVR: " + b.getString("emvTVR");


                // TSI is right-aligned in 14 columns and printed on the TVR line after four
                // spaces. Example: "TSI: ABCD" has 9 characters, so the gap is 15 - 10 = 5. Half
                // of that by integer division is 2, and 2 + 2 spaces go before the text, giving 13
                // characters.
                String emvTSIStr = "";
                if (b.getString("emvTSI") != null)
                    if (b.getString("emvTSI") != null)
                        if (!b.getString("emvTSI").equalsIgnoreCase(""))
                            emvTSIStr = getPrintString("TSI: " + b.getString("emvTSI"), 14, 2);

                if (emvTVRStr.length() != 0) {
                    printerTester.printStr("" + emvTVRStr, null);
                }
                if (emvTSIStr.length() != 0) {
                    printerTester.printStr("    " + emvTSIStr + "\n", null);
                }

                String dateTimeStr = "";

                // Reprints (CallFrom anyReceipt or lastReceipt) use the stored date and time
                // joined by one space. Other receipts use the bundle values joined by two spaces;
                // if either value is missing, the exception path prints the current time as
                // dd/MM/yyyy HH:mm:ss.
                if (b.getString("CallFrom") != null && (b.getString("CallFrom").equalsIgnoreCase("anyReceipt") || b.getString("CallFrom").equalsIgnoreCase("lastReceipt"))) {
                    dateTimeStr = "DATE/TIME:" + b.getString("date") + " " + b.getString("time");

                } else {
                    try {
                        if (b.getString("date") == null || b.getString("time") == null) {
                            throw new IllegalStateException("No date/time in bundle");
                        }
                        dateTimeStr = "DATE/TIME:" + b.getString("date") + "  " + b.getString("time");

                    } catch (Exception e) {
                        e.printStackTrace();
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date date = new Date();
                        dateTimeStr = "DATE/TIME: " + dateFormat.format(date);
                    }
                }


                String rrnStr = "";

                if (b.getString("rrn") != null) {
                    rrnStr = "RRN:" + b.getString("rrn");
                }


                // Date/time and RRN share one line; when rrn is missing, only the two spaces and
                // the newline are printed.
                printerTester.printStr("" + dateTimeStr, null);
                printerTester.printStr("  " + rrnStr + "\n", null);
                printerTester.printStr("TID: " + b.getString("terminal_id") + "\n", null);
                printerTester.printStr("MID: " + b.getString("merchant_id") + "\n", null);
                printerTester.printStr("BATCH NUM: " + b.getString("batch_no") + "\n", null);
                printerTester.printStr("INVOICE NUM: " + b.getString("stan") + "\n", null);

                String cardTypeStr = "";
                try {

                    // MASTER, compared ignoring case, is spelled out as MASTER CARD; any other
                    // value is printed as it stands.
                    if (b.getString("cardtype") != null && b.getString("cardtype").equalsIgnoreCase("MASTER")) {
                        cardTypeStr = "CARD TYPE: MASTER CARD";
                    } else {
                        cardTypeStr = "CARD TYPE: " + b.getString("cardtype");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String authcodeStr = "";
                if (b.getString("authcode") != null) {

                    if (!b.getString("authcode").equalsIgnoreCase(""))
                        authcodeStr = "AUTH CODE: " + b.getString("authcode");
                }

                printerTester.printStr("" + cardTypeStr + "\n", null);
                printerTester.printStr("" + authcodeStr + "", null);

                // ResponseCallFrom, when present, is printed on the auth-code line after eight
                // spaces; otherwise only the line break is printed.
                printerTester.printStr((b.getString("ResponseCallFrom") == null) ? "\n" : ("        " + b.getString("ResponseCallFrom") + "\n"), null);


                // Only transactions whose text contains SALE get the extra private-data lines. The
                // stored value is split on the pipe character, escaped because split takes a
                // regex, so "A|B" prints A and B on separate lines.
                if (b.getString("transaction").contains("SALE")) {

                    try {
                        String strAddPrivateDataPrint = SaveUtils.getPrintData("PREFERENCE", Receipt.this, "AddPrivateDataPrint", "");
                        if (strAddPrivateDataPrint != null && !strAddPrivateDataPrint.equalsIgnoreCase("")) {
                            for (int i = 0; i < strAddPrivateDataPrint.split("\\|").length; i++) {

                                printerTester.printStr("" + strAddPrivateDataPrint.split("\\|")[i] + "\n", null);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Additional data is printed only when the ADDITIONAL_DATA flag is "1", the stored
                // value is non-empty and the receipt is not a reprint. Putting the constants first
                // in equalsIgnoreCase keeps a missing CallFrom from throwing.
                try {
                    if (com
                            .selneno.utils.SaveUtils.getAdditionalData(
                            "PREFERENCE", Receipt.this,
                            "ADDITIONAL_DATA", "")
                            .equalsIgnoreCase("1")
                            && !"anyReceipt".equalsIgnoreCase(b.getString("CallFrom"))
                            && !"lastReceipt".equalsIgnoreCase(b.getString("CallFrom"))) {
                        if (com.selneno.utils.SaveUtils.getAdditionalDataValue("PREFERENCE",
                                Receipt.this,
                                "ADDITIONAL_DATA_VALUE", "")
                                .length() != 0) {

                            printerTester.printStr(
                                    "Additional Data : "
                                            + com.selneno.utils.SaveUtils
                                            .getAdditionalDataValue(
                                                    "PREFERENCE",
                                                    Receipt.this,
                                                    "ADDITIONAL_DATA_VALUE",
                                                    ""), null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_16);
                printerTester.printStr("\n\n  CARD NO: " + b.getString("cardno") + "\n", null);


                // The amount block is framed by two rows of stars printed in the 8x16 font.
                printerTester.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printerTester.printStr("***********************************************", null);


                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_32);
                // A tip that parses to 0 (for example "0" or "0.00", both of which become "0.0")
                // prints only TOTAL, taken from amount. A non-zero tip on a TIP transaction prints
                // base, tip and total; any other non-zero tip prints total_amount. A missing or
                // non-numeric tip throws, and the catch prints amount instead.
                try {
                    if (String.valueOf(Float.parseFloat(b.getString("tip"))).equalsIgnoreCase("0.0")) {

                        // Right alignment in 17 columns has no effect here, because the label
                        // alone is 18 characters. For "TOTAL AMOUNT: INR 150.00" the gap is 18 -
                        // 25 = -7, so getPrintString returns the text unchanged.
                        printerTester.printStr(getPrintString("TOTAL AMOUNT: INR " + formatamnt(b.getString("amount")), 17, 2) + "\n", null);
                    } else {
                        if (b.getString("transaction").equalsIgnoreCase("TIP")) {

                            printerTester.printStr(getPrintString("BASE AMOUNT : INR " + formatamnt(b.getString("amount")), 17, 2) + "\n", null);
                            printerTester.printStr(getPrintString("TIP AMOUNT : INR " + formatamnt(b.getString("tip")), 18, 2) + "\n", null);
                            printerTester.printStr(getPrintString("TOTAL AMOUNT: INR " + formatamnt(b.getString("total_amount")), 17, 2) + "\n", null);
                        } else {
                            printerTester.printStr(getPrintString("TOTAL AMOUNT: INR " + formatamnt(b.getString("total_amount")), 17, 2) + "\n", null);
                        }
                    }
                } catch (Exception e) {
                    Log.d("PinpadDemo", "Amount:" + b.getString("amount"));

                    printerTester.printStr(getPrintString("TOTAL AMOUNT: INR " + formatamnt(b.getString("amount")), 32, 2) + "\n", null);
                }
                printerTester.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printerTester.printStr("***********************************************\n", null);

                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_16);
                // The paper receipt chooses between PIN and signature text from PINBLOCK and
                // isOfflineTrans. A non-empty PIN block or an offline value of YES prints the
                // PIN-verified text; anything else prints a signature line. The screen uses
                // SwingCardActivity.isPinEntered instead.
                String mIsOfflineTransaction = b.getString("isOfflineTrans");
                String mPinBlockStr = b.getString("PINBLOCK");
                if (mIsOfflineTransaction == null) {
                    mIsOfflineTransaction = "";
                }
                if (mPinBlockStr == null) {
                    mPinBlockStr = "";
                }

                if (mPinBlockStr.length() != 0) {
                    printerTester.printStr("       PIN VERIFIED OK \n   SIGNATURE NOT REQUIRED\n\n", null);
                } else {
                    if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
                        printerTester.printStr("       PIN VERIFIED OK \n   SIGNATURE NOT REQUIRED\n\n", null);
                    } else {
                        printerTester.printStr("\n\n\n Sign __________________\n\n", null);
                    }
                }


                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_32);
                // card_name is centred in 32 columns; copyStr then marks the copy as customer or
                // merchant.
                printerTester.printStr(getPrintString(b.getString("card_name"), 32, 1) + "\n", null);
                printerTester.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printerTester.printStr("     I Agree to Pay The Above Total Amount\n      According to Card Issuer Agreement\n", null);
                printerTester.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_16_32);
                printerTester.printStr("         " + copyStr + "\n", null);
                printerTester.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                // The version and powered-by strings come from resources and are followed by blank
                // lines before cutPaper.
                printerTester.printStr("             " + getResources().getString(R.string.app_verno) + "\n", null);
                printerTester.printStr("  " + getResources().getString(R.string.powered_by_str) + "\n", null);
                printerTester.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printerTester.printStr("***********************************************\n\n\n\n\n\n\n\n\n", null);

                // cutPaper and start are called only after every printStr call, so the whole
                // receipt text is set before the job is started.
                printerTester.cutPaper(0);
                printerTester.start();


                mHoldStr = "0";

            }
        }).start();

    }

    /**
     * Pads tempStr with spaces to fit totalRowLength. Position 1 centres it; any other value puts
     * all the padding before it. The gap is totalRowLength minus the length, since the two +1
     * terms cancel. A gap of 0, 1 or 2, or a negative gap, returns the text unchanged. Otherwise
     * the gap is halved by integer division and that many spaces go on each side, so a gap of 13
     * gives 6 + 6. Example: a 10-character name in 24 columns has a gap of 14, giving 7 + 10 + 7 =
     * 24 characters.
     */
    public String getPrintString(String tempStr, int totalRowLength, int position) {

        StringBuilder stringBuilder = new StringBuilder();
        int diffranceInLength = (totalRowLength + 1) - (tempStr.length() + 1);
        if (diffranceInLength == 0 | diffranceInLength == 1 | diffranceInLength == 2) {
            return tempStr;
        } else {
            if (diffranceInLength >= 0) {
                int before = 0, after = 0;
                // qu and string_form only recover the integer half of the gap through text: 14 / 2
                // = 7 becomes 7.0, then "7", then 7.
                double qu = diffranceInLength / 2;
                String string_temp = new Double(qu).toString();
                String string_form = string_temp.substring(0, string_temp.indexOf('.'));
                Double.valueOf(string_form).doubleValue();

                if (diffranceInLength / 2 % 1.0 == 0
                        ) {
                    before = Integer.valueOf(string_form);
                    after = Integer.valueOf(string_form);
                } else {
                    before = Integer.valueOf(string_form);
                    after--;
                }

                if (position == 1) {
                    stringBuilder.append(addSpace(before) + tempStr + addSpace(after));
                } else {
                    stringBuilder.append(addSpace(before) + addSpace(after) + tempStr);
                }


            } else {
                return tempStr;
            }
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Returns spaceLength spaces; zero or a negative value gives an empty string.
     */
    private String addSpace(int spaceLength) {
        String tempStr = "";
        for (int i = 0; i < spaceLength; i++) {
            tempStr += " ";
        }
        return tempStr;
    }


    /**
     * Measures v with unspecified constraints so it takes its natural size, lays it out at the
     * origin, and scales its drawing cache to a fixed 400 x 800 bitmap regardless of the view's
     * aspect ratio.
     */
    public Bitmap loadBitmapFromView(View v, PrinterTester printerTester) {
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createScaledBitmap(v.getDrawingCache(), 400, 800, false);

        return b;
    }


    /**
     * Runs once from the layout listener. It sets the copy label to Customer Copy and captures the
     * whole window root, not just content. The capture is encoded as PNG at quality 100,
     * Base64-encoded and inserted through SaveToDb with the receipt fields, with the stored AUTH
     * preference passed in the authcode slot. The label is then reset and getScreen1 writes the
     * file copy. A failure after the capture is caught and logged, and getScreen1 still runs.
     */
    private void getScreen() {
        ((TextView) findViewById(R.id.TvMerCopy))

                .setText("Customer Copy");
        View view = content;
        View v = view.getRootView();
        v.setDrawingCacheEnabled(true);


        // Scaled to the root view's own width and height, so the snapshot keeps the window size.
        mReceipt = Bitmap.createScaledBitmap(v.getDrawingCache(), v
                .getWidth(), v.getHeight(), false);

        try {
            bit = Bitmap.createScaledBitmap(CaptureSignature.mBitmap, SIGNATURE_BITMAP_WIDTH, SIGNATURE_BITMAP_HEIGHT, false);
        } catch (Exception e) {
            bit = null;

        }
        try {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            mReceipt.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            String propic = Base64.encodeToString(byteArray, Base64.DEFAULT);
            Log.e("propic", "" + propic);

            try {
                SaveToDb(propic, b.getString("rrn"), b.getString("email"), b.getString("phoneno"), b.getString("transaction"), b.getString("amount"), b.getString("merchant_name"), b.getString("cardno"), com.selneno.utils.SaveUtils.getAuth("PREFERENCE", this, "AUTH", null), b.getString("card_name"), b.getString("merchant_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        ((TextView) findViewById(R.id.TvMerCopy))

                .setText("Merchant Copy");
        getScreen1();

    }


    /**
     * Captures the window again and writes it as PNG to Receipts/<rrn>.png under the app's files
     * directory, keeping the File in the static fields. The directory is created if needed. A name
     * whose canonical path falls outside that directory, such as an rrn containing "../", raises
     * IOException; the outer catch logs it and nothing is written. A missing rrn gives the name
     * "null.png".
     */
    private void getScreen1() {
        ((TextView) findViewById(R.id.TvMerCopy))

                .setText("Merchant Copy");

        View view = content;
        View v = view.getRootView();
        v.setDrawingCacheEnabled(true);


        mReceipt = Bitmap.createScaledBitmap(v.getDrawingCache(), v
                .getWidth(), v.getHeight(), false);

        try {
            bit = Bitmap.createScaledBitmap(CaptureSignature.mBitmap, SIGNATURE_BITMAP_WIDTH, SIGNATURE_BITMAP_HEIGHT, false);
        } catch (Exception e) {
            bit = null;
        }

        String myPath = getFilesDir() + "/Receipts";
        File myDir = new File(myPath);
        try {
            myDir.mkdirs();
        } catch (Exception ee) {
        }
        fname = b.getString("rrn") + ".png";

        file = new File(myDir, fname); // the File to save to

        FileOutputStream fos = null;

        try {
            if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid receipt file name: " + fname);
            }
            // The stream written here is still empty, so opening and closing this FileOutputStream
            // only creates or truncates the file before the PNG bytes are written below.
            fos = new FileOutputStream(file);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.writeTo(fos);
            fos.close();
            mReceipt.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            String propic = Base64.encodeToString(byteArray, Base64.DEFAULT);
            Log.e("propic", "" + propic);

            try {
                // createNewFile does nothing when the file already exists. The second stream
                // writes the compressed PNG, and the finally block closes it even if the write
                // fails.
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                try {
                    fo.write(stream.toByteArray());
                } finally {
                    fo.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        ((TextView) findViewById(R.id.TvMerCopy))
                .setText("Merchant Copy");
        Log.e("getScreen1", "executed successfully");

    }

    /**
     * Insertion errors from receiptTable are logged and swallowed, so a failed insert does not
     * stop the snapshot flow.
     */
    private void SaveToDb(String propic, String rrn, String email, String phoneno, String transaction, String amount, String merchant_name, String cardno, String authcode, String cardName, String merchant_id) {

        try {

            receiptTable.insertEntry(propic, rrn, email, phoneno, transaction, amount, merchant_name, cardno, authcode, cardName, merchant_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "result" extra of the returned intent as a long toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Toast.makeText(getApplicationContext(), data.getStringExtra("result"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Must run after b is set and before the layout listener is registered. It shows the captured
     * signature from CaptureSignature.mBitmap unless CallFrom is anyReceipt, picks content, fills
     * the views through fillLayout and appends the TC text. Any exception is caught, so a failure
     * partway leaves later views unfilled, and content stays null if the failure comes before it
     * is assigned.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    private void Initialize() {
        try {
            ((TextView) findViewById(R.id.TvMerCopy))
                    .setText("Merchant Copy");
            Rlreceipt = (RelativeLayout) findViewById(R.id.Rlreceipt);
            Llsignpanel = (RelativeLayout) findViewById(R.id.Llsignpanel);
            iv = (ImageView) findViewById(R.id.Ivsignature);


            // lastReceipt and every other value except anyReceipt show the shared signature
            // bitmap; only anyReceipt leaves the image view as the layout set it.
            if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("anyReceipt")) {
            } else {
                if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("lastReceipt")) {
                    iv.setImageBitmap(CaptureSignature.mBitmap);

                } else {
                    iv.setImageBitmap(CaptureSignature.mBitmap);
                }
            }
            if (b.getString("bank_name")!=null&&b.getString("bank_name").equalsIgnoreCase("CITI BANK"))
            {
                content = findViewById(R.id.SVreceipt);
            }
            else {
                content = findViewById(R.id.Rlreceipt);

            }

            rootView = findViewById(android.R.id.content);
            applyCustomFont((ViewGroup) rootView);
            fillLayout(b);
            TvTC = (TextView) findViewById(R.id.TvTC);
            String emvTCStr = "";
            try {
                emvTCStr = b.getString("emvTc") == null ? ""
                        : "TC:" + b.getString("emvTc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            TvTC.append(emvTCStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the on-screen receipt from b. Unlike printReceipt, it shows the current time for
     * receipts that are not reprints, and it chooses the PIN or signature panel from
     * SwingCardActivity.isPinEntered. Many optional fields hide their view with GONE when absent.
     */
    private void fillLayout(Bundle b) {

        Log.e("CARD HOLDER NAME", b.getString("card_name") + "");
        try {
            if (com
                    .selneno.utils.SaveUtils.getAdditionalData(
                            "PREFERENCE", Receipt.this,
                            "ADDITIONAL_DATA", "").equalsIgnoreCase("1")
                    && !"anyReceipt".equalsIgnoreCase(b.getString("CallFrom"))
                    && !"lastReceipt".equalsIgnoreCase(b.getString("CallFrom"))) {

                ((TextView) findViewById(R.id.TvAddData)).setText("Additional Data : "
                        + com.selneno.utils.SaveUtils.getAdditionalDataValue(
                        "PREFERENCE", Receipt.this,
                        "ADDITIONAL_DATA_VALUE", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        ((TextView) findViewById(R.id.txtCardHolderName)).setText(b.getString("card_name"));
        Log.e("SE_NUMBER", b.getString("SE_NUMBER") + "");

        // The SE number line appears only for the one cardtype value tested here, and the number
        // is read from preferences, not from b.
        if (b.getString("cardtype") != null && b.getString("cardtype").equalsIgnoreCase("AMEX")) {
            findViewById(R.id.TvSENumber).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.TvSENumber)).setText("SE No : " + com.selneno.utils.SaveUtils.getSENo("PREFERENCE", Receipt.this, "SE_NUMBER", null));
        } else {
            findViewById(R.id.TvSENumber).setVisibility(View.GONE);

        }
        try {
            // The second character of Internalnal_Card decides: "I" shows the international-card
            // alert. A one-character value throws StringIndexOutOfBoundsException, and the catch
            // hides the view, as a missing or empty value does.
            if (b.getString("Internalnal_Card") != null && !b.getString("Internalnal_Card").isEmpty()) {
                String a_letter = Character
                        .toString(b.getString("Internalnal_Card").charAt(1));
                if (a_letter.equalsIgnoreCase("I")) {
                    findViewById(R.id.TvINTType).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.TvINTType)).setText(getString(R.string.Iinternation_card_alert));
                } else {
                    findViewById(R.id.TvINTType).setVisibility(View.GONE);

                }
            } else {
                findViewById(R.id.TvINTType).setVisibility(View.GONE);
            }
        } catch (Exception e2) {
            findViewById(R.id.TvINTType).setVisibility(View.GONE);
        }
        if (b.getString("cardtype") != null && b.getString("cardtype").equalsIgnoreCase("MASTER")) {
            ((TextView) findViewById(R.id.TvCardType)).setText("CARD TYPE: MASTER CARD");

        } else {
            ((TextView) findViewById(R.id.TvCardType)).setText("CARD TYPE: "
                    + b.getString("cardtype"));
        }
        // For the bank handled in onCreate, the tenure goes into txtTenure there; every other bank
        // uses Tvtenure here.
        if (b.getString("bank_name") == null || !b.getString("bank_name").equalsIgnoreCase("CITI BANK")) {
            if (b.getString("tenure_name") != null) {
                ((TextView) findViewById(R.id.Tvtenure)).setText(b.getString("tenure_name"));
            } else {
                findViewById(R.id.Tvtenure).setVisibility(View.GONE);
            }

        }

        // The entry-mode line is hidden only for exact matches, ignoring case, of "Void" and "VOID
        // SALE"; all other transactions show ResponseCallFrom.
        if (b.getString("transaction").equalsIgnoreCase("Void")) {
            findViewById(R.id.TvSwipeOrChip).setVisibility(View.GONE);

        } else if (b.getString("transaction").equalsIgnoreCase("VOID SALE")) {
            findViewById(R.id.TvSwipeOrChip).setVisibility(View.GONE);

        } else {
            ((TextView) findViewById(R.id.TvSwipeOrChip))
                    .setText(""

                            + b.getString("ResponseCallFrom"));
        }
        // For example, a stan of "000123" gives "Receipt 000123".
        fileName = "Receipt " + b.getString("stan");

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();


        String mIsOfflineTransaction = b.getString("isOfflineTrans");
        String mPinBlockStr = b.getString("PINBLOCK");
        if (mIsOfflineTransaction == null) {
            mIsOfflineTransaction = "";
        }
        if (mPinBlockStr == null) {
            mPinBlockStr = "";
        }
        // Same priority as in printReceipt: VOID, CASH and REF in the transaction text win over
        // CallFrom. Tip and Pre-Auth also change the PIN text to SIGNATURE NOT REQUIRED, and
        // Pre-Auth makes the PIN panel visible. The isPinEntered block below then sets that
        // panel's visibility again.
        if (b.getString("transaction").contains("VOID")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Void");
        } else if (b.getString("transaction").contains("CASH")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Cash Only");
        } else if (b.getString("transaction").contains("REF")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Refund");
        } else if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("PRE_AUTH_SALE")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Pre Auth Sale");
        } else if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("Tip")) {
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Tip Adjustment");
            ((TextView) findViewById(R.id.txtPinVerifiedOk)).setText("SIGNATURE NOT REQUIRED");
        } else if (b.getString("CallFrom") != null && b.getString("CallFrom").equalsIgnoreCase("Pre-Auth")) {

            findViewById(R.id.pinVerifiedOkView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Tvtrantype)).setText("Pre-Auth Completion");
            ((TextView) findViewById(R.id.txtPinVerifiedOk)).setText("SIGNATURE NOT REQUIRED");
        } else {
            ((TextView) findViewById(R.id.Tvtrantype)).setText(b.getString("transaction").toUpperCase());
        }

        // True shows the PIN-verified panel and hides the signature panel; false does the reverse.
        // The card number line is set the same way in both branches.
        if (SwingCardActivity.isPinEntered) {
            ((TextView) findViewById(R.id.TvCardno)).setText("CARD NO: " + b.getString("cardno"));
            findViewById(R.id.pinVerifiedOkView).setVisibility(View.VISIBLE);
            findViewById(R.id.ifSignView).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtPinVerifiedOk)).setText("PIN VERIFIED OK,\n SIGNATURE NOT REQUIRED");

        } else {
            ((TextView) findViewById(R.id.TvCardno)).setText("CARD NO: " + b.getString("cardno"));
            findViewById(R.id.pinVerifiedOkView).setVisibility(View.GONE);
            findViewById(R.id.ifSignView).setVisibility(View.VISIBLE);
        }


        if (b.getString("authcode") != null) {

            if (!b.getString("authcode").equalsIgnoreCase(""))
                ((TextView) findViewById(R.id.TvAuthCode)).setText("AUTH CODE: "
                        + b.getString("authcode"));
            else
                findViewById(R.id.TvAuthCode).setVisibility(View.GONE);
        } else {
            findViewById(R.id.TvAuthCode).setVisibility(View.GONE);
        }


        if (b.getString("rrn") != null) {
            ((TextView) findViewById(R.id.TvRrn)).setText("RRN: "
                    + b.getString("rrn"));
        }
        // Reprints show the stored date and time; all other receipts show the current device time
        // rather than a time from b.
        if (b.getString("CallFrom") != null && (b.getString("CallFrom").equalsIgnoreCase("anyReceipt") || b.getString("CallFrom").equalsIgnoreCase("lastReceipt")))
            ((TextView) findViewById(R.id.TvDate)).setText("DATE/TIME: " + b.getString("date") + " " + b.getString("time"));
        else
            ((TextView) findViewById(R.id.TvDate)).setText("DATE/TIME: " + dateFormat.format(date));
        ((TextView) findViewById(R.id.TvMid)).setText("MID: "
                + b.getString("merchant_id"));
        ((TextView) findViewById(R.id.TvTid)).setText("TID: "
                + b.getString("terminal_id"));
        // bank logo is chosen by the terminal id prefix
        try {
            // Checked in order: a case-insensitive SYN start, then the two-letter prefixes FB, BM
            // and YB; other ids keep the layout's logo. An id shorter than two characters throws
            // in substring and a missing id throws on startsWith; both are caught and logged.
            if (b.getString("terminal_id").startsWith("SYN") || b.getString("terminal_id").startsWith("syn") || b.getString("terminal_id").equalsIgnoreCase("SYN")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.syndicate_big);
            } else if (b.getString("terminal_id").substring(0, 2).equalsIgnoreCase("FB")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.img_fedral_bank);
            } else if (b.getString("terminal_id").substring(0, 2).equalsIgnoreCase("BM")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.img_bom);
            } else if (b.getString("terminal_id").substring(0, 2).equalsIgnoreCase("YB")) {
                ((ImageView) findViewById(R.id.ivReceiptLogo)).setImageResource(R.drawable.img_yes_bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((TextView) findViewById(R.id.TvMname)).setText(b
                    .getString("merchant_name").toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.Tvlocation)).setText(SaveUtils.getLocation("PREFERENCE", Receipt.this, "LOCATION", null));


        ((TextView) findViewById(R.id.Tvcity)).setText(SaveUtils.getCity("PREFERENCE", Receipt.this, "CITY", null));
        ((TextView) findViewById(R.id.TvInvoiceNo)).setText("INVOICE NUM: "
                + b.getString("stan"));
        ((TextView) findViewById(R.id.TvBatchno)).setText("BATCH NUM: "
                + b.getString("batch_no"));
        // The three nested checks reduce to one rule: AID is shown when present and non-empty, and
        // hidden otherwise. The APPL NAME, TSI and TVR blocks below follow the same rule, with
        // APPL NAME also hidden for "NA".
        if (b.getString("emvAID") != null)
            if (b.getString("emvAID") != null)
                if (!b.getString("emvAID").equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.TvAID)).setText("AID: "
                            + b.getString("emvAID"));
                else
                    findViewById(R.id.TvAID).setVisibility(View.GONE);
            else
                findViewById(R.id.TvAID).setVisibility(View.GONE);
        else
            findViewById(R.id.TvAID).setVisibility(View.GONE);

        if (b.getString("emvAPPLName") != null)
            if (b.getString("emvAPPLName") != null)
                if (!b.getString("emvAPPLName").equalsIgnoreCase("") && !b.getString("emvAPPLName").equalsIgnoreCase("NA"))
                    ((TextView) findViewById(R.id.TvAPPLname)).setText("APPL NAME: "
                            + b.getString("emvAPPLName"));
                else
                    findViewById(R.id.TvAPPLname).setVisibility(View.GONE);
            else
                findViewById(R.id.TvAPPLname).setVisibility(View.GONE);
        else
            findViewById(R.id.TvAPPLname).setVisibility(View.GONE);

        if (b.getString("emvTSI") != null)
            if (b.getString("emvTSI") != null)
                if (!b.getString("emvTSI").equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.TvTSI)).setText("TSI: "
                            + b.getString("emvTSI"));
                else
                    findViewById(R.id.TvTSI).setVisibility(View.GONE);
            else
                findViewById(R.id.TvTSI).setVisibility(View.GONE);
        else
            findViewById(R.id.TvTSI).setVisibility(View.GONE);


        if (b.getString("emvTVR") != null)
            if (b.getString("emvTVR") != null)
                if (!b.getString("emvTVR").equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.TvTVR)).setText("TVR: "
                            + b.getString("emvTVR"));
                else
                    findViewById(R.id.TvTVR).setVisibility(View.GONE);
            else
                findViewById(R.id.TvTVR).setVisibility(View.GONE);
        else
            findViewById(R.id.TvTVR).setVisibility(View.GONE);

        // Same amount rules as on paper. A tip parsing to 0 hides RlAmount and shows only the
        // total, taken from amount. A non-zero tip on TIP shows base, tip and total; other
        // non-zero tips show total_amount. A missing or non-numeric tip lands in the catch, which
        // shows amount.
        try {
            if (String.valueOf(Float.parseFloat(b.getString("tip"))).equalsIgnoreCase("0.0")) {
                findViewById(R.id.RlAmount).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(b
                        .getString("amount")));
            } else {
                if (b.getString("transaction").equalsIgnoreCase("TIP")) {

                    findViewById(R.id.RlAmount).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.TvAmnt1)).setText(formatamnt(b
                            .getString("amount")));
                    ((TextView) findViewById(R.id.TvTip1)).setText(formatamnt(b
                            .getString("tip")));
                    ((TextView) findViewById(R.id.TvTotal1))
                            .setText(formatamnt(b.getString("total_amount")));

                } else {

                    ((TextView) findViewById(R.id.TvTotal1))
                            .setText(formatamnt(b.getString("total_amount")));
                }
            }
        } catch (Exception e) {
            Log.d("PinpadDemo", "Amount:" + b.getString("amount"));
            findViewById(R.id.RlAmount).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.TvTotal1)).setText(formatamnt(b
                    .getString("amount")));
        }
        Log.d("Zalnetor", "stan:" + b.getString("stan"));

    }

    /**
     * Walks the view tree depth-first, recursing into every nested ViewGroup.
     */
    public void applyCustomFont(ViewGroup list) {

        for (int i = 0; i < list.getChildCount(); i++) {

            View view = list.getChildAt(i);

            if (view instanceof ViewGroup) {
                applyCustomFont((ViewGroup) view);
            } else if (view instanceof TextView) {
            }

        }
    }

    /**
     * Normalises an amount string to two decimals by going through Float. "150" becomes "150.0"
     * and then "150.00"; "12.345" becomes "12.34", because extra digits are cut, not rounded. A
     * null or non-numeric input throws from parseFloat.
     */
    private String formatamnt(String amnt) {
        amnt = String.valueOf(Float.parseFloat(amnt));
        String Amountint = amnt.substring(0, amnt.indexOf("."));
        String Amountdec = amnt.substring(amnt.indexOf(".") + 1);

        if (Amountdec.length() < 2) {
            int itl = 2 - Amountdec.length();
            for (int i = 0; i < itl; i++) {
                Amountdec += "0";
            }
        } else if (Amountdec.length() > 2) {
            Amountdec = Amountdec.substring(0, 2);

        }

        amnt = Amountint + "." + Amountdec;
        return amnt;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPinEntered is static and shared with SwingCardActivity; clearing it here keeps the
        // next receipt from inheriting this transaction's PIN state.
        SwingCardActivity.isPinEntered = false;
    }

    /**
     * Calligraphy for custom font
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the library apply its configured fonts
        // to the views this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and Yes only calls finish; unlike the print dialog's exits,
        // it sends no JSON.
        showErrorMessageDialog(this, "Do you want to go back ?");
    }

    /**
     * A non-cancelable dialog with a centred black message, so only its two buttons close it.
     */
    private void showErrorMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Any message other than "User Already Available!" sends the user to HomeScreen with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing HomeScreen in the
     * back stack.
     */
    void showMessageDialog(Context mContext, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (message.equals("User Already Available!")) {
                            dialog.dismiss();

                        } else {
                            dialog.dismiss();
                            Intent my = new Intent(Receipt.this, HomeScreen.class);
                            my.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(my);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds Rlreceipt's drawing cache and returns a bitmap created from it.
     */
    public Bitmap viewToBitmap() {
        RelativeLayout view = (RelativeLayout) findViewById(R.id.Rlreceipt);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        return bm;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies the transaction fields from b into json_transactionData and hands the JSON text to
     * ClsMiddleWare.sendReplySuccess. With org.json, putting a null value removes the key, so
     * absent Bundle fields are left out of the JSON rather than sent as null. An exception while
     * building is logged and skips the send.
     */
    public void sendJSON() {

        try {

            json_transactionData.put("bank_name", b.getString("bank_name"));
            json_transactionData.put("tenure_name", b.getString("tenure_name"));
            json_transactionData.put("mer_cashback_rate", b.getString("mer_cashback_rate"));
            json_transactionData.put("mer_cashback_amt", b.getString("mer_cashback_amt"));
            json_transactionData.put("rate_of_interest", b.getString("rate_of_interest"));
            json_transactionData.put("emi_txn_id", b.getString("emi_txn_id"));

            json_transactionData.put("emvTc", b.getString("emvTc"));

            json_transactionData.put("merchant_name", b.getString("merchant_name"));
            json_transactionData.put("transaction", b.getString("transaction"));
            json_transactionData.put("CallFrom", b.getString("CallFrom"));


            json_transactionData.put("emvAPPLName", b.getString("emvAPPLName"));
            json_transactionData.put("emvAID", b.getString("emvAID"));
            json_transactionData.put("ResponseCallFrom", b.getString("ResponseCallFrom"));
            json_transactionData.put("emvTVR", b.getString("emvTVR"));
            json_transactionData.put("emvTSI", b.getString("emvTSI"));


            json_transactionData.put("date", b.getString("date"));
            json_transactionData.put("time", b.getString("time"));
            json_transactionData.put("rrn", b.getString("rrn"));


            json_transactionData.put("terminal_id", b.getString("terminal_id"));
            json_transactionData.put("merchant_id", b.getString("merchant_id"));
            json_transactionData.put("batch_no", b.getString("batch_no"));
            json_transactionData.put("stan", b.getString("stan"));
            json_transactionData.put("cardtype", b.getString("cardtype"));
            json_transactionData.put("authcode", b.getString("authcode"));
            json_transactionData.put("cardno", b.getString("cardno"));

            json_transactionData.put("tip", b.getString("tip"));
            json_transactionData.put("amount", b.getString("amount"));
            json_transactionData.put("total_amount", b.getString("total_amount"));

            json_transactionData.put("PINBLOCK", b.getString("PINBLOCK"));
            json_transactionData.put("card_name", b.getString("card_name"));
            json_transactionData.put("email", b.getString("email"));
            json_transactionData.put("phoneno", b.getString("phoneno"));
            json_transactionData.put("transaction", b.getString("transaction"));

            json_transactionData.put("SE_NUMBER", b.getString("SE_NUMBER"));
            json_transactionData.put("Internalnal_Card", b.getString("Internalnal_Card"));

            ClsMiddleWare.sendReplySuccess(this.json_transactionData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
