package com.telrero;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.printing.HexString;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.dal.IPed;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.clcommon.Clss_TransParam;
import com.pax.jemv.emv.api.EMVCallback;
import com.repository.model.EnumTransactionList;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.telrero.utils.ClsGetCardType;
import com.telrero.utils.HexUtil;
import com.telrero.utils.StringUtils;
import com.telrero.utils.Utils;
import com.telrero.view.DeviceImplNeptune;
import com.velneza.functions.SaveUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener, SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback {

    int CallFrom;

    String emvTags = "";
    String masked_pan, timeDate = "", timeDate1 = "", ksn = "", track_data = "", pan, card_holder_name = "";
    String pin_block = "", icc_data = "";
    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
    Clss_TransParam transParam;
    String trackData1, emvAPPLName = "", emvAID = "", emvTVR = "";
    String emvTSI = "", emvTC = "";
    private String mDUKPTFlag;

    private String cardType = "";
    private int transaction;
    private String mOtherAmount;
    private String mTag9f27_Crypto = "";

    /**
     * Reads the card's EMV data, encrypts track 2 under DUKPT and builds emvTags through
     * concate(). It then saves the reversal data and, on the UI thread, starts the step chosen by
     * transaction.
     */
    public void prepareEMVTags() {

        byte[] track2 = ImplEmv.getTlv(0x57); //GET CARD NUMBER WITH EXP DATE
        byte[] ByteCardHolderName = ImplEmv.getTlv(0x5F20); //GET CARD HOLDER NAME

        try {
            if (ImplEmv.getTlv(0x5F20) != null) {
                card_holder_name = new String((ByteCardHolderName), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        byte PedKeyIndex = 1;
        byte keyIdx = 1;

        IPed objiPEd = DeviceImplNeptune.getInstance().getPed();

        String strTrack2 = LoyaltyApplication.getConvert().bcdToStr(track2);

        // Track 2 is padded with spaces to 48 characters, which is six 8-byte blocks. This keeps
        // the DES CBC input a whole number of blocks, e.g. 37 characters plus 11 spaces.
        String strTrack22 = StringUtils.padRight(strTrack2, 48, ' ');

        try {

            // The BCD conversion fills an odd-length track 2 with an F nibble. Turning F into a
            // space makes that filler match the padding before encryption.
            strTrack22 = strTrack22.replace("F", " ");


            try {
                // A flag of "0" moves the DUKPT slot from 1 to 3. If mDUKPTFlag is null, the outer
                // catch takes the exception and ksn and track_data keep their earlier values.
                if (mDUKPTFlag.equalsIgnoreCase("0")) {
                    PedKeyIndex = 3;
                }

                // The KSN is stepped before each encryption, so every track 2 is encrypted under a
                // new KSN.
                objiPEd.incDUKPTKsn(PedKeyIndex);
                DUKPTResult result = objiPEd.calcDUKPTDes(PedKeyIndex, keyIdx, null, HexUtil.hexStringToByteArray(HexString.stringToHex(strTrack22)),
                        EDUKPTDesMode.CBC_ENCRYPTION);

                String strKSN = LoyaltyApplication.getConvert().bcdToStr(result.getKsn());
                String strEncryptedTrack2 = LoyaltyApplication.getConvert().bcdToStr(result.getResult());

                // Both values are stored as hex text. If the device call fails, they stay as
                // before, starting as "".
                track_data = strEncryptedTrack2;
                ksn = strKSN;
            } catch (PedDevException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The PAN is the part of track 2 before the "D" separator, e.g. "1234567890123456D2512..."
        // gives "1234567890123456".
        pan = strTrack2.split("D")[0];
        try {
            // The range runs from index 6 to length minus 4, so the first six and last four digits
            // stay readable, e.g. "123456******3456".
            masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The first six characters of masked_pan are the unmasked leading digits. If masking
            // failed, masked_pan is null, the exception is caught and cardType stays "".
            cardType = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The second '^' field of trackData1 replaces the name from tag 5F20. If trackData1 is
            // null or has no '^', the exception is caught and the 5F20 name stays.
            card_holder_name = trackData1.split("\\^")[1];

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("MaskPanNumber :", masked_pan);
        Log.i("SwingCardActivity", "Start TradeResultActivity");
        String ARQC = null, TVR = null, AID = null, AppLable = null, AppName = null, TSI = null, TC = null, ATC = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // One ByteArray is reused for every tag. Each read copies only byteArray.length bytes, so
        // bytes left from a longer earlier tag are not carried over.
        ByteArray byteArray = new ByteArray();
        Log.i("SwingCardActivity", "entryPoint.getOutParam().ucKernType = " + entryPoint.getOutParam().ucKernType);


        EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);//Tag 9F26-AC - Application Cryptogram
        byte[] tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        ARQC = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x95, byteArray);//Tag 95-TVR - Terminal Verification Results
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvTVR = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x4F, byteArray);//Tag 4F - Application Identifier
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvAID = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x50, byteArray);//Tag AppLable - Application Label
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        AppLable = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F12, byteArray);//Tag 9F12 - Application Preferred Name
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

        EMVCallback.EMVGetTLVData((short) 0x9B, byteArray);//Tag 9B  - Transaction Status Information
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvTSI = Utils.bcd2Str(tagBytes);

        // This reads tag 9F26 a second time, so emvTC holds the same cryptogram as ARQC.
        EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);//Tag  9F26 - Application Cryptogram
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        emvTC = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F36, byteArray);//Tag  9F36 - ATC
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        ATC = Utils.bcd2Str(tagBytes);

        // transParam must be set before this method runs, or these lines throw.
        timeDate = Utils.bcd2Str(transParam.aucTransDate);
        timeDate1 = Utils.bcd2Str(transParam.aucTransTime);


        // The PIN block is taken and then cleared in GetPinEmv, so the next transaction starts
        // without it. A null value becomes "".
        pin_block = GetPinEmv.getInstance().getPinData();
        GetPinEmv.getInstance().setPinData("");

        if (pin_block == null) {
            pin_block = "";
        }

        EMVCallback.EMVGetTLVData((short) 0x5F2A, byteArray);//Tag  5F2A - Transaction Currency Code
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String strCurrencyCode = Utils.bcd2Str(tagBytes);
        // Each concate() call appends in call order, so the order of these blocks is the tag order
        // in emvTags and icc_data.
        concate("5F2A", strCurrencyCode);

        EMVCallback.EMVGetTLVData((short) 0x82, byteArray);  //Tag 82 - AIP
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String strApplicationInterchange = Utils.bcd2Str(tagBytes);
        concate("82", strApplicationInterchange);

        EMVCallback.EMVGetTLVData((short) 0x8E, byteArray);  //Tag 8E - CVM LIST
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String str8E = Utils.bcd2Str(tagBytes);
        concate("8E", str8E);

        EMVCallback.EMVGetTLVData((short) 0x5F34, byteArray);//Tag  5F34 - PAN Sequence Number
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String panSequenceNymber = Utils.bcd2Str(tagBytes);

        // The PAN Sequence Number is left out of emvTags when its hex text contains sixteen zeros.
        if (!panSequenceNymber.contains("0000000000000000")) {
            concate("5F34", panSequenceNymber);
        }

        EMVCallback.EMVGetTLVData((short) 0x50, byteArray);  //Tag 50) - Application Label
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_APP_LABEL = Utils.bcd2Str(tagBytes);

        // emvAPPLName holds the raw label bytes read as UTF-8 text, while emvTags gets the hex
        // form of the same bytes.
        try {
            emvAPPLName = new String((tagBytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        concate("50", TAG_APP_LABEL);


        EMVCallback.EMVGetTLVData((short) 0x84, byteArray);  //Tag 84) - Dedicated File Name
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String dfName = Utils.bcd2Str(tagBytes);
        concate("84", dfName);


        EMVCallback.EMVGetTLVData((short) 0x95, byteArray); // Tag 95) - TVR
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TVR = Utils.bcd2Str(tagBytes);
        concate("95", TAG_TVR);

        EMVCallback.EMVGetTLVData((short) 0x9A, byteArray);// Tag 9A) - Transaction Date
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TRANSACTION_DATE = Utils.bcd2Str(tagBytes);
        concate("9A", TAG_TRANSACTION_DATE);

        EMVCallback.EMVGetTLVData((short) 0x9C, byteArray); //Tag 9C) - Transaction Type
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TRANSACTION_TYPE = Utils.bcd2Str(tagBytes);
        concate("9C", TAG_TRANSACTION_TYPE);

        EMVCallback.EMVGetTLVData((short) 0x9F02, byteArray); // Tag 9F02) - Amount, Authorised (numeric)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_AMOUNT_AUTHORISED_NUM = Utils.bcd2Str(tagBytes);
        concate("9F02", TAG_AMOUNT_AUTHORISED_NUM);

        EMVCallback.EMVGetTLVData((short) 0x9F03, byteArray); //Tag 9F03) - Amount, Other (numeric)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        Utils.bcd2Str(tagBytes);

        // Amount, Other is only sent for cashback purchases
        if (CallFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
            // mOtherAmount must not be null for a cashback purchase. Only the exact text "0.00"
            // counts as zero here, and any other form goes through convertAmount().
            if (!mOtherAmount.equalsIgnoreCase("0.00")) {
                String OtherAMount = convertAmount(mOtherAmount);
                concate("9F03", OtherAMount);
            } else {
                // Twelve zero digits give a zero Amount, Other, so 9F03 is always present in
                // emvTags.
                concate("9F03", "000000000000");
            }

        } else {
            concate("9F03", "000000000000");
        }


        EMVCallback.EMVGetTLVData((short) 0x9F09, byteArray);  //  Tag 9F09) - Application Version Number (terminal)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_APP_VERSION_NUMBER1 = Utils.bcd2Str(tagBytes);
        concate("9F09", TAG_APP_VERSION_NUMBER1);

        EMVCallback.EMVGetTLVData((short) 0x9F10, byteArray);  //Tag 9F10) - Issuer Application Data
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_ISSUER_APP_DAT = Utils.bcd2Str(tagBytes);
        concate("9F10", TAG_ISSUER_APP_DAT);

        EMVCallback.EMVGetTLVData((short) 0x9F1A, byteArray);   //Tag 9F1A) - Terminal Country code
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_COUNTRY_CODE = Utils.bcd2Str(tagBytes);
        concate("9F1A", TAG_TERMINAL_COUNTRY_CODE);

        EMVCallback.EMVGetTLVData((short) 0x9F1E, byteArray); //Tag 9F1E) - Interface Device (IFD) Serial Number
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_SERIAL_NUMBER = Utils.bcd2Str(tagBytes);
        concate("9F1E", TAG_SERIAL_NUMBER);

        EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);  //Tag 9F26) - Application Cryptogram (AC)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_APP_CRYPTOGRAM = Utils.bcd2Str(tagBytes);
        concate("9F26", TAG_APP_CRYPTOGRAM);

        EMVCallback.EMVGetTLVData((short) 0x9F27, byteArray); //Tag 9F27) - CID (cryptogram information data)
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_CRYPT_INFO_DATA = Utils.bcd2Str(tagBytes);
        concate("9F27", TAG_CRYPT_INFO_DATA);
        mTag9f27_Crypto = Utils.bcd2Str(tagBytes);

        EMVCallback.EMVGetTLVData((short) 0x9F33, byteArray); //Tag 9F33) - Terminal Capabilities
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_CAPABILITIES = Utils.bcd2Str(tagBytes);
        concate("9F33", TAG_TERMINAL_CAPABILITIES);

        EMVCallback.EMVGetTLVData((short) 0x9F1D, byteArray);  // Tag 9F1D) - Terminal Risk Management Data
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_RISK_DAT = Utils.bcd2Str(tagBytes);
        concate("9F1D", TAG_TERMINAL_RISK_DAT);


        EMVCallback.EMVGetTLVData((short) 0x9F34, byteArray);   //Tag 9F34) - CVM Results
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_CH_VERIF_METHOD_RESULT = Utils.bcd2Str(tagBytes);
        concate("9F34", TAG_CH_VERIF_METHOD_RESULT);

        EMVCallback.EMVGetTLVData((short) 0x9F35, byteArray);  //Tag 9F35) -Terminal Type
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_TERMINAL_TYPE = Utils.bcd2Str(tagBytes);
        concate("9F35", TAG_TERMINAL_TYPE);

        EMVCallback.EMVGetTLVData((short) 0x9F36, byteArray);   //Tag  9F36 - ATC
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_ATC = Utils.bcd2Str(tagBytes);
        concate("9F36", TAG_ATC);

        EMVCallback.EMVGetTLVData((short) 0x9F37, byteArray); // Tag 9F37) - Unpredictable Number
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        String TAG_UNPREDICTABLE_NUMBER = Utils.bcd2Str(tagBytes);
        concate("9F37", TAG_UNPREDICTABLE_NUMBER);

        EMVCallback.EMVGetTLVData((short) 0x9F22, byteArray); //Tag 9F22
        tagBytes = new byte[byteArray.length];
        System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
        Utils.bcd2Str(tagBytes);

        // icc_data is a copy of the finished tag string taken after the last concate() call.
        icc_data = emvTags;

        // Swing Card start saving EMV Tag Values
        try {
            // The tags, KSN and encrypted track are saved before any server request below is
            // started. Spaces are removed from ksn and track_data before they are joined.
            SaveUtils.saveReversalTagValue("PREFERENCE", this, "REVERSALTAGSVALUE", icc_data);
            SaveUtils.saveReversalTags("PREFERENCE", this, "REVERSALTAGS", ksn.replace(" ", "") + track_data.replace(" ", ""));
        } catch (Exception e) {
            Log.e("MainActivityExcep", Log.getStackTraceString(e));

        }
        // The next step runs on the main thread. A transaction of 3 fetches void details, 6
        // returns prepaid data, and any other value stops the service and then requests
        // authorisation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (transaction == 3) {
                    connectToServerToGetVoidDetails();

                } else if (transaction == 6) {

                    returnPrepaidData();


                } else {

                    stopService();
                    connectToServerForTxnAuthentication();
                }
            }

        });
    }

}
