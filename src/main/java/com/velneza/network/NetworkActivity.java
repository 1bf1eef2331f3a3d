/*
 * Shows a translucent progress screen while it sends one request to a transaction host, then hands
 * the reply back to the activity that started it. init reads host, port, AES key, header and text
 * from the Intent extras, encrypts text_to_encrypt, and builds data_request as header, plain text
 * and ciphertext joined in that order. SendDataOverNetwork sends it through SocketConection and
 * decrypts the reply with the same key. It then finishes the activity with the reply in the
 * "result" extra, using RESULT_CANCELED for the known error strings and RESULT_OK otherwise.
 */
package com.velneza.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crypto.AES;
import com.zalnetor.R;
import com.selneno.utils.HttpClientConstant;
import com.velneza.functions.AnimatedGifImageView;

public class NetworkActivity extends Activity {
	
	String key = "";
	String header = "";
	String unEncryptedText = "";
	String encryptedText = "";
	String text_to_encrypt = "";
	/**
	 * Fraction of the display height the window takes; 1.000 gives full height.
	 */
	float height = 1.000f;
	String jsonStr;
	
	private String data_response;
	private int port;
	private String ip;
	private String data_request;
	private Bundle bundle;

	private static final String TAG = "NETWORK";
	
	private AnimatedGifImageView animatedGifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customdialog);
		
		animatedGifImageView = (AnimatedGifImageView) findViewById(R.id.animatedGifImageView);
		animatedGifImageView.setAnimatedGif(R.raw.progress_animation, AnimatedGifImageView.TYPE.FIT_CENTER);	
		
		init();
		
			// The key is passed to the task, which uses it to decrypt the reply; init must run
			// first because it fills the fields the task reads.
			new SendDataOverNetwork().execute(key );
		
	}
	
	private void init() {
		
		bundle = getIntent().getExtras();
		
		// Network stuff
		if(bundle != null) {
			
			int sleepTime = bundle.getInt("SleepTime");
			if(sleepTime > 0) {
				// AsyncTask.execute uses a serial executor by default, so the send task started
				// later in onCreate waits until this sleep ends.
				new SleepThread().execute(sleepTime);
			}
			
			port = bundle.getInt("port");
			// A missing or zero port falls back to the port string resource, and to 55000 if that
			// resource is not a number.
			if(port == 0) {
				try {
					port = Integer.parseInt(getResources().getString(R.string.string_port_transaction));
				} catch (NumberFormatException e) {
					port = 55000;
				}
			}
			
			ip = bundle.getString("ip");
			if(ip == null) {
				ip = getResources().getString(R.string.string_ip);
			}
			
			
			key = bundle.getString("key");
			
			header = bundle.getString("header");
			unEncryptedText = bundle.getString("plain_text");
			text_to_encrypt = bundle.getString("text_to_encrypt"); 
			
			RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.LlsignpanelTAB);
			RelativeLayout imgBackground = (RelativeLayout) findViewById(R.id.transactionImage);
			TextView txtTitle = (TextView) findViewById(R.id.imageView1);
			
			try {
				encryptedText = AES.encrypt(text_to_encrypt, key);
			} catch (Exception e) {
				// On failure the ciphertext is empty, so the request still goes out as header plus
				// plain text.
				encryptedText = "";
				e.printStackTrace();
			}
			
			Log.d(TAG, "ip:" + ip);
			Log.d(TAG, "port:" + port);
			Log.d(TAG, "header:" + header);
			Log.d(TAG, "unEncrypted Text:" + unEncryptedText);
			Log.d(TAG, "encrypted text:" + encryptedText);
			
			data_request = header + unEncryptedText + encryptedText;
			
		} else {
			finish();
		}
		WindowManager.LayoutParams WMLP = getWindow().getAttributes();
		int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		WMLP.alpha = 0.5f;
		WMLP.x = 0;
		WMLP.y = 0;
		// Example: on a 1920-pixel-tall display with height 1.000 the window is 1920 pixels tall,
		// and alpha 0.5 makes it half transparent.
		WMLP.height = (int) (displayHeight * height );

		getWindow().setAttributes(WMLP);
	}

	private class SendDataOverNetwork extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Intent i = new Intent();
			i.putExtra("result", result);
			
			if(result.equalsIgnoreCase("Timeout Expired")||result.equalsIgnoreCase("Cannot Connect to server")|| (result.equalsIgnoreCase("Conncetion Timeout"))|| (result.equalsIgnoreCase("Connection Error")))
	 		  {
				setResult(RESULT_CANCELED,i);
	 		  }	
			else setResult(RESULT_OK,i);
			finish();
		}
		
		
		@Override
		protected String doInBackground(String... params) {
			Log.e(TAG, "data_request:" + data_request);

				data_response = SocketConection.SendData(data_request, ip, port);
				try {
					if(key != null)
					 data_response = AES.decrypt(data_response,params[0]);
		    		
				} catch (Exception e1) {
					e1.printStackTrace();
					// Only a response that is not already an error string is replaced, so a
					// socket-level error text reaches onPostExecute unchanged.
					if(!isErrorResult(data_response))
						data_response = "Connection Error";
				}		
	    		
			// AES data from socket to normal string
			return data_response;
		}
	}
	
	/**
	 * Null-safe and case-insensitive; the strings must match those tested in onPostExecute.
	 */
	private static boolean isErrorResult(String result) {
		return result != null && (result.equalsIgnoreCase("Timeout Expired") || result.equalsIgnoreCase("Cannot Connect to server")
				|| result.equalsIgnoreCase("Conncetion Timeout") || result.equalsIgnoreCase("Connection Error"));
	}
	
	// Sleeps in the background for the given number of milliseconds
	private class SleepThread extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			
			try {
				Thread.sleep(params[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	// Back key is disabled
	@Override
	public void onBackPressed() {
	}

	/**
	 * Posts data_request over HTTP to the DoProcess action instead of a socket and keeps the raw
	 * reply in the activity's jsonStr; doInBackground returns null, so onPostExecute receives null
	 * as its result.
	 */
	private class userLoginService extends AsyncTask<Void, Void, String> {
    	
		String username = "";
		String passWord = "";
		String transaction;
    	private ProgressDialog dialog; 
    	
		@Override
		protected String doInBackground(Void... arg0) {
			
			HttpClientConstant hp = new HttpClientConstant();
	    	
	    	jsonStr = hp.getDataFromUrl(data_request, "DoProcess");
	    	
	    	Log.e("LoginResponse: ", "> " + jsonStr);
	    	if (jsonStr != null) {
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			dialog = ProgressDialog.show(NetworkActivity.this, "", "Please wait...", true);
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
			
				if(dialog.isShowing())
					dialog.dismiss();
				
				Intent i = new Intent();
				i.putExtra("result", result);
				
				if(result.equalsIgnoreCase("Timeout Expired")||result.equalsIgnoreCase("Cannot Connect to server")|| (result.equalsIgnoreCase("Conncetion Timeout"))|| (result.equalsIgnoreCase("Connection Error")))
		 		  {
					setResult(RESULT_CANCELED,i);
		 		  }	
				else setResult(RESULT_OK,i);
				finish();
			
			}catch (Exception e) {
			}
				
		}
		
	}
	
}
