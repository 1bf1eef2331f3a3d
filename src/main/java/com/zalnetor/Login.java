/*
 * Runs the terminal login screen. init reads the saved terminal and merchant IDs and the phone
 * identifiers. The login button checks the typed credentials and sends them as one pipe-separated
 * request on a background task. A reply whose first field is "1" is unpacked by position into
 * preferences and static fields, and the full field array is handed to HomeScreen; any other reply
 * is shown in a dialog. When started with an "apiExtras" bundle, the screen answers its caller
 * through setResult with an "apiResult" bundle. Other controls erase or load keys in the PIN entry
 * device, or request a password-reset OTP.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.IConvert;
import com.crypto.AES;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.dal.IPed;
import com.pax.dal.exceptions.PedDevException;
import com.telrero.device.Device;
import com.telrero.utils.HexUtil;
import com.telrero.view.DeviceImplNeptune;
import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;
import com.velneza.functions.util;
import com.velneza.network.NetworkActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Login extends Activity implements View.OnClickListener {
	private TextView tv_name, tv_password;
	private String user_name, password, key, terminal_id, merchant_id,
			device_no, IMEI, SimSerialNo, request_response;
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int tranType;
	/**
	 * Receives the login reply fields instead of HomeScreen when the screen was started with
	 * apiExtras.
	 */
	private String parameters[];
	private Bundle apiExtras;
	RelativeLayout rlTitle, mainLayout;
	/**
	 * Filled from the display metrics in init and public static, so other screens can read the
	 * screen size without measuring again.
	 */
	public static int widthPixels, heightPixels;
	private static String sessionkey, amount, amount_other, bt_address,
			bt_name, cardHolderName = "";
	/**
	 * Static and set in onCreate from string resources; GetSessionKey uses them as the server
	 * address.
	 */
	static int port, timeout;
	static String ip;
	public static final String LOG_TAG = "Login";
	String[] reply;
	/**
	 * These four arrays are filled from reply fields 9 to 12 (each split on commas) on a
	 * successful login without apiExtras. They stay null until then.
	 */
	public static  String[] visaLimit;
	public static  String[] masterLimit;
	public static  String[] meastroLimit;
	public static  String[] rupayLimit;

	/**
	 * Parsed in init from the same resource as port. It is passed to NetworkActivity as "port"
	 * when a login result reports a timeout.
	 */
	private int retriveServerPort;
	/**
	 * Request code that onActivityResult uses to forward a nested "apiResult" bundle to this
	 * screen's caller.
	 */
	private static final int API_RESULT = 99;

	public static String strWhichScreen;
	TextView tvForgotPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen_new);
		strWhichScreen = "LOGIN";

		ip = getResources().getString(R.string.string_ip);
		try {
			port = Integer.parseInt(getResources().getString(
					R.string.string_port_request));
		} catch (NumberFormatException e) {
			port = 31000;
		}

		tvForgotPassword = findViewById(R.id.tv_forgetPassword);
		tvForgotPassword.setOnClickListener(this);

		// init assigns the views, context, preferences and saved identifiers that the click
		// handlers below read.
		init();

		findViewById(R.id.BLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				user_name = tv_name.getText().toString().trim();
				password = tv_password.getText().toString().trim();
				key = preferences.getString("IEK", null);
				if (user_name.isEmpty()) {
					ConstantDeclaration.showMessageDialog(Login.this,
							getResources().getString(R.string.username_missing));
				} else if (password.isEmpty()) {
					ConstantDeclaration.showMessageDialog(Login.this,
							getResources().getString(R.string.password_missing));
				} else if (user_name.equalsIgnoreCase("")
						|| password.equalsIgnoreCase("")) {

				} else {
					// The request is only started when a network is available; otherwise a dialog
					// explains why nothing happened.
					if (BasicFunctions.isInternetAvailable(context)) {
						String ip_add = "";
						// Runs the login off the UI thread. The result is handled in
						// UserLoginRequest.onPostExecute, back on the UI thread.
						new UserLoginRequest(terminal_id, merchant_id,
								user_name, password, device_no, IMEI,
								SimSerialNo, ip_add, getString(R.string.app_verno),
								"mPOS",getResources().getString(R.string.app_verno)).execute();
					} else {
						ConstantDeclaration
								.showMessageDialog(
										Login.this,
										getResources().getString(
												R.string.net_connection_unavailable));

					}
				}
			}
		});

		findViewById(R.id.erase_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						erase();
					}
				});
		findViewById(R.id.loadkyes_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 String key=	"DE21C333E8FAC050F03560E4A5A6D1E7";
						// Writes a fixed master key, then a key with its accompanying data, into
						// the device. Each hex string is converted to BCD bytes with left padding
						// before writing. A "LOADKEY"="YES" flag is then saved.
						Device.writeTMK(LoyaltyApplication.getConvert().strToBcd(key, IConvert.EPaddingPosition.PADDING_LEFT));
						Device.writeTIKFuc(LoyaltyApplication.getConvert().strToBcd("42E4A98DFF2300F33583FF2EC4D1575E", IConvert.EPaddingPosition.PADDING_LEFT), LoyaltyApplication.getConvert().strToBcd("F916005213FFFF000000", IConvert.EPaddingPosition.PADDING_LEFT));
						Log.i("writeKey", " load default KEY into PED");

						SaveUtils.saveEraseKeys("PREFERENCE",
								Login.this,
								"LOADKEY", "YES");
					}
				});

	}

	/**
	 * Returns the PED's own erase result. "ERASEKEY"="YES" is saved whenever the call does not
	 * throw, even if it returns false. On PedDevException nothing is saved and the method returns
	 * false.
	 */
	public boolean erase() {
		try {
			IPed objiPEd = DeviceImplNeptune.getInstance().getPed();
			boolean is = objiPEd.erase();
			Log.e("erase:", "" + is);

			SaveUtils.saveEraseKeys("PREFERENCE", this,
					"ERASEKEY", "YES");
			return is;
		} catch (PedDevException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void startAPI(int tranType2) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent d) {
		super.onActivityResult(requestCode, resultCode, d);
		if (d == null) {
			return;
		}
		String response = d.getStringExtra("result");
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Reply fields are positional: [0] is the status, [6] the menu, and the last field
				// is stored as "IEK". For example, "1|a|b|c|d|e|M|K" stores "M" as the menu and
				// "K" as the key, so at least seven fields are needed.
				reply = response.split("\\|");
				if (reply[0].equalsIgnoreCase("1")) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("IEK", reply[reply.length - 1]);
					editor.putString("menu", reply[6]);
					editor.commit();
					if (apiExtras != null) {
						parameters = reply;
						startAPI(tranType);
					} else {
						// The stored session key is cleared before HomeScreen opens on this path.
						SaveUtils.saveSessionKey("PREFERENCE",
								this, "SESSIONKEY",
								null);
						Intent menu = new Intent(getApplicationContext(),
								HomeScreen.class);
						menu.putExtra("parameters", reply);
						startActivity(menu);
						finish();
					}
					tv_name.setText("");
					tv_password.setText("");
				} else if (reply[0].equalsIgnoreCase("0")) {
					ConstantDeclaration
							.showMessageDialog(
									this,
									getResources()
											.getString(
													R.string.username_passowrd_incorrect));
				}

			} else {
				// On "Timeout Expired", the "IEK" key is requested through NetworkActivity using
				// the upper-cased terminal ID. Its answer returns here as request code 3.
				if (response.equalsIgnoreCase("Timeout Expired")) {
					Intent i = new Intent(getApplicationContext(),
							NetworkActivity.class);
					i.putExtra("port", retriveServerPort);
					i.putExtra("header", "IEK");
					i.putExtra("plain_text", terminal_id.toUpperCase());
					startActivityForResult(i, 3);
				} else {
					ConstantDeclaration.showMessageDialog(this, response);
				}
			}
			break;
		case 3:
			// Stores whatever "result" came back as the new "IEK", without checking resultCode.
			editor = preferences.edit();
			key = d.getStringExtra("result");
			editor = preferences.edit();
			editor.putString("IEK", key);
			editor.commit();
			break;
		case API_RESULT:
			// Passes the caller-facing result on under a "com.zalnetor.TRAN_RESULT" action and
			// closes this screen.
			Intent i = new Intent("com.zalnetor.TRAN_RESULT");
			i.putExtra("apiResult", d.getBundleExtra("apiResult"));
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		}
	}

	private void init() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;

		Log.e("Width", "" + widthPixels + "Height" + heightPixels);
		mainLayout = findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);
		context = this;
		retriveServerPort = Integer.parseInt(getResources().getString(
				R.string.string_port_request));
		try 
		{
			apiExtras = getIntent().getBundleExtra("apiExtras");
		} catch (Exception e) 
		{

		}
		try 
		{
			// With no apiExtras, getInt throws on null and the catch leaves tranType at its
			// default of 0.
			tranType = apiExtras.getInt("tranType");
		} catch (Exception e) 
		{

		}

		// A caller that gave extras but no non-zero tranType gets "Transaction invalid or not
		// supported" back, echoing its tranNovoPayID. finish() does not return, so the rest of
		// init still runs.
		if (apiExtras != null && tranType == 0) 
		{
			Bundle b = new Bundle();
			b.putString("tranStatus", "Transaction invalid or not supported");
			b.putString("tranRRN", null);
			b.putString("tranNovoPayID",
					apiExtras.getString("tranNovoPayID"));
			Intent i = new Intent();
			i.putExtra("apiResult", b);
			setResult(Activity.RESULT_OK, i);
			finish();

		}

		tv_name = findViewById(R.id.EUname);
		tv_password = findViewById(R.id.EPass);
		tv_password.setText("111");

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		key = preferences.getString("IEK", null);
		terminal_id = SaveUtils.getTerminalID("PREFERENCE",
				this, "TERMINALID", null);
		merchant_id = SaveUtils.getMerchantID("PREFERENCE",
				this, "MERCHANTID", null);
		Log.e("terminal id", "" + terminal_id);
		Log.e("merchant  id", "" + merchant_id);
		device_no = SaveUtils.getDeviceNo("PREFERENCE", this,
				"DEVICENO", "823468326482");
		// The user name defaults to the saved terminal ID, so focus moves straight to the password
		// field.
		tv_name.setText(terminal_id);

		tv_password.requestFocus();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Both TelephonyManager reads need the READ_PHONE_STATE permission.
		IMEI = tm.getDeviceId();
		SimSerialNo = tm.getSimSerialNumber();
		// With no readable SIM serial, a fixed value is sent so the request field is never the
		// text "null".
		if (SimSerialNo == null) {
			SimSerialNo = "36478324274682";
		}
	}

	/**
	 * Fetches a session key named "SSK" plus the stored "PTid" from ip:port and AES-decrypts it
	 * with the key given to the constructor. The result is kept in the static sessionkey.
	 * onPostExecute opens HomeScreen with reply whatever the outcome, after a toast showing the
	 * failure text.
	 */
	private class GetSessionKey extends AsyncTask<Void, Void, String> {
		String dec_key;

		public GetSessionKey(String dec) {
			dec_key = dec;
		}

		String Tid;

		ProgressDialog myPd_bar;

		protected void onPreExecute() {
			super.onPreExecute();
			myPd_bar = new ProgressDialog(Login.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			myPd_bar.setMessage("Fetching Session Key...");
			myPd_bar.show();
			myPd_bar.setCancelable(false);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			Tid = prefs.getString("PTid", "Not Set");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				sessionkey = util.getSessionkey("SSK" + Tid, ip, port);
				sessionkey = AES.decrypt(sessionkey, dec_key);
				Log.e(LOG_TAG,
						"Session Key: " + (AES.decrypt(sessionkey, dec_key) != null ? "****" : null));
			} catch (Exception e) {
				return "Failed To Get Session Key";
			}
			return null;
		}
	
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d(LOG_TAG, "Result:" + result);
			myPd_bar.dismiss();
			Toast.makeText(Login.this, result, Toast.LENGTH_SHORT).show();
			Intent menu = new Intent(getApplicationContext(),
					HomeScreen.class);
			menu.putExtra("parameters", reply);
			startActivity(menu);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// A caller that started this screen with apiExtras is told "Canceled By User" before the
		// screen closes.
		if (apiExtras != null) 
		{
			Log.e("PinpadDemo","API Extra");
			Bundle b = new Bundle();
			b.putString("tranStatus", "Canceled By User");
			b.putString("tranRRN", null);
			b.putString("tranNovoPayID",
					apiExtras.getString("tranNovoPayID"));
			Intent i = new Intent();
			i.putExtra("apiResult", b);
			setResult(Activity.RESULT_OK, i);
			finish();

		} else {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the background hides the soft keyboard.
		if (id == R.id.mainLayout) {
			ConstantDeclaration.hideKeyboard(Login.this);

		} else if (id == R.id.tv_forgetPassword) {
			if (BasicFunctions.isInternetAvailable(this)) {
				try {
					// Uses the thread-pool executor, so the OTP request runs in parallel instead
					// of queueing behind other AsyncTasks on the default serial executor.
					new ForgotPasswordRequestOTP(merchant_id, terminal_id,
							"mPOS", getResources().getString(R.string.app_verno))
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ConstantDeclaration.showMessageDialog(Login.this,
						"No Internet Connection");
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the Calligraphy library can apply custom fonts to this
		// screen's views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	public class UserLoginRequest extends AsyncTask<Void, Void, Void> {
		String terminal_id, merchant_id, user_name, device_no, imei,
				simSerialNo, ip_add, app_version, password, platform_type,
				app_ver;

		public UserLoginRequest(String terminal_id, String merchant_id,
				String user_name, String password, String device_no,
				String imei, String simSerialNo, String ip_add,
				String app_version, String platform_type, String app_ver) {
			this.terminal_id = terminal_id;
			this.merchant_id = merchant_id;
			this.user_name = user_name;
			this.password = password;
			this.device_no = device_no;
			this.imei = imei;
			this.simSerialNo = simSerialNo;
			this.ip_add = ip_add;
			this.app_version = app_version;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}

		private CustomDialog myPd_bar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// onPreExecute already runs on the UI thread, so this Runnable executes at once
				// and the dialog exists before onPostExecute dismisses it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						myPd_bar = new CustomDialog(Login.this,
								R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reset first, so a failed request leaves null rather than the previous reply.
				// onPostExecute then throws on the null and shows the generic failure message.
				request_response = null;
				HttpClient1 hp = new HttpClient1();
				// Logs every request field except the password, which is masked.
				Log.e("LOGIN PARAMS: ", "> " + terminal_id + "|" + merchant_id
						+ "|" + user_name + "|" + "****" + "|" + device_no
						+ "|" + imei + "|" + simSerialNo + "|" + app_version
						+ "|" + ip_add);

				// Sends terminal|merchant|user|password|device|IMEI|SIM|app version|IP|platform|15
				// to the "login" endpoint. The status is the first field of the reply.
				request_response = hp.getDataFromUrl(
						terminal_id + "|" + merchant_id + "|" + user_name
								+ "|" + password + "|" + device_no + "|" + imei
								+ "|" + simSerialNo + "|" + app_version + "|"
								+ ip_add + "|" + platform_type + "|"
								+ 15,
						"login");

				if (request_response.split("\\|")[0].equalsIgnoreCase("1")) {
					// Only after a successful login are the card-type data fetched and saved under
					// "CARD_TYPE_RESPONSE".
					String respCaredType = hp.getDataFromUrl("",
							"FunGetCardTypeData");
					SaveUtils.saveCardType("PREFERENCE",
							Login.this, "CARD_TYPE_RESPONSE",
							respCaredType);
					// The money transfer screens' user settings come from the remittance service's
					// ValidateUser: SID|DID|RID|LOGIN_CODE|USERNAME|RETAILERCODE.
					String[] dmtUser = new com.selneno.utils.HttpClientConstant().getDataFromUrl(user_name + "|"
							+ password + "|" + merchant_id + "|" + terminal_id, "ValidateUser").split("\\|");
					String[] dmtKeys = { "SID", "DID", "RID", "LOGIN_CODE", "USERNAME", "RETAILERCODE" };
					// Values are saved only when the ValidateUser reply has exactly six fields. A
					// shorter or longer reply saves nothing, and the loop exits at once.
					for (int i = 0; dmtUser.length == dmtKeys.length && i < dmtKeys.length; i++) {
						com.selneno.utils.SaveUtils.saveData("PREFERENCE", Login.this, dmtKeys[i], dmtUser[i]);
					}

				}
				Log.e("LOGIN Response: ", "> " + request_response.split("\\|")[0]);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Login request failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// myPd_bar is created in onPreExecute. If request_response is still null because
				// the request threw, the split throws and the outer catch shows a login failure
				// message.
				myPd_bar.dismiss();
				// On success the reply must have at least 14 fields. [6] is the menu, [8] the
				// merchant name, [9]–[12] the card limits, [13] the session key, and the last
				// field the key stored as "IEK".
				reply = request_response.split("\\|");
				if (request_response.split("\\|")[0].equalsIgnoreCase("1")) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("IEK", reply[reply.length - 1]);
					editor.putString("menu", reply[6]);
					editor.putString("Mname", reply[8]);
					editor.commit();
					if (apiExtras != null) {
						parameters = reply;
						startAPI(tranType);
					} else {
						try {

							//splitting all of limit
							visaLimit=request_response.split("\\|")[9].split("\\,");
							masterLimit=request_response.split("\\|")[10].split("\\,");
							meastroLimit=request_response.split("\\|")[11].split("\\,");
							rupayLimit=request_response.split("\\|")[12].split("\\,");


							// Each login resets the saved MCC code to empty and the split flag to
							// "0".
							com.selneno.utils.SaveUtils.saveData(com.selneno.utils.SaveUtils.KEY_FILE_NAME,
									Login.this,com.selneno.utils.SaveUtils.KEY_LOGIN_MCC_CODE,"");
							com.selneno.utils.SaveUtils.saveData(com.selneno.utils.SaveUtils.KEY_FILE_NAME,
									Login.this,com.selneno.utils.SaveUtils.KEY_LOGIN_SPLIT,"0");
							SaveUtils.saveMerchantName(
									"PREFERENCE", Login.this,
									"MERCHANTNAME",
									reply[8]);

							SaveUtils.saveSessionKey(
									"PREFERENCE", Login.this,
									"SESSIONKEY",
									request_response.split("\\|")[13]);

							Intent menu = new Intent(
									getApplicationContext(),
									HomeScreen.class);
							menu.putExtra("parameters", reply);
							Log.e("MYTAG",
									"Session Key Before ****");
							// The session key is only checked for hex conversion and logged as
							// "****".
							Log.e("MYTAG",
									"Session Key After"
											+ (HexUtil
													.hexStringToByteArray(request_response
															.split("\\|")[13]) != null ? "****" : null));

							startActivity(menu);
							finish();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Runs after both the success path and the caught limit-parsing failure.
					tv_name.setText("");
					tv_password.setText("");

				} else {
					// A non-"1" status shows the raw reply text as the error.
					ConstantDeclaration.showMessageDialog(Login.this,
							request_response);
				}
			} catch (Exception e) {
				ConstantDeclaration.showMessageDialog(Login.this,
						"Login failed. Please try again.");
			}

		}
	}

	/**
	 * Requests a password-reset OTP for the current merchant and terminal. It opens the reset
	 * screen on a "00" status, and shows the server message otherwise.
	 */
	private class ForgotPasswordRequestOTP extends
			AsyncTask<String, Void, String> {
		String terminal_id, merchant_id, platform_type, app_ver;
		private CustomDialog myPd_bar;

		public ForgotPasswordRequestOTP(String merchant_id,
				String terminal_id, String platform_type, String app_ver) {
			this.merchant_id = merchant_id;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
			this.terminal_id = terminal_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						myPd_bar = new CustomDialog(Login.this,
								R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String response = null;
				HttpClient1 hp = new HttpClient1();
				// Sends merchant|terminal|forgot|platform|version to "SendOTP". The version is
				// read from the resource again here.
				response = hp.getDataFromUrl(
						merchant_id
								+ "|"
								+ terminal_id
								+ "|forgot|"
								+ platform_type
								+ "|"
								+ getResources().getString(R.string.app_verno),
						"SendOTP");
				return response;
			} catch (Exception e) {
				// Any failure returns null, and onPostExecute then just dismisses the dialog
				// without a message.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				myPd_bar.dismiss();
				if (result != null) {
					if (result.split("\\|")[0].equalsIgnoreCase("00")) {
						Intent intent = new Intent(getApplicationContext(),
								EnterOTPResetPasswordActivity.class);
						intent.putExtra("merchantID", merchant_id);
						intent.putExtra("terminalID", terminal_id);
						startActivity(intent);
					} else {
						// Shows the second reply field when there is one, otherwise the first. For
						// example, "01|Invalid terminal" shows "Invalid terminal".
						ConstantDeclaration
								.showMessageDialog(
										Login.this,
										result.split("\\|").length > 1 ? result
												.split("\\|")[1] : result
												.split("\\|")[0]);
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
