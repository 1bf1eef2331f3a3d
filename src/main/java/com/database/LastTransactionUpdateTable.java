/*
 * Stores and reads rows of the LAST_TRANSACTION table in the database file LOYALTY_DB.db, through
 * a MyDatabase made per instance. open() must run before any other call, since it puts the
 * writable handle into the static db field that every instance method and both static lookups use.
 * Because db is static, the last open() wins for all instances, and close() on any instance closes
 * the shared handle for all of them. Rows are matched by rrn or terminal_id, and every value is
 * stored as text.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

public class LastTransactionUpdateTable {
 
	/**
	 * SQL text for the twelve-column table; every column gets text affinity, so amounts and card
	 * numbers are kept as strings with no numeric checks by the database.
	 */
	public static String LAST_TRANSACTION_DETAILS_TABLE="create table LAST_TRANSACTION( terminal_id VARCHAR,rrn text,email  text,phoneno  text,transaction_name text,amount text,merchant_name text,cardno text,authcode text,card_name text,merchant_id text,transaction_status text);";
	/**
	 * Shared by all instances and by the static methods; it stays null until open() has run, so
	 * any query or write before that throws NullPointerException.
	 */
	public static SQLiteDatabase db;
	private final Context context;
	
	private MyDatabase myDatabase;
	
	public LastTransactionUpdateTable(Context _context)
	{
		context = _context;
		myDatabase = new MyDatabase(context, "LOYALTY_DB.db", null, 1);
	}
		public LastTransactionUpdateTable open() throws SQLException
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

	
	/**
	 * Each argument goes into the column of the same name, except transaction, which fills
	 * transaction_name; the row id or -1 that insert returns is discarded, so the caller cannot
	 * tell whether a row was added.
	 */
	public  void insertEntry(String terminal_id,String rrn,String email,String phoneno,String transaction,String amount,String merchant_name,String cardno,String authcode,String card_name,String merchant_id,String transaction_status)
	{
		ContentValues newValues = new ContentValues();
		newValues.put("terminal_id", terminal_id);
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
		newValues.put("transaction_status", transaction_status);
		
		db.insert("LAST_TRANSACTION", null, newValues);
	}


	/**
	 * Removes every row whose rrn equals the argument and returns how many were removed; 0 means
	 * no row matched.
	 */
	public int deleteEntry(String rrn)
	{	
		Log.e("ID", ""+rrn);
		String where="rrn=?";
		int numberOFEntriesDeleted= db.delete("LAST_TRANSACTION", where, new String[]{rrn}) ;
		return numberOFEntriesDeleted;
	}

	public static String getPictureString(String rrn)
	{

		// Returns "NOT EXIST" when no row has this rrn or the table holds no propic column.
		Cursor cursor=db.query("LAST_TRANSACTION", null, " rrn=?", new String[]{rrn}, null, null, null);
		// The cursor is closed on this early return as well, so no path leaves it open.
		if(cursor.getCount()<1)
		{	cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst()
		;
		
		int propicIndex = cursor.getColumnIndex("propic");
		String propic= propicIndex < 0 ? "NOT EXIST" : cursor.getString(propicIndex);
		cursor.close();
		return propic;
	}

	

	/**
	 * Looks up by terminal_id and returns the terminal_id of the first match, which equals the
	 * argument, so the result only tells whether such a row exists; with no match it returns "NOT
	 * EXIST".
	 */
	public static String getSinlgeEntry(String terminal_id)
	{
		Cursor cursor=db.query("LAST_TRANSACTION", null, " terminal_id=?", new String[]{terminal_id}, null, null, null);
		if(cursor.getCount()<1)
		{
			cursor.close();
			return "NOT EXIST";
		}
		cursor.moveToFirst();

		String terminal_id1 = cursor.getString(cursor.getColumnIndex("terminal_id"));
		cursor.close();

		return terminal_id1;
	}
	/**
	 * Overwrites all twelve columns of every row whose terminal_id equals the given one,
	 * terminal_id itself included with the same value; when no row matches, nothing changes and no
	 * row is inserted.
	 */
	public  void  updateEntry(String terminal_id,String rrn,String email,String phoneno,String transaction,String amount,String merchant_name,String cardno,String authcode,String card_name,String merchant_id,String transaction_status)
	{
		ContentValues newValues = new ContentValues();
		newValues.put("terminal_id", terminal_id);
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
		newValues.put("transaction_status", transaction_status);
		String where="terminal_id = ?";

		 db.update("LAST_TRANSACTION", newValues, where, new String[]{terminal_id});
	}
}
