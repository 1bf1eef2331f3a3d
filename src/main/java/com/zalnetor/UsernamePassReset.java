/*
 * Password-change screen: the Done click validates username, old and new password, then runs
 * ResetPasswordRequest, which sends a pipe-joined request through HttpClient1 in the background. A
 * reply whose first field is "1" sets the CGP preference, restarts Login on a cleared stack and
 * finishes this screen; any other reply is shown as a dialog. init loads the terminal and merchant
 * IDs those requests carry, and onActivityResult applies a similar success rule to a result
 * returned under request code 1.
 */
package com.zalnetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.SaveUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UsernamePassReset extends Activity implements
        View.OnClickListener {

    /**
     * Overwritten from the text fields on every Done click, before validation.
     */
    private String uname, oldpass, newpass;
    RelativeLayout mainLayout;
    private SharedPreferences preferences;
    private String key, location, terminal_id, merchant_id, device_no, SimSerialNo, IMEI;

    private static final String TAG = "SWIPEIT";
    /**
     * Parsed from a string resource in init; a non-numeric value throws NumberFormatException
     * during onCreate.
     */
    private int retriveServerPort;
    /**
     * Written by doInBackground and read by onPostExecute; AsyncTask runs the second after the
     * first, and null marks a failed call.
     */
    private String request_response;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_succesful_screen);

        Log.d(TAG, "UsenamePassReset Started");

        // Must run before the Done listener can fire, because the request takes terminal_id and
        // merchant_id from it.
        init();

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                uname = ((TextView) findViewById(R.id.Etuname)).getText().toString().trim();
                oldpass = ((TextView) findViewById(R.id.Etoldpass)).getText().toString().trim();
                newpass = ((TextView) findViewById(R.id.Etnewpass)).getText().toString().trim();

                // The first failing check shows its dialog and stops; equalsIgnoreCase means "Abc"
                // and "abc" are rejected as the same password.
                if (uname.isEmpty()) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "Username is missing");
                } else if (oldpass.isEmpty()) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "Old password is missing");
                } else if (newpass.isEmpty()) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "New password is missing");
                } else if (oldpass.equalsIgnoreCase(newpass)) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "Old password and new password cannot be same");
                } else if (newpass.contains("|")) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "Password cannot contain the | character");
                } else {
                    // Each valid click starts a new task holding copies of the current field
                    // values.
                    new ResetPasswordRequest(terminal_id, merchant_id, uname, oldpass, newpass, "mPOS", getResources().getString(R.string.app_verno)).execute();
                }
            }
        });


    }

    private void init() {
        retriveServerPort = Integer.parseInt(getResources().getString(
                R.string.string_port_request));

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        // Routes taps on the background to onClick, which hides the keyboard.
        mainLayout.setOnClickListener(this);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(UsernamePassReset.this);
        // Reads use a null default; a missing ID would be concatenated into the request as the
        // text "null".
        terminal_id = SaveUtils.getTerminalID("PREFERENCE", UsernamePassReset.this, "TERMINALID", null);
        merchant_id = SaveUtils.getMerchantID("PREFERENCE", UsernamePassReset.this, "MERCHANTID", null);
        device_no = SaveUtils.getDeviceNo("PREFERENCE", UsernamePassReset.this, "DEVICENO", null);


        key = preferences.getString("IEK", "");
        location = preferences.getString("location", "");
        Log.e("location", location);

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        SimSerialNo = tm.getSimSerialNumber();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String response = data.getStringExtra("result");
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {// if there is result
                    // Only the first character decides, so a result such as "1|..." counts as
                    // success.
                    String res = response
                            .substring(0, 1);
                    if (res.equalsIgnoreCase("1")) {

                        SharedPreferences.Editor editor = preferences.edit();
                        // Stores CGP and Mname before Login is opened.
                        editor.putString("CGP", "1");
                        editor.putString("Mname", "ITSL_MERCHANT");
                        editor.commit();
                        ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "Your Password has been changed,Please Relogin with your new Password");

                        Intent my = new Intent(getApplicationContext(),
                                Login.class);
                        // NEW_TASK with CLEAR_TOP removes activities above Login, and NO_HISTORY
                        // keeps Login off the back stack once left; finish() also closes this
                        // screen.
                        my.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        my.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(my);
                        UsernamePassReset.this.finish();
                    } else {
                        ConstantDeclaration.showMessageDialog(UsernamePassReset.this,"Username or password Incorrect!");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this,"Username or password Incorrect!");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboard(UsernamePassReset.this);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public class ResetPasswordRequest extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private CustomDialog myPd_bar;
        String terminal_id, merchant_id, user_name, old_password, new_password, platform_type, app_ver;

        public ResetPasswordRequest(String terminal_id, String merchant_id, String user_name, String old_password, String new_password, String platform_type, String app_ver) {
            this.terminal_id = terminal_id;
            this.merchant_id = merchant_id;
            this.user_name = user_name;
            this.old_password = old_password;
            this.new_password = new_password;
            this.platform_type = platform_type;
            this.app_ver = app_ver;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // onPreExecute already runs on the UI thread, so runOnUiThread executes this
                // immediately and the dialog exists before doInBackground starts.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        myPd_bar = new CustomDialog(UsernamePassReset.this, R.layout.layout_custom_progress);

                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    }
                });
            } catch (Exception fr) {

            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                HttpClient1 hp = new HttpClient1();
                // Logs only the identifiers and username, leaving out both passwords.
                Log.e("RESET PASS PARAMS: ", "> " + terminal_id + "|" + merchant_id + "|" + user_name);

                // Field order is terminal, merchant, username, old password, new password,
                // platform, then the constant "15"; "changePassword" is passed to HttpClient1 as a
                // separate argument.
                request_response = hp.getDataFromUrl(terminal_id + "|" + merchant_id + "|" + user_name + "|" + old_password + "|" + new_password + "|" + platform_type + "|" + "15", "changePassword");
                Log.e("RESET PASS Response: ", "> " + request_response);

            } catch (Exception ed) {
                Log.e(TAG, "changePassword request failed", ed);
                // Lets onPostExecute show the unreachable-server message instead of parsing.
                request_response = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            try {
                // The dialog is dismissed before parsing, so it closes even when the response is
                // malformed and the catch below swallows the error.
                myPd_bar.dismiss();

                if (request_response == null) {
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, "Unable to reach server, please try again");
                    return;
                }

                // split takes a regex, so the pipe is escaped; "1|OK" gives info[0] = "1", and an
                // empty reply gives [""], which falls to the else branch.
                String[] info = request_response.split("\\|");

                if (info[0].equalsIgnoreCase("1")) {
                    // Unlike onActivityResult, this path writes only CGP, using the base context's
                    // default preferences.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CGP", "1");
                    editor.commit();
                    Intent my = new Intent(getApplicationContext(),
                            Login.class);
                    my.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    my.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(my);
                    UsernamePassReset.this.finish();
                }else {
                    // Any non-"1" status shows the whole raw reply text to the user.
                    ConstantDeclaration.showMessageDialog(UsernamePassReset.this, request_response);
                }
            } catch (Exception exx) {
            }
        }
    }
}
