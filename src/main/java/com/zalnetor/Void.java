/*
 * Voids an earlier card sale. It finds the original sale either by a six-digit invoice number or
 * by reading the card and listing that card's sales, then sends the void and passes the result to
 * a receipt screen. In list mode, onCreate starts SwingCardActivity for a result. onActivityResult
 * turns the returned card and sale data into Menu rows that MenuAdapter shows, and tapping a row
 * fills the shared activity fields that the confirm button later passes to VoidRequest. In invoice
 * mode, GetVoidDetails fetches the sale and getCardDetailsBytInvoice parses it straight into those
 * fields before VoidRequest runs. Both background tasks write the shared request_response field,
 * and approved voids advance the Systrace and Invoice counters kept in the default
 * SharedPreferences.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.VoidResponseData;
import com.telrero.SwingCardActivity;
import com.telrero.device.Device;
import com.telrero.view.dialog.CustomAlertDialog;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own click listener only for the home button; every other control gets an
 * anonymous listener.
 */
public class Void extends Activity implements OnClickListener {

	private String auth_code;
	/**
	 * Set to true only by a row tap in MenuAdapter; the confirm button refuses to start a void
	 * until it is true.
	 */
	private boolean selected;
	private SharedPreferences preference;
	/**
	 * Trace number read once in init and sent with each list-mode void. incrementStan updates only
	 * the preference, so this copy keeps the value read when the screen opened.
	 */
	private String Systrace;
	private String invoice;
	private String bt_address;
	private String bt_printeraddress;
	private String[] parameters;
	private String ksn;
	private String track_data;
	/**
	 * Filled from the card-read result or the invoice lookup; getCardType needs at least six
	 * characters here.
	 */
	private String masked_pan = "";
	/**
	 * date, time and rrn stay null until a row is tapped or an invoice record is confirmed, and
	 * the confirm button checks for that.
	 */
	private String date = null;
	private String time = null;
	private String rrn = null;
	private String stan = null;
	private String batch_no;
	private String invoiceNo;
	private String emv_tags;
	private String issuerScript = null;
	private String cardHolderName;
	/**
	 * Written by doInBackground of both GetVoidDetails and VoidRequest and read back in their
	 * onPostExecute, so a second task finishing first would overwrite the reply the other one
	 * reads.
	 */
	private String request_response;
	Button Bconfirm;
	private String s1_amount;
	private int retriveServerPort;
	private String terminal_id;
	private String merchant_id;
	private String merchant_name;
	private String location;
	private String city;
	private String emvAID = "";
	private String emvTSI = "";
	private String emvTVR = "";
	private String emvAPPLName = "";
	private String emvTc = "";
	private String emvTags;
	private String key;
	private String amount;
	private String sHeader;
	private String tip;
	/**
	 * The tapped row's issuer-script value ("NO" when the record has no ninth field), passed to
	 * VoidRequest as voidTags.
	 */
	private String voidIssuerTags;
	private static final String TAG = "SWIPEIT";

	private EditTextAlwaysLast edtInvoiceNumber;
	private RelativeLayout rl_by_invoice_number, rl_by_list;
	/**
	 * "byInvoiceNumber" selects the invoice path throughout the class; null or any other value
	 * selects the card-and-list path.
	 */
	private String byInvoiceOrList;
	/**
	 * VoidRequest reads this and strNPCI_RRN directly for the doVoid payload instead of through
	 * its constructor, so both must be set before the task runs.
	 */
	private String strAdditionalData = "";
	private String strNPCI_RRN = "";
	/**
	 * Request code for the card read started by openPaxActivty; it is handled by case 10 in
	 * onActivityResult.
	 */
	final int CODE_PAX_RESULT = 10;

	Editor editor;
	Intent i;
	Card card;
	RelativeLayout homeButton;

	/**
	 * Reads the stored trace as an int, adds one and writes it back padded by PaddString to width
	 * 6 with "0". For example, "000041" parses to 41 and the padded form of "42" is stored. A
	 * non-numeric stored value throws NumberFormatException. The local Systrace shadows the field,
	 * which stays unchanged.
	 */
	void incrementStan() {
		String temp = String
				.valueOf(Integer.parseInt((preference.getString("Systrace", "0"))) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Systrace: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Systrace", Systrace);
		// commit writes synchronously, so the next read in this flow sees the new value.
		editor.commit();
	}

	/**
	 * Same read, add, pad and store sequence as incrementStan, but on the "Invoice" key.
	 */
	void incrementInvoice() {
		String temp = String
				.valueOf(Integer.parseInt((preference.getString("Invoice", "0"))) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Invoice: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Invoice", Systrace);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_list_new);
		homeButton = (RelativeLayout) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		card = new Card();
		// init must run after setContentView because it looks up Bconfirm in this layout; it also
		// loads the terminal and merchant ids that both paths send.
		init();
		edtInvoiceNumber = (EditTextAlwaysLast) findViewById(R.id.edtInvoiceNumber);
		rl_by_invoice_number = (RelativeLayout) findViewById(R.id.rl_ByInvoiceNum);
		rl_by_list = (RelativeLayout) findViewById(R.id.rl_byList);
		byInvoiceOrList = getIntent().getStringExtra("byInvoiceOrList");
		// Invoice mode only shows the number entry. List mode shows the list and immediately
		// starts the card read, whose result arrives in onActivityResult case 10.
		if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
			rl_by_invoice_number.setVisibility(View.VISIBLE);
		} else {
			rl_by_list.setVisibility(View.VISIBLE);
			openPaxActivty();
		}
		findViewById(R.id.Bconfirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap sets all of these together; until then the void cannot start.
				if ((rrn == null) || (date == null) || (time == null)
						|| (amount == null) || (!selected)) {
					Toast.makeText(getApplicationContext(),
							"Please Select Transaction", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// A yes/no dialog guards the void; only the yes button sends anything.
				final Dialog dialog = new Dialog(Void.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.customdialogvoid);
				TextView no = (TextView) dialog.findViewById(R.id.btnNo);
				TextView yes = (TextView) dialog.findViewById(R.id.btnYes);
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e(TAG, "Click:On yes");
						emvTags = "";
						String from_data = masked_pan + terminal_id + "|";
						String data_to_encrypt = merchant_id + "|" + s1_amount
								+ "|" + Systrace + "|" + time + "|" + date
								+ "|" + BasicFunctions.byteToHex(rrn.getBytes()) + "|"
								+ ksn + "|" + track_data + "|" + cardHolderName;
						dialog.dismiss();

						// The first record of a lookup reply still carries the "1=" status prefix,
						// so its rrn looks like "1=123456789012". Splitting on '=' and keeping
						// index 1 gives "123456789012"; rrns of later rows pass through unchanged.
						String new_rrn = null;
						if (rrn.contains("="))
							new_rrn = rrn.split("\\=")[1];
						else
							new_rrn = rrn;

						try {
							// time holds the digits-only form from the row tap, for example
							// "123456" from "12:34:56", and its first six characters are sent. The
							// invoice number is empty, and VoidRequest picks doVoid because this
							// is not invoice mode.
							new VoidRequest(terminal_id, merchant_id,
									masked_pan, s1_amount, Systrace, date,
									time.substring(0, 6), new_rrn, ksn,
									track_data, cardHolderName, "mPOS",
									getResources().getString(R.string.app_verno),
									voidIssuerTags, "")
									.execute();
						} catch (Exception e1) {
							e1.toString();
						}
					}
				});
				dialog.show();
			}
		});

		findViewById(R.id.btnConfirmInvoice).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Only a trimmed entry of exactly six characters passes; anything else
						// gets a message and no request.
						if (edtInvoiceNumber.getText().toString().trim()
								.equalsIgnoreCase("")
								|| edtInvoiceNumber.getText().toString().trim()
										.length() != 6) {
							ConstantDeclaration.showMessageDialog(Void.this,
									"Enter Valid Invoice Number.");
						} else
							new GetVoidDetails(terminal_id, "V"
									+ edtInvoiceNumber.getText().toString()
											.trim(), "mPOS", getResources()
									.getString(R.string.app_verno))
									.execute();
					}
				});
	}

	/**
	 * Every step shares one try block, so a failure at any step (for example a missing
	 * "parameters" extra) skips all later assignments and leaves preference, the ids and batch_no
	 * null.
	 */
	private void init() {
		try {
			retriveServerPort = Integer.parseInt(getResources().getString(
					R.string.string_port_request));
			parameters = getIntent().getExtras().getStringArray("parameters");
			Bconfirm = (Button) findViewById(R.id.Bconfirm);
			// Kept hidden until a card read returns or a list is filled.
			Bconfirm.setVisibility(View.GONE);
			preference = PreferenceManager.getDefaultSharedPreferences(this);
			editor = preference.edit();
			key = preference.getString("IEK", "");
			Systrace = preference.getString("Systrace", "0");
			invoice = preference.getString("Invoice", "0");
			sHeader = "VOID";
			bt_address = SaveUtils.getDeviceBluetoothAddress(
					"PREFERENCE", Void.this, "BTADDRESS", null);
			terminal_id = SaveUtils.getTerminalID("PREFERENCE",
					Void.this, "TERMINALID", null);
			merchant_id = SaveUtils.getMerchantID("PREFERENCE",
					Void.this, "MERCHANTID", null);
			merchant_name = SaveUtils.getMerchantName("PREFERENCE",
					Void.this, "MERCHANTNAME", null);
			location = SaveUtils.getLocation("PREFERENCE",
					Void.this, "LOCATION", null);
			city = SaveUtils.getCity("PREFERENCE", Void.this,
					"CITY", null);
			// batch_no comes from index 7 of the caller's parameters array.
			batch_no = parameters[7];

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "OnActivityResult");
		// Shown for every result, before the result code is checked; the Maestro branch below
		// hides it again.
		Bconfirm.setVisibility(View.VISIBLE);
		Bundle bundle = null;
		String Systrace = preference.getString("Systrace", "0");
		String invoice = preference.getString("Invoice", "0");
		String batch_no="";
		try {
			batch_no=parameters[7];
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// bundle stays null when data or its extras are missing.
		try {
			bundle = data.getExtras();
		} catch (Exception e) {
		}
		switch (requestCode) {
		case 1:
			try {
				if (resultCode == Activity.RESULT_OK) {
					ksn = bundle.getString("ksn");
					track_data = bundle.getString("track_data");
					masked_pan = bundle.getString("masked_pan");
					cardHolderName = bundle.getString("cardHolderName");
					SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");
					Log.e("IS PIN", ""+SwingCardActivity.isPinEntered);
					emvTags = bundle.getString("emv_tags");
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
					try {
						emvTc = bundle.getString("emvTc");
					} catch (Exception e) {
						emvTc = "";
					}
					// getCardType falls back to "MAESTRO" for any card type it does not map, so
					// unrecognised cards are refused here too.
					if (getCardType(masked_pan)
							.equalsIgnoreCase("MAESTRO")) {
						showErrorMessageDialog(Void.this,
								"Void not allow for Maestro");
						Bconfirm.setVisibility(View.GONE);
					} else {
						// Looks up this card's sales; the reply is handled in
						// GetVoidDetails.onPostExecute.
						new GetVoidDetails(terminal_id, masked_pan, "mPOS",
								getResources().getString(R.string.app_verno)).execute();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Transaction Aborted", Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			String response = data.getStringExtra("result");
			if (resultCode == Activity.RESULT_OK) {
				fillLayout(response, masked_pan);
			} else {
				Toast.makeText(getApplicationContext(), response,
						Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case 3:
			response = data.getStringExtra("result");
			Log.e("Zalnetor", "Stan on response:" + Systrace);
			if (resultCode == Activity.RESULT_OK) {
				// Reply layout used here: [0] response code, [1] date, [2] time, [3] rrn, [4] the
				// value shown as authcode, [5] issuer script, [6] batch number. Each missing index
				// leaves that value null.
				String[] reply = response.split("\\|");
				String responsestring = BasicFunctions.getResponseString(
						getApplicationContext(), reply[0]);
				Log.e("Zalnetor", "Stan on response:" + Systrace);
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
				if (emvTc == null) {
					emvTc = "";
				}
				Log.e("PinpadDemo", "Emv_tags: " + emv_tags);
				if (emv_tags == null){
					emv_tags = "";
				}
				// Chip cards with an approved reply go back to SwingCardActivity with Type 99 and
				// the issuer script, and that result returns to case 3 again.
				if (!emv_tags.equalsIgnoreCase("")
						&& !emv_tags.equalsIgnoreCase("fallback")
						&& (responsestring.equalsIgnoreCase("Approved or completed successfully"))) {
					// normal issuer script
					Log.e("Zalnetor", "Write Issuer script to ICC");
					Intent my = new Intent(getApplicationContext(),
							SwingCardActivity.class);
					my.putExtra("Type", 99);
					my.putExtra("bt_address", bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					startActivityForResult(my, 3);
				} else if (responsestring
						.equalsIgnoreCase("Approved or completed successfully")) {
					Log.e("Zalnetor", "Mag strip card ");
					incrementInvoice();
					editor.putString("reversal_stan", null);
					editor.commit();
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
					b.putString("transaction", "SALE VOID");
					b.putString("date", date);
					b.putString("time", time);
					b.putString("rrn", rrn);
					b.putString("emvAID", emvAID);
					b.putString("emvAPPLName", emvAPPLName);
					b.putString("emvTSI", emvTSI);
					b.putString("emvTVR", emvTVR);
					b.putString("emvTc", emvTc);
					b.putString("batch_no", batch_no);
					// The receipt's stan is the local Systrace read at the top of this method,
					// before the increments below.
					b.putString("stan", Systrace);
					b.putString("cardtype", getCardType(masked_pan));
					b.putString("authcode", stan);
					b.putString("cardno", masked_pan);
					b.putString("amount",  BasicFunctions.formatAmountAsDecimal(amount));
					b.putString("tip", "0.0");
					b.putString(
							"total_amount",
							String.valueOf(Float.parseFloat(amount)));
					b.putString("card_name", cardHolderName);
					b.putString("bt_address", bt_printeraddress);
					b.putString("CallFrom", "Void");

					// When a PIN was entered the flow goes to SendReceiptToCustomer; otherwise it
					// goes to CaptureSignature.
					if (SwingCardActivity.isPinEntered)
					{
						i = new Intent(getApplicationContext(),
								SendReceiptToCustomer.class);

					}else {
						i = new Intent(getApplicationContext(),
								CaptureSignature.class);
					}

					i.putExtra("bundle", b);
					startActivity(i);

					// The counters advance only after the receipt screen has been started with the
					// old values.
					incrementStan();
					incrementInvoice();
					finish();
				} else {
					// Not approved: chip cards are sent back to SwingCardActivity with the tags
					// and issuer script, then the reversal trace is cleared and the counters still
					// advance.
					if (!emv_tags.equalsIgnoreCase("fallback")
							&& !emv_tags.equalsIgnoreCase("")) {
						Intent my = new Intent(getApplicationContext(),
								SwingCardActivity.class);
						my.putExtra("Type", 99);
						my.putExtra("bt_address", bt_address);
						my.putExtra("tags", emv_tags);
						my.putExtra("OFFLINE_PROCESSING", false);
						my.putExtra("issuerScript", issuerScript);
						startActivity(my);
					}
					editor.putString("reversal_stan", null);
					editor.commit();
					Toast.makeText(getApplicationContext(), responsestring,
							Toast.LENGTH_LONG).show();
					incrementStan();
					incrementInvoice();
					finish();

				}
			} else {
				// Non-OK result: for chip cards, Type 98 is sent to SwingCardActivity and the tags
				// are put under reversal_tags. That put stays pending in the shared editor until a
				// later commit on it.
				if (emv_tags == null)
					emv_tags = "";
				if (!emv_tags.equalsIgnoreCase("fallback")
						&& !emv_tags.equalsIgnoreCase("")) {
					Intent my = new Intent(getApplicationContext(),
							SwingCardActivity.class);
					my.putExtra("Type", 98);
					my.putExtra("bt_address", bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					startActivity(my);
					editor.putString("reversal_tags", emv_tags);
				}
				Log.e("Zalnetor", "Reversal Generating Error");
				Toast.makeText(getApplicationContext(), response,
						Toast.LENGTH_LONG).show();
				finish();
				incrementStan();
				incrementInvoice();
			}
			break;
		case 4:
			// EMV outcome: on success the sale receipt is built, the tags and identifiers are
			// saved, and SwingCardActivity is started with Type 98.
			if (resultCode == Activity.RESULT_OK) {
				Log.e("Zalnetor", "txn successful send updated emv tags");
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
				b.putString("batch_no", batch_no);
				b.putString("stan", Systrace);
				b.putString("cardtype", getCardType(masked_pan));
				b.putString("authcode", stan);
				b.putString("cardno", masked_pan);
				b.putString("amount",  BasicFunctions.formatAmountAsDecimal(amount));
				b.putString("tip", "0.0");
				b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
				// "tip" is put twice, so the second put replaces "0.0" with the tip field. A row
				// tap sets that field from the row's invoice value, and total_amount adds it to
				// amount as floats.
				b.putString("tip", tip);
				b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
				b.putString("card_name", cardHolderName);
				b.putString("bt_address", bt_printeraddress);
				b.putString("CallFrom", "Void");
				Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
				i.putExtra("bundle", b);
				startActivity(i);

				// Stores the tags, rrn, trace and PAN under the emv_* keys before the Type 98
				// start below.
				editor.putString("emv_tags", emv_tags);
				editor.putString("emv_rrn", rrn);
				editor.putString("emv_stan", Systrace);
				editor.putString("emv_maskedpan", masked_pan);
				editor.commit();
				incrementInvoice();

				Intent my = new Intent(getApplicationContext(),
						SwingCardActivity.class);
				my.putExtra("Type", 98);
				my.putExtra("bt_address", bt_address);
				my.putExtra("tags", emv_tags);
				my.putExtra("OFFLINE_PROCESSING", false);
				my.putExtra("issuerScript", issuerScript);
				startActivity(my);
			} else {
				// offline declined by card
				Log.e("", "offline declined by card");
				editor.putInt("reversal_declined_by_card", 1);
				editor.putString("reversal_stan", Systrace);
				editor.putString("reversal_maskedpan", masked_pan);
				editor.commit();
				finish();
				Intent my = new Intent(getApplicationContext(),
						SwingCardActivity.class);
				my.putExtra("Type", 98);
				my.putExtra("bt_address", bt_address);
				my.putExtra("tags", emv_tags);
				my.putExtra("OFFLINE_PROCESSING", false);
				my.putExtra("issuerScript", issuerScript);
				startActivity(my);
			}
			break;

		case 10:

			if (resultCode == RESULT_OK) {
				try {
					// Only the first element of each list is used; an empty or missing list
					// throws, and the catch leaves the screen as it is.
					Bundle getBundle = data.getExtras();
					assert getBundle != null;
					ArrayList<VoidResponseData> arrayListVoidResponse = (ArrayList<VoidResponseData>) getBundle.getSerializable("VoidData");
					ArrayList<EMVResponseData> arrayListEMVResponse = (ArrayList<EMVResponseData>) getBundle.getSerializable("EmvData");

					//EMV RESPONSE
					ksn = arrayListEMVResponse.get(0).getKsn();
					track_data = arrayListEMVResponse.get(0).getTrack_data();
					masked_pan = arrayListEMVResponse.get(0).getMasked_pan();
					cardHolderName = arrayListEMVResponse.get(0).getCardHolderName();

					SwingCardActivity.isPinEntered = arrayListEMVResponse.get(0).isPinEntered();
					Log.e("IS PIN", "" + SwingCardActivity.isPinEntered);
					emvTags = arrayListEMVResponse.get(0).getEmv_tags();

					try {
						emvAID = arrayListEMVResponse.get(0).getEmv_AID();
					} catch (Exception e) {
						emvAID = "";
					}
					try {
						emvTSI = arrayListEMVResponse.get(0).getEmv_TSI();
					} catch (Exception e) {
						emvTSI = "";
					}
					try {
						emvTVR = arrayListEMVResponse.get(0).getEmv_TVR();
					} catch (Exception e) {
						emvTVR = "";
					}

					try {
						emvAPPLName = arrayListEMVResponse.get(0).getEmv_APPLName();
					} catch (Exception e) {
						emvAPPLName = "";
					}
					try {
						emvTc = arrayListEMVResponse.get(0).getEmvTc();
					} catch (Exception e) {
						emvTc = "";
					}

					//VOID RESPONSE LIST
					if (arrayListVoidResponse.get(0).getReq_response().split("\\=")[0].equalsIgnoreCase("1")) {
						// Reaching here means the reply starts with "1=". If the text between the
						// first and second '=' is "Already refunded.", an error dialog ends the
						// flow. Otherwise the whole string, prefix included, goes to the parser
						// for the current mode.
						if (arrayListVoidResponse.get(0).getReq_response().split("\\=")[1].equalsIgnoreCase("Already refunded.")) {
							showErrorMessageDialog(Void.this, arrayListVoidResponse.get(0).getReq_response().split("\\=")[1]);
						} else {
							if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
								getCardDetailsBytInvoice(arrayListVoidResponse.get(0).getReq_response());
							} else {
								fillLayout(arrayListVoidResponse.get(0).getReq_response(), masked_pan);
								Bconfirm.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resultCode == RESULT_CANCELED) {
				try {
					// The "Result" extra becomes the dialog title; if building that dialog throws,
					// the stock user_cancel text is used instead.
					cancleDialog(data.getStringExtra("Result"));
				} catch (Exception ex) {
					ex.printStackTrace();
					cancleDialog(getString(R.string.user_cancel));
				}
			}
		}
	}

	/**
	 * Parses a lookup reply: records are split on '|' and fields on ','. Fields: [0] rrn, [1]
	 * authcode, [2] date, [3] time, [4] amount in minor units, [5] invoice, [6] additional data,
	 * [8] issuer script, [9] NPCI rrn. An empty reply or "NoRecordsFound" closes the screen.
	 */
	private void fillLayout(String result, String cardno) {
		// These locals are declared outside the loop, so when a record lacks one of these fields,
		// the value from the previous record is kept.
		String rrn = "", authcode = "", date = "", time = "", amnt = "", TvVLInvoice = "";

		if (result.equals("") || (result.equalsIgnoreCase("NoRecordsFound"))) {
			Toast.makeText(getApplicationContext(),
					"No Transactions To Display", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Log.d(TAG, "result:" + result);
			String[] transactions = result.split("\\|");
			Menu menu[] = new Menu[transactions.length];
			menuArray = new Menu[transactions.length];
			try {
				for (int i = 0; i < transactions.length; i++) {
					String[] temp = transactions[i].split(",");
					try {
						rrn = temp[0];
					} catch (Exception e) {
					}
					try {
						authcode = temp[1];
					} catch (Exception e) {
					}
					try {
						date = temp[2];
					} catch (Exception e) {
					}
					try {
						time = temp[3];
					} catch (Exception e) {
					}
					try {
						// Strips leading zeros but keeps a lone "0", then divides by 100.
						// "000000012345" becomes "12345", then 123.45f, then "123.45" before
						// formatAmountAsDecimal; "0000" becomes "0" and then 0.0.
						amnt = BasicFunctions.formatAmountAsDecimal(Float
								.toString(Float.parseFloat(temp[4].replaceFirst("^0+(?!$)",
										"")) / 100));
					} catch (Exception e) {
					}
					try {
						TvVLInvoice = temp[5];
						// Each record overwrites the STAN preference, so after the loop it holds
						// the last record's invoice value.
						com.selneno.utils.SaveUtils.saveStan("PREFERENCE", Void.this,
								"STAN", TvVLInvoice);
					} catch (Exception e) {
					}
					try {
						ISSUER_SCRIPT = temp[8];
					} catch (Exception e) {
						// Records without a ninth field get "NO", which becomes voidIssuerTags
						// when that row is tapped.
						ISSUER_SCRIPT = "NO";
					}

					String aditionlData = "";
					try {
						// "NA" marks an absent value and is stored as empty; a missing field also
						// leaves the empty default.
						aditionlData = ((temp[6].equals("NA")) ? "" : temp[6]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					String strNPCI_RRN = "";
					try {
						strNPCI_RRN = ((temp[9].equals("NA")) ? "" : temp[9]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					menu[i] = new Menu(rrn, authcode, date, time, cardno, amnt,
							TvVLInvoice, ISSUER_SCRIPT, aditionlData, strNPCI_RRN);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing throws part way, the slots after the failing record stay null.
			menuArray = menu;
			MenuAdapter adapter = new MenuAdapter(this,
					R.layout.mpos_voidlist_viewholder, menu);
			ListView vlist = (ListView) findViewById(R.id.Lvoid);
			vlist.setAdapter(adapter);
		}

	}

	private String ISSUER_SCRIPT;

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if ((viewId == R.id.homeButton)) {
			finish();
		}
	}
	Menu[] menuArray;
	/**
	 * One list row. authcode is stored with its "AuthCode: " label already added, while rrn keeps
	 * any status prefix from the reply.
	 */
	public class Menu {
		public String rrn, authcode, date, time, cardno, amnt, TvVLInvoice, voidISSUERTags;
		String strAdditionalData;
		String strNPCI_RRN;

		public Menu() {
		}

		public Menu(String rrn, String authcode, String date, String time, String cardno, String amnt, String TvVLInvoice, String voidISSUERTags, String strAdditionalData, String strNPCI_RRN) {
			this.rrn = rrn;
			this.authcode = "AuthCode: " + authcode;
			this.date = date;
			this.time = time;
			this.cardno = cardno;
			this.amnt = amnt;
			this.TvVLInvoice = TvVLInvoice;
			this.voidISSUERTags = voidISSUERTags;
			this.strAdditionalData = strAdditionalData;
			this.strNPCI_RRN = strNPCI_RRN;
		}
	}

	/**
	 * Single-selection list. arrBgcolor holds one flag per row, and getView paints the flagged row
	 * in the theme color and the others grey. A tap clears every flag, sets its own and redraws.
	 */
	public class MenuAdapter extends ArrayAdapter<Menu> {
		Context context;
		int layoutResourceId;
		Menu data[] = null;
		LayoutInflater inflater;

		public MenuAdapter(Context context, int layoutResourceId, Menu[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
			activeHex = getResources().getColor(R.color.color_theme);
			inactiveHex = Color.parseColor("#EEEEEE");
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrBgcolor = new boolean[data.length];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				MenuHolder holder = null;
				row = convertView;
				// Views are created only for new rows; recycled rows reuse the MenuHolder kept in
				// their tag.
				if (row == null) {
					LayoutInflater inflater = ((Activity) context)
							.getLayoutInflater();
					row = inflater.inflate(layoutResourceId, parent, false);
					holder = new MenuHolder();
					holder.txtdate = (TextView) row.findViewById(R.id.TvVLdate);
					holder.txttime = (TextView) row.findViewById(R.id.TvVLtime);
					holder.txtcardno = (TextView) row
							.findViewById(R.id.TvVLcardno);
					holder.txtamnt = (TextView) row.findViewById(R.id.TvVLamnt);
					holder.TvVLInvoice = (TextView) row
							.findViewById(R.id.TvVLInvoice);
					holder.txtauthcode = (TextView) row
							.findViewById(R.id.TvVLAuthCode);
					row.setTag(holder);
				} else {
					holder = (MenuHolder) row.getTag();
				}
				if (arrBgcolor[position])
					row.setBackgroundColor(activeHex);
				else
					row.setBackgroundColor(inactiveHex);

				final Menu item = data[position];
				holder.txtdate.setText(item.date);
				// Needs a time of at least eight characters. Any exception in getView is
				// swallowed, and the shared row field is returned as it stands.
				holder.txttime.setText(item.time.substring(0, 8));
				holder.txtcardno.setText(item.cardno);
				holder.txtamnt.setText(item.amnt);
				holder.TvVLInvoice.setText(item.TvVLInvoice);
				holder.txtauthcode.setText(item.authcode);

				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Copies this row into the activity fields that the confirm button checks
						// and sends. date and time lose every non-digit, so "12:34:56" becomes
						// "123456".
						rrn = item.rrn;
						date = item.date.replaceAll("\\D", "");
						time = item.time.replaceAll("\\D", "");
						amount = item.amnt;
						s1_amount = BasicFunctions.FormatAmntForS1(item.amnt);
						tip = item.TvVLInvoice;
						voidIssuerTags = item.voidISSUERTags;
						selected = true;
						strAdditionalData = item.strAdditionalData;
						strNPCI_RRN = item.strNPCI_RRN;

						resetArrbg();
						arrBgcolor[position] = true;
						// Redraws every visible row so that only the tapped one keeps the theme
						// color.
						MenuAdapter.this.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
			}

			return row;
		}

		public class MenuHolder {
			TextView txtdate;
			TextView txttime;
			TextView txtcardno;
			TextView txtamnt;
			TextView TvVLInvoice;
			TextView txtauthcode;
			String rrn;
		}

		/**
		 * Shared across getView calls; it holds the view being built or reused for the current
		 * position.
		 */
		View row;
		boolean[] arrBgcolor;
		private int activeHex;
		private int inactiveHex;

		private void resetArrbg() {
			for (int i = 0; i < arrBgcolor.length; i++)
				arrBgcolor[i] = false;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so that its font handling applies to this
		// activity's views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Looks up sales for one card, or for one invoice when given the "V"-prefixed number. It shows
	 * a progress dialog, sends the pipe-joined terminal id, key and platform to getSaleTxn off the
	 * UI thread, then routes the reply on the UI thread.
	 */
	public class GetVoidDetails extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {

		private CustomDialog myPd_bar;
		String terminal_id;
		String masked_pan;
		String platform_type;
		String app_ver;

		public GetVoidDetails(final String terminal_id, final String masked_pan,
							  String platform_type, String app_ver) {
			this.terminal_id = terminal_id;
			this.masked_pan = masked_pan;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog is created here so that onPostExecute can dismiss it; any failure is
				// swallowed and the lookup still runs.
				Void.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						myPd_bar = new CustomDialog(Void.this,
								R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		protected java.lang.Void doInBackground(java.lang.Void... params) {
			try {
				HttpClient1 hp = new HttpClient1();
				Log.e("GET VOID PARAMS: ", "> " + terminal_id);
				request_response = hp.getDataFromUrl(terminal_id + "|" + masked_pan
						+ "|" + platform_type + "|" + 15, "getSaleTxn");
			} catch (Exception e) {
				// Any failure becomes null, which onPostExecute reports as a connection error.
				request_response = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				myPd_bar.dismiss();
				if (request_response == null) {
					showErrorMessageDialog(Void.this, "Unable to connect. Please try again.");
					return;
				}
				// Only a reply that starts with "1=" is treated as data. "No records found" and
				// every other reply show the raw text in a dialog whose OK button closes the
				// screen.
				if (request_response.split("\\=")[0].equalsIgnoreCase("1")) {
					if (request_response.split("\\=")[1].equalsIgnoreCase("Already refunded.")) {
						showErrorMessageDialog(Void.this, request_response.split("\\=")[1]);
					} else {
						if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
							getCardDetailsBytInvoice(request_response);
						} else {
							fillLayout(request_response, masked_pan);
							Bconfirm.setVisibility(View.VISIBLE);
						}
					}
				} else if (request_response.equalsIgnoreCase("No records found")) {
					showErrorMessageDialog(Void.this, request_response);
				} else {
					showErrorMessageDialog(Void.this, request_response);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Error-styled alert with a beep; its confirm button dismisses the alert and closes the
	 * activity.
	 */
	public void cancleDialog(String msgTitle) {
		final CustomAlertDialog dialog = new CustomAlertDialog(this, 1);
		dialog.setTitleText(msgTitle);
		dialog.show();
		Device.beepErr();
		dialog.showConfirmButton(true);

		dialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
			@Override
			public void onClick(CustomAlertDialog alertDialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled and its only button closes the activity, so every error shown
	 * through it ends the void flow.
	 */
	private void showErrorMessageDialog(final Context mContext , String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext ,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);

		TextView msg = new TextView(mContext);
		msg.setText(message);
		msg.setTextColor(Color.parseColor("#000000"));
		msg.setPadding(10, 28, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15);
		builder.setView(msg);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sends the void and handles the reply. Its own fields shadow the activity's terminal_id,
	 * merchant_id, masked_pan, date, time, rrn, ksn, track_data and cardHolderName, so assignments
	 * to those names inside the task change only the task.
	 */
	public class VoidRequest extends
			AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {

		private CustomDialog myPd_bar;
		String terminal_id;
		String merchant_id;
		String masked_pan;
		String s1_amount;
		String systrace;
		String date;
		String time;
		String rrn;
		String ksn;
		String track_data;
		String cardHolderName;
		String platform_type;
		String app_ver;
		String voidTags;
		String invoice_no;

		public VoidRequest(String terminal_id, String merchant_id, String masked_pan,
						   String s1_amount, String systrace, String date, String time,
						   String rrn, String ksn, String track_data, String cardHolderName,
						   String platform_type, String app_ver, String voidTags, String invoice_no) {
			this.terminal_id = terminal_id;
			this.merchant_id = merchant_id;
			this.masked_pan = masked_pan;
			this.s1_amount = s1_amount;
			this.systrace = systrace;
			this.date = date;
			this.time = time;
			this.rrn = rrn;
			this.ksn = ksn;
			this.track_data = track_data;
			this.cardHolderName = cardHolderName;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
			this.voidTags = voidTags;
			this.invoice_no = invoice_no;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				Void.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myPd_bar = new CustomDialog(Void.this, R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			} catch (Exception ex) {
			}
		}

		@Override
		protected java.lang.Void doInBackground(java.lang.Void... params) {
			try {
				HttpClient1 hp = new HttpClient1();
				// Invoice mode sends the merchant id, terminal id, invoice number and tags to
				// doVoid_By_InvoiceNo. List mode sends the full card and sale data, plus the
				// activity's strAdditionalData and strNPCI_RRN, to doVoid.
				if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
					request_response = hp.getDataFromUrl(merchant_id + "|" + terminal_id + "|" + invoice_no + "|" + platform_type + "|" + 15 + "|" + voidTags, "doVoid_By_InvoiceNo");
					Log.e("VOID PARAMS: ", "> " + merchant_id + "|" + terminal_id + "|" + invoice_no + "|" + platform_type + "|" + 15 + "|" + voidTags);
				} else {
					request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + s1_amount + "|" + date + "|" + time + "|" + rrn + "|" + ksn + "|" + track_data + "|" + cardHolderName + "|" + platform_type + "|" + 15 + "|" + voidTags + "|" + strAdditionalData + "|" + strNPCI_RRN, "doVoid");
					Log.e("VOID PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + s1_amount + "|" + date + "|" + time + "|" + rrn + "|" + platform_type + "|" + 15 + "|" + voidTags);
				}
				Log.e("VOID Response: ", "> " + request_response);

			} catch (Exception e) {
				request_response = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				myPd_bar.dismiss();
				// A reply without '|' is treated as a plain message: it is shown as it is, or as a
				// connection error when null.
				if (request_response != null && request_response.contains("|")) {
					String[] reply = request_response.split("\\|");
					String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
					if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
						// Clears the saved VOIDTAGS preference once the void is approved.
						SaveUtils.saveVoidTags("PREFERENCE", Void.this, "VOIDTAGS", null);
						Log.e("Zalnetor", "Stan on response:" + Systrace);

						try {
							issuerScript = reply[5];
						} catch (Exception e) {
							issuerScript = null;
						}

						try {
							// Reply fields: [1] date, [2] time and [3] rrn update the task's own
							// fields; [4] stan, [5] issuer script, [6] batch and [7] invoice
							// update the activity's fields.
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
						invoiceNo = null;
						try {
							invoiceNo = reply[7];
							Log.d("PinpadDemo", invoiceNo);
						} catch (Exception e) {
							invoiceNo = null;
						}

						if (emvTc == null) {
							emvTc = "";
						}
						Log.e("PinpadDemo", "Emv_tags: " + emv_tags);
						if (emv_tags == null) {
							emv_tags = "";
						}
						if (!emv_tags.equalsIgnoreCase("") && !emv_tags.equalsIgnoreCase("fallback")
								&& (responsestring.equalsIgnoreCase("Approved or completed successfully"))) {
							// normal issuer script
							Log.e("Zalnetor", "Write Issuer script to ICC");
							Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
							my.putExtra("Type", 99);
							my.putExtra("bt_address", bt_address);
							my.putExtra("tags", emv_tags);
							my.putExtra("OFFLINE_PROCESSING", false);
							my.putExtra("issuerScript", issuerScript);
							startActivityForResult(my, 3);
						} else if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
							Log.e("Zalnetor", "Mag strip card ");
							editor.putString("reversal_stan", null);
							editor.commit();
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
							b.putString("transaction", "VOID SALE");
							b.putString("date", date);
							b.putString("time", time);
							b.putString("rrn", rrn);
							b.putString("emvAID", emvAID);
							b.putString("emvAPPLName", emvAPPLName);
							b.putString("emvTSI", emvTSI);
							b.putString("emvTVR", emvTVR);
							b.putString("emvTc", emvTc);
							b.putString("batch_no", batch_no);
							// The receipt's stan slot carries the invoice number from reply[7],
							// and authcode carries reply[4].
							b.putString("stan", invoiceNo);
							b.putString("cardtype", getCardType(masked_pan));
							b.putString("authcode", stan);
							b.putString("cardno", masked_pan);
							// amount is the activity field set by the row tap or the invoice
							// parse. If it fails to parse as a float, the outer catch swallows the
							// error before any receipt starts.
							b.putString("amount",  BasicFunctions.formatAmountAsDecimal(amount));
							b.putString("tip", "0.0");
							b.putString(
									"total_amount",
									String.valueOf(Float.parseFloat(amount)));
							b.putString("card_name", cardHolderName);
							b.putString("bt_address", bt_printeraddress);
							b.putString("CallFrom", "Void");

							// Invoice-mode voids always go to CaptureSignature; list mode skips
							// the signature when a PIN was entered.
							if (byInvoiceOrList != null && byInvoiceOrList.equals("byInvoiceNumber")) {
								i = new Intent(getApplicationContext(), CaptureSignature.class);
							}else {
								if (SwingCardActivity.isPinEntered) {
									i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);

								} else {
									i = new Intent(getApplicationContext(),
											CaptureSignature.class);
								}
							}
							i.putExtra("bundle", b);
							startActivity(i);

							// Counters advance after the receipt screen has been started, then the
							// void screen closes.
							incrementStan();
							incrementInvoice();
							finish();
						} else {
							if (!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")) {
								Intent my = new Intent(getApplicationContext(),
										SwingCardActivity.class);
								my.putExtra("Type", 99);
								my.putExtra("bt_address", bt_address);
								my.putExtra("tags", emv_tags);
								my.putExtra("OFFLINE_PROCESSING", false);
								my.putExtra("issuerScript", issuerScript);
								startActivity(my);
							}
							editor.putString("reversal_stan", null);
							editor.commit();
							finish();

							incrementStan();
							incrementInvoice();
						}
					} else {
						// A code that is not approved shows its mapped response text.
						ConstantDeclaration.showMessageDialog(Void.this, responsestring);
					}
				} else {
					ConstantDeclaration.showMessageDialog(Void.this, request_response != null
							? request_response : "Unable to connect. Please try again.");
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Classifies the card by the first six PAN characters; a shorter string throws. MESTRO is
	 * listed in the MASTER group, which is tested first, so it returns "MASTER". Anything
	 * unmatched, including MAESTRO, returns "MAESTRO".
	 */
	String getCardType(String Card_no) {
		String type = "";
		card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
		if (card.getCardType() == CardType.VISADB || card.getCardType() == CardType.VISACR)
			type = "VISA";
		else if (card.getCardType() == CardType.MASTERCARDDB
				|| card.getCardType() == CardType.MESTRO
				|| card.getCardType() == CardType.MASTERCARDCR
				|| card.getCardType() == CardType.MASTERCARD)
			type = "MASTER";
		else if (card.getCardType() == CardType.RUPAY
				|| card.getCardType() == CardType.RUPAYCR
				|| card.getCardType() == CardType.RUPAYDB)
			type = "RUPAY";
		else if (card.getCardType() == CardType.AMEX)
			type = "AMEX";
		else if (card.getCardType() == CardType.JCB)
			type = "JCB";
		else if (card.getCardType() == CardType.MAESTRO
				|| card.getCardType() == CardType.MESTRO)
			type = "MAESTRO";
		else
			type = "MAESTRO";
		return type;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the slide animation used when leaving this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Handles a single-record invoice lookup whose '|' fields are read by fixed index. The record
	 * is accepted only when field [6] is "00", and the user must confirm before the void is sent.
	 */
	public void getCardDetailsBytInvoice(final String request_response) {
		if (request_response.equals("")
				|| (request_response.equalsIgnoreCase("NoRecordsFound"))) {
			Toast.makeText(getApplicationContext(),
					"No Transactions To Display", Toast.LENGTH_LONG).show();
			finish();
		} else {
			if (request_response.split("\\|")[6].equalsIgnoreCase("00")) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.customdialogvoid);
				TextView no = (TextView) dialog.findViewById(R.id.btnNo);
				TextView yes = (TextView) dialog.findViewById(R.id.btnYes);
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String[] transactions = request_response.split("\\|");

						try {
							// Field map: [0] date, [1] time, [3] amount in minor units, [4] rrn,
							// [7] auth code, [8] batch, [9] card holder, [10] stan and invoice,
							// [11] track, [14] PAN, [19] AID, [20] TVR, [21] TSI, [22] application
							// name, [23] NPCI rrn.
							rrn = transactions[4];
						} catch (Exception e) {
						}
						try {
							auth_code = transactions[7];
						} catch (Exception e) {
						}
						try {
							date = transactions[0];
						} catch (Exception e) {
						}
						try {
							time = transactions[1];
						} catch (Exception e) {
						}
						try {
							// Same zero-stripping and division by 100 as in fillLayout, so
							// "000000012345" gives 123.45 before formatting.
							amount = BasicFunctions.formatAmountAsDecimal(Float
									.toString(Float
											.parseFloat(transactions[3].replaceFirst(
													"^0+(?!$)", "")) / 100));
						} catch (Exception e) {
						}

						try {
							stan = transactions[10];
							Log.d("PinpadDemo", stan);
						} catch (Exception e) {
							stan = null;
						}
						try {
							batch_no = transactions[8];
							Log.d("PinpadDemo", batch_no);
						} catch (Exception e) {
							batch_no = null;
						}
						invoiceNo = null;
						try {
							invoiceNo = transactions[10];
							Log.d("PinpadDemo", invoiceNo);
						} catch (Exception e) {
							invoiceNo = null;
						}
						masked_pan = transactions[14];
						cardHolderName = transactions[9];
						try {
							emvAID = transactions[19];
						} catch (Exception e) {
							emvAID = "";
						}
						try {
							emvTSI = transactions[21];
						} catch (Exception e) {
							emvTSI = "";
						}
						try {
							emvTVR = transactions[20];
						} catch (Exception e) {
							emvTVR = "";
						}

						try {
							emvAPPLName = transactions[22];
						} catch (Exception e) {
							emvAPPLName = "";
						}
						track_data = transactions[11];

						try {
							strNPCI_RRN = ((transactions[23].equalsIgnoreCase("NA")) ? "" : transactions[23]);
						} catch (Exception ex) {
							ex.printStackTrace();
							strNPCI_RRN = "";
						}

						try {
							strAdditionalData = ((transactions[22].equals("NA")) ? "" : transactions[22]);
						} catch (Exception ex) {
							ex.printStackTrace();
							strAdditionalData = "";
						}

						// PIN state is cleared because this path reads no card; in invoice mode
						// VoidRequest routes to CaptureSignature in any case.
						SwingCardActivity.isPinEntered = false;
						// time.substring(0, 6) needs a time of at least six characters. This path
						// sends the formatted decimal amount, whereas the list path sends
						// FormatAmntForS1 output.
						new VoidRequest(terminal_id, merchant_id, masked_pan,
								amount, Systrace, date, time.substring(0, 6),
								rrn, ksn, track_data, cardHolderName, "mPOS",
								getResources().getString(R.string.app_verno), "",
								edtInvoiceNumber.getText().toString().trim()).execute();
					}
				});
				dialog.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"No Transactions To Display", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Starts the card read for list mode. The CLTS_FLAG value (default "YES") is passed as
	 * NFCSTATUS, together with Type 3, the VOID ordinal as CallFrom and amount "0.00"; the result
	 * arrives in case 10.
	 */
	private void openPaxActivty() {
		String strCheckNFC = "";
		try {
			strCheckNFC = com.selneno.utils.SaveUtils.getData(com.selneno.utils.SaveUtils.KEY_FILE_NAME, this, "CLTS_FLAG", "YES");
			Log.e("NFCSTATUS", strCheckNFC);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("NFCSTATUS", ex.getMessage());
		}

		Intent intent = new Intent(this, SwingCardActivity.class);
		intent.putExtra("Type", 3);
		intent.putExtra("CallFrom", EnumTransactionList.VOID.ordinal());
		intent.putExtra("NFCSTATUS", strCheckNFC);
		intent.putExtra("amount", "0.00");
		startActivityForResult(intent, CODE_PAX_RESULT);
	}
}
