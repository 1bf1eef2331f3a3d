/*
 * Shows a menu of five QR and report tiles and, for the dynamic QR tile, builds the final payment
 * string itself. onCreateView wires the tiles and reads "Amount" from the arguments. onClick
 * checks the network before every action and navigates through replaceFragment. dynamicQR takes
 * the "DynamicQRCode" template from preferences and inserts the amount element. For UPI templates
 * it also rewrites the UPI part through checkUPIStr, then appends "6304" and a four-hex-digit CRC
 * from crc16, saves the result as "FinalDynamicQRCode" and opens ShowQRCodeFragment.
 */
package com.zalnetor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.interfaces.ClsMiddleWare;
import com.selneno.utils.SaveUtils;
import com.velneza.functions.BasicFunctions;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentBQRMain extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Amount text from the fragment arguments; empty means none was passed, which makes dynamicQR
     * open the amount form instead of building a QR.
     */
    private String Amount = "";
    LinearLayout llStaticQr, llDynamicQr, llTransactionHistory, llLastTxn, llTxnSummary;
    /**
     * Argument bundle shared across clicks, recreated in onCreateView and again after each dynamic
     * QR build; onClick writes a "type" key into it before navigating.
     */
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bqr_main, container, false);
        bundle = new Bundle();

        llStaticQr = (LinearLayout)rootView.findViewById(R.id.ll_static_qr);
        llDynamicQr = (LinearLayout)rootView.findViewById(R.id.ll_dynamic_qr);
        llTransactionHistory = (LinearLayout)rootView.findViewById(R.id.ll_transaction_history);
        llLastTxn = (LinearLayout)rootView.findViewById(R.id.ll_transaction_detail_report);
        llTxnSummary = (LinearLayout)rootView.findViewById(R.id.ll_summary_report);

        llStaticQr.setOnClickListener(this);
        llDynamicQr.setOnClickListener(this);
        llTransactionHistory.setOnClickListener(this);
        llLastTxn.setOnClickListener(this);
        llTxnSummary.setOnClickListener(this);

        // With no arguments the exception is caught and Amount stays empty. A bundle without the
        // "Amount" key leaves it null, and dynamicQR then fails inside its own catch.
        try {
            Bundle bun = getArguments();
            Amount = bun.getString("Amount");
        }catch(Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Either opens the amount form or builds, saves and shows the dynamic QR; any exception along
     * the way ends in the "Unable to create QR." dialog.
     */
    public void dynamicQR() {
        try {
            if (Amount.isEmpty()) {
                // Opened without an amount (from the main menu), the amount form asks for one.
                replaceFragment(new FragmentBQRCreateQR(), bundle);
            } else if (Amount.equals("0.00")) {
                // Only the exact text "0.00" is rejected here; other zero forms such as "0" go on
                // to build a QR.
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Enter valid amount.");
            } else {
                MvisaUtilsCommonMethods.hideSoftKeyboard(getActivity());
                double tip = 0.0;

                // A non-numeric Amount throws here, and the method ends in the catch with a
                // message.
                double amt = Double.parseDouble(Amount);
                double amtPaiseFloat = amt + tip;
                String amtPaise = "" + BigDecimal.valueOf(amtPaiseFloat).toPlainString();
                if (amtPaise.contains(".")) {
                    String ArrAmtPaise[] = amtPaise.split("\\.");
                    amtPaise = ArrAmtPaise[0];
                }

                String strQrDataString = SaveUtils.getStringData("PREFERENCE", getActivity(), "QRCode", "");
                // With no static QR stored under "QRCode", the method does nothing: no QR and no
                // message.
                if (!strQrDataString.isEmpty()) {
                    // parseInt drops any leading zeros the padding added, so the length is
                    // re-padded by hand: "150.50" has length 6, giving "06" and AmntInsert
                    // "5406150.50"; a 10-character amount gives "10".
                    String strLenOfAmount = Integer.toString(Integer.parseInt(MvisaUtilsCommonMethods.PaddString("" + Amount.length(), "0", 2, true))).toUpperCase();
                    if(Amount.length() <= 9){
                        strLenOfAmount = "0"+strLenOfAmount;
                    }
                    Log.e("Len : ","" + strLenOfAmount);
                    String AmntInsert = "54"+strLenOfAmount+""+ Amount;
                    Log.e("AmntInsert : ","" + AmntInsert);

                    // The amount element is inserted into the stored template, and "6304" is
                    // appended before the CRC is taken because the checksum covers that ID and
                    // length too.
                    String newDynamicQrString = insertNewString(SaveUtils.getStringData("PREFERENCE", getActivity(), "DynamicQRCode", ""), AmntInsert) + "6304";
                    Log.e("newDynamicQrString : ","" + newDynamicQrString);

                    String checkUPIString = "";
                    if (newDynamicQrString.contains("#UPILEN#")) {
                        checkUPIString = checkUPIStr(newDynamicQrString,Amount);
                    }
                    Log.e("checkUPIStr" , "" + checkUPIString);
                    // Templates carrying the "#UPILEN#" marker go through checkUPIStr; any other
                    // template is used as built.
                    String strQrData = (newDynamicQrString.contains("#UPILEN#")) ? checkUPIString:newDynamicQrString;

                    Log.e("QR STRING", "" + strQrData);
                    // getBytes uses the platform default charset, UTF-8 on Android, so the CRC
                    // covers exactly those bytes of the text.
                    Integer crcRes = crc16(strQrData.getBytes());
                    Log.e("CRC RESULT", "" + Integer.toHexString(crcRes.intValue()));

                    Log.e("QR DATA : ", "" + strQrData + "" + String.valueOf(Integer.toHexString(crcRes.intValue())).toUpperCase());

                    // The CRC is always four hex characters, with leading zeros.
                    SaveUtils.saveStringData("PREFERENCE", getActivity(), "FinalDynamicQRCode", strQrData + "" + String.format("%04X", crcRes));

                    // A new bundle replaces the one onClick filled, so ShowQRCodeFragment receives
                    // only type "DynamicQR".
                    bundle = new Bundle();
                    bundle.putString("type","DynamicQR");
                    replaceFragment(new ShowQRCodeFragment(),bundle);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Unable to create QR.");
        }
    }

    /**
     * Updates the UPI part of the dynamic QR string: inserts the amount, puts in a new
     * transaction ID built from terminal ID and time stamp, and adjusts the tag lengths.
     */
    private String checkUPIStr(String strQR, String insertAmountAtTag26) {

        int indexOfUPI = 0;
        indexOfUPI = (strQR.indexOf("#UPILEN#"));
        // The two characters just before "#UPILEN#" are a length. It is cut by 13 here, then grown
        // by the amount length plus 4: "45#UPILEN#" with amount "150.50" gives 45 - 13 + 6 + 4 =
        // 42, written back in place. The marker needs two digits in front of it, or substring or
        // parseInt throws.
        int tag26length = Integer.parseInt((strQR.substring(indexOfUPI - 2, indexOfUPI)))-13;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strQR);
        tag26length = tag26length + insertAmountAtTag26.length() + 4;
        stringBuilder.replace((indexOfUPI - 2), (indexOfUPI), ""+tag26length);
        String lenght = "";
        // The amount length gets a leading zero up to 9 characters, for example "06". The tag-27
        // lengths below are plain int concatenation with no padding.
        if (Amount.length() <= 9) {
            lenght = "0"+ insertAmountAtTag26.length();
        } else {
            lenght = ""+insertAmountAtTag26.length();
        }

        String dyanamicQRStr = stringBuilder.substring(0);

        dyanamicQRStr = dyanamicQRStr.replace("#UPILEN#", "");

        String[] tag27Array = dyanamicQRStr.split("#UPI#");
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append(tag27Array[0]);
        // The text after "#UPI#" holds two characters and then a two-digit length. That length is
        // raised by 4 and re-emitted after "#UPI#27", and the first four characters are dropped.
        stringBuilder1.append("#UPI#27"+(Integer.parseInt(tag27Array[1].substring(2,4))+4));
        stringBuilder1.append(tag27Array[1].substring(4,tag27Array[1].length()));

        dyanamicQRStr = stringBuilder1.substring(0);

        //replace with new Terminal ID and time stamp.
        String terminalID =  com.velneza.functions.SaveUtils.getTerminalID("PREFERENCE", getActivity(), "TERMINALID", "");

        // In "ddMMyyHHmmssSS" the SS field is milliseconds printed with at least two digits, so
        // the text is 14 or 15 characters long. For example, 123 ms gives 15 characters, which are
        // cut back to 14; a shorter result would be padded with '1's.
        String dateIntoMili =""+  new SimpleDateFormat("ddMMyyHHmmssSS", Locale.US).format(new Date());
        if (dateIntoMili.length() != 14) {
            if(dateIntoMili.length() > 14) {
                dateIntoMili = dateIntoMili.substring(0,14);
            } else {
                String appendStr = "";
                int appendStrlenght =  14 - dateIntoMili.length();
                for (int i = 0; i< appendStrlenght; i++) {
                    appendStr = appendStr + "1";
                }
                dateIntoMili = dateIntoMili + appendStr;
            }
        }

        // The placeholder becomes "22", then the terminal ID, then the 14-character time stamp.
        dyanamicQRStr = dyanamicQRStr.replace("#UPITRANSACTIONLEN!#", "22"+terminalID + dateIntoMili);
        int total27taglenthAfterChanges = Integer.parseInt(dyanamicQRStr.split("#UPI#")[1].substring(2,4));

        String Tag27Value = dyanamicQRStr.split("#UPI#")[1].substring(4);
        dyanamicQRStr = dyanamicQRStr.split("#UPI#")[0] + "#UPI#";

        // Everything after "#UPI#" is rebuilt: "02", the padded amount length and the amount, then
        // "27", the length read back from the string and the rest of that element.
        dyanamicQRStr = dyanamicQRStr.replace("#UPI#", "02"+lenght+""+insertAmountAtTag26 +"27"+ total27taglenthAfterChanges + Tag27Value);

        return  dyanamicQRStr;
    }

    /**
     * Inserts the given string into the base string, seven characters after the start of "5303".
     */
    private String insertNewString(String base, String insert) {
        String strNewReturn = "";
        int indexOf5303 = 0;
        indexOf5303 = FragmentBQRCreateQR.indexOfCurrencyField(base);
        Log.e("indexOf5303:" , "" + indexOf5303);
        // The insert lands seven characters after the index from indexOfCurrencyField; if that
        // point lies past the end, substring throws and dynamicQR's catch shows its error dialog.
        strNewReturn = base.substring(0, indexOf5303 + 7) + insert + base.substring(indexOf5303 + 7, base.length());
        Log.e("strNewReturn:" , strNewReturn);
        return strNewReturn;
    }

    /**
     * Computes a 16-bit CRC one byte at a time without a table, starting from 0xFFFF. The
     * shift-and-xor steps are the known byte-wise form of the CCITT polynomial 0x1021.
     */
    private static int crc16(byte[] buffer) {
        int crc = 0xFFFF;

        for (int j = 0; j < buffer.length ; j++) {
            // Swaps the two bytes of the running value, kept to 16 bits.
            crc = ((crc  >>> 8) | (crc  << 8) )& 0xffff;
            crc ^= (buffer[j] & 0xff);//byte to int, trunc sign
            crc ^= ((crc & 0xff) >> 4);
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xFF) << 5) & 0xffff;
        }
        crc &= 0xffff;
        return crc;

    }

    @Override
    public void onClick(View v) {
        // Every tile checks the network first; with none, an error reply goes out through
        // ClsMiddleWare and the whole activity finishes instead of navigating.
        int id = v.getId();
        if (id == R.id.ll_static_qr) {
            if (BasicFunctions.isInternetAvailable(getActivity())) {
                bundle.putString("type","staticQR");
                replaceFragment(new ShowQRCodeFragment(),bundle);
            } else {
                ClsMiddleWare.sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                getActivity().finish();
            }
        } else if (id == R.id.ll_dynamic_qr) {
            if (BasicFunctions.isInternetAvailable(getActivity())) {
                bundle.putString("type","dynamicQR");
                // The "type" put here is discarded whenever a QR is built, since that path makes a
                // new bundle.
                dynamicQR();
            } else {
                ClsMiddleWare.sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                getActivity().finish();
            }
        } else if (id == R.id.ll_transaction_history) {
            if (BasicFunctions.isInternetAvailable(getActivity())) {
                bundle.putString("type","transactionHistory");
                // The report screens get no arguments because null is passed, so this "type" only
                // stays in the shared bundle.
                replaceFragment(new FragmentBQRTransactionHistory(),null);
            } else {
                ClsMiddleWare.sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                getActivity().finish();
            }
        } else if (id == R.id.ll_transaction_detail_report) {
            if (BasicFunctions.isInternetAvailable(getActivity())) {
                bundle.putString("type","transactionHistory");
                replaceFragment(new FragmentBQRLastTransactionReport(),null);
            } else {
                ClsMiddleWare.sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                getActivity().finish();
            }
        } else if (id == R.id.ll_summary_report) {
            if (BasicFunctions.isInternetAvailable(getActivity())) {
                bundle.putString("type","transactionHistory");
                replaceFragment(new FragmentBQRSummaryReport(),null);
            } else {
                ClsMiddleWare.sendReplyError(getResources().getString(R.string.net_connection_unavailable));
                getActivity().finish();
            }
        }
    }

    /**
     * Swaps the fragment into R.id.frame_layout under tag "second" and adds it to the back stack
     * as "main", so Back returns to this menu. Arguments are attached only when a bundle is given,
     * and always before commit.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if ( bundle != null)
            fragment.setArguments(bundle);

        ft.replace(R.id.frame_layout, fragment, "second");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack("main");
        ft.commit();
    }
}
