package com.telrero;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.pax.dal.IDAL;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.exceptions.PiccDevException;
import com.repository.model.EMVResponseData;
import com.repository.model.SaleResponseData;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.CustomDialog;
import com.zalnetor.R;
import com.zalnetor.ReversalService;
import com.telrero.device.Device;
import com.telrero.device.myCardReaderHelper;
import com.telrero.pay.constant.EUIParamKeys;
import com.telrero.utils.ClsGetCardType;
import com.telrero.view.DeviceImplNeptune;
import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;
import java.util.ArrayList;

/**
 * Card-read screen that takes the host's sale, void and reversal replies and either finishes with
 * the sale result or starts a reversal. The outcome reaches the caller only through setResult
 * before finish.
 */
public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener, SaleResponseCallBack,
		VoidResponseCallBack, ReversalResponseCallback {

	private EReaderType readerType = null;
	private boolean supportManual = false;
	private ImplEmv emv;

	//Sale data
	private boolean fallback = false;
	String emvTags = "";
	String masked_pan;
	String ksn = "";
	String track_data = "";
	String card_holder_name = "";
	String pin_block = "";

	String emvAPPLName = "";
	String emvAID = "";
	String emvTVR = "";
	String emvTSI = "";
	String emvTC = "";
	String emvCVMR = "";
	private byte mode;

	/**
	 * Static, so it is shared by every instance. saleResponseCallBack reads it without a null
	 * check, so it must be set before that callback arrives.
	 */
	public static String whichCardOption = null;

	//set the intent recieving data
	private String mMerchantId="";
	private String mTerminalId = "";

	public SearchCardThread mSearchCardThread;

	private CustomDialog mCustomDialog;

	private String mIsOfflineTransaction = "";

	/**
	 * Set only on the approved contact-chip path and passed on by returnChipResult. It stays null
	 * when that path did not run or the card type did not call for it.
	 */
	private String mStr9F5BTag = null;

	/**
	 * Bit 0x08 of the search mode flags manual entry and the rest selects the reader. If the extra
	 * is absent, the mode defaults to 0x07 with manual entry off.
	 */
	protected void loadParam() {
		Bundle bundle = getIntent().getExtras();
		byte temp = 0x00;
		try {
			mode = bundle.getByte(EUIParamKeys.CARD_SEARCH_MODE.toString(), (byte) 0x07);
			// For example, mode 0x0B gives 0x08 here, so manual entry is on, and the reader lookup
			// then uses 0x03.
			temp = (byte) (mode & 0x08);
			if (temp == 0x08)
				supportManual = true;
			else
				supportManual = false;

			// This can be null when no reader type matches. An exception here is only logged, so
			// the earlier fields keep their values.
			readerType = toReaderType(mode);
		} catch (Exception e) {
			Log.e("loadParam", e.getMessage());
		}
	}

	// Maps the search mode, without the manual-entry bit, to its reader type
	private EReaderType toReaderType(byte mode) {
		// 0xF7 clears the manual-entry bit, so the lookup compares only the reader bits.
		mode &= 0xF7;
		EReaderType types[] = EReaderType.values();
		for (EReaderType type : types) {
			if (type.getEReaderType() == mode) {
				return type;
			}
		}
		// Null means no reader type has this code.
		return null;
	}

	public static void prnTime(String str) {
	}

	/**
	 * Shows the remove-card dialog and beeps until the card leaves the reader. It returns as soon
	 * as the watcher thread starts and does not wait for removal.
	 */
	public void removeCard(final IDAL objiDal) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Dialogs must be built on the UI thread, so this part is posted there.
					mCustomDialog = new CustomDialog(SwingCardActivity.this, R.layout.layout_custom_remove_card);
					mCustomDialog.show();
					mCustomDialog.startAnimation();
				} catch (Exception e) {

				}
			}
		});

		new Thread() {
			@Override
			public void run() {
				try {
					// Beep until the card is taken out of the reader
					while (true) {
						// Each poll that still finds a card gives one error beep, and the loop
						// ends on the first poll with no card.
						if (myCardReaderHelper.getInstance().isCardAvailable(objiDal)) {
							Device.beepErr();
						} else
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dismiss runs even if polling threw, so the dialog does not stay on screen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mCustomDialog != null && mCustomDialog.isShowing()) {
								mCustomDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void saleResponseCallBack(ArrayList<SaleResponseData> saleResponseArrayList, boolean isSuccess) {
		final IDAL objiDal = DeviceImplNeptune.getInstance().getDal();
		Log.e("TRACK DATA", "remove card");
		{
			mIsOfflineTransaction = GetPinEmv.getInstance().getIsOfflineTransaction();
			if (mIsOfflineTransaction == null)
				mIsOfflineTransaction = "";
			// Contact chip path. The card type comes from the first six digits of the masked PAN,
			// so masked_pan must have at least six characters or the type falls back to empty.
			if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
				String cardtypeStr = "";
				try {
					cardtypeStr = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
				} catch (Exception e2) {
					e2.printStackTrace();
					cardtypeStr = "";
				}
				if (cardtypeStr == null) {
					cardtypeStr = "";
				}


				String responseE1Str = "";
				// RuPay-family cards always send "E1" as the reversal response code. Other cards
				// send the host's code, and fall back to "E1" if the list is empty.
				if (cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA")) {
					responseE1Str = "E1";
				} else {
					try {
						responseE1Str = saleResponseArrayList.get(0).getResponseCode();
					} catch (Exception e) {
						e.printStackTrace();
						responseE1Str = "E1";
					}
				}
				//CHECK IF THE CARD IS STILL ON READER
				if (myCardReaderHelper.getInstance().isCardAvailable(objiDal)) {

					String[] issuerResultArr = null;
					// Issuer processing runs only when the host returned a script. Otherwise
					// issuerResultArr stays null.
					if (saleResponseArrayList.get(0).getIssuerScript() != null && whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn)))
						issuerResultArr = emv.CompleteContactEmvTrans(saleResponseArrayList.get(0).getAuth_code(), saleResponseArrayList.get(0).getResponseCode(), saleResponseArrayList.get(0).getIssuerScript());


					if (isSuccess) {
						String responsestring = BasicFunctions.getResponseString(getApplicationContext(),
								saleResponseArrayList.get(0).getResponseCode());

						if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
							String reversalTagsStr;
							final int issuerResult = Integer.parseInt(issuerResultArr[0]);
							final String dataList = issuerResultArr[1];
							final String finalResponseE1Str = responseE1Str;
							final String finalCardtypeStr = cardtypeStr;
							// Anything from an earlier 9F5B onward is dropped so the freshly built
							// issuer-script-result tag can be appended in its place.
							reversalTagsStr = SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " ");
							if (reversalTagsStr.contains("9F5B")) {
								reversalTagsStr = reversalTagsStr.split("9F5B")[0];
							}

							String str9F5BTag = null;
							if (finalCardtypeStr.equalsIgnoreCase("RUPAY") || finalCardtypeStr.equalsIgnoreCase("RUPAYUI") || finalCardtypeStr.equalsIgnoreCase("RUPAIYA")) {

								if (dataList != null) {
									// Ten zeros in the script data leave the tag empty. Otherwise
									// it is tag 9F5B, length byte 05, then the data.
									if (dataList.contains("0000000000")) {
										str9F5BTag = "";
									} else {
										str9F5BTag = "9F5B" + "05" + dataList;
									}
								}
							}
							this.mStr9F5BTag = str9F5BTag;
							final String finalReversalTagsStr = reversalTagsStr;

							final String finalStr9F5BTag = str9F5BTag;
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... voids) {
									// removeCard only starts its own thread, so onPostExecute runs
									// without waiting for the card to be taken out.
									removeCard(objiDal);
									return null;
								}

								@Override
								protected void onPostExecute(String s) {
									super.onPostExecute(s);
									// Issuer results other than 1 or 3 reverse the approved sale.
									// Those two values end the transaction normally.
									if (issuerResult != 1 && issuerResult != 3) {
										//END-EMV
										new ReversalService(mTerminalId, mMerchantId, masked_pan, saleResponseArrayList.get(0).getRrn(),
												whichCardOption, getResources().getString(R.string.app_verno),
												SaveUtils.getReversalTags("PREFERENCE", SwingCardActivity.this, "REVERSALTAGS", " "), finalReversalTagsStr + finalStr9F5BTag, finalResponseE1Str, SwingCardActivity.this, "Sale",
												SwingCardActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										Log.e("issuerResult", issuerResult + "");
										//END-TRANSACTION
										if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
											returnChipResult(saleResponseArrayList);
										} else {
											returnMagResult(saleResponseArrayList);
										}
										SwingCardActivity.this.finish();
									}
								}
							}.execute();

						} else {
							Log.e("SwingCardActivity", "Transaction Unsuccesful-");
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... voids) {
									removeCard(objiDal);
									return null;
								}

								@Override
								protected void onPostExecute(String s) {
									super.onPostExecute(s);
									//END-TRANSACTION
									Intent returnIntent = new Intent();
									returnIntent.putExtra("Result", saleResponseArrayList.get(0).getRequest_response());
									setResult(Activity.RESULT_CANCELED, returnIntent);
									finish();
								}
							}.execute();
						}
					} else {
						// The host did not approve, so the sale is reversed with no RRN and no
						// response code.
						Log.e("SwingCardActivity", "Reverse Transaction -");
						new ReversalService(mTerminalId, mMerchantId, masked_pan, "", whichCardOption,
								getResources().getString(R.string.app_verno),
								SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), "", this, "Sale",
								this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					// The card left the reader before the chip could complete, so the sale is
					// reversed. RuPay-family cards send "E2", and other cards send the host's
					// code.
					Log.e("SwingCardActivity", "Reverse Transaction -");

					//END-EMV
					String rrnStr = "";
					try {
						rrnStr = saleResponseArrayList.get(0).getRrn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The reversal is sent only when a network is available. Otherwise the user
					// sees a message and the activity stays open.
					if (com.telrero.utils.BasicFunctions.isInternetAvailable(SwingCardActivity.this)) {

						String responseE2Str = "";
						if (cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA")) {
							responseE2Str = "E2";
						} else {
							try {
								responseE2Str = saleResponseArrayList.get(0).getResponseCode();
							} catch (Exception e) {
								e.printStackTrace();
								responseE2Str = "E2";
							}
						}

						// On Honeycomb and later the reversal runs on the thread pool, so it is
						// not queued behind other AsyncTasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
									whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE2Str,
									this, "Sale", this)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
									whichCardOption, getResources().getString(R.string.app_verno),
									SaveUtils.getReversalTags("PREFERENCE", this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE2Str,
									this, "Sale", this)
									.execute();
						}
					} else {
						ConstantDeclaration.showMessageDialog(SwingCardActivity.this, getResources().getString(R.string.net_connection_unavailable));
					}
				}
			} else {
				// A request that got no host reply is reversed with an empty RRN and no response
				// code.
				if (saleResponseArrayList.get(0).getRequest_response().equalsIgnoreCase("No Response From Server")) {
					//END-EMV
					new ReversalService(mTerminalId, mMerchantId, masked_pan,
									"", whichCardOption, getResources().getString(R.string.app_verno),
							SaveUtils.getReversalTags("PREFERENCE",this,"REVERSALTAGS"," "),SaveUtils.getReversalTagsValue("PREFERENCE",this,"REVERSALTAGSVALUE"," "),"",this,"Sale",this)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					String responsestring = BasicFunctions.getResponseString(getApplicationContext(), saleResponseArrayList.get(0).getResponseCode());
					if (responsestring.equalsIgnoreCase("Approved or completed successfully")) {
						if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
							String cardtypeStr = "";
							try {
								cardtypeStr = ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6));
							} catch (Exception e2) {
								e2.printStackTrace();
								cardtypeStr = "";
							}
							if (cardtypeStr == null) {
								cardtypeStr = "";
							}

							// The status is forced true unless a contactless RuPay-family card
							// came back with an issuer script. Only that case can reach the
							// reversal below, and only when isSuccess is false.
							boolean scriptResultStatus = isSuccess;
							if (saleResponseArrayList.get(0).getIssuerScript() == null
									|| !whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))
									|| !(cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA"))) {
								scriptResultStatus = true;
							}
							
							if (scriptResultStatus) {
								//END-TRANSACTION
								returnChipResult(saleResponseArrayList);
								SwingCardActivity.this.finish();
							} else {

								String rrnStr = "";
								try {
									rrnStr = saleResponseArrayList.get(0).getRrn();
								} catch (Exception e) {
									e.printStackTrace();
								}
								String responseE1Str = "";
								if (cardtypeStr.equalsIgnoreCase("RUPAY") || cardtypeStr.equalsIgnoreCase("RUPAYUI") || cardtypeStr.equalsIgnoreCase("RUPAIYA")) {
									responseE1Str = "E1";
								} else {
									try {
										responseE1Str = saleResponseArrayList.get(0).getResponseCode();
									} catch (Exception e) {
										e.printStackTrace();
										responseE1Str = "E1";
									}
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
											whichCardOption, getResources().getString(R.string.app_verno),
											SaveUtils.getReversalTags("PREFERENCE", SwingCardActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE1Str,
											SwingCardActivity.this, "Sale", SwingCardActivity.this)
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ReversalService(mTerminalId, mMerchantId, masked_pan, rrnStr,
											whichCardOption, getResources().getString(R.string.app_verno),
											SaveUtils.getReversalTags("PREFERENCE", SwingCardActivity.this, "REVERSALTAGS", " "), SaveUtils.getReversalTagsValue("PREFERENCE", this, "REVERSALTAGSVALUE", " "), responseE1Str,
											SwingCardActivity.this, "Sale", SwingCardActivity.this)
											.execute();
								}
							}
						} else {
							//END-TRANSACTION
							returnMagResult(saleResponseArrayList);
							SwingCardActivity.this.finish();
						}
					} else {
						//END-TRANSACTION
						Intent returnIntent = new Intent();
						returnIntent.putExtra("Result", saleResponseArrayList.get(0).getRequest_response());
						setResult(Activity.RESULT_CANCELED, returnIntent);
						SwingCardActivity.this.finish();
					}
				}
			}
			// This runs on every path, including those that only started a reversal or showed a
			// message.
			stopService();
		}
	}

	/**
	 * Builds the RESULT_OK reply for swipe and other non-chip-completion paths. Spaces are
	 * stripped from the KSN and the EMV tags.
	 */
	private void returnMagResult(ArrayList<SaleResponseData> saleResponseArrayList) {
		ArrayList<EMVResponseData> emvResponseDataArrayList = new ArrayList<>();
		EMVResponseData emvResponseData = new EMVResponseData();
		emvResponseData.setKsn(ksn.replace(" ", ""));
		emvResponseData.setTrack_data(track_data);
		emvResponseData.setMasked_pan(masked_pan);
		emvResponseData.setPin_block(pin_block);
		emvResponseData.setCardHolderName(card_holder_name);
		emvResponseData.setFallback(fallback);
		emvResponseData.setCardType(ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6)));

		///EMV TAGS
		emvResponseData.setEmv_tags(emvTags.replace(" ", ""));
		emvResponseData.setEmv_CVMR(emvCVMR);
		emvResponseDataArrayList.add(emvResponseData);

		Intent returnIntent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putSerializable("SalesData", saleResponseArrayList);
		bundle.putSerializable("EmvData", emvResponseDataArrayList);
		bundle.putSerializable("isOfflineTrans", mIsOfflineTransaction);
		// ResponseCallFrom is omitted when whichCardOption matches none of the three transaction
		// kinds.
		if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
			bundle.putString("ResponseCallFrom", getString(R.string.swipe_txn));
		} else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
			bundle.putString("ResponseCallFrom", getString(R.string.chip_txn));
		} else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
			bundle.putString("ResponseCallFrom", getString(R.string.nfc_txn));
		}
		returnIntent.putExtras(bundle);
		setResult(Activity.RESULT_OK, returnIntent);
	}

	/**
	 * Any exception here is swallowed, so no RESULT_OK reply is set and the caller gets whatever
	 * result was set before.
	 */
	private void returnChipResult(ArrayList<SaleResponseData> saleResponseArrayList) {
		try {
			ArrayList<EMVResponseData> emvResponseDataArrayList = new ArrayList<>();
			EMVResponseData emvResponseData = new EMVResponseData();
			emvResponseData.setKsn(ksn.replace(" ", ""));
			emvResponseData.setTrack_data(track_data.replace(" ", ""));
			emvResponseData.setMasked_pan(masked_pan);
			emvResponseData.setPin_block(pin_block);

			emvResponseData.setEmv_tags(emvTags.replace(" ", ""));

			emvResponseData.setEmv_AID(emvAID.replace(" ", ""));
			emvResponseData.setEmv_TVR(emvTVR.replace(" ", ""));
			emvResponseData.setEmv_CVMR(emvCVMR);
			emvResponseData.setEmv_TSI(emvTSI.replace(" ", ""));
			emvResponseData.setEmvTc(emvTC.replace(" ", ""));
			emvResponseData.setEmv_APPLName(emvAPPLName);
			emvResponseData.setCardHolderName(card_holder_name);
			emvResponseData.setPinEntered(true);
			emvResponseData.setCardType(ClsGetCardType.setCardType(getApplicationContext(), masked_pan.substring(0, 6)));

			emvResponseData.setIssuerScriptWrite(true);
			// The EMV response code is fixed at "00" whatever the host replied.
			emvResponseData.setEmvResponseCode("00");
			emvResponseData.setEmv_CVMR(emvCVMR);

			// This carries the 9F5B tag built in saleResponseCallBack, which can be null or empty.
			emvResponseData.setIssuerScriptResult(mStr9F5BTag);
			emvResponseDataArrayList.add(emvResponseData);

			Intent returnIntent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putSerializable("SalesData", saleResponseArrayList);
			bundle.putSerializable("EmvData", emvResponseDataArrayList);
			bundle.putSerializable("isOfflineTrans", mIsOfflineTransaction);
			if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
				bundle.putString("ResponseCallFrom", getString(R.string.swipe_txn));
			} else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
				bundle.putString("ResponseCallFrom", getString(R.string.chip_txn));
			} else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
				bundle.putString("ResponseCallFrom", getString(R.string.nfc_txn));
			}
			returnIntent.putExtras(bundle);
			setResult(Activity.RESULT_OK, returnIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interrupts the search thread, pauses and stops card polling, and closes the internal
	 * contactless reader. Only PiccDevException is caught here.
	 */
	private void stopService() {
		Log.i("TAG", "SEARCH CARD CANCEL");
		if (mSearchCardThread != null) {
			mSearchCardThread.interrupt();
		}
		try {
			handler.sendEmptyMessage(2);
			myCardReaderHelper.getInstance().setIsPause(true);
			myCardReaderHelper.getInstance().stopPolling();
			LoyaltyApplication.getDal().getPicc(EPiccType.INTERNAL).close();
		} catch (PiccDevException e1) {
			e1.printStackTrace();
		}

	}
}
