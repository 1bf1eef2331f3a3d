/*
 * Keeps receipt rows in the USER_RECEIPT table of the same LOYALTY_DB.db file, through its own
 * MyDatabase instance. As with the transaction table, open() must run first to fill the static db
 * handle that the instance methods and the static lookups share, and close() on any instance
 * closes it for all. Rows are keyed by rrn: insertEntry adds one, deleteEntry removes the matches,
 * getPictureString returns the propic column and getSinlgeEntry returns the other ten columns
 * joined with '|'.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

public class ReceiptTable {
 
	/**
	 * Eleven columns with propic first; unlike LAST_TRANSACTION there is no terminal_id or
	 * transaction_status column.
	 */
	public static String USER_RECEIPT_TABLE="create table USER_RECEIPT( propic VARCHAR,rrn text,email  text,phoneno  text,transaction_name text,amount text,merchant_name text,cardno text,authcode text,card_name text,merchant_id text);";
	public static SQLiteDatabase db;
	private final Context context;
	
	private MyDatabase myDatabase;
	
	public ReceiptTable(Context _context)
	{
		context = _context;
		myDatabase = new MyDatabase(context, "LOYALTY_DB.db", null, 1);
	}
		public ReceiptTable open() throws SQLException
		{
			db = myDatabase.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		db.close();
	}

	public  SQLiteDatabase getDatabaseInstance()
	{
		return db;
	}

	
	
	public  void insertEntry(String propic,String rrn,String email,String phoneno,String transaction,String amount,String merchant_name,String cardno,String authcode,String card_name,String merchant_id)
	{
		ContentValues newValues = new ContentValues();
		// propic must be non-null and at least five characters long, otherwise substring throws
		// here and no row is inserted.
		Log.e("SUCC propic ", ""+propic.substring(0, 5));
		newValues.put("propic", propic);
		newValues.put("rrn", rrn);
		newValues.put("email", email);
		newValues.put("phoneno", phoneno);
		newValues.put("transaction_name", transaction);
		newValues.put("amount", amount);
		newValues.put("merchant_name", merchant_name);
		newValues.put("cardno", cardno);
		newValues.put("authcode", authcode);
		newValues.put("card_name", card_name);
		newValues.put("merchant_id", merchant_id);
		
		db.insert("USER_RECEIPT", null, newValues);
	}


	/**
	 * Deletes all rows with this rrn and returns the count, 0 when none matched.
	 */
	public int deleteEntry(String rrn)
	{	
		Log.e("ID", ""+rrn);
		String where="rrn=?";
		int numberOFEntriesDeleted= db.delete("USER_RECEIPT", where, new String[]{rrn}) ;
		return numberOFEntriesDeleted;
	}

	/**
	 * Returns the propic value of the first row with this rrn, or "NOT EXIST" when no row matches.
	 */
	public static String getPictureString(String rrn)
	{

		Cursor cursor=db.query("USER_RECEIPT", null, " rrn=?", new String[]{rrn}, null, null, null);
		if(cursor.getCount()<1)
		{	cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst()
		;
		
		String propic= cursor.getString(cursor.getColumnIndex("propic"));
		cursor.close();
		return propic;
	}

	

	public static String getSinlgeEntry(String rrn)
	{
		Cursor cursor=db.query("USER_RECEIPT", null, " rrn=?", new String[]{rrn}, null, null, null);
		if(cursor.getCount()<1)
		{
			cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst();

		String rrn1 = cursor.getString(cursor.getColumnIndex("rrn"));
		String email1 = cursor.getString(cursor.getColumnIndex("email"));
		String phoneno1 = cursor.getString(cursor.getColumnIndex("phoneno"));
		String transaction1 = cursor.getString(cursor.getColumnIndex("transaction_name"));
		String amount1 = cursor.getString(cursor.getColumnIndex("amount"));
		String merchant_name1 = cursor.getString(cursor.getColumnIndex("merchant_name"));
		String cardno1 = cursor.getString(cursor.getColumnIndex("cardno"));
		String authcode1 = cursor.getString(cursor.getColumnIndex("authcode"));
		String card_name1 = cursor.getString(cursor.getColumnIndex("card_name"));
		String merchant_id1 = cursor.getString(cursor.getColumnIndex("merchant_id"));
		
		cursor.close();

		return (rrn1+"|"+email1+"|"+phoneno1+"|"+transaction1+"|"+amount1+"|"+merchant_name1+"|"+cardno1+"|"+authcode1+"|"+card_name1+"|"+merchant_id1);
	}
}
