/*
 * Runs one card sale: it gets a session key from the host, checks the amount, optional mobile
 * number and tip, opens SwingCardActivity to read the card, sends the sale to the host and opens a
 * signature or receipt screen for the result. onCreate starts getSessionKeyAsync, whose
 * onPostExecute calls startTransaction, which either replays a pending reversal or opens the card
 * reader. Results come back through onActivityResult under request code 1 (card read), 2 (host
 * response), 3 (card reader after the host answered) and CODE_PAX_RESULT (reader opened by
 * openPaxActivty). Card, EMV and host-reply values sit in activity fields that
 * SaleTransactionRequest and the result handlers read and overwrite. Shared preferences hold the
 * Systrace and Invoice counters, plus a REVERSAL marker and a pipe-joined REVERSAL_DATA record
 * that a later launch reads back.
 */
package com.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.database.LastTransactionUpdateTable;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.zalnetor.CaptureSignature;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.Login;
import com.zalnetor.R;
import com.zalnetor.ReversalService;
import com.zalnetor.SendReceiptToCustomer;
import com.telrero.SwingCardActivity;
import com.telrero.utils.ClsGetCardType;
import com.selneno.utils.ConnectionDetector;
import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One instance carries one sale; most steps talk to each other through the fields below rather
 * than through parameters, so the order in which handlers run decides what each one sees.
 */
public class InitiatePaymentActivity extends AppCompatActivity {

	/**
	 * Amount, Tip and Extra come from the launching intent. startTransaction sets Tip to "000000"
	 * when it is empty, and every receipt total parses Amount and Tip as floats, so both must be
	 * numeric text by the time a result arrives.
	 */
	String Amount, Tip, Extra, AddPrivateDataPrint;


	/**
	 * request_response holds the raw reply of the latest host call made by SaleTransactionRequest
	 * or getOrderIDService; the reversal paths put it into REVERSAL_DATA and hand it to
	 * ReversalService. The two Bluetooth addresses are only passed on in intents and bundles.
	 */
	private String request_response,bt_address,masked_pan,card_holder_name,bt_printeraddress;

	private String emv_tags;
	/**
	 * EMV values copied from the card-read result under request code 1; there each null is turned
	 * into "", so the later equals calls and bundle entries get empty text rather than null.
	 */
	private String emvTSI = "", emvTVR = "", emvCVMR = "", emvAPPLName = "", emvAID = "", emvTc = "";
	/**
	 * Filled from the split host reply in case 2 or in SaleTransactionRequest.onPostExecute; a
	 * field whose index is missing from the reply is set to null.
	 */
	private String date = null, time = null, rrn = null, issuerScript = null;
	/**
	 * Public statics, so their values outlive this activity instance; each approved reply
	 * overwrites them.
	 */
	public static String auth_code = null, stan = null;
	private SharedPreferences preference;
	SharedPreferences.Editor editor;
	Activity activity;

	/**
	 * Public statics. Inside startTransaction a parameter with the same name as additional_data
	 * hides this field, so the checks there test Extra, not this value.
	 */
	public static String additional_data,SE_Number;
	String merchant_name,location,city,batch_no,Systrace;

	Intent i;
	private Card card;
	/**
	 * Set to "NORMAL" by startTransaction or "ORDERID" by getOrderIDService. Request code 1 uses
	 * it to choose the amount and additional data, so one of those two must have run before a card
	 * result arrives.
	 */
	String whichOptionCall = null;
	private String strCardName;
	private String terminal_id,merchant_id,Internalnal_Card;
	String pin_block = null;
	/**
	 * TimeDate is an MMdd stamp and TimeDate1 an HHmmss stamp, both taken when the card result
	 * arrives. ksn and track_data are stored twice, under both names in each pair.
	 */
	String ksn,track_data,TimeDate,TimeDate1;
	String str_track_data,str_ksn;
	LastTransactionUpdateTable lastTransactionUpdateTable;
	/**
	 * orderid_amount is field 3 of the "$"-split order reply and orederid_additional_data is the
	 * whole reply. strWhatHappn becomes "YES" once the host approves; request code 3 uses it to
	 * choose between a reversal and a plain failure record.
	 */
	String orderid_amount,orederid_additional_data,strWhatHappn;

	/**
	 * Public static brand string from getCardType, or the reader's card type in
	 * funcChipMigrateToNextScreen.
	 */
	public static String whichCardVersion = null;

	DecimalFormat df;

	Boolean isInternetPresent = false;
	ConnectionDetector cd;

	/**
	 * Read by request code 3 and funcChipMigrateToNextScreen. When it equals "Failed" it is reset
	 * to null and the sale ends with "Transaction Failed" before any other step runs.
	 */
	String strOfflineFalied = null;

	/**
	 * Request code for the reader opened by openPaxActivty. Because it is a final int with a
	 * constant initializer, it is a constant expression, which lets it serve as a case label in
	 * onActivityResult.
	 */
	final int CODE_PAX_RESULT = 10;

	/**
	 * Copied from the reader's "isOfflineTrans" extra. "YES" sends a card without a PIN block to
	 * SendReceiptToCustomer instead of CaptureSignature.
	 */
	private String mIsOfflineTransaction = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_init_pay);
		// getSupportActionBar returns null when the theme has no action bar, so the hide is
		// wrapped and the exception is only printed.
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();

		}

		// editor is the shared preference editor that later methods fill and commit;
		// incrementInvoice makes its own editor instead.
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preference.edit();

		Intent mIntent = getIntent();
		Amount = mIntent.getStringExtra("Amount");
		Tip = mIntent.getStringExtra("Tip");
		Extra = mIntent.getStringExtra("Extra");
		terminal_id = mIntent.getStringExtra("terminal_id");
		merchant_id = mIntent.getStringExtra("merchant_id");
		// the receipt's merchant lines, as the app's own sale screen reads them
		merchant_name = SaveUtils.getMerchantName("PREFERENCE", this, "MERCHANTNAME", null);
		location = SaveUtils.getLocation("PREFERENCE", this, "LOCATION", null);
		city = SaveUtils.getCity("PREFERENCE", this, "CITY", null);
		// AddPrivateDataPrint is always stored, either as the extra or as "", so a value saved for
		// an earlier sale is overwritten. If saving throws, the catch tries again with "".
		AddPrivateDataPrint = mIntent.getStringExtra("AddPrivateDataPrint");

		try {

			if (AddPrivateDataPrint != null && !AddPrivateDataPrint.equalsIgnoreCase("")) {
				SaveUtils.savePrintData(
						"PREFERENCE", InitiatePaymentActivity.this,
						"AddPrivateDataPrint", AddPrivateDataPrint);
			} else {
				SaveUtils.savePrintData(
						"PREFERENCE", InitiatePaymentActivity.this,
						"AddPrivateDataPrint", "");
			}

		} catch (Exception e) {
			e.printStackTrace();
			SaveUtils.savePrintData(
					"PREFERENCE", InitiatePaymentActivity.this,
					"AddPrivateDataPrint", "");
		}

		SaveUtils.saveMerchantID("PREFERENCE", InitiatePaymentActivity.this, "TERMINALID", terminal_id);
		SaveUtils.saveTerminalID("PREFERENCE", InitiatePaymentActivity.this, "MERCHANTID", merchant_id);
		// The last-transaction table is opened once here. The result handlers and
		// SaleTransactionRequest then update or insert a row per terminal id to record each
		// outcome.
		lastTransactionUpdateTable = new LastTransactionUpdateTable(InitiatePaymentActivity.this);
		lastTransactionUpdateTable.open();
		card = new Card();

		df = new DecimalFormat("0.00");
		df.setMaximumFractionDigits(2);

		// The session key request starts first. Only a usable reply leads to startTransaction and
		// the card reader; a failed one ends the screen with "Failed to get Session Key".
		new getSessionKeyAsync().execute();

		// When the ORDER_ID option is "1", the order-id dialog opens while the session key request
		// is still running. Its confirm path opens the card reader on its own, under request code
		// 1.
		if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",InitiatePaymentActivity.this,"ORDER_ID","").equalsIgnoreCase("1")) {
			showIfOrderIDAvailableDialog();
		}

		// Each launch advances Systrace once before any request is built, so this sale's trace
		// number is one above the last stored value.
		incrementStan();
	}

	/**
	 * Reads Systrace from preferences (default "0"), adds one and pads the result with "0" to six
	 * characters through BasicFunctions.PaddString, then commits. For example, a stored value that
	 * parses to 41 becomes "42" before padding. Integer.parseInt throws if a non-numeric value was
	 * stored.
	 */
	void incrementStan() {
		String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "0")) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Systrace: " + Systrace);
		editor.putString("Systrace", Systrace);
		editor.commit();
	}

	/**
	 * Same steps as incrementStan for the Invoice counter, committed through a new editor rather
	 * than the shared field.
	 */
	void incrementInvoice() {
		String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Invoice: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Invoice", Systrace);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Systrace = preference.getString("Systrace", "0");
		boolean fallback = false;

		switch (requestCode) {

		// Message from Swipe activity
		case 1:

			// Card read successfully
			if (resultCode == Activity.RESULT_OK) {

				// Locale.US keeps the MMdd and HHmmss stamps in ASCII digits whatever the device
				// locale is.
				SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
				SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
				Date d = new Date();
				Date d1 = new Date();
				// The tip goes to the host as the hex of the bytes of
				// BasicFunctions.FormatAmntForS1(Tip), not as plain text.
				String tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(Tip).getBytes());
				Bundle bundle = data.getExtras();
				masked_pan = bundle.getString("masked_pan");
				card_holder_name = bundle.getString("cardHolderName");
				// isPinEntered is a static on SwingCardActivity and is overwritten with this
				// read's value.
				SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");
				strCardName = bundle.getString("cardType");
				Log.e("CARD TYPE", "" + strCardName);
				Log.e("IS PIN", "" + SwingCardActivity.isPinEntered);
				ksn = bundle.getString("ksn");
				str_ksn = bundle.getString("ksn");
				track_data = bundle.getString("track_data");
				str_track_data = bundle.getString("track_data");
				Log.e("TRACKDATA", "" + (track_data != null));
				pin_block = bundle.getString("pin_block");

				emv_tags = bundle.getString("emv_tags");
				Log.e("EMV", "" + emv_tags);


				// Each EMV value is read in its own try, so one failure leaves only that field as
				// "" and the rest still load. Bundle.getString returns null for an absent key, and
				// the checks further down turn those nulls into "".
				try {
					emvAID = bundle.getString("emv_AID");
				} catch (Exception e) {
					emvAID = "";
				}

				Log.e("emvAID", "" + emvAID);

				try {
					emvTSI = bundle.getString("emv_TSI");
				} catch (Exception e) {
					emvTSI = "";
				}

				try {
					emvTVR = bundle.getString("emv_TVR");
				} catch (Exception e) {
					emvTVR = "";
				}

				try {
					emvCVMR = bundle.getString("emv_CVMR");
				} catch (Exception e) {
					emvCVMR = "";
				}

				try {
					emvAPPLName = bundle.getString("emv_APPLName");
				} catch (Exception e) {
					emvAPPLName = "";
				}

				try {
					emvTc = bundle.getString("emvTc");
				} catch (Exception e) {
					emvTc = "";
				}


				fallback = bundle.getBoolean("fallback");
				Log.d("Swipeit", "fallback" + fallback);

				// emv_tags takes two marker values: "" for no chip data and "fallback" when the
				// reader fell back. Later branches test both to decide whether the card reader
				// must be called again.
				if (emv_tags == null)
					emv_tags = "";

				if (fallback)
					emv_tags = "fallback";
				TimeDate = datetime.format(d);
				TimeDate1 = datetime1.format(d1);

				if (emvAID == null)
					emvAID = "";

				if (emvAPPLName == null)
					emvAPPLName = "";

				if (emvTSI == null)
					emvTSI = "";

				if (emvTVR == null)
					emvTVR = "";

				if (emvCVMR == null)
					emvCVMR = "";
				
				if (emvTc == null)
					emvTc = "";



				Log.d("Zalnetor", "Stan at request:" + Systrace);

				cd = new ConnectionDetector(InitiatePaymentActivity.this);
				isInternetPresent = cd.isConnectingToInternet();
				// getCardType needs masked_pan to have at least six characters, otherwise
				// substring throws.
				whichCardVersion = getCardType(masked_pan);

				// When the ADDITIONAL_DATA option is "1", the static additional_data is saved as
				// ADDITIONAL_DATA_VALUE. Otherwise it is cleared, so a value left from an earlier
				// sale is not sent.
				if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",InitiatePaymentActivity.this,"ADDITIONAL_DATA","").equalsIgnoreCase("1")) {
					com.selneno.utils.SaveUtils.saveAdditionalDataValue(
							"PREFERENCE", InitiatePaymentActivity.this,
							"ADDITIONAL_DATA_VALUE", additional_data);
				}else{
					additional_data = "";
				}

				// Contactless reads are checked against a per-brand ceiling before any request.
				// Because && binds tighter than ||, each brand is compared only with index 2 of
				// its own Login limit array. For example, a VISA amount of "6000.00" against a
				// limit of "5000" exceeds it and ends the screen. Brands other than the four
				// listed are not limited here.
				if(SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")){

					if(getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(Amount) > Float.parseFloat(Login.visaLimit[2]) ||
							getCardType(masked_pan).equalsIgnoreCase("MASTER") && Float.parseFloat(Amount) > Float.parseFloat(Login.masterLimit[2]) ||
							getCardType(masked_pan).equalsIgnoreCase("MAESTRO") && Float.parseFloat(Amount) > Float.parseFloat(Login.meastroLimit[2]) ||
							getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float.parseFloat(Amount) > Float.parseFloat(Login.rupayLimit[2])){

						sendReply(getResources().getString(R.string.amount_exceed_contactless));
						
					}else {
						// ORDERID sends the order amount with the whole order reply as additional
						// data, while the other path sends Amount with additional_data. With no
						// network the screen ends with the no-connection text.
						if (whichOptionCall.equalsIgnoreCase("ORDERID")) {
							if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {

								new SaleTransactionRequest(
										terminal_id,
										merchant_id,
										masked_pan,
										orderid_amount,
										tip,
										Systrace,
										TimeDate,
										TimeDate1,
										ksn,
										track_data,
										card_holder_name,
										pin_block,
										emv_tags,
										emvAPPLName,
										emvAID,
										emvTVR,
										emvTSI,
										getCardType(masked_pan),
										emvCVMR, orederid_additional_data, "mPOS_"+SwingCardActivity.whichCardOption , getResources().getString(R.string.app_verno))
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


							} else {

								sendReply(getResources().getString(R.string.net_connection_unavailable));
							}

						}

						else {

							if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {
								new SaleTransactionRequest(
										terminal_id,
										merchant_id,
										masked_pan,
										Amount,
										tip,
										Systrace,
										TimeDate,
										TimeDate1,
										ksn,
										track_data,
										card_holder_name,
										pin_block,
										emv_tags,
										emvAPPLName,
										emvAID,
										emvTVR,
										emvTSI,
										getCardType(masked_pan),
										emvCVMR, additional_data, "mPOS_"+SwingCardActivity.whichCardOption , getResources().getString(R.string.app_verno))
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {

								sendReply(getResources().getString(R.string.net_connection_unavailable));
							}

						}
					}

				} else {

					// Maestro cards read any way other than tap first go through selectOption,
					// which sends the sale with the chosen account type appended to the card type.
					if (getCardType(masked_pan).equalsIgnoreCase("MAESTRO")) {

							selectOption(InitiatePaymentActivity.this);
					}else {

						if (whichOptionCall.equalsIgnoreCase("ORDERID")) {
							if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {
								new SaleTransactionRequest(
										terminal_id,
										merchant_id,
										masked_pan,
										orderid_amount,
										tip,
										Systrace,
										TimeDate,
										TimeDate1,
										ksn,
										track_data,
										card_holder_name,
										pin_block,
										emv_tags,
										emvAPPLName,
										emvAID,
										emvTVR,
										emvTSI,
										getCardType(masked_pan),
										emvCVMR, orederid_additional_data, "mPOS_"+SwingCardActivity.whichCardOption , getResources().getString(R.string.app_verno))
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							} else {

								sendReply(getResources().getString(R.string.net_connection_unavailable));
							}

						}

						else {
							if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {
								new SaleTransactionRequest(
										terminal_id,
										merchant_id,
										masked_pan,
										Amount,
										tip,
										Systrace,
										TimeDate,
										TimeDate1,
										ksn,
										track_data,
										card_holder_name,
										pin_block,
										emv_tags,
										emvAPPLName,
										emvAID,
										emvTVR,
										emvTSI,
										getCardType(masked_pan),
										emvCVMR, additional_data, "mPOS_"+SwingCardActivity.whichCardOption , getResources().getString(R.string.app_verno))
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							} else {

								sendReply(getResources().getString(R.string.net_connection_unavailable));
							}

						}
					}

				}

			}

			// User cancelled card read activity
			else {

				// A cancelled or failed card read ends the sale with the failure text. No request
				// has been sent yet, so nothing is marked for reversal.
				sendReply(getResources().getString(R.string.transaction_failed));

			}

			break;

		// Response from server
		case 2:
			// data is read before resultCode is checked, so this case needs a non-null Intent.
			String response = data.getStringExtra("result");
			Log.d("Zalnetor", "Stan on response:" + Systrace);

			// Successful response
			if (resultCode == Activity.RESULT_OK) {

				String responsestring;
				// The reply is split on "|": field 0 is the response code, and fields 1 to 6 are
				// date, time, rrn, stan, issuer script and batch number. Each field is read in its
				// own try, so a three-field reply sets date and time and leaves rrn, stan,
				// issuerScript and batch_no null.
				String [] reply = response.split("\\|");

				responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);

				try {
					issuerScript = reply[5];
				} catch (Exception e) {
					issuerScript = null;
				}
				try {
					date = reply[1];
					Log.d("PinpadDemo", date);
				} catch (Exception e) {
					date = null;
				}
				try {
					time = reply[2];
					Log.d("PinpadDemo", time);
				} catch (Exception e) {
					time = null;
				}
				try {
					rrn = reply[3];
					Log.d("PinpadDemo", rrn);
				} catch (Exception e) {
					rrn = null;
				}
				try {
					stan = reply[4];
					Log.d("PinpadDemo", stan);
				} catch (Exception e) {
					stan = null;
				}
				try {
					batch_no = reply[6];
					Log.d("PinpadDemo", batch_no);
				} catch (Exception e) {
					batch_no = null;
				}

				Log.e("PinpadDemo", emv_tags);

				// Approved chip sales go back to SwingCardActivity with Type 99, the tags, the
				// issuer script and the response code. The outcome returns under request code 3,
				// where the next screen is chosen.
				if ((!emv_tags.equalsIgnoreCase("")) && (!emv_tags.trim().equalsIgnoreCase("fallback"))
						&& responsestring.equalsIgnoreCase("Approved or completed successfully")){
					Log.d("Zalnetor", "Write Issuer script to ICC");
					Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
					my.putExtra("Type",99);
					my.putExtra("bt_address",bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					my.putExtra("issuerResponseCode", reply[0]);

					startActivityForResult(my, 3);
				}

				else{

					// Approved without chip data: the reversal marker is cleared and the receipt
					// bundle goes to CaptureSignature.
					if (responsestring
							.equalsIgnoreCase("Approved or completed successfully")) {

						incrementInvoice();
						editor.commit();
						SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL",null);

						Log.e("PinpadDemo", "rrn" + rrn);
						Log.e("PinpadDemo", "AID" + emvAID);
						Log.e("PinpadDemo", "APPLName" + emvAPPLName);
						Log.e("PinpadDemo", "TSI" + emvTSI);
						Log.e("PinpadDemo", "TVR" + emvTVR);

						Bundle b = new Bundle();
						b.putString("merchant_name", merchant_name);
						b.putString("merchant_id", merchant_id);
						b.putString("terminal_id", terminal_id);
						b.putString("city", city);
						b.putString("location", location);
						b.putString("transaction", "SALE");
						b.putString("date", date);
						b.putString("time", time);
						b.putString("rrn", rrn);
						b.putString("emvAID", emvAID);
						b.putString("emvAPPLName", emvAPPLName);
						b.putString("emvTSI", emvTSI);
						b.putString("emvTVR", emvTVR);
						b.putString("emvTc", emvTc);

						b.putString("batch_no", batch_no);
						b.putString("stan", stan);
						b.putString("cardtype",ClsGetCardType.setCardType(getApplicationContext(),masked_pan.substring(0, 6)));
						b.putString("authcode", auth_code);
						b.putString("cardno", masked_pan);
						b.putString("amount", BasicFunctions.formatAmountAsDecimal(Amount));
						b.putString("tip",Tip);
						// total_amount is the float sum as text. For example, Amount "100.00" and
						// Tip "000000" give "100.0".
						b.putString("total_amount" , String.valueOf(Float.parseFloat(Amount)+Float.parseFloat(Tip)));
						b.putString("card_name", card_holder_name);
						b.putString("bt_address",bt_printeraddress);
						b.putString("CallFrom", "Sale");

						Intent i = new Intent(getApplicationContext(),CaptureSignature.class);
						i.putExtra("bundle", b);
						startActivity(i);
						incrementStan();
						incrementInvoice();
						finish();
					}else {

						// Declined chip sales still go back to the card reader with Type 99, but
						// without waiting for a result. The reversal marker is cleared because the
						// host did answer.
						if ((!emv_tags.equalsIgnoreCase("fallback"))
								&& (!emv_tags.equalsIgnoreCase("")) ) {

							Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
							my.putExtra("Type",99);
							my.putExtra("bt_address",bt_address);
							my.putExtra("tags", emv_tags);
							my.putExtra("OFFLINE_PROCESSING", false);
							my.putExtra("issuerScript", issuerScript);
							my.putExtra("issuerResponseCode", reply[0]);

							startActivity(my);
						}

						SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this,
								"REVERSAL",null);
						editor.commit();
						ConstantDeclaration.showMessageDialog(
								InitiatePaymentActivity.this, responsestring);
						
						incrementStan();
						incrementInvoice();
						
						finish();

					}

				}



			}

			// Response was not successful
			else {
				// The host exchange failed. Chip sales are handed to the card reader with Type 98,
				// and the tags are kept as reversal_tags.
				if(emv_tags==null)
					emv_tags ="";

					if ((!emv_tags.equalsIgnoreCase("fallback"))
							&& (!emv_tags.equalsIgnoreCase(""))) {

						Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
						my.putExtra("Type",98);
						my.putExtra("bt_address",bt_address);
						my.putExtra("tags", emv_tags);
						my.putExtra("OFFLINE_PROCESSING", false);
						my.putExtra("issuerScript", issuerScript);

						startActivity(my);
						editor.putString("reversal_tags", emv_tags);
					}

				// The REVERSAL marker is set to "Sale". REVERSAL_DATA stores terminal, merchant,
				// PAN, rrn, card option, app version, reversal tags, their values and the raw
				// response, joined by "|"; startTransaction reads this record on a later launch
				// while the marker is set.
				SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this,
						"REVERSAL", "Sale");
				editor.putString("reversal_maskedpan", masked_pan);
				editor.commit();

				Log.e("REVERSAL 3","REVERSAL 3");

				com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this,
						"REVERSAL_DATA",terminal_id+"|"+merchant_id+"|"+masked_pan+"|"+rrn+"|"+SwingCardActivity.whichCardOption+"|"+getResources().getString(R.string.app_verno)
								+"|"+SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," ")+
								"|"+SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," ") +
								"|"+request_response);

				if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {
					new ReversalService(terminal_id,merchant_id,masked_pan,rrn,SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno),
							SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," "),
							SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," "),
							request_response,InitiatePaymentActivity.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else {

					sendReply(getResources().getString(R.string.net_connection_unavailable));
				}
				// The toast shows the raw response. The counters still advance, so the next
				// attempt uses new numbers.
				Toast.makeText(
						getApplicationContext(),
						response,
						Toast.LENGTH_LONG).show();

				incrementStan();
				incrementInvoice();
				finish();
			}

			break;

		// Message from Card Reader Application
		case 3:

			// The "Failed" marker wins over any result code and ends the sale at once.
			if(strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")){
				strOfflineFalied = null;
				sendReply("Transaction Failed");
			}else {

				// Card Reader Task successful
				if (resultCode == Activity.RESULT_OK) {
					// The card reader accepted the host outcome, and the receipt bundle is built
					// from the fields the host reply set earlier.
					Bundle b = new Bundle();
					b.putString("merchant_name", merchant_name);
					b.putString("merchant_id", merchant_id);
					b.putString("terminal_id", terminal_id);
					b.putString("city", city);
					b.putString("location", location);
					b.putString("transaction", "SALE");
					b.putString("date", date);
					b.putString("time", time);
					b.putString("rrn", rrn);
					b.putString("emvAID", emvAID);
					b.putString("emvAPPLName", emvAPPLName);
				
					b.putString("emvTSI", emvTSI);
					b.putString("emvTc", emvTc);
					b.putString("emvTVR", emvTVR);
					b.putString("batch_no", batch_no);
					b.putString("stan", stan);
					b.putString("cardtype", ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6)));
					b.putString("authcode", auth_code);
					b.putString("cardno", masked_pan);
					b.putString("amount", BasicFunctions.formatAmountAsDecimal(Amount));
					b.putString("tip","0.0");
					b.putString("totat_amount" , BasicFunctions.formatAmountAsDecimal(Amount));
					// This second put of "tip" replaces the "0.0" above, so the receipt carries
					// Tip. "totat_amount" and "total_amount" are separate keys.
					b.putString("tip" , Tip);
					b.putString("total_amount" , String.valueOf(Float.parseFloat(Amount)+Float.parseFloat(Tip)));
					b.putString("card_name", card_holder_name);
					b.putString("bt_address",bt_printeraddress);
					b.putString("CallFrom", "Sale");
					if (Internalnal_Card != null) {
						b.putString("Internalnal_Card", Internalnal_Card.trim());
					}else{
						b.putString("Internalnal_Card", "");
					}

					Log.e("PINBLOCK 2", "" + (pin_block != null));
					Log.e("EMV_TAG 2", "" + emv_tags);

					{

						// Choosing the screen: with chip data, a CVM result equal to one of the
						// five listed values goes to CaptureSignature. Otherwise a non-empty PIN
						// block goes to SendReceiptToCustomer and sets isPinEntered, and anything
						// else goes to CaptureSignature. A "fallback" value counts as no chip
						// data.
						if (emv_tags.equalsIgnoreCase("fallback"))
							emv_tags = "";
						if (!emv_tags.equalsIgnoreCase("")) {
							if (emvCVMR.equals("00000011")
									|| emvCVMR.equals("00000101")
									|| emvCVMR.equals("00011110")
									|| emvCVMR.equals("01011110")
									|| emvCVMR.equals("00011111")) {
								i = new Intent(getApplicationContext(),
										CaptureSignature.class);
							} else if (pin_block != null && pin_block.length()!=0 ) {

								i = new Intent(getApplicationContext(),
										SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else {
								i = new Intent(getApplicationContext(),
										CaptureSignature.class);

							}

						} else {

							// On this path pin_block must not be null, because equalsIgnoreCase is
							// called on it directly.
							if (!(pin_block.equalsIgnoreCase(""))) {

								i = new Intent(getApplicationContext(),
										SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else {
								i = new Intent(getApplicationContext(),
										CaptureSignature.class);
							}
						}

						b.putString("SWIPEORCHIP",SwingCardActivity.whichCardOption);

						i.putExtra("bundle", b);
						startActivity(i);

						Log.e("PinpadDemo", "rrn" + rrn);
						Log.e("PinpadDemo", "AID" + emvAID);
						Log.e("PinpadDemo", "APPLName" + emvAPPLName);
						Log.e("PinpadDemo", "TSI" + emvTSI);
						Log.e("PinpadDemo", "TVR" + emvTVR);

						// The sale's tags, rrn, trace number and masked PAN are committed under
						// emv_* keys after the next screen is started.
						editor.putString("emv_tags", emv_tags);
						editor.putString("emv_rrn", rrn);
						editor.putString("emv_stan", Systrace);
						editor.putString("emv_maskedpan", masked_pan);
						editor.commit();

						finish();

					}
					incrementStan();
					incrementInvoice();


				}

				// User cancelled Card Reader Task or error occurred
				else {

					// The reader refused or was cancelled. If the host had approved (strWhatHappn
					// is "YES"), the sale is reversed using the reader's responseCode. Otherwise
					// the stored outcome is written to the table and returned. If strWhatHappn is
					// still null, equals throws and the outer catch replies with the timeout text.
					try {
						if(strWhatHappn.equals("YES")){

							Log.e("", "maskedpan" + masked_pan);

							try {
								// A null data stores a null responseCode rather than throwing.
								editor.putString("responseCode", data != null ? data.getStringExtra("responseCode") : null);
							} catch(NullPointerException ne) {
								incrementInvoice();
								incrementStan();
								finish();
								return;
							}

							SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this,
									"REVERSAL", "Sale");
							editor.putString("reversal_maskedpan", masked_pan);
							editor.commit();

							Log.e("REVERSAL 1","REVERSAL 1");

							// The last field is the fixed approval text, because this branch runs
							// only after the host approved.
							com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this,
									"REVERSAL_DATA",terminal_id+"|"+merchant_id+"|"+masked_pan+"|"+rrn+"|"+SwingCardActivity.whichCardOption+"|"+getResources().getString(R.string.app_verno)
											+"|"+SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," ")+
											"|"+SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," ") +
											"|Approved or completed successfully");

							if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {

								new ReversalService(terminal_id, merchant_id, masked_pan, rrn, SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
										SaveUtils.getReversalTags("PREFERENCE", InitiatePaymentActivity.this, "REVERSALTAGS", " "),
										SaveUtils.getReversalTagsValue("PREFERENCE", InitiatePaymentActivity.this, "REVERSALTAGSVALUE", " "),
										data != null ? data.getStringExtra("responseCode") : null, InitiatePaymentActivity.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							} else {

								sendReply(getResources().getString(R.string.net_connection_unavailable));
							}

						}else {



							try {
								// The row for this terminal is updated when getSinlgeEntry returns
								// the same id, otherwise a row is inserted. Texts such as "rrn"
								// and "card_no" are stored literally; only the type, amount,
								// merchant data and outcome change.
								String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
								if(terminal_id.equals(storedTerminalID)){
									lastTransactionUpdateTable.updateEntry(terminal_id, "rrn", "email", "ph_num", "SALE",BasicFunctions.formatAmountAsDecimal(Amount),
											merchant_name, "card_no", "auth_code", "card_name", merchant_id,strWhatHappn);
								} else{
									lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(Amount),
											merchant_name, "card_no", "auth_code", "card_name", merchant_id,strWhatHappn);
								}

								sendReply(strWhatHappn);
							} catch (Exception e) {

							}
						}

					} catch (Exception e) {

							sendReply(getResources().getString(
									R.string.timeout));

					}

					incrementStan();
					incrementInvoice();
				}

			}

			break;

			case CODE_PAX_RESULT:

				// The reader returns serialized SalesData and EmvData lists. Chip replies go to
				// funcChipMigrateToNextScreen, and swipe or any other source goes to
				// funcSwipwMigrateToNextScreen; both read element 0 of each list.
				if (resultCode == AppCompatActivity.RESULT_OK) {
					Bundle bundle = data.getExtras();

					mIsOfflineTransaction = bundle.getString("isOfflineTrans");
					ArrayList<SaleResponseData> saleResponseData = null;
					ArrayList<EMVResponseData> emvResponseData = null;

					assert bundle != null;
					saleResponseData = (ArrayList<SaleResponseData>) bundle
							.getSerializable("SalesData");
					emvResponseData = (ArrayList<EMVResponseData>) bundle
							.getSerializable("EmvData");

					if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))){

						funcChipMigrateToNextScreen(saleResponseData,emvResponseData,bundle);

					}else  if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.swipe_txn))){

						funcSwipwMigrateToNextScreen(saleResponseData,emvResponseData,bundle);

					}else {
						funcSwipwMigrateToNextScreen(saleResponseData,emvResponseData,bundle);
					}

				}else{

					// On failure the "Result" extra is split on "|". If data or the extra is null,
					// reply stays empty, reply[0] throws and the user-cancel text is sent.
					String responsePax;
					String reply[] = new String[0];

					try {
						reply = data.getStringExtra("Result").split("\\|");
					} catch (Exception e) {
						e.printStackTrace();
					}

					responsePax = "";
					try {
						responsePax = BasicFunctions
								.getResponseString(getApplicationContext(),
										reply[0]);

						// When getResponseString maps field 0 to non-empty text, a field 0 of one
						// or two characters is answered with that text and a longer one with field
						// 0 as it is. An empty mapping gives the generic failure text.
						if( responsePax !=null && !responsePax.isEmpty()) {
							if( reply[0].length() < 3)
								sendReply(responsePax);
							else
								sendReply(reply[0]);

						} else {

							sendReply(getString(R.string.transaction_failed));
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendReply(getString(R.string.user_cancel));

					}

				}
				break;


		}
	}

	/**
	 * Asks the host for a session key. The request is terminal id, merchant id, a fixed platform
	 * tag and the app version joined by "|", sent as "GETSESSIONKEY_INTEGRATION". Any exception
	 * during the call yields null.
	 */
	private class getSessionKeyAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			try {
				HttpClient1 hp = new HttpClient1();

				String response = hp
						.getDataFromUrl(
								terminal_id
										+ "|"
										+ merchant_id +"|mPOS_integ_SWIPE" + "|"
										+ getResources().getString(
												R.string.version),
								"GETSESSIONKEY_INTEGRATION");

				return response;

			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null
					&& !(result.equalsIgnoreCase("No Response From Server"))) {

				String[] resultArr = null;
				resultArr = result.split("\\|");

				try {
					saveSession(resultArr[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					com.selneno.utils.SaveUtils.saveData("PREFERENCE",
							InitiatePaymentActivity.this, "DUKPTFLAG", resultArr[1]);

				} catch (Exception e) {
					e.printStackTrace();
					com.selneno.utils.SaveUtils.saveData("PREFERENCE",
							InitiatePaymentActivity.this, "DUKPTFLAG", "1");

				}

				try {
					String CLTSTransactionAvailable = "";
					String cltsFlagStr = resultArr[2];
					// A contactless flag of "0" stores "NO", and any other value stores "YES".
					if (cltsFlagStr.equalsIgnoreCase("0")) {
						CLTSTransactionAvailable = "NO";

						com.selneno.utils.SaveUtils.saveData(
								com.selneno.utils.SaveUtils.KEY_FILE_NAME,
								InitiatePaymentActivity.this, "CLTS_FLAG",
								CLTSTransactionAvailable);
					} else {
						CLTSTransactionAvailable = "YES";

						com.selneno.utils.SaveUtils.saveData(
								com.selneno.utils.SaveUtils.KEY_FILE_NAME,
								InitiatePaymentActivity.this, "CLTS_FLAG",
								CLTSTransactionAvailable);
					}

				} catch (Exception e) {
					e.printStackTrace();

					com.selneno.utils.SaveUtils.saveData(
							com.selneno.utils.SaveUtils.KEY_FILE_NAME,
							InitiatePaymentActivity.this, "CLTS_FLAG", "YES");
				}

				String OfflineTransactionAvailable = "0";

				// REMOTEKEYFLAG is taken from request_response, as item 2 of the ","-split field
				// 14, not from this reply. If request_response is null or has fewer fields, the
				// catch stores "0".
				try {
					OfflineTransactionAvailable = resultArr[3];
					com.selneno.utils.SaveUtils.saveData("PREFERENCE",
							InitiatePaymentActivity.this, "REMOTEKEYFLAG",
							request_response.split("\\|")[14].split("\\,")[2]);
				} catch (Exception e) {
					e.printStackTrace();
					OfflineTransactionAvailable = "0";
					com.selneno.utils.SaveUtils.saveData("PREFERENCE",
							InitiatePaymentActivity.this, "REMOTEKEYFLAG", "0");
				}


				startTransaction(Amount, Tip,Extra);

			} else {
				// A null reply or "No Response From Server" ends the screen before any card is
				// read.
				sendReply("Failed to get Session Key");

				finish();
			}
		}
	}

	/**
	 * After trimming, a key that contains "failed", or an untrimmed key of ten characters or
	 * fewer, is stored as null so no old key is left behind. Longer keys are stored as received:
	 * an eleven-character value is kept, a ten-character one is cleared.
	 */
	private void saveSession(String sessionkey) {

		if (sessionkey.trim().contains("failed") || sessionkey.length() <= 10) {

			SaveUtils.saveSessionKey("PREFERENCE",
					InitiatePaymentActivity.this, "SESSIONKEY", null);

		} else {

			SaveUtils.saveSessionKey("PREFERENCE",
					InitiatePaymentActivity.this, "SESSIONKEY", sessionkey);

			boolean testKey = false;
			Log.i("writeKey", "TPK Sucess true or false" + testKey);
		}

	}

	/**
	 * Decides what this launch does. A pending reversal is replayed and no card is read. Otherwise
	 * the amount, the optional mobile number and the tip are checked before openPaxActivty opens
	 * the reader. additional_data here is the parameter, which is Extra from onCreate.
	 */
	public void startTransaction(String amount, String tip, String additional_data) {

		if (tip.equalsIgnoreCase("")) {
			// Both the local and the field become "000000", so the later float parsing of Tip for
			// receipt totals works.
			tip = Tip = "000000";
		}

		Log.d("", "validation:" + BasicFunctions.validateamntSale(amount));

			// A non-null REVERSAL marker means a reversal is pending. REVERSAL_DATA is split on
			// "|" and its first nine fields go to ReversalService in the order they were saved. A
			// record with fewer fields throws inside the try and is only printed, so the marker
			// stays set.
			if(SaveUtils.getReversal("PREFERENCE",InitiatePaymentActivity.this,"REVERSAL",null) != null) {
				Log.e("PinpadDemo", "Error");

				Log.e("REVERSAL 2", "REVERSAL 2");

				if (com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null) != null) {
					try {

						if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {

							new ReversalService(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[0],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[1],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[2],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[3],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[4],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[5],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[6],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[7],
									com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", InitiatePaymentActivity.this, "REVERSAL_DATA", null).split("\\|")[8],
									InitiatePaymentActivity.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {

							sendReply(getResources().getString(R.string.net_connection_unavailable));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",InitiatePaymentActivity.this,"ADDITIONAL_DATA","").equalsIgnoreCase("1")) {

				// With the additional-data option on, "0.00" is rejected first, then Extra must be
				// exactly ten characters after trimming (such as "0123456789"), and only then is
				// the amount validated.
				if (amount.trim().equals("0.00")) {
					sendReply(getString( R.string.enter_valid_amount));
				} else if(additional_data.trim().length() != 10){
					sendReply("Enter valid mobile no");

				} else if (BasicFunctions.validateamntSale(amount)) {

					// whichOptionCall is set before the reader opens so later handlers know this
					// is not an order-id sale.
					if (checktipamount(amount, tip)) {
						whichOptionCall = "NORMAL";
						openPaxActivty(amount);

					} else {

						sendReply(getString(R.string.tip_amount_exceed));
					}

				} else {

					sendReply(getString(R.string.invalid_amount));
				}
			}else {

				if (amount.trim().equals("0.00")) {
					sendReply(getString( R.string.enter_valid_amount));
				} else if (BasicFunctions.validateamntSale(amount)) {

					if (checktipamount(amount, tip)) {
						whichOptionCall = "NORMAL";
						openPaxActivty(amount);

					} else {

						sendReply(getString(R.string.tip_amount_exceed));
					}

				} else {
					sendReply(getString(R.string.invalid_amount));
				}
			}

	}

	/**
	 * Does nothing for a null, empty or "0.00" amount. The reader gets the amount, Type 2, the
	 * stored CLTS_FLAG (default "YES") and the SALE ordinal, and answers under CODE_PAX_RESULT.
	 */
	private void openPaxActivty(String amount) {

		if (amount == null || amount.equals("0.00") || amount.equals(""))
			return;

		String strCheckNFC = "";

		try {
			strCheckNFC = com.selneno.utils.SaveUtils.getData(com.selneno.utils.SaveUtils.KEY_FILE_NAME, InitiatePaymentActivity.this, "CLTS_FLAG", "YES");
			Log.e("NFCSTATUS", strCheckNFC);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("NFCSTATUS", e.getMessage());
		}

		try {
			Intent intent = new Intent(InitiatePaymentActivity.this, SwingCardActivity.class);
			intent.putExtra("amount", amount);
			intent.putExtra("Type", 2);
			intent.putExtra("NFCSTATUS", strCheckNFC);

			intent.putExtra("CallFrom", EnumTransactionList.SALE.ordinal());
			startActivityForResult(intent, CODE_PAX_RESULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the message to ClsMiddleWare.sendReplyError and closes the activity, so each caller
	 * ends the screen by calling this.
	 */
	public void sendReply(String msg) {
		ClsMiddleWare.sendReplyError(msg);

		finish();
	}


	/**
	 * Returns false when the tip is more than a tenth of the amount, and true otherwise; an empty
	 * tip counts as 0. For example, amount "100.00" allows up to 10.0, so tip "12" fails and "10"
	 * passes. Both strings must parse as floats, and "000000" parses as 0.
	 */
	private boolean checktipamount(String amount,String tip){

		boolean checkvalid = false;

		if(tip.equalsIgnoreCase(""))
			tip = "0";

		Float tipamnt = Float.parseFloat(tip);
		Float maxtiplimit = (Float.parseFloat(amount)/10);

		if(tipamnt>maxtiplimit)
			checkvalid = true;

		return !checkvalid;
	}

	/**
	 * Closes the screen without calling sendReply.
	 */
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	/**
	 * Classifies the card by the first six characters of the number through Card.setCardType.
	 * VISA, MASTER, RUPAY, AMEX and JCB types map to those names, and MAESTRO covers both Maestro
	 * types and every unmatched type. The number needs at least six characters.
	 */
	String getCardType(String Card_no)
	{
		String type = "AMEX";

		card.setCardType(getApplicationContext(), Card_no.substring(0, 6));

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
		}

		else if (card.getCardType() == CardType.JCB) {

			type = "JCB";

		}

		else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO  ) {

			type = "MAESTRO";

		}

		else
		{
			type = "MAESTRO";
		}

		return type;

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy's wrapper so its font handling applies to this
		// activity's views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}


	/**
	 * AsyncTask which does a sale transaction. The sale request is sent to the
	 * Host and response is returned back to the calling app
	 */
	public class SaleTransactionRequest extends AsyncTask<Void, Void, Void> {
		/**
		 * Progress dialog shown in onPreExecute and dismissed in onPostExecute.
		 */
		private CustomDialog myPd_bar;
		/**
		 * These fields hide the activity fields with the same names inside this task, so
		 * masked_pan, pin_block, emvCVMR and the like below mean the values passed in. emv_tags,
		 * rrn, stan, date and emvTc still refer to the activity.
		 */
		String terminal_id,merchant_id,masked_pan,amount,tip,systrace,timeDate,timeDate1,ksn
				,track_data,card_holder_name,pin_block,icc_data,emvAPPLName,emvAID,emvTVR,emvTSI,CardType,emvCVMR,additional_data,platform_type,app_ver,other_param;

		public SaleTransactionRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace
				, String timeDate, String timeDate1, String ksn
				, String track_data, String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String CardType, String emvCVMR, String additional_data, String platform_type, String app_ver) {

			this.terminal_id = terminal_id;
			this.merchant_id = merchant_id;
			this.merchant_id =  merchant_id;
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

			}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// onPreExecute already runs on the main thread, so runOnUiThread runs this block
				// at once and myPd_bar is set before doInBackground starts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						myPd_bar = new CustomDialog(InitiatePaymentActivity.this,
								R.layout.layout_custom_progress);

							myPd_bar.show();

						myPd_bar.startAnimation();

					}
				});
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				HttpClient1 hp = new HttpClient1();

				// Track data and PIN block are left out of the log
				Log.e("SALE PARAMS: ","> " +terminal_id + "|" +
						merchant_id + "|" + masked_pan + "|" +
						amount + "|" +tip + "|" +systrace + "|" +
						timeDate + "|" + timeDate1 + "|" + ksn + "|" +
						card_holder_name + "|" +
						icc_data + "|" + emvAPPLName + "|" +
						emvAID + "|" + emvTVR + "|" + emvTSI + "|" +
						CardType + "|" +
						additional_data + "|" +
						platform_type + "|"+
						15 + "|"+
						other_param);

				// The request is the pipe-joined fields with a fixed 15 before the last one, sent
				// as "doPurchase". The reply goes into the activity field request_response. If the
				// call throws, request_response keeps its earlier value.
				request_response = hp
						.getDataFromUrl(terminal_id + "|" +
										merchant_id + "|" + masked_pan + "|" +
										amount + "|" +tip + "|" +systrace + "|" +
										timeDate + "|" + timeDate1 + "|" + ksn + "|" +
										track_data + "|" + card_holder_name + "|" +
										pin_block + "|" +
										icc_data + "|" + emvAPPLName + "|" +
										emvAID + "|" + emvTVR + "|" + emvTSI + "|" +
										CardType + "|" +
										additional_data + "|" +
										platform_type + "|"+
										15 + "|"+
										other_param,
								"doPurchase");

				Log.e("SALE Response: ","> " + request_response);
				return null;

			} catch (Exception e) {

				return null;

			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				if (myPd_bar.isShowing()) {
					myPd_bar.dismiss();

				}

				// No answer from the host: the outcome is recorded as "Timeout", the reversal
				// marker is set and REVERSAL_DATA is saved, then a reversal is sent at once if the
				// device is online.
				if (request_response.equalsIgnoreCase("No Response From Server")) {

					String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
					if(terminal_id.equals(storedTerminalID)){
						lastTransactionUpdateTable.updateEntry(terminal_id,"rrn","email","ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount),
								merchant_name,"card_no", "auth_code", "card_name", merchant_id,"Timeout");
					} else{
						lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num","SALE", BasicFunctions.formatAmountAsDecimal(amount),
								merchant_name, "card_no", "auth_code","card_name", merchant_id,"Timeout");
					}

					if (SwingCardActivity.whichCardOption
							.equalsIgnoreCase("CHIP")) {
					}

					SaveUtils.saveReversal("PREFERENCE",
							InitiatePaymentActivity.this, "REVERSAL", "Sale");

					String resp = "";

					// The record ends with "| " rather than "|". String.split drops trailing empty
					// strings, so the space keeps field 8 present when startTransaction splits the
					// record.
					com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this,
							"REVERSAL_DATA",terminal_id+"|"+merchant_id+"|"+masked_pan+"|"+rrn+"|"+SwingCardActivity.whichCardOption+"|"+getResources().getString(R.string.app_verno)
									+"|"+ SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," ")
									+"|"+SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," ")
									+"| ");

					if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {

						// From SDK 11 on the reversal runs on the thread pool; older versions use
						// execute().
						if (Build.VERSION.SDK_INT >= 11) {
							new ReversalService(terminal_id,merchant_id,masked_pan,rrn,SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," "),
									SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," "),
									" ",InitiatePaymentActivity.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

						else{

							new ReversalService(terminal_id,merchant_id,masked_pan,rrn,SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," "),
									SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," "),
									" ",InitiatePaymentActivity.this, "Sale").execute();
						}
					}else{

						sendReply(getResources().getString(R.string.net_connection_unavailable));
					}

				} else {

					// The host answered. Field 0 is mapped to response text, and
					// getErrorResponseString checks the whole reply. A non-empty error text is
					// sent back instead of any further handling.
					String[] reply = request_response.split("\\|");

					String responsestring, strErrorMessage = "";
					responsestring = BasicFunctions.getResponseString(getApplicationContext(),
							reply[0]);

					strErrorMessage = BasicFunctions.getErrorResponseString(getApplicationContext(), request_response);

					if (strErrorMessage.isEmpty()) {

						if (responsestring
								.equalsIgnoreCase("Approved or completed successfully")) {

							// Approved replies are read as 1 date, 2 time, 3 rrn, 4 auth code, 5
							// issuer script, 6 batch, 7 stan, 8 Internalnal_Card and 9 SE number.
							// This layout differs from request code 2, where field 4 is the stan.
							// The auth code, stan and SE number are also saved to preferences.
							try {
								issuerScript = reply[5];
							} catch (Exception e) {
								issuerScript = null;
							}

							if ((issuerScript == null || issuerScript.isEmpty()) && !responsestring
									.equalsIgnoreCase("Approved or completed successfully")) {

								sendReply(responsestring);

							} else {


								// "YES" tells request code 3 that the host approved, so a later
								// refusal by the card there is reversed.
								strWhatHappn = "YES";

								try {
									date = reply[1];
									Log.d("PinpadDemo", date);
								} catch (Exception e) {
									date = null;
								}
								try {
									time = reply[2];
									Log.d("PinpadDemo", time);
								} catch (Exception e) {
									time = null;
								}
								try {
									rrn = reply[3];
									Log.d("PinpadDemo", rrn);
								} catch (Exception e) {
									rrn = null;
								}
								try {
									auth_code = reply[4];

									com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", InitiatePaymentActivity.this, "AUTH", auth_code);
									Log.d("PinpadDemo", auth_code);
								} catch (Exception e) {
									auth_code = null;
								}
								try {
									batch_no = reply[6];
									Log.d("PinpadDemo", batch_no);
								} catch (Exception e) {
									batch_no = null;
								}
								try {
									stan = reply[7];
									Log.d("PinpadDemo", stan);

									com.selneno.utils.SaveUtils.saveStan("PREFERENCE",
											InitiatePaymentActivity.this, "STAN", stan);

								} catch (Exception e) {
									stan = null;
								}
								try {
									Internalnal_Card = reply[8];
									Log.d("SE NO :", Internalnal_Card);
								} catch (Exception e) {
									Internalnal_Card = null;
								}
								try {
									SE_Number = reply[9];
									Log.d("SE NO :", SE_Number);
									com.selneno.utils.SaveUtils.saveSENo("PREFERENCE",
											InitiatePaymentActivity.this, "SE_NUMBER", SE_Number);

								} catch (Exception e) {
									SE_Number = null;
								}

								Log.e("PinpadDemo", emv_tags);

								// Approved chip sales go back to the card reader with Type 99
								// under request code 3, which chooses the next screen. Other
								// approvals continue here.
								if ((!emv_tags.equalsIgnoreCase("")) && (!emv_tags.trim().equalsIgnoreCase("fallback"))
										&& responsestring.equalsIgnoreCase("Approved or completed successfully")){
									Log.d("Zalnetor", "Write Issuer script to ICC");
									Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
									my.putExtra("Type",99);
									my.putExtra("bt_address",bt_address);
									my.putExtra("tags", emv_tags);
									my.putExtra("OFFLINE_PROCESSING", false);
									my.putExtra("issuerScript", issuerScript);
									my.putExtra("issuerResponseCode", reply[0]);

									startActivityForResult(my, 3);
								}else{

									if (responsestring
											.equalsIgnoreCase("Approved or completed successfully")) {

										SaveUtils.saveReversal("PREFERENCE",
												InitiatePaymentActivity.this, "REVERSAL", null);
										editor.commit();

										Log.e("PinpadDemo", "rrn" + rrn);
										Log.e("PinpadDemo", "AID" + emvAID);
										Log.e("PinpadDemo", "APPLName" + emvAPPLName);
										Log.e("PinpadDemo", "TSI" + emvTSI);
										Log.e("PinpadDemo", "TVR" + emvTVR);

										Bundle b = new Bundle();
										b.putString("merchant_name",
												merchant_name);
										b.putString("merchant_id",
												merchant_id);
										b.putString("terminal_id",
												terminal_id);
										b.putString("city", city);
										b.putString("location",
												location);
										b.putString("transaction", "SALE");
										b.putString("date", date);
										b.putString("time", time);
										b.putString("rrn", rrn);
										b.putString("emvAID", emvAID);
										b.putString("emvAPPLName",
												emvAPPLName);
										b.putString("emvTSI", emvTSI);
										b.putString("emvTVR", emvTVR);
										b.putString("emvTc",emvTc);
										b.putString("batch_no", batch_no);
										b.putString("stan", stan);
										b.putString(
												"cardtype",
												ClsGetCardType.setCardType(
														getApplicationContext(),
														masked_pan.substring(0,
																6)));
										b.putString("authcode", auth_code);
										b.putString("cardno", masked_pan);
										b.putString("amount",
												BasicFunctions.formatAmountAsDecimal(amount));
										b.putString("tip", Tip);
										b.putString(
												"total_amount",
												String.valueOf(Float
														.parseFloat(amount)
														+ Float.parseFloat(Tip)));
										b.putString("card_name",
												card_holder_name);
										b.putString("bt_address",
												bt_printeraddress);
										b.putString("SE_NUMBER",SE_Number);
										if (Internalnal_Card != null) {
											b.putString("Internalnal_Card", Internalnal_Card.trim());
										} else {
											b.putString("Internalnal_Card", "");
										}
										b.putString("CallFrom", "Sale");

										{

											Log.e("PINBLOCK 1", "" + (pin_block != null));
											Log.e("EMV_TAG 1", "" + emv_tags);


											// The approved outcome text is recorded for this
											// terminal before the next screen opens.
											String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
											if(terminal_id.equals(storedTerminalID)){
												lastTransactionUpdateTable.updateEntry(terminal_id,"rrn","email","ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount),
														merchant_name,"card_no", "auth_code", "card_name", merchant_id,responsestring);
											} else{
												lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num","SALE", BasicFunctions.formatAmountAsDecimal(amount),
														merchant_name, "card_no", "auth_code","card_name", merchant_id,responsestring);
											}

											// Same screen choice as in request code 3, except that
											// any non-null PIN block, even an empty one, selects
											// SendReceiptToCustomer when chip data is present.
											if (emv_tags.equalsIgnoreCase("fallback"))
												emv_tags = "";
											if (!emv_tags.equalsIgnoreCase("")) {
												if (emvCVMR.equals("00000011")
														|| emvCVMR.equals("00000101")
														|| emvCVMR.equals("00011110")
														|| emvCVMR.equals("01011110")
														|| emvCVMR.equals("00011111")) {
													i = new Intent(
															getApplicationContext(),
															CaptureSignature.class);
												} else if (pin_block != null) {

													i = new Intent(
															getApplicationContext(),
															SendReceiptToCustomer.class);
													SwingCardActivity.isPinEntered = true;
												} else {
													i = new Intent(
															getApplicationContext(),
															CaptureSignature.class);

												}

											} else {

												if (pin_block != null && !(pin_block
														.equalsIgnoreCase(""))) {

													i = new Intent(
															getApplicationContext(),
															SendReceiptToCustomer.class);
													SwingCardActivity.isPinEntered = true;
												} else {
													i = new Intent(
															getApplicationContext(),
															CaptureSignature.class);
												}
											}
										}

										b.putString("SWIPEORCHIP",SwingCardActivity.whichCardOption);

										i.putExtra("bundle", b);
										startActivity(i);

										incrementStan();
										incrementInvoice();
										finish();
									}

									else {

										if ((!emv_tags
												.equalsIgnoreCase("fallback"))
												&& (!emv_tags
												.equalsIgnoreCase(""))) {

											Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
											my.putExtra("Type",99);
											my.putExtra("bt_address",bt_address);
											my.putExtra("tags", emv_tags);
											my.putExtra("OFFLINE_PROCESSING", false);
											my.putExtra("COMM_ERROR", true);
											my.putExtra("issuerScript", issuerScript);
											my.putExtra("issuerResponseCode", reply[0]);
											startActivity(my);

											finish();
										}

										String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
										if(terminal_id.equals(storedTerminalID)){
											lastTransactionUpdateTable.updateEntry(terminal_id,"rrn","email","ph_num", "SALE", BasicFunctions.formatAmountAsDecimal(amount),
													merchant_name,"card_no", "auth_code", "card_name", merchant_id,responsestring);
										} else{
											lastTransactionUpdateTable.insertEntry(terminal_id, "rrn", "email", "ph_num","SALE", BasicFunctions.formatAmountAsDecimal(amount),
													merchant_name, "card_no", "auth_code","card_name", merchant_id,responsestring);
										}

										editor.commit();
										ConstantDeclaration
												.showMessageDialog(
														InitiatePaymentActivity.this,
														responsestring);

										incrementStan();
										incrementInvoice();

										finish();
									}

								}

							}
						}

						else {

							if ((!emv_tags
									.equalsIgnoreCase("fallback"))
									&& (!emv_tags
									.equalsIgnoreCase(""))) {

								// Declined chip sales with code 54 or 55, or with the texts
								// "Expired card" or "Incorrect PIN", are handed to the card reader
								// with Type 99 and COMM_ERROR set. The issuer script is sent as ""
								// when it is null.
								if(reply[0].equalsIgnoreCase("54") || reply[0].equalsIgnoreCase("55") ||
										responsestring.equalsIgnoreCase("Expired card") ||
										responsestring.equalsIgnoreCase("Incorrect PIN") ){

									Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
									my.putExtra("Type",99);
									my.putExtra("bt_address",bt_address);
									my.putExtra("tags", emv_tags);
									my.putExtra("OFFLINE_PROCESSING", false);
									my.putExtra("COMM_ERROR", true);
									my.putExtra("issuerScript", (issuerScript != null)?issuerScript:"");
									my.putExtra("issuerResponseCode", reply[0]);
									startActivity(my);
								}
							}

							sendReply(responsestring);
							incrementStan();
							incrementInvoice();

							finish();

						}
					}else{
						sendReply(strErrorMessage);


					}

				}


			} catch (Exception e) {
				// Any exception while handling the reply, including one from a null
				// request_response, ends the sale with the generic failure text.
				e.printStackTrace();
				sendReply(getResources().getString(R.string.transaction_failed));
			}
		}
	}

	/**
	 * Account types offered for Maestro card reads; the chosen text is appended to the card type.
	 */
	String[] arrayOfIdentifier = {"Savings", "Current","Credit"};
	String selectedOption;



	/**
	 * Shows a list of account types; touching outside does not close it and the cancel icon is
	 * hidden. A pick sends the sale with a card type such as "MAESTRO_Savings", the hex-encoded
	 * tip and empty additional data, then closes the dialog.
	 */
	private void selectOption(Context mContext) {
		final Dialog optionDialog = new Dialog(mContext);
		optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
		optionDialog.setCanceledOnTouchOutside(false);
		TextView identifierDialogTitle = (TextView) optionDialog.findViewById(R.id.identifierDialogTitle);
		identifierDialogTitle.setText(getResources().getString(R.string.select_account));
		ImageView identifierCancelDialog = (ImageView) optionDialog.findViewById(R.id.identifierCancelDialog);
		identifierCancelDialog.setVisibility(View.GONE);
		identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				optionDialog.dismiss();
			}
		});
		ListView listOfIdentifier = (ListView) optionDialog.findViewById(R.id.listOfIdentifier);
		CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
		listOfIdentifier.setAdapter(customAccountAdapter);
		listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				selectedOption = adapterView.getItemAtPosition(i).toString();
				Log.e("ACCOUNT",""+selectedOption);

				if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {
					new SaleTransactionRequest(
							terminal_id,
							merchant_id,
							masked_pan,
							Amount,
							BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(Tip).getBytes()),
							Systrace,
							TimeDate,
							TimeDate1,
							ksn,
							track_data,
							card_holder_name,
							pin_block,
							emv_tags,
							emvAPPLName,
							emvAID,
							emvTVR,
							emvTSI,
							getCardType(masked_pan)+"_"+selectedOption,
							emvCVMR, "", "mPOS_"+SwingCardActivity.whichCardOption , getResources().getString(R.string.app_verno))
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {

					sendReply(getResources().getString(R.string.net_connection_unavailable));
				}

				optionDialog.dismiss();
			}
		});
		optionDialog.show();
	}



	/**
	 * Adapter over a fixed string array. getItem returns the string itself, which selectOption
	 * reads back with toString.
	 */
	public static class CustomAccountAdapter extends BaseAdapter {

		Context mContext;
		String[] transationsList;

		public CustomAccountAdapter(Context context, String[] transationsList) {
			this.transationsList = transationsList;
			this.mContext = context;
		}

		public int getCount() {
			return transationsList.length;
		}

		public Object getItem(int position) {
			return transationsList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {

			TextView txtAccount;

		}

		/**
		 * Reuses convertView and its tagged ViewHolder when one is given, and inflates
		 * account_item_view only for new rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.account_item_view, null);
				holder = new ViewHolder();

				holder.txtAccount = (TextView) convertView.findViewById(R.id.txtAccount);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {

				holder.txtAccount.setText(""
						+ transationsList[position]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}


	/*******************************Order ID from Merchant Dialog**********************************************/

	public void showIfOrderIDAvailableDialog() {
		// Asks for the order id, with a hint built from ORDER_ID_VALUE. Back only closes the
		// dialog; Confirm closes it and, when online, sends the trimmed text to getOrderIDService.
		final Dialog orderIdDialog = new Dialog(InitiatePaymentActivity.this);
		orderIdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		orderIdDialog.setContentView(R.layout.dialog_additional_data_pwd);
		orderIdDialog.setCanceledOnTouchOutside(false);
		TextView txtBack, txtConfirm;
		txtBack = (TextView) orderIdDialog.findViewById(R.id.txtBack);
		txtConfirm = (TextView) orderIdDialog.findViewById(R.id.txtConfirm);
		final EditText EtvAmnt = (EditText) orderIdDialog.findViewById(R.id.EtvAmnt);
		EtvAmnt.setHint("Enter "+ com.selneno.utils.SaveUtils.getOrderIdValue("PREFERENCE",InitiatePaymentActivity.this,"ORDER_ID_VALUE",""));
		txtBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				orderIdDialog.dismiss();
			}

		});
		txtConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				orderIdDialog.dismiss();

				try {

					if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {
						new getOrderIDService( EtvAmnt.getText().toString().trim(),"mPOS_",
								getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {

						sendReply(getResources().getString(R.string.net_connection_unavailable));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		orderIdDialog.show();

	}


	/**
	 * Fetches the details for an order id. The request carries only the order id, the platform tag
	 * and a fixed 15, sent as "getOrderDetails", and the reply lands in request_response.
	 */
	public class getOrderIDService extends AsyncTask<Void, Void, Void> {
		private CustomDialog myPd_bar;
		String orderID,platform_type,app_ver;

		public getOrderIDService(String orderID,String platform_type, String app_ver) {
			this.orderID = orderID;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						myPd_bar = new CustomDialog(InitiatePaymentActivity.this,
								R.layout.layout_custom_progress);

							myPd_bar.show();

						myPd_bar.startAnimation();

					}
				});
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				HttpClient1 hp = new HttpClient1();

				request_response = hp
						.getDataFromUrl(orderID + "|"
										+ platform_type + "|"
										+ 15,
								"getOrderDetails");

				Log.e("getOrder Response: ","> " + request_response);
				return null;

			} catch (Exception e) {

				return null;

			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				myPd_bar.dismiss();

				// A reply that contains "$" is an order record split on "$" with the amount at
				// index 3; "a$b$c$250.00" gives "250.00". The reader then opens with that amount
				// under request code 1, where "ORDERID" picks the order amount and the whole
				// reply. Any other reply is shown as it is.
				if (request_response.contains("$")) {
					whichOptionCall = "ORDERID";
					orderid_amount = request_response.split("\\$")[3];

					orederid_additional_data = request_response;

					Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
					my.putExtra("Type",2);
					my.putExtra("amount",BasicFunctions.formatAmountAsDecimal(request_response.split("\\$")[3]));
					my.putExtra("bt_address",bt_address);
					startActivityForResult(my, 1);

				} else {
					ConstantDeclaration.showMessageDialog(
							InitiatePaymentActivity.this, ""
									+ request_response);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ConstantDeclaration.showMessageDialog(
						InitiatePaymentActivity.this,
						getResources().getString(R.string.transaction_failed));
			}
		}
	}


	/**
	 * Non-cancelable alert with a centred black message and an "ok" button. Both branches of the
	 * button only dismiss the dialog.
	 */
	public void showMessageDialog(final Context mContext, final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);

		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Hero.otf");

		TextView msg = new TextView(mContext);
		msg.setText(message);
		msg.setTextColor(Color.parseColor("#000000"));
		msg.setPadding(10, 28, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15);

		builder.setView(msg);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (message.equals("User Already Available!")) {

					dialog.dismiss();

				} else {
					dialog.dismiss();

				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}
	@Override
	protected void onPause () {
		super.onPause();

		// Sets the slide animation used when this screen leaves the foreground.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * Builds the receipt bundle from element 0 of the sale and EMV lists and opens the next
	 * screen. With chip data, a CVM result in the listed set goes to CaptureSignature. Otherwise a
	 * non-empty PIN block or an offline sale goes to SendReceiptToCustomer and sets isPinEntered,
	 * and the rest go to CaptureSignature. Any exception, such as from an empty list, is only
	 * printed, so no screen opens and the activity stays.
	 */
	void funcSwipwMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse,
									 ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle){

		try {


					// The reader has finished this sale, so any pending reversal marker is cleared
					// first.
					SaveUtils.saveReversal("PREFERENCE",
							InitiatePaymentActivity.this, "REVERSAL", null);
					editor.commit();

					Log.e("PinpadDemo", "rrn" + rrn);
					Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
					Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
					Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
					Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());

					Bundle b = new Bundle();
					b.putString("merchant_name",
							merchant_name);
					b.putString("merchant_id",
							merchant_id);
					b.putString("terminal_id",
							terminal_id);

					b.putString("isOfflineTrans",mIsOfflineTransaction);
					b.putString("city", city);
					b.putString("location",
							location);
					b.putString("transaction", "SALE");
					b.putString("date", arrayListSaleResponse.get(0).getDate());
					b.putString("time", arrayListSaleResponse.get(0).getTime());
					b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
					b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
					b.putString("stan", arrayListSaleResponse.get(0).getStan());
					b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
					b.putString("SE_NUMBER",arrayListSaleResponse.get(0).getSE_Number());
					if (arrayListSaleResponse.get(0).getInternalnal_Card() != null) {
						b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card());
					} else {
						b.putString("Internalnal_Card", "");
					}
					b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
					b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
					b.putString("emvTSI", emvResponseDataArrayList.get(0).getEmv_TSI());
					b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
					b.putString("emvTc",emvResponseDataArrayList.get(0).getEmvTc());
					b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
					b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
					b.putString("amount", BasicFunctions.formatAmountAsDecimal(Amount));
					b.putString("tip", Tip);
					b.putString( "total_amount", String.valueOf(Float.parseFloat(Amount)+ Float.parseFloat(Tip)));
					b.putString("card_name",emvResponseDataArrayList.get(0).getCardHolderName());
					b.putString("bt_address",bt_printeraddress);
					b.putString("CallFrom", "Sale");

					{
						Log.e("PINBLOCK 1", "" + (emvResponseDataArrayList.get(0).getPin_block() != null));
						Log.e("EMV_TAG 1", "" + emvResponseDataArrayList.get(0).getEmv_tags());


						// This assigns the activity field; the branches below still test the
						// list's own tags.
						if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
							emv_tags = "";
						if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")
								&& !emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {
							try {


								if (emvResponseDataArrayList.get(0).getEmv_CVMR() != null &&
										!(emvResponseDataArrayList.get(0).getEmv_CVMR().isEmpty())) {
									if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011")
											|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101")
											|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110")
											|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110")
											|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												CaptureSignature.class);

									} else if (emvResponseDataArrayList.get(0).getPin_block() != null &&
											!(emvResponseDataArrayList.get(0).getPin_block().length() == 0)) {

										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												SendReceiptToCustomer.class);
										SwingCardActivity.isPinEntered = true;
									}

									else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {

										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												SendReceiptToCustomer.class);
										SwingCardActivity.isPinEntered = true;
									} else {
										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												CaptureSignature.class);

									}

								} else {


									if (emvResponseDataArrayList.get(0).getPin_block() != null &&
											!(emvResponseDataArrayList.get(0).getPin_block().length() == 0)) {

										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												SendReceiptToCustomer.class);
										SwingCardActivity.isPinEntered = true;
									} else if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {

										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												SendReceiptToCustomer.class);
										SwingCardActivity.isPinEntered = true;
									} else {
										b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
										i = new Intent(
												getApplicationContext(),
												CaptureSignature.class);

									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {



							if (emvResponseDataArrayList.get(0).getPin_block() != null &&
									!(emvResponseDataArrayList.get(0).getPin_block().length() == 0)) {


								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(
										getApplicationContext(),
										SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else
							if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {

								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(
										getApplicationContext(),
										SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else {

								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(
										getApplicationContext(),
										CaptureSignature.class);

							}


						}
					}

				// ResponseCallFrom is copied from the reader's bundle, or set to "" if reading it
				// throws.
				try {
					b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
				} catch (Exception e) {
					e.printStackTrace();
					b.putString("ResponseCallFrom", "");
				}

					i.putExtra("bundle", b);
					startActivity(i);

		  // Counters advance only after the next screen has been started.
		  incrementStan();
	      incrementInvoice();
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finishes a chip sale from the reader's lists. When the issuer-script write succeeded, the
	 * receipt bundle also gets mStr9F5BTag and the screen is chosen by CVM result, PIN block and
	 * offline flag. Otherwise the sale is reversed using the EMV response code. After either
	 * branch the counters advance and the activity finishes.
	 */
	void funcChipMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse,
			ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle){


		if(strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")){
			strOfflineFalied = null;
			sendReply("Transaction Failed");

		}else{


			if(emvResponseDataArrayList.get(0).isIssuerScriptWrite()) {
					
					try {

						// whichCardVersion takes the reader's card type here rather than the
						// getCardType result.
						whichCardVersion = emvResponseDataArrayList.get(0).getCardType();

						Bundle b = new Bundle();
						b.putString("merchant_name", merchant_name);
						b.putString("merchant_id", merchant_id);
						b.putString("terminal_id", terminal_id);
						b.putString("city", city);
						b.putString("location", location);
						b.putString("transaction", "SALE");
						b.putString("isOfflineTrans",mIsOfflineTransaction);
						b.putString("date", arrayListSaleResponse.get(0).getDate());
						b.putString("time", arrayListSaleResponse.get(0).getTime());
						b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
						b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
						b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
						b.putString("emvTSI",  emvResponseDataArrayList.get(0).getEmv_TSI());
						b.putString("emvTc",emvResponseDataArrayList.get(0).getEmvTc());
						b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
						b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
						b.putString("stan", arrayListSaleResponse.get(0).getStan());
						b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
						b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
						b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
						b.putString("amount", BasicFunctions.formatAmountAsDecimal(Amount));
						b.putString("tip", "0.0");
						b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(Amount));
						b.putString("tip", Tip);
						b.putString("total_amount", String.valueOf(Float.parseFloat(Amount) + Float.parseFloat(Tip)));
						b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
						b.putString("bt_address", bt_printeraddress);
						b.putString("CallFrom", "Sale");
						b.putString("mStr9F5BTag", emvResponseDataArrayList.get(0).getIssuerScriptResult());
						if (arrayListSaleResponse.get(0).getInternalnal_Card() != null) {
							b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card().trim());
						}else{
							b.putString("Internalnal_Card", "");
						}

						Log.e("PINBLOCK 2", "" + (pin_block != null));
						Log.e("EMV_TAG 2", "" + emv_tags);

						{

							if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
								emv_tags = "";
							if (!(emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase(""))) {
								if (emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011")
										|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101")
										|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110")
										|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110")
										|| emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
									b.putString("PINBLOCK",emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(getApplicationContext(),
											CaptureSignature.class);
								} else if (emvResponseDataArrayList.get(0).getPin_block() != null &&
										!(emvResponseDataArrayList.get(0).getPin_block().length() ==0)) {

									b.putString("PINBLOCK",emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(getApplicationContext(),
											SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered = true;
								} else
								if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {

									b.putString("PINBLOCK",emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(getApplicationContext(),
											SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered = true;
								} else {
									b.putString("PINBLOCK",emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(getApplicationContext(),
											CaptureSignature.class);

								}

							} else {


								if (emvResponseDataArrayList.get(0).getPin_block() != null &&
										!(emvResponseDataArrayList.get(0).getPin_block().length() == 0)) {

									b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(
											getApplicationContext(),
											SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered = true;
								} else
								if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {

									b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(
											getApplicationContext(),
											SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered = true;
								} else {
									b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
									i = new Intent(getApplicationContext(),
											CaptureSignature.class);
								}
							}
						}

						try {
							b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
						} catch (Exception e) {
							e.printStackTrace();
							b.putString("ResponseCallFrom", "");
						}

						i.putExtra("bundle", b);
						startActivity(i);

						Log.e("PinpadDemo", "rrn" + arrayListSaleResponse.get(0).getRrn());
						Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
						Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
						Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
						Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());

						// The chip sale's tags, rrn, trace number and PAN are committed under
						// emv_* keys, as in request code 3.
						editor.putString("emv_tags", emvResponseDataArrayList.get(0).getEmv_tags());
						editor.putString("emv_rrn", arrayListSaleResponse.get(0).getRrn());
						editor.putString("emv_stan", Systrace);
						editor.putString("emv_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
						editor.commit();

						finish();

					}catch (Exception e){

						e.printStackTrace();

					}
			}else{
				try {

					Log.e("", "maskedpan" + emvResponseDataArrayList.get(0).getMasked_pan());
					try {
						// If this read throws a NullPointerException, the counters advance and the
						// screen closes without setting a reversal.
						editor.putString("responseCode", emvResponseDataArrayList.get(0).getEmvResponseCode());
					} catch(NullPointerException ne) {
						incrementInvoice();
						incrementStan();
						finish();
						return;
					}

					// Marking the reversal before the call means a later startTransaction replays
					// it from REVERSAL_DATA.
					SaveUtils.saveReversal("PREFERENCE", InitiatePaymentActivity.this,
							"REVERSAL", "Sale");

					editor.putString("reversal_maskedpan", masked_pan);
					editor.commit();

					Log.e("REVERSAL 1","REVERSAL 1");

					// The record ends with the fixed approval text, and the PAN and rrn come from
					// the reader's lists rather than the activity fields.
					com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", InitiatePaymentActivity.this,
							"REVERSAL_DATA",terminal_id+"|"+merchant_id+"|"+emvResponseDataArrayList.get(0).getMasked_pan()+"|"+arrayListSaleResponse.get(0).getRrn()+"|"+SwingCardActivity.whichCardOption+"|"+getResources().getString(R.string.app_verno)
									+"|"+SaveUtils.getReversalTags("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGS"," ")+
									"|"+SaveUtils.getReversalTagsValue("PREFERENCE",InitiatePaymentActivity.this,"REVERSALTAGSVALUE"," ") +
									"|Approved or completed successfully");

					// The reversal is sent at once when online; otherwise the screen ends with the
					// no-connection text and the marker stays set for a later launch.
					if (BasicFunctions.isInternetAvailable(InitiatePaymentActivity.this)) {

						new ReversalService(terminal_id, merchant_id,emvResponseDataArrayList.get(0).getMasked_pan(),
								arrayListSaleResponse.get(0).getRrn(), SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
								SaveUtils.getReversalTags("PREFERENCE", InitiatePaymentActivity.this, "REVERSALTAGS", " "),
								SaveUtils.getReversalTagsValue("PREFERENCE", InitiatePaymentActivity.this, "REVERSALTAGSVALUE", " "),
								emvResponseDataArrayList.get(0).getEmvResponseCode(), InitiatePaymentActivity.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {

						sendReply(getResources().getString(R.string.net_connection_unavailable));
					}


				} catch (Exception e) {
					e.printStackTrace();
				}

			}

					incrementStan();
					incrementInvoice();

					finish();
				}
	}

}
