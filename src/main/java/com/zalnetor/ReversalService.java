/*
 * Sends one card-transaction reversal request off the main thread and records in shared
 * preferences whether a reversal of each transaction kind (Sale, CashAtPOS, SaleEMI, PRE_AUTH) is
 * still pending. onPreExecute shows a progress dialog. doInBackground sends one pipe-joined
 * request under "doReversal" and keeps the reply in a field. onPostExecute dismisses the dialog
 * and branches on the reply and on callFrom, writing or nulling the REVERSAL flag and
 * REVERSAL_DATA keys of that kind. It then reports a message to the callback; if that call throws,
 * as it does when no callback was given, the message is shown in an alert dialog instead.
 */
package com.zalnetor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.repository.model.EnumTransactionList;
import com.repository.service_callback.ReversalResponseCallback;
import com.telrero.device.Device;
import com.telrero.view.dialog.CustomAlertDialog;
import com.velneza.functions.SaveUtils;

/**
 * All three generic types are Void, so nothing is passed to execute and nothing is returned; the
 * server reply travels from doInBackground to onPostExecute through the reversal_response field,
 * which AsyncTask makes visible across the two threads.
 */
public class ReversalService extends AsyncTask<Void, Void, Void> {

    /**
     * Request fields are set once by a constructor and only read afterwards; reversal_response is
     * written in doInBackground, and callFrom selects which preference keys onPostExecute touches.
     */
    String rrn, card_no, merchant_id, terminal_id, platform_type, app_ver, reversal_tag,
            response_code, enc_track, reversal_response, callFrom;

    /**
     * Created in onPreExecute and dismissed first thing in onPostExecute, so it stays on screen
     * for the whole request.
     */
    CustomDialog myPd_bar;
    TextView Tvdialogmesssage;
    Context context;

    /**
     * Stays null when the constructor without a callback is used; every ReversalResponseCallBack
     * call then throws NullPointerException, and the surrounding catch shows the message in an
     * alert dialog instead.
     */
    private ReversalResponseCallback reversalResponseCallback;

    /** The callFrom name of a card transaction's kind (an EnumTransactionList ordinal). */
    public static String kindOf(int transactionKind) {
        // Ordinals are compared, so the result depends on EnumTransactionList's declaration order:
        // COP gives "CashAtPOS", PRE_AUTH gives "PRE_AUTH", and every other kind gives "Sale";
        // "SaleEMI" is never returned here.
        return transactionKind == EnumTransactionList.COP.ordinal() ? "CashAtPOS"
                : transactionKind == EnumTransactionList.PRE_AUTH.ordinal() ? "PRE_AUTH" : "Sale";
    }

    /** The prefix of the REVERSAL / REVERSAL_DATA keys that keep a pending reversal of callFrom's kind. */
    public static String keyPrefix(String callFrom) {
        // Matching ignores case; for example "CashAtPOS" gives "CASH_", so the keys become
        // "CASH_REVERSAL" and "CASH_REVERSAL_DATA", while "Sale", and any name not listed, gives
        // "" and so the plain "REVERSAL" and "REVERSAL_DATA" keys.
        return callFrom.equalsIgnoreCase("CashAtPOS") ? "CASH_" : callFrom.equalsIgnoreCase("PRE_AUTH") ? "PRE_AUTH_"
                : callFrom.equalsIgnoreCase("SaleEMI") ? "EMI_" : "";
    }

    /**
     * The context is taken as an Activity because both the progress dialog and the alert dialog
     * are built on it; callFrom must be one of "Sale", "CashAtPOS", "SaleEMI" or "PRE_AUTH" for
     * onPostExecute to store or report anything.
     */
    public ReversalService(String terminal_id, String merchant_id, String card_no, String rrn,
                           String platform_type, String app_ver, String enc_track, String reversalTags,
                           String responseCode, Activity context, String CallFrom,
                           ReversalResponseCallback reversalResponseCallback) {
        this.terminal_id = terminal_id;
        this.merchant_id = merchant_id;
        this.card_no = card_no;
        this.rrn = rrn;
        this.platform_type = platform_type;
        this.app_ver = app_ver;
        this.reversal_tag = reversalTags;
        this.response_code = responseCode;
        this.context = context;
        this.callFrom = CallFrom;
        this.enc_track = enc_track;
        this.reversalResponseCallback = reversalResponseCallback;
    }

    /**
     * Same as the other constructor but without a callback, so every outcome reaches the user
     * through createAlertForReversal.
     */
    public ReversalService(String terminal_id, String merchant_id, String card_no, String rrn,
                           String platform_type, String app_ver, String enc_track, String reversalTags,
                           String responseCode, Activity context, String CallFrom) {
        this.terminal_id = terminal_id;
        this.merchant_id = merchant_id;
        this.card_no = card_no;
        this.rrn = rrn;
        this.platform_type = platform_type;
        this.app_ver = app_ver;
        this.reversal_tag = reversalTags;
        this.response_code = responseCode;
        this.context = context;
        this.callFrom = CallFrom;
        this.enc_track = enc_track;
    }

    /**
     * Runs on the main thread before doInBackground, so the dialog is up before the network call
     * starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // Any failure while building or showing the dialog is only printed, so the reversal
            // request is still sent.
            myPd_bar = new CustomDialog(context, R.layout.layout_custom_progress);
            Tvdialogmesssage = (TextView) myPd_bar.findViewById(R.id.Tvdialogmesssage);
            Tvdialogmesssage.setText("Processing Reversal...");
            myPd_bar.show();
            myPd_bar.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a worker thread and touches no views; its only effect is filling reversal_response.
     */
    @Override
    protected Void doInBackground(Void... params) {
        HttpClient1 hp = new HttpClient1();
        // card number and track data are left out of the log
        Log.e("doReversal Request", "" + terminal_id + "|" + merchant_id + "|" + rrn
                + "|mpos_" + platform_type + "|" + app_ver + "|" +
                reversal_tag + "|" + response_code);
        // Field order in the request is
        // terminal|merchant|card|rrn|mpos_<platform>|app_ver|enc_track|tags|response_code; for
        // example platform_type "android" is sent as "mpos_android". The second argument names the
        // service to call.
        reversal_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + card_no + "|" + rrn
                        + "|mpos_" + platform_type + "|" + app_ver + "|" + enc_track + "|" +
                        reversal_tag + "|" + response_code,
                "doReversal");
        // Only the reply is logged here; the request log above already omits card number and track
        // data.
        Log.e("doReversal Response: ", "> " + reversal_response);

        return null;
    }


    /**
     * Runs on the main thread after doInBackground; the order of checks matters, because a reply
     * whose first field is "00" counts as success even if it also contains one of the texts tested
     * later.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            // Dismissed before any branch, so the progress dialog closes whatever the outcome.
            myPd_bar.dismiss();

            // A null reply throws here and lands in the outer catch, which only prints the trace,
            // so neither the callback nor an alert is reached; the exact no-response text,
            // compared ignoring case, nulls nothing and marks the kind's reversal as pending.
            if (reversal_response.equalsIgnoreCase("No Response From Server")) {
                if (callFrom.equalsIgnoreCase("Sale")) {
                    // The stored value is "Sale"; the else branch further down stores the same
                    // value, so a timeout and an unrecognised reply leave identical state.
                    SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", "Sale");

                    try {
                        // The callback gets the localized reversal_failed text; when the call
                        // throws, the Runnable passed to LoyaltyApplication's runOnUiThread shows
                        // that same text through createAlertForReversal.
                        reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_failed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                createAlertForReversal(context.getString(R.string.reversal_failed), context);
                            }
                        });
                    }

                } else if (callFrom.equalsIgnoreCase("CashAtPOS")) {
                    // CashAtPOS stores the value "Cash", not its callFrom name, under
                    // CASH_REVERSAL.
                    SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", "Cash");

                    try {
                        reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_failed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                createAlertForReversal(context.getString(R.string.reversal_failed), context);
                            }
                        });
                    }

                } else if (callFrom.equalsIgnoreCase("SaleEMI")) {
                    // For SaleEMI the flag is saved again and the stored data is kept, so the EMI
                    // reversal stays pending.
                    SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", "SaleEMI");

                    try {
                        reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_failed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                createAlertForReversal(context.getString(R.string.reversal_failed), context);
                            }
                        });
                    }

                } else if (callFrom.equalsIgnoreCase("PRE_AUTH")) {
                    // PRE_AUTH keeps its pending flag under its own key, so it does not overwrite
                    // a pending Sale or Cash reversal.
                    SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", "PRE_AUTH");

                    try {
                        reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_failed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                createAlertForReversal(context.getString(R.string.reversal_failed), context);
                            }
                        });
                    }

                }
            } else {
                try {
                    // The pipe is escaped because split takes a regex. Example: "00|abc" gives
                    // res[0] "00". A reply of only "|" splits to an empty array, so res[0] throws
                    // and the catch below passes the raw reply to the callback.
                    String[] res = reversal_response.split("\\|");

                    // On "00" each known kind writes null to both its data key and its flag key,
                    // through two different SaveUtils classes, and reports reversal_success; a
                    // callFrom outside the four names matches no branch, so nothing is stored,
                    // called back or shown.
                    if (res[0].equalsIgnoreCase("00")) {
                        if (callFrom.equalsIgnoreCase("Sale")) {
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "REVERSAL_DATA", null);
                            SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_success));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_success), context);
                                    }
                                });
                            }
                        } else if (callFrom.equalsIgnoreCase("CashAtPOS")) {
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "CASH_REVERSAL_DATA", null);
                            SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_success));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_success), context);
                                    }
                                });
                            }

                        } else if (callFrom.equalsIgnoreCase("SaleEMI")) {
                            // For SaleEMI the flag is written before the data, the reverse of the
                            // other kinds; both end as null either way.
                            SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", null);
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "EMI_REVERSAL_DATA", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_success));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_success), context);
                                    }
                                });
                            }

                        } else if (callFrom.equalsIgnoreCase("PRE_AUTH")) {
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "PRE_AUTH_REVERSAL_DATA", null);
                            SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_success));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_success), context);
                                    }
                                });
                            }
                        }
                    } else if (reversal_response.contains("No records found") || reversal_response.contains("No Records Available to Reverse")) {
                        if (callFrom.equalsIgnoreCase("Sale")) {
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "REVERSAL_DATA", null);
                            SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_txn_not_found));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_txn_not_found), context);
                                    }
                                });
                            }
                        } else if (callFrom.equalsIgnoreCase("CashAtPOS")) {
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "CASH_REVERSAL_DATA", null);
                            SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_txn_not_found));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_txn_not_found), context);
                                    }
                                });
                            }

                        } else if (callFrom.equalsIgnoreCase("SaleEMI")) {
                            SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", null);
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "EMI_REVERSAL_DATA", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_txn_not_found));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_txn_not_found), context);
                                    }
                                });
                            }

                        } else if (callFrom.equalsIgnoreCase("PRE_AUTH")) {
                            com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, "PRE_AUTH_REVERSAL_DATA", null);
                            SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", null);
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(context.getString(R.string.reversal_txn_not_found));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(context.getString(R.string.reversal_txn_not_found), context);
                                    }
                                });
                            }
                        }
                    } else if (reversal_response.contains("Transaction already reversed")) {
                        // The pending reversal of callFrom's kind is done: its keys are cleared. The
                        // server's own text is passed on unchanged as the message.
                        String kind = keyPrefix(callFrom);
                        // Example: callFrom "PRE_AUTH" gives prefix "PRE_AUTH_", so
                        // PRE_AUTH_REVERSAL_DATA and PRE_AUTH_REVERSAL are nulled; "Sale" gives
                        // "", so REVERSAL_DATA and REVERSAL are nulled.
                        com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", context, kind + "REVERSAL_DATA", null);
                        SaveUtils.saveReversal("PREFERENCE", context, kind + "REVERSAL", null);
                        try {
                            // The server text is reported even in the alert fallback, so the user
                            // sees the reply unchanged.
                            reversalResponseCallback.ReversalResponseCallBack(reversal_response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    createAlertForReversal(reversal_response, context);
                                }
                            });
                        }
                    } else {
                        // Any other reply counts as not reversed. Sale, CashAtPOS, SaleEMI and PRE_AUTH
                        // save their pending flag again and keep their stored data. The raw server
                        // response becomes the message.
                        if (callFrom.equalsIgnoreCase("Sale")) {
                            // Only the flag is rewritten; the stored data is left alone, so the
                            // details needed to retry the reversal stay in place.
                            SaveUtils.saveReversal("PREFERENCE", context, "REVERSAL", "Sale");
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(reversal_response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(reversal_response, context);
                                    }
                                });
                            }
                        } else if (callFrom.equalsIgnoreCase("CashAtPOS")) {
                            // Same stored value "Cash" as the no-response branch, so both failures
                            // leave the same CASH_REVERSAL entry.
                            SaveUtils.saveReversal("PREFERENCE", context, "CASH_REVERSAL", "Cash");
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(reversal_response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(reversal_response, context);
                                    }
                                });
                            }

                        } else if (callFrom.equalsIgnoreCase("SaleEMI")) {
                            // As with the other kinds, EMI_REVERSAL_DATA is not touched here, so
                            // the EMI reversal stays pending for a retry.
                            SaveUtils.saveReversal("PREFERENCE", context, "EMI_REVERSAL", "SaleEMI");
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(reversal_response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(reversal_response, context);
                                    }
                                });
                            }

                        } else if (callFrom.equalsIgnoreCase("PRE_AUTH")) {
                            // PRE_AUTH keeps its own value under its own key, separate from the
                            // other kinds.
                            SaveUtils.saveReversal("PREFERENCE", context, "PRE_AUTH_REVERSAL", "PRE_AUTH");
                            try {
                                reversalResponseCallback.ReversalResponseCallBack(reversal_response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        createAlertForReversal(reversal_response, context);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The inner try sends the message to the alert when the callback call
                        // throws; the outer try keeps a failure in scheduling that alert from
                        // escaping onPostExecute.
                        try {
                            reversalResponseCallback.ReversalResponseCallBack(reversal_response);
                        } catch (Exception e1) {
                            e.printStackTrace();
                            LoyaltyApplication.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    createAlertForReversal(reversal_response, context);
                                }
                            });
                        }
                    } catch (Exception e2) {
                        // Nothing further is attempted here, so in this case the user gets no
                        // message at all.
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built on the task's context field; it is created, shown, and then given its
     * confirm button and listener, so the button is attached after show has already been called.
     */
    void createAlertForReversal(String msgTitle, Context ctx) {
        // The second constructor argument is passed through unchanged to CustomAlertDialog.
        final CustomAlertDialog dialog = new CustomAlertDialog(context, 1);
        dialog.setTitleText(msgTitle);
        dialog.show();
        // Device.beepErr is called for every message shown here, success texts included, because
        // this one method serves all outcomes.
        Device.beepErr();
        dialog.showConfirmButton(true);
        // Confirming only closes the dialog; no preference is changed and nothing is retried from
        // here.
        dialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                dialog.dismiss();
            }
        });
    }
}
