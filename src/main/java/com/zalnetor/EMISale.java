/*
 * Runs a card EMI sale. The amount screen hands the amount to SwingCardActivity to read the card,
 * and onActivityResult then asks the server for EMI offers, lets the user pick a bank and a
 * tenure, checks the card against that choice and sends the sale. Each step is an AsyncTask whose
 * onPostExecute starts the next one, and all steps share the activity's fields, so the card values
 * from request 1, strSelectedBankCode and selectedTenure must be set before CashAtPosRequest runs.
 * Chip approvals go back to the reader with request code 3, and that result picks the receipt
 * screen or a reversal. While a REVERSAL marker is stored, Submit sends doReversal instead of
 * starting a new sale.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteto.Bank;
import com.obteto.EMISaleItem;
import com.obteto.Tenure;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrero.SwingCardActivity;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Date;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity behind the EMI sale screen. It also acts as the click listener for the root layout,
 * where a tap hides the keyboard. When it is launched with an "apiExtra" bundle, the final steps
 * return a result bundle through setResult and finish instead of opening the signature or receipt
 * screens.
 */
public class EMISale extends Activity implements View.OnClickListener {
	/**
	 * Amount input. The watcher installed in init() keeps its text as digits followed by a
	 * two-digit fraction in the locale's separator. Submit reads the text and turns a comma into a
	 * dot before any parsing.
	 */
	private EditTextAlwaysLast tv_amount;

	/**
	 * Transaction state shared by the callbacks and tasks. init() fills the merchant, terminal,
	 * printer and counter values, request 1's result fills the card values, and the server replies
	 * fill date, time, rrn, stan, batch_no and auth_code. emv_tags holds the chip data, an empty
	 * string when there is none, or the word fallback when the reader reported a fallback read.
	 */
	private String merchant_name, merchant_id, terminal_id, location, city,
	amount, tip, masked_pan, rrn, stan, batch_no, auth_code,
	date = null, time = null, card_holder_name, Systrace, invoice,
	bt_address, bt_printeraddress, request_response, emv_tags, emvAID = "", emvAPPLName = "",
	emvTSI = "", emvTVR = "", emvCVMR = "", emvTc = "", key;
	/**
	 * Field 5 of a server reply, passed to SwingCardActivity with Type 99 or 98. It is null when
	 * the reply is too short to have that field.
	 */
	private String issuerScript = null;
	/**
	 * pin_block comes from the card reader and helps choose the receipt screen. strWhatHappn is
	 * "YES" after an approved sale and holds the response text after a decline. Case 3 of
	 * onActivityResult reads it to choose between a reversal and a closing message.
	 */
	String pin_block = null, strWhatHappn = null;
	/**
	 * Limit values taken from the launching intent's "parameters" extra. checkupperlimit() reads
	 * indexes 1 to 5.
	 */
	private String[] parameters;
	/**
	 * Additional-data input. init() shows it only when the ADDITIONAL_DATA option is "1", and
	 * request 1's result saves its text.
	 */
	EditText etdAdditionalData;
	LinearLayout llAddData;
	
	/**
	 * Bank codes, appended in reply order while the EMI offers are parsed.
	 */
	ArrayList<String> bankcodeList = new ArrayList<String>();
	ArrayList<String> tenurecodeList = new ArrayList<String>();
	/**
	 * Bank names shown in the bank dialog. Index n names the bank at index n of objBankList, which
	 * is what lets a tapped row be looked up by position.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Banks parsed from the getEMIdetails reply. A row position in the bank dialog indexes this
	 * list directly.
	 */
	ArrayList<Bank> objBankList;
	/**
	 * Tenure labels shown in the tenure dialog. tenureArrayList holds the matching Tenure objects,
	 * so a tapped row maps back to its Tenure by position.
	 */
	ArrayList<String> tenure_list = new ArrayList<String>();
	ArrayList<Tenure> tenureArrayList = new ArrayList<Tenure>();
	/**
	 * Kept as a field so the row click handler can close the tenure dialog.
	 */
	Dialog TenureDialog;
	/**
	 * Field 8 of the sale reply. It is static and is also saved under SE_NUMBER through SaveUtils.
	 */
	public static  String SE_Number;

	/**
	 * MMdd and HHmmss stamps taken when the card result arrives and sent later with the sale
	 * request.
	 */
	String TimeDate; 
	String TimeDate1; 
	/**
	 * The selections are set by the bank and tenure dialogs and read by CashAtPosRequest and
	 * putEmiTerms. Both of those dereference selectedTenure, so the tenure dialog must have run
	 * first.
	 */
	public String strSelectedBankCode; 
	public String strSelectedTenureCode; 
	public String strSelectedBank;
	/**
	 * Tenure tapped in the tenure dialog. Its isCtx values go into the sale request, and its type,
	 * cashback values and isCs rate go on the receipt.
	 */
	public Tenure selectedTenure;
	/**
	 * Intent for the screen after an approval, chosen by the CVM result and PIN block checks.
	 */
	Intent i;
	RelativeLayout mainLayout;
	/**
	 * Both patterns are built in init() around the locale's decimal separator and used only by the
	 * amount watcher.
	 */
	Pattern regex, regexPaste;
	/**
	 * Default SharedPreferences, which hold the Systrace and Invoice counters and the stored EMV
	 * values. Merchant and terminal values come through SaveUtils under the "PREFERENCE" name
	 * instead.
	 */
	private SharedPreferences preference;
	private SharedPreferences.Editor editor;
	/**
	 * Values from the card reader's result, kept for the later sale request.
	 */
	String ksn, track_data,additional_data;
	/**
	 * Scheme of the last card read, set from getCardType in request 1's result.
	 */
	public static String whichCardVersion = null;
	/**
	 * Present only when the launching intent carried "apiExtra". It switches the final steps to
	 * setResult and supplies the caller's own id that is echoed back.
	 */
	private Bundle apiExtras;
	public static String TagsE1 = null, TagsE2 = null;
	TextView imageView1;
	String strJson;
	/**
	 * Whole EMI reply as parsed by Gson. Only its bank list is read.
	 */
	EMISaleItem objProfileDetailList;
	/**
	 * Card helper that getCardType feeds with the first six characters of the PAN.
	 */
	private Card card;

	/**
	 * Adds one to the Invoice counter in default SharedPreferences and writes it back after
	 * BasicFunctions.PaddString with "0" and width 6. For example, a stored "000041" parses to 41
	 * and the value 42 is padded and stored. The local named Systrace holds the new invoice value,
	 * so neither the invoice field nor the Systrace field changes. A stored value that is not an
	 * integer makes parseInt throw.
	 */
	void incrementInvoice() {
		String temp = String.valueOf(Integer.parseInt((preference.getString("Invoice", "0"))) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Invoice: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Invoice", Systrace);
		editor.commit();
	}

	/**
	 * Sets up the amount screen and the Submit handler. Submit first checks for a pending
	 * reversal. Otherwise it validates the amount, and the additional data when that option is on,
	 * then starts SwingCardActivity with Type 4 and request code 1 so the card data comes back to
	 * onActivityResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_atm_screen);
		// Card must exist before getCardType is first called from request 1's result.
		card = new Card();
		// Float.parseFloat("000000") is 0, so totals built as amount plus tip equal the amount.
		this.tip = "000000";
		Log.d("PinpadDemo", "Cash at pos");
		// init() reads the preferences and binds tv_amount, and the Submit handler below depends
		// on both.
		init();
		EMISale.this.findViewById(R.id.BSubmit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The field shows the locale's separator, so a comma is turned into a dot.
						// This lets the "0.00" check and the later Float.parseFloat calls read
						// amounts from comma locales; for example "12,50" becomes "12.50".
						amount = tv_amount.getText().toString().trim().replace(',', '.');
						// A stored REVERSAL value marks an earlier sale whose outcome was not
						// confirmed. While it is set, a tap sends that reversal with the tags
						// saved under REVERSALTAGS, and no new card read starts.
						if (SaveUtils.getReversal("PREFERENCE", EMISale.this, "REVERSAL", null) != null) {

							Log.e("PinpadDemo", "Error");
							new doReversal(terminal_id, merchant_id, masked_pan, rrn, "mPOS_" + SwingCardActivity.whichCardOption,
									   getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", EMISale.this, "REVERSALTAGS", null)).execute();

						} else  if (com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", EMISale.this,  "ADDITIONAL_DATA","").equalsIgnoreCase("1")) {
							
							if(amount.toString().isEmpty()){
								ConstantDeclaration.showMessageDialog(EMISale.this, "Please enter amount ");
							}
							// The watcher never leaves the field empty, and a cleared field shows
							// "0.00", or "0,00" before the comma swap. This string is therefore
							// the zero amount rejected here.
							if(amount.equals("0.00")) {
								ConstantDeclaration.showMessageDialog(EMISale.this, "Enter valid amount");
							} else if (etdAdditionalData.getText().toString().trim().length()>0) {

									// Type 4 tells SwingCardActivity which read to perform. The
									// amount goes as formatted by
									// BasicFunctions.formatAmountAsDecimal, together with the
									// reader's Bluetooth address loaded in init().
									Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
									my.putExtra("Type", 4);
									my.putExtra("amount", BasicFunctions.formatAmountAsDecimal(amount));
									my.putExtra("bt_address", bt_address);
									startActivityForResult(my, 1);
								}
								
							else {
								ConstantDeclaration.showMessageDialog(EMISale.this, "Enter Additional Data");

							}

						} else {

							if(amount.toString().isEmpty()){
								ConstantDeclaration.showMessageDialog(EMISale.this, "Please enter amount ");
							}
							if(amount.equals("0.00")) {
								ConstantDeclaration.showMessageDialog(EMISale.this, "Enter valid amount");
							} else {
								Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
								my.putExtra("Type", 4);
								my.putExtra("amount", BasicFunctions.formatAmountAsDecimal(amount));
								my.putExtra("bt_address", bt_address);
								startActivityForResult(my, 1);
							}
						}
					}
				});
		
	}

	/**
	 * Adds one to the Systrace counter in default SharedPreferences, padded like the invoice
	 * counter. For example, "000120" becomes 121 before padding. The local Systrace shadows the
	 * field, so the Systrace field sent in requests keeps the value read in init().
	 */
	void incrementStan() {
		String temp = String.valueOf(Integer.parseInt((preference.getString("Systrace", "0"))) + 1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Systrace: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("Systrace", Systrace);
		editor.commit();
	}

	/**
	 * Moves the sale on after each return from SwingCardActivity. Request 1 carries the card read,
	 * request 2 carries a result string split on "|", and request 3 reports how the card handled
	 * the issuer reply. Each branch ends in a further step (EMI lookup, card write, receipt screen
	 * or reversal) or in finishing with a message, and the counters are bumped along the way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String responsestring = "";

		switch (requestCode) {
		case 1:
			// RESULT_OK means the reader returned card data. Any other result shows "Transaction
			// aborted" and nothing is sent to the server.
			if (resultCode == RESULT_OK) {
				SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
				SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
				Date d = new Date();
				Date d1 = new Date();
				String amount_hex = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes());
				String str_maskedpan = null;
				// The card values are stored in fields, not locals, because the EMI, validation
				// and sale tasks that run several steps later read them from there.
				Bundle bundle = data.getExtras();
				masked_pan = bundle.getString("masked_pan");
				card_holder_name = bundle.getString("cardHolderName");
				// The reader's PIN flag is copied into the shared static so later screens can read
				// it.
				SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");
				Log.e("IS PIN",""+SwingCardActivity.isPinEntered);
				ksn = bundle.getString("ksn");
				track_data = bundle.getString("track_data");
				pin_block = bundle.getString("pin_block");
				emv_tags = bundle.getString("emv_tags");
				boolean fallback = false;
				// Bundle.getString returns null for a missing key rather than throwing, so the
				// null checks further down are what turn absent EMV values into empty strings.
				try{
					emvAID = bundle.getString("emv_AID");
				}catch (Exception e){
					emvAID = "";
				}
				try{
					emvTSI = bundle.getString("emv_TSI");
				}catch (Exception e){
					emvTSI = "";
				}
				try{
					emvTVR = bundle.getString("emv_TVR");
				}catch (Exception e){
					emvTVR = "";
				}
				try{
					emvCVMR = bundle.getString("emv_CVMR");
				}catch (Exception e){
					emvCVMR = "";
				}
				try{
					emvAPPLName = bundle.getString("emv_APPLName");
				}catch (Exception e){
					emvAPPLName = "";
				}
				try {
					emvTc= bundle.getString("emvTc");
				}catch (Exception e){
					emvTc = "";
				}
				String cardType = "";
				try {
					cardType = bundle.getString("cardType");
				}catch (Exception e){
					cardType = "";
				}
				// A fallback read replaces emv_tags with the word fallback. Later code treats that
				// like a stripe read: it writes nothing back to the card, and the receipt routing
				// clears the word to an empty string.
				fallback = bundle.getBoolean("fallback");
				Log.d("Swipeit","fallback"+fallback);
				// An absent tag string becomes empty so the equalsIgnoreCase checks in later steps
				// never see null.
				if(emv_tags == null){
					emv_tags = "";
				}
				if(fallback){
					emv_tags = "fallback";
				}

				// Stamps are taken now and sent later with the sale. For example, 3 March at
				// 14:05:09 gives TimeDate "0303" and TimeDate1 "140509".
				TimeDate = datetime.format(d);
				TimeDate1 = datetime1.format(d1);

				// Empty strings keep the pipe-joined requests and the receipt bundles free of null
				// values.
				if(emvAID == null)emvAID = "";
				if(emvAPPLName == null)emvAPPLName = "";
				if(emvTSI == null)emvTSI = "";
				if(emvTVR == null)emvTVR = "";
				if(emvCVMR == null)emvCVMR = "";
				if(emvTc == null)emvTc = "";

				Log.d("Zalnetor", "Stan at request:" + Systrace);				
				str_maskedpan = masked_pan + terminal_id + "|";
				String header = "";
				String data_to_encrypt = "";
				if(cardType.equalsIgnoreCase("MASTER")){
					header = "SALC";
					data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount) + "|" + BasicFunctions
						.byteToHex(BasicFunctions.FormatAmntForS1(amount).getBytes()) + "|" + Systrace + "|" + TimeDate +"|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + emv_tags + "|" + emvAID +"|" + emvAPPLName +"|" + emvTVR +"|" + emvTSI + "|" + invoice;
				}else{
					header = "CASH";
					data_to_encrypt = merchant_id + "|" + BasicFunctions.FormatAmntForS1(amount) + "|303030303030303030303030|" + Systrace + "|" + TimeDate +"|" + ksn + "|" + track_data + "|" + card_holder_name + "|" + pin_block + "|" + emv_tags + "|" + emvAID +"|" + emvAPPLName +"|" + emvTVR +"|" + emvTSI + "|" + invoice;
				}

				// getCardType reads the first six characters of masked_pan, so a PAN shorter than
				// six characters throws here.
				whichCardVersion = getCardType(masked_pan);
				// With the additional-data option on, the entered text is saved under
				// ADDITIONAL_DATA_VALUE. Otherwise the field is cleared.
				if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",EMISale.this,"ADDITIONAL_DATA","").equalsIgnoreCase("1"))
				{
					additional_data = etdAdditionalData.getText().toString();
					com.selneno.utils.SaveUtils.saveAdditionalDataValue("PREFERENCE",EMISale.this,"ADDITIONAL_DATA_VALUE",additional_data);

				}else
				{
					additional_data = "";
				}
				// Contactless reads are checked against the scheme's limit, taken from index 2 of
				// the matching Login limit array, before any EMI lookup. With a limit of "5000",
				// an amount of "5000.01" stops here with a message while "5000.00" goes on.
				// Schemes with no limit array here, such as AMEX or JCB, pass unchecked.
				if(SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP"))
				{

					if((getCardType(masked_pan).equalsIgnoreCase("VISA") && (Float.parseFloat(amount)) > (Float.parseFloat(Login.visaLimit[2])))
							|| (getCardType(masked_pan).equalsIgnoreCase("MASTER") && (Float.parseFloat(amount))>(Float.parseFloat(Login.masterLimit[2])))
							|| (getCardType(masked_pan).equalsIgnoreCase("MAESTRO") && (Float.parseFloat(amount))>(Float.parseFloat(Login.meastroLimit[2])))
							|| (getCardType(masked_pan).equalsIgnoreCase("RUPAY") && (Float.parseFloat(amount))>(Float.parseFloat(Login.rupayLimit[2]))))
					{
						ConstantDeclaration.showMessageDialog(EMISale.this, "Amount exceeds contactless transaction limit");
					}else
					{
				   // The platform string joins "mPOS_" with the read mode, for example "mPOS_TAP"
				   // for a contactless read. The same string later goes into the validation and
				   // sale requests.
				   new AsyncEMICalculation(terminal_id, merchant_id,
							amount,
							"mPOS_"+SwingCardActivity.whichCardOption,
							getResources().getString(R.string.app_verno)
					).execute();
					}
				}else
				{
                 // On contact reads a MAESTRO card first asks for an account type through
                 // selectOption, which then starts the EMI lookup itself. Every other scheme goes
                 // straight to AsyncEMICalculation. getCardType returns MAESTRO for any card type
                 // it does not list, so unrecognised cards also take this path.
                 if(getCardType(masked_pan).equalsIgnoreCase("MAESTRO"))
				 {
					selectOption(EMISale.this);
				 }else
				 {
					new AsyncEMICalculation(terminal_id, merchant_id,
							amount,
							"mPOS_"+SwingCardActivity.whichCardOption,
							getResources().getString(R.string.app_verno)
					).execute();
				 }
				}
			} else {
				// A non-OK return from the reader ends here, and nothing has been sent to the
				// server.
				ConstantDeclaration.showMessageDialog(EMISale.this, "Transaction aborted");

			}

			break;
		// Handles a result string in the sale-reply layout: field 0 is the response code, 1 the
		// date, 2 the time, 3 the rrn, 5 the issuer script, 6 the batch number and 7 the stan.
		case 2:
			final String result = data.getStringExtra("result");
			Log.e("Zalnetor", "Stan on response:" + Systrace);
			// The stan counter is bumped before the result is checked, so it moves on for every
			// outcome of this branch.
			incrementStan();
			if (resultCode == RESULT_OK) {
				// Each field is read in its own try block, so a short reply leaves only the
				// missing fields null. For example, "xx|0303|140509" fills date and time and
				// leaves rrn, batch_no and stan null.
				String[] reply = result.split("\\|");
				// Approval is judged by the text BasicFunctions.getResponseString returns for
				// field 0, not by the raw code.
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
					stan = reply[7];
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

				// An approval on a chip read (tags present and not the fallback word) goes back to
				// SwingCardActivity with Type 99 and request code 3. This passes the issuer script
				// and the raw response code to the card, and the receipt waits for that result.
				if (!emv_tags.equalsIgnoreCase("") && !emv_tags.equalsIgnoreCase("fallback") && responsestring.equalsIgnoreCase("Approved or completed successfully")) {

					Log.d("Zalnetor", "Write Issuer script to ICC");
					Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
					my.putExtra("Type", 99);
					my.putExtra("bt_address", bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					my.putExtra("issuerResponseCode", reply[0]);
					startActivityForResult(my, 3);
				} else if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
					// A stripe or fallback approval is complete at this point: the invoice counter
					// moves on and the receipt step starts at once.
					incrementInvoice();

					Log.e("PinpadDemo", "rrn" + rrn);
					Log.e("PinpadDemo", "AID" + emvAID);
					Log.e("PinpadDemo", "APPLName" + emvAPPLName);
					Log.e("PinpadDemo", "TSI" + emvTSI);
					Log.e("PinpadDemo", "TVR" + emvTVR);

					// API callers get tranStatus, tranRRN and their own id from apiExtras, and the
					// activity finishes without opening the signature screen.
					if (apiExtras != null) {
						Bundle b = new Bundle();
						b.putString("tranStatus", responsestring);
						b.putString("tranRRN", rrn);
						b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
						Intent i = new Intent();
						i.putExtra("apiResult", b);
						EMISale.this.setResult(Activity.RESULT_OK, i);
						EMISale.this.finish();
					}else {
						// Receipt bundle for CaptureSignature. In this branch authcode is filled
						// from reply field 7, and stan is the Systrace field read in init().
						Bundle b = new Bundle();
						b.putString("merchant_name", merchant_name);
						b.putString("merchant_id", merchant_id);
						b.putString("terminal_id", terminal_id);
						b.putString("city", city);
						b.putString("location", location);
						b.putString("transaction", "CASH AT POS");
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
						b.putString("tip", "");
						// total_amount is the float sum written by String.valueOf, so "1200.00"
						// plus 0 gives "1200.0".
						b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat("0")));
						b.putString("card_name", card_holder_name);
						b.putString("bt_address", bt_printeraddress);
						Intent i = new Intent(getApplicationContext(), CaptureSignature.class);
						i.putExtra("bundle", b);
						startActivity(i);
					}
				}else {
					// A declined chip read still passes the reply to the card with Type 99, but
					// through startActivity, so no result comes back. The counters then move on,
					// and the activity finishes after the message.
					if ((!emv_tags.equalsIgnoreCase("fallback")) && (!emv_tags.equalsIgnoreCase(""))) {
						Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
						my.putExtra("Type", 99);
						my.putExtra("bt_address", bt_address);
						my.putExtra("tags", emv_tags);
						my.putExtra("OFFLINE_PROCESSING", false);
						my.putExtra("issuerScript", issuerScript);
						my.putExtra("issuerResponseCode", reply[0]);
						startActivity(my);
					}
					editor.commit();

					ConstantDeclaration.showMessageDialog(EMISale.this, responsestring);
					incrementStan();
					incrementInvoice();
					finish();
				}
			}else {
				// A non-OK result leaves the sale's outcome unknown, so it is reversed. A chip
				// read first hands its tags back to SwingCardActivity with Type 98 and stores them
				// under reversal_tags in the default preferences.
				if (emv_tags == null){
					emv_tags = "";
				}
				if ((!emv_tags.equalsIgnoreCase("fallback")) && (!emv_tags.equalsIgnoreCase(""))) {
					Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
					my.putExtra("Type", 98);
					my.putExtra("bt_address", bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					startActivity(my);
					editor.putString("reversal_tags", emv_tags);
				}
				// The REVERSAL marker holds the Systrace value and stays until doReversal gets a
				// success reply, so Submit keeps retrying the reversal. doReversal takes its tags
				// from REVERSALTAGS through SaveUtils, a different store from the editor's
				// reversal_tags.
				SaveUtils.saveReversal("PREFERENCE", EMISale.this, "REVERSAL", Systrace);
				editor.putString("reversal_maskedpan", masked_pan);
				editor.commit();
				new doReversal(terminal_id, merchant_id, masked_pan, rrn, "mPOS_" + SwingCardActivity.whichCardOption,
						getResources().getString(R.string.app_verno), SaveUtils.getReversalTags("PREFERENCE", EMISale.this, "REVERSALTAGS", null)).execute();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();		
				incrementInvoice();
			}
			break;

		// Result of the card write started after a server reply. RESULT_OK bumps the invoice and
		// goes to the API caller or to a receipt screen. Any other result either reverses an
		// approved sale or shows the decline text, depending on strWhatHappn.
		case 3:
			if (resultCode == RESULT_OK) {
				// The invoice counter moves on before either exit below, so an API return and a
				// receipt both count.
				incrementInvoice();
				if (apiExtras != null) {
					Log.e("PinpadDemo", "API Extra");
					Bundle b = new Bundle();
					b.putString("tranStatus", "Approved or completed successfully");
					b.putString("tranRRN", rrn);
					b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
					Intent i = new Intent();
					i.putExtra("apiResult", b);
					EMISale.this.setResult(Activity.RESULT_OK, i);
					EMISale.this.finish();
				}else {
					// Receipt bundle for an approved EMI sale. It carries the reply values stored
					// by CashAtPosRequest, the card values from request 1 and the Systrace field
					// as stan.
					Bundle b = new Bundle();
					b.putString("merchant_name", merchant_name);
					b.putString("merchant_id", merchant_id);
					b.putString("terminal_id", terminal_id);
					b.putString("city", city);
					b.putString("location", location);
					b.putString("transaction", "EMI_SALE");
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
					b.putString("tip", "0.0");
					// "tip" is put twice, and the later empty string is the value the bundle
					// holds. totat_amount is stored under that spelling alongside total_amount.
					b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
					b.putString("tip", "");
					b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat("0")));
					b.putString("card_name", card_holder_name);
					b.putString("bt_address", bt_printeraddress);
					// Clearing the fallback word here sends a fallback read into the no-tags
					// branch below.
					if(emv_tags.equalsIgnoreCase("fallback")){
						emv_tags = "";
					}
					// Chip reads whose emvCVMR equals one of the four listed values go to
					// CaptureSignature. Otherwise a PIN block sends them to SendReceiptToCustomer
					// and marks the PIN as entered. Reads without tags pick SendReceiptToCustomer
					// when pin_block is non-empty and CaptureSignature when it is empty.
					if( !emv_tags.equalsIgnoreCase("")) {
						if(emvCVMR.equals("00000011")|| emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110")) {
							i = new Intent(getApplicationContext(), CaptureSignature.class);
						}else {
							if(pin_block != null){
								i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							}else{
								i = new Intent(getApplicationContext(), CaptureSignature.class);
							}
						}
					}else{
						if(!pin_block.equalsIgnoreCase("")) {
							i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
							SwingCardActivity.isPinEntered = true;
						}else{
							i = new Intent(getApplicationContext(), CaptureSignature.class);
						}
					}

					// putEmiTerms reads selectedTenure, which the tenure dialog set before the
					// sale was sent.
					putEmiTerms(b);
					b.putString("PINBLOCK", pin_block); // the printed receipt reads it
					// The read mode from SwingCardActivity, for example TAP, so the next screen
					// knows how the card was read.
					b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
					i.putExtra("bundle", b);
					startActivity(i);

					Log.e("PinpadDemo", "rrn" + rrn);
					Log.e("PinpadDemo", "AID" + emvAID);
					Log.e("PinpadDemo", "APPLName" + emvAPPLName);
					Log.e("PinpadDemo", "TSI" + emvTSI);
					Log.e("PinpadDemo", "TVR" + emvTVR);

					// The last chip sale's tags, rrn, stan and masked PAN are kept in the default
					// preferences after the receipt screen starts.
					editor.putString("emv_tags", emv_tags);
					editor.putString("emv_rrn", rrn);
					editor.putString("emv_stan", Systrace);
					editor.putString("emv_maskedpan", masked_pan);
					editor.commit();
					// The stan counter moves on only after the values above are stored, so
					// emv_stan keeps the stan this sale used.
					incrementStan();
				}
			} else {
				
				// "YES" means the server approved but the card did not accept the issuer reply, so
				// the sale is reversed. The reader's responseCode extra is stored first, and null
				// data stores null through the conditional.
				if(strWhatHappn.equals("YES")){
				
				try{
					editor.putString("responseCode", data != null ? data.getStringExtra("responseCode") : null);
					}catch(NullPointerException ne)	{
						incrementStan();
						incrementInvoice();
						finish();
						break;
						}
				
				// The marker stores the Systrace value and blocks new sales from Submit until a
				// reversal succeeds.
				SaveUtils.saveReversal("PREFERENCE",EMISale.this,"REVERSAL",Systrace);	
				
				editor.putString("reversal_maskedpan", masked_pan);
				editor.commit();
				new doReversal(terminal_id, merchant_id, masked_pan, rrn, "mPOS_"+SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),SaveUtils.getReversalTags("PREFERENCE",EMISale.this,"REVERSALTAGS",null)).execute();
				}else{
					// After a decline, strWhatHappn holds the server's response text, and
					// cancelDialog shows it until Ok finishes the activity.
					try{
						cancelDialog(strWhatHappn);
					}catch(Exception e){
						
					}
				}
				// Both counters move on whether this branch reversed the sale or showed the
				// decline.
				incrementStan();
				incrementInvoice();
			}
			break;
		}
	}

	/**
	 * Binds the views and shows the additional-data row, using the configured label as its hint,
	 * when that option is "1". It then installs the amount formatter and loads the terminal,
	 * merchant, printer, reader and counter values. Systrace and invoice are read only here, and
	 * the increment methods write only to preferences, so these fields keep their starting values
	 * for the life of the activity.
	 */
	private void init() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.LlsignpanelTAB);
		Button btnSubmit = (Button) findViewById(R.id.BSubmit);
		llAddData = (LinearLayout) findViewById(R.id.llAddData);
		etdAdditionalData = (EditText) findViewById(R.id.etdAdditionalData);
		if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",this,"ADDITIONAL_DATA","").equalsIgnoreCase("1"))
		{
			llAddData.setVisibility(View.VISIBLE);
			etdAdditionalData.setVisibility(View.VISIBLE);
			etdAdditionalData.setHint("Enter "+com.selneno.utils.SaveUtils.getAdditionalLabel("PREFERENCE",this,"ADDITIONAL_LABEL",""));
			
		}
		TextView txtTilte = (TextView) findViewById(R.id.txtTilte);
		tv_amount = (EditTextAlwaysLast) findViewById(R.id.EtvAmnt);
		// The separator comes from the current locale, so the field shows "0,00" where the locale
		// uses a comma. Submit turns that comma back into a dot.
		char separator = ((new DecimalFormatSymbols(getResources().getConfiguration().locale))).getDecimalSeparator();
		// regex accepts 1 to 7 integer digits, the separator and exactly two fraction digits, for
		// example "1234567.89". regexPaste matches the same shape with leading zeros, for example
		// "0012.50", so padded text is also rebuilt.
		this.regex = Pattern.compile("^(\\d{1,7}["+ separator +"]\\d{2}){1}$");
		this.regexPaste = Pattern.compile("^([0]+\\d{1,6}["+ separator +"]\\d{2})$");
		// Seeds an empty field with a zero amount in the locale's format, which is the value the
		// Submit check rejects.
		if (tv_amount.getText().toString().equals("")) {
			tv_amount.setText("0" + separator + "00");
		}
		// Any text not in the two-decimal shape, or padded with leading zeros, is rebuilt from its
		// digits as a count of hundredths. The rebuilt text is set back into the field, and
		// setText runs this watcher again. For amounts of up to seven integer digits, the rebuilt
		// text matches regex, so the second pass only moves the cursor.
		tv_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if (!editable.toString().matches(regex.toString()) || editable.toString().matches(regexPaste.toString())) {
					// Only the digits are kept. For example, typing 5 after "0.00" gives "0.005",
					// whose digits are "0005".
					String coins = editable.toString().replaceAll("[^\\d]", "");
					StringBuilder builder = new StringBuilder(coins);
					// Leading zeros are dropped until three digits remain, so "0005" becomes
					// "005". After another keystroke, "0.051" gives "0051" and then "051".
					while (builder.length() > 3 && builder.charAt(0) == '0') {
						builder.deleteCharAt(0);
					}
					// Short strings are left-padded to three digits. For example, deleting down to
					// "0.0" leaves "00", which becomes "000".
					while (builder.length() < 3) {
						builder.insert(0, '0');
					}
					// The separator goes before the last two digits, so "005" shows as "0.05",
					// "051" as "0.51" and "000" as "0.00".
					builder.insert(builder.length() - 2, separator);
					tv_amount.setText(builder.toString());
				}
				// Keeps the cursor at the end, so new digits always enter on the right and push
				// the amount up by a factor of ten.
				tv_amount.setSelection(tv_amount.getText().length());
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
		});
		// The intent must carry extras, because getExtras() is used here without a null check. The
		// "parameters" array inside may be null, which checkupperlimit treats as having no limits.
		parameters = getIntent().getExtras().getStringArray("parameters");

		// editor is shared by the later steps and is written with commit() after values are put on
		// it.
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preference.edit();
		bt_address = SaveUtils.getDeviceBluetoothAddress("PREFERENCE",EMISale.this,"BTADDRESS",null);
		bt_printeraddress = preference.getString("bt_printeraddress", null);
		merchant_name = SaveUtils.getMerchantName("PREFERENCE",EMISale.this,"MERCHANTNAME",null);
		location = SaveUtils.getLocation("PREFERENCE",EMISale.this,"LOCATION",null);
		city = SaveUtils.getCity("PREFERENCE",EMISale.this,"CITY",null);
		// Both counters default to "0" when nothing is stored yet.
		Systrace = preference.getString("Systrace", "0");
		invoice = preference.getString("Invoice", "0");
		terminal_id = SaveUtils.getTerminalID("PREFERENCE",EMISale.this,"TERMINALID",null);
		merchant_id = SaveUtils.getMerchantID("PREFERENCE",EMISale.this,"MERCHANTID",null);
		key = preference.getString("IEK", "");
		// apiExtra is present only when the launching intent carries it, and its presence switches
		// the final steps to setResult.
		try {
			apiExtras = getIntent().getBundleExtra("apiExtra");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the amount fits the limits in parameters, or when parameters is null.
	 * Index 1 is a one-time cap, indexes 2 and 3 are caps that indexes 4 and 5 are added to before
	 * comparing, and "-1" at index 1, 2 or 3 turns that check off. With amount 500, index 1
	 * "1000", index 2 "2000", index 4 "1600" and index 3 "-1", 500 fits the first cap but 500 +
	 * 1600 = 2100 exceeds 2000, so the result is false. All five values are parsed even when a
	 * check is off.
	 */
	private boolean checkupperlimit() {
		if (parameters != null) {
			Float temp = Float.parseFloat(amount);
			Float onetime = Float.parseFloat(parameters[1]);
			Float day1 = Float.parseFloat(parameters[2]);
			Float day2 = Float.parseFloat(parameters[4]);
			Float month1 = Float.parseFloat(parameters[3]);
			Float month2 = Float.parseFloat(parameters[5]);
			if (((temp <= onetime) || (parameters[1].equalsIgnoreCase("-1")))
					&& (((temp + day2) <= day1) || (parameters[2]
							.equalsIgnoreCase("-1")))
					&& (((temp + month2) <= month1) || (parameters[3]
							.equalsIgnoreCase("-1")))) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Allows a tip of up to one tenth of the amount, and an empty tip counts as 0. With amount
	 * 100, a tip of 10 passes because 10 is not greater than 10.0, while 10.01 fails.
	 */
	private boolean checktipamount(String amount, String tip) {
		if (tip.equalsIgnoreCase("")) {
			tip = "0";
		}
		Float temp1 = Float.parseFloat(amount);
		Float temp2 = Float.parseFloat(tip);
		if (temp2 > (temp1 / 10)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * An API caller receives "Canceled By User", the rrn known so far (which may be null) and its
	 * own id, with RESULT_OK. Without apiExtras the screen just closes.
	 */
	@Override
	public void onBackPressed() {
		if (apiExtras != null) {
			Log.e("PinpadDemo", "API Extra");
			Bundle b = new Bundle();
			b.putString("tranStatus", "Canceled By User");
			b.putString("tranRRN",rrn);
			b.putString("tranNovoPayID", apiExtras.getString("tranNovoPayID"));
			Intent i = new Intent();
			i.putExtra("apiResult", b);
			EMISale.this.setResult(Activity.RESULT_OK, i);
			EMISale.this.finish();
		} else {
			finish();
		}
	}

	/**
	 * True only when the parsed amount is a whole multiple of 100. For example, "1200.00" gives
	 * true, while "1250.00" and "100.50" give false.
	 */
	private boolean checkMultiple(String amount){
		
		if((Float.parseFloat(amount)%100)==0){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Maps the CardType that Card detects from the first six PAN characters to VISA, MASTER,
	 * RUPAY, AMEX, JCB or MAESTRO. The MASTER branch is tested first and also lists MESTRO, so
	 * MESTRO yields MASTER. Any other type, including CardType.MAESTRO, yields MAESTRO. These
	 * strings choose the contactless limit, the Maestro account prompt and the receipt's cardtype.
	 */
	String getCardType(String Card_no) {
		String type = "";
		card.setCardType(getApplicationContext(), Card_no.substring(0,6) );
		if( card.getCardType() == CardType.VISADB ||  card.getCardType() == CardType.VISACR ) {
			type = "VISA";
		} else if( card.getCardType() == CardType.MASTERCARDDB || card.getCardType() == CardType.MESTRO || card.getCardType() == CardType.MASTERCARDCR ||  card.getCardType() == CardType.MASTERCARD){
			type = "MASTER";
		} else if(card.getCardType() == CardType.RUPAY || card.getCardType() == CardType.RUPAYCR || card.getCardType() == CardType.RUPAYDB) {
			type = "RUPAY";
		}else if(card.getCardType() == CardType.AMEX){
			type = "AMEX";
		}else if(card.getCardType() == CardType.JCB){
			type = "JCB";
		} else if ((card.getCardType() == CardType.MAESTRO) || (card.getCardType() == CardType.MESTRO)) {
			type = "MAESTRO";
		} else {
			type = "MAESTRO";
		}

		return type;


	}
	/**
	 * Sends the EMI sale and acts on the reply. The constructor captures the card and amount
	 * values, but the request also reads the chosen bank, tenure, invoice, rrn and auth_code
	 * straight from the activity, so both dialogs must have run first. onPostExecute stores the
	 * reply fields, sets strWhatHappn, and either hands the reply to the card with request code 3
	 * or goes straight to the receipt or a message.
	 */
	public class CashAtPosRequest extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void>{

		
		private ProgressDialog dialog;
		/**
		 * Copies of the values passed at construction. The outer fields with the same names are
		 * shadowed inside this task.
		 */
		String terminal_id, merchant_id, masked_pan, amount, tip, systrace, timeDate, timeDate1, ksn,track_data,card_holder_name,pin_block,icc_data,emvAPPLName,emvAID,emvTVR,emvTSI,cardType,strCVMR,additional_data,platform_type,app_ver;
			
		public CashAtPosRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace, String timeDate, String timeDate1, String ksn, String track_data, String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI,String cardType,String strCVMR,String additional_data,String platform_type,String app_ver){
			this.terminal_id = terminal_id;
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
			this.cardType = cardType;
			this.strCVMR = strCVMR;
			this.additional_data = additional_data;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
				try {
					// The dialog is built inside a try block, so a failure to show it does not
					// stop the request. setCancelable(false) keeps it up until onPostExecute
					// dismisses it.
					dialog = new ProgressDialog(EMISale.this,ProgressDialog.THEME_HOLO_LIGHT);
                    dialog.setMessage("Processing...");
					dialog.show();
					dialog.setCancelable(false);
				} catch (Exception e) {					
				}
			
		}
		
		@Override
		protected java.lang.Void doInBackground(java.lang.Void... arg0) {
			try {
				
				
				HttpClient1 hp = new HttpClient1();
				
				// The reply goes into the shared request_response field, which the EMI and
				// validation tasks also write. Resetting it to null first means an exception in
				// the call leaves null here, not an earlier reply.
				request_response = null;
				// Card secrets (KSN, track data, PIN block, ICC data) are left out of the log
				Log.e("CASH-ATPOS PARAMS: ", "> "+terminal_id+"|"+merchant_id+"|"+masked_pan+"|"+amount+"|"+tip+"|"+systrace+"|"+timeDate+"|"+timeDate1+"|"+emvAPPLName+"|"+emvAID+"|"+emvTVR+"|"+emvTSI+"|"+cardType);
				
				// The fields in order are: terminal, merchant, the literal "mPOS_", app version,
				// bank code, tenure code, amount, tip, systrace, KSN, track data, both stamps,
				// holder name, PIN block, ICC data, application name, AID, TVR, TSI, scheme,
				// additional data, the literal id08, masked PAN, an empty field, the tenure's
				// isCtx flag, fee and rate, invoice, an empty field, bank name, rrn and auth_code.
				// The payload is a plain pipe list, so adding or moving one field shifts every
				// later one.
				request_response = hp.getDataFromUrl(terminal_id+"|"+merchant_id+"|mPOS_|"+app_ver+"|"+strSelectedBankCode+"|"+strSelectedTenureCode+"|"+amount+"|"+tip+"|"+systrace+"|"+ksn+"|"+track_data+"|"+timeDate+"|"+timeDate1+"|"+card_holder_name+"|"+pin_block+"|"+icc_data+"|"+emvAPPLName+"|"+emvAID+"|"+emvTVR+"|"+emvTSI+"|"+cardType+"|"+additional_data+"|id08|"+masked_pan+"||"+selectedTenure.getIsCtx().getFlag()+"|"+selectedTenure.getIsCtx().getProcessingFee()+"|"+selectedTenure.getIsCtx().getInterestRate()+"|"+invoice+"||"+strSelectedBank+"|"+rrn+"|"+auth_code+"|","processEMI_Txn");
				Log.e("CASH-ATPOS Response: ", "> "+request_response);
				
			} catch (Exception e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed first, so it closes even when the reply handling below
			// throws into the outer catch.
			try {			
				dialog.dismiss();					
				String[] reply = request_response.split("\\|");
				String responsestring = BasicFunctions.getResponseString(getApplicationContext(),reply[0]);
				
				// Approval is decided by the text BasicFunctions.getResponseString returns for
				// field 0.
				if(responsestring.equalsIgnoreCase("Approved or completed successfully")) {
					// "YES" tells case 3 of onActivityResult that a failed card write must reverse
					// this approved sale.
					strWhatHappn="YES";
				
				// The reply layout is: 1 date, 2 time, 3 rrn, 4 auth code, 5 issuer script, 6
				// batch number, 7 stan and 8 SE number. Each field is read in its own try block,
				// so a short reply nulls only the fields it lacks.
				try {
					issuerScript = reply[5];
				} catch (Exception e) {
					issuerScript =null;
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
					auth_code = reply[4];
					// The auth code, the stan and the SE number are also saved through SaveUtils,
					// so they survive after this activity closes.
					com.selneno.utils.SaveUtils.saveAuth("PREFERENCE",EMISale.this,"AUTH",auth_code);
					Log.d("PinpadDemo", auth_code);
				} catch (Exception e) {
					auth_code = null;
				}

				try {
					stan = reply[7];
					com.selneno.utils.SaveUtils.saveStan("PREFERENCE",EMISale.this,"STAN",stan);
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

				try {
					SE_Number = reply[8];
					Log.d("SE NO :", SE_Number);
					com.selneno.utils.SaveUtils.saveSENo("PREFERENCE",EMISale.this,"SE_NUMBER",SE_Number);
				} catch (Exception e) {
					SE_Number = null;
				}

				Log.e("PinpadDemo", emv_tags);
				// A chip approval waits for the card: Type 99 with request code 3 passes the
				// issuer script and the raw response code, and case 3 then shows the receipt or
				// reverses. The trim lets a padded fallback word still count as fallback.
				if (!emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback")  && responsestring.equalsIgnoreCase("Approved or completed successfully")) {
					Log.d("Zalnetor", "Write Issuer script to ICC");
					Intent my = new Intent(getApplicationContext(),
											SwingCardActivity.class);
					my.putExtra("Type", 99);
					my.putExtra("bt_address", bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					my.putExtra("issuerResponseCode", reply[0]);
					startActivityForResult(my, 3);
				} else if (responsestring
							.equalsIgnoreCase("Approved or completed successfully")) {
					// Without chip data the approval is final here. The invoice moves on, the
					// pending reversal marker is cleared and the receipt screen starts, and the
					// stan counter moves on after that.
					incrementInvoice();
					SaveUtils.saveReversal("PREFERENCE",EMISale.this,"REVERSAL",null);	
					editor.commit(); 
				    
					Log.e("PinpadDemo", "rrn" + rrn);
					Log.e("PinpadDemo", "AID" + emvAID);
					Log.e("PinpadDemo", "APPLName" + emvAPPLName);
					Log.e("PinpadDemo", "TSI" + emvTSI);
					Log.e("PinpadDemo", "TVR" + emvTVR);
				

					// Unlike the result-code paths, stan and authcode here come from reply fields
					// 7 and 4.
					Bundle b = new Bundle();
					b.putString("merchant_name", merchant_name); 
					b.putString("merchant_id", merchant_id);
					b.putString("terminal_id", terminal_id);
					b.putString("city", city);
					b.putString("location", location);
					b.putString("transaction", "EMI_SALE");
					b.putString("date", date);
					b.putString("time", time);
					b.putString("rrn",rrn);
					b.putString("emvAID", emvAID);
					b.putString("emvAPPLName", emvAPPLName);
					b.putString("emvTSI", emvTSI);
					b.putString("emvTVR", emvTVR);
					b.putString("emvTc", emvTc);
					b.putString("batch_no", batch_no);
					b.putString("stan", stan);
					b.putString("cardtype", getCardType(masked_pan));
					b.putString("authcode",auth_code);
					b.putString("cardno", masked_pan);
					b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
					b.putString("tip","0.00");
					// tip is this task's copy of "000000", so total_amount equals the amount,
					// written by String.valueOf, for example "1200.0".
					b.putString("total_amount",String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
					b.putString("card_name",card_holder_name);
					b.putString("bt_address", bt_printeraddress);
					if(emv_tags.equalsIgnoreCase("fallback")){
						emv_tags = "";
					}
					if( !emv_tags.equalsIgnoreCase("")) {
						if(emvCVMR.equals("00000011")|| emvCVMR.equals("00000101") || emvCVMR.equals("00011110") || emvCVMR.equals("01011110")) {
							i = new Intent(getApplicationContext(), CaptureSignature.class);
						}else {
							if(pin_block != null){
								i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							}else{
								i = new Intent(getApplicationContext(), CaptureSignature.class);
							}
						}
					}else{
						// The null check lets a stripe read without a PIN block reach
						// CaptureSignature.
						if(pin_block != null && !pin_block.equalsIgnoreCase("")) {
							i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
							SwingCardActivity.isPinEntered = true;
						}else{
							i = new Intent(getApplicationContext(), CaptureSignature.class);
						}
					}

					// The EMI terms go on the receipt, read from selectedTenure and
					// strSelectedBank as set by the dialogs.
					putEmiTerms(b);
					b.putString("PINBLOCK", pin_block); // the printed receipt reads it
					// The read mode travels with the bundle so the next screen knows how the card
					// was read.
					b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
					i.putExtra("bundle", b);
					startActivity(i);
					incrementStan();
					
				} else {
					if ((!emv_tags.equalsIgnoreCase("fallback"))  && (!emv_tags.equalsIgnoreCase(""))) {
						Intent my = new Intent(getApplicationContext(),
								SwingCardActivity.class);
						my.putExtra("Type", 99);
						my.putExtra("bt_address", bt_address);
						my.putExtra("tags", emv_tags);
						my.putExtra("OFFLINE_PROCESSING", false);
						my.putExtra("issuerScript", issuerScript);
						my.putExtra("issuerResponseCode", reply[0]);
						startActivity(my);
					}
					SaveUtils.saveReversal("PREFERENCE",EMISale.this,"REVERSAL",null);	
					editor.commit(); 
					ConstantDeclaration.showMessageDialog(EMISale.this, responsestring);
					
					incrementStan();
					incrementInvoice();
					finish();
				}
				}else{
					// On a decline, the response text is kept in strWhatHappn for cancelDialog,
					// and the reply fields are stored as in the approved branch. The reply then
					// goes to the card with request code 3 whatever the read type, so case 3
					// decides how the screen ends.
					strWhatHappn=responsestring;
					try {
						issuerScript = reply[5];
					} catch (Exception e) {
						issuerScript =null;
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
						auth_code = reply[4];
						com.selneno.utils.SaveUtils.saveAuth("PREFERENCE",EMISale.this,"AUTH",auth_code);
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
						com.selneno.utils.SaveUtils.saveStan("PREFERENCE",EMISale.this,"STAN",stan);
					} catch (Exception e) {
						stan = null;
					}

					try {
						SE_Number = reply[8];
						Log.d("SE NO :", SE_Number);
						com.selneno.utils.SaveUtils.saveSENo("PREFERENCE",EMISale.this,"SE_NUMBER",SE_Number);
					} catch (Exception e) {
						SE_Number = null;
					}

					Log.d("Zalnetor", "Write Issuer script to ICC");
					Intent my = new Intent(getApplicationContext(),
											SwingCardActivity.class);
					my.putExtra("Type", 99);
					my.putExtra("bt_address", bt_address);
					my.putExtra("tags", emv_tags);
					my.putExtra("OFFLINE_PROCESSING", false);
					my.putExtra("issuerScript", issuerScript);
					my.putExtra("issuerResponseCode", reply[0]);
					startActivityForResult(my, 3);
				}
			} catch (Exception e) {
				
			}
		}
	}
	/**
	 * Shows msgTitle in a dialog that cannot be cancelled, with centred black 15sp text. Its Ok
	 * button finishes the activity, so this message ends the flow.
	 */
	void cancelDialog(String msgTitle) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				EMISale.this,AlertDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder.setCancelable(false);
		Typeface hero = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		TextView msg = new TextView(this);
		msg.setText(msgTitle);
		msg.setTextColor(Color.parseColor("#000000"));
		msg.setPadding(10, 28, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15);
		alertDialogBuilder.setView(msg);
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				EMISale.this.finish();
					
				}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();


		alertDialog.show();	
	}
	
	/**
	 * Sends a reversal for the stored sale and clears the pending state on success. Only a reply
	 * whose first "|" field equals "00" counts as success: it clears REVERSALTAGS, the
	 * responseCode preference and the REVERSAL marker. Any other reply leaves them in place, so
	 * the next Submit tap tries again. Both outcomes end in an alert whose Ok finishes the
	 * activity.
	 */
	private class doReversal extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void>
    {
        String jsonStr, terminal_id, merchant_id, masked_pan, rrn,platform_type,app_ver,reversalTags;
        private ProgressDialog dialog;

        public doReversal(String terminal_id, String merchant_id, String masked_pan, String rrn, String platform_type,String app_ver, String reversalTags)
        {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.masked_pan = masked_pan;
            this.rrn = rrn;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.reversalTags = reversalTags;
            
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // ProgressDialog.show already displays the dialog, and setCancelable(false) stops the
            // user from dismissing it before the reply arrives.
            dialog = ProgressDialog.show(EMISale.this, "",
                    "Please wait...", true);
                    dialog.setCancelable(false);
                    dialog.show();
        }

        @Override
        protected java.lang.Void doInBackground(java.lang.Void... arg0){

            HttpClient1 hClient = new HttpClient1();
            // The payload is terminal, merchant, masked PAN, rrn, platform, the fixed value 15 and
            // the reversal tags, joined by "|". The values were captured when the task was
            // created, and a null value joins as the text null.
            jsonStr = hClient.getDataFromUrl(terminal_id + "|" + merchant_id + "|" 
                    + masked_pan + "|" + rrn + "|" + platform_type + "|" + 15 + "|" + reversalTags, "doReversal");

            Log.e("doReversal Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Void result){
            super.onPostExecute(result);
            try {
                dialog.dismiss();										

                String[] res = jsonStr.split("\\|");
                // Success clears every piece of pending-reversal state, so Submit starts a new
                // card read next time.
                if (res[0].equalsIgnoreCase("00")){
                	SaveUtils.saveReversalTags("PREFERENCE",EMISale.this,"REVERSALTAGS",null);
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("responseCode", null);
                    editor.commit();
                    SaveUtils.saveReversal("PREFERENCE",EMISale.this,"REVERSAL",null);	
                    createAlertForReversal("Reversal successful");
                }else{
                	
                    createAlertForReversal("Reversal failed");
                } 
            } catch (Exception e) {

            }

        }
    }
	/**
	 * Same dialog layout as cancelDialog, used for the reversal outcome. Ok finishes the activity
	 * whether the reversal succeeded or failed.
	 */
	void createAlertForReversal(String msgTitle) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				EMISale.this,AlertDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder.setCancelable(false);
		Typeface hero = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		TextView msg = new TextView(EMISale.this);
		msg.setText(msgTitle);
		msg.setTextColor(Color.parseColor("#000000"));
		msg.setPadding(10, 28, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(15);
		alertDialogBuilder.setView(msg);
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				EMISale.this.finish();	
				}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();


		alertDialog.show();	
	}
	
	
	/**
	 * Account choices for Maestro contact reads, listed in this order. The tapped label is kept in
	 * selectedOption.
	 */
	String[] arrayOfIdentifier = {"Savings", "Current", "Credit"};
	String selectedOption;

	/**
	 * Asks for an account type before the EMI lookup. The close icon is hidden and outside touches
	 * do not close the dialog, so a row tap is the way forward.
	 */
	private void selectOption(Context mContext) {
		final Dialog optionDialog = new Dialog(mContext);
		optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
		optionDialog.setCanceledOnTouchOutside(false);
		TextView identifierDialogTitle = (TextView) optionDialog.findViewById(R.id.identifierDialogTitle);
		identifierDialogTitle.setText("Select Account");
		ImageView identifierCancelDialog = (ImageView) optionDialog.findViewById(R.id.identifierCancelDialog);
		// With the icon hidden, its click listener below is never reached by a tap.
		identifierCancelDialog.setVisibility(View.GONE);
		identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				optionDialog.dismiss();
			}
		});
		ListView listOfIdentifier = (ListView) optionDialog.findViewById(R.id.listOfIdentifier);
		CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
		listOfIdentifier.setAdapter(customAccountAdapter);
		listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// getItem returns the array string itself, so toString() gives back the tapped
				// label.
				selectedOption = adapterView.getItemAtPosition(i).toString();
				Log.e("ACCOUNT", "" + selectedOption);
				new AsyncEMICalculation(terminal_id, merchant_id,
						amount,
						"mPOS_"+SwingCardActivity.whichCardOption,
						getResources().getString(R.string.app_verno)
				).execute();
				optionDialog.dismiss();
			}
		});
		optionDialog.show();
	}

	/**
	 * Adapter over a fixed string array. Its count is the array length, and each item id is simply
	 * the row position.
	 */
	public static class CustomAccountAdapter extends BaseAdapter {
		String[] transationsList;
		private class ViewHolder {
			TextView txtAccount;
		}
		public CustomAccountAdapter(Context mContext, String[] transationsList) {
			this.transationsList = transationsList;
			this.mContext = mContext;
		}

		Context mContext;


		@Override
		public int getCount() {
			return transationsList.length;
		}

		@Override
		public Object getItem(int position) {
			return transationsList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates account_item_view only when no recycled row is given, and keeps its TextView in
		 * a ViewHolder tag. Reused rows therefore skip findViewById and just get their text
		 * replaced.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.account_item_view, null);
				holder = new ViewHolder();
				holder.txtAccount = (TextView) convertView.findViewById(R.id.txtAccount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.txtAccount.setText(""+ transationsList[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	/**
	 * Fetches EMI offers for the amount and opens the bank picker. The reply is JSON that Gson
	 * maps onto EMISaleItem, and each bank's name and code are appended in reply order. This keeps
	 * the bank dialog's row positions in line with objBankList.
	 */
	public class AsyncEMICalculation extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {


		private ProgressDialog dialog;

		String terminal_id, merchant_id, txn_amt,platform_type,app_ver;

		public AsyncEMICalculation(String terminal_id, String merchant_id, String txn_amt,String platform_type,String app_ver) {
			this.terminal_id = terminal_id;
			this.merchant_id = merchant_id;
			this.txn_amt = txn_amt;
			this.platform_type = platform_type;
			this.app_ver = app_ver;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = new ProgressDialog(EMISale.this, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setMessage("Processing...");
				dialog.show();
				dialog.setCancelable(false);
			} catch (Exception e) {
			}

		}

		@Override
		protected java.lang.Void doInBackground(java.lang.Void... arg0) {
			try {

				HttpClient1 hp = new HttpClient1();

				Log.e("CASH-ATPOS PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + txn_amt+ "|" + platform_type+ "|" + app_ver);
				// The payload is terminal, merchant, amount, platform and app version, joined by
				// "|" and sent under getEMIdetails. The reply lands in the shared request_response
				// field.
				request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + txn_amt + "|" + platform_type + "|" + app_ver, "getEMIdetails");

				Log.e("GetEMIdetails Response: ", "> " + request_response);

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);

				// The reply is handled only while this task's progress dialog is still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();

					// A sample of the reply's shape, as EMISaleItem reads it; the server's reply is used
					String sampleResponse = "{\n" +
							"\t\"sres\": {\n" +
							"\t\t\"bank\": [{\n" +
							"\t\t\t\"name\": \"ICICI\",\n" +
							"\t\t\t\"bankCode\": \"3\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4086.98\",\n" +
							"\t\t\t\t\"interestamount\": \"260.93\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12260.93\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2076.51\",\n" +
							"\t\t\t\t\"interestamount\": \"459.09\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12459.09\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1406.59\",\n" +
							"\t\t\t\t\"interestamount\": \"659.34\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12659.34\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1071.81\",\n" +
							"\t\t\t\t\"interestamount\": \"861.69\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12861.69\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"18 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"5\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"748.62\",\n" +
							"\t\t\t\t\"interestamount\": \"1475.11\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13475.11\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"AXIS BANK\",\n" +
							"\t\t\t\"bankCode\": \"2\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4080.27\",\n" +
							"\t\t\t\t\"interestamount\": \"240.80\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12240.80\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"12.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2070.58\",\n" +
							"\t\t\t\t\"interestamount\": \"423.48\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12423.48\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"12.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1406.59\",\n" +
							"\t\t\t\t\"interestamount\": \"659.34\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12659.34\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1071.81\",\n" +
							"\t\t\t\t\"interestamount\": \"861.69\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12861.69\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"HSBC\",\n" +
							"\t\t\t\"bankCode\": \"7\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4083.62\",\n" +
							"\t\t\t\t\"interestamount\": \"250.86\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12250.86\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"12.50%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2073.55\",\n" +
							"\t\t\t\t\"interestamount\": \"441.28\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12441.28\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"12.50%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1409.45\",\n" +
							"\t\t\t\t\"interestamount\": \"685.07\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12685.07\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.50%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1074.62\",\n" +
							"\t\t\t\t\"interestamount\": \"895.49\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12895.49\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.50%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"18 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"5\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"740.17\",\n" +
							"\t\t\t\t\"interestamount\": \"1323.12\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13323.12\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.50%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"24 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"6\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"581.84\",\n" +
							"\t\t\t\t\"interestamount\": \"1964.15\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13964.15\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"STANDARD CHARTERED\",\n" +
							"\t\t\t\"bankCode\": \"6\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4086.98\",\n" +
							"\t\t\t\t\"interestamount\": \"260.93\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12260.93\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2076.51\",\n" +
							"\t\t\t\t\"interestamount\": \"459.09\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12459.09\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1412.31\",\n" +
							"\t\t\t\t\"interestamount\": \"710.82\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12710.82\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"14.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1077.45\",\n" +
							"\t\t\t\t\"interestamount\": \"929.34\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12929.34\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"14.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"RBL Bank\",\n" +
							"\t\t\t\"bankCode\": \"B\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4086.98\",\n" +
							"\t\t\t\t\"interestamount\": \"260.93\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12260.93\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2076.51\",\n" +
							"\t\t\t\t\"interestamount\": \"459.09\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12459.09\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1406.59\",\n" +
							"\t\t\t\t\"interestamount\": \"659.34\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12659.34\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1071.81\",\n" +
							"\t\t\t\t\"interestamount\": \"861.69\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12861.69\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"18 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"5\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"737.37\",\n" +
							"\t\t\t\t\"interestamount\": \"1272.68\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13272.68\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"CITI BANK\",\n" +
							"\t\t\t\"bankCode\": \"5\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4086.98\",\n" +
							"\t\t\t\t\"interestamount\": \"260.93\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12260.93\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2076.51\",\n" +
							"\t\t\t\t\"interestamount\": \"459.09\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12459.09\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1418.05\",\n" +
							"\t\t\t\t\"interestamount\": \"762.42\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12762.42\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1083.10\",\n" +
							"\t\t\t\t\"interestamount\": \"997.20\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12997.20\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"INDUSIND BANK\",\n" +
							"\t\t\t\"bankCode\": \"4\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4086.98\",\n" +
							"\t\t\t\t\"interestamount\": \"260.93\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12260.93\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2076.51\",\n" +
							"\t\t\t\t\"interestamount\": \"459.09\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12459.09\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1406.59\",\n" +
							"\t\t\t\t\"interestamount\": \"659.34\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12659.34\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1071.81\",\n" +
							"\t\t\t\t\"interestamount\": \"861.69\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12861.69\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"13.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"18 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"5\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"748.62\",\n" +
							"\t\t\t\t\"interestamount\": \"1475.11\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13475.11\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"24 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"6\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"581.84\",\n" +
							"\t\t\t\t\"interestamount\": \"1964.15\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13964.15\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}, {\n" +
							"\t\t\t\"name\": \"KOTAK BANK\",\n" +
							"\t\t\t\"bankCode\": \"8\",\n" +
							"\t\t\t\"tenure\": [{\n" +
							"\t\t\t\t\"type\": \"3 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"1\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"4080.27\",\n" +
							"\t\t\t\t\"interestamount\": \"240.80\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12240.80\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"12.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"6 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"2\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"2070.58\",\n" +
							"\t\t\t\t\"interestamount\": \"423.48\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12423.48\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"12.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"9 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"3\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1412.31\",\n" +
							"\t\t\t\t\"interestamount\": \"710.82\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12710.82\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"14.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"12 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"4\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"1077.45\",\n" +
							"\t\t\t\t\"interestamount\": \"929.34\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"12929.34\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"14.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"18 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"5\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"748.62\",\n" +
							"\t\t\t\t\"interestamount\": \"1475.11\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13475.11\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}, {\n" +
							"\t\t\t\t\"type\": \"24 Months\",\n" +
							"\t\t\t\t\"tenureCode\": \"6\",\n" +
							"\t\t\t\t\"transactionAmount\": \"12000.00\",\n" +
							"\t\t\t\t\"emiamount\": \"581.84\",\n" +
							"\t\t\t\t\"interestamount\": \"1964.15\",\n" +
							"\t\t\t\t\"totalAmountIncludingInterestpayable\": \"13964.15\",\n" +
							"\t\t\t\t\"cashbackType\": \"NA\",\n" +
							"\t\t\t\t\"cashbackRate\": \"NA\",\n" +
							"\t\t\t\t\"cashbackAmount\": \"0.00\",\n" +
							"\t\t\t\t\"isCs\": {\n" +
							"\t\t\t\t\t\"flag\": \"Yes\",\n" +
							"\t\t\t\t\t\"processingFee\": \"0.00%\",\n" +
							"\t\t\t\t\t\"interestRate\": \"15.00%\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isCtx\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t},\n" +
							"\t\t\t\t\"isMs\": {\n" +
							"\t\t\t\t\t\"flag\": \"No\",\n" +
							"\t\t\t\t\t\"processingFee\": \"\",\n" +
							"\t\t\t\t\t\"interestRate\": \"\"\n" +
							"\t\t\t\t}\n" +
							"\t\t\t}]\n" +
							"\t\t}]\n" +
							"\t}\n" +
							"}";

					// The bank-name and tenure-label lists start empty for each lookup, so only
					// this reply's offers are listed.
					list.clear();
					tenure_list.clear();

					strJson = request_response;
					// A null reply skips parsing, and no bank dialog opens.
					if (strJson != null) {
						try {

							Gson gson = new Gson();
							try {
								// The reply is read back as UTF-8 bytes through a Reader for Gson.
								// A malformed reply, or one without sres or bank, throws into the
								// outer catch, which prints the stack trace, and no dialog
								// appears.
								Reader reader = new InputStreamReader(new ByteArrayInputStream(request_response.getBytes("UTF-8")));
								// The TypeToken gives Gson the EMISaleItem type to fill.
								java.lang.reflect.Type Collectiontype = new TypeToken<EMISaleItem>() {
								}.getType();
								objProfileDetailList = gson.fromJson(reader, Collectiontype);
								objBankList = objProfileDetailList.getSres().getBank();

								Log.e("Json Data", "" + objProfileDetailList.toString());
								// Name and code are appended together, so position n in list and
								// in bankcodeList refers to objBankList's entry n.
								for (Bank name : objBankList) {
									Log.e("Bank name \n", "" + name.getName());
									bankcodeList.add(name.getBankCode());
									list.add(name.getName());

									}

								// The bank dialog opens only after every bank has been listed.
								showBankDialog(list);
							} catch (UnsupportedEncodingException e) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					}

		}

	}
	/** The EMI terms picked, as Receipt shows them for an EMI_SALE. */
	private void putEmiTerms(Bundle b) {
		// Copies the tapped bank's name, the tenure label, the cashback rate and amount, and the
		// isCs interest rate. selectedTenure must be set, so this runs only after the tenure
		// dialog.
		b.putString("bank_name", strSelectedBank);
		b.putString("tenure_name", selectedTenure.getType());
		b.putString("mer_cashback_rate", selectedTenure.getCashbackRate());
		b.putString("mer_cashback_amt", selectedTenure.getCashbackAmount());
		b.putString("rate_of_interest", selectedTenure.getIsCs().getInterestRate());
	}

	/**
	 * Lists bank names. A tap copies that bank's tenures into tenureArrayList and their labels
	 * into tenure_list, records the bank code and name, and opens the tenure picker. The row
	 * position indexes objBankList directly, so bankList must be in the same order, as
	 * AsyncEMICalculation builds it.
	 */
	public void showBankDialog(ArrayList<String> bankList) {
		bankDialog = new Dialog(this);
		bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bankDialog.setContentView(R.layout.dialog_operator_circle_slection);
		final ImageView identifierCancelDialog = (ImageView) bankDialog.findViewById(R.id.identifierCancelDialog);
		final TextView identifierDialogTitle = (TextView) bankDialog.findViewById(R.id.identifierDialogTitle);
		final ListView listOfIdentifier = (ListView) bankDialog.findViewById(R.id.listOfIdentifier);
		identifierDialogTitle.setText("Select Bank");
		identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bankDialog.dismiss();
			}
		});
		// Rows use list_row with the label placed in list_item.
		final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_row, R.id.list_item, bankList);
		listOfIdentifier.setAdapter(adapter);
		listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// The Tenure objects for the tapped bank, which the tenure dialog indexes by row
				// position.
				tenureArrayList = objBankList.get(position).getTenure();

				for (Tenure name : tenureArrayList) {
					Log.e("Tenure name \n", "" + name.getType());
					tenure_list.add(name.getType());
					tenurecodeList.add(name.getTenureCode());

				}
				// Code and name are stored before the tenure dialog opens, because the sale
				// request and the receipt read them later.
				strSelectedBankCode = objBankList.get(position).getBankCode();
				strSelectedBank = objBankList.get(position).getName();
				Log.e("Selected bank Code",strSelectedBankCode);
				showTenureDialog(tenure_list);
				bankDialog.dismiss();

			}
		});
		bankDialog.show();
	}

	/**
	 * Kept as a field so the click listeners inside showBankDialog can close it.
	 */
	Dialog bankDialog;


	/**
	 * Lists tenure labels. A tap closes the dialog, stores the tenure code and the Tenure object,
	 * and starts card validation for the chosen bank and tenure.
	 */
	public void showTenureDialog(ArrayList<String> tenureList) {


		TenureDialog = new Dialog(this);
		TenureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TenureDialog.setContentView(R.layout.dialog_operator_circle_slection);
		final ImageView identifierCancelDialog = (ImageView) TenureDialog.findViewById(R.id.identifierCancelDialog);
		final TextView identifierDialogTitle = (TextView) TenureDialog.findViewById(R.id.identifierDialogTitle);
		final ListView listOfIdentifier = (ListView) TenureDialog.findViewById(R.id.listOfIdentifier);
		identifierDialogTitle.setText("Select Tenure");
		identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TenureDialog.dismiss();
			}
		});
		final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_row, R.id.list_item, tenureList);
		listOfIdentifier.setAdapter(adapter);
		listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes before validation starts, so only the task's progress dialog
				// is showing while the request runs.
				TenureDialog.dismiss();
				// selectedTenure must be set here, because CashAtPosRequest and putEmiTerms both
				// read it after validation.
				strSelectedTenureCode = tenureArrayList.get(position).getTenureCode();
				selectedTenure = tenureArrayList.get(position);
				Log.e("Selected tenure",strSelectedTenureCode);
				// Validation is sent with the masked PAN from request 1's result and the platform
				// string, for example "mPOS_CHIP" when the read mode is CHIP.
				new AsyncValidateCard(masked_pan,strSelectedBankCode,strSelectedTenureCode,"mPOS_"+SwingCardActivity.whichCardOption,
						getResources().getString(R.string.app_verno)
				).execute();
			}
		});
		TenureDialog.show();
	}


	/**
	 * Checks the card against the chosen bank and tenure and, on success, sends the sale. Only a
	 * reply of "true", in any letter case, starts CashAtPosRequest. Any other non-null reply is
	 * shown as a message and the flow stops there, and a null reply does nothing.
	 */
	public class AsyncValidateCard extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {


		private ProgressDialog dialog;

		String card_no, bank_code, tenure_code,platform_type,app_ver;

		public AsyncValidateCard(String card_no, String bank_code, String tenure_code,String platform_type,String app_ver) {
			this.card_no = card_no;
			this.bank_code = bank_code;
			this.tenure_code = tenure_code;
			this.platform_type = platform_type;
			this.app_ver = app_ver;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = new ProgressDialog(EMISale.this, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setMessage("Processing...");
				dialog.show();
				dialog.setCancelable(false);
			} catch (Exception e) {
			}

		}

		@Override
		protected java.lang.Void doInBackground(java.lang.Void... arg0) {
			try {


				HttpClient1 hp = new HttpClient1();

				Log.e("CASH-ATPOS PARAMS: ", "> " + card_no + "|" + bank_code + "|" + tenure_code+ "|" + platform_type+ "|" + app_ver);
				// The payload is masked PAN, bank code, tenure code, platform and app version,
				// joined by "|" and sent under ValidateCard.
				request_response = hp.getDataFromUrl(card_no + "|" + bank_code + "|" + tenure_code + "|" + platform_type + "|" + app_ver, "ValidateCard");

				Log.e("ValidateCard Response: ", "> " + request_response);


			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);

				// As in the EMI task, the reply is handled only while the progress dialog is
				// showing.
				if (dialog.isShowing()) {
					dialog.dismiss();

					// The validation result is taken from the server response
					strJson = request_response;
					if (strJson != null) {
							if (strJson.equalsIgnoreCase("true")) {
								// The sale is built from the fields set by request 1's result.
								// emv_tags goes in as the ICC data, getCardType supplies the
								// scheme, and additional data is sent as an empty string.
								new CashAtPosRequest(terminal_id,
										merchant_id,
										masked_pan,
										amount,
										tip,
										Systrace, TimeDate,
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
										emvCVMR,
										"",
										"mPOS_"+SwingCardActivity.whichCardOption,
										getResources().getString(R.string.app_verno)
								).execute();
							} else {
								// The server's reply text is shown as is, and the user stays on
								// this screen.
								ConstantDeclaration.showMessageDialog(EMISale.this, strJson);
							}

					}

				}
		}
	}
	/**
	 * Only the root layout registers this listener, so a tap outside the inputs hides the
	 * keyboard.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.mainLayout:
				ConstantDeclaration.hideKeyboard(EMISale.this);
				break;
			default:
				break;
		}
		
	}

	/**
	 * Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can apply
	 * its fonts to this activity's views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

}
