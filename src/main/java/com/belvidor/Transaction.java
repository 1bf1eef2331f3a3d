/*
 * Builds one text by appending each non-null value followed by a separator. The text is a static
 * field, so every instance, both constructors and resetString act on the same text that getString
 * returns.
 */
package com.belvidor;

import android.util.Log;

public class Transaction {
	public static final String TAG="NSWIPEIT";
static String data_to_send;
	
	public Transaction(String data_to_send) {
		this.data_to_send=data_to_send;
	}
	
	public Transaction() {
		this.data_to_send="";
	}
	
	public void builtISFormat(String string_to_append,String seperator){
		
		
		if(string_to_append!=null){
			data_to_send=data_to_send+string_to_append+seperator;
		}
		Log.d(TAG, "data_to_send length: "+data_to_send.length());
	}
	
	public void resetString(){
		this.data_to_send="";
		
	}
	public static String getString(){
		return data_to_send;
	}

}
