/*
 * Keeps per-program counters in the TransactionCount table: a card count and a transaction count,
 * keyed by program code. insertProgramDefination creates the row once; updateCardRecord and
 * updateTransactionRecord then overwrite one counter each for the matching code, and they change
 * nothing if no row exists. As in the sibling table classes, all work goes through the shared
 * static MyDatabase.s_db. A constructor must set the helper, and s_db must be open before the
 * insert and cursor methods run.
 */
package com.lantavel.loyaltyapp.loyalty_database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

/**
 * Access to the TransactionCount table, which stores card and transaction counts per program.
 */
public class TransactionCount {


    /**
     * tranact_count has text affinity, so a stored count such as 5 comes back as "5" from
     * getString; progcode has int affinity.
     */
    public static String TRANSACTION_RECORD_TABLE = "create table  TransactionCount(id integer primary key autoincrement,progcode int Not null,cardcount int Not null,tranact_count text Not null);";

    /**
     * Database open/upgrade helper
     */
    private static MyDatabase myDatabase;
    private final Context context;

    public static final String KEY_PROGCODE = "progcode";
    public static final String KEY_CARD_COUNT = "cardcount";
    public static final String KEY_TRANSACTION_COUNT = "tranact_count";

    /**
     * Constructor of class TransactionCount
     *
     * @param context
     */
    public TransactionCount(Context context)
    {
        // Replaces the static helper that the static update methods use to refresh s_db.
        this.context = context;
        myDatabase = new MyDatabase(context, "LOYALTY_DB.db",
                null,
                1);
    }

    /**
     * Open the database connection.
     * @return database instance
     */
    public SQLiteDatabase open() throws SQLException {
        // Requests a writable and then a readable database, leaving s_db set to the second result,
        // which is returned.
        MyDatabase.s_db= myDatabase.getWritableDatabase();
        MyDatabase.s_db = myDatabase.getReadableDatabase();
        return MyDatabase.s_db;
    }

    /**
     * Close the database connection.
     */
    public void close() {
        MyDatabase.s_db.close();
    }

    /**
     * This method return the instance of database object.
     *
     * @return database instance
     */
    public static SQLiteDatabase getDatabaseInstance() {
        MyDatabase.s_db = myDatabase.getWritableDatabase();
        MyDatabase.s_db = myDatabase.getReadableDatabase();
        return MyDatabase.s_db;
    }

    /**
     * Inserts the card and transaction counts for a program.
     *
     * @return row id of the new record, or -1 on error
     */
    public static long insertProgramDefination(int card_count,int tran_count,String ProgCode)
    {
        // Creates the counter row for a program with both counts as given; the returned id is -1
        // if the insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROGCODE, ProgCode);
        initialValues.put(KEY_CARD_COUNT, card_count);
        initialValues.put(KEY_TRANSACTION_COUNT, tran_count);
        return  MyDatabase.s_db.insert("TransactionCount", null, initialValues);
    }

    public static Cursor getTransacList(SQLiteDatabase db)
    {
        // Cursor over every counter row; the caller closes it.
        String[] columns = {KEY_PROGCODE,KEY_CARD_COUNT,KEY_TRANSACTION_COUNT};
        Cursor cursor = MyDatabase.s_db.query("TransactionCount", columns,
                null, null, null, null, null,
                null);

        return cursor;
    }

    public static Cursor getParticular(SQLiteDatabase db,String ProgCode)
    {
        String[] columns = {KEY_CARD_COUNT,KEY_TRANSACTION_COUNT};
        // Counters for one program code; the cursor is empty when no row exists yet for that code.
        Cursor cursor = MyDatabase.s_db.query(
                "TransactionCount", columns, KEY_PROGCODE + "=?", new String[] { ProgCode }, null, null, null, null);

        return cursor;
    }
    public static long updateTransactionRecord(int tran_count,String ProgCode)
    {
        ContentValues contentValues = new ContentValues();
        // Writes the code back unchanged along with the new transaction count and leaves the card
        // count as it is; returns the rows changed, 0 if no row matches.
        contentValues.put(KEY_PROGCODE, ProgCode);
        contentValues.put(KEY_TRANSACTION_COUNT, tran_count);

        MyDatabase.s_db =  myDatabase.getWritableDatabase();
        return MyDatabase.s_db.update("TransactionCount", contentValues, KEY_PROGCODE+"=?", new String[]{ProgCode});
    }
    public static long updateCardRecord(int card_count,String ProgCode)
    {
        ContentValues contentValues = new ContentValues();
        // Mirrors updateTransactionRecord for the card count: it refreshes s_db, updates only
        // matching rows, and returns how many changed.
        contentValues.put(KEY_PROGCODE, ProgCode);
        contentValues.put(KEY_CARD_COUNT, card_count);

        MyDatabase.s_db =  myDatabase.getWritableDatabase();
        return MyDatabase.s_db.update("TransactionCount", contentValues, KEY_PROGCODE+"=?", new String[]{ProgCode});
    }
}
