/*
 * Fetches a charge slip for either a given invoice or the latest transaction and passes the raw
 * reply to ClsMiddleWare, treating a reply containing a pipe as success. Unlike the other tasks,
 * it builds its progress dialog straight from a Context in onPreExecute.
 */
package com.interfaces;

import android.content.Context;
import android.os.AsyncTask;

import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;

public class GetReceiptDetails extends AsyncTask<String, com.zalnetor.Void, String>
{

	private CustomDialog myPd_bar;
	String terminal_id, platform_type, app_ver,invoiceNumber, receiptType;
	Context context;

	public GetReceiptDetails(Context context, String receiptType,String terminal_id, String invoiceNumber, String platform_type, String app_ver) {

		this.terminal_id = terminal_id;
		this.platform_type = platform_type;
		this.app_ver = app_ver;
		this.invoiceNumber = invoiceNumber;
		this.context = context;
		this.receiptType = receiptType;
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		try
		{

			myPd_bar=new CustomDialog(context, R.layout.layout_custom_progress);
			myPd_bar.show();
			myPd_bar.startAnimation();


		}
		catch(Exception e)
		{

		}


	}
	@Override
	protected String doInBackground(String... myParams)
	{
		String response = null; 

		try
		{
			HttpClient1 hp = new HttpClient1();
			// receiptType picks the request: "anyReceipt" sends "A" plus the invoice number,
			// "lastReceipt" sends the fixed "L000000" and ignores invoiceNumber, and any other
			// value sends nothing and returns null.
			if (receiptType.equals("anyReceipt"))
			{
				response = hp.getDataFromUrl((terminal_id + "|A" + invoiceNumber + "|" + platform_type + "|" + app_ver), "getChargeSlip_ByRRN");
			}
			if (receiptType.equals("lastReceipt"))
			{
				response = hp.getDataFromUrl((terminal_id + "|L000000|" + platform_type + "|" + app_ver), "getChargeSlip_ByRRN");

			}
		} 
		catch (Exception e) 
		{

		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);

		try
		{
			myPd_bar.dismiss();

			if(result!=null)
			{
				if(result.contains("|"))
				{
					ClsMiddleWare.sendReplySuccess(result);
				} 
				else
				{
					ClsMiddleWare.sendReplyError(result);
				} 
			} 
			
			else
			{
				// A null reply is still forwarded, so the listener's OnError receives null.
				ClsMiddleWare.sendReplyError(result);
			}

		} 
		catch (Exception e)
		{
			
		}

	}
}
