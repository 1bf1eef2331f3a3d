/*
 * SQLiteOpenHelper for the loyalty database: onCreate runs the CREATE statements held by the table
 * classes, once, when the file is first made. onUpgrade has an empty body, so a version rise
 * leaves the tables as they are.
 */
package com.lantavel.loyaltyapp.loyalty_database.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.database.LastTransactionUpdateTable;
import com.database.ReceiptTable;
import com.lantavel.loyaltyapp.loyalty_database.tables.Issuance;
import com.lantavel.loyaltyapp.loyalty_database.tables.ProgramDefination;
import com.lantavel.loyaltyapp.loyalty_database.tables.TransactionCount;

/**
 * The app's one database file (LOYALTY_DB.db): creates the tables the table classes declare.
 */
public class MyDatabase extends SQLiteOpenHelper {

	public static SQLiteDatabase s_db;

	public MyDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside one transaction, so if any statement fails, no
		// table is kept.
		db.execSQL(ReceiptTable.USER_RECEIPT_TABLE);
		db.execSQL(LastTransactionUpdateTable.LAST_TRANSACTION_DETAILS_TABLE);
		db.execSQL(ProgramDefination.PROGRAM_DEFINATION_TABLE);
		db.execSQL(Issuance.ISSUANCE_TABLE);
		db.execSQL(TransactionCount.TRANSACTION_RECORD_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
