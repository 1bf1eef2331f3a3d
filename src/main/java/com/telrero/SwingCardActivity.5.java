package com.telrero;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.dradanix.clssquickpass.trans.ClssQuickPass;
import com.pax.dal.entity.EReaderType;
import com.pax.jemv.amex.api.ClssAmexApi;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.dpas.api.ClssDPASApi;
import com.pax.jemv.emv.api.EMVCallback;
import com.pax.jemv.jcb.api.ClssJCBApi;
import com.pax.jemv.paypass.api.ClssPassApi;
import com.pax.jemv.paywave.api.ClssWaveApi;
import com.pax.jemv.pure.api.ClssPUREApi;
import com.pax.jemv.qpboc.api.ClssPbocApi;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.R;
import com.telrero.utils.ClsGetCardType;
import com.telrero.utils.HexUtil;
import com.telrero.utils.Utils;
import java.text.SimpleDateFormat;

/**
 * Screen that gathers EMV tag values once a card has been read, then either reports a user cancel
 * or goes on to a void lookup, a prepaid result or a sale authorisation. It also receives the
 * sale, void and reversal responses through the callback interfaces it implements.
 */
public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener,
        SaleResponseCallBack, VoidResponseCallBack, ReversalResponseCallback {
    /**
     * Same singleton as ClssEntryPoint.getInstance() used later, so both checks of ucKernType see
     * the kernel chosen for the current card.
     */
    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
    /**
     * These fields are not cleared at the start of each read. A kernel branch that does not set
     * one leaves the value from the earlier transaction, or "" on the first.
     */
    String masked_pan, amount, pin_block = "", emvAPPLName = "", emvAID = "", emvTVR = "", emvTSI = "", emvTC = "";
    /**
     * Compared case-insensitively with "TAP". It must be non-null whenever the cancel flag is
     * "YES" and transaction is not 3, or the cancel check throws.
     */
    public static String whichCardOption;
    /**
     * 3 leads to the void lookup, 6 to the prepaid result, and any other value to sale
     * authorisation. A void and a TAP read ignore the cancel flag.
     */
    private int transaction;

    private String cardType = "";

    /**
     * Masks the PAN, looks up the card type, takes and clears the pending PIN block, then reads
     * the cryptogram, TVR, AID, label, name, TSI and ATC from whichever kernel handled the card.
     * If no branch matches, the EMV fields keep their previous values.
     */
    private void funStartContactLessTrasaction(final String pan, final String Amount) {
        String ARQC = null, AppLable = null, ATC = null;
        amount = Amount;

        try {
            // Only the span between the first six and the last four digits is masked. For a
            // 16-digit PAN that is positions 6 to 12, so the BIN and the last four stay readable.
            // A null PAN throws here, is caught, and leaves masked_pan unchanged.
            masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first six characters are still unmasked, so the lookup sees the real BIN. If
            // masked_pan is null or shorter than six characters, the exception is caught and
            // cardType keeps its previous value.
            cardType = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The PIN block is taken once and then cleared in the shared GetPinEmv instance, so a
        // later read starts without it.
        pin_block = GetPinEmv.getInstance().getPinData();
        GetPinEmv.getInstance().setPinData("");
        // Null becomes "" so string handling further on does not fail.
        if (pin_block == null) {
            pin_block = "";
        }

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int iRet;
        ByteArray dataOut = new ByteArray();

        Log.i("SwingCardActivity", "entryPoint.getOutParam().ucKernType = " + entryPoint.getOutParam().ucKernType);

        // Each contactless branch reads through the API of the kernel reported by the entry point.
        // Only one branch runs per read.
        if (getReadType() == EReaderType.PICC) {
            if (entryPoint.getOutParam().ucKernType == 2) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                // The second argument is the byte count of tagsToRead: 2 for a two-byte tag such
                // as 9F26, 1 for a one-byte tag such as 95. Keep it in step if a tag is changed.
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                // Only the first dataOut.length bytes belong to this read, so the copy is sized by
                // that length and not by the buffer.
                byte[] getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getarqc);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                iRet = ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getarqc);
                Log.i("Clss_TLV_MC iRet 0x95", iRet + "");
                Log.i("Clss_GetTLV_MC TVR 0x95", emvTVR + "");

                /*AID*/
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getarqc);

                /*APPLABLE*/
                tagsToRead = new byte[]{(byte) 0x50};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                // Application label bytes are decoded as text with the platform default charset.
                // Binary tags go through bcd2Str as hex digits.
                AppLable = new String(getarqc);

                /*APPLNAME*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                // The name stored is the BIN-based card type found above, not the bytes read for
                // 9F12.
                emvAPPLName = cardType;

                /*TSI*/
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getarqc);

                /*TC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getarqc);

                /*ATC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssPassApi.Clss_GetTLVDataList_MC(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getarqc);
                funGetICCDataForContactless(getarqc, dataOut, "MASTER");

            } else if (entryPoint.getOutParam().ucKernType == 3) {
                // The Wave API takes the tag as a single short, so the two-byte tag 9F26 is passed
                // as 0x9F26 with no length argument.
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F26, dataOut);
                byte[] getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getarqc);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x95, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getarqc);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x4F, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getarqc);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x50, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                AppLable = new String(getarqc);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F12, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAPPLName = cardType;
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9B, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getarqc);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F26, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getarqc);
                ClssWaveApi.Clss_GetTLVData_Wave((short) 0x9F36, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getarqc);
                funGetICCDataForContactless(getarqc, dataOut, "MASTER");
            } else if (entryPoint.getOutParam().ucKernType == 5) {
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F26, dataOut);
                byte[] getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getarqc);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x95, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getarqc);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x4F, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getarqc);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x50, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                AppLable = new String(getarqc);
                // In this branch the preferred name is decoded from the tag itself as text.
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F12, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAPPLName = new String(getarqc);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9B, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getarqc);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F26, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getarqc);
                ClssAmexApi.Clss_GetTLVData_AE((short) 0x9F36, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getarqc);
            } else if (entryPoint.getOutParam().ucKernType == 6) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getatqc);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getatqc);

                /*AID*/
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getatqc);

                /*APPLABLE*/
                tagsToRead = new byte[]{(byte) 0x50};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                AppLable = new String(getatqc);

                /*APPLNAME*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvAPPLName = new String(getatqc);

                /*TSI*/
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getatqc);

                /*TC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getatqc);

                /*ATC*/
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssDPASApi.Clss_GetTLVDataList_DPAS(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getatqc);

            } else if (entryPoint.getOutParam().ucKernType == 4
                    && ClssQuickPass.getInstance().getTransPath() == 2) {
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F26, dataOut);
                byte[] getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x95, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x4F, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x50, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                AppLable = new String(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F12, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvAPPLName = new String(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9B, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F26, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getarqc);
                ClssPbocApi.Clss_GetTLVData_Pboc((short) 0x9F36, dataOut);
                getarqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getarqc);
            } else if (entryPoint.getOutParam().ucKernType == 1) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getatqc);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                // From the second read on, a new ByteArray is used for each tag, so the length
                // copied comes only from that call.
                dataOut = new ByteArray();
                iRet = ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getatqc);
                Log.i("Clss_TLV_MC iRet 0x95", iRet + "");
                Log.i("Clss_GetTLV_MC TVR 0x95", emvTVR + "");

                /*AID*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getatqc);

                /*APPLABLE*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x50};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                AppLable = new String(getatqc);

                /*APPLNAME*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvAPPLName = new String(getatqc);

                /*TSI*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getatqc);

                /*TC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getatqc);

                /*ATC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssJCBApi.Clss_GetTLVDataList_JCB(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getatqc);

            } else if (entryPoint.getOutParam().ucKernType == 9) {
                int TagNums = 10;
                /*ARQC*/
                byte[] tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                byte[] getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                ARQC = Utils.bcd2Str(getatqc);

                /*TVR*/
                tagsToRead = new byte[]{(byte) 0x95};
                dataOut = new ByteArray();
                iRet = ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTVR = Utils.bcd2Str(getatqc);
                Log.i("Clss_TLV_MC iRet 0x95", iRet + "");
                Log.i("Clss_GetTLV_MC TVR 0x95", emvTVR + "");

                /*AID*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x4F};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvAID = Utils.bcd2Str(getatqc);

                /*APPLABLE*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x50};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                AppLable = new String(getatqc);

                /*APPLNAME*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x12};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvAPPLName = new String(getatqc);

                /*TSI*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9B};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x01, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTSI = Utils.bcd2Str(getatqc);

                /*TC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x26};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                emvTC = Utils.bcd2Str(getatqc);

                /*ATC*/
                dataOut = new ByteArray();
                tagsToRead = new byte[]{(byte) 0x9F, 0x36};
                ClssPUREApi.Clss_GetTLVDataList_PURE(tagsToRead, (byte) 0x02, TagNums, dataOut); //read card data
                getatqc = new byte[dataOut.length];
                System.arraycopy(dataOut.data, 0, getatqc, 0, dataOut.length);
                ATC = Utils.bcd2Str(getatqc);
            }
        }
        // Runs after the contactless chain. For a contact card the chain above is skipped. For
        // kernel 4 on path 3 no branch above matched, so this block fills every field.
        if (getReadType() == EReaderType.ICC || (ClssEntryPoint.getInstance().getOutParam().ucKernType == 4
                && ClssQuickPass.getInstance().getTransPath() == 3)) {
            EMVCallback.EMVGetTLVData((short) 0x9F26, dataOut);
            byte[] getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            ARQC = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x95, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            emvTVR = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x4F, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            emvAID = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x50, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            // On this path the label is stored as hex digits through bcd2Str rather than decoded
            // as text.
            AppLable = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x9F12, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            emvAPPLName = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x9B, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            emvTSI = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x9F26, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            emvTC = Utils.bcd2Str(getarqc);
            EMVCallback.EMVGetTLVData((short) 0x9F36, dataOut);
            getarqc = new byte[dataOut.length];
            System.arraycopy(dataOut.data, 0, getarqc, 0, dataOut.length);
            ATC = Utils.bcd2Str(getarqc);
        }
        // A null result or an exception from GetPinEmv both leave "", which is treated as not
        // cancelled.
        String isCancle = "";

        try {
            isCancle = GetPinEmv.getInstance().getIsCancle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isCancle == null) {
            isCancle = "";
        }

        // A cancel is acted on only when this is not a void and the option is not TAP. Those two
        // always continue to the server step. The && chain evaluates whichCardOption last, so it
        // is dereferenced only when the first two conditions hold.
        if (isCancle.equalsIgnoreCase("YES") && transaction != 3 && !whichCardOption.equalsIgnoreCase("TAP")) {
            Intent returnIntent = new Intent();
            String user_cancel = getResources().getString(R.string.user_cancel);
            returnIntent.putExtra("Result", user_cancel);
            // The caller receives RESULT_CANCELED, with the localized user_cancel text under the
            // "Result" key.
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finishActivity();
        } else {
            // The server step is handed to runOnUiThread. It runs at once when already on the UI
            // thread and is queued otherwise.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The branch is chosen from transaction as it is when the Runnable runs, not
                    // when it was posted.
                    if (transaction == 3) {
                        connectToServerToGetVoidDetails();
                    } else if (transaction == 6) {
                        returnPrepaidData();
                    } else {
                        connectToServerForTxnAuthentication();
                    }
                }
            });
        }
    }
}
