/*
 * Runs a beneficiary screen with two flows: registering a beneficiary under a sender's mobile
 * number, with an OTP check when a name is entered, and deleting one by sender number, account and
 * IFSC. Steps are shown by toggling the visibility of included panels, the radio group and
 * dialogs; the back key, radio buttons and onResume return to the sender-number panel. Each server
 * call is an AsyncTask that sends a pipe-joined string through HttpClientConstant.getDataFromUrl,
 * keeps the reply in the shared jsonStr field and acts on it in onPostExecute. ValOtp depends on
 * SendOTP having saved the number first.
 */
package com.selneno.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnetor.R;
import com.selneno.utils.Beneficiary;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.HttpClientConstant;
import com.selneno.utils.SaveUtils;
import com.selneno.utils.SenderDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves the fragment's buttons and also the Back and close controls of the
 * first confirmation dialog, because those are given this same listener.
 */
public class FragmentDMTBeneficiaryScreen extends Fragment implements View.OnClickListener {
    /**
     * Inputs for the registration details panel and the OTP panel; etbename holds the beneficiary
     * name, and whether it is empty decides between direct registration and the OTP path.
     */
    private EditText etbename,etbenbankaccno,etbenifsc,etremark,etdEnterOTP;

    private AutoCompleteTextView ActvSenMobNoView;
    /**
     * Inputs for the delete panel, validated in the btndelete case and emptied by clearBenDel
     * after each delete reply.
     */
    private EditText ActvSenMobNoDel;
    private EditText ActvAccount,ActvIFSCcode;
    /**
     * jsonStr is overwritten by every task in doInBackground and read back in the same task's
     * onPostExecute. status holds the first reply field in BeneficiaryRegistration and the parsed
     * code in ValOtp.
     */
    private String jsonStr,jsonStr2,status;
    private Dialog dialog;
    /**
     * view4 is the sender-number panel shown at start and after going back, view1 the beneficiary
     * details panel, view3 the delete panel, and viewOtp the OTP entry panel; only one of these is
     * meant to be visible at a time.
     */
    private View view1,view2,view3,view4,view5,viewOtp;
    private RadioButton r1, r3;
    /**
     * Sent as the text true or false near the end of the registration payload; set to false when
     * the server answers false so the retry from the re-register dialog carries false, and set
     * back to true before the post-OTP registration.
     */
    private Boolean register=true;
    private RadioGroup radioGroup;
    /**
     * confiramtionDialog is reused for the submit confirmation, registered, re-register and
     * deleted dialogs, so each assignment replaces the previous one; confiramtionDialog1 is only
     * the confirmation built after a valid OTP.
     */
    private Dialog confiramtionDialog,confiramtionDialog1;
    private ArrayList<Beneficiary> lstBeneficiary = new ArrayList<>();
    private ArrayList<String> name = new ArrayList<>();
    private ArrayList<String> MobNo = new ArrayList<>();
    private ArrayList<String> MMID = new ArrayList<>();
    private Typeface font;
    private TextView tvMobNo,tvMobNoView;
    /**
     * Sender mobile number for registration; it feeds the confirmation dialogs, the registration
     * payload and SendOTP.
     */
    private AutoCompleteTextView AcTvSenMobNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds every panel of both flows, which the code below finds by id and
        // switches between.
        View view = inflater.inflate(R.layout.beneficiary_radio_button_include, null, false);
        // The same asset typeface is applied to each text widget found below.
        font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Hero.otf");
        // Tapping the root view closes the soft keyboard, as does tapping mainLayout through the
        // shared onClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity());
            }
        });
        TextView viewTitle = (TextView) view.findViewById(R.id.viewTitle);
        TextView header = (TextView) view.findViewById(R.id.header);
        header.setTypeface(font);
        viewTitle.setTypeface(font);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        etbename = (EditText) view.findViewById(R.id.etbname);
        etbename.setTypeface(font);
        TextView info_Text = (TextView) view.findViewById(R.id.info_Text);
        info_Text.setTypeface(font);
        etbenbankaccno = (EditText) view.findViewById(R.id.etbenbankaccno);
        etbenbankaccno.setTypeface(font);
        etbenifsc = (EditText) view.findViewById(R.id.etbenifsc);
        etbenifsc.setTypeface(font);
        AcTvSenMobNo = (AutoCompleteTextView) view.findViewById(R.id.ActvSenMobile);
        AcTvSenMobNo.setTypeface(font);
        ActvSenMobNoView = (AutoCompleteTextView) view.findViewById(R.id.ActvSenMobileView);
        ActvSenMobNoView.setTypeface(font);
        ActvSenMobNoDel = (EditText) view.findViewById(R.id.ActvSenMobileDel);
        ActvSenMobNoDel.setTypeface(font);
        ActvAccount =(EditText) view.findViewById(R.id.ActvAccount);
        ActvAccount.setTypeface(font);
        ActvIFSCcode =(EditText) view.findViewById(R.id.ActvIFSCcode);
        ActvIFSCcode.setTypeface(font);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup2);
        etdEnterOTP = (EditText) view.findViewById(R.id.etdEnterOTP);
        etdEnterOTP.setTypeface(font);
        TextView txtResendOtp = (TextView) view.findViewById(R.id.txtResendOtp);
        txtResendOtp.setTypeface(font);
        txtResendOtp.setOnClickListener(this);
        etremark = (EditText) view.findViewById(R.id.etRemark);
        etremark.setTypeface(font);
        // Copies the sender numbers held in SenderDetails.mobile_Number into an array that backs a
        // simple list adapter.
        String[] mobile_Number = SenderDetails.mobile_Number.toArray(new String[SenderDetails.mobile_Number.size()]);
        final ArrayAdapter<String> MmobileNoBList = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mobile_Number);
        tvMobNo = (TextView)view.findViewById(R.id.tvbMobNo);
        tvMobNo.setTypeface(font);
        tvMobNoView = (TextView)view.findViewById(R.id.tvbMobNoV);
        ListBeneficiaryView = (ListView)view.findViewById(R.id.listBeneficiaryView);
        TextView btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(font);
        btnSubmit.setOnClickListener(this);
        TextView btnSubmitNew = (TextView) view.findViewById(R.id.btnSubmitnew);
        btnSubmitNew.setTypeface(font);
        btnSubmitNew.setOnClickListener(this);
        TextView btnSubmitView = (TextView) view.findViewById(R.id.btnSubmitView);
        btnSubmitView.setTypeface(font);
        btnSubmitView.setOnClickListener(this);
        TextView btnBenDel = (TextView) view.findViewById(R.id.btndelete);
        btnBenDel.setTypeface(font);
        btnBenDel.setOnClickListener(this);
        TextView btnSubmitOtp = (TextView) view.findViewById(R.id.btnSubmitOtp);
        btnSubmitOtp.setTypeface(font);
        btnSubmitOtp.setOnClickListener(this);
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back from the details panel returns to the sender panel. Back from the OTP panel
                // also restores the radio group and clears the inputs. On the sender panel it
                // returns false so the host handles back. Any other state is consumed. The event
                // action is not checked, so the down and the up event of one press each pass
                // through this chain.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if( view1.getVisibility()==View.VISIBLE)
                    {
                        view1.setVisibility(View.GONE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        view4.setVisibility(View.VISIBLE);
                        viewOtp.setVisibility(View.GONE);
                    }
                    else if(viewOtp.getVisibility()==View.VISIBLE)
                    {
                        radioGroup.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.GONE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        view4.setVisibility(View.VISIBLE);
                        viewOtp.setVisibility(View.GONE);
                        // Clearing here means a later registration starts from an empty sender
                        // number, name, account, IFSC and OTP.
                        clearBeneficiary();
                    }
                    else if( view4.getVisibility()==View.VISIBLE)
                    {
                        return false;
                    }

                    // Reached for the details, OTP and any other panel, so back is consumed there
                    // and the host does not act on it.
                    return true;
                }
                return false;
            }
        } );

        r1 = (RadioButton)view.findViewById(R.id.rbberegistration);
        r1.setTypeface(font);
        r3 = (RadioButton)view.findViewById(R.id.rbdelete);
        r3.setTypeface(font);
        view1 = view.findViewById(R.id.includerbberegistration);
        view2 = view.findViewById(R.id.includerbbeview);
        view3 = view.findViewById(R.id.includerbbedelete);
        view4 = view.findViewById(R.id.includerbberegistrationnew);
        view5 = view.findViewById(R.id.includebeneficiary);
        viewOtp = view.findViewById(R.id.includeOtp);
        // Initial state: registration selected and only the sender-number panel visible.
        r1.setChecked(true);
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.VISIBLE);
        // Selecting registration always returns to the sender-number step and hides the
        // beneficiary and OTP panels, but keeps what was typed.
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r1.setChecked(true);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.VISIBLE);
                view5.setVisibility(View.GONE);
                viewOtp.setVisibility(View.GONE);
            }
        });
        // Selecting delete shows only the delete panel; the registration inputs are left
        // untouched.
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r3.setChecked(true);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.GONE);
                view5.setVisibility(View.GONE);
                viewOtp.setVisibility(View.GONE);
            }
        });
        return view;
    }
    /**
     * Each resume resets to the sender-number panel and shows the radio group again, which the OTP
     * step hides; field contents are not cleared here.
     */
    @Override
    public void onResume() {
        super.onResume();
        r1.setChecked(true);
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.VISIBLE);
        viewOtp.setVisibility(View.GONE);
        radioGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Besides the buttons wired in onCreateView, the txtBack and cancelDialogView ids come
        // from the submit confirmation dialog, whose controls are given this listener.
        switch (v.getId()) {
            case R.id.mainLayout:
               ConstantDeclaration.hideKeyboard(getActivity());
                break;

            case R.id.btndelete:
                // Delete checks trimmed lengths only: sender number at least 10, account at least
                // 5, IFSC at least 6. For example, account 12345 with IFSC ABCDEF passes, while
                // IFSC ABCDE fails.
                if(ActvSenMobNoDel.getText().toString().trim().length()<10){
                    String MESSAGE = "Enter sender's mobile number";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if(ActvAccount.getText().toString().trim().length()<5){
                    String MESSAGE = "Enter proper account number";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }else if(ActvIFSCcode.getText().toString().trim().length()<6){
                    String MESSAGE = "Enter proper IFSC";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else {
                    new BeneficiaryDelete().execute();
                }
                break;
            case R.id.btnSubmitnew:
                // The sender number must be exactly 10 trimmed characters: 11 or more shows the
                // first message, 9 or fewer the second.
                if(AcTvSenMobNo.getText().toString().trim().length()>10){
                    String MESSAGE = "Enter sender's mobile number";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if(AcTvSenMobNo.getText().toString().trim().length()<10){
                    String MESSAGE = "Enter 10 digit sender's mobile number";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else {
                    // On a valid number the label gets a Sender- prefix and the details panel
                    // replaces the sender panel.
                    tvMobNo.setText("Sender-"+AcTvSenMobNo.getText().toString());
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                }
                break;

            case R.id.btnSubmit:
                // Account and IFSC must be non-blank after trimming, IFSC must be at least 11
                // characters untrimmed, and remarks must be non-empty. The name is optional and
                // chooses the path below.
                if(etbenbankaccno.getText().toString().trim().length()<=0)
                {
                    String MESSAGE = "Enter bank account number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if(etbenifsc.getText().toString().trim().length()<=0)
                {
                    String MESSAGE = "Enter IFSC code !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if(etbenifsc.getText().toString().length()<11)
                {
                    String MESSAGE = "Enter valid IFSC code !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if (etremark.getText().toString().isEmpty()){
                    String MESSAGE = "Enter remarks";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else {
                    // The dialog is built first in both branches. With no name it is shown with
                    // its name row hidden, and Confirm registers directly. With a name, SendOTP
                    // runs, the dialog is dismissed without being shown, and the OTP panel
                    // replaces everything else.
                    confiramtionDialog = new Dialog(getActivity());
                    confiramtionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    confiramtionDialog.setContentView(R.layout.dialog_beneficiary_confirm);
                    confiramtionDialog.setCancelable(false);
                    final TextView etSenderMob = (TextView) confiramtionDialog.findViewById(R.id.etSenderMob);
                    final TextView etBeMobNo = (TextView) confiramtionDialog.findViewById(R.id.etbemobno);
                    final TextView tvbemobno = (TextView) confiramtionDialog.findViewById(R.id.tvbemobno);
                    final TextView etBeAccNo = (TextView) confiramtionDialog.findViewById(R.id.etbeaccno);
                    final TextView etBeIfsccode = (TextView) confiramtionDialog.findViewById(R.id.etbeifsccode);
                    if (etbename.getText().toString().isEmpty()) {
                        etBeMobNo.setVisibility(View.GONE);
                        tvbemobno.setVisibility(View.GONE);
                        confiramtionDialog.show();
                        register=true;
                    } else {
                        etBeMobNo.setText(" : " + etbename.getText().toString().trim());
                        new SendOTP().execute();
                        radioGroup.setVisibility(View.GONE);
                        confiramtionDialog.dismiss();
                        view1.setVisibility(View.GONE);
                        view2.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                        view4.setVisibility(View.GONE);
                        view5.setVisibility(View.GONE);
                        viewOtp.setVisibility(View.VISIBLE);
                    }
                    // These texts are set after the branch; they only matter in the no-name
                    // branch, where this dialog is visible.
                    etSenderMob.setText(" : " + AcTvSenMobNo.getText().toString().trim());
                    etBeAccNo.setText(" : " + etbenbankaccno.getText().toString());
                    etBeIfsccode.setText(" : " + etbenifsc.getText().toString());
                    ImageView cancelDialogView = (ImageView) confiramtionDialog.findViewById(R.id.cancelDialogView);
                    // Close and Back reach the cancelDialogView and txtBack cases of the
                    // fragment's onClick, which dismiss confiramtionDialog.
                    cancelDialogView.setOnClickListener(this);
                    TextView txtConfirm = (TextView) confiramtionDialog.findViewById(R.id.txtConfirm);
                    txtConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Registration runs with register as it currently stands, which the
                            // no-name branch just set to true.
                            new BeneficiaryRegistration().execute();
                            confiramtionDialog.dismiss();
                        }
                    });
                    TextView txtBack = (TextView) confiramtionDialog.findViewById(R.id.txtBack);
                    txtBack.setOnClickListener(this);
                }
                break;


            case R.id.txtBack:
                confiramtionDialog.dismiss();
                break;

            case R.id.cancelDialogView:
                confiramtionDialog.dismiss();
                break;


            // Only an OTP of exactly 4 characters, counted untrimmed, starts validation; for
            // example 123 or 12345 does nothing and shows no message.
            case R.id.btnSubmitOtp:
                if (etdEnterOTP.getText().toString().isEmpty()){
                    String MESSAGE = "Enter OTP !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if (etdEnterOTP.getText().toString().length() == 4){

                    new ValOtp().execute();

                }
                break;

            // Resend sends to the number currently in the sender field, and SendOTP saves that
            // number again on success.
            case R.id.txtResendOtp:
                new SendOTP().execute();
                break;
        }
    }
    /**
     * Registers a beneficiary while a non-cancelable progress dialog blocks the screen, then
     * handles success, a request to re-register, or a decline from the pipe-separated reply.
     */
    private class BeneficiaryRegistration extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private int i = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show already displays the dialog; onPostExecute checks it is still
            // showing before acting and dismisses it on every path.
            dialog = ProgressDialog.show(getActivity(), "","Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... injects) {
            HttpClientConstant hp = new HttpClientConstant();
            // Builds 15 pipe-separated fields under the BeneficiaryRegistration operation: three
            // stored ids, sender number, four literal placeholders, name, account, IFSC, a
            // literal, stored user name, the register flag as true or false, and remark. If a
            // stored getter returns null, concatenation writes the text null.
            jsonStr = hp.getDataFromUrl(
                            SaveUtils.getSID("PREFERENCE", getActivity(), "SID", null) + "|" +
                            SaveUtils.getDID("PREFERENCE", getActivity(), "DID", null) + "|" +
                            SaveUtils.getRID("PREFERENCE", getActivity(), "RID", null) + "|" +
                            AcTvSenMobNo.getText().toString().trim() + "|" +"MMID"+"|" +
                            "SenderName"+"|"+"B_Mobile_N"+ "|" +"BMMID"+"|"+
                            etbename.getText().toString().trim() + "|" +
                            etbenbankaccno.getText().toString().trim() + "|" +
                            etbenifsc.getText().toString().trim() + "|" +"Process"+"|"+
                            SaveUtils.getUserName("PREFERENCE", getActivity(), "USERNAME", null) + "|" +
                            register + "|" +
                        etremark.getText().toString().trim(),
                            "BeneficiaryRegistration");
            Log.e("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    if (jsonStr != null) {
                        // split takes a regex, so the pipe is escaped. Example: Success|Done gives
                        // two fields and the registered dialog, while Success|a|b|Name takes the
                        // longer branch below.
                        String[] jsonArray = jsonStr.split("\\|");
                        status = jsonStr.split("\\|")[0];
                        if (status.equalsIgnoreCase("Success")) {
                            // Exactly two fields mean the beneficiary was registered: the screen
                            // returns to the sender panel and a summary dialog is shown.
                            if (jsonArray.length == 2)
                            {
                                dialog.dismiss();
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.GONE);
                                view3.setVisibility(View.GONE);
                                view4.setVisibility(View.VISIBLE);
                                view5.setVisibility(View.GONE);
                                viewOtp.setVisibility(View.GONE);
                                radioGroup.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), "Benficary Registered !", Toast.LENGTH_SHORT).show();
                                confiramtionDialog = new Dialog(getActivity());
                                confiramtionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                confiramtionDialog.setContentView(R.layout.dialog_beneficiary_registered);
                                confiramtionDialog.setCancelable(false);
                                TextView etSenMobR = (TextView) confiramtionDialog.findViewById(R.id.etSenMobR);
                                TextView etbeaccnoR = (TextView) confiramtionDialog.findViewById(R.id.etbeaccnoR);
                                TextView etbeifsccodeR = (TextView) confiramtionDialog.findViewById(R.id.etbeifsccodeR);
                                TextView etbemobnoR = (TextView) confiramtionDialog.findViewById(R.id.etbemobnoR);
                                ImageView cancelDialogView = (ImageView) confiramtionDialog.findViewById(R.id.cancelDialogView);
                                cancelDialogView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confiramtionDialog.dismiss();
                                    }
                                });
                                // The summary texts are copied from the inputs before
                                // clearBeneficiary empties them; in the other order the dialog
                                // would show blank values.
                                etSenMobR.setText(" : " + AcTvSenMobNo.getText().toString());
                                etbeaccnoR.setText(" : " + etbenbankaccno.getText().toString());
                                etbeifsccodeR.setText(" : " + etbenifsc.getText().toString());
                                etbemobnoR.setText(" : "+etbename.getText().toString());
                                clearBeneficiary();
                                TextView txtConfirm = (TextView) confiramtionDialog.findViewById(R.id.DoneB);
                                txtConfirm.setTypeface(font);
                                txtConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confiramtionDialog.dismiss();
                                        radioGroup.setVisibility(View.VISIBLE);
                                        view1.setVisibility(View.GONE);
                                        view2.setVisibility(View.GONE);
                                        view3.setVisibility(View.GONE);
                                        view4.setVisibility(View.VISIBLE);
                                        viewOtp.setVisibility(View.GONE);
                                        clearBeneficiary();
                                    }
                                });
                                confiramtionDialog.show();
                                // Returning skips the shared dismiss at the end, since the
                                // progress dialog was already dismissed above.
                                return;
                            }
                            else
                            {

                                // A Success reply of another length must have at least four
                                // fields; field 3 is saved as the beneficiary name and put into
                                // the name field. A plain Success reply has one field, so index 2
                                // throws and the catch only dismisses the progress dialog.
                                String status1 = jsonStr.split("\\|")[2];

                                SaveUtils.saveBeneficiaryName("PREFERENCE", getActivity(), "B_Name", jsonStr.split("\\|")[3]);
                                Log.e("Bname", "" + SaveUtils.getBeneficiaryName("PREFERENCE", getActivity(), "B_Name", null));
                                etbename.setText(SaveUtils.getBeneficiaryName("PREFERENCE", getActivity(), "B_Name", null));
                            }
                        } else if (status.equalsIgnoreCase("false")) {
                            // A false status asks the user to re-register; confirming runs a new
                            // registration task carrying register=false in its payload.
                            register=false;
                            dialog.dismiss();
                            confiramtionDialog = new Dialog(getActivity());
                            confiramtionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confiramtionDialog.setContentView(R.layout.dialog_ben_reregistered);
                            confiramtionDialog.setCancelable(false);
                            TextView txtConfirmREregister = (TextView) confiramtionDialog.findViewById(R.id.txtConfirmREregister);
                            txtConfirmREregister.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new BeneficiaryRegistration().execute();
                                    confiramtionDialog.dismiss();
                                }
                            });
                            TextView txtBack = (TextView) confiramtionDialog.findViewById(R.id.txtBack);
                            txtBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confiramtionDialog.dismiss();
                                }
                            });
                            confiramtionDialog.show();
                            return;
                        } else if (status.equalsIgnoreCase("Decline")) {

                            // A Decline reply shows its second field as a toast; with no second
                            // field the index throws and the catch closes the progress dialog.
                            String status2 = jsonStr.split("\\|")[1];
                            Toast.makeText(getActivity(), status2, Toast.LENGTH_SHORT).show();

                        }

                    }
                    // Shared exit for replies that did not return early, including a null reply or
                    // an unknown status, which show nothing.
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception, such as a short reply, only closes the progress dialog; the user
                // gets no message.
                dialog.dismiss();
            }
        }
    }
    private ListView ListBeneficiaryView;

    private class BeneficiaryDelete extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private int i = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpClientConstant hp = new HttpClientConstant();
            // Six pipe-separated fields under the RemoveBen operation: sender number, two literal
            // placeholders, account, IFSC and a literal.
            jsonStr = hp.getDataFromUrl(ActvSenMobNoDel.getText().toString().trim() + "|" +
                            "Ben_MobNo" + "|" + "Ben_MMID" + "|" + ActvAccount.getText().toString().trim() + "|" + ActvIFSCcode.getText().toString().trim() + "|" +
                            "Ben_Name",
                    "RemoveBen");
            Log.e("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    // The whole reply must equal Success, ignoring case; a null reply throws and
                    // reaches the catch, and any other text is shown as a long toast.
                    if (jsonStr.equalsIgnoreCase("Success")){
                        confiramtionDialog = new Dialog(getActivity());
                        confiramtionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confiramtionDialog.setContentView(R.layout.dialog_beneficiary_deleted);
                        confiramtionDialog.setCancelable(false);
                        TextView etbeaccnoR = (TextView) confiramtionDialog.findViewById(R.id.etbeaccnoR);
                        TextView etbeifsccodeR = (TextView) confiramtionDialog.findViewById(R.id.etbeifsccodeR);
                        ImageView cancelDialogView = (ImageView) confiramtionDialog.findViewById(R.id.cancelDialogView2);
                        cancelDialogView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confiramtionDialog.dismiss();
                            }
                        });
                        // Account and IFSC are copied into the dialog before clearBenDel empties
                        // the inputs further down.
                        etbeaccnoR.setText(" : " + ActvAccount.getText().toString());
                        etbeifsccodeR.setText(" : " + ActvIFSCcode.getText().toString());
                        TextView txtConfirm = (TextView) confiramtionDialog.findViewById(R.id.DoneB);
                        txtConfirm.setTypeface(font);
                        // Done returns to the delete panel with the radio group visible and also
                        // empties the registration inputs.
                        txtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confiramtionDialog.dismiss();
                                radioGroup.setVisibility(View.VISIBLE);
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.GONE);
                                view3.setVisibility(View.VISIBLE);
                                view4.setVisibility(View.GONE);
                                viewOtp.setVisibility(View.GONE);
                                clearBeneficiary();
                            }
                        });
                        confiramtionDialog.show();
                        clearBenDel();
                    }
                    else {
                        Toast.makeText(getActivity(), jsonStr, Toast.LENGTH_LONG).show();
                        clearBenDel();
                    }
                    dialog.dismiss();
                }
            } catch (Exception e) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Requests an OTP for the sender number with the RP marker under SendOTPToMobile. Only when
     * the reply is exactly OTP sent successfully., ignoring case, is the number saved under
     * ForgotPass, which ValOtp later reads.
     */
    private class SendOTP extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=" + "FORGETPIN";

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpClientConstant hp = new HttpClientConstant();
            jsonStr = hp.getDataFromUrl(AcTvSenMobNo.getText().toString().trim() + "|" + "RP", "SendOTPToMobile");
            Log.e("Response:", ">>" + jsonStr);
            return jsonStr;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The literal is the receiver, so a null reply simply fails the comparison instead of
            // throwing.
            if ("OTP sent successfully.".equalsIgnoreCase(jsonStr)) {
                Toast.makeText(getActivity(), "Otp sent successfully", Toast.LENGTH_SHORT).show();
                SaveUtils.saveForgotMob("PREFERENCE", getActivity(), "ForgotPass", AcTvSenMobNo.getText().toString().trim());
            }
            // The progress dialog closes whatever the reply; a failed send shows no message.
            dialog.dismiss();
        }
    }

    /**
     * Also acts as the click listener for the close control of its own confirmation dialog.
     */
    private class ValOtp extends AsyncTask<String, Void, String> implements View.OnClickListener {

        private ProgressDialog dialog;
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpClientConstant hp = new HttpClientConstant();
            // Validates against the number saved by SendOTP, not the current text of the sender
            // field, joined with the trimmed OTP under validateOtp.
            jsonStr = hp.getDataFromUrl(SaveUtils.getForgotMob("PREFERENCE", getActivity(), "ForgotPass", null) + "|" + etdEnterOTP.getText().toString().trim(), "validateOtp");
            Log.e("Response:", ">>" + jsonStr);
            return jsonStr;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialog.isShowing()) {
                if (jsonStr != null) {
                    // Resetting status keeps a value left by registration from deciding the branch
                    // if parsing fails.
                    status = null;
                    try {
                        // The reply is read as a JSON array of objects with a status key, and the
                        // last object wins; for example [{"status":"01"},{"status":"00"}] gives
                        // 00. Invalid JSON leaves status null, so neither branch runs.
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
                    }
                    // On 00 a second confirmation dialog is built from the current inputs; it is
                    // shown only when the name field is not empty.
                    if ("00".equalsIgnoreCase(status)) {
                        confiramtionDialog1 = new Dialog(getActivity());
                        confiramtionDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confiramtionDialog1.setContentView(R.layout.dialog_beneficiary_confirm);
                        confiramtionDialog1.setCancelable(false);
                        TextView etSenderMob = (TextView) confiramtionDialog1.findViewById(R.id.etSenderMob);
                        TextView etBeMobNo = (TextView) confiramtionDialog1.findViewById(R.id.etbemobno);
                        TextView tvbemobno = (TextView) confiramtionDialog1.findViewById(R.id.tvbemobno);
                        TextView etBeAccNo = (TextView) confiramtionDialog1.findViewById(R.id.etbeaccno);
                        TextView etBeIfsccode = (TextView) confiramtionDialog1.findViewById(R.id.etbeifsccode);
                        if (etbename.getText().toString().isEmpty()){
                            etBeMobNo.setVisibility(View.GONE);
                            tvbemobno.setVisibility(View.GONE);
                        }else {
                            etBeMobNo.setText(" : "+etbename.getText().toString().trim());
                            confiramtionDialog1.show();
                        }
                        etSenderMob.setText(" : "+AcTvSenMobNo.getText().toString().trim());
                        etBeAccNo.setText(" : "+etbenbankaccno.getText().toString());
                        etBeIfsccode.setText(" : "+etbenifsc.getText().toString());

                        ImageView cancelDialogView = (ImageView) confiramtionDialog1.findViewById(R.id.cancelDialogView);
                        cancelDialogView.setOnClickListener(this);
                        TextView txtConfirm = (TextView) confiramtionDialog1.findViewById(R.id.txtConfirm);
                        txtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confiramtionDialog1.isShowing()) {
                                    confiramtionDialog1.dismiss();
                                }
                                // register is forced back to true before registering, whatever an
                                // earlier false reply left it as.
                                register=true;
                                new BeneficiaryRegistration().execute();
                            }
                        });
                        TextView txtBack = (TextView) confiramtionDialog1.findViewById(R.id.txtBack);
                        txtBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confiramtionDialog1.dismiss();
                            }
                        });
                    } else if ("01".equalsIgnoreCase(status)) {
                        Toast.makeText(getActivity(), "Incorrect Otp entered", Toast.LENGTH_SHORT).show();
                        etdEnterOTP.setText("");
                    }
                }
                dialog.dismiss();
            }
            // Runs on every reply and closes the dialog last kept in confiramtionDialog, which
            // submitting the details created.
            confiramtionDialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            // the confirm dialog's X
            confiramtionDialog1.dismiss();
        }
    }
    /**
     * Resets the registration and OTP inputs; the remark field keeps its text.
     */
    private void clearBeneficiary() {
        AcTvSenMobNo.setText("");
        etbename.setText("");
        etbenbankaccno.setText("");
        etbenifsc.setText("");
        etdEnterOTP.setText("");
    }
    /**
     * Resets the three delete inputs, called after both success and failure replies.
     */
    private void clearBenDel() {
        ActvSenMobNoDel.setText("");
        ActvAccount.setText("");
        ActvIFSCcode.setText("");
    }
}
