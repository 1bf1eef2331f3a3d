/*
 * Runs a forgotten-password reset against a server that speaks pipe-delimited text. onCreate binds
 * the views and reads the merchant and terminal IDs from the launching intent. onClick validates
 * the relevant fields, checks connectivity and starts one of four AsyncTask inner classes; each
 * shows a progress dialog, sends a "|"-joined request through HttpClient1 under an operation name
 * (ValidateOTP, SendOTP or ForgotPassword), and treats a first reply field of "00" as success. The
 * OTP can be checked first, which reveals llResetPassword for a later ResetPassword call, or sent
 * together with the new password through SubmitOtpWIthNewPassword. A successful password
 * submission returns to Login.
 */
package com.zalnetor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;

public class EnterOTPResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * edtOTP feeds the two-step flow (ValidateOtp, then ResetPassword), while edt_otp feeds the
     * combined flow; both flows read the new password from edtEnterNewPass and edtRe_enterPass.
     */
    EditText edtOTP, edtEnterNewPass, edtRe_enterPass, edt_otp;
    Button btnSubmitOTP, btnResesndOTP, btnSubmitNewPass, btnResendOtpWithPassword, btnSubmitOTPWithPassword;
    /**
     * ValidateOtp toggles these two panels on success, hiding the OTP entry and showing the
     * password entry.
     */
    LinearLayout llOTPEntryForFrgtPwrd, llResetPassword;
    /**
     * Set once in onCreate from the intent extras "merchantID" and "terminalID" and copied into
     * every request task; an absent extra leaves null, which string concatenation in the requests
     * writes out as the text null.
     */
    String merchant_id, terminal_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or every lookup would
        // return null and the setOnClickListener calls would throw.
        setContentView(R.layout.enter_otp_reset_password);

        btnResesndOTP = (Button) findViewById(R.id.btnResend);
        btnResesndOTP.setOnClickListener(this);
        btnSubmitOTP = (Button) findViewById(R.id.btnSubmitOTP);
        btnSubmitOTP.setOnClickListener(this);
        btnSubmitNewPass = (Button) findViewById(R.id.btnSubmitPassword);
        btnSubmitNewPass.setOnClickListener(this);

        btnResendOtpWithPassword = (Button) findViewById(R.id.btnResendOtpWithPassword);
        btnResendOtpWithPassword.setOnClickListener(this);
        btnSubmitOTPWithPassword = (Button) findViewById(R.id.btnSubmitOTPWithPassword);
        btnSubmitOTPWithPassword.setOnClickListener(this);
        edtOTP = (EditText) findViewById(R.id.edt_OTP);
        edtEnterNewPass = (EditText) findViewById(R.id.et_new_password);
        edtRe_enterPass = (EditText) findViewById(R.id.et_re_enter_password);

        edt_otp = (EditText) findViewById(R.id.et_otp_with_pasword);

        llOTPEntryForFrgtPwrd = (LinearLayout) findViewById(R.id.llOTPEntryForFrgtPwrd);
        llResetPassword = (LinearLayout) findViewById(R.id.llResetPassword);
        merchant_id = getIntent().getStringExtra("merchantID");
        terminal_id = getIntent().getStringExtra("terminalID");
    }

    /**
     * Shows a dialog and returns false at the first failed check, so callers only need to test the
     * result. The text is trimmed before checking: "123" is rejected as too short, and " 1234 "
     * passes because it trims to four characters. There is no upper bound and no digit check.
     */
    public boolean validateOTP() {
        if (edtOTP.getText().toString().trim().equals("")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, getResources().getString(R.string.enter_otp));
            return false;
        } else if (edtOTP.getText().toString().trim().length() < 4) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, getResources().getString(R.string.invalid_otp));
            return false;
        } else
            return true;
    }

    /**
     * Applies the same empty and minimum-length-4 checks as validateOTP, but to the OTP box of the
     * combined OTP-and-password form.
     */
    public boolean validateOTPWithPassword() {
        if (edt_otp.getText().toString().trim().equals("")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, getResources().getString(R.string.enter_otp));
            return false;
        } else if (edt_otp.getText().toString().trim().length() < 4) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, getResources().getString(R.string.invalid_otp));
            return false;
        } else
            return true;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, an empty
     * confirmation is reported before any mismatch. Leading spaces are rejected, but trailing ones
     * are kept: "abc " matched by "abc " passes and is sent with the space.
     */
    public boolean validatePasswordFeilds() {
        String newPassword = edtEnterNewPass.getText().toString();
        String re_enterPassword = edtRe_enterPass.getText().toString();
        if (newPassword.trim().equals("")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                    getResources().getString(R.string.enter_new_password));
            return false;
        } else if (re_enterPassword.trim().equals("")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                    getResources().getString(R.string.enter_confirm_pass));
            return false;
        } else if (newPassword.startsWith(" ")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                    getResources().getString(R.string.new_pass_start));
            return false;
        } else if (re_enterPassword.startsWith(" ")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                    getResources().getString(R.string.new_pass_start));
            return false;
        } else if (!newPassword.equals(re_enterPassword)) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                    getResources().getString(R.string.passwordMismatch));
            return false;
        } else if (newPassword.contains("|")) {
            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                    "Password cannot contain the | character");
            return false;
        }


        else
            return true;
    }

    @Override
    public void onClick(View v) {
        // Each branch follows the same order: local validation, then a connectivity check, then an
        // AsyncTask. A failure at any step shows a dialog and sends no request.
        switch (v.getId()) {
            case R.id.btnSubmitOTP:
                if (validateOTP()) {

                    if (BasicFunctions.isInternetAvailable(EnterOTPResetPasswordActivity.this)) {

                        // executeOnExecutor exists only from API 11 (Honeycomb).
                        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of on the
                        // default serial queue, and older releases fall back to plain execute().
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            try {
                                // The OTP is passed as typed, not trimmed, so surrounding spaces
                                // that validation ignored still reach the server.
                                new ValidateOtp(merchant_id, edtOTP.getText().toString(), "mPOS", getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new ValidateOtp(merchant_id, edtOTP.getText().toString(), "mPOS", getResources().getString(R.string.app_verno)).execute();
                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "No Internet Connection");
                    }
                }
                break;
            case R.id.btnSubmitPassword:
                if (validatePasswordFeilds()) {
                    if (BasicFunctions.isInternetAvailable(EnterOTPResetPasswordActivity.this)) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            try {
                                // The confirmation field is sent as the new password, which
                                // validatePasswordFeilds has already proven identical to
                                // edtEnterNewPass. The OTP itself is read from edtOTP inside the
                                // ResetPassword constructor.
                                new ResetPassword(terminal_id, merchant_id, edtRe_enterPass.getText().toString(), "mPOS", getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new ResetPassword(terminal_id, merchant_id, edtRe_enterPass.getText().toString(), "mPOS", getResources().getString(R.string.app_verno)).execute();
                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "No Internet Connection");
                    }
                }
                break;
            // Resend starts the same SendOTP request as btnResendOtpWithPassword, with no field
            // validation, only the connectivity check.
            case R.id.btnResend:

                if (BasicFunctions.isInternetAvailable(EnterOTPResetPasswordActivity.this)) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            new ForgotPasswordRequestOTP(merchant_id, terminal_id, "mPOS", getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new ForgotPasswordRequestOTP(merchant_id, terminal_id, "mPOS", getResources().getString(R.string.app_verno)).execute();
                    }

                } else {
                    ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "No Internet Connection");
                }

                break;
            case R.id.btnResendOtpWithPassword:
                if (BasicFunctions.isInternetAvailable(EnterOTPResetPasswordActivity.this)) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            new ForgotPasswordRequestOTP(merchant_id, terminal_id, "mPOS", getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new ForgotPasswordRequestOTP(merchant_id, terminal_id, "mPOS", getResources().getString(R.string.app_verno)).execute();
                    }

                } else {
                    ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "No Internet Connection");
                }

                break;
            case R.id.btnSubmitOTPWithPassword:
                // The OTP is validated before the password fields, so password errors appear only
                // after the OTP passes, and each click shows at most one dialog.
                if (validateOTPWithPassword()) {
                    if (validatePasswordFeilds()) {
                        if (BasicFunctions.isInternetAvailable(EnterOTPResetPasswordActivity.this)) {

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                try {
                                    // Arguments go in the constructor's order: terminal, merchant,
                                    // OTP, new password, platform, version.
                                    new SubmitOtpWIthNewPassword(terminal_id, merchant_id, edt_otp.getText().toString(), edtRe_enterPass.getText().toString(),
                                            "mPOS", getResources().getString(R.string.app_verno)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new SubmitOtpWIthNewPassword(terminal_id, merchant_id, edt_otp.getText().toString(), edtRe_enterPass.getText().toString(),
                                        "mPOS", getResources().getString(R.string.app_verno)).execute();
                            }

                        } else {
                            ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "No Internet Connection");
                        }
                    }
                }

                break;


            default:
                break;
        }

    }

    //Validate the OTP
    public class ValidateOtp extends AsyncTask<String, Void, String> {

        /**
         * The progress dialog is created in onPreExecute and dismissed in onPostExecute, both on
         * the UI thread.
         */
        private CustomDialog myPd_bar;
        String merchant_id, otp, platform_type, app_ver;

        public ValidateOtp(String merchant_id, String otp, String platform_type, String app_ver) {
            this.merchant_id = merchant_id;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.otp = otp;
        }

        protected void onPreExecute() {
            // in this method showing dialog box
            super.onPreExecute();
            try {
                // onPreExecute already runs on the UI thread, and runOnUiThread runs the Runnable
                // at once when called from that thread. As a result, myPd_bar is assigned before
                // doInBackground starts and before onPostExecute can dismiss it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        myPd_bar = new CustomDialog(EnterOTPResetPasswordActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * The varargs are ignored; the request comes from the constructor fields. Any exception
         * becomes null, which onPostExecute reports as unreachable.
         */
        protected String doInBackground(String... aurl) {
            // in this method getting result in the form of string
            try {
                String response = null;
                HttpClient1 hp = new HttpClient1();
                // call the server
                response = hp.getDataFromUrl(merchant_id + "|"
                        + otp + "|" + platform_type + "|" + getResources().getString(R.string.app_verno), "ValidateOTP");

                return response;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String result) {
            //this method is by default called after doInBackground
            //In this method dismissing the dialog box and showing the respective response
            super.onPostExecute(result);
            try {
                // Dismissal happens first so the spinner closes whatever the reply is. Any
                // exception in this block, including from the dialog, is silently swallowed.
                myPd_bar.dismiss();
                if (result != null) {
                    // split takes a regular expression, so the pipe is escaped; an unescaped "|"
                    // would match the empty string and split between every character. A reply
                    // "00|OK" succeeds, "00" alone also succeeds, and "05|Invalid OTP" falls to
                    // the else branch.
                    if (result.split("\\|")[0].equalsIgnoreCase("00")) {
                        // The success path only swaps panels. The OTP stays in edtOTP, where
                        // ResetPassword later reads it.
                        llOTPEntryForFrgtPwrd.setVisibility(View.GONE);
                        llResetPassword.setVisibility(View.VISIBLE);
                    } else {
                        // The message falls back to the first field when the reply has no "|".
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                                result.split("\\|").length > 1 ? result.split("\\|")[1] : result.split("\\|")[0]);
                    }
                } else {
                    ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "Unable to reach the server. Please try again.");
                }
            } catch (Exception e) {
            }
        }
    }

    //Sets the new password for the merchant
    public class ResetPassword extends AsyncTask<String, Void, String> {

        private CustomDialog myPd_bar;
        String merchant_id, new_pass, otp, platform_type, app_ver, terminal_id;


        public ResetPassword(String terminal_id, String merchant_id, String new_pass, String platform_type
                , String app_ver) {
            this.merchant_id = merchant_id;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.new_pass = new_pass;
            this.terminal_id = terminal_id;
            // The OTP is captured when the task is built, on the UI thread, from the box the
            // two-step flow validated earlier. The activity's edtOTP is used because the
            // constructor takes no OTP parameter.
            this.otp = edtOTP.getText().toString();
        }

        protected void onPreExecute() {
            // in this method showing dialog box
            super.onPreExecute();
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        myPd_bar = new CustomDialog(EnterOTPResetPasswordActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        protected String doInBackground(String... aurl) {
            // in this method getting result in the form of string
            try {
                String response = null;
                HttpClient1 hp = new HttpClient1();
                // call the server
                response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + otp + "|" + new_pass
                         + "|" + platform_type + "|" +
                        getResources().getString(R.string.app_verno), "ForgotPassword");

                return response;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String result) {
            //this method is by default called after doInBackground
            //In this method dismissing the dialog box and showing the respective response
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();
                if (result != null) {
                    if (result.split("\\|")[0].equalsIgnoreCase("00")) {

                        // FLAG_ACTIVITY_CLEAR_TOP means that if a Login instance already exists in
                        // the task, the activities above it, including this one, are finished and
                        // that Login is brought forward.
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        // Unlike the other tasks, failure here shows the whole reply, code
                        // included. For example, "05|Expired" appears as "05|Expired". A null
                        // result shows nothing.
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, result);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    //Requests a new OTP for the forgotten password
    private class ForgotPasswordRequestOTP extends
            AsyncTask<String, Void, String> {

        private CustomDialog myPd_bar;
        String merchant_id, terminal_id, platform_type, app_ver;

        /**
         * The argument order is merchant first, then terminal, and both call sites pass them that
         * way. The request itself also puts merchant first, the reverse of the ForgotPassword
         * payloads.
         */
        public ForgotPasswordRequestOTP(String merchantID, String terminal_id, String platform_type, String app_ver) {
            this.merchant_id = merchantID;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.terminal_id = terminal_id;
        }

        protected void onPreExecute() {
            // in this method showing dialog box
            super.onPreExecute();
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        myPd_bar = new CustomDialog(EnterOTPResetPasswordActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        protected String doInBackground(String... aurl) {

            // in this method getting result in the form of string
            try {
                String response = null;
                HttpClient1 hp = new HttpClient1();
                // call the server
                response = hp.getDataFromUrl(merchant_id + "|"
                        + terminal_id + "|" + "forgot" + "|" + platform_type + "|" + getResources().getString(R.string.app_verno), "SendOTP");
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String result) {
            //this method is by default called after doInBackground
            //In this method dismissing the dialog box and showing the respective response
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();
                if (result != null) {
                    // A "00" reply only confirms by dialog. No field or panel changes, so the user
                    // stays on whichever form they were using.
                    if (result.split("\\|")[0].equalsIgnoreCase("00")) {
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this, "OTP Sent Successfully");

                    } else {
                        // Uses the same message extraction as ValidateOtp: the second field when
                        // present, otherwise the whole reply. A null reply here shows no dialog at
                        // all.
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                                result.split("\\|").length > 1 ? result.split("\\|")[1] : result.split("\\|")[0]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    //Submits the OTP together with the new password
    public class SubmitOtpWIthNewPassword extends AsyncTask<String, Void, String> {

        private CustomDialog myPd_bar;
        String merchant_id, new_pass, otp, platform_type, app_ver, terminal_id;


        /**
         * Unlike ResetPassword, the OTP arrives as a parameter, taken by the caller from edt_otp,
         * so this task does not depend on the two-step panels.
         */
        public SubmitOtpWIthNewPassword(String terminal_id, String merchant_id, String otp, String new_pass,
                                        String platform_type
                , String app_ver) {
            this.merchant_id = merchant_id;
            this.platform_type = platform_type;
            this.app_ver = app_ver;
            this.otp = otp;
            this.terminal_id = terminal_id;
            this.new_pass = new_pass;
        }

        protected void onPreExecute() {
            // in this method showing dialog box
            super.onPreExecute();
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        myPd_bar = new CustomDialog(EnterOTPResetPasswordActivity.this, R.layout.layout_custom_progress);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception e) {
            }
        }

        protected String doInBackground(String... aurl) {
            // in this method getting result in the form of string
            try {
                String response = null;
                HttpClient1 hp = new HttpClient1();
                // call the server
                response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + otp + "|" + new_pass
                         + "|" + platform_type + "|" +
                        getResources().getString(R.string.app_verno), "ForgotPassword");

                return response;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String result) {
            //this method is by default called after doInBackground
            //In this method dismissing the dialog box and showing the respective response
            super.onPostExecute(result);
            try {
                myPd_bar.dismiss();
                if (result != null) {
                    // Success leads to the same Login navigation as ResetPassword. Failure shows
                    // only the message field, not the code. A null reply is not reported.
                    if (result.split("\\|")[0].equalsIgnoreCase("00")) {

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        ConstantDeclaration.showMessageDialog(EnterOTPResetPasswordActivity.this,
                                result.split("\\|").length > 1 ? result.split("\\|")[1] : result.split("\\|")[0]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
