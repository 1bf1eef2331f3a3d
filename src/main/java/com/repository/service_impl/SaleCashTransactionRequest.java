/*
 * Sends one card payment request off the UI thread and hands the parsed reply to a
 * SaleResponseCallBack. The constructor only stores terminal, card and EMV values. onPreExecute
 * shows a progress dialog, doInBackground joins the values with "|" and sends them through
 * HttpClient1 under an operation name chosen by callFrom, and onPostExecute splits the
 * pipe-separated reply into one SaleResponseData. request_response is the only value carried from
 * the background step to the UI step. Approved replies also save the auth code, STAN and SE number
 * to preferences, and the no-response reply saves a reversal marker.
 */
package com.repository.service_impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.repository.service_callback.SaleResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.zalnetor.ReversalService;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Uses AsyncTask with Void for params and result, so all input and output travels through fields.
 * As with any AsyncTask, an instance can be executed only once, so each request needs a new
 * object.
 */
public class SaleCashTransactionRequest extends AsyncTask<Void, Void, Void> {

    /**
     * request_response stays null if callFrom matches none of the four handled kinds or
     * HttpClient1 throws. onPostExecute then fails at its first equalsIgnoreCase, the outer catch
     * takes it, and the callback is never called.
     */
    private String request_response,systrace, rrn = "";
    private String TAG = SaleCashTransactionRequest.class.getSimpleName();
    /**
     * other_param is not set by the constructor; doInBackground turns its null into "" before it
     * is sent.
     */
    private String terminal_id,merchant_id,masked_pan, amount, tip, timeDate, timeDate1, ksn, track_data, card_holder_name, pin_block, icc_data, emvAPPLName, emvAID, emvTVR, emvTSI, CardType,
            emvCVMR, additional_data,platform_type,app_ver,other_param,contactless_type,strPinKSN;
    private CustomDialog myPd_bar;
    private Activity mContext;
    private SaleResponseCallBack saleResponseCallBack;
    /**
     * Compared against the ordinals of EnumTransactionList COP, SALE, PRE_AUTH and
     * PURCHASE_CASHBACK to pick the server operation and field layout.
     */
    private int callFrom;
    private ArrayList<SaleResponseData> arrayListSaleResponse;
    /**
     * True whenever a reply other than the no-response text was split, including declines.
     * Approval itself is carried by setProperTxnResult.
     */
    private boolean isSuccess;
    private ProgressDialog progressDialog;


    /**
     * Stores the arguments without checking them, and no network work starts until execute is
     * called. The 27 parameters are positional strings, so callers must keep the order: systrace
     * sits between tip and timeDate, and contactless_type and strPinKSN come after callFrom.
     */
    public SaleCashTransactionRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace, String timeDate, String timeDate1, String ksn, String track_data, String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String CardType, String emvCVMR, String additional_data, String platform_type, String app_ver, Activity context, SaleResponseCallBack activityContext, int callFrom, String contactless_type,String strPinKSN) {

        this.terminal_id = terminal_id;
        this.merchant_id = merchant_id;
        this.merchant_id = merchant_id;
        this.masked_pan = masked_pan;
        this.amount = amount;
        this.tip = tip;
        this.systrace = systrace;
        this.timeDate = timeDate;
        this.timeDate1 = timeDate1;
        this.ksn = ksn;
        this.track_data = track_data;
        this.card_holder_name = card_holder_name;
        this.pin_block = pin_block;
        this.icc_data = icc_data;
        this.emvAPPLName = emvAPPLName;
        this.emvAID = emvAID;
        this.emvTVR = emvTVR;
        this.emvTSI = emvTSI;
        this.CardType = CardType;
        this.emvCVMR = emvCVMR;
        this.additional_data = additional_data;
        this.platform_type = platform_type;
        this.app_ver = app_ver;
        this.mContext = context;
        this.saleResponseCallBack = activityContext;
        this.callFrom = callFrom;
        this.contactless_type = contactless_type;
        this.strPinKSN = strPinKSN;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Failures while building or showing the dialog are swallowed so the request still
            // runs; onPostExecute checks for null before dismissing.
            myPd_bar = new CustomDialog(mContext, R.layout.layout_custom_progress);


            myPd_bar.show();
            myPd_bar.startAnimation();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            HttpClient1 hp = new HttpClient1();

            // Java string concatenation turns null into the text "null", so this keeps that field
            // empty in the joined request.
            if(other_param==null){
                other_param="";
            }
            // Card data, PIN block and KSN are sent but kept out of the logs
            if (callFrom == EnumTransactionList.COP.ordinal()) {
                Log.e("CASH-ATPOS PARAMS: ", "> " + terminal_id + "|"  +merchant_id+ "|" +masked_pan+ "|" +amount+ "|" +tip+ "|" +systrace+ "|" +timeDate+ "|" +timeDate1+ "|" +
                        emvAPPLName+ "|" +emvAID+ "|" +emvTVR+ "|" +emvTSI+ "|" +
                        CardType+ "|" +additional_data+ "|" + platform_type+ "|"+15+"|"+other_param+"|"+contactless_type);




                // Cash-at-POS and SALE send the same 24 fields in this order, ending with the
                // literal 15, other_param, contactless_type and strPinKSN. Any null value other
                // than other_param is sent as the text "null".
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" +
                                ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" +
                                CardType + "|" + additional_data + "|" + platform_type + "|"+15+"|"+other_param+"|"+contactless_type+"|"+strPinKSN
                        ,"doCashPOS");
            } else if (callFrom == EnumTransactionList.SALE.ordinal()) {
                Log.e("SALE PARAMS: ", "> " + terminal_id + "|"  +merchant_id+ "|" +masked_pan+ "|" +amount+ "|" +tip+ "|"
                        +systrace+ "|" +timeDate+ "|" +timeDate1
                        + "|" +emvAPPLName+ "|" +emvAID+ "|" +emvTVR+ "|" +emvTSI+ "|" +CardType
                        + "|" +additional_data+ "|" + platform_type+ "|"+15+"|"+other_param+"|"+contactless_type
                        );
                // Same 24-field layout as the cash branch; only the operation name differs.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" +
                                ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" +
                                CardType + "|" + additional_data + "|" + platform_type + "|"+15+"|"+other_param+"|"+contactless_type+"|"+strPinKSN
                        ,"doPurchase");
            }
            else if (callFrom == EnumTransactionList.PRE_AUTH.ordinal()) {
                Log.e("PREAUTH SALE PARAMS: ", "> " + terminal_id + "|"  +merchant_id+ "|" +masked_pan+ "|" +amount+ "|" +tip+ "|"
                        +systrace+ "|" +timeDate+ "|" +timeDate1
                        + "|" +emvAPPLName+ "|" +emvAID+ "|" +emvTVR+ "|" +emvTSI+ "|" +CardType
                );
                // Pre-auth stops after the literal 15, giving 21 fields with no other_param,
                // contactless_type or strPinKSN.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" +
                                ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" +
                                CardType + "|" + additional_data + "|" + platform_type + "|"+15
                        ,"doPreAuth");
            }
            else if (callFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
                Log.e("SALE PARAMS: ", "> " + terminal_id + "|"  +merchant_id+ "|" +masked_pan+ "|" +amount+ "|" +tip+ "|"
                        +systrace+ "|" +timeDate+ "|" +timeDate1
                        + "|" +emvAPPLName+ "|" +emvAID+ "|" +emvTVR+ "|" +emvTSI+ "|" +CardType
                        + "|" +additional_data+ "|" + platform_type+ "|"+15+"|"+other_param+"|"+contactless_type
                );
                // Cashback sends 23 fields: the sale layout without the trailing strPinKSN.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" +
                                ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" +
                                CardType + "|" + additional_data + "|" + platform_type + "|"+15+"|"+other_param+"|"+contactless_type
                        ,"doPurchaseWithCashback");
            }
            Log.e("Response: ", "> " + request_response);

        } catch (Exception e) {
        }

        // The real result is request_response, which onPostExecute reads on the UI thread.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog is dismissed before parsing, so it closes even if parsing throws.
        if (myPd_bar != null && myPd_bar.isShowing())
            myPd_bar.dismiss();
        try {
            // A fresh list per call, and it always ends up holding exactly one SaleResponseData.
            arrayListSaleResponse = new ArrayList<>();
            SaleResponseData saleResponseData =new SaleResponseData();
            Log.e(TAG, "Sale Response"+request_response);
            // Only this exact text, ignoring case, counts as no contact; any other string,
            // including an empty one, goes to the split branch.
            if (request_response.equalsIgnoreCase("No Response From Server")) {
                saleResponseData.setRequest_response(request_response);
                saleResponseData.setProperTxnResult(false);
                // A missing server reply stores the reversal marker of the transaction's kind (the one
                // its screen reads). It is written only on this exact reply text, not when the parse
                // below fails.
                SaveUtils.saveReversal("PREFERENCE", mContext,
                        ReversalService.keyPrefix(ReversalService.kindOf(callFrom)) + "REVERSAL", "Sale");
                isSuccess=false;
            } else {
                // Reply positions read below: 0 response code, 1 time, 2 date, 3 RRN, 4 auth code,
                // 5 issuer script, 6 batch, 7 STAN, 8 international card, 9 SE number. An empty
                // reply splits to one empty element, so reply[0] is "".
                String[] reply = request_response.split("\\|");
                String responsestring="";
                // The code is mapped to text, and approval is decided by comparing that text to
                // the exact approval message, not by the code itself.
                responsestring=BasicFunctions.getResponseString(mContext,reply[0]);
                saleResponseData.setResponseCode(reply[0]);
                isSuccess=true;
                saleResponseData.setResponsestring(responsestring);
                saleResponseData.setRequest_response(request_response);
                if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
                    try {
                        // Each field is read in its own try, so a short reply blanks only the
                        // missing fields; a six-field reply, for example, sets the issuer script
                        // and leaves batch, STAN, card flag and SE number null.
                        saleResponseData.setIssuerScript(reply[5]);
                    } catch (Exception e) {
                        saleResponseData.setIssuerScript("");
                    }
                    if ((!(saleResponseData.getIssuerScript().isEmpty())) || (responsestring.equalsIgnoreCase("Approved or completed successfully"))) {
                        try {
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            String yearInString = String.valueOf(year);
                            // Reads reply[2] as MMDD and reorders it to DD-MM with the device's
                            // current year appended. A value shorter than four characters throws,
                            // and the date becomes null.
                            String dateStr = reply[2].substring(2, 4) + "-" + reply[2].substring(0, 2) + "-" + yearInString;
                            saleResponseData.setDate(dateStr);
                            Log.d("Date :", saleResponseData.getDate());
                        } catch (Exception e) {
                            saleResponseData.setDate(null);
                        }

                        try {
                            // Reads reply[1] as HHMMSS and formats it as HH:MM:SS; fewer than six
                            // characters gives a null time.
                            String timeStr = reply[1].substring(0, 2) + ":" + reply[1].substring(2, 4) + ":" + reply[1].substring(4, 6);
                            saleResponseData.setTime(timeStr);
                            Log.d("Time :", saleResponseData.getTime());
                        } catch (Exception e) {
                            saleResponseData.setTime(null);
                        }
                        try {
                            saleResponseData.setRrn(reply[3]);
                            Log.d("RRN :", saleResponseData.getRrn());

                        } catch (Exception e) {
                            saleResponseData.setRrn(null);
                        }

                        try {
                            // The AUTH preference is written only after reply[4] was read, so a
                            // missing field saves nothing.
                            saleResponseData.setAuth_code(reply[4]);
                            // This uses com.selneno.utils.SaveUtils, written out in full because
                            // the imported SaveUtils is a different class.
                            com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", mContext, "AUTH", saleResponseData.getAuth_code());
                            Log.d("AuthCode :", saleResponseData.getAuth_code());
                        } catch (Exception e) {
                            saleResponseData.setAuth_code(null);
                        }
                        try {
                            saleResponseData.setBatch_no(reply[6]);
                            Log.d("BatchNo :", saleResponseData.getBatch_no());
                        } catch (Exception e) {
                            saleResponseData.setBatch_no(null);

                        }
                        try {
                            saleResponseData.setStan(reply[7]);
                            Log.d("Stan :", saleResponseData.getStan());
                            // STAN is saved after the model is set, so a missing reply[7] leaves
                            // the model null and the preference unwritten.
                            com.selneno.utils.SaveUtils.saveStan("PREFERENCE", mContext, "STAN", saleResponseData.getStan());
                        } catch (Exception e) {
                            saleResponseData.setStan(null);
                        }
                        try {
                            saleResponseData.setInternalnal_Card(reply[8]);
                            Log.d("InternationalCard :", saleResponseData.getInternalnal_Card());
                        } catch (Exception e) {
                            saleResponseData.setInternalnal_Card(null);

                        }
                        try {
                            saleResponseData.setSE_Number(reply[9]);
                            Log.d("SE NO :", saleResponseData.getSE_Number());
                            // SE_NUMBER is saved the same way, only when reply[9] exists.
                            com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", mContext, "SE_NUMBER", saleResponseData.getSE_Number());
                        } catch (Exception e) {
                            saleResponseData.setSE_Number(null);
                        }

                    }
                    // Set for any approved reply, however many optional fields could be parsed.
                    saleResponseData.setProperTxnResult(true);

                } else {
                    try {
                        // Declined replies still write their auth code to the AUTH preference when
                        // reply[4] is present.
                        saleResponseData.setAuth_code(reply[4]);
                        com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", mContext, "AUTH", saleResponseData.getAuth_code());
                        Log.d("AuthCode :", saleResponseData.getAuth_code());
                    } catch (Exception e) {
                        saleResponseData.setAuth_code(null);
                    }
                    try {
                        saleResponseData.setResponseCode(reply[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        saleResponseData.setResponseCode(null);
                    }
                    try {
                        saleResponseData.setIssuerScript(reply[5]);
                    } catch (Exception e) {
                        // On decline a missing script becomes null, while the approved path uses
                        // "", so callers must handle both.
                        saleResponseData.setIssuerScript(null);
                    }
                    saleResponseData.setProperTxnResult(false);
                }

            }
            arrayListSaleResponse.add(saleResponseData);
            // Runs on the UI thread with the one-element list; isSuccess is false only for the
            // no-response case.
            saleResponseCallBack.saleResponseCallBack(arrayListSaleResponse,isSuccess);
        } catch (Exception e) {

            // Any failure here, such as a null request_response, skips the callback entirely, so
            // the caller gets no result at all.
            e.printStackTrace();
        }
    }
}
