/*
 * Asks the server for a terminal's QR merchant details on a background thread, saves the returned
 * values in preferences and opens BharatQRActivity with the requested amount. onPreExecute shows a
 * progress dialog, doInBackground sends a pipe-joined request carrying the stored "IID" token, and
 * onPostExecute dismisses the dialog and parses the JSON reply. Every failure is reported through
 * ClsMiddleWare.sendReplyError, so an activity must already be registered there.
 */
package com.interfaces;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnetor.BharatQRActivity;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.selneno.utils.SaveUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BharatQR extends AsyncTask<String, Void, String> {

	private String terminal_id;
	private String amount;
	private String merchant_id;

	private CustomDialog myPd_bar;
	private AppCompatActivity appCompatActivity;

	public BharatQR(String terminal_id, String merchant_id, String amount, AppCompatActivity appCompatActivity) {

		this.terminal_id = terminal_id;
		this.amount = amount;
		this.merchant_id = merchant_id;
		this.appCompatActivity = appCompatActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// The dialog is kept in myPd_bar so onPostExecute can dismiss it; if building it
			// throws, the exception is swallowed, myPd_bar stays null and onPostExecute's outer
			// catch reports "Error".
			appCompatActivity.runOnUiThread(new Runnable() {
				public void run() {
					myPd_bar = new CustomDialog(appCompatActivity, R.layout.layout_custom_progress);
					myPd_bar.show();
					myPd_bar.startAnimation();
				}
			});
		} catch (Exception e) {}
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		HttpClient1 hp = new HttpClient1();
		Log.e("UserQRLogin PARAMS: " , "> "+terminal_id + "|"+merchant_id);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appCompatActivity);
		// A missing or empty IID is replaced by a fixed literal token, so the third request field
		// is never empty.
		String mGCMToken = sharedPreferences.getString("IID", "");
		if (mGCMToken.equals("")){
			mGCMToken = "dukgkfsdjgfoidsugfbvkjsd";
		}
		// The request joins terminal id, the BQR tag, the token and a fixed suffix, e.g.
		// "T1|BQR|<token>|Ongo_BharatQR".
		response = hp.getDataFromUrl(terminal_id + "|BQR|" + mGCMToken + "|Ongo_BharatQR", "FunTPMVRGetSetUser");
		Log.e("UserQRLogin Response: " , "> "+response);
		return response;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			myPd_bar.dismiss();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// Status 0 marks success; Msg then holds a JSON array written as a string, and
					// only its first element is read.
					if(obj.getInt("status")==0){
						JSONArray objMsgArr = new JSONArray(obj.getString("Msg"));
						JSONObject objMsg = objMsgArr.getJSONObject(0);
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "RupayMerchantID", objMsg.getString("RupayMerchantID"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "MerchantID", objMsg.getString("MerchantID"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "TerminalID", objMsg.getString("TerminalID"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "MerchantDesc", objMsg.getString("MerchantDesc"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "City", objMsg.getString("City"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "CountryCode", objMsg.getString("CountryCode"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "TotalTransCount", objMsg.getString("TotalTransCount"));
						// TotalAmountCount is read as a number and saved as Double text, e.g. 1500
						// becomes "1500.0".
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "TotalAmountCount", String.valueOf(objMsg.getDouble("TotalAmountCount")));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "QRCode", objMsg.getString("QRCode"));
						SaveUtils.saveStringData("PREFERENCE", appCompatActivity, "DynamicQRCode", objMsg.getString("DynamicQRCode"));
						// The screen opens only after all ten values are saved; a missing key
						// throws JSONException first, so nothing opens and "Error" is reported.
						Intent intent = new Intent(appCompatActivity, BharatQRActivity.class);
						intent.putExtra("CallFrom", "Login");
						intent.putExtra("Amount",amount);
						appCompatActivity.startActivity(intent);
					}else {
						// Any nonzero status forwards Msg as the error text.
						ClsMiddleWare.sendReplyError(obj.getString("Msg"));
					}
				} catch (JSONException e) {
					ClsMiddleWare.sendReplyError("Error");
					e.printStackTrace();
				}
			} else {
				ClsMiddleWare.sendReplyError("Error");
			}
		} catch (Exception e) {
			ClsMiddleWare.sendReplyError("Error");
			e.printStackTrace();
		}

	}
}
