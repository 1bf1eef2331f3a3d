/*
 * Screen that collects a mobile number, names, email and an optional birth date, validates them on
 * Create, then opens SwingCardActivity for a card swipe under request code 1. On a successful
 * swipe, onActivityResult keeps the KSN and track data and, if online, starts
 * PrepaidIssuanceService. That task joins all values with pipes into a Fun_EnrollConsumer call
 * through HttpClientConstant off the UI thread. onPostExecute parses the JSON status and shows a
 * success or failure dialog. Terminal and merchant IDs are read once in onCreate and shared
 * through fields with the task.
 */
package com.evdania;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetor.R;
import com.telrero.SwingCardActivity;
import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** This class is used to perform card issuance operations */

public class Prepaid_Issuance extends Activity implements View.OnClickListener {

	RelativeLayout mainLayout, datePickerLayout, homeButton;
	private int year, month, day;
	EditText etMobileNo, etFirstName, etLastName, etEmail;
	TextView fromdate, dialogTitle, btnCreate, textMessage;
	ImageView dialogCancel;
	/**
	 * Ksn and Track come from the swipe result, jsonStr from the background task, and Status and
	 * Failmsg from parsing that reply. They are fields so the result callback, the task and
	 * onPostExecute can share them.
	 */
	String jsonStr, MESSAGE, CardNumber, Status, Failmsg, CardNo,
			accepted_date, CustomerName, Ksn, Track;

	private SharedPreferences preferences;

	/**
	 * terminal_id and merchant_id go into every enrollment request; a null value is concatenated
	 * as the text null.
	 */
	private String bt_address, merchant_id, masked_pan, program_code,
			terminal_id;

	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	Calendar cal = Calendar.getInstance();
	String todays_date = sdf.format(cal.getTime());

	/**
	 * onCreateDialog builds a dialog only for DATE_PICKER_ID; any other id gets null.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_IDS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			
			setContentView(R.layout.activity_prepaid_issuance_new);
			
			homeButton = (RelativeLayout) findViewById(R.id.homeButton);
			homeButton.setOnClickListener(this);
			
		} catch (Exception e) {
			
		}

		// accepted_date is today in GMT moved back 5475 days, formatted by getDate. 5475 is 15 ×
		// 365, so this is slightly less than 15 calendar years because of leap days.
		cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		cal.add(Calendar.DATE, -5475);
		accepted_date = getDate(cal);
		// Seeds year, month and day with today in the device zone; these become the picker's
		// starting date.
		getCalender();

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		etMobileNo = (EditText) findViewById(R.id.etdMobile);
		etFirstName = (EditText) findViewById(R.id.etdFirstName);
		etLastName = (EditText) findViewById(R.id.etdLastName);
		etEmail = (EditText) findViewById(R.id.etdEmail);

		btnCreate = (TextView) findViewById(R.id.btnCreate);
		btnCreate.setOnClickListener(this);

		
		datePickerLayout = (RelativeLayout) findViewById(R.id.datePickerLayout);
		datePickerLayout.setOnClickListener(this);

	
		fromdate = (TextView) findViewById(R.id.fromdate);

		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		terminal_id = SaveUtils.getTerminalID("PREFERENCE", Prepaid_Issuance.this, "TERMINALID", null);

		merchant_id = SaveUtils.getMerchantID("PREFERENCE", Prepaid_Issuance.this, "MERCHANTID", null);
		Log.e("merchant  id", "" + merchant_id);

		bt_address = preferences.getString("bt_address", null);

	}

	// *************** date picker code *********************//

	/**
	 * It will parse the date from the calendar object
	 * 
	 * @param calendar
	 *            CalendarObject
	 * @return String Date as day-month-year
	 */

	public static String getDate(Calendar calendar) {

		// Fields are not zero-padded and MONTH is zero-based, so day 5 with month index 0 gives
		// "5-1-" followed by the year, unlike the dd-MM-yyyy form from formatDate.
		String dateString = "";
		dateString += calendar.get(Calendar.DAY_OF_MONTH);
		dateString += "-";
		dateString += calendar.get(Calendar.MONTH) + 1;
		dateString += "-";
		dateString += calendar.get(Calendar.YEAR);

		return dateString;

	}

	/*
	 * Calender init
	 */
	private void getCalender() {

		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

	}

	/*
	 * Onclick actions
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.homeButton) {// Back key functionality 
			finish();
		} else if (id == R.id.mainLayout) {// Main layout
			
			ConstantDeclaration.hideKeyboard(this);
		} else if (id == R.id.btnCreate) {// Create button
			// The trimmed length test decides this branch: at least 10 characters passes, anything
			// shorter shows "Enter mobile number !". The checks below run in order and stop at the
			// first failure; the birth date is not required.
			if ((etMobileNo.getText()).toString().trim().length() >= 10
					&& (etMobileNo.getText()).toString().trim() != null
					&& (etMobileNo.getText()).toString().length() > 0) { 
				
				if ((etFirstName.getText()).toString().trim().isEmpty()) {
					MESSAGE = "Please enter first name!";
					ConstantDeclaration.showMessageDialog(
							Prepaid_Issuance.this, MESSAGE);
				} else {
				
					if ((etLastName.getText()).toString().trim().isEmpty()) {
						MESSAGE = "Please enter last name!";
						ConstantDeclaration.showMessageDialog(
								Prepaid_Issuance.this, MESSAGE);
					} else {
					
						if ((etEmail.getText()).toString().trim().isEmpty()) {
							MESSAGE = "Please enter email ID !";
							ConstantDeclaration.showMessageDialog(
									Prepaid_Issuance.this, MESSAGE);
						} else {
							if (!ConstantDeclaration.isValid((etEmail.getText())
									.toString().trim())) {
								MESSAGE = "Enter valid email ID !";
								ConstantDeclaration.showMessageDialog(
										Prepaid_Issuance.this, MESSAGE);
							} else {

							
								// No request is sent yet: the swipe screen must return RESULT_OK
								// with the card data for request code 1, which onActivityResult
								// then uses.
								Intent pinpadIntent = new Intent(this,
										SwingCardActivity.class);// Swipe card

								pinpadIntent.putExtra("CallFrom",
										"CardIssurance");
								pinpadIntent.putExtra("Type", 6);// Card issuance functionality
								pinpadIntent.putExtra("amount", "0.00");
								startActivityForResult(pinpadIntent, 1);
							}
						}
					}
				}
			} else {
				MESSAGE = "Enter mobile number !";
				ConstantDeclaration.showMessageDialog(Prepaid_Issuance.this,
						MESSAGE);
			}

		} else if (id == R.id.datePickerLayout) {// Date picker layout
			showDialog(DATE_PICKER_ID);
		} else if (id == R.id.datePickerLayout2) {// Date picker layout
			showDialog(DATE_PICKER_IDS);
		}
	}

	/*
	 * Date picker init
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Activity.showDialog calls this only once per id and reuses the dialog after that, so
		// year, month and day seed the picker only the first time.
		switch (id) {
		case DATE_PICKER_ID:

			return new DatePickerDialog(this, pickerListener, year, month, day);

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		/*
		 * Date picker
		 */
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// c is the chosen date at midnight, and c2 is now minus 18 years at the current time
			// of day. If c2 is before c the person is under 18 and fromdate stays unchanged. A
			// birth date exactly 18 years ago today is accepted, since midnight comes before any
			// later time that day.
			Calendar c = new GregorianCalendar(selectedYear, selectedMonth,
					selectedDay);

			Calendar c2 = new GregorianCalendar();
			c2.add(Calendar.YEAR, -18);

			// The chosen values are stored even when the date is rejected.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			if (c2.before(c)) {
				ConstantDeclaration.showMessageDialog(Prepaid_Issuance.this,
						"You should be minimum 18 years old");
			} else {
				fromdate.setText(formatDate(year, month, day));
			}

		}
	};

	/*
	 * Formats the picked date as dd-MM-yyyy
	 */
	private static String formatDate(int year, int month, int day) {

		// Starting from epoch millis 0 leaves seconds and milliseconds at zero before the date is
		// set. Only the date part is formatted, zero-padded, so day 5 with month index 0 gives
		// "05-01-" followed by the year.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(year, month, day);
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

		return sdf.format(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);// This method is
																// used when
																// activity gets
																// finish
		switch (requestCode) {
		case 1:
			// Only RESULT_OK continues, and data must then carry the swipe extras. masked_pan is
			// kept, while Ksn and Track travel in the request.
			if (resultCode == Activity.RESULT_OK) {

				Bundle bundle = data.getExtras();
				masked_pan = bundle.getString("masked_pan");

				Ksn = bundle.getString("ksn");

				Track = bundle.getString("track_data");

				// Without a connection the user only sees a message; nothing is retried, and a new
				// Create press means a new swipe.
				if (BasicFunctions
						.isInternetAvailable(Prepaid_Issuance.this)) {// If
																		// internet
																		// is
																		// available
					new PrepaidIssuanceService().execute();
				} else {
					ConstantDeclaration.showMessageDialog(
							Prepaid_Issuance.this,
							getResources().getString(
									R.string.net_connection_unavailable));
				}
			}
			break;
		case 2:// Success Error Alert
			// Shows a plain alert whose OK button only closes it.
			if (resultCode == Activity.RESULT_OK) {

				final Dialog dialog = new Dialog(Prepaid_Issuance.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_alert);

				dialog.setCanceledOnTouchOutside(false);
				Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
				btnOkay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		}
	}
	
	/*
	 * AsyncTask to perform card issuance functionality
	 */
	private class PrepaidIssuanceService extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
  
			// The back key cannot dismiss it, which keeps the form blocked while the call runs;
			// onPostExecute dismisses it.
			dialog = ProgressDialog.show(Prepaid_Issuance.this, "",
					"Please wait...", true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
 
			HttpClientConstant hp = new HttpClientConstant(); 
			String dob = "";
			// If fromdate still shows the text "Date Of Birth", no date was picked, so an empty
			// field is sent.
			if (fromdate.getText().toString().equalsIgnoreCase("Date Of Birth")) {
				dob = "";
			} else {
				dob = fromdate.getText().toString().trim();
			}
			// Sends ten pipe-joined fields in the order HttpClientConstant maps for
			// Fun_EnrollConsumer. An empty dob stays as an empty middle field, e.g.
			// "m|f|l|e||M|T|K|R|password". The non-empty last field keeps an empty Track from
			// being dropped by split. The reply, never null, is stored in jsonStr for
			// onPostExecute.
			jsonStr = hp.getDataFromUrl((etMobileNo.getText()).toString().trim()
							+ "|" + (etFirstName.getText()).toString().trim()
							+ "|" + (etLastName.getText()).toString().trim()
							+ "|" + (etEmail.getText()).toString().trim() + "|"
							+ dob	+ "|" + merchant_id + "|" + terminal_id
							+ "|" + Ksn + "|" + Track
							+ "|password", "Fun_EnrollConsumer");

			Log.e("Response: ", "> " + jsonStr); 

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// If the progress dialog is no longer showing, the reply is not examined at all.
				if (dialog.isShowing()) {
					// getDataFromUrl never returns null; an empty or non-JSON reply, such as its
					// fallback text, shows a toast.
					if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
						Boolean isJsonString = isJSONValid(jsonStr);
						// A JSON array passes this check but fails in the JSONObject constructor.
						// A missing status or Msg key also throws; both show an error toast.
						if (isJsonString) {//If json string
							JSONObject _jObject = null;
							try {
								_jObject = new JSONObject(jsonStr);
								Status = _jObject.getString("status");
								Failmsg = _jObject.getString("Msg");
								// Status "0" shows the fixed success text; any other value shows
								// the server's Msg.
								if (Status.equals("0")) {
								
									showSuccessOrFail("", "success");
								} else {
									showSuccessOrFail(Failmsg, "fail");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"Something went wrong", Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Something went wrong", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Something went wrong", Toast.LENGTH_LONG)
								.show();
					}
				}
				// The dialog is dismissed whether or not the reply was handled. Any exception in
				// this method is swallowed and no message is shown.
				dialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	/*
	 * Method to decide json is valid or not
	 */
	public boolean isJSONValid(String test) {
		try {
			// Either an object or an array counts as valid: "[1]" returns true, and the fallback
			// "No Response From Server" returns false.
			new JSONObject(test);
		} catch (JSONException ex) {
			// e.g. in case JSONArray is valid as well...
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Wraps the context for Calligraphy fonts
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so every view this activity inflates goes through the wrapped
		// context.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/*
	 * Show Success or Fail alert
	 */
	public void showSuccessOrFail(String msg, String result) {
		final Dialog resultDialog = new Dialog(Prepaid_Issuance.this);
		resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resultDialog.setContentView(R.layout.dialog_withdrawal_sucess_fail);
		resultDialog.setCanceledOnTouchOutside(false);

		dialogTitle = (TextView) resultDialog.findViewById(R.id.txtMainTitle);
		dialogTitle.setVisibility(View.GONE);

		textMessage = (TextView) resultDialog
				.findViewById(R.id.txtWithdrawMoney);
		textMessage.setVisibility(View.GONE);

		TextView txtNewBalance = (TextView) resultDialog
				.findViewById(R.id.txtNewBalance);
		TextView txtSuccessorFail = (TextView) resultDialog
				.findViewById(R.id.txtSuccessorFail);

		txtNewBalance.setVisibility(View.GONE);
		// Any result other than "success", ignoring case, shows msg, which is empty if the server
		// sent an empty Msg.
		if (result.equalsIgnoreCase("success")) {
			txtSuccessorFail.setText("Card issued successfully!");
		} else {
			txtSuccessorFail.setText(msg);
		}

		dialogCancel = (ImageView) resultDialog
				.findViewById(R.id.cancelDialogView);
		Button btnOkay = (Button) resultDialog.findViewById(R.id.btnSubmit);
		// OK also closes the activity. The close icon only hides the dialog and leaves the filled
		// form open, so Create can be pressed again.
		btnOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				finish();
			}
		});
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});

		resultDialog.show();

	}
}
