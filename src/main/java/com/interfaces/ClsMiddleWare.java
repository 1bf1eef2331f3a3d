/*
 * Keeps one activity in a static field so background tasks can report outcomes without their own
 * reference. sendReplyError and sendReplySuccess cast it to OnPaxPOSTransactionListerner and call
 * OnError or OnSuccess, or only log when none is set.
 */
package com.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.lib.Log;

public class ClsMiddleWare {

    /**
     * Each constructor call replaces it, so the most recently registered activity receives every
     * reply.
     */
    public static AppCompatActivity activity = null;

    public ClsMiddleWare(AppCompatActivity activity){
        ClsMiddleWare.activity = activity;
    }

    public static void sendReplyError(String msg){

        if(null!=activity){
            // The cast throws ClassCastException if the registered activity does not implement the
            // listener.
            OnPaxPOSTransactionListerner listerner = (OnPaxPOSTransactionListerner) activity;
            listerner.OnError(msg);

        }else{
            Log.d("NullCheck","Referecne is null");
        }
    }

    public static void sendReplySuccess(String msg){

        if(null!=activity){
            OnPaxPOSTransactionListerner listerner = (OnPaxPOSTransactionListerner) activity;
            listerner.OnSuccess(msg);

        }else{
            Log.d("NullCheck","Referecne is null");
        }
    }
}
