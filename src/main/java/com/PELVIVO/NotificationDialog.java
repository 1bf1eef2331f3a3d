/*
 * Shows a received transaction notification as a modal dialog. onCreate plays the default
 * notification sound and then calls showDialog, which reads the "json" intent extra, takes the
 * first entry of its "strMessage" array into a NotificationModel and fills the layout's text views
 * from it. The dialog cannot be cancelled by touch or by the usual back handling. The close button
 * and the back key are the only ways out, and both dismiss the dialog and finish the activity.
 * isJSONValid is a separate check that tries both JSON shapes.
 */
package com.PELVIVO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDialog extends Activity

{
	Context context;
	String TAG = "NotDialog";
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		try
		{
			// Any exception while looking up or playing the tone is swallowed, so the dialog still
			// appears.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		}
		catch(Exception err)
		{

		}
		// showDialog does not use its msg argument; all content comes from the launching intent.
		showDialog("");
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();

	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * method to show dialog
	 * 
	 * @param msg
	 */
	public void showDialog(String msg)
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.notification_activity);
		dialog.setCanceledOnTouchOutside(false);

		// With both flags off, neither an outside touch nor the dialog's own back handling closes
		// it, which is why the key listener below handles back itself.
		dialog.setCancelable(false);

		TextView tranRec = (TextView) dialog.findViewById(R.id.tranRec);
		TextView txtAmt = (TextView) dialog.findViewById(R.id.tv_amount);
		TextView TransactionCode = (TextView)dialog.findViewById(R.id.tv_TransactionCode);
		TextView TranDate = (TextView)dialog.findViewById(R.id.tv_date);
		TextView TranTime = (TextView)dialog.findViewById(R.id.tv_time);
		TextView Description = (TextView)dialog.findViewById(R.id.tv_status);
		TextView BenificiaryCust = (TextView)dialog.findViewById(R.id.tv_BenifiCustomer);
		TextView ApprovalCode  = (TextView)dialog.findViewById(R.id.tv_ApprovalCode);
		Button btnClose = (Button)dialog.findViewById(R.id.btnClose);

		tranRec.setText("Transaction Details");

		NotificationModel selTran =null;
		try {
			
			// "strMessage" holds a JSON array encoded as a string, so it is parsed a second time.
			// Only element 0 is shown, even when the array has more entries. A JSONException from
			// either parse or from a missing key leaves the views at their layout defaults.
			String s = getIntent().getExtras().getString("json");
			JSONObject jsonObject = new JSONObject(s);
		
			JSONArray objMsgArr =new  JSONArray(jsonObject.getString("strMessage"));
			if(objMsgArr!=null && objMsgArr.length()>0)
			{
				JSONObject objSingleTran= objMsgArr.getJSONObject(0);
				// Argument order matters: the "RRN" value lands in the constructor's approval-code
				// slot, so getApprovalCode below returns the RRN. TranAmount arrives as a string
				// and is parsed to float here, while the amount view shows the raw string.
				selTran=new NotificationModel(objSingleTran.getString("TransactionCode").toString(), objSingleTran.getBoolean("TranType"),
						objSingleTran.getString("TranDate").toString(),Float.parseFloat(objSingleTran.getString("TranAmount").toString()),
						objSingleTran.getString("Description").toString(), objSingleTran.getString("BenificiaryCust").toString(),
						objSingleTran.getString("TranTime").toString(), objSingleTran.getString("IsRefund").toString(),
						objSingleTran.getString("RRN"), objSingleTran.getString("BenificiaryCustID").toString());
				
				txtAmt.setText(objSingleTran.getString("TranAmount").toString());
				TransactionCode.setText(selTran.getTransactionCode()+"");
				TranDate.setText(selTran.getTranDate()+"");
				TranTime.setText(selTran.getTranTime()+"");
				Description.setText(selTran.getDescription()+"");
				BenificiaryCust.setText(selTran.getBenificiaryCust()+"");
				// An empty RRN hides the approval-code view instead of showing a blank line.
				if(selTran.getApprovalCode().equalsIgnoreCase(""))
				{
					ApprovalCode.setVisibility(View.GONE);
				}else { 
					ApprovalCode.setText(selTran.getApprovalCode()+"");
				}
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
		
		btnClose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});


		dialog.show();

		// Returning true consumes every key event, not only back. Back finishes the activity,
		// because the non-cancelable dialog would otherwise ignore it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{


				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
					dialog.dismiss();
				}
				return true;
			}

		});

	}
	
	public void getFromJson(String msg)
	{
		try
		{
			JSONObject jsonObjectMain = new JSONObject(msg);
			String payVPA= (String) jsonObjectMain.get("PayeeVPA");
			
			
		} catch (JSONException e1)
		{
			
		}
	}
	
	
	/**
	 * Returns true when test parses as a JSON object or, failing that, as a JSON array. For
	 * example, "[1,2]" fails the object parse, passes the array parse and so yields true.
	 */
	public boolean isJSONValid(String test) {
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        try {
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	

}
