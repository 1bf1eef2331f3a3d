/*
 * Fetches the terminal's last transaction details in the background and reports the raw reply
 * through ClsMiddleWare, where a reply containing a pipe counts as success and anything else as an
 * error. doInBackground stores the reply in request_response and onPostExecute reads it back from
 * there, because the task's result type is Void.
 */
package com.interfaces;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;

public class GetLastTransactionDetails  extends AsyncTask<Void, Void, Void>
{
	private String terminalID,platform_type, app_ver,request_response;

	private CustomDialog myPd_bar;
	private ProgressDialog dialog;
	private AppCompatActivity activity;

	public GetLastTransactionDetails(String terminalID, String platform_type, String app_ver, AppCompatActivity activity)
	{
		this.terminalID		 			 = 	terminalID;
		this.platform_type			     =   platform_type;
		this.app_ver			         =	 app_ver;
		this.activity			         =	activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try
		{

			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					myPd_bar=new CustomDialog(activity, R.layout.layout_custom_progress);
					myPd_bar.show();
					myPd_bar.startAnimation();
				}
			});
		}
		catch(Exception e)
		{

		}


	}
	@Override
	protected Void doInBackground(Void... arg0)
	{ 

		try
		{
			HttpClient1 hp = new HttpClient1();
			// The request is terminal id, platform tag and a fixed 15, e.g. "T1|mPOS_|15".
			request_response = hp.getDataFromUrl(terminalID + "|" + platform_type + "|"+ 15, "getLastTxnDetails");
			Log.e("getLastTxn Response: ", "> " + request_response);
		} 
		catch (Exception e) 
		{

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		try
		{
			// If the dialog was never created this throws, and the empty catch ends the method
			// without any reply.
			myPd_bar.dismiss();

			if(request_response!=null)
			{
				if(request_response.contains("|"))
				{
						ClsMiddleWare.sendReplySuccess(request_response);
				} 
				else
				{
					ClsMiddleWare.sendReplyError(request_response);
				} 

			} 
			else
			{
				// A null reply, including one left by an exception in doInBackground, is reported
				// with the transaction_not_found string.
				ClsMiddleWare.sendReplyError(activity.getResources().getString(R.string.transaction_not_found));
			} 
		} 
		catch (Exception e)
		{
			
		}

	}
}
