/*
 * Passes terminal_id, masked_pan and platform_type to HttpClient1.getDataFromUrl under the name
 * "getSaleTxn" on a background thread and reports the reply through VoidResponseCallBack.
 * onPreExecute shows a CustomDialog spinner on the UI thread, doInBackground keeps the reply in
 * request_response, and onPostExecute dismisses the spinner, wraps the reply in a one-element list
 * of VoidResponseData and calls the callback. The three steps share state only through instance
 * fields and rely on AsyncTask running them in that order.
 */
package com.repository.service_impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.repository.model.VoidResponseData;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;

import java.util.ArrayList;

public class GetVoidDetails extends AsyncTask< Void, Void, Void >{

    private ArrayList< VoidResponseData > arrayListResponseData;
    private VoidResponseData voidResponseData;
    private String terminal_id = "", masked_pan = "", platform_type = "";
    private String request_response = "";
    private CustomDialog myPd_bar;
    private Context mContext;
    private ProgressDialog progressDialog;
    private VoidResponseCallBack voidResponseCallBack;

    /**
     * Only stores the inputs; no work starts until the task is executed.
     */
    public GetVoidDetails( String terminal_id, String masked_pan, String platform_type, Context mContext, VoidResponseCallBack voidResponseCallBack ){

        this.terminal_id = terminal_id;
        this.masked_pan = masked_pan;
        this.platform_type = platform_type;
        this.mContext = mContext;
        this.voidResponseCallBack = voidResponseCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // A failure to build or show the dialog is printed and swallowed, so the request still
            // goes ahead; myPd_bar may then be null, which onPostExecute checks for.
            myPd_bar =  new CustomDialog( mContext, R.layout.layout_custom_progress );
            myPd_bar.show();
            myPd_bar.startAnimation();
        } catch ( Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground( Void... arg0 ) {

        try{

            HttpClient1 hp = new HttpClient1();
            Log.e( "GET VOID PARAMS: ", "> " + terminal_id + "|" + masked_pan );
            // Fields are joined with '|' and a literal "15" is appended, e.g. T1, 4444****1111 and
            // A give "T1|4444****1111|A|15".
            request_response = hp.getDataFromUrl( terminal_id + "|" +
                    masked_pan + "|" +
                    platform_type + "|" +
                    "15", "getSaleTxn" );

            Log.e( "GET VOID Response: ", "> " + request_response );

            return null;
        } catch ( Exception e ){
            // Any exception leaves request_response as "", which splits to [""], so onPostExecute
            // takes the false branch.
            return null;
        }
    }

    @Override
    protected void onPostExecute( Void result ) {
        super.onPostExecute( result );


        // Dismissed before parsing so the spinner closes even if the code below throws.
        if( myPd_bar != null && myPd_bar.isShowing() ) {

            myPd_bar.dismiss();
        }

        try {

            // A new object and list are built on every run, and the list always holds exactly one
            // element.
            voidResponseData = new VoidResponseData();
            arrayListResponseData = new ArrayList< VoidResponseData >();

            // The response code is the part before the first '='; "1" means success
            if( request_response.split("\\=")[0].equalsIgnoreCase( "1" ) ) {

                voidResponseData.setReq_response( request_response );
                // For a reply like "1=abc" the split gives ["1","abc"] and "1" is stored; the
                // false branch leaves responseCode null.
                voidResponseData.setResponseCode( request_response.split("\\=")[0] );
                voidResponseData.setProperTxnResult( true );
                arrayListResponseData.add( voidResponseData );

                voidResponseCallBack.voidResponseCallBack( arrayListResponseData, true );
            }
            else{

                voidResponseData.setReq_response( request_response );
                voidResponseData.setProperTxnResult( false );
                arrayListResponseData.add( voidResponseData );

                voidResponseCallBack.voidResponseCallBack( arrayListResponseData, false );
            }

        } catch ( Exception e ){
            // If getDataFromUrl returned null, split throws here, the exception is printed, and
            // the callback is never invoked.
            e.printStackTrace();
        }
    }
}
