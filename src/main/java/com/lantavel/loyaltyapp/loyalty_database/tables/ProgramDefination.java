/*
 * Manages the PROG_DEFINATION table of loyalty programs, each with a type, description, visit and
 * value thresholds, a program code and from/to dates. Like the other table classes it works
 * through the shared static MyDatabase.s_db. Some methods refresh that handle from the static
 * helper, while others use it as last assigned, so the constructor must run and s_db must be open
 * before the methods that do not refresh it. Most readers return live cursors the caller must
 * close; checkUsername and getProType instead read the first matching row and return pipe-joined
 * strings or "NOT EXISTS".
 */
package com.lantavel.loyaltyapp.loyalty_database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Access to the PROG_DEFINATION table, which stores the loyalty program definitions.
 */
public class ProgramDefination {

    /**
     * SQL statement to create the table.
     */
    public static String PROGRAM_DEFINATION_TABLE =  "create table  PROG_DEFINATION( id integer primary key autoincrement, progtype text NOT NULL, progdesc text NOT NULL, visit int, value int, progcode text Not null,  fromdate text NOT NULL, todate text NOT NULL);";

    /**
     * Database open/upgrade helper
     */
    private static MyDatabase myDatabase;
    private final Context context;

    /**
     * Column names used as ContentValues keys and in cursor lookups; they must match
     * PROGRAM_DEFINATION_TABLE.
     */
    public static final String KEY_ID="id";
    public static final String KEY_PROGTYPE ="progtype";
    public static final String KEY_PROGDESC ="progdesc";
    public static final String KEY_VISIT ="visit";
    public static final String KEY_VALUE ="value";
    public static final String KEY_FROMDATE ="fromdate";
    public static final String KEY_TODATE ="todate";
    public static final String KEY_PROGCODE="progcode";


    /**
     * Constructor of class ProgramDefination
     * @param context
     */
    public ProgramDefination(Context context)
    {
        // Replaces the static helper, so every instance and every static method uses the helper
        // built last.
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
        // Requests a writable database and then a readable one; s_db ends up holding the result of
        // the second call, which is what is returned.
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
        // Same two-step refresh as open(), callable without an instance once a constructor has set
        // myDatabase.
        MyDatabase.s_db = myDatabase.getWritableDatabase();
        MyDatabase.s_db = myDatabase.getReadableDatabase();
        return MyDatabase.s_db;
    }

    /**
     * Inserts a new program definition.
     *
     * @param progtype
     * @param progdesc
     * @param fromdate
     * @param todate
     * @return row id of the new record, or -1 on error
     */
    public static long insertProgramDefination(String progtype,String progdesc,int visit,float value,String fromdate,String todate,String ProgCode)
    {
        // value arrives as a float and is put into the int value column; progcode and both dates
        // are NOT NULL, so null arguments make insert return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROGTYPE, progtype);
        initialValues.put(KEY_PROGDESC, progdesc);
        initialValues.put(KEY_VISIT, visit);
        initialValues.put(KEY_VALUE, value);
        initialValues.put(KEY_FROMDATE, fromdate);
        initialValues.put(KEY_TODATE, todate);
        initialValues.put(KEY_PROGCODE, ProgCode);
        return  MyDatabase.s_db.insert("PROG_DEFINATION", null, initialValues);
    }

    public static void insert(HashMap<String,Object> hashMap, String table){
        // Generic insert into whatever table the caller names; it refreshes s_db first, so it does
        // not depend on a prior open().
        MyDatabase.s_db = myDatabase.getWritableDatabase();

        Set<String> keys=hashMap.keySet();

        ContentValues values = new ContentValues();
        for(Iterator iterator1=keys.iterator();iterator1.hasNext();){
            String key = iterator1.next().toString();
            // Every value is stored as its toString() text, so a null map value throws
            // NullPointerException before anything is inserted.
            values.put(key, hashMap.get(key).toString());
        }
        // The row id, or -1 on failure, returned by insert is discarded.
        MyDatabase.s_db.insert(table, null, values);

    }

    /**
     * Cursor over six columns of every program, without id or progcode; the caller closes it.
     */
    public Cursor getInfo() {
        return MyDatabase.s_db.query("PROG_DEFINATION",new String[] { KEY_PROGTYPE,KEY_PROGDESC, KEY_VISIT, KEY_VALUE,KEY_FROMDATE,KEY_TODATE
        },
                null, null, null, null, null, null);
    }


    public static Cursor getUser(long id) throws SQLException {

        // Distinct query on the numeric id, which is concatenated into the selection rather than
        // bound as a parameter.
        Cursor mCursor =

                MyDatabase.s_db.query(true, "PROG_DEFINATION", new String[] {
                                KEY_PROGTYPE, KEY_VISIT,KEY_VALUE,KEY_PROGDESC}, KEY_ID + "=" + id, null,
                null, null, null, null);

        // Positions the cursor on its first row; for an unknown id, moveToFirst returns false and
        // the cursor has no current row.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up a program definition by its id.
     *@param id
     * @return "progtype|visit|value|progdesc", or "NOT EXISTS"
     */
    public static String checkUsername(String id)
    {
        Cursor cursor = MyDatabase.s_db.query(
                "PROG_DEFINATION",
                null,
                KEY_ID + "=?",
                new String[] { id }, null, null, null);
        if(cursor.getCount()<1) // Program does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        // Reads only the first matching row and then closes the cursor, so nothing stays open on
        // this path.
        String KEY_PROGTYPE1 = cursor.getString(cursor.getColumnIndex(KEY_PROGTYPE));
        int KEY_VISIT1 = cursor.getInt(cursor.getColumnIndex(KEY_VISIT));
        String KEY_VALUE1 = cursor.getString(cursor.getColumnIndex(KEY_VALUE));
        String KEY_PROGDESC1= cursor.getString(cursor.getColumnIndex(KEY_PROGDESC));

        cursor.close();

        // For a row holding progtype "P", visit 5, value 20 and progdesc "D", the result is
        // "P|5|20|D".
        return KEY_PROGTYPE1+"|"+KEY_VISIT1+"|"+KEY_VALUE1+"|"+KEY_PROGDESC1;
    }

    public Cursor display(SQLiteDatabase db)
    {
        // Cursor over description, dates and code for every program, read through s_db.
        String[] columns = { KEY_PROGDESC,KEY_FROMDATE,KEY_TODATE,KEY_PROGCODE,KEY_TODATE};
        Cursor cursor = MyDatabase.s_db.query("PROG_DEFINATION", columns, null, null, null, null, null);

        return cursor;
    }

    public static Cursor displayProgram(SQLiteDatabase db)
    {
        // Type, description and code of every program, typically enough to list the programs for
        // selection.
        String[] columns = { KEY_PROGTYPE,KEY_PROGDESC,KEY_PROGCODE};
        Cursor cursor = MyDatabase.s_db.query("PROG_DEFINATION", columns, null, null, null, null, null);

        return cursor;
    }

    public static Cursor getProgramDetail(SQLiteDatabase db,String prog_code)
    {
        String[] columns = { KEY_PROGTYPE,KEY_PROGDESC,KEY_VALUE,KEY_VISIT,KEY_PROGCODE,KEY_TODATE,KEY_FROMDATE};
        // Rows whose progcode equals prog_code, with type, description, thresholds and dates; the
        // cursor is empty when nothing matches.
        Cursor cursor = MyDatabase.s_db.query("PROG_DEFINATION", columns, KEY_PROGCODE + "=?", new String[]{prog_code}, null, null, null);

        return cursor;
    }

    public static String getProType(String code)
    {

        // Matches the argument against the progdesc column, so the code passed here is compared
        // with program descriptions.
        Cursor cursor = MyDatabase.s_db.query(
                "PROG_DEFINATION",
                null,
                KEY_PROGDESC + "=?",
                new String[] { code }, null, null, null);

        if(cursor.getCount()<1) // Program does not exist
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();

        String KEY_PROGTYPE1 = cursor.getString(cursor.getColumnIndex(KEY_PROGTYPE));
        String KEY_PRODES1=cursor.getString(cursor.getColumnIndex(KEY_PROGDESC));
        cursor.close();



        // For progtype "P" and progdesc "D", the result is "P|D", taken from the first matching
        // row.
        return KEY_PROGTYPE1+"|"+KEY_PRODES1;

    }


    public static Cursor getAllData(String table)
    {
        // Refreshes s_db and returns every row of the named table; the name is concatenated into
        // the SQL, so it must be an existing table name.
        MyDatabase.s_db =  myDatabase.getWritableDatabase();
        Cursor cursor = MyDatabase.s_db.rawQuery("Select * from " + table, null);

        return cursor;
    }
    public static Cursor getProDescCount(SQLiteDatabase db)
    {
        // One column and one row per program, so a caller's getCount() gives the number of
        // programs.
        Cursor cursor = MyDatabase.s_db.query("PROG_DEFINATION", new String[] { KEY_PROGDESC}, null, null, null, null, null);

        return cursor;
    }

    public static Cursor checkProgramCode(String id)
    {
        // Returns the cursor unclosed and unpositioned; a getCount() of 0 means no program uses
        // that code.
        Cursor cursor = MyDatabase.s_db.query(
                "PROG_DEFINATION",
                null,
                KEY_PROGCODE + "=?",
                new String[] { id }, null, null, null);

        return cursor;
    }

    public void deleteProgram(String code)
    {
        // Deletes every program row with that code after refreshing s_db.
        MyDatabase.s_db =  myDatabase.getWritableDatabase();
        MyDatabase.s_db.delete("PROG_DEFINATION", KEY_PROGCODE + "=?",new String[]{code});
    }


    public  long updateProgram(String progtype,String progdesc,int visit,float value,String fromdate,String todate,String ProgCode)
    {
        // Overwrites all columns of every row whose progcode matches, writing the same code back.
        // It returns the number of rows changed; 0 means no program had that code, and no row is
        // inserted.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PROGTYPE, progtype);
        contentValues.put(KEY_PROGDESC, progdesc);
        contentValues.put(KEY_VISIT,visit);
        contentValues.put(KEY_VALUE, value);
        contentValues.put(KEY_FROMDATE, fromdate);
        contentValues.put(KEY_TODATE, todate);
        contentValues.put(KEY_PROGCODE, ProgCode);
        MyDatabase.s_db =  myDatabase.getWritableDatabase();
        return MyDatabase.s_db.update("PROG_DEFINATION", contentValues, KEY_PROGCODE+"=?", new String[]{ProgCode});
    }


}
