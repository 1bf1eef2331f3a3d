package com.telrero;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.printing.HexString;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.dradanix.clsspaypass.trans.ClssPayPass;
import com.dradanix.clsspaywave.trans.ClssPayWave;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.dal.IPed;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;
import com.pax.jemv.clcommon.ByteArray;
import com.pax.jemv.emv.api.EMVCallback;
import com.repository.model.EnumTransactionList;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.repository.service_impl.GetVoidDetails;
import com.repository.service_impl.SaleCashTransactionRequest;
import com.zalnetor.CustomDialog;
import com.zalnetor.R;
import com.telrero.utils.ClsGetCardType;
import com.telrero.utils.HexUtil;
import com.telrero.utils.StringUtils;
import com.telrero.utils.Utils;
import com.telrero.view.DeviceImplNeptune;
import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes the card data read by the kernels, encrypts track 2 with DUKPT, collects EMV tags, then
 * routes to sale, void or prepaid handling. Results come back through the callback interfaces.
 */
public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener, SaleResponseCallBack,
		VoidResponseCallBack, ReversalResponseCallback {

	private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
	private boolean fallback = false;
	String pan;
	String trackData1;
	String trackData2;
	/**
	 * Tags are only ever appended. A second prepareMagTags call on the same instance repeats every
	 * tag.
	 */
	String emvTags = "";
	String StrISContactLes = "";
	String masked_pan, amount;
	String ksn = "", track_data = "", card_holder_name = "", pin_block = "", icc_data = "", emvAPPLName = "", emvAID = "",
			emvTVR = "", emvTSI = "";
	int CallFrom;
	/**
	 * Static, so the card entry option is shared by every instance of this activity.
	 */
	public static String whichCardOption;
	private int transaction;
	private String cardType = "";
	private String mOtherAmount;
	private CustomDialog mCustomDialog;
	private String mDUKPTFlag;

	public void prepareMagTags() {

		// The PAN is the part of track 2 before '='. A null trackData2 throws here, and nothing in
		// this method catches it.
		pan = trackData2.split("=")[0];

		try {

			// Masks between index 6 and length-4, so the first six and last four digits stay
			// visible. If masking fails, masked_pan stays null and the lookup below fails into its
			// catch.
			masked_pan = HexUtil.maskString(pan, 6, pan.length() - 4, '*');

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The card type comes from the first six digits. On failure cardType keeps its
			// previous value.
			cardType = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {

			// The cardholder name is the second '^'-separated field of track 1. If track 1 is
			// missing or has no '^', the name stays "".
			card_holder_name = trackData1.split("\\^")[1];

		} catch (Exception e) {

			e.printStackTrace();

		}

		//perform DUKPT
		IPed objiPEd = DeviceImplNeptune.getInstance().getPed();
		// Track 2 is padded with spaces to 48 characters and '=' becomes 'D' before encryption. 48
		// is a multiple of the 8-byte DES block.
		String strTrack22 = StringUtils.padRight(trackData2, 48, ' ');
		strTrack22 = strTrack22.replace("=", "D");

		try {
			try {
				byte keyIndex;
				// A flag of "0" selects key index 3 and any other value selects 1. A null flag
				// throws here; the outer catch then leaves track_data and ksn as "".
				if (mDUKPTFlag.equalsIgnoreCase("0")) {
					keyIndex = 3;
				} else {
					keyIndex = 1;
				}
				// The KSN is advanced before every encryption, and the KSN stored below is the one
				// returned with this result, not read separately.
				objiPEd.incDUKPTKsn(keyIndex);
				DUKPTResult result = objiPEd.calcDUKPTDes(keyIndex, (byte) 1, null, HexUtil.hexStringToByteArray(HexString.stringToHex(strTrack22)), EDUKPTDesMode.CBC_ENCRYPTION);
				String strKSN = LoyaltyApplication.getConvert().bcdToStr(result.getKsn());
				String strEncryptedTrack2 = LoyaltyApplication.getConvert().bcdToStr(result.getResult());
				track_data = strEncryptedTrack2;
				ksn = strKSN;
				Log.e("strTrack22", strEncryptedTrack2);
				Log.e("strKSN", strKSN);
			} catch (PedDevException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The PIN block is read once and then cleared on the shared instance, so a later
		// transaction does not pick it up. A null PIN is sent as "".
		pin_block = GetPinEmv.getInstance().getPinData();
		GetPinEmv.getInstance().setPinData("");
		if (pin_block == null) {
			pin_block = "";
		}

		String ARQC = null;
		String AID = null;
		String AppLable = null;
		String ATC = null;

		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ByteArray byteArray = new ByteArray();
		Log.i(SwingCardActivity.class.getSimpleName(), "entryPoint.getOutParam().ucKernType = " + entryPoint.getOutParam().ucKernType);
		// 9F26
		EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);
		byte[] tagBytes = new byte[byteArray.length];

//		 5F2A
		EMVCallback.EMVGetTLVData((short) 0x5F2A, byteArray);
		tagBytes = new byte[byteArray.length];
		// The same ByteArray is reused for every tag, so only the first byteArray.length bytes
		// belong to the tag just read.
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String strCurrencyCode = Utils.bcd2Str(tagBytes);

		concate("5F2A", strCurrencyCode);

		//5F34
		EMVCallback.EMVGetTLVData((short) 0x5F34, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String panSequenceNymber = Utils.bcd2Str(tagBytes);

		concate("5F34", panSequenceNymber);

//		 50
		EMVCallback.EMVGetTLVData((short) 0x50, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String TAG_APP_LABEL = Utils.bcd2Str(tagBytes);

		concate("50", TAG_APP_LABEL);

//		 84
		EMVCallback.EMVGetTLVData((short) 0x84, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String EMV_INVALID_CERTIFICATE = Utils.bcd2Str(tagBytes);

		concate("84", EMV_INVALID_CERTIFICATE);

//		 95
		EMVCallback.EMVGetTLVData((short) 0x95, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String TAG_TVR = Utils.bcd2Str(tagBytes);

		concate("95", TAG_TVR);

//		 9A
		EMVCallback.EMVGetTLVData((short) 0x9A, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);
		String TAG_TRANSACTION_DATE = Utils.bcd2Str(tagBytes);

		concate("9A", TAG_TRANSACTION_DATE);

//		 9C
		EMVCallback.EMVGetTLVData((short) 0x9C, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TRANSACTION_TYPE = Utils.bcd2Str(tagBytes);

		concate("9C", TAG_TRANSACTION_TYPE);

//		 9F02
		EMVCallback.EMVGetTLVData((short) 0x9F02, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_AMOUNT_AUTH_NUM = Utils.bcd2Str(tagBytes);

		concate("9F02", TAG_AMOUNT_AUTH_NUM);

//		 9F03
		EMVCallback.EMVGetTLVData((short) 0x9F03, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_AMOUNT_OTHER_NUM = Utils.bcd2Str(tagBytes);

		concate("9F03", TAG_AMOUNT_OTHER_NUM);

//		 9F09
		EMVCallback.EMVGetTLVData((short) 0x9F09, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_APP_VERSION_NUMBER = Utils.bcd2Str(tagBytes);

		concate("9F09", TAG_APP_VERSION_NUMBER);

//		 9F10
		EMVCallback.EMVGetTLVData((short) 0x9F10, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_ISSUER_APP_DAT = Utils.bcd2Str(tagBytes);

		concate("9F10", TAG_ISSUER_APP_DAT);


//		 9F1A
		EMVCallback.EMVGetTLVData((short) 0x9F1A, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_COUNTRY_CODE = Utils.bcd2Str(tagBytes);

		concate("9F1A", TAG_TERMINAL_COUNTRY_CODE);

//		 9F1E
		EMVCallback.EMVGetTLVData((short) 0x9F1E, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_SERIAL_NUMBER = Utils.bcd2Str(tagBytes);
		concate("9F1E", TAG_SERIAL_NUMBER);

//		 9F26
		EMVCallback.EMVGetTLVData((short) 0x9F26, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_APP_CRYPTOGRAM = Utils.bcd2Str(tagBytes);
		concate("9F26", TAG_APP_CRYPTOGRAM);

//		 9F27
		EMVCallback.EMVGetTLVData((short) 0x9F27, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_CRYPT_INFO_DATA = Utils.bcd2Str(tagBytes);
		concate("9F27", TAG_CRYPT_INFO_DATA);

//		 9F33
		EMVCallback.EMVGetTLVData((short) 0x9F33, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_CAPABILITIES = Utils.bcd2Str(tagBytes);
		concate("9F33", TAG_TERMINAL_CAPABILITIES);

//		 9F1D
		EMVCallback.EMVGetTLVData((short) 0x9F1D, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_RISK_DAT = Utils.bcd2Str(tagBytes);
		concate("9F1D", TAG_TERMINAL_RISK_DAT);

//		 9F34
		EMVCallback.EMVGetTLVData((short) 0x9F34, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_CH_VERIF_METHOD_RESULT = Utils.bcd2Str(tagBytes);

		concate("9F34", TAG_CH_VERIF_METHOD_RESULT);

//		 9F35
		EMVCallback.EMVGetTLVData((short) 0x9F35, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TERMINAL_TYPE = Utils.bcd2Str(tagBytes);

		concate("9F35", TAG_TERMINAL_TYPE);

//		 9F36
		EMVCallback.EMVGetTLVData((short) 0x9F36, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_ATC = Utils.bcd2Str(tagBytes);

		concate("9F36", TAG_ATC);

//		 9F37
		EMVCallback.EMVGetTLVData((short) 0x9F37, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_UNPREDICTABLE_NUMBER = Utils.bcd2Str(tagBytes);

		concate("9F37", TAG_UNPREDICTABLE_NUMBER);

//		 9F53
		EMVCallback.EMVGetTLVData((short) 0x9F53, byteArray);
		tagBytes = new byte[byteArray.length];
		System.arraycopy(byteArray.data, 0, tagBytes, 0, byteArray.length);

		String TAG_TRANSACTION_CATEGORY_CODE = Utils.bcd2Str(tagBytes);

		concate("9F53", TAG_TRANSACTION_CATEGORY_CODE);

		// icc_data carries only the fallback marker, never the collected tags.
		if (fallback) {
			icc_data = "fallback";
		} else {
			icc_data = "";

		}
		// transaction 3 starts a void lookup, 6 returns the card data to the caller, and any other
		// value goes to sale authorisation.
		if (transaction == 3) {

			connectToServerToGetVoidDetails();

		} else if (transaction == 6) {

			returnPrepaidData();

		} else {
			stopService();
			connectToServerForTxnAuthentication();
		}
	}

	/**
	 * Drops the decimal point and left-pads with zeros to 12 digits, e.g. "12.50" becomes
	 * "000000001250". Amounts already 12 or more digits long come back unchanged.
	 */
	String convertAmount(String amount, int lenght) {
		if (amount.contains(".")) {
			amount = amount.replace(".", "");
		}
		int len = amount.length();
		for (int i = 0; i < 12 - len; i++)
			amount = "0" + amount;

		return amount;
	}


	/**
	 * Returns masked PAN, name, encrypted track and KSN (spaces removed) as RESULT_OK.
	 */
	private void returnPrepaidData() {

		stopService();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("masked_pan", masked_pan);
		returnIntent.putExtra("cardHolderName", card_holder_name);
		returnIntent.putExtra("ksn", ksn.replace(" ", ""));
		returnIntent.putExtra("track_data", track_data);

		setResult(RESULT_OK, returnIntent);

	}

	/**
	 * Voids are looked up by terminal ID and masked PAN. Maestro cards are refused.
	 */
	private void connectToServerToGetVoidDetails() {

		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		String finalCardtypeStr = "";

		try {
			finalCardtypeStr = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup gives "", which does not match Maestro, so the void goes ahead.
			finalCardtypeStr = "";
		}

		if (finalCardtypeStr.equalsIgnoreCase("MAESTRO")) {
			ConstantDeclaration.showMessageDialog(this, "Void not allow for Maestro");
		} else {
			if (BasicFunctions.isInternetAvailable(this)) {

				GetVoidDetails getVoidDetails = new GetVoidDetails(SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null), masked_pan, getString(R.string.platform_type), this, this);
				getVoidDetails.execute();

			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Result", getString(R.string.net_connection_unavailable));
				setResult(RESULT_CANCELED, returnIntent);
				finishActivity();
			}
		}
	}

	private void connectToServerForTxnAuthentication() {
		Log.e(SwingCardActivity.class.getSimpleName(), "connectToServerForTxnAuthentication");
		Context mContext = this;
		// The reversal record for the current transaction kind is stored as '|'-separated fields
		// before the request is sent. Kinds other than COP, SALE and PRE_AUTH store none.
		if (CallFrom == EnumTransactionList.COP.ordinal()) {

			com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", mContext, "CASH_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null) + "|" + masked_pan + "|" + null + "|" + whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", mContext, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", mContext, "REVERSALTAGSVALUE", " ") + "| ");

		} else if (CallFrom == EnumTransactionList.SALE.ordinal()) {

			com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", mContext, "REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null) + "|" + masked_pan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + mContext.getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", mContext, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", mContext, "REVERSALTAGSVALUE", " ") + "| ");

		} else if (CallFrom == EnumTransactionList.PRE_AUTH.ordinal()) {
			com.selneno.utils.SaveUtils.saveReversalData("PREFERENCE", mContext, "PRE_AUTH_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null) + "|" +
					masked_pan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + getResources().getString(R.string.app_verno) + "|" + SaveUtils.getReversalTags("PREFERENCE", mContext, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", mContext, "REVERSALTAGSVALUE",
					" ") + "| ");
		}

		try {

			// Swiped transactions send no EMV tags. A null whichCardOption throws here and leaves
			// emvTags as built.
			if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
				emvTags = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		String TimeDate, Systrace, TimeDate1;

		SimpleDateFormat datetime = new SimpleDateFormat("MMdd");
		SimpleDateFormat datetime1 = new SimpleDateFormat("HHmmss");
		Date d = new Date();
		Date d1 = new Date();
		TimeDate = datetime.format(d);
		TimeDate1 = datetime1.format(d1);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Systrace defaults to "0" when none has been stored.
		Systrace = preference.getString("Systrace", "0");
		// The tip field is six zeros unless this is purchase-with-cashback, which sends the other
		// amount in its place.
		String tip = "000000";
		try {
			// Any exception from the kernel queries falls back to "0".
			if (ClssPayPass.getInstance().getTransPath() == 5) {
				StrISContactLes = "2";
				Log.e("", "StrISContactLes CLSS_MC_MAG : 2");
			} else if (ClssPayPass.getInstance().getTransPath() == 6) {
				StrISContactLes = "1";
				Log.e("", "StrISContactLes CLSS_MC_MCHIP : 1");
			} else if (ClssPayWave.getInstance().getTransPath() == 3 ||
					ClssPayWave.getInstance().getTransPath() == 2 ||
					ClssPayWave.getInstance().getTransPath() == 4 ||
					ClssPayWave.getInstance().getTransPath() == 9 ||
					ClssPayWave.getInstance().getTransPath() == 10) {
				StrISContactLes = "1";
				Log.e("", "StrISContactLes CLSS_VISA_CHIP : 1");
			} else if (ClssPayWave.getInstance().getTransPath() == 1) {
				StrISContactLes = "2";
				Log.e("", "StrISContactLes CLSS_VISA_MSD : 2");
			} else {
				Log.e("Else StrISContactLes", "0");
				StrISContactLes = "0";
			}
		} catch (Exception e) {
			Log.e("", "Exception StrISContactLes : 0");
			StrISContactLes = "0";
		}

		// the value found above is always overridden with "1"
		StrISContactLes = "1";
		if (CallFrom == EnumTransactionList.PURCHASE_CASHBACK.ordinal()) {
			tip = mOtherAmount;
		}
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		String strPinKSN = GetPinEmv.getInstance().getKSNData();
		// A missing PIN KSN is sent as "".
		strPinKSN = (strPinKSN == null) ? "" : strPinKSN;

		if (BasicFunctions.isInternetAvailable(this)) {

			SaleCashTransactionRequest txnRqst = new SaleCashTransactionRequest(SaveUtils.getTerminalID("PREFERENCE", mContext, "TERMINALID", null), SaveUtils.getMerchantID("PREFERENCE", mContext, "MERCHANTID", null), masked_pan.replace(" ", ""), amount, tip, Systrace, TimeDate, TimeDate1, ksn.replace(" ", ""), track_data.replace(" ", ""), card_holder_name, pin_block, icc_data.replace(" ", ""), emvAPPLName.replace(" ", ""), emvAID.replace(" ", ""), emvTVR.replace(" ", ""), emvTSI.replace(" ", ""), cardType, "", "", "mPOS" + "_" + whichCardOption, getResources().getString(R.string.app_verno), this, this, CallFrom, StrISContactLes, strPinKSN);
			// Runs on the thread pool rather than the default serial executor, so other queued
			// AsyncTasks do not hold it back.
			txnRqst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Result", getString(R.string.net_connection_unavailable));
			setResult(RESULT_CANCELED, returnIntent);
			finishActivity();
		}

	}

	void concate(String TagNo, String s) {
		try {
			// Appends tag, length and value, with the length taken as the byte count of the hex
			// value. For example, tag "5F2A" with value "0840" adds "5F2A020840". If this throws,
			// emvTags is left unchanged.
			emvTags = emvTags + TagNo + com.telrero.utils.BasicFunctions.PaddString(Integer.toHexString(s.length() / 2), "0", 2, true) + s;
		} catch (Exception e) {

		}
	}


}
