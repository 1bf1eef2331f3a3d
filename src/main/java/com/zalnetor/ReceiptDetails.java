/*
 * Fetches one charge slip from the server and opens the customer receipt screen with it.
 * onPreExecute shows a progress dialog. doInBackground sends a pipe-separated request for either a
 * given invoice or the last transaction. onPostExecute closes the dialog and either passes a
 * pipe-separated reply to generateReceipt or shows the reply as a message. generateReceipt copies
 * the reply's positional fields into a Bundle, converts amounts from hundredths to decimals, gets
 * the card brand from the card number's first six digits through getCardType, and starts
 * SendReceiptToCustomer with that Bundle.
 */
package com.zalnetor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

@SuppressWarnings("deprecation")
public class ReceiptDetails extends AsyncTask<String, Void, String> {
    Context context;
    String terminal_id, platform_type, app_ver, invoiceNumber;
    private CustomDialog myPd_bar;
    String receiptType;

    /**
     * Only this constructor writes the IDs to the PREFERENCE store, and it does so when the task
     * is built, before it runs; the six-argument constructor leaves preferences unchanged.
     */
    public ReceiptDetails(Context context, String receiptType,
                          String terminal_id, String invoiceNumber,
                          String platform_type, String app_ver, String mid) {
        this.terminal_id = terminal_id;
        this.platform_type = platform_type;
        this.app_ver = app_ver;
        this.invoiceNumber = invoiceNumber;
        this.context = context;
        this.receiptType = receiptType;
        /** Save terminal ID to preferences **/
        SaveUtils.saveMerchantID("PREFERENCE", context,
                "TERMINALID", terminal_id);
        /** Save merchant ID to preferences **/
        SaveUtils.saveTerminalID("PREFERENCE", context,
                "MERCHANTID", mid);

    }

    public ReceiptDetails(Context context, String receiptType,
                          String terminal_id, String invoiceNumber,
                          String platform_type, String app_ver) {
        this.terminal_id = terminal_id;
        this.platform_type = platform_type;
        this.app_ver = app_ver;
        this.invoiceNumber = invoiceNumber;
        this.context = context;
        this.receiptType = receiptType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Errors are swallowed. If the dialog cannot be built, myPd_bar stays null; the dismiss
        // call in onPostExecute then throws, its catch swallows that as well, and neither a
        // receipt nor a message appears.
        try {
            /** Showing Custom Progress Dialog **/
            myPd_bar = new CustomDialog(context,
                    R.layout.layout_custom_progress);
            myPd_bar.show();
            myPd_bar.startAnimation();
        } catch (Exception e) {
        }
    }

    @Override
    protected String doInBackground(String... arg0) {
        String response = null;
        try {
            HttpClient1 hp = new HttpClient1();
            // For "anyReceipt" the request is terminal|A+invoice|platform|version; for example,
            // terminal "T1", invoice "000123", platform "P" and version "V" give "T1|A000123|P|V".
            // "lastReceipt" sends the fixed L000000 marker instead of an invoice. Any other
            // receiptType leaves response null, and a null receiptType throws into the catch
            // below.
            if (receiptType.equals("anyReceipt")) {
                response = hp.getDataFromUrl(terminal_id + "|" + "A"
                                + invoiceNumber + "|" + platform_type + "|" + app_ver,
                        "getChargeSlip_ByRRN");
            }
            if (receiptType.equals("lastReceipt")) {
                response = hp.getDataFromUrl(terminal_id + "|" + "L000000|"
                                + platform_type + "|" + app_ver,
                        "getChargeSlip_ByRRN");
            }
        } catch (Exception e) {
        }
        // Network and parsing errors are swallowed, so the caller receives null, the same as for
        // an unknown receiptType.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            myPd_bar.dismiss();
            // A reply counts as a slip only if it contains "|"; otherwise the raw reply, which may
            // be null, is shown as the message.
            if (result != null && result.contains("|")) {
                generateReceipt(result);
            } else {
                ConstantDeclaration.showMessageDialog(context, result);
            }
        } catch (Exception e) {
        }
    }

    public void generateReceipt(String result) {
        try {
            // Field 0 is the status, and "00" in any case means a slip follows. Any other code
            // shows field 1 as the message. A reply such as "05|" has no field 1, because split
            // drops trailing empty strings, so it ends in the generic error below.
            if (result.split("\\|")[0].equalsIgnoreCase("00")) {
                Bundle b = new Bundle();
                // A "tip adjustment" transaction, in any letter case, is labelled TIP; other types
                // pass through unchanged.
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

                // Fields 10 and 11 must parse as numbers; a non-numeric value throws
                // NumberFormatException, and the outer catch shows the generic error instead of
                // the receipt.
                String Amount = result.split("\\|")[10];
                Double dbleAmnt = Double.parseDouble(Amount);

                dbleAmnt = dbleAmnt / 100;

                String tipAmount = result.split("\\|")[11];
                Double dbleTipAmnt = Double.parseDouble(tipAmount);

                dbleTipAmnt = dbleTipAmnt / 100;
                Log.e("tip->", "" + dbleTipAmnt);
                Double total_amount = 0.0;
                // Field 10 is the total including tip and field 11 is the tip, both in hundredths.
                // For example, 15000 and 1500 give amount (15000 - 1500) / 100 = 135.0, tip 15.0
                // and total 150.0, stored as the strings "135.0", "15.0" and "150.0".
                dbleAmnt = (Double.parseDouble(Amount) - Double.parseDouble(tipAmount)) / 100;
                Log.e("dbleAmnt->", "" + dbleTipAmnt);
                total_amount = Double.parseDouble(Amount) / 100;
                b.putString("amount", dbleAmnt + "");
                if (dbleTipAmnt == 0
                        ) {
                    b.putString("tip", dbleTipAmnt + "");
                } else {
                    b.putString("tip", dbleTipAmnt + "");
                }
                b.putString("total_amount", total_amount + "");
                // Field 12 is skipped; fields 13 and 14 are the location and the city.
                b.putString("location", result.split("\\|")[13]);
                b.putString("city", result.split("\\|")[14]);

                // Field 15 is the card number. getCardType reads its first six characters, so a
                // shorter value throws and the generic error is shown instead of the receipt.
                String CardType = result.split("\\|")[15].toString();

                String whichCardVersion = getCardType(CardType);
                b.putString("cardno", result.split("\\|")[15]);
                b.putString("card_name", result.split("\\|")[16]);

                try {
                    // The second "_"-separated part of field 17 becomes SWIPEORCHIP; for example,
                    // "X_CHIP" gives "CHIP". A missing field, or one without "_", falls back to an
                    // empty string.
                    String cardtypearray[] = result.split("\\|")[17].split("_");
                    String swipeChip = cardtypearray[1];
                    b.putString("SWIPEORCHIP", swipeChip);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    b.putString("SWIPEORCHIP", "");
                }

                String merchant_name = "";
                // Field 18 is optional; the length check avoids an index error when the reply ends
                // before it.
                if (result.split("\\|").length > 18
                        && !result.split("\\|")[18].isEmpty()) {
                    merchant_name = result.split("\\|")[18];
                } else {
                    merchant_name = "";
                }

                b.putString("merchant_name", merchant_name);

                String cardtype = "";
                String cardtypeLower = "";
                String CARDTYPE = "";

                try {
                    if (result.split("\\|")[19] != null
                            && !result.split("\\|")[19].isEmpty()) {
                        cardtype = result.split("\\|")[19];
                        cardtypeLower = cardtype.toLowerCase();
                        if (cardtype.contains("visa")
                                || cardtype.contains("Visa")
                                || cardtype.contains("VISA")) {
                            CARDTYPE = "VISA";
                        } else if (cardtype.contains("Master")
                                || cardtype.contains("master")
                                || cardtype.contains("MASTER")
                                || cardtype.contains("maestro")
                                || cardtype.contains("Maestro")
                                || cardtype.contains("MAESTRO")) {
                            CARDTYPE = "MASTER";
                        } else if (cardtypeLower.contains("rupay")) {
                            CARDTYPE = "Rupay";
                        }
                    } else {
                        cardtype = "";
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    cardtype = "";

                }
                // The "cardtype" value comes from the card number's prefix through getCardType,
                // not from the field 19 text checked above.
                b.putString("cardtype", whichCardVersion);
                String emvAPPLName = "";
                // Fields 19 to 22 are optional EMV values. A reply that stops early makes the
                // index throw, and the catch leaves an empty string. Trailing empty fields count
                // as missing, because split drops them.
                try {
                    if (result.split("\\|")[19] != null
                            && !result.split("\\|")[19].isEmpty()) {

                        emvAPPLName = result.split("\\|")[19];
                    } else {
                        emvAPPLName = "";
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    emvAPPLName = "";
                }
                b.putString("emvAPPLName", emvAPPLName);

                String emvAID = "";
                try {
                    if (result.split("\\|")[20] != null
                            && !result.split("\\|")[20].isEmpty()) {

                        emvAID = result.split("\\|")[20];
                    } else {
                        emvAID = "";
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    emvAID = "";
                }
                b.putString("emvAID", emvAID);

                String emvTVR = "";
                try {
                    if (result.split("\\|")[21] != null
                            && !result.split("\\|")[21].isEmpty()) {

                        emvTVR = result.split("\\|")[21];
                    } else {
                        emvTVR = "";
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    emvTVR = "";
                }
                b.putString("emvTVR", emvTVR);

                String emvTSI = "";
                try {
                    if (result.split("\\|")[22] != null
                            && !result.split("\\|")[22].isEmpty()) {

                        emvTSI = result.split("\\|")[22];
                    } else {
                        emvTSI = "";
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                b.putString("emvTSI", emvTSI);

                // CallFrom is set to "lastReceipt" for both request types.
                b.putString("CallFrom", "lastReceipt");
                Intent i = new Intent(context, SendReceiptToCustomer.class);
                i.putExtra("bundle", b);
                context.startActivity(i);

            } else {
                ConstantDeclaration.showMessageDialog(context, ""
                        + result.split("\\|")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ConstantDeclaration.showMessageDialog(context,
                    "Unable to generate receipt");
        }
    }

    /**
     * Maps the first six digits to a brand name through Card.setCardType. Any type not listed,
     * including an unrecognised prefix, yields "MAESTRO", so "AMEX" comes back only for the AMEX
     * type. A number shorter than six characters throws to the caller.
     */
    String getCardType(String Card_no) {
        String type = "AMEX";
        Card card = new Card();
        card.setCardType(context, Card_no.substring(0, 6));

        if (card.getCardType() == CardType.VISADB
                || card.getCardType() == CardType.VISACR) {
            type = "VISA";

        } else if (card.getCardType() == CardType.MASTERCARDDB
                || card.getCardType() == CardType.MASTERCARDCR
                || card.getCardType() == CardType.MASTERCARD) {
            type = "MASTER";

        } else if (card.getCardType() == CardType.RUPAY
                || card.getCardType() == CardType.RUPAYCR
                || card.getCardType() == CardType.RUPAYDB) {
            type = "RUPAY";

        } else if (card.getCardType() == CardType.AMEX) {
            type = "AMEX";

        } else if (card.getCardType() == CardType.JCB) {
            type = "JCB";

        } else if (card.getCardType() == CardType.MAESTRO
                || card.getCardType() == CardType.MESTRO) {
            type = "MAESTRO";

        } else {
            type = "MAESTRO";
        }
        return type;

    }
}
