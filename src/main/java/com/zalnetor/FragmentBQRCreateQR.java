/*
 * Lets a merchant show a QR code. For a "staticQR" argument it draws the stored "QRCode"
 * preference as a bitmap; any other type shows an amount entry and builds a dynamic payload
 * instead. The dynamic path puts an amount field ("54" + two-digit length + amount) right after
 * the currency field of the stored "DynamicQRCode" template and fills the "#UPI…#" placeholders
 * when they are present. It then appends "6304" plus a CRC-16 over the whole string, saves the
 * result as "FinalDynamicQRCode" and opens ShowQRCodeFragment. An amount watcher keeps the input
 * in fixed two-decimal form, which the length fields of the dynamic path depend on.
 */
package com.zalnetor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selneno.utils.EditTextAlwaysLast;
import com.selneno.utils.SaveUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class FragmentBQRCreateQR extends Fragment{
    View rootView;
    /**
     * Holds the fragment arguments at first; dynamicQR later replaces it with the arguments it
     * passes to the next fragment.
     */
    Bundle bundle;
    ClsRippleView btnCreateQR, btnOk;

    EditTextAlwaysLast edtAmount;
    TableRow tr_amount;
    ImageView imgCreateQR;
    TextView tvName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bqr_create_qr, container, false);
        tr_amount=(TableRow)rootView.findViewById(R.id.tr_amount);
        edtAmount = (EditTextAlwaysLast)rootView.findViewById(R.id.etamount);
        btnCreateQR = rootView.findViewById(R.id.btn_create_qr);
        btnOk = rootView.findViewById(R.id.btn_ok);
        imgCreateQR=(ImageView)rootView.findViewById(R.id.imgCreateQR);
        tvName=(TextView)rootView.findViewById(R.id.tv_name);
        bundle = getArguments();

        tvName.setText(SaveUtils.getStringData("PREFERENCE",getActivity(),"MerchantDesc",""));
        ((TextView)rootView.findViewById(R.id.tv_QR)).setText(SaveUtils.getStringData("PREFERENCE",getActivity(),"RupayMerchantID",""));

        final char separator = '.';
        // Accepts only the canonical form: 1 to 7 integer digits, a '.' decimal separator,
        // then exactly 2 decimals.
        final Pattern regex = Pattern.compile("^(\\d{1,7}[" + separator + "]\\d{2}){1}$");
        // Matches well-formed amounts with leading zeros, such as "012.50", so the watcher strips
        // them to "12.50"; "0.05" does not match because the pattern needs a zero plus at least
        // one more digit before the separator.
        Pattern regexPaste = Pattern.compile("^([0]+\\d{1,6}[" + separator + "]\\d{2})$");

        // Seeds the field with "0.00" so the watcher always starts from the two-decimal form.
        if (edtAmount.getText().toString().equals("")) {
            edtAmount.setText("0" + separator + "00");
        }
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* nothing! */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /* nothing! */
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that is not canonical is rebuilt from its digits alone, read as an
                // amount in hundredths. Example: typing 5 after "0.00" gives "0.005", whose digits
                // are "0005"; dropping leading zeros down to three digits gives "005", and a
                // separator before the last two gives "0.05". The setText call fires this watcher
                // again, and that second pass sees canonical text and only moves the cursor.
                if (!s.toString().matches(regex.toString()) || s.toString().matches(regexPaste.toString())) {
                    String coins = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder builder = new StringBuilder(coins);
                    // Stops at three digits so there is always one integer digit and two decimals.
                    while (builder.length() > 3 && builder.charAt(0) == '0') {
                        builder.deleteCharAt(0);
                    }
                    while (builder.length() < 3) {
                        builder.insert(0, '0');
                    }
                    builder.insert(builder.length() - 2, separator);
                    edtAmount.setText(builder.toString());
                }
                // Puts the cursor at the end so each new digit shifts into the hundredths.
                edtAmount.setSelection(edtAmount.getText().length());
            }
        });

        btnCreateQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dynamicQR();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // A missing bundle or "type" throws here and is only printed, so the amount row and button
        // keep their layout visibility.
        try {
            String type = bundle.getString("type");
            if (bundle.getString("type").equals("staticQR")) {
                tr_amount.setVisibility(View.GONE);
                btnCreateQR.setVisibility(View.GONE);
                staticQr();
            } else {
                tr_amount.setVisibility(View.VISIBLE);
                btnCreateQR.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Draws the stored "QRCode" preference; when it is empty, the image is left as it is.
     */
    public void staticQr() {
        Bitmap bitmap = null;
        try {
            if(!SaveUtils.getStringData("PREFERENCE",getActivity(),"QRCode","").isEmpty()) {
                bitmap = encodeAsBitmap(SaveUtils.getStringData("PREFERENCE",getActivity(),"QRCode",""));
                imgCreateQR.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public void dynamicQR() {
        try {
            if (edtAmount.getText().toString().isEmpty()) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(),"Amount can not be blank.");
                return;
            }
            // Zero amounts produced by the watcher always read "0.00", so an exact text match is
            // enough here.
            if (edtAmount.getText().toString().equals("0.00")) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(),"Enter valid amount.");
                return;
            }
            MvisaUtilsCommonMethods.hideSoftKeyboard(getActivity());
            String strLenOfAmount = "";
            double tip = 0.0;
            double amt = Double.parseDouble(edtAmount.getText().toString());
            double amtPaiseFloat = (amt + tip);

            String amtPaise = "" + BigDecimal.valueOf(amtPaiseFloat).toPlainString();
            if (amtPaise.contains(".")) {
                String[] ArrAmtPaise = amtPaise.split("\\.");
                amtPaise = ArrAmtPaise[0];
            }

            // The payload is built only when a static "QRCode" is stored; otherwise the method
            // returns with no message. The template itself is read from "DynamicQRCode".
            if (!SaveUtils.getStringData("PREFERENCE",getActivity(), "QRCode","").isEmpty()) {
                // Builds a two-digit length for the amount field. Whatever padding PaddString
                // adds, parsing and printing as an integer drops the leading zeros, and the next
                // check restores one for lengths up to 9. Example: "12.50" has length 5, giving
                // "5" and then "05"; the longest watcher value, "1234567.89", has length 10 and
                // stays "10".
                strLenOfAmount = Integer.toString(Integer.parseInt(MvisaUtilsCommonMethods.PaddString("" + edtAmount.getText().toString().length(), "0", 2, true))).toUpperCase();

                if (edtAmount.getText().toString().length() <= 9) {
                    strLenOfAmount = "0" + strLenOfAmount;
                }
                Log.e("Len : ", "" + strLenOfAmount);
                // For "12.50" this gives "540512.50".
                String AmntInsert = "54" + strLenOfAmount + edtAmount.getText().toString();
                Log.e("AmntInsert : ", "" + AmntInsert);
                String newDynamicQrString = insertNewString(SaveUtils.getStringData("PREFERENCE",getActivity(), "DynamicQRCode",""), AmntInsert);
                // "6304" is appended before the CRC is computed, so the checksum covers it; the
                // four hex digits go after it.
                newDynamicQrString = newDynamicQrString + "6304";
                Log.e("newDynamicQrString : ", "" + newDynamicQrString);

                String checkUPIString = "";
                // Templates that carry "#UPILEN#" are rewritten by checkUPIStr, and its result
                // replaces the whole string below.
                if (newDynamicQrString.contains("#UPILEN#")) {
                    checkUPIString = checkUPIStr(newDynamicQrString, edtAmount.getText().toString());
                }
                Log.e("checkUPIStr", "" + checkUPIString);

                if (newDynamicQrString.contains("#UPILEN#")) {
                    newDynamicQrString = checkUPIString;
                }
                Log.e("QR STRING", "" + newDynamicQrString);

                // The CRC runs over the bytes of the string in the platform default charset.
                Integer crcRes = crc16(newDynamicQrString.getBytes());
                Log.e("CRC RESULT", "" + Integer.toHexString(crcRes));

                Log.e("QR DATA : ", "" + newDynamicQrString + "" + String.valueOf(Integer.toHexString(crcRes)).toUpperCase());
                // %04X pads the checksum to four upper-case hex digits, so 0xA3 becomes "00A3" and
                // the field keeps a fixed width.
                SaveUtils.saveStringData("PREFERENCE",getActivity(), "FinalDynamicQRCode", newDynamicQrString + "" + String.format("%04X", crcRes));

                bundle = new Bundle();
                bundle.putString("type", "DynamicQR");
                replaceFragment(new ShowQRCodeFragment(), bundle);

            }
        }catch (Exception e){
            // Any parsing or index failure in the steps above ends in this one generic dialog.
            e.printStackTrace();
            MvisaUtilsCommonMethods.showMessageDialog(getActivity(),"Unable to create QR.");
        }
    }

    /**
     * Swaps the fragment into R.id.frame_layout and records the step on the back stack, so back
     * navigation returns to this screen.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (bundle != null)
            fragment.setArguments(bundle);
        ft.replace(R.id.frame_layout, fragment,"second");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack("main");
        ft.commit();
    }

    /**
     * Rewrites the placeholder markers of the template. The two digits just before "#UPILEN#" are
     * a length: it is reduced by 13 and then increased by the amount length plus 4, which matches
     * the "02" + two-digit length + amount subfield inserted at "#UPI#". Example: 45 with amount
     * "12.50" becomes 45 - 13 + 5 + 4 = 41.
     */
    private String checkUPIStr(String qrStr, String insertAmountAtTag26) {
        int indexOfUPI = 0;
        indexOfUPI = qrStr.indexOf("#UPILEN#");

        int tag26length = Integer.parseInt(qrStr.substring(indexOfUPI - 2, indexOfUPI));
        tag26length = tag26length - 13;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(qrStr);
        tag26length = tag26length + insertAmountAtTag26.length() + 4;
        stringBuilder.replace(indexOfUPI - 2, indexOfUPI, "" + tag26length);

        String lenght = "";
        // The subfield length is written with two digits, so amounts of up to 9 characters get a
        // leading zero, as in "05".
        if (edtAmount.getText().toString().length() <= 9) {
            lenght = "0" + insertAmountAtTag26.length();
        } else {
            lenght = "" + insertAmountAtTag26.length();
        }

        String dyanamicQRStr = stringBuilder.substring(0);
        dyanamicQRStr = dyanamicQRStr.replace("#UPILEN#", "");

        // The text after "#UPI#" starts with "27" and a two-digit length, which is raised by 4
        // here. The marker must be present, or tag27Array[1] does not exist.
        String[] tag27Array = dyanamicQRStr.split("#UPI#");

        stringBuilder = new StringBuilder();
        stringBuilder.append(tag27Array[0]);
        stringBuilder.append("#UPI#27" + (Integer.parseInt(tag27Array[1].substring(2, 4)) + 4));
        stringBuilder.append(tag27Array[1].substring(4, tag27Array[1].length()));

        dyanamicQRStr = stringBuilder.substring(0);

        String terminalID = com.velneza.functions.SaveUtils.getTerminalID("PREFERENCE",getActivity(),"TERMINALID","");
        // SS prints milliseconds with at least two digits, so the stamp has 14 characters under
        // 100 ms and 15 otherwise; at 345 ms the last character is cut below.
        String dateIntoMili = "" + new SimpleDateFormat("ddMMyyHHmmssSS", Locale.US).format(new Date());

        // The transaction reference part must be exactly 14 characters long
        if (dateIntoMili.length() != 14) {
            if (dateIntoMili.length() > 14) {
                dateIntoMili = dateIntoMili.substring(0, 14);
            } else {
                String appendStr = "";
                int appendStrlenght = 14 - dateIntoMili.length();
                for (int i = 0; i < appendStrlenght; i++) {
                    appendStr = appendStr + "1";
                }
                dateIntoMili = dateIntoMili + appendStr;
            }
        }
        // The transaction placeholder becomes "22" + terminal ID + the 14-character stamp.
        dyanamicQRStr = dyanamicQRStr.replace("#UPITRANSACTIONLEN!#", "22" + terminalID + dateIntoMili);

        // Reads the tag-27 length again after the replacements and rebuilds the string, so the
        // amount subfield takes the place of "#UPI#" just before "27". Tag27Value keeps everything
        // after that length, including the trailing "6304".
        int total27taglenthAfterChanges = Integer.parseInt(dyanamicQRStr.split("#UPI#")[1].substring(2, 4));
        String Tag27Value = dyanamicQRStr.split("#UPI#")[1].substring(4);
        dyanamicQRStr = dyanamicQRStr.split("#UPI#")[0] + "#UPI#";
        dyanamicQRStr = dyanamicQRStr.replace("#UPI#", "02" + lenght + insertAmountAtTag26 + "27" + total27taglenthAfterChanges + Tag27Value);
        return dyanamicQRStr;
    }

    /**
     * Puts insert right after the seven characters "5303" plus its three-character value. For
     * example, "5303abc5802cc" becomes "5303abc" + insert + "5802cc".
     */
    private String insertNewString(String base, String insert) {
        String strNewReturn = "";
        int indexOf5303 = 0;
        indexOf5303 = indexOfCurrencyField(base);

        Log.e("indexOf5303:", "" + indexOf5303);
        strNewReturn = base.substring(0, (indexOf5303 + 7)) + insert + base.substring((7 + indexOf5303), base.length());
        Log.e("strNewReturn:", strNewReturn);
        return strNewReturn;
    }

    /**
     * Walks the ID-length-value fields from the start to find the currency field "5303".
     * Falls back to a plain search when the fields cannot be walked to it.
     */
    static int indexOfCurrencyField(String base) {
        int i = 0;
        try {
            while (i + 4 <= base.length()) {
                if (base.startsWith("5303", i)) {
                    return i;
                }
                // Skips the 4 characters of ID and length plus the value length read from
                // characters 2 and 3. For "000201…" the length is 02, so the next field starts at
                // 6. Walking field by field keeps a "5303" inside another field's value from
                // matching.
                i += 4 + Integer.parseInt(base.substring(i + 2, i + 4));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached when a length is not numeric or the walk runs past the end; the plain search
        // returns -1 if "5303" is absent.
        return base.indexOf("5303");
    }

    /**
     * CRC-16 with polynomial 0x1021 and initial value 0xFFFF, computed byte by byte with shifts
     * instead of a table; every step masks crc back to 16 bits.
     */
    private static int crc16(final byte[] buffer) {

        int crc = 0xFFFF;

        for (int j = 0; j < buffer.length; j++) {
            crc = ((crc << 8) | (crc >>> 8)) & 0xffff;
            crc ^= (buffer[j] & 0xff);//byte to int, trunc sign
            crc ^= ((crc & 0xff) >> 4);
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xFF) << 5) & 0xffff;
        }
        crc &= 0xffff;
        return crc;
    }
    private final static int WHITE = 0xFFFFFFFF;
    private final static int BLACK = 0xFF000000;
    /**
     * Requested size in pixels; the writer may return a larger matrix, which is why the bitmap
     * takes its size from result.
     */
    static int width=250, height=250;

    /**
     * Returns null when the writer rejects the input with IllegalArgumentException; other encoding
     * errors propagate as WriterException.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, width, height,
                    null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Row-major ARGB buffer in which pixel (x, y) sits at y*w + x and set modules are black.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, height, 0, 0, w, h);
        return bitmap;
    }
}
