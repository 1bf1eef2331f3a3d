/*
 * Runs a card sale screen: Submit checks the entered amount and opens SwingCardActivity, and
 * onActivityResult routes each result by request code to server calls, issuer-script writes,
 * reversals or the receipt and signature screens. SaleTransactionRequest and getOrderIDService
 * share the request_response field and set other fields that later steps read, such as rrn,
 * auth_code, stan and emv_tags. A "REVERSAL" flag and a "REVERSAL_DATA" record in the "PREFERENCE"
 * store mark a sale awaiting reversal. While that flag is set, Submit resends the reversal instead
 * of starting a sale. The Systrace and Invoice counters in the default preferences advance after
 * most finished attempts.
 */
package com.zalnetor;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.LastTransactionUpdateTable;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.telrero.SwingCardActivity;
import com.telrero.device.Device;
import com.telrero.utils.ClsGetCardType;
import com.telrero.view.dialog.CustomAlertDialog;
import com.selneno.utils.ConnectionDetector;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.Card;
import com.velneza.functions.CardType;
import com.velneza.functions.SaveUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Date;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The Activity is its own click listener for the background layout and the home button; onClick
 * tells them apart by view id.
 */
public class Sale extends Activity implements OnClickListener{

	/**
	 * The TextWatcher added in init keeps this text in the form digits, locale separator, two
	 * digits. Submit reads it and swaps ',' for '.' before any parsing.
	 */
	private EditTextAlwaysLast tv_amount;
	private TextView tv_tip;
	/**
	 * Submit always sets tip to "000000", and getOrderIDService does the same. request_response is
	 * written by both AsyncTasks and read in their onPostExecute, and case 2 sends it as the last
	 * field of a reversal.
	 */
	private String amount, tip, request_response, bt_address;
	/**
	 * Comes from the launching intent's "parameters" extra. checkupperlimit reads indexes 1 to 5
	 * as numbers, and a "-1" at index 1, 2 or 3 switches off that index's check.
	 */
	private String[] parameters;
	private String masked_pan, card_holder_name, bt_printeraddress, emv_tags;
	/**
	 * These start empty, and case 1 resets any missing one to "" so they can be joined into
	 * request strings and compared without null checks.
	 */
	private String emvTSI="", emvTVR="", emvCVMR="", emvAPPLName="", emvAID="", emvTc="";
	/**
	 * Filled from a pipe-separated server reply. Each one is null when the reply has too few
	 * fields.
	 */
	private String date=null, time=null, rrn=null, issuerScript = null;
	/**
	 * Static, so other classes can read the latest approval's values without a Sale instance; each
	 * approved reply overwrites them.
	 */
	public static String auth_code=null, stan=null;
	private SharedPreferences preference;
	/**
	 * Created once in init from preference. Several paths stage putString calls on it and rely on
	 * a later commit in the same path to write them.
	 */
	SharedPreferences.Editor editor;
	RelativeLayout mainLayout;
	TextView imageView1,tvAdditionalData;
	Activity activity;
	Pattern regex;
	Pattern regexPaste;
	public static String additional_data;
	public static String SE_Number;
	String merchant_name,location,city,batch_no,Systrace;
	Intent i;
	private Card card;
	/**
	 * Submit sets "NORMAL" and getOrderIDService sets "ORDERID". Case 1 reads it to choose between
	 * the typed amount and orderid_amount, and between the additional data and the whole order
	 * reply.
	 */
	String whichOptionCall=null;
    private String strCardName,terminal_id, merchant_id, Internalnal_Card;
    /**
     * Card-reader values copied from the case 1 result bundle. selectOption reuses them for the
     * Maestro request.
     */
    String pin_block = null, ksn,track_data,TimeDate,TimeDate1,str_track_data,str_ksn;
	EditText etdAdditionalData;
	LastTransactionUpdateTable lastTransactionUpdateTable;
    LinearLayout llAddData;
    /**
     * orderid_amount is field 3 of the '$'-separated order reply, and orederid_additional_data is
     * that whole reply. strWhatHappn becomes "YES" once a doPurchase reply is approved, and case 3
     * uses it to choose between a reversal and a plain failure record.
     */
    String orderid_amount,orederid_additional_data,strWhatHappn;
	public static String whichCardVersion = null;
    DecimalFormat df;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
	String strOfflineFalied = null;
    ClsRippleView btnSubmit,btnSubmit_2;
	int reversal_counter=0;
	RelativeLayout homeButton;
	/**
	 * Request code used by openPaxActivty. The result arrives in the CODE_PAX_RESULT case of
	 * onActivityResult with ready-parsed sale and EMV lists.
	 */
	final  int CODE_PAX_RESULT=10;
	private static final int KEY_BOARD_OK = 2;
	/**
	 * Taken from the reader result's "isOfflineTrans" extra. A value of "YES" sends a result that
	 * has no PIN block to SendReceiptToCustomer instead of CaptureSignature.
	 */
	private String mIsOfflineTransaction="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_screen);

		homeButton = findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);

		// The table is opened once here and stays open, because the update and insert calls in
		// case 3 and in SaleTransactionRequest reuse this instance.
		lastTransactionUpdateTable =new LastTransactionUpdateTable(this);
		lastTransactionUpdateTable.open();

		card=new Card();
		df =new DecimalFormat("0.00");
	    df.setMaximumFractionDigits(2);
		// init must run before the Submit listener can fire, because it loads preference, the
		// terminal and merchant values, and the amount watcher that the listener depends on.
		init();

        btnSubmit=findViewById(R.id.BSubmit);
        btnSubmit.setOnClickListener(new OnClickListener() {

        	@Override
        	public void onClick(View v) {

        		// Normalises the decimal separator so parsing works in every locale, e.g. "12,50"
        		// typed under a comma locale becomes "12.50" for validateamntSale and
        		// Float.parseFloat.
        		amount =tv_amount.getText().toString().trim().replace(',', '.');
        		tip ="000000";

        		if(tip.equalsIgnoreCase("")){
        			tip ="000000";
        		}
        		Log.d("","validation:"+BasicFunctions.validateamntSale(amount));

        		// A non-null REVERSAL value means an earlier sale was left awaiting reversal. The
        		// button then only resends that reversal, and no new sale starts until the flag is
        		// cleared to null.
        		if(SaveUtils.getReversal("PREFERENCE",Sale.this,"REVERSAL",null)!= null){
					Log.e("PinpadDemo","Error");
					Log.e("REVERSAL 2","REVERSAL 2");
					// REVERSAL_DATA holds nine pipe-separated fields: terminal, merchant, masked
					// PAN, rrn, card option, app version, reversal tags, tag values and a response
					// text. Each index re-reads and re-splits the stored string. Too few fields
					// make an index throw, which the catch below only prints.
					if(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE",Sale.this, "REVERSAL_DATA", null) != null){
						try {
							if(BasicFunctions.isInternetAvailable(Sale.this)){
								// executeOnExecutor exists only from API 11, so older devices fall
								// back to execute(). Both paths pass the same nine stored fields,
								// with "Sale" as the caller name.
								if (Build.VERSION.SDK_INT >= 11) {
									new ReversalService(	com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this, "REVERSAL_DATA", null).split("\\|")[0],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[1],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[2],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[3],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[4],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[5],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[6],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[7],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE",Sale.this,"REVERSAL_DATA", null).split("\\|")[8],
											Sale.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ReversalService(	com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this, "REVERSAL_DATA", null).split("\\|")[0],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[1],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[2],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[3],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[4],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[5],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[6],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", Sale.this,"REVERSAL_DATA", null).split("\\|")[7],
											com.selneno.utils.SaveUtils.getReversalData("PREFERENCE",Sale.this,"REVERSAL_DATA", null).split("\\|")[8],
											Sale.this, "Sale").execute();
								}
							} else {
								showMessageDialog(Sale.this,getResources().getString(R.string.net_connection_unavailable));
							}
						} catch (Exception e) { e.printStackTrace(); }
					}
				} else {
					// When ADDITIONAL_DATA is "1", init shows the extra box. Its trimmed text must
					// be exactly 10 characters before the amount checks run, and the error text
					// calls it a mobile number.
					if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", Sale.this,"ADDITIONAL_DATA","").equalsIgnoreCase("1")){
						// Compares the raw field text with "0.00". openPaxActivty also refuses
						// "0.00" or an empty amount without showing any message.
						if(tv_amount.getText().toString().equals("0.00")){
							ConstantDeclaration.showMessageDialog(Sale.this,getResources().getString(R.string.enter_valid_amount));
						}else if(etdAdditionalData.getText().toString().trim().length() != 10){
							ConstantDeclaration.showMessageDialog(Sale.this,"Enter valid mobile no");
						} else {
							// The value is kept in the static field and in the "PREFERENCE" store
							// before the amount checks, so it is saved even when a later check
							// rejects the sale.
							additional_data = etdAdditionalData.getText().toString();
							com.selneno.utils.SaveUtils.saveAdditionalDataValue("PREFERENCE", Sale.this, "ADDITIONAL_DATA_VALUE", additional_data);
							// Checks run in this order: amount format, configured limits, then tip
							// against a tenth of the amount. Only when all three pass does the
							// card screen open.
							if(BasicFunctions.validateamntSale(amount))
							{
								if(checkupperlimit()){
									if(checktipamount(amount, tip)){
										// Marks this as a typed-amount sale, so if the card result
										// comes back under request code 1, case 1 sends amount and
										// additional_data rather than the order-ID values.
										whichOptionCall="NORMAL";

										openPaxActivty();
									}
									else{
										ConstantDeclaration.showMessageDialog(Sale.this, getResources().getString(R.string.tip_amount_exceed));
									}
								}
								else{
									ConstantDeclaration.showMessageDialog(Sale.this, getResources().getString(R.string.amount_exceed));
								}
							}
							else
							{
								ConstantDeclaration.showMessageDialog(Sale.this, getResources().getString(R.string.invalid_amount));
							}
						}
					} else {
						// Same check chain as above, without the additional-data step.
						if(tv_amount.getText().toString().equals("0.00")){
							ConstantDeclaration.showMessageDialog(Sale.this,getResources().getString(R.string.enter_valid_amount));
						} else {
							if(BasicFunctions.validateamntSale(amount))
							{
								if(checkupperlimit()){
									if(checktipamount(amount, tip)){
										whichOptionCall="NORMAL";

										openPaxActivty();
									}else{
										ConstantDeclaration.showMessageDialog(Sale.this, getResources().getString(R.string.tip_amount_exceed));
									}
								}else{
									ConstantDeclaration.showMessageDialog(Sale.this, getResources().getString(R.string.amount_exceed));
								}
							}else{
								ConstantDeclaration.showMessageDialog(Sale.this, getResources().getString(R.string.invalid_amount));
							}
						}
					}
				}
        	}
        });
        
       
        // When the ORDER_ID setting is "1", the order-ID prompt opens straight away. That path
        // skips Submit and goes through getOrderIDService to request code 1.
        if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", Sale.this,"ORDER_ID","").equalsIgnoreCase("1")){
			showIfOrderIDAvailableDialog();
        }
	}
	/**
	 * Adds one to the stored "Systrace" and writes it back. For example, a stored "000041" parses
	 * to 41, becomes "42", and is passed to PaddString with "0" and width 6. A non-numeric stored
	 * value makes parseInt throw.
	 */
	void incrementStan() {
		String temp = String.valueOf(Integer.parseInt(preference.getString("Systrace", "0")) + 1);
		// This local Systrace hides the field, so the field keeps the value that onActivityResult
		// read at its start.
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Systrace: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor .putString("Systrace", Systrace);
		// commit writes synchronously, so the next onActivityResult reads the advanced number.
		editor.commit();
	}

	/**
	 * Same steps as incrementStan, applied to the "Invoice" key.
	 */
	void incrementInvoice() {
		String temp = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0"))+1);
		String Systrace = BasicFunctions.PaddString(temp, "0", 6, true);
		Log.d("Zalnetor", "Invoice: " + Systrace);
		SharedPreferences.Editor editor = preference.edit();
		editor .putString("Invoice", Systrace);
		editor.commit();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b;
		String response;
		boolean fallback = false;

		// Takes a snapshot of the counter at the start of each result. Requests and the stored
		// "emv_stan" use this value even after incrementStan advances the stored one during the
		// same call.
		Systrace = preference.getString("Systrace", "0");
		// The invoice number is read here and appended as the last field of data_to_encrypt.
		String invoice = preference.getString("Invoice", "0");
		preference.getString("IEK","");

		// Request code 10 comes from openPaxActivty, 1 from the order-ID card read, and 3 from the
		// issuer-script write started with startActivityForResult. Code 2 carries a pipe-separated
		// reply in its "result" extra.
		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				// Both formats use Locale.US so the digits stay ASCII. For example, 14:05:09
				// formats as "140509" with the second pattern.
				SimpleDateFormat datetime = new SimpleDateFormat("MMdd", Locale.US);
				SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss", Locale.US);
				Date d = new Date();
				Date d1 = new Date();
				// This local tip hides the field. The hex form is what case 1 sends as the tip,
				// while the field keeps the plain "000000".
				String tip = BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(this.tip).getBytes());
				Bundle bundle  = data.getExtras();
				masked_pan = bundle.getString("masked_pan");
				card_holder_name = bundle.getString("cardHolderName");
				// isPinEntered is a static on SwingCardActivity. Setting it here lets later
				// screens read whether a PIN was entered.
				SwingCardActivity.isPinEntered = bundle.getBoolean("isPinEntered");
				strCardName = bundle.getString("cardType");
				Log.e("CARD TYPE",""+strCardName);
				Log.e("IS PIN",""+SwingCardActivity.isPinEntered);
				ksn = bundle.getString("ksn");
				str_ksn = bundle.getString("ksn");
				track_data = bundle.getString("track_data");
				str_track_data = bundle.getString("track_data");
				// Logs only the length, so no track contents reach the log.
				Log.e("TRACKDATA","length "+(track_data != null ? track_data.length() : 0));
				pin_block = bundle.getString("pin_block");
				emv_tags = bundle.getString("emv_tags");

				Log.e("EMV","length "+(emv_tags != null ? emv_tags.length() : 0));

				// A missing key makes getString return null rather than throw. The null checks
				// further down turn such values into "".
				try {
					emvAID = bundle.getString("emv_AID");
				} catch (Exception e) {
					emvAID ="";
				}
				Log.e("emvAID",""+emvAID);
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
				// A true fallback flag replaces emv_tags with the literal "fallback". Later
				// branches test for that word, or for "", to treat the card as not read by chip.
				fallback = bundle.getBoolean("fallback");
				Log.d("Swipeit","fallback"+fallback);
				if(emv_tags==null)
					emv_tags = "";
				if(fallback) {
					emv_tags = "fallback";
				}
				TimeDate = datetime.format(d);
				TimeDate1 = datetime1.format(d1);

				if(emvAID==null)
					emvAID="";
				if(emvAPPLName==null)
					emvAPPLName="";
				if(emvTSI==null)
					emvTSI="";
				if(emvTVR==null)
					emvTVR="";
				if(emvCVMR==null)
					emvCVMR="";
				if(emvTc==null)
					emvTc="";
				Log.d("Zalnetor", "Stan at request:"+Systrace);
				String plain_text ="";
				String data_to_encrypt ="";
				String icc_data ="";
				plain_text = masked_pan + terminal_id + "|";
				data_to_encrypt = merchant_id + "|"+ BasicFunctions.FormatAmntForS1(amount) + "|" + tip + "|" + Systrace + "|" + TimeDate + "|"+ ksn + "|" + track_data+ "|" + card_holder_name + "|"+ pin_block + "|" + emv_tags + "|" + emvAID + "|" + emvAPPLName + "|" + emvTVR + "|"+ emvTSI  + "|"+ invoice;

				cd = new ConnectionDetector(this);
				isInternetPresent = cd.isConnectingToInternet();
				// whichCardVersion is static, so other screens can read the scheme chosen for this
				// card.
				whichCardVersion=getCardType(masked_pan);
				// The extra box is read again here because case 1 can follow the order-ID path,
				// where Submit never ran.
				if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE", Sale.this,"ADDITIONAL_DATA","").equalsIgnoreCase("1")) {
					additional_data = etdAdditionalData.getText().toString();
					com.selneno.utils.SaveUtils.saveAdditionalDataValue("PREFERENCE", Sale.this, "ADDITIONAL_DATA_VALUE",additional_data);
				} else{
					additional_data ="";
				}

				// Contactless sales above the scheme limit in Login's array index 2 stop with a
				// message. Because && binds tighter than ||, each scheme is paired with its own
				// limit: a VISA card at "5000.00" against a limit of "2000" is refused. AMEX and
				// JCB are not checked here.
				if(SwingCardActivity.whichCardOption.equalsIgnoreCase("TAP")){
					if(getCardType(masked_pan).equalsIgnoreCase("VISA") && Float.parseFloat(amount) > Float.parseFloat(Login.visaLimit[2]) || getCardType(masked_pan).equalsIgnoreCase("MASTER") &&
						Float.parseFloat(amount)>Float.parseFloat(Login.masterLimit[2]) || getCardType(masked_pan).equalsIgnoreCase("MAESTRO") &&
						Float.parseFloat(amount)>Float.parseFloat(Login.meastroLimit[2]) ||
						getCardType(masked_pan).equalsIgnoreCase("RUPAY") && Float.parseFloat(amount)>Float.parseFloat(Login.rupayLimit[2])){
						ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.amount_exceed_contactless));
					}else{
					// Order-ID sales send the order amount and the whole order reply as additional
					// data. Otherwise the typed amount and the box contents are sent.
					if (whichOptionCall.equalsIgnoreCase("ORDERID")) {
						if (BasicFunctions.isInternetAvailable(this)) {
							if (Build.VERSION.SDK_INT >= 11) {
								// The platform field is "mPOS_" plus the reader option, e.g.
								// "mPOS_TAP", and the last argument is the app version string
								// resource.
								new SaleTransactionRequest(	terminal_id, merchant_id, masked_pan, orderid_amount, tip,
										Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
										emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan), emvCVMR,
										orederid_additional_data,
										"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new SaleTransactionRequest(terminal_id, merchant_id, masked_pan, orderid_amount, tip,
										Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
										emv_tags,emvAPPLName,  emvAID, emvTVR, emvTSI, getCardType(masked_pan),
										emvCVMR, orederid_additional_data,
										"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
							}
						} else {
							showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
						}
					} else {
						if (BasicFunctions.isInternetAvailable(Sale.this)) {
							if (Build.VERSION.SDK_INT >= 11) {
								new SaleTransactionRequest(	terminal_id, merchant_id, masked_pan, amount, tip,
										Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
										emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan),
										emvCVMR, additional_data,
										"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new SaleTransactionRequest(	terminal_id, merchant_id, masked_pan, amount, tip,
										Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
										emv_tags,	emvAPPLName, emvAID, emvTVR, emvTSI, getCardType(masked_pan),
										emvCVMR, additional_data,
										"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
							}
						} else {
							showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
						}
					}
				}
				} else {
				// getCardType returns "MAESTRO" for Maestro cards and for any unmatched card type,
				// so all of these open the account dialog. For them, the request is sent from the
				// dialog's item click.
				if(getCardType(masked_pan).equalsIgnoreCase("MAESTRO")){
					selectOption(this);
				} else {
				if (whichOptionCall.equalsIgnoreCase("ORDERID")) {
					if (BasicFunctions.isInternetAvailable(this)) {
						if (Build.VERSION.SDK_INT >= 11) {
							new SaleTransactionRequest(terminal_id, merchant_id, masked_pan, orderid_amount, tip,
									Systrace, TimeDate, TimeDate1, ksn, track_data,
									card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
									getCardType(masked_pan), emvCVMR, orederid_additional_data,
									"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new SaleTransactionRequest(terminal_id, merchant_id, masked_pan, orderid_amount, tip,
									Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name,
									pin_block, emv_tags,
									emvAPPLName,  emvAID, emvTVR, emvTSI,
									getCardType(masked_pan), emvCVMR, orederid_additional_data,
									"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).execute();
						}

					} else {
						showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
					}
				} else {
					if (BasicFunctions.isInternetAvailable(Sale.this)) {
						if (Build.VERSION.SDK_INT >= 11) {
							new SaleTransactionRequest(terminal_id, merchant_id, masked_pan, amount, tip, Systrace, TimeDate, TimeDate1, ksn, track_data,
									card_holder_name, pin_block, emv_tags, emvAPPLName, emvAID, emvTVR, emvTSI,
									getCardType(masked_pan), emvCVMR, additional_data,
									"mPOS_" + SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new SaleTransactionRequest( terminal_id, merchant_id, masked_pan, amount, tip, Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name,
									pin_block, emv_tags,  emvAPPLName,  emvAID,
									 emvTVR, emvTSI, getCardType(masked_pan), emvCVMR, additional_data,
									"mPOS_" + SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno)).execute();
						}
					} else {
						showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
					}
				}
			}
			}
			} else {
				// No server call is made and neither counter advances when the card read does not
				// return RESULT_OK.
				ConstantDeclaration.showMessageDialog(this, getResources().getString(R.string.transaction_failed));
			}
			break;
			// Result of the issuer-script write started with request code 3, from case 2 or from
			// SaleTransactionRequest.onPostExecute.
			case 3:
				// The "Failed" marker is cleared before the dialog so it affects only this one
				// result.
				if(strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")){
					strOfflineFalied = null;
					cancelDialog("Transaction Failed");
				}else {
					// The script write succeeded, so the receipt bundle is built from the fields
					// filled by the last approved reply.
					if (resultCode == RESULT_OK) {
						b = new Bundle();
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
						b.putString("emvTc",emvTc);
						b.putString("emvTVR", emvTVR);
						b.putString("batch_no", batch_no);
						b.putString("stan", stan);
						// The card type is looked up from the first six digits of the masked PAN,
						// so masked_pan needs at least six characters.
						b.putString("cardtype", ClsGetCardType.setCardType(
								getApplicationContext(), masked_pan.substring(0, 6)));
						b.putString("authcode", auth_code);
						b.putString("cardno", masked_pan);
						b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
						b.putString("tip", "0.0");
						b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
						// The later "tip" put replaces the "0.0" one above, so the bundle carries
						// the tip field's value.
						b.putString("tip", tip);
						// For example, amount "12.50" and tip "000000" parse to 12.5 and 0.0,
						// giving "12.5" for total_amount.
						b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
						b.putString("card_name", card_holder_name);
						b.putString("bt_address", bt_printeraddress);
						b.putString("CallFrom", "Sale");
						if (Internalnal_Card != null)
							b.putString("Internalnal_Card", Internalnal_Card.trim());
						else
							b.putString("Internalnal_Card", "");
						Log.e("PINBLOCK 2", "" + (pin_block != null && pin_block.length() != 0));
						Log.e("EMV_TAG 2", "" + emv_tags);

						// "fallback" is cleared to "" here so the next test treats the card as not
						// read by chip.
						if (emv_tags.equalsIgnoreCase("fallback"))
							emv_tags = "";

						// For chip reads, a CVMR value outside the five listed ones together with
						// a non-empty PIN block opens the receipt screen and marks the PIN as
						// entered. Every other chip case opens the signature screen. For other
						// reads, only the PIN block decides.
						if (!emv_tags.equalsIgnoreCase("")) {
							if (!emvCVMR.equals("00000011") && !emvCVMR.equals("00000101") && !emvCVMR.equals("00011110") && !emvCVMR.equals("01011110") && !emvCVMR.equals("00011111")) {
								if (pin_block != null && pin_block.length() !=0) {

									i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
									SwingCardActivity.isPinEntered = true;
								} else
									i = new Intent(getApplicationContext(), CaptureSignature.class);
							} else
								i = new Intent(getApplicationContext(), CaptureSignature.class);

						} else {
							if (!pin_block.equalsIgnoreCase("")) {

								i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else
								i = new Intent(getApplicationContext(), CaptureSignature.class);
						}
						b.putString("PINBLOCK", pin_block); // the printed receipt reads it
						b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
						i.putExtra("bundle", b);
						startActivity(i);

						Log.e("PinpadDemo", "rrn" + rrn);
						Log.e("PinpadDemo", "AID" + emvAID);
						Log.e("PinpadDemo", "APPLName" + emvAPPLName);
						Log.e("PinpadDemo", "TSI" + emvTSI);
						Log.e("PinpadDemo", "TVR" + emvTVR);

						// Stores the tags, rrn, counter snapshot and masked PAN of this sale in
						// the default preferences.
						this.editor.putString("emv_tags", emv_tags);
						this.editor.putString("emv_rrn", rrn);
						this.editor.putString("emv_stan", Systrace);
						this.editor.putString("emv_maskedpan", masked_pan);
						this.editor.commit();

					} else {
						try {
							// "YES" means the host approved the sale but the card write did not
							// succeed, so the approval is reversed. Any other value, including the
							// host's own decline text, is only recorded and shown.
							if(strWhatHappn.equals("YES")) {
								Log.e("","maskedpan"+masked_pan);
								try {
									// The response code comes from the returned Intent, or is null
									// when no Intent came back.
									this.editor.putString("responseCode", data != null ? data.getStringExtra("responseCode") : null);
								} catch (NullPointerException npe) {
									incrementInvoice();
									incrementStan();
									finish();
									return;
								}
								// The flag is set before the call, so if the reversal does not
								// complete, the next Submit finds it and resends from
								// REVERSAL_DATA.
								SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", "Sale");
								this.editor.putString("reversal_maskedpan", masked_pan);
								this.editor.commit();
								Log.e("REVERSAL 1","REVERSAL 1");
								// Writes the nine-field record that Submit splits. Here the last
								// field is the fixed approval text.
								com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", Sale.this, "REVERSAL_DATA",
										terminal_id + "|" + merchant_id + "|" +  masked_pan + "|" + rrn + "|" +
												SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) +
												"|" + SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " ") +
												"|" + SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " ") + "|" +
												"Approved or completed successfully");
								if (BasicFunctions.isInternetAvailable(Sale.this)) {
									if (Build.VERSION.SDK_INT >= 11) {
										new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
												SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
												SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
												SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " "),
												data != null ? data.getStringExtra("responseCode") : null, Sale.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
												SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
												SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
												SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " "),
												data != null ? data.getStringExtra("responseCode") : null, Sale.this, "Sale").execute();
									}
								} else {
									showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
								}
							}else{
								try{
									// Updates the row when the stored entry matches this terminal
									// id, otherwise inserts one. The quoted values such as "rrn"
									// and "email" are passed as literal text.
									String storedTerminalID =LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
									if(terminal_id.equals(storedTerminalID)){
										lastTransactionUpdateTable.updateEntry(terminal_id,"rrn","email","ph_num","SALE", BasicFunctions.formatAmountAsDecimal(amount),merchant_name,"card_no","auth_code","card_name",merchant_id,strWhatHappn);
									}else{
										lastTransactionUpdateTable.insertEntry(terminal_id,"rrn","email","ph_num","SALE", BasicFunctions.formatAmountAsDecimal(amount),merchant_name,"card_no","auth_code","card_name",merchant_id,strWhatHappn);
									}
									cancelDialog(strWhatHappn);
								} catch (Exception e) {}
							}
						} catch(Exception e) {

							// Any exception here shows the timeout message; for example, a
							// still-null strWhatHappn makes equals throw.
							cancelDialog(getResources().getString(R.string.timeout));
						}
					}
					// Both counters advance after every case 3 result except the "Failed" marker
					// path, and except the early-return path, which advances them itself.
					incrementStan();
					incrementInvoice();
				}
				break;
			case 2:
				response = data.getStringExtra("result");
				Log.d("Zalnetor", "Stan on response:"+Systrace);
				if (resultCode == RESULT_OK) {
					// Reply layout for this case: [0] response code, [1] date, [2] time, [3] rrn,
					// [4] stan, [5] issuer script, [6] batch. Each field is read in its own try,
					// so a three-field reply sets date and time and leaves rrn, stan, issuerScript
					// and batch_no null.
					String[] reply = response.split("\\|");
					// getResponseString turns the code into the text that the branches below
					// compare with "Approved or completed successfully".
					String responsestring = BasicFunctions.getResponseString(getApplicationContext(),reply[0]);
					try {
						issuerScript = reply[5];
					} catch (Exception e) {
						issuerScript = null;
					}
					try {
						date = reply[1];
						Log.d("PinpadDemo",date);
					} catch (Exception e) {
						date = null;
					}
							try {
								time = reply[2];
								Log.d("PinpadDemo",time);
							} catch (Exception e) {
								time = null;
							}
									try {
										rrn = reply[3];
										Log.d("PinpadDemo",rrn);
									} catch (Exception e) {
										rrn = null;
									}
											try {
												stan = reply[4];
												Log.d("PinpadDemo",stan);
											} catch (Exception e) {
												stan = null;
											}
													try {
														batch_no = reply[6];
														Log.d("PinpadDemo",batch_no);
													} catch (Exception e) {
														batch_no = null;
													}
							Log.e("PinpadDemo",emv_tags);
							// Approved chip sales first send the tags, issuer script and response
							// code back to the card as Type 99. The receipt then comes from case 3
							// when that write returns.
							if( !emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback")
									&& responsestring.equalsIgnoreCase("Approved or completed successfully")){
								Log.d("Zalnetor","Write Issuer script to ICC");
								Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
								my.putExtra("Type", 99);
								my.putExtra("bt_address", bt_address);
								my.putExtra("tags", emv_tags);
								my.putExtra("OFFLINE_PROCESSING", false);
								my.putExtra("issuerScript", issuerScript);
								my.putExtra("issuerResponseCode", reply[0]);
								startActivityForResult(my,3);
							} else {
								// Approved sales without chip data clear the reversal flag and go
								// straight to the signature screen.
								if(responsestring.equalsIgnoreCase("Approved or completed successfully")) {

									incrementInvoice();
									this.editor.commit();
									SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", null);
									Log.e("PinpadDemo","rrn" + rrn);
									Log.e("PinpadDemo","AID" + emvAID);
									Log.e("PinpadDemo","APPLName" + emvAPPLName);
									Log.e("PinpadDemo","TSI" + emvTSI);
									Log.e("PinpadDemo","TVR" + emvTVR);

									b = new Bundle();
									b.putString("merchant_name",
											merchant_name);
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
									b.putString("cardtype",
											ClsGetCardType.setCardType(
													getApplicationContext(), masked_pan.substring(0, 6)));
									b.putString("authcode", auth_code);
									b.putString("cardno", masked_pan);
									b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
									b.putString("tip",tip);
									b.putString("total_amount",String.valueOf(Float.parseFloat(amount)  + Float.parseFloat(tip)));
									b.putString("card_name", card_holder_name);
									b.putString("bt_address", bt_printeraddress);
									b.putString("CallFrom", "Sale");
									Intent i = new Intent(getApplicationContext(),CaptureSignature.class);
									i.putExtra("bundle", b);
									startActivity(i);
									incrementStan();
									incrementInvoice();
								}else{
									// For a declined chip read, the reply is still passed to the
									// card with Type 99, but without waiting for a result. The
									// activity then shows the reason and closes.
									if(!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")){
										Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
										my.putExtra("Type", 99);
										my.putExtra("bt_address", bt_address);
										my.putExtra("tags", emv_tags);
										my.putExtra("OFFLINE_PROCESSING", false);
										my.putExtra("issuerScript", issuerScript);
										my.putExtra("issuerResponseCode", reply[0]);
										startActivity(my);
									}
									SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", null);
									this.editor.commit();
									ConstantDeclaration.showMessageDialog(Sale.this, responsestring);
									incrementStan();
									incrementInvoice();
									finish();
								}
							}
					} else {
					// This branch runs when the result is not RESULT_OK. Chip reads get a Type 98
					// call and keep their tags under "reversal_tags". Every read then stores and
					// sends a reversal whose last field is request_response.
					if(emv_tags==null)
						emv_tags = "";

					if(emv_tags.equalsIgnoreCase("fallback") || emv_tags.equalsIgnoreCase("")){

					}else{
						Intent my = new Intent(getApplicationContext(),SwingCardActivity.class);
						my.putExtra("Type", 98);
						my.putExtra("bt_address", bt_address);
						my.putExtra("tags", emv_tags);
						my.putExtra("OFFLINE_PROCESSING", false);
						my.putExtra("issuerScript", issuerScript);
						startActivity(my);
						this.editor.putString("reversal_tags", emv_tags);
					}

					SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", "Sale");
					this.editor.putString("reversal_maskedpan", masked_pan);
					this.editor.commit();

					Log.e("REVERSAL 3","REVERSAL 3");
					com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", Sale.this, "REVERSAL_DATA",
							terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + rrn + "|" +
									SwingCardActivity.whichCardOption + "|" + getResources().getString(R.string.app_verno) +
									"|" + SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " ")
									+ "|" + SaveUtils.getReversalTagsValue("PREFERENCE",Sale.this,"REVERSALTAGSVALUE", " ") + "|" + request_response);

					if (BasicFunctions.isInternetAvailable(Sale.this)) {
						if (Build.VERSION.SDK_INT >= 11) {
							new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
									SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
									SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " "),
									request_response, Sale.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
									SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
									SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " "),
									request_response, Sale.this, "Sale").execute();
						}
					} else {
						showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
					}
					// Shows the raw reply text whether or not the reversal could be sent.
					Toast.makeText(getApplicationContext(), response,Toast.LENGTH_LONG).show();
					incrementStan();
					incrementInvoice();
				}
				break;
			case CODE_PAX_RESULT:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					// Read before the lists. The swipe and chip handlers put it in the receipt
					// bundle and use it for routing.
					mIsOfflineTransaction = bundle.getString("isOfflineTrans");
					assert bundle != null;
					// Both lists are read at index 0 by the handlers, so each must hold at least
					// one element.
					ArrayList<SaleResponseData> saleResponseData = (ArrayList<SaleResponseData>) bundle.getSerializable("SalesData");
					ArrayList<EMVResponseData> emvResponseData = (ArrayList<EMVResponseData>) bundle.getSerializable("EmvData");
					// A chip_txn source goes to the chip handler, and every other value, swipe_txn
					// included, goes to the swipe handler.
					if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))) {
						funcChipMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
					} else if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.swipe_txn))) {
						funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
					} else {
						funcSwipwMigrateToNextScreen(saleResponseData, emvResponseData, bundle);
					}
				} else {
					// A missing "Result" extra leaves this array empty, so reply[0] below throws
					// and the user_cancel message appears.
					String[] reply = new String[0];
					try {
						reply = data.getStringExtra("Result").split("\\|");
					}catch (Exception e){
						e.printStackTrace();
					}
					String responsestring = "";
						try {
							responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
							if (responsestring != null && !responsestring.isEmpty()) {
								// A mapped text appears when the code is shorter than three
								// characters. Longer first fields are shown raw, and an empty
								// mapping shows transaction_failed.
								if(reply[0].length()<3)
									cancelDialog(responsestring);
								else
									cancelDialog(reply[0]);
								} else {
									cancelDialog(getString(R.string.transaction_failed));
								}
							} catch (Exception e) {
								e.printStackTrace();
								cancelDialog(getString(R.string.user_cancel));
							}
				}
				break;
		}
	}
	private void init() {
		 // Tapping the background hides the keyboard through onClick.
		 mainLayout=(RelativeLayout) findViewById(R.id.mainLayout);
		 mainLayout.setOnClickListener(this);
		TextView txtTilte = (TextView)findViewById(R.id.txtTilte);
		tv_amount = findViewById(R.id.EtvAmnt);
		// The separator follows the device locale, e.g. '.' under US English and ',' under German.
		// Both patterns and the amount text are built with it.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(getResources().getConfiguration().locale);
		final char separator = dfs.getDecimalSeparator();
		 llAddData=(LinearLayout)findViewById(R.id.llAddData);
		 tvAdditionalData=(TextView)findViewById(R.id.tvAdditionalData);
		 etdAdditionalData=(EditText) findViewById(R.id.etdAdditionalData);
		 // When ADDITIONAL_DATA is "1", the box is shown and its hint uses the stored
		 // ADDITIONAL_LABEL.
		 if(com.selneno.utils.SaveUtils.getAdditionalData("PREFERENCE",Sale.this,"ADDITIONAL_DATA","").equalsIgnoreCase("1")) {
			 llAddData.setVisibility(View.VISIBLE);
			 etdAdditionalData.setVisibility(View.VISIBLE);
			 tvAdditionalData.setText(getResources().getString(R.string.enter) + " additional data");
			 etdAdditionalData.setHint(getResources().getString(R.string.enter)+ " " + com.selneno.utils.SaveUtils.getAdditionalLabel("PREFERENCE", Sale.this, "ADDITIONAL_LABEL", ""));
		 }
		 // regex accepts 1 to 7 digits, the separator, then exactly two digits. regexPaste catches
		 // text with leading zeros such as "05.00", so the watcher rewrites it to "5.00".
		 regex =Pattern.compile("^(\\d{1,7}["+separator+"]\\d{2}){1}$");
		 regexPaste =Pattern.compile("^([0]+\\d{1,6}["+separator+"]\\d{2})$");
		 // A blank field starts at zero in the locale form, e.g. "0.00" or "0,00".
		 if((tv_amount.getText().toString()).equals("")) {
			 tv_amount.setText("0" +separator+"00");
		 }
	    tv_amount.addTextChangedListener(new TextWatcher() {

		       public void afterTextChanged(Editable s) {
		          // reformat the entered digits as an amount with two decimals
		    	   if(!s.toString().matches(regex .toString()) || s.toString().matches(regexPaste.toString())) {
						String coins = s.toString().replaceAll("[^\\d]", "");
						StringBuilder builder = new StringBuilder(coins);
						// Leading zeros are dropped only while more than three digits remain, so
						// the integer part keeps at least one digit.
						while (builder.length() > 3 && builder.charAt(0) == '0') {
							builder.deleteCharAt(0);
						}

						while (builder.length() < 3) {
							builder.insert(0, '0');
						}
						builder.insert(builder.length() - 2, separator);
						tv_amount.setText(builder.toString());
					}
		    	   // Moves the cursor to the end so each new digit is appended after the two
		    	   // decimals and shifts them left.
		    	   tv_amount.setSelection(tv_amount.getText().length());
		    }

		       public void beforeTextChanged(CharSequence s, int start,
		       int count, int after) {
		      }

		       public void onTextChanged(CharSequence s, int start,
		       int before, int count) {
		       }
	    });

		// getExtras is called directly, so this screen must be started with extras.
		parameters = getIntent().getExtras().getStringArray("parameters");

		preference = PreferenceManager.getDefaultSharedPreferences(this);

		bt_printeraddress = preference.getString("bt_printeraddress", null);

		// The single editor is used by every staged putString in this class. A commit in any path
		// writes whatever was staged before it.
		editor = preference.edit();

		// Terminal, merchant and printer values are read once here and used by every request and
		// receipt built later.
		bt_address = SaveUtils.getDeviceBluetoothAddress("PREFERENCE",Sale.this,"BTADDRESS",null);
		terminal_id = SaveUtils.getTerminalID("PREFERENCE",Sale.this,"TERMINALID",null);
		merchant_id = SaveUtils.getMerchantID("PREFERENCE",Sale.this,"MERCHANTID",null);
		merchant_name = SaveUtils.getMerchantName("PREFERENCE",Sale.this,"MERCHANTNAME",null);
		Log.e("MERCHANT NAME",""+merchant_name);
		location = SaveUtils.getLocation("PREFERENCE",Sale.this,"LOCATION",null);
		city = SaveUtils.getCity("PREFERENCE",Sale.this,"CITY",null);
	}
	
	/**
	 * Returns true when there are no parameters. Otherwise the amount must be within index 1, the
	 * amount plus index 4 within index 2, and the amount plus index 5 within index 3. For example,
	 * with 5000, 20000, 18000 and an amount of 1500, the sum 19500 fits within 20000.
	 */
	private boolean checkupperlimit(){
		if(parameters!=null){
			Float temp=Float.parseFloat(amount);
			Float onetime=Float.parseFloat(parameters[1]);//onetime
			Float day1=Float.parseFloat(parameters[2]);//day1
			Float day2=Float.parseFloat(parameters[4]);//day2
			Float month1=Float.parseFloat(parameters[3]);//month1
			Float month2=Float.parseFloat(parameters[5]);//month2

			// A "-1" at index 1, 2 or 3 passes that test whatever the amount.
			if((temp<=onetime || parameters[1].equalsIgnoreCase("-1")) && (temp+day2<=day1 || parameters[2].equalsIgnoreCase("-1")) && ((temp+month2<=month1) || parameters[3].equalsIgnoreCase("-1")))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
			return true;
	}

	/**
	 * Refuses a tip above a tenth of the amount: with amount "100.00" the limit is 10.0, so tip
	 * "15" fails. An empty tip counts as zero, and Submit's "000000" always passes.
	 */
	private boolean checktipamount(String amount, String tip){
		if(tip.equalsIgnoreCase("")){
			tip="0";
		}
		if(Float.parseFloat(tip)>Float.parseFloat(amount)/10){
			return false;
		}
		else
			return true;
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Maps the Card lookup on the first six characters to a scheme name, so Card_no needs at least
	 * six characters. Any type not listed, like MAESTRO itself, returns "MAESTRO", and the initial
	 * "AMEX" is always overwritten.
	 */
	String getCardType(String Card_no){
		String type ="AMEX";
		card.setCardType(getApplicationContext(), Card_no.substring(0, 6));
			if (card.getCardType() == CardType.VISADB || card.getCardType() == CardType.VISACR) {
				type = "VISA";
			} else if (card.getCardType() == CardType.MASTERCARDDB || card.getCardType() == CardType.MASTERCARDCR || card.getCardType() == CardType.MASTERCARD) {
				type = "MASTER";
			} else if (card.getCardType() == CardType.RUPAY || card.getCardType() == CardType.RUPAYCR || card.getCardType() == CardType.RUPAYDB) {
				type = "RUPAY";
			} else if (card.getCardType() == CardType.AMEX) {
				type = "AMEX";
			} else if (card.getCardType() == CardType.JCB) {
				type = "JCB";
			} else if(card.getCardType() == CardType.MAESTRO || card.getCardType() == CardType.MESTRO) {
				type = "MAESTRO";
			}else{
				type = "MAESTRO";
			}
		return type;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the Calligraphy font library can apply its fonts to this
		// Activity's views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Sends one doPurchase request off the UI thread behind a progress dialog. onPostExecute then
	 * records the result, starts the card write, the receipt, or a reversal, and advances the
	 * counters. Its fields are copies of the constructor arguments, and any name it lacks, such as
	 * rrn, refers to the Activity's field.
	 */
	public class SaleTransactionRequest extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void>{

		private CustomDialog myPd_bar;
		String terminal_id, merchant_id, masked_pan, amount, tip, systrace, timeDate, timeDate1, ksn, track_data, card_holder_name, pin_block, icc_data, emvAPPLName, emvAID, emvTVR, emvTSI, CardType, emvCVMR,
				additional_data, platform_type, app_ver, other_param;

		public SaleTransactionRequest(String terminal_id, String merchant_id, String masked_pan, String amount, String tip, String systrace, String timeDate, String timeDate1, String ksn, String track_data,
				String card_holder_name, String pin_block, String icc_data, String emvAPPLName, String emvAID, String emvTVR, String emvTSI, String CardType, String emvCVMR, String additional_data,
				String platform_type, String app_ver) {
			super();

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
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Creates and shows the progress dialog on the UI thread. onPostExecute dismisses
				// it first.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						myPd_bar=new CustomDialog(Sale.this,R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});	
			} catch (Exception e) {
			}
		}


		@Override
		protected java.lang.Void doInBackground(java.lang.Void... arg0) {
			// request_response is a field of the Activity that this task shares with
			// getOrderIDService. If the call throws, it is set to null, which makes onPostExecute
			// fail inside its try and show the timeout message.
			try {
				HttpClient1 hp = new HttpClient1();
				Log.e("SALE PARAMS: ","> " + terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip  + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" + ksn+"|" + "****"+"|" + card_holder_name+"|" +
						"****" + "|" + "****" + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType + "|" + additional_data + "|" + platform_type	+ "|" + 15 + "|" + other_param);
				// The purchase request is 22 pipe-joined fields: terminal, merchant, PAN, amount,
				// tip, systrace, MMdd, HHmmss, ksn, track, holder name, pin block, ICC tags, app
				// name, AID, TVR, TSI, card type, additional data, platform, the fixed 15, and
				// other_param. The log line above prints the same layout with the track, pin
				// block and ICC tags replaced by "****".
				request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + masked_pan + "|" + amount + "|" + tip  + "|" + systrace + "|" + timeDate + "|" + timeDate1 + "|" + ksn+"|" + track_data+"|" + card_holder_name+"|" +
						pin_block + "|" + icc_data + "|" + emvAPPLName + "|" + emvAID + "|" + emvTVR + "|" + emvTSI + "|" + CardType + "|" + additional_data + "|" + platform_type	+ "|" + 15 + "|" + other_param, "doPurchase");
				Log.e("SALE Response: ","> " + request_response);
			} catch (Exception e) {
				request_response = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				if(myPd_bar.isShowing()) myPd_bar.dismiss();
				// With no server reply, the sale is recorded as "Timeout" and a reversal is stored
				// and sent. Here rrn is the Activity field, still from an earlier reply or null.
				if(request_response.equalsIgnoreCase("No Response From Server")){
					String storedTerminalID =LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
					if(terminal_id.equals(storedTerminalID)){
						lastTransactionUpdateTable.updateEntry(terminal_id,"rrn",
							"email","ph_num","SALE",
							BasicFunctions.formatAmountAsDecimal(amount),
							merchant_name,"card_no","auth_code",
							"card_name",merchant_id,
							"Timeout");
						}else{
							lastTransactionUpdateTable.insertEntry(terminal_id,"rrn",
								"email","ph_num","SALE",
								BasicFunctions.formatAmountAsDecimal(amount),
								merchant_name,"card_no","auth_code",
								"card_name",merchant_id,
								"Timeout");
								}
								if(SwingCardActivity.whichCardOption.equalsIgnoreCase("CHIP")){
								}
								SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", "Sale");
								String resp="";

								// The record ends in "| ", so the ninth field is a single space,
								// split keeps nine entries, and Submit can read index 8.
								com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", Sale.this, "REVERSAL_DATA",
										terminal_id + "|" + merchant_id + "|" +  masked_pan + "|" + rrn + "|" +
												SwingCardActivity.whichCardOption + "|" +
												getResources().getString(R.string.app_verno) +
												"|" + SaveUtils.getReversalTags
												("PREFERENCE", Sale.this, "REVERSALTAGS", " ") +
												"|" + SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " ") + "| ");

								if (BasicFunctions.isInternetAvailable(Sale.this)) {
									// This path always uses executeOnExecutor, with no API-level
									// branch.
									new ReversalService(terminal_id, merchant_id, masked_pan, rrn,
									SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags
											("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
									SaveUtils.getReversalTagsValue
											("PREFERENCE",	Sale.this, "REVERSALTAGSVALUE", " "),
									" ", Sale.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

								} else {
									showMessageDialog(Sale.this,
									getResources().getString(R.string.net_connection_unavailable));
								}
								} else {
									// getResponseString maps the code in field 0.
									// getErrorResponseString reads the whole reply, and any
									// non-empty result from it is shown instead of processing the
									// reply.
									String[] reply = request_response.split("\\|");
									String responsestring = BasicFunctions.getResponseString(getApplicationContext(), reply[0]);
									String strErrorMessage = BasicFunctions.getErrorResponseString(getApplicationContext(), request_response);
									if (strErrorMessage.isEmpty() ) {
										if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
											try {
												issuerScript = reply[5];
											} catch (Exception e) {
												issuerScript = null;
											}
											if (!responsestring.equalsIgnoreCase("Approved or completed successfully") && issuerScript.isEmpty()) {
												cancelDialog(responsestring);
											} else {
												// strWhatHappn "YES" tells case 3 that the host
												// approved, so a failed card write there leads to a
												// reversal rather than a plain failure record.
												strWhatHappn = "YES";
												try {
													// Reply layout for doPurchase: [0] code, [1] date,
													// [2] time, [3] rrn, [4] auth code, [5] issuer
													// script, [6] batch, [7] stan, [8] Internalnal_Card,
													// [9] SE_Number. Each read has its own try, so a
													// short reply leaves the later fields null.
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
													// Auth code, stan and SE number are also saved to
													// the "PREFERENCE" store under "AUTH", "STAN" and
													// "SE_NUMBER".
													com.selneno.utils.SaveUtils.saveAuth("PREFERENCE", Sale.this, "AUTH", auth_code);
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
													com.selneno.utils.SaveUtils.saveStan("PREFERENCE", Sale.this, "STAN", stan);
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
													com.selneno.utils.SaveUtils.saveSENo("PREFERENCE", Sale.this, "SE_NUMBER", SE_Number);
												} catch (Exception e) {
													SE_Number = null;
												}

												Log.e("PinpadDemo", emv_tags);

												// Approved chip sales start the Type 99 card write
												// for request code 3. Case 3 then builds the
												// receipt, or the reversal when the write fails.
												if (!emv_tags.equalsIgnoreCase("") && !emv_tags.trim().equalsIgnoreCase("fallback")
														&& responsestring.equalsIgnoreCase("Approved or completed successfully")) {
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

														// Approved sales without chip data clear the
														// reversal flag, record the result, pick the receipt
														// or signature screen, and advance both counters.
														SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", null);
														editor.commit();
														Log.e("PinpadDemo", "rrn" + rrn);
														Log.e("PinpadDemo", "AID" + emvAID);
														Log.e("PinpadDemo", "APPLName" + emvAPPLName);
														Log.e("PinpadDemo", "TSI" + emvTSI);
														Log.e("PinpadDemo", "TVR" + emvTVR);

														Bundle b = new Bundle();
														b.putString("merchant_name",
																merchant_name);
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
														b.putString("cardtype",
																ClsGetCardType.setCardType(
																		getApplicationContext(), masked_pan.substring(0, 6)));
														b.putString("authcode", auth_code);
														b.putString("cardno", masked_pan);
														b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
														b.putString("tip", "0.00");
														b.putString("total_amount",
																String.valueOf(Float.parseFloat(amount)
																		+ Float.parseFloat(tip)));
														b.putString("card_name", card_holder_name);
														b.putString("bt_address", bt_printeraddress);
														b.putString("SE_NUMBER", SE_Number);
														if (Internalnal_Card != null)
															b.putString("Internalnal_Card", Internalnal_Card.trim());
														else
															b.putString("Internalnal_Card", "");
														b.putString("CallFrom", "Sale");
														Log.e("PINBLOCK 1", "" + (pin_block != null && pin_block.length() != 0));
														Log.e("EMV_TAG 1", "" + emv_tags);

														String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);

														if (terminal_id.equals(storedTerminalID)) {
															lastTransactionUpdateTable.updateEntry(terminal_id, "rrn",
																	"email", "ph_num", "SALE",
																	BasicFunctions.formatAmountAsDecimal(amount),
																	merchant_name, "card_no", "auth_code",
																	"card_name", merchant_id,
																	responsestring);
														} else {
															lastTransactionUpdateTable.insertEntry(terminal_id, "rrn",
																	"email", "ph_num", "SALE",
																	BasicFunctions.formatAmountAsDecimal(amount),
																	merchant_name, "card_no", "auth_code",
																	"card_name", merchant_id,
																	responsestring);
														}
														if (emv_tags.equalsIgnoreCase("fallback"))
															emv_tags = "";

														if (!emv_tags.equalsIgnoreCase("")) {
															if (!emvCVMR.equals("00000011") && !emvCVMR.equals("00000101") && !emvCVMR.equals("00011110") &&
																	!emvCVMR.equals("01011110") && !emvCVMR.equals("00011111")) {
																// On this path, any non-null PIN block, even an
																// empty one, picks the receipt screen. The non-chip
																// branch below also needs it to be non-empty.
																if (pin_block != null) {
																	i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
																	SwingCardActivity.isPinEntered = true;
																} else
																	i = new Intent(getApplicationContext(), CaptureSignature.class);
															} else
																i = new Intent(getApplicationContext(), CaptureSignature.class);

														} else {
															if (pin_block != null && !pin_block.equalsIgnoreCase("")) {
																i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
																SwingCardActivity.isPinEntered = true;
															} else
																i = new Intent(getApplicationContext(), CaptureSignature.class);
														}
														b.putString("PINBLOCK", pin_block); // the printed receipt reads it
														b.putString("SWIPEORCHIP", SwingCardActivity.whichCardOption);
														i.putExtra("bundle", b);
														startActivity(i);

														incrementStan();
														incrementInvoice();
													} else {
														// A declined approval-path reply still sends the
														// reply to a chip card as Type 99 with COMM_ERROR
														// set. The sale is recorded and the screen then
														// closes.
														if (!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("")) {
															Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
															my.putExtra("Type", 99);
															my.putExtra("bt_address", bt_address);
															my.putExtra("tags", emv_tags);
															my.putExtra("OFFLINE_PROCESSING", false);
															my.putExtra("COMM_ERROR", true);
															my.putExtra("issuerScript", issuerScript);
															my.putExtra("issuerResponseCode", reply[0]);
															startActivity(my);
														}

														String storedTerminalID = LastTransactionUpdateTable.getSinlgeEntry(terminal_id);
														if (terminal_id.equals(storedTerminalID)) {
															lastTransactionUpdateTable.updateEntry(terminal_id, "rrn",
																	"email", "ph_num", "SALE",
																	BasicFunctions.formatAmountAsDecimal(amount),
																	merchant_name, "card_no", "auth_code",
																	"card_name", merchant_id,
																	responsestring);
														} else {
															lastTransactionUpdateTable.insertEntry(terminal_id, "rrn",
																	"email", "ph_num", "SALE",
																	BasicFunctions.formatAmountAsDecimal(amount),
																	merchant_name, "card_no", "auth_code",
																	"card_name", merchant_id,
																	responsestring);
														}
														editor.commit();
														ConstantDeclaration.showMessageDialog(Sale.this, responsestring);
														incrementStan();
														incrementInvoice();
														finish();
													}
												}
											}
										}
										else {
											// Only chip reads get the Type 99 call here, and only
											// for reply codes "54" or "55" or those two response
											// texts. The issuer script is sent as "" when none
											// arrived.
											if (!emv_tags.equalsIgnoreCase("fallback") && !emv_tags.equalsIgnoreCase("") &&
													(reply[0].equalsIgnoreCase("54") || reply[0].equalsIgnoreCase("55") ||
															responsestring.equalsIgnoreCase("Expired card") ||
															responsestring.equalsIgnoreCase("Incorrect PIN"))) {
												Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
												my.putExtra("Type", 99);
												my.putExtra("bt_address", bt_address);
												my.putExtra("tags", emv_tags);
												my.putExtra("OFFLINE_PROCESSING", false);
												my.putExtra("COMM_ERROR", true);
												my.putExtra("issuerScript", issuerScript != null ? issuerScript : "");
												my.putExtra("issuerResponseCode", reply[0]);
												startActivity(my);
											}
											// The screen stays open after this decline message, so
											// the cashier can try again.
											cancelDialog(responsestring);
											incrementStan();
											incrementInvoice();
										}
									} else {
										cancelDialog(strErrorMessage);
									}
								}
			} catch (Exception e) {
				cancelDialog(getResources().getString(R.string.timeout));
			}
		}
	}
	/**
	 * Shows an error-style CustomAlertDialog (type 1) with a beep. Its button only dismisses it,
	 * so the Activity stays open.
	 */
	void cancelDialog(String msgTitle){
		CustomAlertDialog dialog = new CustomAlertDialog(this, 1);
		dialog.setTitleText(msgTitle);
		dialog.show();
		Device.beepErr();
		dialog.showConfirmButton(true);
		dialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
			@Override
			public void onClick(CustomAlertDialog alertDialog) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * The three account choices shown by selectOption. The one picked is appended to the card
	 * type, e.g. "MAESTRO_Savings".
	 */
	String[] arrayOfIdentifier = {"Savings", "Current","Credit"};
	String selectedOption;
	/**
	 * Asks for the account type before a Maestro-routed request is sent. The cancel icon is hidden
	 * and outside taps are ignored, so the dialog closes only by picking an item. The request
	 * reuses the card values that case 1 stored.
	 */
	private void selectOption(final Context mContext) {

		final Dialog optionDialog = new Dialog(mContext);
		optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
		optionDialog.setCanceledOnTouchOutside(false);
		TextView identifierDialogTitle = (TextView) optionDialog.findViewById(R.id.identifierDialogTitle);

		identifierDialogTitle.setText(getResources().getString(R.string.select_account));

		ImageView identifierCancelDialog = (ImageView) optionDialog.findViewById(R.id.identifierCancelDialog);
		identifierCancelDialog.setVisibility(View.GONE);
		identifierCancelDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionDialog.dismiss();
			}
		});
		ListView listOfIdentifier = (ListView)optionDialog.findViewById(R.id.listOfIdentifier);
		CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
		listOfIdentifier.setAdapter(customAccountAdapter);
		listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedOption=parent.getItemAtPosition(position).toString();
				Log.e("ACCOUNT",""+selectedOption);
				if (BasicFunctions.isInternetAvailable(Sale.this)) {
					if (Build.VERSION.SDK_INT >= 11) {
						// The tip is converted to hex here the same way case 1 converts it, and
						// additional data is sent as "".
						new SaleTransactionRequest( terminal_id, merchant_id, masked_pan, amount, BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes()), Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
								emv_tags,  emvAPPLName,  emvAID, emvTVR, emvTSI, getCardType(masked_pan)+"_"+selectedOption, emvCVMR, "",
								"mPOS_" + SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new SaleTransactionRequest( terminal_id, merchant_id, masked_pan, amount, BasicFunctions.byteToHex(BasicFunctions.FormatAmntForS1(tip).getBytes()), Systrace, TimeDate, TimeDate1, ksn, track_data, card_holder_name, pin_block,
								emv_tags,  emvAPPLName,  emvAID, emvTVR, emvTSI, getCardType(masked_pan)+"_"+selectedOption, emvCVMR, "",
								"mPOS_" + SwingCardActivity.whichCardOption,getResources().getString(R.string.app_verno)).execute();
					}
				} else {
					showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
				}
				optionDialog.dismiss();
			}
		});
		optionDialog.show();
	}

	/**
	 * Shows each account name in an account_item_view row, keeping the row's TextView in a
	 * ViewHolder tag.
	 */
	public static class CustomAccountAdapter extends BaseAdapter {

		String []transationsList;
		Context mContext;
		public CustomAccountAdapter(Context mContext, String [] transationsList) {
			this.transationsList=transationsList;
			this.mContext=mContext;
		}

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

		private class ViewHolder{
			TextView txtAccount;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row reuses its tagged holder, and only a new row inflates the layout and
			// looks up the TextView.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.account_item_view, null);
				holder=new ViewHolder();
				holder.txtAccount=(TextView)convertView.findViewById(R.id.txtAccount);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			try {
				holder.txtAccount.setText(""+transationsList[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Asks for an order ID, with the stored ORDER_ID_VALUE as the hint, and passes the trimmed
	 * text to getOrderIDService when a connection is available.
	 */
	public void showIfOrderIDAvailableDialog() {

		final Dialog orderIdDialog = new Dialog(this);
		orderIdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		orderIdDialog.setContentView(R.layout.dialog_additional_data_pwd);
		orderIdDialog.setCanceledOnTouchOutside(false);
		TextView txtBack=(TextView) orderIdDialog.findViewById(R.id.txtBack);
		TextView txtConfirm=(TextView) orderIdDialog.findViewById(R.id.txtConfirm);
		final EditText EtvAmnt=(EditText) orderIdDialog.findViewById(R.id.EtvAmnt);
		EtvAmnt.setHint("Enter "+ com.selneno.utils.SaveUtils.getOrderIdValue("PREFERENCE", Sale.this,"ORDER_ID_VALUE",""));

		txtBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderIdDialog.dismiss();
			}
		});
		txtConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderIdDialog.dismiss();
				try {
					if (BasicFunctions.isInternetAvailable(Sale.this)) {
						if (Build.VERSION.SDK_INT >= 11)
							new getOrderIDService(EtvAmnt.getText().toString().trim(),"mPOS_",getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new getOrderIDService(EtvAmnt.getText().toString().trim(),"mPOS_",getResources().getString(R.string.app_verno)).execute();
					}
					else {
						showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		orderIdDialog.show();
	}

	/**
	 * Looks up an order by ID. A reply containing '$' supplies the sale amount and starts the card
	 * read under request code 1, which case 1 handles. Any other reply is shown as a message.
	 */
	public class getOrderIDService extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void>{

		private CustomDialog myPd_bar;
		String orderID,platform_type,app_ver;

		public getOrderIDService(String orderID, String platform_type,String app_ver) {
			super();

			this.orderID = orderID;
			this.platform_type=platform_type;
			this.app_ver=app_ver;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						myPd_bar=new CustomDialog(Sale.this,R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			} catch (Exception e) {
			}
		}


		@Override
		protected java.lang.Void doInBackground(java.lang.Void... arg0) {
			try {
				HttpClient1 hp = new HttpClient1();

				// Sends the order ID, the platform text and the fixed 15, pipe-joined, to
				// "getOrderDetails". An exception leaves request_response as it was.
				request_response = hp.getDataFromUrl(orderID + "|" + platform_type + "|" +  15, "getOrderDetails");
				Log.e("getOrder Response: ","> " + request_response);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				myPd_bar.dismiss();
				if(request_response.contains("$")){
					whichOptionCall="ORDERID";
					// Field 3 of the '$'-split reply is the amount; e.g. "A$B$C$250.00" gives
					// "250.00".
					orderid_amount=request_response.split("\\$")[3];
					// the card result (case 1) works on the sale's amount and tip, which Submit sets
					amount = orderid_amount;
					tip = "000000";
					orederid_additional_data=request_response;
					Intent my = new Intent(getApplicationContext(), SwingCardActivity.class);
					my.putExtra("Type", 2);
					my.putExtra("amount", BasicFunctions.formatAmountAsDecimal(request_response.split("\\$")[3]));
					my.putExtra("bt_address", bt_address);
					startActivityForResult(my,1);
				}
				else {
					// Any reply without '$' is shown as it came. A null reply makes contains
					// throw, and the empty catch then skips the message.
					ConstantDeclaration.showMessageDialog(Sale.this, ""+request_response);
				}
			}catch (Exception e){}
		}
	}
	
	/**
	 * Shows a non-cancelable light-theme AlertDialog with centred black text. Its "ok" button
	 * dismisses it in both branches.
	 */
	public void showMessageDialog(final Context mContext, final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");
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
				if(message.equals("User Already Available!")) {
					dialog.dismiss();

				}
				else
					dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
    	// Overrides the transition animation each time the screen pauses.
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.mainLayout) {
			ConstantDeclaration.hideKeyboardDirect(Sale.this);
		} else if (id == R.id.homeButton) {
			finish();
		}
	}
	/**
	 * Opens the card reader with the amount, contactless flag, SALE ordinal and additional data.
	 * The answer comes back under CODE_PAX_RESULT.
	 */
	private void openPaxActivty() {
		if(amount != null && (!amount.equals("0.00") && !amount.equals(""))) {
			String strCheckNFC = "";
			try {
				// Reads the CLTS_FLAG setting and passes it to the reader as "NFCSTATUS". On error
				// it stays "".
				strCheckNFC = com.selneno.utils.SaveUtils.getData(com.selneno.utils.SaveUtils.KEY_FILE_NAME, this, "CLTS_FLAG", "");
				Log.e("NFCSTATUS", strCheckNFC);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("NFCSTATUS", e.getMessage());
			}
			try {
				Intent intent = new Intent(this, SwingCardActivity.class);
				intent.putExtra("amount", amount);
				intent.putExtra("Type",2);
				intent.putExtra("NFCSTATUS", strCheckNFC);
				intent.putExtra("CallFrom", EnumTransactionList.SALE.ordinal());
				intent.putExtra("additional_data", etdAdditionalData.getText().toString());
				startActivityForResult(intent, CODE_PAX_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the PIN receipt or signature screen for a card reader result that is not a chip result.
	 * @param  arrayListSaleResponse
	 * @param  emvResponseDataArrayList
	 * @param  bundle
	 */
	void funcSwipwMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse, ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {

		// Clears the reversal flag first, then builds the receipt bundle from index 0 of both
		// lists.
		SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", null);
		editor.commit();
		Log.e("PinpadDemo", "rrn" + rrn);
		Log.e("PinpadDemo", "AID" + emvResponseDataArrayList.get(0).getEmv_AID());
		Log.e("PinpadDemo", "APPLName" + emvResponseDataArrayList.get(0).getEmv_APPLName());
		Log.e("PinpadDemo", "TSI" + emvResponseDataArrayList.get(0).getEmv_TSI());
		Log.e("PinpadDemo", "TVR" + emvResponseDataArrayList.get(0).getEmv_TVR());

		Bundle b = new Bundle();
		b.putString("merchant_name", merchant_name);
		b.putString("merchant_id", merchant_id);
		b.putString("terminal_id", terminal_id);
		b.putString("isOfflineTrans", mIsOfflineTransaction);
		b.putString("city", city);
		b.putString("location", location);
		b.putString("transaction", "SALE");
		b.putString("date", arrayListSaleResponse.get(0).getDate());
		b.putString("time", arrayListSaleResponse.get(0).getTime());
		b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
		b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
		b.putString("stan", arrayListSaleResponse.get(0).getStan());
		b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
		b.putString("SE_NUMBER", arrayListSaleResponse.get(0).getSE_Number());
		if (arrayListSaleResponse.get(0).getInternalnal_Card() != null)
			b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card());
		else
			b.putString("Internalnal_Card", "");
		b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
		b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
		b.putString("emvTSI", emvResponseDataArrayList.get(0).getEmv_TSI());
		b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
		b.putString("emvTc", emvResponseDataArrayList.get(0).getEmvTc());
		b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
		b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
		b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
		b.putString("tip", "0.00");
		// tip is the Activity field here, normally "000000", so the total equals the amount as a
		// float string.
		b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
		b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
		b.putString("bt_address", bt_printeraddress);
		b.putString("CallFrom", "Sale");
		Log.e("PINBLOCK 1", "" + (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() != 0));
		Log.e("EMV_TAG 1", "" + emvResponseDataArrayList.get(0).getEmv_tags());

		if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
			emv_tags = "";

		if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {
			try {
				// A null or empty CVMR skips the five-value test and routes by PIN block alone.
				if (emvResponseDataArrayList.get(0).getEmv_CVMR() != null && !emvResponseDataArrayList.get(0).getEmv_CVMR().isEmpty()) {
					if (!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
						// The routing rule repeated in each branch: a non-empty PIN block opens
						// the receipt screen; without one, an offline "YES" still does; otherwise
						// the signature screen opens.
						if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() !=0) {
							b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
							i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
							SwingCardActivity.isPinEntered = true;
						} else {
							if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else {
								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(getApplicationContext(), CaptureSignature.class);
							}
						}
					} else {
						b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
						i = new Intent(getApplicationContext(), CaptureSignature.class);
					}
				} else {
					if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() !=0) {
						b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
						i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
						SwingCardActivity.isPinEntered = true;
					} else {
						if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
							b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
							i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
							SwingCardActivity.isPinEntered = true;
						} else {
							b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
							i = new Intent(getApplicationContext(), CaptureSignature.class);
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else {
			if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() !=0) {
				b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
				i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
				SwingCardActivity.isPinEntered = true;
			} else {
				if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
					b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
					i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
					SwingCardActivity.isPinEntered = true;
				} else {
					b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
					i = new Intent(getApplicationContext(), CaptureSignature.class);
				}
			}
		}
		try {
			// Copies the reader's ResponseCallFrom into the receipt bundle, or "" if reading it
			// throws.
			b.putString("ResponseCallFrom", bundle.getString("ResponseCallFrom"));
		}catch (Exception e){
			e.printStackTrace();
			b.putString("ResponseCallFrom", "");
		}
		i.putExtra("bundle", b);
		startActivity(i);

		// Both counters advance once the next screen has started.
		incrementStan();
		incrementInvoice();
	}

	/**
	 * Handles a chip result: starts a reversal when the issuer script was not written,
	 * otherwise opens the PIN receipt or signature screen.
	 * @param arrayListSaleResponse
	 * @param emvResponseDataArrayList
	 * @param bundle
	 */
	void funcChipMigrateToNextScreen(ArrayList<SaleResponseData> arrayListSaleResponse,
	ArrayList<EMVResponseData> emvResponseDataArrayList, Bundle bundle) {
	// The "Failed" marker is cleared before the dialog, so it affects only this one result.
	if (strOfflineFalied != null && strOfflineFalied.equalsIgnoreCase("Failed")) {
		strOfflineFalied = null;
		cancelDialog("Transaction Failed");
	} else {
		// When the issuer script was not written, the approval is reversed using the list's masked
		// PAN, rrn and response code.
		if (!emvResponseDataArrayList.get(0).isIssuerScriptWrite()) {
			try {
				Log.e("", "maskedpan" + emvResponseDataArrayList.get(0).getMasked_pan());
				try {
					// A null response code is stored as null. The catch advances both counters
					// itself and returns, skipping the reversal.
					this.editor.putString("responseCode", emvResponseDataArrayList.get(0).getEmvResponseCode());
				} catch (NullPointerException npe) {
					incrementInvoice();
					incrementStan();
					finish();
					return;
				}
				SaveUtils.saveReversal("PREFERENCE", Sale.this, "REVERSAL", "Sale");
				this.editor.putString("reversal_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
				this.editor.commit();
				Log.e("REVERSAL 1","REVERSAL 1");
				// Writes the same nine-field record that Submit splits, ending with the fixed
				// approval text.
				com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", Sale.this, "REVERSAL_DATA",
						terminal_id + "|" + merchant_id + "|" + emvResponseDataArrayList.get(0).getMasked_pan() + "|" +
								arrayListSaleResponse.get(0).getRrn() + "|" + SwingCardActivity.whichCardOption + "|" +
								getResources().getString(R.string.app_verno) + "|" +
								SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " ") +
								"|" + SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " ") +
								"|" + "Approved or completed successfully");

				if (BasicFunctions.isInternetAvailable(Sale.this)) {
					if (Build.VERSION.SDK_INT >= 11) {
						new ReversalService(terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(), arrayListSaleResponse.get(0).getRrn(),
								SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
								SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
								SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " "),
								emvResponseDataArrayList.get(0).getEmvResponseCode(), Sale.this, "Sale").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new ReversalService( terminal_id, merchant_id, emvResponseDataArrayList.get(0).getMasked_pan(), arrayListSaleResponse.get(0).getRrn(),
								SwingCardActivity.whichCardOption, getResources().getString(R.string.app_verno),
								SaveUtils.getReversalTags("PREFERENCE", Sale.this, "REVERSALTAGS", " "),
								SaveUtils.getReversalTagsValue("PREFERENCE", Sale.this, "REVERSALTAGSVALUE", " "),
								emvResponseDataArrayList.get(0).getEmvResponseCode(), Sale.this, "Sale").execute();
					}
				} else {
					showMessageDialog(Sale.this, getResources().getString(R.string.net_connection_unavailable));
				}
				} catch (Exception e) {
				e.printStackTrace();
			}

			} else {
				// Records the reader's card type in the static field before building the receipt.
				whichCardVersion = emvResponseDataArrayList.get(0).getCardType();
				Bundle b = new Bundle();
				b.putString("merchant_name", merchant_name);
				b.putString("merchant_id", merchant_id);
				b.putString("terminal_id", terminal_id);
				b.putString("city", city);
				b.putString("location", location);
				b.putString("transaction", "SALE");
				b.putString("isOfflineTrans", mIsOfflineTransaction);
				b.putString("date", arrayListSaleResponse.get(0).getDate());
				b.putString("time", arrayListSaleResponse.get(0).getTime());
				b.putString("rrn", arrayListSaleResponse.get(0).getRrn());
				b.putString("emvAID", emvResponseDataArrayList.get(0).getEmv_AID());
				b.putString("emvAPPLName", emvResponseDataArrayList.get(0).getEmv_APPLName());
				b.putString("emvTSI", emvResponseDataArrayList.get(0).getEmv_TSI());
				b.putString("emvTc", emvResponseDataArrayList.get(0).getEmvTc());
				b.putString("emvTVR", emvResponseDataArrayList.get(0).getEmv_TVR());
				b.putString("batch_no", arrayListSaleResponse.get(0).getBatch_no());
				b.putString("stan", arrayListSaleResponse.get(0).getStan());
				b.putString("cardtype", emvResponseDataArrayList.get(0).getCardType());
				b.putString("authcode", arrayListSaleResponse.get(0).getAuth_code());
				b.putString("cardno", emvResponseDataArrayList.get(0).getMasked_pan());
				b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
				b.putString("tip", "0.0");
				b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
				b.putString("tip", tip);
				b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
				b.putString("card_name", emvResponseDataArrayList.get(0).getCardHolderName());
				b.putString("bt_address", bt_printeraddress);
				b.putString("CallFrom", "Sale");
				// Passes the reader's issuer script result to the next screen under "mStr9F5BTag".
				b.putString("mStr9F5BTag", emvResponseDataArrayList.get(0).getIssuerScriptResult());
				if (arrayListSaleResponse.get(0).getInternalnal_Card() != null)
					b.putString("Internalnal_Card", arrayListSaleResponse.get(0).getInternalnal_Card().trim());
				else
					b.putString("Internalnal_Card", "");
				Log.e("PINBLOCK 2", "" + (pin_block != null && pin_block.length() != 0));
				Log.e("EMV_TAG 2", "" + emv_tags);
				if (emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("fallback"))
					emv_tags = "";

				if (!emvResponseDataArrayList.get(0).getEmv_tags().equalsIgnoreCase("")) {
					// Same routing as the swipe handler, but CVMR is compared without a null
					// check, so chip results must carry it.
					if (!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000011") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00000101") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011110") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("01011110") &&
							!emvResponseDataArrayList.get(0).getEmv_CVMR().equals("00011111")) {
						if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() !=0) {
							b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
							i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
							SwingCardActivity.isPinEntered = true;
						} else {
							if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
								SwingCardActivity.isPinEntered = true;
							} else {
								b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
								i = new Intent(getApplicationContext(), CaptureSignature.class);
							}
						}
					} else {
						b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
						i = new Intent(getApplicationContext(), CaptureSignature.class);
					}
				} else {
					if (emvResponseDataArrayList.get(0).getPin_block() != null && emvResponseDataArrayList.get(0).getPin_block().length() !=0) {
						b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
						i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
						SwingCardActivity.isPinEntered = true;
					} else {
						if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
							b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
							i = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
							SwingCardActivity.isPinEntered = true;
						} else {
							b.putString("PINBLOCK", emvResponseDataArrayList.get(0).getPin_block());
							i = new Intent(getApplicationContext(), CaptureSignature.class);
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

				// Stores this sale's tags, rrn, counter snapshot and masked PAN in the default
				// preferences.
				this.editor.putString("emv_tags", emvResponseDataArrayList.get(0).getEmv_tags());
				this.editor.putString("emv_rrn", arrayListSaleResponse.get(0).getRrn());
				this.editor.putString("emv_stan", Systrace);
				this.editor.putString("emv_maskedpan", emvResponseDataArrayList.get(0).getMasked_pan());
				this.editor.commit();
			}
		// Runs after either branch. Only the "Failed" path and the early return skip it.
		incrementStan();
		incrementInvoice();
		}
	}
}
