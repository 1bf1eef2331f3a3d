/*
 * Persists and reads back single string values in Android SharedPreferences, one key per call.
 * Every save method opens the preference file named by its first argument in private mode, puts
 * the given value under the given tag and commits it synchronously. Every get method opens the
 * same file and returns the string stored under the tag, or the caller's default when nothing is
 * stored there. The class keeps no state of its own, so the preference file is the only thing the
 * methods share, and a value written through one method can be read through any getter given the
 * same file name and tag.
 */
package com.velneza.functions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All helpers are static except the void-tags-type pair, which are instance methods and so need an
 * object made with the implicit public no-argument constructor. The methods differ only in name.
 * None adds a prefix to the tag, so the method chosen never keeps values apart.
 */
public class SaveUtils
{

    /**
     * Writes Value under tag in the file PREFERENCE_FILENAME and replaces any earlier string
     * stored there. For example, saving "abc" and then "xyz" under the same tag leaves only "xyz".
     * A null Value makes putString act as a removal, so a later getSessionKey returns the caller's
     * default.
     */
    public static void saveSessionKey(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        // getSharedPreferences creates the file on first use and returns the same cached instance
        // for a given name within the process, so this writer and the matching reader see each
        // other's values at once. MODE_PRIVATE limits the file to the calling app. Different names
        // open different files.
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        // Each call takes a fresh Editor, and nothing put into it reaches the stored file until
        // commit runs below.
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        // commit writes to disk on the calling thread before it returns, so once this method
        // returns the value survives a process restart unless the write failed. commit's boolean
        // result, which is false on a failed write, is not passed back to the caller.
        prefsEditor.commit();
    }

    /**
     * Returns the string stored under tag. Returns Default when the tag is absent, including when
     * the file has never been written. A null Default is returned unchanged. If other code put a
     * non-string value under the same tag, getString throws ClassCastException.
     */
    public static String getSessionKey(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Follows the same write path as saveSessionKey, and the method name has no effect on where
     * the value lands. For example, savePrintData("p", ctx, "k", "1") followed by
     * getSessionKey("p", ctx, "k", "0") returns "1".
     */
    public static void savePrintData(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Returns whatever any save method last committed under this file and tag. If nothing was
     * stored, getPrintData("p", ctx, "missing", "none") yields "none".
     */
    public static String getPrintData(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Each call opens its own Editor and commits on its own. Storing a terminal ID and then a
     * merchant ID therefore costs two separate synchronous disk writes, and the pair is not
     * written as one unit: if the process dies after the first commit, only that value is on disk.
     */
    public static void saveTerminalID(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Reading never changes the file, so repeated calls return the same string until some save
     * method overwrites this tag.
     */
    public static String getTerminalID(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveMerchantID(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The value is stored as given, with no trimming or validation. An empty string is kept as
        // an empty string.
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Default comes back only when the tag is absent. A stored empty string is returned rather
     * than Default, so callers that test for the default see the empty text instead.
     */
    public static String getMerchantID(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Context may be any Context of the app, such as an Activity or the Application.
     * getSharedPreferences resolves the name inside the app's own data, so both reach the same
     * file.
     */
    public static void saveDeviceNo(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Context must be non-null. A null context fails with NullPointerException at the
     * getSharedPreferences call, before any lookup.
     */
    public static String getDeviceNo(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * The tag is a key only within one file. Two files may each hold the same tag with different
     * values, for example "a" in file X and "b" in file Y under tag "name".
     */
    public static void saveMerchantName(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Looks only in the file named PREFERENCE_FILENAME. A value saved under the same tag in
     * another file is not seen, and Default is returned.
     */
    public static String getMerchantName(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Whatever text format the caller uses is kept without parsing. commit blocks the calling
     * thread until the write completes, so a call from the main thread waits for the disk write.
     */
    public static void saveDeviceBluetoothAddress(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Returns the stored text unchanged, so any format check on the result is left to the caller.
     */
    public static String getDeviceBluetoothAddress(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }



    public static void saveUserLastName(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Only this tag is changed. Other keys in the same file keep their values, because the
        // Editor touches nothing beyond what is put.
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getUserLastName(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * The date is held as whatever text the caller passes. No date parsing happens here, so the
     * getter returns exactly those characters.
     */
    public static void saveUserDOB(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getUserDOB(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveUserEmailId(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * When two callers use the same file and tag, the string returned is the one from the most
     * recent successful commit.
     */
    public static String getUserEmailId(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveUserCustomerId(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getUserCustomerId(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Numbers are stored as text. A balance of 12.5 must be passed as "12.5", and it comes back as
     * "12.5" for the caller to parse.
     */
    public static void saveUserBalance(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Default must also be a String, for example "0". A stored value that is not a valid number
     * only shows up when the caller parses the result.
     */
    public static String getUserBalance(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveUserCardNumber(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The full card number text passed in is written as one string. No masking or splitting
        // happens in this method.
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getUserCardNumber(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveUserExpiryDate(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Returns the expiry text exactly as saved. Any comparison with the current date is left to
     * the caller.
     */
    public static String getUserExpiryDate(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Leading zeros and a plus sign survive because the value is stored as text rather than as a
     * number. For example, "+0912" comes back as "+0912".
     */
    public static void saveUserMobileNumber(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getUserMobileNumber(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }


    /**
     * Value is written as given, with no transformation, to the app-private file, and
     * getUserPassword returns the same characters.
     */
    public static void saveUserPassword(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getUserPassword(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * SharedPreferences serializes access within one process. Two threads saving different tags in
     * the same file both end up stored, and with the same tag the later commit wins.
     */
    public static void saveTransKey(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getTransKey(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * The whole value is stored as one string under one tag. If a caller serializes a structure
     * into it, the structure is written and read back as a single unit, so changing one part means
     * saving the full string again.
     */
    public static void saveSaleInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getSaleInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void savePreAuthSaleInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * When nothing was saved under the tag, returns Default rather than an empty structure.
     * Callers that deserialize the result must handle whatever default they passed.
     */
    public static String getPreAuthSaleInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveDMTInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Reads the same kind of entry as the other info-session getters. Entries are told apart only
     * by file name and tag.
     */
    public static String getDMTInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveMiniATMInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getMiniATMInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }


    /**
     * A repeat call with the same file and tag replaces the earlier session string entirely. It
     * does not merge with it.
     */
    public static void savePrepaidPlusInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getPrepaidPlusInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }


    public static void saveRewardPlusInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getRewardPlusInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }




    /**
     * A location is stored as one string. If a caller packs several parts into it, such as
     * "12.9,77.6", they come back in that exact form and must be split by the caller.
     */
    public static void saveLocation(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getLocation(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }
    public static void saveCity(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getCity(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Shares its storage path with saveTerminalID. saveTID("cfg", ctx, "tid", "T1") followed by
     * getTerminalID("cfg", ctx, "tid", "") returns "T1".
     */
    public static void saveTID(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getTID(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * saveMerchantName, given the same file and tag, writes the same entry as this method.
     */
    public static void saveMname(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getMname(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * To clear a stored entry through this method, pass null as Value. putString treats null as a
     * removal, and getReversal then returns its Default.
     */
    public static void saveReversal(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getReversal(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * This class has no reader with this name. The value is read through any getter given the same
     * file name and tag, for example getSessionKey.
     */
    public static void saveVersionCode(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static void saveReversalTags(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getReversalTags(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    /**
     * Its reader here is getReversalTagsValue. The pairing comes from the file name and tag, not
     * from the method names.
     */
    public static void saveReversalTagValue(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Returns Default when saveReversalTagValue has not yet committed anything under this file and
     * tag.
     */
    public static String getReversalTagsValue(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveVoidTags(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getVoidTags(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

   /**
    * This entry and the one written by saveUserMobileNumber stay separate only as long as callers
    * use different tags or files.
    */
   public static void saveEMISALEMobileNumber(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getEMISALEMobileNumber(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveEMISALEEmailID(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Returns the stored email text unchanged, or Default when the tag was never written or was
     * cleared with a null value.
     */
    public static String getEMISALEEmailID(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveCustomerName(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * The name string is returned with its original spacing and case, since nothing is normalized
     * on save or read.
     */
    public static String getCustomerName(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }





    /**
     * Stores the checksum text as given. This method computes and verifies nothing, so any
     * comparison against fresh data is left to the caller.
     */
    public static void saveChecksum(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    public static String getChecksum(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }

    public static void saveCardType(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Any string the caller saved as a card type is returned as is. The result is not checked
     * against a set of allowed values.
     */
    public static String getCardType(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }
    /**
     * An instance method. It is called as new SaveUtils().saveVoidTagsType("f", ctx, "t", "v").
     * The class holds no fields, so every instance behaves the same.
     */
    public void saveVoidTagsType(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Also called on an instance. Given the same file name and tag, it reads the same entry that
     * the static getVoidTags returns.
     */
    public String getVoidTagsType(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }


    /**
     * Each save opens the file by name again. After the first call in a process this returns the
     * cached object, so repeated calls do not reload the file from disk.
     */
    public static  void saveEraseKeys(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * The string comes back exactly as saveEraseKeys stored it. Any meaning of that text is left
     * to the caller.
     */
    public static String getEraseKeys(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }


    /**
     * Like every save here, the value is on disk once commit returns successfully. A value read
     * back after a restart is therefore the last successful commit.
     */
    public static  void saveLoadKeys(String PREFERENCE_FILENAME, Context context, String tag, String Value)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(tag, Value);
        prefsEditor.commit();
    }

    /**
     * Returns the last committed value for this file and tag, or Default when none exists or the
     * entry was removed by saving null.
     */
    public static String getLoadKeys(String PREFERENCE_FILENAME, Context context, String tag, String Default)
    {
        SharedPreferences myPrefs;
        myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        String savedSession = myPrefs.getString(tag, Default);
        return savedSession;

    }





}
