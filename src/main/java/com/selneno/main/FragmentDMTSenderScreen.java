/*
 * Registers a new sender, loads an existing sender for editing, and submits the edits, all inside
 * one fragment whose four included panels are switched by visibility. For registration, the form
 * is validated on submit and a confirmation dialog opens. SenderVerify then checks the mobile
 * number; if that passes, SendOTP sends a code and the OTP panel appears. A code of four
 * characters runs ValOtp, and a status of "00" runs senderRegistrationService. For editing, a
 * dialog asks for a mobile number, SenderEdit fills the update form from the reply, and
 * senderUpdateService posts the edited fields. The background tasks share reply fields such as
 * jsonStr, which each one overwrites and then reads back in onPostExecute.
 */
package com.selneno.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.HttpClientConstant;
import com.selneno.utils.SaveUtils;
import com.selneno.utils.Sender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint warning suppressed because the root layout and adapter rows are inflated with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class FragmentDMTSenderScreen extends Fragment implements
		OnClickListener, OnItemClickListener {
	/**
	 * Root of the inflated layout. The listeners below read View constants such as GONE through
	 * this instance, which resolves to the same static values.
	 */
	View view;
	TextView title_text, btnSubmitOtp, txtResendOtp, btnSubmit, btnuSubmit,
			btnRefresh, txtNumberOTP, txtText, txtText1, tvName, tvMobNo, tvMMID, viewtitle;
	EditText etName, etadd1, etadd2, etpincode, etcity, state, etdMobile,
			etdEmailId, etuName, etuadd1, etuadd2, etupincode, etucity, etustate,
			etuemailid, etumobileno, etdEnterOTP, etkyc1, etkyc2, etukyc1, etukyc2, etSenMob;
	/**
	 * One field is reused for every confirmation-style dialog: the registration confirmation, the
	 * update confirmation, the sender-edit prompt and the registration success box. The txtBack
	 * and cancelDialogView cases in onClick dismiss whichever of these was assigned last.
	 */
	Dialog confiramtionDialog, chooserDialog;
	/**
	 * Four lists with the same entries, one per KYC picker. showOptionDialog chooses among them by
	 * its option string.
	 */
	private String[] KYC1 = { "PAN", "VoterID", "Passport", "Licence" };
	private String[] KYC2 = { "PAN", "VoterID", "Passport", "Licence" };
	private String[] KYCU1 = { "PAN", "VoterID", "Passport", "Licence" };
	private String[] KYCU2 = { "PAN", "VoterID", "Passport", "Licence" };
	/**
	 * MESSAGE carries the text for the next showMessageDialog call. status holds the value that
	 * ValOtp parses.
	 */
	String  MESSAGE, status;
	/**
	 * SenderVerify, senderRegistrationService, SendOTP and ValOtp all write jsonStr, so each reply
	 * replaces the previous one. jsonStr3 holds the update reply and jsonStr4 the edit lookup.
	 * Mobile through AddProofNo hold the remitter record last parsed by SenderEdit.
	 */
	String jsonStr, jsonStr2, jsonStr3, jsonStr4, Mobile, name, Add1, Add2,
			Pincode, City, State, EmailId, ProofId, Proofno, AddProcessId, AddProofNo;

	/**
	 * These three lists are parallel lists in the shape MyItemAdapter's constructor takes, paired
	 * with lstSender below.
	 */
	ArrayList<String> Sname = new ArrayList<String>();
	ArrayList<String> MobNo = new ArrayList<String>();
	ArrayList<String> MMID = new ArrayList<String>();
	ArrayList<Sender> lstSender = new ArrayList<Sender>();
	/**
	 * Tappable rows that open the KYC pickers through onClick. The first two belong to the
	 * registration form and the U ones to the update form.
	 */
	RelativeLayout kycOneView, KycTwoView, kycUOneView, kycUTwoView;
	/**
	 * Included panels: view1 holds the registration form, view3 the update form and viewOtp the
	 * OTP entry. Most handlers show one panel and hide the others.
	 */
	View view1, view2, view3, viewOtp;
	/**
	 * r1 selects registration and r3 selects modify.
	 */
	RadioButton r1, r2, r3;
	/**
	 * Holds the KYC picker dialog from showOptionDialog, which onItemClick dismisses. SenderEdit
	 * also stores its progress dialog here.
	 */
	Dialog dialog;
	ListView listOfOperators;
	ListView listSenderView;
	ArrayAdapter<String> adapter;
	/**
	 * Tells onItemClick which label a picked KYC entry belongs to: KYC1, KYC2, KYCU1 or KYCU2.
	 */
	String options;
	String selectedOperator;
	TextView txtkyc1, txtKyc2, txtukyc1, txtukyc2;
	Typeface font;
	Intent intent;
	RadioGroup radioGroup;
	RelativeLayout mainlayout;
	ScrollView ScrollView01;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The fragment host attaches the returned view.
		view = inflater.inflate(R.layout.radiobuttoninclude, null, false);
		// Loaded once here and applied to most text widgets below.
		font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Hero.otf");
		// A tap on empty parts of the root hides the soft keyboard.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(getActivity());
			}
		});
		ScrollView01 = (ScrollView) view.findViewById(R.id.ScrollView01);
		rbHeader = (TextView) view.findViewById(R.id.rbHeader);
		rbHeader.setTypeface(font);
		viewtitle = (TextView) view.findViewById(R.id.viewtitle);
		viewtitle.setTypeface(font);
		etName = (EditText) view.findViewById(R.id.etname);
		etName.setTypeface(font);
		etadd1 = (EditText) view.findViewById(R.id.etadd1);
		etadd1.setTypeface(font);
		etadd2 = (EditText) view.findViewById(R.id.etadd2);
		etadd2.setTypeface(font);
		etpincode = (EditText) view.findViewById(R.id.etpincode);
		etpincode.setTypeface(font);
		etcity = (EditText) view.findViewById(R.id.etcity);
		etcity.setTypeface(font);
		state = (EditText) view.findViewById(R.id.state);
		state.setTypeface(font);
		etdEmailId = (EditText) view.findViewById(R.id.etdEmailId);
		etdEmailId.setTypeface(font);
		etdEnterOTP = (EditText) view.findViewById(R.id.etdEnterOTP);
		etdEnterOTP.setTypeface(font);
		btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(font);
		btnSubmit.setOnClickListener(this);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		txtText = (TextView) view.findViewById(R.id.txtText);
		txtText.setTypeface(font);
		txtText1 = (TextView) view.findViewById(R.id.txtText2);
		txtText1.setTypeface(font);
		txtResendOtp = (TextView) view.findViewById(R.id.txtResendOtp);
		txtResendOtp.setTypeface(font);
		txtResendOtp.setOnClickListener(this);
		txtNumberOTP = (TextView) view.findViewById(R.id.txtNumberOTP);
		txtNumberOTP.setTypeface(font);
		btnSubmitOtp = (TextView) view.findViewById(R.id.btnSubmitOtp);
		btnSubmitOtp.setTypeface(font);
		btnSubmitOtp.setOnClickListener(this);
		tvName = (TextView) view.findViewById(R.id.tvName);
		etumobileno = (EditText) view.findViewById(R.id.etuMobile);
		etumobileno.setSelected(true);
		etumobileno.setTypeface(font);
		etuName = (EditText) view.findViewById(R.id.etuName);
		etuName.setTypeface(font);
		etuadd1 = (EditText) view.findViewById(R.id.etuadd1);
		etuadd1.setTypeface(font);
		etuadd2 = (EditText) view.findViewById(R.id.etuadd2);
		etuadd2.setTypeface(font);
		etupincode = (EditText) view.findViewById(R.id.etupincode);
		etupincode.setTypeface(font);
		etucity = (EditText) view.findViewById(R.id.etucity);
		etucity.setTypeface(font);
		etustate = (EditText) view.findViewById(R.id.etustate);
		etustate.setTypeface(font);
		etuemailid = (EditText) view.findViewById(R.id.etuemailid);
		etuemailid.setTypeface(font);
		btnuSubmit = (TextView) view.findViewById(R.id.btnuSubmit);
		btnuSubmit.setTypeface(font);
		btnuSubmit.setOnClickListener(this);
		listSenderView = (ListView) view.findViewById(R.id.listSenderView);
		// A tap on a sender row switches to the update panel and checks r3. The row object comes
		// from whichever adapter is attached to the list.
		listSenderView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						view1.setVisibility(view.GONE);
						view2.setVisibility(view.GONE);
						view3.setVisibility(view.VISIBLE);
						viewOtp.setVisibility(view.GONE);
						// return the whole list item at clicked location
						Sender sender = (Sender) parent.getAdapter().getItem(
								position);
						r3.setChecked(true);
					}
				});
		// The root must be focusable and focused, or the OnKeyListener below never receives the
		// back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// Back from the OTP panel returns to a cleared registration form and consumes the key.
		// Back from the registration panel returns false, so the host handles it. Back from any
		// other state is consumed and does nothing.
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (viewOtp.getVisibility() == View.VISIBLE) {
						view1.setVisibility(view.VISIBLE);
						view2.setVisibility(view.GONE);
						view3.setVisibility(view.GONE);
						viewOtp.setVisibility(view.GONE);
						radioGroup.setVisibility(View.VISIBLE);
						clearData();
					} else if (view1.getVisibility() == View.VISIBLE) {
						return false;
					}
					return true;
				}
				return false;
			}
		});
		r1 = (RadioButton) view.findViewById(R.id.rbregistration);
		r1.setTypeface(font);
		r3 = (RadioButton) view.findViewById(R.id.rbmodify);
		r3.setTypeface(font);
		// The listeners above read these fields only when events fire, which happens after
		// onCreateView has assigned them here.
		view1 = view.findViewById(R.id.includerbregistration);
		view2 = view.findViewById(R.id.includerbview);
		view3 = view.findViewById(R.id.includerbmodify);
		viewOtp = view.findViewById(R.id.includeOtp);
		// The screen starts on the registration panel, with the radio group visible.
		view1.setVisibility(view.VISIBLE);
		view2.setVisibility(view.GONE);
		view3.setVisibility(view.GONE);
		viewOtp.setVisibility(view.GONE);
		radioGroup.setVisibility(view.VISIBLE);
		// Choosing registration shows the registration panel and empties its form, including the
		// KYC labels.
		r1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				view1.setVisibility(view.VISIBLE);
				view2.setVisibility(view.GONE);
				view3.setVisibility(view.GONE);
				viewOtp.setVisibility(view.GONE);
				clearData();
			}
		});
		// Choosing modify first asks for a sender mobile number in a dialog that cannot be
		// cancelled. Its close icon checks r1 again and shows the registration panel.
		r3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confiramtionDialog = new Dialog(getActivity());
				confiramtionDialog
						.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confiramtionDialog.setContentView(R.layout.dialog_sender_edit);
				title_text = (TextView) confiramtionDialog
						.findViewById(R.id.titleSenEdit);
				confiramtionDialog.setTitle("Sender Edit");
				title_text.setTypeface(font);
				confiramtionDialog.setCancelable(false);
				ImageView cancelDialogView1 = (ImageView) confiramtionDialog
						.findViewById(R.id.cancelDialogView1);
				cancelDialogView1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confiramtionDialog.dismiss();
						r1.setChecked(true);
						view1.setVisibility(View.VISIBLE);
						viewOtp.setVisibility(View.GONE);
					}
				});
				etSenMob = (EditText) confiramtionDialog
						.findViewById(R.id.etsenupdate);
				etSenMob.setTypeface(font);
				TextView txtConfirm = (TextView) confiramtionDialog
						.findViewById(R.id.txtConfirm);
				txtConfirm.setTypeface(font);
				txtConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// At least ten characters are required. With nine characters, the message
						// appears and the dialog stays open; with ten or more, SenderEdit starts
						// and the dialog closes.
						if (etSenMob.getText().toString() != null
								&& etSenMob.getText().toString().length() >= 10) {
							new SenderEdit().execute();
							confiramtionDialog.dismiss();
						} else {
							MESSAGE = "Enter 10 Digit Sender Mobile Number";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					}
				});
				confiramtionDialog.show();
			}
		});
		// All four KYC rows route to onClick, which opens the picker and records the target in
		// options.
		kycOneView = (RelativeLayout) view.findViewById(R.id.kycOneView);
		kycOneView.setOnClickListener(this);
		KycTwoView = (RelativeLayout) view.findViewById(R.id.KycTwoView);
		KycTwoView.setOnClickListener(this);
		kycUOneView = (RelativeLayout) view.findViewById(R.id.kycUOneView);
		kycUOneView.setOnClickListener(this);
		kycUTwoView = (RelativeLayout) view.findViewById(R.id.kycUTwoView);
		kycUTwoView.setOnClickListener(this);
		txtkyc1 = (TextView) view.findViewById(R.id.txtkyc1);
		txtkyc1.setTypeface(font);
		etkyc1 = (EditText) view.findViewById(R.id.etkyc1);
		etkyc1.setTypeface(font);
		txtKyc2 = (TextView) view.findViewById(R.id.txtKyc2);
		txtKyc2.setTypeface(font);
		etkyc2 = (EditText) view.findViewById(R.id.etkyc2);
		etkyc2.setTypeface(font);
		txtukyc1 = (TextView) view.findViewById(R.id.txtukyc1);
		txtukyc1.setTypeface(font);
		etukyc1 = (EditText) view.findViewById(R.id.etukyc1);
		etukyc1.setTypeface(font);
		txtukyc2 = (TextView) view.findViewById(R.id.txtukyc2);
		txtukyc2.setTypeface(font);
		etukyc2 = (EditText) view.findViewById(R.id.etukyc2);
		etukyc2.setTypeface(font);
		etdMobile = (EditText) view.findViewById(R.id.etdMobile);
		etdMobile.setSelected(true);
		etdMobile.setTypeface(font);
		return view;
	}

	/**
	 * Builds a list dialog titled with the option string and fills it from the KYC array whose
	 * name matches the option, ignoring case. If no name matches, the list gets no adapter. Item
	 * taps go to this fragment's onItemClick, and the dialog is kept in the dialog field so that
	 * handler can close it.
	 */
	private void showOptionDialog(String option) {
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_operator_slection);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.dialogTitle);
		dialogTitle.setText(option);
		dialogTitle.setTypeface(font);
		ImageView dialogCancel = (ImageView) dialog
				.findViewById(R.id.cancelDialogView);
		listOfOperators = (ListView) dialog.findViewById(R.id.listOfOperators);
		if (option.equalsIgnoreCase("KYC1")) {
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					KYC1);
			listOfOperators.setAdapter(adapter);
		} else if (option.equalsIgnoreCase("KYC2")) {
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					KYC2);
			listOfOperators.setAdapter(adapter);
		} else if (option.equalsIgnoreCase("KYCU1")) {
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					KYCU1);
			listOfOperators.setAdapter(adapter);
		} else if (option.equalsIgnoreCase("KYCU2")) {
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					KYCU2);
			listOfOperators.setAdapter(adapter);
		}
		// Picker taps go to the fragment's own onItemClick. The sender list has its own anonymous
		// listener, so the two kinds of tap never mix.
		listOfOperators.setOnItemClickListener(this);
		dialogCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the picked entry into the label chosen by options, then compares it with the sibling
	 * label of the same form. If both match, the new label goes back to its placeholder and a
	 * message is shown. For example, with KYC 1 already set to PAN, picking PAN for KYC 2 resets
	 * it to "KYC 2". The cast works because simple_list_item_1 rows are TextViews.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (options.equalsIgnoreCase("KYC1")) {
			selectedOperator = ((TextView) view).getText().toString();
			Log.e("OPERATOR: ", "" + selectedOperator);
			txtkyc1.setText(selectedOperator);
			if (txtkyc1.getText().toString()
					.equals(txtKyc2.getText().toString())) {
				MESSAGE = "Select Another option";
				txtkyc1.setText("KYC 1");
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
		} else if (options.equalsIgnoreCase("KYC2")) {
			selectedOperator = ((TextView) view).getText().toString();
			Log.e("OPERATOR: ", "" + selectedOperator);
			txtKyc2.setText(selectedOperator);
			if (txtKyc2.getText().toString()
					.equals(txtkyc1.getText().toString())) {
				MESSAGE = "Select Another option";
				txtKyc2.setText("KYC 2");
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
		} else if (options.equalsIgnoreCase("KYCU1")) {
			selectedOperator = ((TextView) view).getText().toString();
			Log.e("OPERATOR: ", "" + selectedOperator);
			txtukyc1.setText(selectedOperator);
			if (txtukyc1.getText().toString()
					.equals(txtukyc2.getText().toString())) {
				MESSAGE = "Select Another option";
				txtukyc1.setText("KYC 1");
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
		} else if (options.equalsIgnoreCase("KYCU2")) {
			selectedOperator = ((TextView) view).getText().toString();
			Log.e("OPERATOR: ", "" + selectedOperator);
			txtukyc2.setText(selectedOperator);
			if (txtukyc2.getText().toString()
					.equals(txtukyc1.getText().toString())) {
				MESSAGE = "Select Another option";
				txtukyc2.setText("KYC 2");
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
		}
		// The picker closes after every tap, whether the pick was kept or rejected.
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks of every widget that registered the fragment as listener,
		// including the Back and close icons of confirmation dialogs.
		switch (v.getId()) {
		case R.id.ScrollView01:
			ConstantDeclaration.hideKeyboard(getActivity());
			break;
		// The update rows pass the titles KYC1 and KYC2, so they show the same entries as the
		// registration rows. options is what directs the pick into the update labels. It is set
		// after the dialog opens, but before any item tap can arrive.
		case R.id.kycUOneView:
			showOptionDialog("KYC1");
			options = "KYCU1";
			break;
		case R.id.kycUTwoView:
			showOptionDialog("KYC2");
			options = "KYCU2";
			break;
		case R.id.kycOneView:
			showOptionDialog("KYC1");
			options = "KYC1";
			break;
		case R.id.KycTwoView:
			showOptionDialog("KYC2");
			options = "KYC2";
			break;
		case R.id.rbregistration:
			break;
		// Sends another OTP to the mobile number currently in the registration form.
		case R.id.txtResendOtp:
			new SendOTP().execute();
			break;
		// Validation stops at the first field that fails and shows its message. The order is
		// mobile present, mobile of at least ten trimmed characters, name, both KYC types picked,
		// both KYC numbers, both address lines, distinct addresses, pincode present and at least
		// six characters, city, state, email present and email valid.
		case R.id.btnSubmit:
			if (etdMobile.getText().toString().trim() != null
					&& etdMobile.getText().toString().isEmpty() || etdMobile.getText().toString().length() <= 0) {
				MESSAGE = "Enter mobile number !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etdMobile.getText().toString().trim().length() < 10) {
				// Only a trimmed length under ten is rejected here, so an eleven-digit entry
				// passes this check.
				MESSAGE = "Enter valid mobile number !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if ((etName.getText().toString().length()) <= 0
					&& etName.getText().toString() == null ||(etName.getText().toString().matches(""))) {
				MESSAGE = "Enter name";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (txtkyc1.getText().toString().equalsIgnoreCase("KYC 1")) {
				// A label still showing its placeholder means no KYC type was picked.
				MESSAGE = "Select KYC 1";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (txtKyc2.getText().toString().equalsIgnoreCase("KYC 2")) {
				MESSAGE = "Select KYC 2";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etkyc1.getText().toString().isEmpty()
					&& etkyc1.getText().toString() == null
					|| (etkyc1.getText().toString().matches(""))) {
				MESSAGE = "Enter KYC 1";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etkyc2.getText().toString().isEmpty()
					&& etkyc2.getText().toString() == null || (etkyc2.getText().toString().matches(""))) {
				MESSAGE = "Enter KYC 2";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if ((etadd1.getText().toString().isEmpty()
					&& etadd1.getText().toString() == null)
					|| (etadd1.getText().toString().matches(""))) {
				MESSAGE = "Enter address line 1";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if ((etadd2.getText().toString().isEmpty()
					&& etadd2.getText().toString() == null)
					|| (etadd2.getText().toString().matches(""))) {
				MESSAGE = "Enter address line 2";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etadd2.getText().toString()
					.equals(etadd1.getText().toString())) {
				MESSAGE = "Enter Different address";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				etadd2.setText("");
			} else if ((etpincode.getText().toString().isEmpty()
					&& etpincode.getText().toString() == null)
					|| (etpincode.getText().toString().matches(""))) {
				MESSAGE = "Enter pincode";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etpincode.getText().length() < 6) {
				// The length is measured on the untrimmed text, so spaces count; "12345" fails and
				// "560001" passes.
				MESSAGE = "Enter valid six digit pincode";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if ((etcity.getText().toString().isEmpty()
					&& etcity.getText().toString() == null)
					|| (etcity.getText().toString().matches(""))) {
				MESSAGE = "Enter city";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if ((state.getText().toString().isEmpty()
					&& state.getText().toString() == null)
					|| (state.getText().toString().matches(""))) {
				MESSAGE = "Enter state";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etdEmailId.getText().toString().trim() == null
					|| etdEmailId.getText().toString().trim().length() <= 0) {
				MESSAGE = "Enter email ID !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (!ConstantDeclaration.isValid(etdEmailId.getText()
					.toString().trim())) {
				// Validity is whatever ConstantDeclaration.isValid decides for the trimmed
				// address.
				MESSAGE = "Enter valid email ID !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else {
				// The confirmation dialog repeats the name, mobile and email, each prefixed with "
				// : ". Confirm runs SenderVerify, while Back and the close icon only dismiss.
				confiramtionDialog = new Dialog(getActivity());
				confiramtionDialog
						.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confiramtionDialog
						.setContentView(R.layout.dialog_sender_new);
				confiramtionDialog.setCancelable(false);
				TextView etname = (TextView) confiramtionDialog
						.findViewById(R.id.etname);
				TextView etmobno = (TextView) confiramtionDialog
						.findViewById(R.id.etmobno);
				TextView etemailid = (TextView) confiramtionDialog
						.findViewById(R.id.etemailid);
				etname.setText(" : " + etName.getText().toString());
				etmobno.setText(" : " + etdMobile.getText().toString());
				etemailid.setText(" : " + etdEmailId.getText().toString());
				ImageView cancelDialogView = (ImageView) confiramtionDialog
						.findViewById(R.id.cancelDialogView);
				// Here this refers to the fragment, not an anonymous listener, so the tap reaches
				// the cancelDialogView case below.
				cancelDialogView.setOnClickListener(this);
				TextView txtConfirm = (TextView) confiramtionDialog
						.findViewById(R.id.txtConfirm);
				txtConfirm.setTypeface(font);
				txtConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new SenderVerify().execute();
						confiramtionDialog.dismiss();
					}
				});
				TextView txtBack = (TextView) confiramtionDialog
						.findViewById(R.id.txtBack);
				txtBack.setTypeface(font);
				txtBack.setOnClickListener(this);
				confiramtionDialog.show();
			}
			break;
		// Closes the confirmation dialog opened last, whether it belongs to registration or
		// update.
		case R.id.txtBack:
			confiramtionDialog.dismiss();
			break;
		case R.id.cancelDialogView:
			confiramtionDialog.dismiss();
			break;
		// An empty code shows a message. A code of exactly four characters starts ValOtp and shows
		// the radio group again. A code of any other length, such as three digits, does nothing.
		case R.id.btnSubmitOtp:
			if (etdEnterOTP.getText().toString().isEmpty()) {
				MESSAGE = "Enter OTP !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			} else if (etdEnterOTP.getText().toString().length() == 4) {
				new ValOtp().execute();
				radioGroup.setVisibility(View.VISIBLE);
			}
			break;
		// The update path first requires a trimmed mobile number of at least ten characters;
		// otherwise it shows "Enter mobile number !". Unlike registration, it does not validate
		// the KYC labels or numbers.
		case R.id.btnuSubmit:
			if (etumobileno.getText().toString().trim().length() >= 10
					&& etumobileno.getText().toString().trim() != null
					&& etumobileno.getText().toString().length() > 0) {
				if ((etuName.getText().toString().length() <= 0
						&& etuName.getText().toString() != null)) {
					MESSAGE = "Enter name";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if ((etuadd1.getText().toString().isEmpty()
						&& etuadd1.getText().toString() != null)) {
					MESSAGE = "Enter address Line 1";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if ((etuadd2.getText().toString().isEmpty()
						&& etuadd2.getText().toString() != null)) {
					MESSAGE = "Enter address Line 2";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if (etuadd2.getText().toString()
						.equals(etuadd1.getText().toString())) {
					MESSAGE = "Enter correct address";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
					etuadd2.setText("");
				} else if ((etupincode.getText().toString().isEmpty()
						&& etupincode.getText().toString() != null)
						|| etupincode.getText().length() < 6) {
					// An empty pincode and one shorter than six characters both lead to the same
					// message.
					MESSAGE = "Enter pincode";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if ((etucity.getText().toString().isEmpty() && etucity
						.getText().toString() != null)) {
					MESSAGE = "Enter city";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if ((etustate.getText().toString().isEmpty() && etustate
						.getText().toString() != null)) {
					MESSAGE = "Enter state";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if (etuemailid.getText().toString().trim() == null
						&& etuemailid.getText().toString() != null
						|| etuemailid.getText().toString().trim().length() <= 0) {
					MESSAGE = "Enter email ID !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else if (!ConstantDeclaration.isValid(etuemailid.getText()
						.toString().trim())) {
					MESSAGE = "Enter valid email ID !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else {
					// Reuses the registration confirmation layout, retitled for an update. Confirm
					// runs senderUpdateService with the fields currently in the update form.
					confiramtionDialog = new Dialog(getActivity());
					confiramtionDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					confiramtionDialog
							.setContentView(R.layout.dialog_sender_new);
					confiramtionDialog.setCancelable(false);
					TextView title_text = (TextView) confiramtionDialog
							.findViewById(R.id.title_text);
					title_text.setText("Sender Update");
					TextView etname = (TextView) confiramtionDialog
							.findViewById(R.id.etname);
					TextView etmobno = (TextView) confiramtionDialog
							.findViewById(R.id.etmobno);
					TextView etemailid = (TextView) confiramtionDialog
							.findViewById(R.id.etemailid);
					ImageView cancelDialogView = (ImageView) confiramtionDialog
							.findViewById(R.id.cancelDialogView);
					cancelDialogView.setOnClickListener(this);
					etname.setText(" : " + etuName.getText().toString());
					etmobno.setText(" : " + etumobileno.getText().toString());
					etemailid.setText(" : " + etuemailid.getText().toString());
					TextView txtConfirm = (TextView) confiramtionDialog
							.findViewById(R.id.txtConfirm);
					txtConfirm.setTypeface(font);
					txtConfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new senderUpdateService().execute();
							confiramtionDialog.dismiss();
						}
					});
					TextView txtBack = (TextView) confiramtionDialog
							.findViewById(R.id.txtBack);
					txtBack.setTypeface(font);
					txtBack.setOnClickListener(this);
					confiramtionDialog.show();
				}
			} else {
				MESSAGE = "Enter mobile number !";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Header label, assigned and styled in onCreateView.
	 */
	TextView rbHeader;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Checks the entered mobile number with the CheckSenderRegistration operation. A success reply
	 * moves on to sending the OTP; any other reply is shown as a toast.
	 */
	private class SenderVerify extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", "Please wait...",
					true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground runs off the main thread, and the reply is stored in jsonStr for
			// onPostExecute to read.
			HttpClientConstant hp = new HttpClientConstant();
			jsonStr = hp.getDataFromUrl(
					etdMobile.getText().toString().trim(),
					"CheckSenderRegistration");
			Log.e("Response: ", "> " + jsonStr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The reply is handled only while this task's progress dialog is still showing.
			if (dialog.isShowing()) {
				// Only the exact reply "Success", in any letter case, continues. SendOTP starts,
				// and only the OTP panel stays visible, with the radio group hidden.
				if (jsonStr.equalsIgnoreCase("Success")) {
					new SendOTP().execute();
					radioGroup.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.GONE);
					viewOtp.setVisibility(View.VISIBLE);
				} else if (jsonStr.contains("No Response From Server")) {
					Toast.makeText(getActivity(), "No Response from Server",
							Toast.LENGTH_LONG).show();
				} else {
					// The pipe is escaped because split takes a regular expression. A reply "A|B"
					// shows B, and a reply without a pipe is shown whole.
					String[] parts = jsonStr.split("\\|");
					Toast.makeText(getActivity(), parts.length > 1 ? parts[1] : jsonStr,
							Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		}
	}

	/**
	 * Registers the sender once the OTP has been validated. It reads the registration form, which
	 * is still filled because only the Done button of the success dialog clears it.
	 */
	private class senderRegistrationService extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", "Please wait...",
					true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClientConstant hp = new HttpClientConstant();
			// The payload joins fields with pipes in this order: SID, DID, RID, mobile, name,
			// address 1, address 2, city, state, pincode, the literal PHONE, email, the literal
			// FAXNO, KYC 1 type and number, KYC 2 type and number, and the login code. If a stored
			// value comes back null, string concatenation writes it as the text null.
			jsonStr = hp.getDataFromUrl(
					SaveUtils.getSID("PREFERENCE", getActivity(), "SID", null)
							+ "|"
							+ SaveUtils.getDID("PREFERENCE", getActivity(),
									"DID", null)
							+ "|"
							+ SaveUtils.getRID("PREFERENCE", getActivity(),
									"RID", null)
							+ "|"
							+ etdMobile.getText().toString().trim()
							+ "|"
							+ etName.getText().toString().trim()
							+ "|"
							+ etadd1.getText().toString().trim()
							+ "|"
							+ etadd2.getText().toString().trim()
							+ "|"
							+ etcity.getText().toString().trim()
							+ "|"
							+ state.getText().toString().trim()
							+ "|"
							+ etpincode.getText().toString().trim()
							+ "|PHONE|"
							+ etdEmailId.getText().toString().trim()
							+ "|FAXNO|"
							+ txtkyc1.getText().toString()
							+ "|"
							+ etkyc1.getText().toString()
							+ "|"
							+ txtKyc2.getText().toString()
							+ "|"
							+ etkyc2.getText().toString()
							+ "|"
							+ (SaveUtils.getLoginCode("PREFERENCE",
									getActivity(), "LOGIN_CODE", null)),
					"RemitterRegistration");
			Log.e("Response: ", "> " + jsonStr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					// Success needs the exact text "Success|", trailing pipe included. That
					// differs from the "Success" that SenderVerify expects.
					if (jsonStr.equalsIgnoreCase("Success|")) {
						confiramtionDialog = new Dialog(getActivity());
						confiramtionDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						confiramtionDialog
								.setContentView(R.layout.dialog_sender_registered);
						confiramtionDialog.setCancelable(false);
						TextView etname = (TextView) confiramtionDialog
								.findViewById(R.id.etsennamR);
						TextView etmobno = (TextView) confiramtionDialog
								.findViewById(R.id.etsenmobR);
						etname.setText(" : " + etName.getText().toString());
						etmobno.setText(" : "
								+ etdMobile.getText().toString());
						TextView txtConfirm = (TextView) confiramtionDialog
								.findViewById(R.id.Done);
						txtConfirm.setTypeface(font);
						// Done resets the screen to an empty registration panel with the radio
						// group visible.
						txtConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								confiramtionDialog.dismiss();
								radioGroup.setVisibility(View.VISIBLE);
								view1.setVisibility(View.VISIBLE);
								view2.setVisibility(View.GONE);
								view3.setVisibility(View.GONE);
								viewOtp.setVisibility(View.GONE);
								clearData();
							}
						});
						confiramtionDialog.show();
					} else if (jsonStr
							.equalsIgnoreCase("Decline|Mobile Number already exits")) {
						// Only these two decline texts get a toast. Any other reply just closes
						// the progress dialog.
						Toast.makeText(getActivity(),
								"Mobile No Already Exists", Toast.LENGTH_LONG)
								.show();
					} else if (jsonStr
							.equalsIgnoreCase("No Response From Server")) {
						Toast.makeText(getActivity(),
								"No Response From Server", Toast.LENGTH_LONG)
								.show();
					}
				}
				// Any exception thrown inside this try block is caught and ignored.
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts the update form with UpdateRemitterDetails, using the same pipe layout as registration
	 * but reading the update widgets. The reply goes into jsonStr3.
	 */
	private class senderUpdateService extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", "Please wait...",
					true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClientConstant hp = new HttpClientConstant();
			jsonStr3 = hp.getDataFromUrl(
					SaveUtils.getSID("PREFERENCE", getActivity(), "SID", null)
							+ "|"
							+ SaveUtils.getDID("PREFERENCE", getActivity(),
									"DID", null)
							+ "|"
							+ SaveUtils.getRID("PREFERENCE", getActivity(),
									"RID", null) + "|"
							+ etumobileno.getText().toString().trim() + "|"
							+ etuName.getText().toString().trim() + "|"
							+ etuadd1.getText().toString().trim() + "|"
							+ etuadd2.getText().toString().trim() + "|"
							+ etucity.getText().toString().trim() + "|"
							+ etustate.getText().toString().trim() + "|"
							+ etupincode.getText().toString().trim() + "|PHONE|"
							+ etuemailid.getText().toString().trim() + "|FAXNO|"
							+ txtukyc1.getText().toString() + "|"
							+ etukyc1.getText().toString() + "|"
							+ txtukyc2.getText().toString() + "|"
							+ etukyc2.getText().toString() + "|"
							+ SaveUtils.getLoginCode("PREFERENCE",
									getActivity(), "LOGIN_CODE", null),
					"UpdateRemitterDetails");
			Log.e("Response: ", "> " + jsonStr3);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					// Both outcomes return to the registration panel by checking r1. Only success
					// clears the update form; any other reply leaves the entered values in place.
					if (jsonStr3.equalsIgnoreCase("Success|")) {
						Toast.makeText(getActivity(), "Sender Updated",
								Toast.LENGTH_LONG).show();
						radioGroup.setVisibility(View.VISIBLE);
						r1.setChecked(true);
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.GONE);
						viewOtp.setVisibility(View.GONE);
						clearUpdateData();
					} else {
						Toast.makeText(getActivity(), "No Response",
								Toast.LENGTH_LONG).show();
						radioGroup.setVisibility(View.VISIBLE);
						r1.setChecked(true);
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.GONE);
						viewOtp.setVisibility(View.GONE);
					}
				}
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Looks up the sender entered in the modify dialog with ViewRemitterDetails. When the reply is
	 * a JSON array, its records fill the update form.
	 */
	public class SenderEdit extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// SenderEdit has no dialog field of its own, so the progress dialog replaces whatever
			// the fragment's dialog field held. onPostExecute closes it through that same field.
			dialog = ProgressDialog.show(getActivity(), "", "Please wait...",
					true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClientConstant hp = new HttpClientConstant();
			jsonStr4 = hp.getDataFromUrl(
					etSenMob.getText().toString().trim(),
					"ViewRemitterDetails");
			Log.e("Response:", ">>" + jsonStr4);
			// Two known error texts are matched exactly, ignoring case; any other non-empty reply
			// is parsed as JSON.
			if (jsonStr4.equalsIgnoreCase("Invalid mobile number!")) {
				// Widgets may only be changed on the main thread, so these results are posted with
				// runOnUiThread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						r1.setChecked(true);
						Toast.makeText(getActivity(),
								"Enter Correct Sender Mobile NO to Modify",
								Toast.LENGTH_LONG).show();
						view1.setVisibility(View.VISIBLE);
					}

				});
			} else if (jsonStr4
					.equalsIgnoreCase("No Response From Server")) {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "No Response From Server",
								Toast.LENGTH_LONG).show();
					}
				});
			} else if (jsonStr4 != null && !jsonStr4.equalsIgnoreCase("")) {
				try {
					// An empty array changes nothing on screen. A missing key makes getString
					// throw, which abandons the remaining elements.
					JSONArray _jArr = new JSONArray(jsonStr4);
					Log.e("array", "" + _jArr);
					lstSender = new ArrayList<Sender>();
					if (_jArr.length() > 0) {
						for (int i = 0; i < _jArr.length(); i++) {
							JSONObject _jObject = _jArr.getJSONObject(i);
							Mobile = _jObject.getString("RemitterMobileNo");
							Log.e("", "" + Mobile);
							name = _jObject.getString("RemitterName");
							Log.e("", "" + name);
							Add1 = _jObject.getString("RemAddress1");
							Log.e("", "" + Add1);
							Add2 = _jObject.getString("RemAddress2");
							Pincode = _jObject.getString("remPin");
							City = _jObject.getString("remCity");
							State = _jObject.getString("remState");
							// The key names are the remitter attribute names exactly as they
							// appear in the reply.
							EmailId = _jObject.getString("RemitterEmail-ID");
							ProofId = _jObject.getString("proofID");
							Proofno = _jObject.getString("ProofNo");
							AddProcessId = _jObject.getString("AddproofID");
							AddProofNo = _jObject.getString("AddProofNo");

							// The runnable reads the shared fields when it runs, not when it is
							// posted. With several elements, the form therefore shows whichever
							// record was parsed last before the runnable executed.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									r3.setChecked(true);
									view1.setVisibility(View.GONE);
									view3.setVisibility(View.VISIBLE);
									viewOtp.setVisibility(View.GONE);
									etumobileno.setText(Mobile);
									etuName.setText(name);
									etuadd1.setText(Add1);
									etuadd2.setText(Add2);
									etupincode.setText(Pincode);
									etucity.setText(City);
									etustate.setText(State);
									txtukyc1.setText(ProofId);
									etukyc1.setText(Proofno);
									txtukyc2.setText(AddProcessId);
									etukyc2.setText(AddProofNo);
									etuemailid.setText(EmailId);
								}
							});
						}
					}
				} catch (JSONException e1) {
					// A reply that is not a valid array is logged, and the form stays as it was.
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Closes the progress dialog stored in the shared dialog field.
			dialog.dismiss();
		}
	}

	/**
	 * Requests an OTP for the mobile number in the registration form.
	 */
	private class SendOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url
				+ "?TxnType=FORGETPIN";// url

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", getResources()
					.getString(R.string.pro_dialog_title), true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClientConstant hp = new HttpClientConstant();
			// The payload is the trimmed mobile number followed by "|RP", sent with the
			// SendOTPToMobile operation.
			jsonStr = hp.getDataFromUrl(
					etdMobile.getText().toString().trim() + "|RP",
					"SendOTPToMobile");
			Log.e("Response:", ">>" + jsonStr);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only this exact text counts as sent. Any other reply closes the progress dialog
			// without a message.
			if (jsonStr.equalsIgnoreCase("OTP sent successfully.")) {
				Toast.makeText(getActivity(), "Otp sent successfully",
						Toast.LENGTH_SHORT).show();
				// The number is saved under ForgotPass because ValOtp reads it from there, not
				// from the form.
				SaveUtils.saveForgotMob("PREFERENCE", getActivity(),
						"ForgotPass", etdMobile.getText().toString()
								.trim());
			}
			dialog.dismiss();
		}
	}

	/**
	 * Validates the four-character code against the mobile number saved by SendOTP, then acts on
	 * the parsed status.
	 */
	private class ValOtp extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "", getResources()
					.getString(R.string.pro_dialog_title), true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClientConstant hp = new HttpClientConstant();
			// The payload is the saved mobile number, a pipe and the trimmed code, sent with
			// validateOtp. If SendOTP never saved a number, the stored lookup supplies the
			// default, which is null here.
			jsonStr = hp.getDataFromUrl(SaveUtils.getForgotMob("PREFERENCE",
					getActivity(), "ForgotPass", null)
					+ "|"
					+ etdEnterOTP.getText().toString().trim(), "validateOtp");
			Log.e("Response:", ">>" + jsonStr);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				if (jsonStr != null) {
					try {
						// For example, [{"status":"00"}] sets status to "00" and leads to
						// registration, while [{"status":"01"}] leads to the retry message.
						JSONArray _jArr = new JSONArray(jsonStr);
						Log.e("array", "" + _jArr);
						if (_jArr.length() > 0) {
							for (int i = 0; i < _jArr.length(); i++) {
								JSONObject _jObject = _jArr.getJSONObject(i);
								status = _jObject.getString("status");
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						status = null;
					}

					// status is a fragment field holding the "status" of the last array element
					// parsed, and it keeps its value across runs unless the reply fails to parse. "00" goes on to register the
					// sender, "01" clears the OTP box for another try, and any other value only
					// closes the progress dialog.
					if ("00".equalsIgnoreCase(status)) {
						new senderRegistrationService().execute();
					} else if ("01".equalsIgnoreCase(status)) {
						Toast.makeText(getActivity(), "Incorrect Otp entered",
								Toast.LENGTH_SHORT).show();
						etdEnterOTP.setText("");
					}

				}
				dialog.dismiss();
			}
		}
	}

	/**
	 * Empties the registration form and restores the KYC placeholders. The submit validation
	 * treats those placeholders as no selection.
	 */
	private void clearData() {
		etName.setText("");
		etadd1.setText("");
		etadd2.setText("");
		etpincode.setText("");
		etcity.setText("");
		state.setText("");
		etdMobile.setText("");
		etdEmailId.setText("");
		txtkyc1.setText("KYC 1");
		etkyc1.setText("");
		txtKyc2.setText("KYC 2");
		etkyc2.setText("");
	}

	/**
	 * Gives the three list fields new empty lists. An adapter built earlier keeps its own
	 * references to the old ones.
	 */
	private void clearSenderView() {
		Sname = new ArrayList<String>();
		MobNo = new ArrayList<String>();
		MMID = new ArrayList<String>();
	}

	/**
	 * Empties the update form and restores its KYC placeholders.
	 */
	private void clearUpdateData() {
		etuName.setText("");
		etuadd1.setText("");
		etuadd2.setText("");
		etupincode.setText("");
		etucity.setText("");
		etustate.setText("");
		etumobileno.setText("");
		etuemailid.setText("");
		txtukyc1.setText("KYC 1");
		etukyc1.setText("");
		txtukyc2.setText("KYC 2");
		etukyc2.setText("");
	}

	/**
	 * Copies the fields parsed by SenderEdit into the update form, the same assignments its posted
	 * runnable makes. It has to run on the main thread.
	 */
	private void UpdateSender() {
		etumobileno.setText(Mobile);
		etuName.setText(name);
		etuadd1.setText(Add1);
		etuadd2.setText(Add2);
		etupincode.setText(Pincode);
		etucity.setText(City);
		etustate.setText(State);
		txtukyc1.setText(ProofId);
		etukyc1.setText(Proofno);
		txtukyc2.setText(AddProcessId);
		etukyc2.setText(AddProofNo);
		etuemailid.setText(EmailId);
	}

	/**
	 * Adapter over parallel lists. Name decides the row count, and getItem indexes lstSender, so
	 * lstSender needs at least as many entries as Name.
	 */
	public class MyItemAdapter extends BaseAdapter {
		ArrayList<String> Name = new ArrayList<String>();
		ArrayList<String> MobNo = new ArrayList<String>();
		ArrayList<String> MMID = new ArrayList<String>();
		Context mContext;
		ArrayList<Sender> lstSender;

		public MyItemAdapter(Context mContext, ArrayList<String> Name,
				ArrayList<String> MobNo, ArrayList<String> MMID, ArrayList<Sender> lstSender) {
			this.mContext = mContext;
			this.Name = Name;
			this.MobNo = MobNo;
			this.MMID = MMID;
			this.lstSender = lstSender;
		}

		public int getCount() {
			return Name.size();
		}

		public Object getItem(int position) {
			// Returns the Sender at the same index as the displayed name, so the lists must stay
			// in step.
			return lstSender.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView tvName;
			TextView tvMobNo;
			TextView tvMMID;
		}

		/**
		 * Rows follow the view-holder pattern. The child lookups are done once per inflated row
		 * and cached in its tag.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A null convertView means no recycled row exists, so a new one is inflated and its
			// holder attached.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_sender_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.tvMobNo = (TextView) convertView
						.findViewById(R.id.tvMobNo);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder, so no lookups are repeated.
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the name and mobile number at its position.
			holder.tvName.setText(Name.get(position));
			holder.tvMobNo.setText(MobNo.get(position));
			return convertView;
		}
	}
}
