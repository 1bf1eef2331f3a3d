/*
 * Collects a customer email or 10-digit mobile number after a transaction and passes the incoming
 * transaction bundle, with those two values added as "email" and "phoneno", on to Receipt before
 * finishing. init reads the "bundle" extra, uses CallFrom to choose between a yes/no prompt pane
 * and the detail form, and sets the header icon and text from the transaction type. For RUPAY Sale
 * or CashAtPOS flows that carry an "mStr9F5BTag" value, init also starts SendIssuerVoidTags in the
 * background. Skip and No send space-padded blanks, 100 characters for email and 10 for phone.
 * init must run before any listener fires, because every handler writes into transactionBundle.
 */
package com.zalnetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.SaveUtils;

import java.io.File;
import java.io.FilenameFilter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendReceiptToCustomer extends Activity implements android.view.View.OnClickListener {

	View payDone,receiptDetail;
	Button btnYes,btnNo;
	TextView tvlogotext;
	ImageView ivLogo1;
	RelativeLayout llmain1;
	File receiptImageFile;
	TextView imageView1;
	Bundle transactionBundle;

	EditText etdEmailID,etdMobileNumber;



	String request_response;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up its views with findViewById.
		setContentView(R.layout.payment_done);
		init();
		btnYes = (Button)findViewById(R.id.btnYes);
		btnYes.setOnClickListener(this);
		btnNo = (Button)findViewById(R.id.btnNo);
		btnNo.setOnClickListener(this);
		findViewById(R.id.Bsend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validate shows its own dialog when it fails, so a false result only leaves the
				// form open for correction.
				if(validate())
				{	
					
					String email = null;
					String phno = null;
					

					// For EMI_SALE the values sent come from the saved preferences, not from the
					// fields, so anything typed over the prefilled text is not sent, even though
					// validate checks the field text.
					if(transactionBundle.getString("transaction").equalsIgnoreCase("EMI_SALE"))
					{

						email = SaveUtils.getEMISALEEmailID("PREFERENCE", SendReceiptToCustomer.this,
								"EMI_EMAILID", null);
						phno = SaveUtils.getEMISALEMobileNumber("PREFERENCE", SendReceiptToCustomer.this,
								"EMI_MOBILE", null);

						Intent my = new Intent(getApplicationContext(), Receipt.class);
						transactionBundle.putString("email", email);
						transactionBundle.putString("phoneno", phno);
						// The bundle received from the starting intent is forwarded with email and
						// phoneno added, so Receipt also gets every original transaction key.
						my.putExtra("bundle", transactionBundle);
						startActivity(my);
						finish();
					}else
					{
						email = ((TextView)findViewById(R.id.Etvemail)).getText().toString().trim();
						phno = ((TextView)findViewById(R.id.Etvphno)).getText().toString().trim();
						Intent my = new Intent(getApplicationContext(), Receipt.class);
						transactionBundle.putString("email", email);
						transactionBundle.putString("phoneno", phno);
						my.putExtra("bundle", transactionBundle);
						startActivity(my);
						finish();
					}

				}
			}
		});
		findViewById(R.id.Bskip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank fixed-width fields: 100 chars for email, 10 for phone
				String email = "";
				String phno = "";
				// Example: email starts empty, so l = 100 - 0 = 100 and the loop appends 100
				// spaces; the phone loop likewise gives 10 spaces.
				for(int i=0,l=100-email.length();i<l;i++)
					email += " ";
				for(int i=0,l=10-phno.length();i<l;i++)
					phno += " ";
				Intent my = new Intent(getApplicationContext(), Receipt.class);
				transactionBundle.putString("email", email);
				transactionBundle.putString("phoneno", phno);
				my.putExtra("bundle", transactionBundle);
				startActivity(my);
				finish();
			}
		});
	}

	/**
	 * Takes the first .jpeg in the app's Receipts folder. File.list gives no fixed order, and a
	 * missing folder or no match is swallowed, leaving receiptImageFile unset.
	 */
	private void init() {
		try {
			String myPath= getFilesDir().toString()+"/Receipts/";
			File files = new File(myPath);
			FilenameFilter filter = new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".jpeg");
				}
			};
			String[] file = files.list(filter);
			receiptImageFile = new File(myPath + file[0]);
		} catch (Exception e1) {
		}
		payDone 				= findViewById(R.id.pay_done);
		receiptDetail 			= findViewById(R.id.receiptdetail);
		etdEmailID				= (EditText)findViewById(R.id.Etvemail);
		etdMobileNumber			= (EditText)findViewById(R.id.Etvphno);
		ivLogo1					= (ImageView)findViewById(R.id.ivLogo1);
		llmain1					= (RelativeLayout)findViewById(R.id.llMain1);
		llmain1.setOnClickListener(this);

		ImageView ivLogo = (ImageView)findViewById(R.id.ivLogo);
		TextView tvLogo = (TextView)findViewById(R.id.tvLogo);
		Button btnSkip = (Button)findViewById(R.id.Bskip);
		tvlogotext 				= (TextView)findViewById(R.id.tvlogotext);
		String transactiontype 		= "Sale";
		String amount = "NA";

		// Every later step in init and in the click handlers reads or writes this bundle.
		transactionBundle		= getIntent().getBundleExtra("bundle");

		transactiontype = transactionBundle.getString("transaction");
		amount			= transactionBundle.getString("amount");
		// A CallFrom of anyReceipt or lastReceipt opens the detail form directly and shows Skip.
		// Otherwise the prompt pane shows first, and btnYes switches to the form in onClick.
		if(transactionBundle.getString("CallFrom")!=null && (transactionBundle.getString("CallFrom").equalsIgnoreCase("anyReceipt") || transactionBundle.getString("CallFrom").equalsIgnoreCase("lastReceipt")))
		{
			payDone.setVisibility(View.GONE);
			receiptDetail.setVisibility(View.VISIBLE);
			btnSkip.setVisibility(View.VISIBLE);
		}
		else{
			payDone.setVisibility(View.VISIBLE);
			receiptDetail.setVisibility(View.GONE);
		}

		try {
			// Any exception in this block, such as one from a null CallFrom, is caught by the
			// outer catch, so the tag upload is skipped and screen setup continues.
			if(Sale.whichCardVersion.equalsIgnoreCase("RUPAY") && (transactionBundle.getString("CallFrom").equalsIgnoreCase("Sale")||transactionBundle.getString("CallFrom").equalsIgnoreCase("CashAtPOS")))
			{
				String ISSUER_VOIDTAGS = null;
				try {
					ISSUER_VOIDTAGS = transactionBundle.getString("mStr9F5BTag");
				} catch (Exception e1) {
					e1.printStackTrace();
					ISSUER_VOIDTAGS = null;
				}
				if(ISSUER_VOIDTAGS != null)
				{
					// Sends terminal, merchant, card number, RRN and the tag value, plus the fixed
					// platform "mPOS_" and app version "15". The task runs asynchronously, so the
					// customer can move on before it finishes.
					new SendIssuerVoidTags(transactionBundle.getString("terminal_id"), transactionBundle.getString("merchant_id"), transactionBundle.getString("cardno"), transactionBundle.getString("rrn"), ISSUER_VOIDTAGS,"mPOS_",String.valueOf(15)).execute();
				}
			}
		} catch (Exception e1) {
		}

		if(transactionBundle.getString("transaction").equalsIgnoreCase("EMI_SALE"))
		{
			try {
				etdEmailID.setText(SaveUtils.getEMISALEEmailID("PREFERENCE", this, 
						"EMI_EMAILID", null));

				etdMobileNumber.setText(SaveUtils.getEMISALEMobileNumber("PREFERENCE", this, 
						"EMI_MOBILE", null));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The first matching case sets the header: cash-at-POS under either spelling, then
		// EMI_SALE, VOID SALE, REFUND, PRE_AUTH_SALE, then a CallFrom of Pre-Auth. Any other type
		// keeps the layout's default icon and text.
		if(transactiontype.equalsIgnoreCase("CASHATPOS") || transactiontype.equalsIgnoreCase("CASH AT POS"))
		{
			ivLogo.setImageResource(R.drawable.mini_atm_transaction_icon);
			ivLogo1.setImageResource(R.drawable.mini_atm_transaction_icon);
			tvLogo.setText("Mini ATM");
			tvlogotext.setText("Mini ATM");
		}else
		if(transactionBundle.getString("transaction").equalsIgnoreCase("EMI_SALE"))
		{
			ivLogo.setImageResource(R.drawable.sale_transaction_icon);
			ivLogo1.setImageResource(R.drawable.sale_transaction_icon);
			tvlogotext.setText(getResources().getString(R.string.emi_sale));
			tvLogo.setText(getResources().getString(R.string.emi_sale));
		}
		else if(transactionBundle.getString("transaction").equalsIgnoreCase("VOID SALE"))
		{
			ivLogo.setImageResource(R.drawable.void_transaction_icon);
			tvLogo.setText(getResources().getString(R.string.void_header));
			tvlogotext.setText(getResources().getString(R.string.void_header));
			ivLogo1.setImageResource(R.drawable.void_transaction_icon);
		}else
			if(transactionBundle.getString("transaction").equalsIgnoreCase("REFUND"))
			{
				ivLogo1.setImageResource(R.drawable.refund_icon);
				ivLogo.setImageResource(R.drawable.refund_icon);
				tvlogotext.setText("Refund");
				tvLogo.setText("Refund");
			}else
				if(transactionBundle.getString("transaction").equalsIgnoreCase("PRE_AUTH_SALE"))
				{
					ivLogo.setImageResource(R.drawable.sale_transaction_icon);
					ivLogo1.setImageResource(R.drawable.sale_transaction_icon);
					tvLogo.setText("Pre-auth Sale");
					tvlogotext.setText("Pre-auth Sale");
				}else
					if(transactionBundle.getString("CallFrom")!=null && transactionBundle.getString("CallFrom").equalsIgnoreCase("Pre-Auth"))
					{
						ivLogo.setImageResource(R.drawable.sale_transaction_icon);
						ivLogo1.setImageResource(R.drawable.sale_transaction_icon);
						tvLogo.setText("Pre-auth Completion");
						tvlogotext.setText("Pre-auth Completion");
					}


	}
	/**
	 * At least one of email or phone is required. A non-empty email must pass
	 * ConstantDeclaration.isValid, and a non-empty phone must be exactly 10 characters long; only
	 * the length is checked, not the digits. Checks stop at the first failure, so only one dialog
	 * appears. Example: empty email and phone "98765" give length 5, so "Invalid phone number" is
	 * shown. Any exception counts as invalid.
	 */
	private boolean validate() {
		try {
			String email = ((TextView)findViewById(R.id.Etvemail)).getText().toString().trim();
			String phno = ((TextView)findViewById(R.id.Etvphno)).getText().toString().trim();
			if(email.isEmpty() && phno.isEmpty()){
				ConstantDeclaration.showMessageDialog(this,"Enter email id or mobile no");
				return false;
			}else
			if(!email.isEmpty()  && !ConstantDeclaration.isValid(email)){
				ConstantDeclaration.showMessageDialog(this,"Invalid email id");
				return false;
			}else
			if(!phno.isEmpty() && phno.length()!=10){
				ConstantDeclaration.showMessageDialog(this,"Invalid phone number");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Handles the prompt buttons and taps on the background layout; Send and Skip have their own
	 * listeners set in onCreate.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnYes)
		{
			payDone.setVisibility(View.GONE);
			receiptDetail.setVisibility(View.VISIBLE);
		}
		else if(id == R.id.llMain1)
		{
			ConstantDeclaration.hideKeyboard(this);
		}
		else if(id == R.id.btnNo)
		{
			try {
				// Builds the same blanks as Skip does: 100 spaces for email and 10 for phone.
				StringBuilder email = new StringBuilder();
				StringBuilder phno = new StringBuilder();
				for(int i=0,l=100-email.length();i<l;i++)
					email.append(" ");
				for(int i=0,l=10-phno.length();i<l;i++)
					phno.append(" ");
				Intent my = new Intent(getApplicationContext(), Receipt.class);
				transactionBundle.putString("email", email.toString());
				transactionBundle.putString("phoneno", phno.toString());
				my.putExtra("bundle", transactionBundle);
				startActivity(my);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its fonts to the views this activity
		// inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Posts the issuer tag data as one pipe-joined string to HttpClient1.getDataFromUrl under the
	 * operation name "setIssuerScriptValue". A CustomDialog progress indicator is shown while the
	 * request runs, and the response is kept in the outer request_response field.
	 */
	public class SendIssuerVoidTags extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void>
	{ 
		String terminalID;
		String merchantID;
		String cardNumber;
		String RRN;
		String issuerVoidTags;
		String platform_type,app_ver;
		private CustomDialog myPd_bar;
		public SendIssuerVoidTags(String terminalID, String merchantID, String cardNumber,String RRN, String issuerVoidTags, String platform_type, String app_ver) 
		{
			this.terminalID     = terminalID;
			this.merchantID        = merchantID;
			this.cardNumber    = cardNumber;
			this.RRN       = RRN;
			this.issuerVoidTags        = issuerVoidTags;
			this.platform_type   = platform_type;
			this.app_ver   = app_ver;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			try
			{
				// onPreExecute already runs on the UI thread, so runOnUiThread executes this
				// Runnable at once and myPd_bar is set before onPostExecute can run.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						myPd_bar = new CustomDialog(SendReceiptToCustomer.this,R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			}catch(Exception e){}
		}

		@Override
		protected java.lang.Void doInBackground(java.lang.Void... arg0) 
		{
			try
			{
				HttpClient1 hp = new HttpClient1();
				// Example: terminal "T1" and merchant "M1" give a payload of
				// "T1|M1|<card>|<rrn>|<tags>|mPOS_|15". Any failure is caught and returns null,
				// leaving request_response unchanged.
				request_response = hp.getDataFromUrl(terminalID+"|"+merchantID+"|"+cardNumber+"|"+RRN+"|"+issuerVoidTags+"|"+platform_type+"|"+app_ver, "setIssuerScriptValue");
				Log.e("VOID TAGS Response: ","> "+request_response);
				return null;
			}catch(Exception e){return null;
			}
		}

		@Override
		protected void onPostExecute(java.lang.Void result) 
		{
			super.onPostExecute(result);
			try
			{
				// This runs whether or not the request succeeded. It passes null as the value
				// argument and does not use request_response, and any exception here is swallowed.
				myPd_bar.dismiss();
				new SaveUtils().saveVoidTagsType("PREFERENCE", SendReceiptToCustomer.this, "paxisuuerscriptresult", null);
			}catch(Exception e){}
		}

	}
}
