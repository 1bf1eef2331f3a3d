/*
 * Reads and writes rows of the ISSUANCE table, each tying a customer name and card number to a
 * program type with visit and value counters. Every query and update goes through the static
 * MyDatabase.s_db handle, which the other table classes also assign and close. A constructor must
 * therefore run to set the helper, and open() or deleteAll must set s_db before any other static
 * method is called. Lookups by card return a column value, a pipe-joined string of columns, or the
 * marker "NOT EXISTS" when no row matches.
 */
package com.lantavel.loyaltyapp.loyalty_database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

/**
 * Access to the ISSUANCE table, which stores the cards issued to customers.
 */
public class Issuance
{
    // SQL statement to create the table.
    public static String ISSUANCE_TABLE = "create table ISSUANCE (id integer primary key autoincrement, " +
            "customername text NOT NULL, cardnumber text NOT NULL, " +
            "programtype text NOT NULL, visit int, value int, isrequired text NOT NULL, " +
            "FOREIGN KEY(programtype) REFERENCES PROG_DEFINATION(progtype));";

    // Database open/upgrade helper
    private static MyDatabase myDatabase;
    private final Context context;

    /**
     * Column names used both as ContentValues keys and in getColumnIndex lookups; each must match
     * a column in ISSUANCE_TABLE, otherwise insert returns -1 and getColumnIndex returns -1.
     */
    public static final String KEY_CUSTNAME = "customername";
    public static final String KEY_CARDNUMBER = "cardnumber";
    public static final String KEY_PROGRAMTYPE = "programtype";
    public static final String KEY_VISIT = "visit";
    public static final String KEY_VALUE = "value";
    public static final String KEY_ISREQUIRED = "isrequired";

    /**
     * Creates a helper for LOYALTY_DB.db at schema version 1 and stores it in the static field, so
     * the helper built by the most recent constructor is the one deleteAll uses.
     */
    public Issuance(Context _context)
    {
        context = _context;
        myDatabase = new MyDatabase(context, "LOYALTY_DB.db",
                null,
                1);
    }

    /**
     * Open the database connection.
     * @return this
     */
    public Issuance open() throws SQLException {
        // Assigns the shared static handle rather than a field of this object, so any table class
        // that reads MyDatabase.s_db afterwards uses this connection.
        MyDatabase.s_db = myDatabase.getWritableDatabase();
        return this;
    }

    /**
     * Close the database connection.
     */
    public void close() {
        // Closes the shared handle, which also affects the other table classes until one of them
        // reassigns s_db.
        MyDatabase.s_db.close();
    }

    /**
     * This method return the instance of database object.
     * @return database instance
     */
    public SQLiteDatabase getDatabaseInstance() {
        return MyDatabase.s_db;
    }

    /**
     * Inserts a new issuance record for a card.
     *
     * @param customername name of the customer
     * @param cardnumber    number of the issued card
     * @return row id of the new record, or -1 on error
     */

    public static long insertIssuance(String customername, String cardnumber, String programtype, int visit,int value,String isrequired)
    {
        // Puts all six columns, with visit and value as ints; the NOT NULL text columns need
        // non-null arguments, or insert returns -1 instead of a row id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CUSTNAME, customername);
        initialValues.put(KEY_CARDNUMBER, cardnumber);
        initialValues.put(KEY_PROGRAMTYPE, programtype);
        initialValues.put(KEY_VISIT, visit);
        initialValues.put(KEY_VALUE, value);
        initialValues.put(KEY_ISREQUIRED, isrequired);
        return MyDatabase.s_db.insert("ISSUANCE", null, initialValues);
    }

    /**
     * Runs an UPDATE rather than an insert: it sets value on every row whose cardnumber equals
     * card and returns the number of rows changed, which is 0 when the card is absent.
     */
    public static long insertValue(int value,String card)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_VALUE, value);
        String where = KEY_CARDNUMBER+"=?";
        String[] id = {card};
        return MyDatabase.s_db.update("ISSUANCE", initialValues, where, id);
    }

    /**
     * Same pattern for the visit column; for example, insertVisit(4, card) sets visit to 4 on all
     * rows for that card and returns how many rows changed.
     */
    public static long insertVisit(int visit,String card)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_VISIT, visit);
        String where = KEY_CARDNUMBER+"=?";
        String[] id = {card};
        return MyDatabase.s_db.update("ISSUANCE", initialValues, where, id);
    }

    /**
     * Sets visit and value in one UPDATE, so both change together on the matching rows.
     */
    public static long insertVisitValue(int visit,int value,String card)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_VISIT, visit);
        initialValues.put(KEY_VALUE, value);
        String where = KEY_CARDNUMBER+"=?";
        String[] id = {card};
        return MyDatabase.s_db.update("ISSUANCE", initialValues, where, id);
    }



    public static String checkCard(String card)
    {
        // Selects every column of rows whose card number matches, with the card passed as a bound
        // parameter.
        Cursor cursor = MyDatabase.s_db.query(
                "ISSUANCE",
                null,
                KEY_CARDNUMBER + "=?",
                new String[] { card }, null, null, null);
        // An empty result returns the marker; otherwise only the first matching row is read.
        if(cursor.getCount()<1) // Card does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        String KEY_PROGTYPE1 = cursor.getString(cursor.getColumnIndex(KEY_PROGRAMTYPE));
        cursor.close();
        return KEY_PROGTYPE1;
    }

    /**
     * Returns an open cursor over the six data columns of every row, without id; the caller must
     * close it.
     */
    public Cursor getInfo() {
        return MyDatabase.s_db.query("ISSUANCE",new String[] { KEY_CUSTNAME,KEY_CARDNUMBER,KEY_PROGRAMTYPE, KEY_VISIT,KEY_VALUE,KEY_ISREQUIRED},
                null, null, null, null, null, null);
    }
    public static  String getAllVisits(String card)
    {
        Cursor cursor = MyDatabase.s_db.query(
                "ISSUANCE",
                null,
                KEY_CARDNUMBER + "=?",
                new String[] { card }, null, null, null);
        if(cursor.getCount()<1) // Card does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        // getString on the int visit column yields its text form, so a visit count of 3 is
        // returned as "3".
        String KEY_VISIT = cursor.getString(cursor.getColumnIndex(Issuance.KEY_VISIT));
        cursor.close();
        return KEY_VISIT;

    }

    public static  String getAllValue(String card)
    {
        Cursor cursor = MyDatabase.s_db.query(
                "ISSUANCE",
                null,
                KEY_CARDNUMBER + "=?",
                new String[] { card }, null, null, null);
        if(cursor.getCount()<1) // Card does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        // Returns the value column of the first matching row as text.
        String KEY_VALUE = cursor.getString(cursor.getColumnIndex(Issuance.KEY_VALUE));
        cursor.close();
        return KEY_VALUE;

    }

    public static String getAllVisitValue(String card)
    {
        Cursor cursor = MyDatabase.s_db.query(
                "ISSUANCE",
                null,
                KEY_CARDNUMBER + "=?",
                new String[] { card }, null, null, null);
        if(cursor.getCount()<1) // Card does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        String KEY_VISIT = cursor.getString(cursor.getColumnIndex(Issuance.KEY_VISIT));
        String KEY_VALUE = cursor.getString(cursor.getColumnIndex(Issuance.KEY_VALUE));
        cursor.close();
        // Joins visit and value with a pipe; for example, visit 3 and value 50 give "3|50", which
        // callers split on '|'.
        return KEY_VISIT+"|"+ KEY_VALUE;

    }
    public static String getProType(String card)
    {
        Cursor cursor = MyDatabase.s_db.query(
                "ISSUANCE",
                null,
                KEY_CARDNUMBER + "=?",
                new String[] { card }, null, null, null);
        if(cursor.getCount()<1) // Card does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        String KEY_PROGTYPE1 = cursor.getString(cursor.getColumnIndex(KEY_PROGRAMTYPE));
        // Visit is read with getInt, so it is concatenated as a number into
        // "programtype|visit|value", e.g. "P|3|50".
        int KEY_VISIT1 = cursor.getInt(cursor.getColumnIndex(KEY_VISIT));
        String KEY_VALUE1 = cursor.getString(cursor.getColumnIndex(KEY_VALUE));

        cursor.close();

        return KEY_PROGTYPE1+"|"+KEY_VISIT1+"|"+KEY_VALUE1;
    }

    public static void deleteAll(String card)
    {
        // Refreshes the shared handle before deleting, so this works without a prior open(), but a
        // constructor must already have set myDatabase.
        MyDatabase.s_db = myDatabase.getWritableDatabase();
        // Removes every row for the card; the delete count is discarded.
        MyDatabase.s_db.delete("ISSUANCE",KEY_CARDNUMBER+ "=?",new String[]{card});
    }

}
