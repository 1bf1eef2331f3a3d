/*
 * Registers the caller's activity with ClsMiddleWare and starts each operation from it: payment
 * and void screens through intents, and lookups through background tasks whose results return
 * through the listener. Every method reads ClsMiddleWare.activity, so this constructor must run
 * first, and a later ClsPAXInf or ClsMiddleWare construction redirects all of them.
 */
package com.interfaces;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnetor.R;
import com.zalnetor.ReceiptDetails;

public class ClsPAXInf {

	public ClsPAXInf(AppCompatActivity activity) {

		// klObj is kept only for the side effect of setting the static activity.
		ClsMiddleWare klObj = new ClsMiddleWare(activity);

	}

	public	void sale(String Amount, String Tip, String Extra, String TID, String MID, String strAddPrivateDataPrint) {

		Intent mIntent = new Intent(ClsMiddleWare.activity, InitiatePaymentActivity.class);
		mIntent.putExtra("Amount", Amount);
		mIntent.putExtra("Tip", Tip);
		mIntent.putExtra("Extra", Extra);
		mIntent.putExtra("terminal_id", TID);
		mIntent.putExtra("merchant_id", MID);
		mIntent.putExtra("AddPrivateDataPrint", strAddPrivateDataPrint);
		// Request code 102 identifies this payment's result in the caller's onActivityResult.
		ClsMiddleWare.activity.startActivityForResult(mIntent, 102);
	}

	public void voidTransation() {

		Intent voidIntent = new Intent(ClsMiddleWare.activity, com.zalnetor.Void.class);
		voidIntent.putExtra("byInvoiceOrList","byList");
		ClsMiddleWare.activity.startActivity(voidIntent);
	}


	public void GetLastTransactionDetails(String TID) {

		 // Plain execute runs on AsyncTask's serial executor, unlike the thread-pool execution
		 // used for the other tasks here.
		 new GetLastTransactionDetails(TID,"mPOS_",ClsMiddleWare.activity.getResources().getString(R.string.app_verno),ClsMiddleWare.activity).execute();
	}

	public void getAnyreceipt(String ReceiptNumber){

		ClsAnyReceipt clsAnyReceipt = new ClsAnyReceipt();
		clsAnyReceipt.getReceipt(ReceiptNumber,ClsMiddleWare.activity);
	}
	public void getAllLastTransations(String TID, String MID) {
		ReceiptDetails mReceiptDetailsObj = new ReceiptDetails(ClsMiddleWare.activity, "lastReceipt", TID,"L000000",
				"mPOS", ClsMiddleWare.activity.getResources().getString(R.string.app_verno) , MID);

		mReceiptDetailsObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	public void CasgAtPOS(String Amount, String Tip, String extraData) {
		Intent miniatm = new Intent(ClsMiddleWare.activity, CashAtPOSActivity.class);
		miniatm.putExtra("additional_data",extraData);
		miniatm.putExtra("amount",Amount);
		miniatm.putExtra("tip",Tip);
		ClsMiddleWare.activity.startActivity(miniatm);
	}

	public void generateBharatQR(String TID, String MID, String Amount) {
		BharatQR mBharatQR = new BharatQR(TID, MID, Amount, ClsMiddleWare.activity);

		 // Success leaves the caller's activity and opens BharatQRActivity, while failures come
		 // back through OnError.
		 mBharatQR.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
