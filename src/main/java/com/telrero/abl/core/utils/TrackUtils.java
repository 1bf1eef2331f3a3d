/*
 * Splits a card track 2 string at its field separator, '=' or else 'D', and reads fixed positions
 * relative to that index. The account number is the text before the separator, and the expiry and
 * service-code digits follow it.
 */
package com.telrero.abl.core.utils;

public class TrackUtils {

    public static String getPan(String track2){
        if(track2 == null){
            return null;
        }
        // the track 2 field separator is either '=' or 'D'
        int i = track2.indexOf('=');
        if(i<0){
            i = track2.indexOf('D');
            if(i<0){
                return null;
            }
        }
        // The separator index equals the account-number length, so only 13 to 19 digits are
        // accepted; with '=' at index 16, the first 16 characters are returned.
        if(i>=13 && i<=19){
            return track2.substring(0, i);
        }else{
            return null;
        }
    }

    public static String getServiceCode(String track2){
        return null;
    }

    public static boolean isIcCard(String track2){
        if(track2 == null){
            return false;
        }
        int i = track2.indexOf('=');
        if(i<0){
            i = track2.indexOf('D');
            if(i<0){
                return false;
            }
        }
        if(i+6>track2.length()){
            return false;
        }
        // Index i+5 holds the first service-code digit, after four expiry characters; the check
        // above ensures it exists, and only 2 or 6 count as chip.
        if("2".equals(track2.substring(i+5,i+6)) ||
                "6".equals(track2.substring(i+5,i+6))){
            return true;
        }else{
            return false;
        }
    }

    public static String getExpDate(String track2){
        if(track2 == null){
            return null;
        }
        int i = track2.indexOf('=');
        if(i<0){
            i = track2.indexOf('D');
            if(i<0){
                return null;
            }
        }
        if(i+5>track2.length()){
            return null;
        }

        // Returns the four characters after the separator, so "...=2512101..." yields "2512".
        return track2.substring(i+1,i+5);
    }
}
