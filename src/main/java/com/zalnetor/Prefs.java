/*
 * Registers this device as a payment terminal. The screen collects terminal ID, merchant ID,
 * location, city and device ID, can look up existing details by terminal ID, and sends a
 * registration request; success leads to UsernamePassReset. Entered values go into the public
 * static fields Tid, Mid, location and city, into the default SharedPreferences, and into
 * SaveUtils stores. IMEI and SIM serial are read once READ_PHONE_STATE is granted and are appended
 * to both the SearchRequest and RegisterRequest payloads, whose background threads write the
 * shared request_response field that onPostExecute splits on '|'. onActivityResult chains request
 * codes: 5 opens the device picker, 2 stores the paired device, 1 sends an RGN message, and 3 and
 * 4 finish the registration.
 */
package com.zalnetor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.ServiceHandler;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;
import com.velneza.network.NetworkActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Prefs extends Activity {

	private static final String TAG = "SWIPEIT";
	private Context context;
	/**
	 * Holds the "result" extra from request code 1, also saved as IEK; createalert passes it to
	 * NetworkActivity as "key" for the OTK message.
	 */
	private String key;
	/**
	 * Holds the text last typed into the captcha dialog's otp field.
	 */
	private String OTP;
	/**
	 * Public and static, so other classes read the values last entered here; Tid, Mid, location
	 * and city are assigned only when Done is pressed.
	 */
	public static String Tid;
	/**
	 * Holds the upper-cased, trimmed bt_address preference read on Done; with nothing stored the
	 * default "Not Set" becomes "NOT SET".
	 */
	public static String bluetooth;
	public static String Mid;
	/**
	 * Set to the paired device's bt_name in case 2 of onActivityResult.
	 */
	private String Sno;
	public static String location;
	public static String city;
	/**
	 * Stays null until get_imei_data runs, so a request sent before the permission is granted
	 * concatenates the text "null" into its payload.
	 */
	private String IMEI;
	private String SimSerialNo;
	private Button button_done;
	private Button button_cancel;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Parsed in init from a string resource and sent to NetworkActivity as "port".
	 */
	private int retriveServerPort;

	RelativeLayout mainLayout;
	ImageView ivSearch;

	TextView textMessage;

	TextView dialogTitle;
	ImageView dialogCancel;
	String Sname;
	String merchantID;
	String mercCity;
	String mercLocation;

	EditText etdTerminalID, etdEnterMerchantID, etdEnterLocation, etdEnterCity,
			etdEnterDeviceID;

	TextView txtTilte;
	String Saddrres;
	String jsonStr;
	String Status;
	String Failmsg;
	String blueName;
	/**
	 * Shared by SearchRequest and RegisterRequest: each doInBackground writes it and each
	 * onPostExecute reads it.
	 */
	String request_response;
	int verCode;
	ProgressDialog progressDialog;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_new_screen);

		// Reads the installed version code and stores it as text under VERSION_CODE; a missing
		// package is only printed and onCreate continues.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;

			verCode = pInfo.versionCode;
			Log.e("VERSION", verCode + "");
			SaveUtils.saveVersionCode("PREFERENCE", this,
					"VERSION_CODE", verCode + "");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// init must run before the listeners are attached because it binds button_done,
		// button_cancel and preferences.
		init();
		button_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reading bt_address here picks up the address stored by the pairing result in
				// case 2.
				bluetooth = preferences.getString("bt_address", "Not Set")
						.toUpperCase().trim();
				Log.e("BLUETOOTH", bluetooth + "");

				Tid = etdTerminalID.getText().toString().trim();
				Mid = etdEnterMerchantID.getText().toString().trim();
				location = etdEnterLocation.getText().toString().trim();
				city = etdEnterCity.getText().toString().trim();

				// The four values are saved before validation, so entries that later fail the
				// length checks are stored as well.
				SaveUtils.saveTerminalID("PREFERENCE", Prefs.this,
						"TERMINALID", Tid);
				SaveUtils.saveMerchantID("PREFERENCE", Prefs.this,
						"MERCHANTID", Mid);
				SaveUtils.saveLocation("PREFERENCE", Prefs.this,
						"LOCATION", location);
				SaveUtils.saveCity("PREFERENCE", Prefs.this,
						"CITY", city);

				// location and city are written in two separate edit and commit rounds on the
				// default preferences.
				editor = preferences.edit();
				editor.putString("location", location);
				editor.commit();

				editor = preferences.edit();
				editor.putString("city", city);
				editor.commit();

				if (BasicFunctions.isInternetAvailable(context)) {
					// Requires exactly 8 characters for the terminal ID and 15 for the merchant
					// ID, after trimming. For example, "12345678" with a 15-character merchant ID
					// passes, while a 7-character terminal ID shows "Fields Are Invalid".
					if ((Tid.length() == 8) && (Mid.length() == 15)
							&& (!location.equalsIgnoreCase(""))
							&& (!city.equalsIgnoreCase(""))) {
						try {
							// Sno is set only by the pairing result. Before pairing it is null and
							// the typed device ID goes into the payload instead.
							new RegisterRequest(Tid, Mid, Sno != null ? Sno
									: etdEnterDeviceID.getText().toString().trim(), IMEI,
									SimSerialNo, "mPOS",
									getResources().getString(R.string.app_verno))
									.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						ConstantDeclaration.showMessageDialog(Prefs.this,
								"Fields Are Invalid");
					}
				} else {

					ConstantDeclaration
							.showMessageDialog(
									Prefs.this,
									getResources().getString(
											R.string.net_connection_unavailable));

				}

			}

		});

		// Cancel removes every key in the default shared preferences, including bt_address, PDsno,
		// PTid and PMid, then closes the screen.
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = preferences.edit();
				editor.clear();
				editor.commit();
				finish();
			}
		});

	}

	private void init() {
		// File.delete removes only a file or an empty directory, and its boolean result is not
		// checked.
		String myPath = Environment.getExternalStorageDirectory().toString()
				+ "/TempReceipts";
		File files = new File(myPath);
		files.delete();
		// Integer.parseInt throws NumberFormatException if the resource text is not a whole
		// number, and that would stop onCreate.
		retriveServerPort = Integer.parseInt(getResources().getString(
				R.string.string_port_request));
		// context is used later by the Done handler's connectivity check and by createalert's
		// Dialog.
		context = this;

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// A tap on the background hides the soft keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(Prefs.this);

			}
		});

		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The lookup needs only the terminal ID and the device ID; SearchRequest fills
					// the merchant ID, city and location from the reply. Exceptions here are
					// swallowed, so a failure shows nothing.
					if (BasicFunctions.isInternetAvailable(Prefs.this)) {
						new SearchRequest(etdTerminalID.getText().toString()
								.trim(), Sno != null ? Sno : etdEnterDeviceID.getText()
								.toString().trim(), IMEI, SimSerialNo, "mPOS",
								getResources().getString(R.string.app_verno))
								.execute();
					} else {

						ConstantDeclaration
								.showMessageDialog(
										Prefs.this,
										getResources()
												.getString(
														R.string.net_connection_unavailable));

					}
				} catch (Exception e) {
				}

			}
		});

		txtTilte = (TextView) findViewById(R.id.txtTilte);

		etdTerminalID = (EditText) findViewById(R.id.etdTerminalID);
		etdEnterMerchantID = (EditText) findViewById(R.id.etdEnterMerchantID);
		etdEnterLocation = (EditText) findViewById(R.id.etdEnterLocation);
		etdEnterCity = (EditText) findViewById(R.id.etdEnterCity);
		etdEnterDeviceID = (EditText) findViewById(R.id.etdEnterDeviceID);

		button_done = (Button) findViewById(R.id.BPrefDone);
		button_cancel = (Button) findViewById(R.id.BPrefCancel);

		// The button handlers and onActivityResult all use this preferences object, so it is set
		// before any click can happen.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		loadIMEI();

	}

	/**
	 * Takes one of three paths. If the permission is granted it reads the identifiers at once. If
	 * a rationale is due it shows a dialog whose ok button requests again (callFrom 1). Otherwise
	 * it asks the system directly, and the answer arrives in onRequestPermissionsResult.
	 */
	public void loadIMEI(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_PHONE_STATE)) {
				showMessageDialog(this, "App needs to access Phone State permission to proceed", 1);
			} else {
				// Request permission. It's possible this can be auto answered if device policy
				// sets the permission in a given state or the user denied the permission
				// previously and checked "Never ask again".
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
			}
		} else {
			// Phone state permission has been granted. Continue as usual.
			get_imei_data();
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
			// Exactly one permission is requested, so success means a single PERMISSION_GRANTED
			// entry; an empty array from an interrupted request falls into the denied branch.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				get_imei_data();

			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_PHONE_STATE)) {
					// callFrom 0 makes the dialog's ok button finish the activity.
					showMessageDialog(this, "App needs this permission to proceed", 0);
				} else {
					// Reached when no rationale is due after a denial, such as after "Never ask
					// again" or a policy-set state; the only way forward is the app's settings
					// page.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle("Permissions Required")
							.setMessage("You have forcefully denied some of the required permissions for this action. Please open settings, go to permissions and allow them.")
							.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens this app's details page in system settings, where the
									// permission can be switched on by hand.
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.fromParts("package", getPackageName(), null));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setCancelable(false)
							.create()
							.show();
				}
			}

		}
	}

	/**
	 * callFrom decides what ok does after dismissing: 1 requests READ_PHONE_STATE again, and 0 or
	 * any other value finishes the activity. The builder is not cancelable, so only ok closes the
	 * dialog.
	 */
	public void showMessageDialog(Context mContext, final String message, final int callFrom) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Hero.otf");

		final TextView msg = new TextView(mContext);
		msg.setText(message);
		msg.setTextColor(Color.parseColor("#000000"));
		msg.setPadding(10, 28, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(14);

		builder.setView(msg);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (message.equals("User Already Available!")) {
					dialog.dismiss();
				} else {
					dialog.dismiss();

				}
				if(callFrom == 0) {
					finish();
				} else if (callFrom == 1){
					ActivityCompat.requestPermissions(Prefs.this,
							new String[] {Manifest.permission.READ_PHONE_STATE},
							MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
				} else {
					finish();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Must only be called once READ_PHONE_STATE is granted; both callers check this first.
	 */
	private void get_imei_data() {
		// 1. Get telephony manager
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 2. Get device info
		IMEI = tm.getDeviceId();

		// 3. Get sim info
		SimSerialNo = tm.getSimSerialNumber() != null ? tm
				.getSimSerialNumber() : "36478324274682";
	}

	private void enableBluetooth() {

		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Code 5 is handled in onActivityResult, which opens the device picker (DeviceListActivity) for
		// pairing.
		startActivityForResult(enableBtIntent, 5);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 3 and 4 are results from NetworkActivity-related steps, 2 from
		// DeviceListActivity, and 5 from the Bluetooth enable prompt.
		switch (requestCode) {
		case 1:

			// The key is stored as IEK before resultCode is checked, so a failed result also
			// overwrites the stored key.
			String response1 = data.getStringExtra("result");
			key = response1;
			editor = preferences.edit();
			editor.putString("IEK", key);
			editor.commit();
			if (resultCode == RESULT_OK) {

				Intent i = new Intent(getApplicationContext(),
						NetworkActivity.class);

				try {

					i.putExtra("port", retriveServerPort);
					i.putExtra("key", response1);
					i.putExtra("header", "RGN");
					// Only the terminal ID travels as plain text. For example, Tid "ab12cd34"
					// becomes "AB12CD34|", and the merchant ID, Sno, IMEI and SIM serial are
					// joined with '|' for encryption.
					i.putExtra("plain_text", Tid.toUpperCase() + "|");
					i.putExtra("text_to_encrypt", Mid.toUpperCase() + "|" + Sno
							+ "|" + IMEI + "|" + SimSerialNo);
					startActivityForResult(i, 3);
				} catch (Exception e) {
				}

			} else {
				ConstantDeclaration.showMessageDialog(Prefs.this, response1);
			}

			break;
		case 2:
			if (resultCode == RESULT_OK) {

				// progressDialog is only dismissed if it exists and is showing.
				if ((progressDialog != null) && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Sname = data.getStringExtra("bt_name");
				Log.e("Name", Sname + "");

				Saddrres = data
						.getStringExtra("bt_address");
				// The device's Bluetooth name, not its address, becomes the device number used in
				// requests.
				Sno = Sname;

				editor = preferences.edit();
				editor.putString("PDsno", Sno);
				Log.d(TAG, "btAddress:"
						+ data.getStringExtra("bt_address"));
				editor.putString("bt_address", Saddrres);
				editor.commit();

				// Locks the device ID field so the typed value can no longer replace the paired
				// name.
				etdEnterDeviceID.setText(Sno);
				etdEnterDeviceID.setEnabled(false);
				SaveUtils.saveDeviceNo("PREFERENCE",
						Prefs.this, "DEVICENO", Sno);
				SaveUtils.saveDeviceBluetoothAddress(
						"PREFERENCE", Prefs.this,
						"BTADDRESS", Saddrres);

			} else {
				ConstantDeclaration.showMessageDialog(Prefs.this,
						"Pairing Canceled");
				// Cancelling the pairing closes the whole screen.
				finish();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {

				// Uses the editor field from the last preferences.edit() call in this activity,
				// such as the one made on Done.
				editor.putString("PTid", Tid);
				editor.putString("PMid", Mid);
				// Trace and invoice counters restart at "000001" on each successful registration.
				editor.putString("Systrace", "000001");
				editor.putString("Invoice", "000001");
				editor.commit();
				Intent i = new Intent(getApplicationContext(),
						UsernamePassReset.class);
				// CLEAR_TOP removes any copy of UsernamePassReset already above it in the task.
				// The message dialog below is shown on this activity after finish has been called.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				ConstantDeclaration.showMessageDialog(Prefs.this,
						"Authorisation Successful");

			} else {
				finish();
			}

			break;

		case 4:
			if (resultCode == RESULT_OK) {
				String response = data.getStringExtra("result");
				// The first character is a status flag, so response must be non-empty. For
				// example, "1XYZ" stores Mname "XYZ"; "0..." reports a wrong OTP; any other first
				// character does nothing.
				String s0 = response.substring(0, 1);

				if (s0.equalsIgnoreCase("1")) {
					Log.e("Mname", response.substring(1) + "");
					editor.putString("PTid", Tid);
					editor.putString("PMid", Mid);
					editor.putString("Mname", response.substring(1));
					editor.putString("Systrace", "000001");
					editor.putString("Invoice", "000001");
					editor.commit();
					Intent i = new Intent(getApplicationContext(),
										UsernamePassReset.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					ConstantDeclaration.showMessageDialog(Prefs.this,
							"Authorisation Successful");
				} else if (s0.equalsIgnoreCase("0")) {
					ConstantDeclaration.showMessageDialog(Prefs.this,
							"Incorrect OTP");

				}
			} else {
				finish();
			}
			break;
		case 5:
			// Once Bluetooth is on, DeviceListActivity is opened with Type 2 and its pick returns
			// as request code 2.
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(getApplicationContext(),
								DeviceListActivity.class);
					i.putExtra("Type", 2);
					startActivityForResult(i, 2);
			} else {

				// A refusal to enable Bluetooth returns RESULT_CANCELED to whoever started this
				// screen, then closes it.
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();

			}
			break;
		}
	}

	/**
	 * Shows s one character per box in a full-screen captcha dialog, so s must have at least six
	 * characters or charAt throws; characters after the sixth are not displayed.
	 */
	public void createalert(final String s) {

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.new_captcha_screen);
		int width;
		int height;
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// On every release after FROYO, the deprecated getWidth and getHeight are used; getSize is
		// used only on FROYO and older.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			width = manager.getDefaultDisplay().getWidth();
			height = manager.getDefaultDisplay().getHeight();
		} else {
			Point point = new Point();
			manager.getDefaultDisplay().getSize(point);
			width = point.x;
			height = point.y;

		}
		// The dialog window is sized to the full display dimensions just read.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = width;
		lp.height = height;
		dialog.getWindow().setAttributes(lp);
		TextView otpno = (TextView) dialog.findViewById(R.id.otpno1);
		otpno.setText(String.valueOf(s.charAt(0)));

		TextView otpno11 = (TextView) dialog.findViewById(R.id.otpno2);
		otpno11.setText(String.valueOf(s.charAt(1)));

		TextView otpno2 = (TextView) dialog.findViewById(R.id.otpno3);
		otpno2.setText(String.valueOf(s.charAt(2)));

		TextView otpno3 = (TextView) dialog.findViewById(R.id.otpno4);
		otpno3.setText(String.valueOf(s.charAt(3)));

		TextView otpno5 = (TextView) dialog.findViewById(R.id.otpno5);
		otpno5.setText(String.valueOf(s.charAt(4)));

		TextView otpno6 = (TextView) dialog.findViewById(R.id.otpno6);
		otpno6.setText(String.valueOf(s.charAt(5)));

		RelativeLayout mainLayout = (RelativeLayout) dialog
				.findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(Prefs.this);

			}
		});

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// check the entered captcha; on a match send it to the server, otherwise show a new dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				OTP = ((TextView) dialog.findViewById(R.id.otp)).getText()
						.toString();

				// An empty entry only shows a prompt and leaves the dialog open.
				if (OTP.toString().isEmpty()) {

					ConstantDeclaration.showMessageDialog(Prefs.this,
							"Please enter captcha");

				} else {

					// The comparison ignores case, so typing "ab3x9z" matches a captcha of
					// "AB3X9Z".
					if (s.equalsIgnoreCase(OTP)) {
						dialog.dismiss();

						Intent i = new Intent(getApplicationContext(),
								NetworkActivity.class);

						i.putExtra("port", retriveServerPort);
						i.putExtra("key", key);
						i.putExtra("header", "OTK");
						// Same split as the RGN message: the upper-cased terminal ID in plain
						// text, and the merchant ID and typed OTP for encryption. The reply comes
						// back as request code 4.
						i.putExtra("plain_text", Tid.toUpperCase() + "|");
						i.putExtra("text_to_encrypt", Mid.toUpperCase() + "|"
								+ OTP);
						startActivityForResult(i, 4);

					} else {
						// On a mismatch the same string is shown again in a newly built dialog.
						createalert(s);
					}
				}
			}
		});

		Button dialogButtoncancel = (Button) dialog
				.findViewById(R.id.dialogButtonCancel);
		dialogButtoncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The back key is ignored, so the screen is left only through Cancel, a finish call or a
	 * completed registration.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Wrapping the base context lets the Calligraphy library apply its fonts to this activity's
	 * views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Fetches merchant details for the paired device and the entered terminal ID from
	 * ConstantDeclaration.Url with TranType=MPOSREG, and fills the form from the JSON reply.
	 */
	private class getDetails extends AsyncTask<String, java.lang.Void, String> {
		/**
		 * Running the Query in the Background
		 */

		private ProgressDialog dialog;
		/**
		 * URL is built per instance, so each execute needs a new getDetails object or the query
		 * parameters would be appended twice.
		 */
		private String URL = ConstantDeclaration.Url
				+ "?TranType=MPOSREG";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(Prefs.this, "", getResources()
						.getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();

			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {

				ServiceHandler sh = new ServiceHandler();

				try {
					// If Sname is still null, trim throws, the inner catch swallows it, and the
					// request goes out without DeviceNumber or TerminalID.
					URL = URL + "&DeviceNumber=" + Sname.trim()
							+ "&TerminalID="
							+ etdTerminalID.getText().toString().trim();
					Log.e("SEND URL", URL + "");

				} catch (Exception e) {
					e.printStackTrace();
				}

				jsonStr = sh.makeServiceCall(Prefs.this, URL, 1);
				Log.e("Response: ", "> " + jsonStr);
				return jsonStr;

			} catch (Exception ex) {
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The reply is handled only while the progress dialog is still showing, and the dialog
			// is dismissed at the end of that branch.
			if (dialog.isShowing()) {
				if ((jsonStr != null)&&(!jsonStr.equalsIgnoreCase(""))) {

					Boolean isJsonString = isJSONValid(jsonStr);
					if (isJsonString) {

						JSONObject _jObject = null;
						try {
							_jObject = new JSONObject(jsonStr);
							Status = _jObject.getString("status");
							Failmsg = _jObject.getString("Msg");

							Log.e("status", Status + "");
							Log.e("Message", Failmsg + "");

							// Status "0" means success, and Msg then carries a JSON array as text;
							// only its first element is read for MerchantID, City and Location.
							if (Status.equalsIgnoreCase("0")) {
								try {
									JSONArray _jArr = new JSONArray(Failmsg);

									if (_jArr.length() > 0) {
										JSONObject _jObject1 = _jArr
												.getJSONObject(0);

										merchantID = _jObject1
												.getString("MerchantID");
										Log.e("MerchantId", merchantID + "");

										mercCity = _jObject1
												.getString("City");
										mercLocation = _jObject1
												.getString("Location");

										etdEnterMerchantID.setText(merchantID);
										etdEnterCity.setText(mercCity);
										etdEnterLocation.setText(mercLocation);
									}
								} catch (Exception e) {
								}
							} else {
								// Any other status shows Msg as the error and clears the three
								// merchant fields.
								ConstantDeclaration.showMessageDialog(
										Prefs.this, Failmsg);
								etdEnterMerchantID.setText("");
								etdEnterCity.setText("");
								etdEnterLocation.setText("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ConstantDeclaration.showMessageDialog(Prefs.this, "Something went wrong");
						}

					} else {
						ConstantDeclaration.showMessageDialog(Prefs.this, "Something went wrong");
					}
				} else {
					ConstantDeclaration.showMessageDialog(Prefs.this, "Something went wrong");
				}
				dialog.dismiss();

			}
		}
	}

	/**
	 * Returns true if test parses as either a JSON object or a JSON array, and false only when
	 * both parsers reject it.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			// a valid JSON array is accepted as well
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up registration details by terminal ID and device ID, then fills and locks the
	 * merchant fields. It reports failures through request_response.
	 */
	public class SearchRequest extends
			AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {

		private ProgressDialog dialog;
		String terminal_id;
		String device_id;
		String imei;
		String sim_serial_no;
		String platform_type;
		String app_ver;

		public SearchRequest(String terminal_id, String device_id, String imei,
				String sim_serial_no, String platform_type, String app_ver) {
			this.terminal_id = terminal_id;
			this.device_id = device_id;
			this.imei = imei;
			this.sim_serial_no = sim_serial_no;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {
				dialog = new ProgressDialog(Prefs.this,
						ProgressDialog.THEME_HOLO_LIGHT);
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

				Log.e("SEARCH PARAMS: ", "> " + terminal_id + "|" + device_id
						+ "|" + imei + "|" + sim_serial_no);
				// Sends a '|'-joined payload with the literal 15 as the last field. For example,
				// "12345678|DEV1|<imei>|<sim>|mPOS|15" is sent to the "search" endpoint.
				request_response = hp.getDataFromUrl(terminal_id + "|"
						+ device_id + "|" + imei + "|" + sim_serial_no + "|"
						+ platform_type + "|" + 15, "search");
				Log.e("SEARCH Response: ", "> " + request_response);

				return null;
			} catch (Exception ex) {

			}

			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();

				// A reply whose first '|' field is "1" counts as success. Field 3 is the city, 4
				// the location and 5 the merchant ID; for example, "1|a|b|C|L|M" gives city C,
				// location L and merchant M. A null or shorter reply throws, and the catch
				// swallows it silently.
				if (request_response.split("\\|")[0]
						.equalsIgnoreCase("1")) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(Prefs.this
									.getBaseContext());
					final SharedPreferences.Editor editor = prefs.edit();

					editor.putString("PLocation",
							request_response.split("\\|")[4]);
					editor.putString("PCity",
							request_response.split("\\|")[3]);
					// The first commit writes location and city; the later puts on the same editor
					// are written by the second commit.
					editor.commit();

					editor.putString("PTid",
							terminal_id);
					editor.putString("PMid",
							request_response.split("\\|")[5]);
					editor.putString("Mname", "");
					editor.putString("Systrace",
							"000001");
					editor.putString("Invoice",
							"000001");
					editor.commit();

					etdEnterMerchantID.setText(request_response.split("\\|")[5]);
					etdEnterCity.setText(request_response.split("\\|")[3]);
					etdEnterLocation.setText(request_response.split("\\|")[4]);
					// The looked-up merchant fields are locked so Done registers exactly what the
					// server returned.
					etdEnterMerchantID.setEnabled(false);
					etdEnterLocation.setEnabled(false);
					etdEnterCity.setEnabled(false);
					SaveUtils.saveMerchantID(
							"PREFERENCE",
							Prefs.this,
							"MERCHANT_ID",
							request_response.split("\\|")[5]);
				} else {

					// On a non-"1" status the raw reply text is shown as the message.
					ConstantDeclaration.showMessageDialog(Prefs.this,
							request_response);
				}
			} catch (Exception ex) {

			}

		}
	}

	/**
	 * Sends the registration payload and, on a "1" status, stores the merchant name and moves on
	 * to UsernamePassReset.
	 */
	public class RegisterRequest extends
			AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {

		private CustomDialog myPd_bar;
		String terminal_id;
		String merchant_id;
		String device_id;
		String imei;
		String sim_serial_no;
		String platform_type;
		String app_ver;

		public RegisterRequest(String terminal_id, String merchant_id,
				String device_id, String imei, String sim_serial_no,
				String platform_type, String app_ver) {
			this.terminal_id = terminal_id;
			this.merchant_id = merchant_id;
			this.device_id = device_id;
			this.imei = imei;
			this.sim_serial_no = sim_serial_no;
			this.platform_type = platform_type;
			this.app_ver = app_ver;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {
				// onPreExecute already runs on the UI thread, so runOnUiThread runs this block
				// immediately.
				runOnUiThread(new Runnable() {
					public void run() {

						myPd_bar = new CustomDialog(Prefs.this,
								R.layout.layout_custom_progress);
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

				// Clearing first keeps a stale search reply from being read if the call throws. A
				// null then makes onPostExecute's split throw, the exception is swallowed, and
				// nothing is shown.
				request_response = null;
				Log.e("REG PARAMS: ", "> " + terminal_id + "|" + merchant_id
						+ "|" + device_id + "|" + imei + "|" + sim_serial_no);
				// The payload has the same shape as the search payload with the merchant ID
				// inserted second, and is sent to the "register" endpoint.
				request_response = hp.getDataFromUrl(terminal_id + "|"
						+ merchant_id + "|" + device_id + "|" + imei + "|"
						+ sim_serial_no + "|" + platform_type + "|" + 15,
						"register");
				Log.e("REG Response: ", "> " + request_response);

				return null;
			} catch (Exception ex) {

			}

			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				myPd_bar.dismiss();

				// On status "1", field 1 is the merchant name; for example, "1|XYZ" stores Mname
				// "XYZ".
				if (request_response.split("\\|")[0]
						.equalsIgnoreCase("1")) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(Prefs.this
									.getBaseContext());
					final SharedPreferences.Editor editor = prefs.edit();

					editor.putString("Mname",
							request_response.split("\\|")[1]);

					editor.commit();

					Intent i = new Intent(getApplicationContext(),
							UsernamePassReset.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					// finish only schedules the activity's end, so the SaveUtils calls below still
					// run.
					finish();

					SaveUtils.saveMerchantName(
							"PREFERENCE",
							Prefs.this,
							"MERCHANTNAME",
							request_response.split("\\|")[1]);
					SaveUtils.saveTID("PREFERENCE",
							Prefs.this, "LAST_TID",
							terminal_id);
				} else {
					// A failed registration shows the raw reply and leaves the form open for
					// another try.
					ConstantDeclaration.showMessageDialog(Prefs.this,
							request_response);
				}
			} catch (Exception ex) {

			}

		}
	}

}
