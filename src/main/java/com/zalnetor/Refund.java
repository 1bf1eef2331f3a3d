/*
 * Runs a card refund: the user types an amount, the activity checks it against limits, launches
 * SwingCardActivity to read the card, then posts the card and EMV data to a server as one
 * pipe-separated string from a background task. Server replies are pipe-separated too. An approval
 * leads to a card update through SwingCardActivity, a receipt or signature screen, or a print
 * service, depending on the EMV tags and PIN data. State set in onActivityResult (card data, EMV
 * fields, Systrace) is read later by the background task's onPostExecute. The stored "Systrace"
 * and "Invoice" counters in default SharedPreferences advance after replies. init must run before
 * any card read, because both the submit click and onActivityResult read fields it fills.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.printing.PrintService;
import com.telrero.SwingCardActivity;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Refund extends Activity {
	private EditTextAlwaysLast tv_amount;
	private String amount;
	/**
	 * String array from the launching intent's "parameters" extra; indices 1 to 5 feed
	 * checkupperlimit and index 7 seeds batch_no on every activity result.
	 */
	private String[] parameters;
	/**
	 * Read from the "bt_address" preference in init and passed to every SwingCardActivity launch.
	 */
	private String bt_address;
	private SharedPreferences preference;
	private String masked_pan, card_holder_name;
	private String emv_tags;
	/**
	 * date, time, rrn, stan and issuerScript are filled from fields 1 to 5 of a server reply and
	 * go on the receipt bundle; request_response holds the raw reply written in doInBackground and
	 * parsed in onPostExecute.
	 */
	private String date = null, time = null, rrn = null, stan = null, issuerScript = null, bt_printeraddress, request_response;
	SharedPreferences.Editor editor;
	/**
	 * Systrace is reread from preferences at each activity result, so it holds the counter value
	 * before any increment and is the "stan" printed on receipts.
	 */
	String merchant_name, location, city, batch_no, Systrace;
	private String emvTSI = "", emvTVR = "", emvAPPLName = "", emvAID = "",emvTc = "";

	/**
	 * Both patterns are built in init around the locale's decimal separator and drive the amount
	 * field's reformatting.
	 */
	Pattern regex, regexPaste;
	String pin_block;
	/**
	 * Holds the receipt or signature screen intent chosen in onPostExecute.
	 */
	Intent i;

	Card card;

	/**
	 * Parses the stored "Invoice" string, adds one and left-pads it with zeros to six digits, e.g.
	 * "000041" becomes "000042"; a non-numeric stored value throws NumberFormatException. commit
	 * writes synchronously.
	 */
	void incrementInvoice() {
		String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);
		// This local shadows the Systrace field, so the field keeps its earlier value.
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Invoice: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Invoice", Systrace);
		editor.commit();
	}

	/**
	 * Same scheme as incrementInvoice on the "Systrace" key, e.g. "000099" becomes "000100"; the
	 * shadowing local leaves the Systrace field unchanged, so receipts built afterwards still show
	 * the pre-increment value.
	 */
	void incrementStan() {
		String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "0")) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Systrace: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Systrace", Systrace);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tranrefund);
		card = new Card();
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preference.edit();
		
		View footerLayout=findViewById(R.id.footerLayout);
		ImageView ivIndiatransact=(ImageView)findViewById(R.id.ivIndiatransact);
		
		// The footer is shown only when the stored last terminal ID contains "IB", "RA" or "RB",
		// each with its own logo; "IB" is tested first, so an ID holding both markers gets the
		// first logo, and a null ID hides the footer.
		if(SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null)==null)
			footerLayout.setVisibility(View.GONE);
		else if (SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null).contains("IB")){
			footerLayout.setVisibility(View.VISIBLE);
			ivIndiatransact.setBackgroundResource(R.drawable.img_indusind_bank_logo);
		}else if (SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null).contains("RA") ||SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null).contains("RB")){
			footerLayout.setVisibility(View.VISIBLE);
			ivIndiatransact.setBackgroundResource(R.drawable.img_ratnakar_bank_logo);
		}else {
			footerLayout.setVisibility(View.GONE);
		}
		
		// Must run before any click, since the submit handler reads tv_amount and checkupperlimit
		// reads parameters.
		init();

		findViewById(R.id.BSubmit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A comma separator is turned into a dot so later Float parsing works, e.g.
				// "12,50" becomes "12.50".
				amount = tv_amount.getText().toString().trim().replace(',', '.');
				// The instance is built with the application context and then discarded; only
				// static helpers are called afterwards.
				new BasicFunctions(getApplicationContext());
				boolean valid = BasicFunctions.validateamnt(amount);
				if (valid) {
					boolean upper = checkupperlimit();
					if (upper) {
						// Type 3 with request code 1 asks the reader activity for card data; its
						// result is handled in case 1 of onActivityResult.
						Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
						my.putExtra("Type", 3);
						my.putExtra("amount", BasicFunctions.formatAmountAsDecimal(amount));
						my.putExtra("bt_address", bt_address);
						startActivityForResult(my, 1);
					} else {
						Toast.makeText(getApplicationContext(), "Your amount exceeds limit ", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Terminal, merchant and location values are reread from preferences on every result,
		// whichever request code arrived.
		Systrace = preference.getString("Systrace", "0");
		String invoice = preference.getString("Invoice", "0");
		String terminal_id = preference.getString("PTid", "NA");
		String merchant_id = preference.getString("PMid", "NA");
		preference.getString("IEK", "");
		boolean fallback = false;
		merchant_name = preference.getString("Mname", "NA");
		location = preference.getString("PLocation", "NA");
		city = preference.getString("PCity", "NA");
		// Requires parameters to be non-null with at least eight entries, or this line throws
		// before the switch runs.
		batch_no = parameters[7];


		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// With these patterns, 15 March at 14:25:30 gives "0315" and "142530", sent as the
				// request's two time fields.
				SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
				SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
				Date d = new Date();
				Date d1 = new Date();
				Bundle bundle = data.getExtras();
				masked_pan = bundle.getString("masked_pan");
				card_holder_name = bundle.getString("cardHolderName");
				// The PIN flag is kept in a static field of SwingCardActivity, so it is shared
				// with every screen that reads it.
				SwingCardActivity.isPinEntered=bundle.getBoolean("isPinEntered");
				Log.e("IS PIN",SwingCardActivity.isPinEntered+"");
				String ksn = bundle.getString("ksn");
				String track_data = bundle.getString("track_data");
				pin_block = bundle.getString("pin_block");
				emv_tags = bundle.getString("emv_tags");
				// Missing keys give null rather than throwing; the null checks below turn each
				// into an empty string.
				try {
					emvAID = bundle.getString("emv_AID");
				} catch (Exception e) {
					emvAID = "";
				}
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
					emvAPPLName = bundle.getString("emv_APPLName");
				} catch (Exception e) {
					emvAPPLName = "";
				}
				fallback = bundle.getBoolean("fallback");
				Log.d("Swipeit", "fallback" + fallback);
				if (emv_tags == null)
					emv_tags = "";
				// "fallback" replaces the tags when the reader reports fallback, and later checks
				// test for "" or this marker to skip the card update.
				if (fallback) {
					emv_tags = "fallback";
				}
				if (emvAID == null) {
					emvAID = "";
				}

				if (emvAPPLName == null) {
					emvAPPLName = "";
				}
				if (emvTSI == null) {
					emvTSI = "";
				}
				if (emvTVR == null) {
					emvTVR = "";
				}
				String TimeDate = datetime.format(d);
				String TimeDate1 = datetime1.format(d1);

				Log.d("Zalnetor", "Stan at request:" + Systrace);

				String plain_text = masked_pan + terminal_id + "|";
				String data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount) + "|" + Systrace + "|"
						+ TimeDate + "|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|"
						+ emv_tags + "|" + emvAID + "|" + emvAPPLName + "|" + emvTVR + "|" + emvTSI + "|" + invoice;
				String icc_data = emv_tags;
				// For contactless reads the amount is compared with index 2 of the per-scheme
				// limit arrays in Login, e.g. a VISA refund of 2500 against a limit of "2000"
				// shows a dialog and sends nothing.
				if(SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")){
					if((getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float.parseFloat(Login.visaLimit[2]))||(getCardType(masked_pan).equalsIgnoreCase("MASTER") && Float.parseFloat(amount) > Float.parseFloat(Login.masterLimit[2]))||
							(getCardType(masked_pan).equalsIgnoreCase("MAESTRO") && Float.parseFloat(amount) > Float.parseFloat(Login.meastroLimit[2]))||(getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float.parseFloat(amount) > Float.parseFloat(Login.rupayLimit[2]))){
						ConstantDeclaration.showMessageDialog(this, "Amount exceeds contactless transaction limit");
					}else{
						// getCardType maps every unrecognised prefix to "MAESTRO", so those cards
						// are refused here as well.
						if(getCardType(masked_pan).equalsIgnoreCase("MAESTRO")){
							ConstantDeclaration.showMessageDialog(this, "Refund not allow");
						}else{
							// no IEK, RUPAY
							new RefundTransactionRequest(terminal_id, merchant_id, masked_pan, amount, Systrace, TimeDate,
									TimeDate1, ksn, track_data, card_holder_name, pin_block, icc_data, emvAPPLName,
									emvAID, emvTVR, emvTSI, "", "mPOS_"+SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno)
							).execute();
						}
					}
				}else{
					if(getCardType(masked_pan).equalsIgnoreCase("MAESTRO")){
						ConstantDeclaration.showMessageDialog(this, "Refund not allow");
					}else{
						// no IEK, RUPAY
						new RefundTransactionRequest(terminal_id, merchant_id, masked_pan, amount, Systrace, TimeDate,
								TimeDate1, ksn, track_data, card_holder_name, pin_block, icc_data, emvAPPLName,
								emvAID, emvTVR, emvTSI, "", "mPOS_"+SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno)
						).execute();
					}
				}	

			} else {
				// Any non-OK result from the card read ends here and sends nothing to the server.
				Toast.makeText(getApplicationContext(), "Transaction Aborted", Toast.LENGTH_LONG).show();
			}
			break;
		// Reply layout: field 0 response code, 1 date, 2 time, 3 rrn, 4 stan (printed as
		// authcode), 5 issuer script, 6 batch number; a short reply makes the missing fields null
		// through the caught index exceptions. The stan counter advances before the result code is
		// checked.
		case 2:
			String response = data.getStringExtra("result");
			Log.d("Zalnetor", "Stan on response:" + Systrace);
			incrementStan();
			if (resultCode == RESULT_OK) {
				String[] reply = null;
				reply = response.split("\\|");
				String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);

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


				// Unlike onPostExecute, this test treats the "fallback" marker as chip data, so
				// approved fallback replies also go to the card update with Type 4 and request
				// code 3.
				if (!emv_tags.equalsIgnoreCase("") && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
					Log.d("Zalnetor", "Write Issuer script to ICC");

					Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
					my.putExtra("Type", 4);
					my.putExtra("bt_address", bt_address);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					startActivityForResult(my, 3);
				} else {
					if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
						incrementInvoice();
						Log.d("PinpadDemo", "rrn" + rrn);
						Log.d("PinpadDemo", "AID" + emvAID);
						Log.d("PinpadDemo", "APPLName" + emvAPPLName);
						Log.d("PinpadDemo", "TSI" + emvTSI);
						Log.d("PinpadDemo", "TVR" + emvTVR);
						Bundle b = new Bundle();
						b.putString("merchant_name", merchant_name);
						b.putString("merchant_id", merchant_id);
						b.putString("terminal_id", terminal_id);
						b.putString("city", city);
						b.putString("location", location);
						b.putString("transaction", "REFUND");
						b.putString("date", date);
						b.putString("time", time);
						b.putString("rrn", rrn);
						b.putString("emvAID", emvAID);
						b.putString("emvAPPLName", emvAPPLName);
						b.putString("emvTSI", emvTSI);
						b.putString("emvTVR", emvTVR);
						b.putString("batch_no", batch_no);
						// The receipt stan is the pre-increment Systrace field, while authcode
						// carries reply field 4.
						b.putString("stan", Systrace);
						b.putString("cardtype", getCardType(masked_pan));
						b.putString("authcode", stan);
						b.putString("cardno", masked_pan);
						b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
						b.putString("card_name", card_holder_name);
						b.putString("bt_address", bt_printeraddress);
						// The digital receipt dialog and the print service start together, so
						// printing does not wait for the user's answer.
						createAlert(b);
						Intent i = new Intent(getApplicationContext(), PrintService.class);
						i.putExtra("bundle", b);
						startService(i);
					} else {
						ConstantDeclaration.showMessageDialog(this, responsestring);
						finish();
					}
				}
			} else {
				ConstantDeclaration.showMessageDialog(this, response);
				finish();
			}
			break;
		// Reached after the card update: on success both counters advance and reversal_stan is
		// cleared; total_amount is the same formatted amount because no tip is added.
		case 3:
			if (resultCode == RESULT_OK) {
				incrementInvoice();
				incrementStan();
				// By the SharedPreferences contract, putting null removes the key.
				editor.putString("reversal_stan", null);
				editor.commit();
				Bundle b = new Bundle();
				b.putString("merchant_name", merchant_name);
				b.putString("merchant_id", merchant_id);
				b.putString("terminal_id", terminal_id);
				b.putString("city", city);
				b.putString("location", location);
				b.putString("transaction", "REFUND");
				b.putString("date", date);
				b.putString("time", time);
				b.putString("rrn", rrn);
				b.putString("emvAID", emvAID);
				b.putString("emvAPPLName", emvAPPLName);
				b.putString("emvTSI", emvTSI);
				b.putString("emvTVR", emvTVR);
				b.putString("batch_no", batch_no);
				b.putString("stan", Systrace);
				b.putString("cardtype", getCardType(masked_pan));
				b.putString("authcode", stan);
				b.putString("cardno", masked_pan);
				b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
				b.putString("total_amount", BasicFunctions.formatAmountAsDecimal(amount));
				b.putString("card_name", card_holder_name);
				b.putString("bt_address", bt_printeraddress);
				createAlert(b);
				Intent i = new Intent(getApplicationContext(), PrintService.class);
				i.putExtra("bundle", b);
				startService(i);
			} else {
				// A failed card update ends the refund with a denial even though the server
				// approved it.
				ConstantDeclaration.showMessageDialog(this, "Transaction denied");
				finish();
			}
			break;

		}

	}

	// no IEK
	public class RefundTransactionRequest extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		/**
		 * These copies shadow outer fields of the same names, so masked_pan, amount, pin_block and
		 * the EMV values used in onPostExecute are the ones captured at launch, while emv_tags,
		 * Systrace and batch_no still refer to the activity.
		 */
		String terminal_id,
		merchant_id,
		masked_pan,
		amount,
		systrace,
		timeDate,
		timeDate1,
		ksn,
		track_data,
		card_holder_name,
		pin_block,
		 icc_data,
		 emvAPPLName,
		 emvAID,
		 emvTVR,
		 emvTSI,
		 additional_data,
		 platform_type,
		 app_ver;
				
		// no IEK, RUPAY
		public RefundTransactionRequest(String terminal_id, String merchant_id, String masked_pan, String amount,
				String systrace, String timeDate, String timeDate1, String ksn, String track_data,
				String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID,
				String emvTVR, String emvTSI, String additional_data, String platform_type,String app_ver) {
			this.terminal_id = terminal_id;
			this.merchant_id = merchant_id;
			this.masked_pan = masked_pan;
			this.amount = amount;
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
			this.additional_data = additional_data;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			try {
				// The dialog is shown on the UI thread before the network call and cannot be
				// cancelled, so the user waits for onPostExecute.
				dialog = new ProgressDialog(Refund.this, 3);
				dialog.setMessage("Processing...");
				dialog.show();
				dialog.setCancelable(false);
			} catch (Exception e) {

			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();
				Log.e("REFUND PARAMS: ",
						"> " + terminal_id + "|" + merchant_id + "|" + amount + "|" + systrace + "|"
								+ timeDate + "|" + timeDate1);

				// The request joins 19 fields with pipes, ending in the literal 15; a null value
				// becomes the text "null", and the empty additional_data yields two adjacent
				// pipes.
				request_response =
						// no IEK, RUPAY

						hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount
								+ "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" + ksn + "|" + track_data
								+ "|" + card_holder_name + "|" + pin_block + "|" + icc_data + "|" + emvAPPLName + "|"
								+ emvAID + "|" + emvTVR + "|" + emvTSI + "|" + additional_data + "|" + platform_type+ "|" + 15,"doRefund");

				Log.e("REFUND Response: ", "> " + request_response);
			} catch (Exception e) {
				// Any failure leaves the response null; onPostExecute then throws on split, and
				// its catch leaves only the dismissed dialog.
				request_response = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();

				String[] reply = null;
				reply = request_response.split("\\|");
				String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
				// Only an approval parses fields 1 to 6; a decline shows the mapped message and
				// advances the stan counter.
				if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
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

					// Approved chip reads with real tags go to SwingCardActivity as Type 99 with
					// the tags, script and raw response code, under request code 3, so the outcome
					// lands in case 3 of onActivityResult.
					if (!emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback")&& responsestring.equalsIgnoreCase("Approved or completed successfully")) {

						Log.d("Zalnetor", "Write Issuer script to ICC");

						Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
						my.putExtra("Type", 99);
						my.putExtra("bt_address", bt_address);
						my.putExtra("tags", emv_tags);
						my.putExtra("OFFLINE_PROCESSING", false);
						my.putExtra("issuerScript", issuerScript);
						my.putExtra("issuerResponseCode", reply[0]);
						startActivityForResult(my, 3);
					} else {
						if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
							incrementInvoice();
							// Clearing reversal_stan marks the exchange as complete.
							editor.putString("reversal_stan", null);
							editor.commit();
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
							b.putString("transaction", "REFUND");
							b.putString("date", date);
							b.putString("time", time);
							b.putString("rrn", rrn);
							b.putString("emvAID", emvAID);
							b.putString("emvAPPLName", emvAPPLName);
							b.putString("emvTSI", emvTSI);
							b.putString("emvTVR", emvTVR);
							b.putString("emvTc", emvTc);
							b.putString("batch_no", batch_no);
							b.putString("stan", Systrace);
							b.putString("cardtype", getCardType(masked_pan));
							b.putString("authcode", stan);
							b.putString("cardno", masked_pan);
							b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
							b.putString("tip", "0.00");
							// Unlike "amount", this is Float text, e.g. "12.50" becomes "12.5".
							b.putString("total_amount", String.valueOf(Float.parseFloat(amount)));
							b.putString("card_name", card_holder_name);
							b.putString("bt_address", bt_printeraddress);

							// For chip reads the choice rests on the literal patterns in the tag
							// string: the first two lead to the receipt screen with the PIN flag
							// set, the third to signature capture, and otherwise a non-null pin
							// block decides.
							if (!emv_tags.equalsIgnoreCase("")) {
								if(emv_tags.contains("9F340342") || emv_tags.contains("9F340341")){
									i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered=true;
								}else if(emv_tags.contains("9F34035E")){
									i = new Intent(getApplicationContext(), CaptureSignature.class);
								}else{
									if(pin_block!=null){
										i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
										SwingCardActivity.isPinEntered=true;
									}else{
										i = new Intent(getApplicationContext(), CaptureSignature.class);
									}
								}
							} else {
								// For swiped or fallback reads, a null or empty pin block means
								// signature capture; any PIN data goes straight to the receipt
								// screen.
								if(pin_block == null || pin_block.equalsIgnoreCase("")){
									i = new Intent(getApplicationContext(), CaptureSignature.class);
								}else{
									i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered=true;
								}
							}
							i.putExtra("bundle", b);
							startActivity(i);

							// The stan counter advances only after the next screen has been
							// started.
							incrementStan();
						} else {
							if (emv_tags.equalsIgnoreCase("fallback") || emv_tags.equalsIgnoreCase("")) {
							} else {
								Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
								my.putExtra("Type", 99);
								my.putExtra("bt_address", bt_address);
								my.putExtra("tags", emv_tags);
								my.putExtra("OFFLINE_PROCESSING", false);
								my.putExtra("issuerScript", issuerScript);
								my.putExtra("issuerResponseCode", reply[0]);
								startActivity(my);
							}
							editor.putString("reversal_stan", null);
							editor.commit();
							ConstantDeclaration.showMessageDialog(Refund.this, responsestring);
							incrementStan();
							incrementInvoice();
							finish();
						}
					}
				} else {
					ConstantDeclaration.showMessageDialog(Refund.this, responsestring);
					incrementStan();
				}
			} catch (Exception e) {

			}
		}
	}

	private void init() {
		tv_amount = (EditTextAlwaysLast) findViewById(R.id.EtvAmnt);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(getResources().getConfiguration().locale);
		char separator = dfs.getDecimalSeparator();
		// With a "." separator the main pattern accepts 1 to 7 digits, the separator and exactly 2
		// decimals, e.g. "1234.56"; regexPaste matches values with redundant leading zeros such as
		// "0012.34".
		regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
		regexPaste = Pattern.compile("^([0]+\\d{1,6}[" + separator + "]\\d{2})$");

		if (tv_amount.getText().toString().equals("")) {
			// An empty field starts at zero, e.g. "0.00", so the watcher always works on a
			// formatted value.
			tv_amount.setText("0" + separator + "00");
		}

		tv_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Text that is malformed or has extra leading zeros is rebuilt from its digits
				// alone. Typing "5" into "0.00" gives "0.005", whose digits "0005" trim to "005"
				// and become "0.05"; a further "0" gives "0.50". The setText call fires this
				// watcher again, but the rebuilt text matches regex and not regexPaste, so the
				// second pass does nothing.
				if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {

					String coins = s.toString().replaceAll("[^\\d]", ""); // get
																			// only
																			// digits
																			// masking

					// Converting Strings to Numbers
					StringBuilder builder = new StringBuilder(coins);

					// deal with leading zeros
					while (builder.length() > 3 && builder.charAt(0) == '0') { // delete
																				// leading
																				// zeros
						builder.deleteCharAt(0);
					}
					// Padding to three digits keeps at least one digit before the separator, e.g.
					// "5" becomes "005" and then "0.05".
					while (builder.length() < 3) { // insert leading
													// zeros
						builder.insert(0, '0');
					}
					// insert decimal char (dot)
					builder.insert(builder.length() - 2, separator);
					tv_amount.setText(builder.toString());

				}
				// The cursor is moved to the end after each edit, so new digits are always
				// appended at the right.
				tv_amount.setSelection(tv_amount.getText().length());

			}

		});
		// The activity must be started with extras, or getExtras returns null and this line
		// throws.
		parameters = getIntent().getExtras().getStringArray("parameters");
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		bt_address = preference.getString("bt_address", null);
		bt_printeraddress = preference.getString("bt_printeraddress", null);
	}

	/**
	 * Returns true when parameters is null. Otherwise the amount must be within index 1, the
	 * amount plus index 4 within index 2, and the amount plus index 5 within index 3; a bound of
	 * "-1" skips its check. Example: amount 500, index 2 "5000", index 4 "4700" gives 5200, so
	 * false. All five values are parsed first, so a non-numeric entry throws.
	 */
	private boolean checkupperlimit() {
		if (parameters != null) {
			Float temp = Float.parseFloat(amount);
			Float onetime = Float.parseFloat(parameters[1]);
			Float day1 = Float.parseFloat(parameters[2]);
			Float day2 = Float.parseFloat(parameters[4]);
			Float month1 = Float.parseFloat(parameters[3]);
			Float month2 = Float.parseFloat(parameters[5]);
			if ((temp <= onetime) || parameters[1].equalsIgnoreCase("-1")) {
				if ((temp + day2 <= day1) || parameters[2].equalsIgnoreCase("-1")) {
					if ((temp + month2 <= month1) || parameters[3].equalsIgnoreCase("-1")) {
						return true;
					} else
						return false;
				} else
					return false;
			} else
				return false;
		} else {
			return true;
		}

	}

	@Override
	public void onBackPressed() {
		// Calling finish before super still passes the back press on to the framework.
		finish();
		super.onBackPressed();
	}

	/**
	 * "Yes" opens signature capture with the receipt bundle; "No" closes the dialog and ends the
	 * activity.
	 */
	void createAlert(final Bundle b) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Digital Receipt");
		alertDialogBuilder.setMessage("Would you like a digital receipt?");

		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
				i.putExtra("bundle", b);
				startActivity(i);
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Looks up the type from the first six characters of the masked number and folds the subtypes
	 * into one scheme name, e.g. any Visa debit or credit type gives "VISA"; unmatched types fall
	 * through to "MAESTRO". A number shorter than six characters throws.
	 */
	String getCardType(String Card_no) {

		String type = "";
		card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
		if (card.getCardType() == CardType.VISADB || card.getCardType() == CardType.VISACR) {
			type = "VISA";
		} else if (card.getCardType() == CardType.MASTERCARDDB
				|| card.getCardType() == CardType.MASTERCARDCR || card.getCardType() == CardType.MASTERCARD) {
			type = "MASTER";
		} else if (card.getCardType() == CardType.RUPAY || card.getCardType() == CardType.RUPAYCR || card.getCardType() == CardType.RUPAYDB) {
			type = "RUPAY";
		} else if (card.getCardType() == CardType.AMEX) {
			type = "AMEX";
		} else if (card.getCardType() == CardType.JCB) {
			type = "JCB";
		} else if (card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO) {
			type = "MAESTRO";
		} else {
			type = "MAESTRO";
		}
		return type;

	}
	
	 // Attach the Calligraphy in this context
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
}
