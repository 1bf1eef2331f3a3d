/*
 * Runs as the launch screen: it asks the server whether this app version may run, then opens
 * setup, password reset or login depending on saved preferences. onCreate picks a logo from the
 * last saved terminal ID and, when a connection exists, starts checkAppVersion. That task writes
 * request_response and reply on this activity, and its onPostExecute calls doThis, shows a
 * force-update dialog or shows a message. doThis reads preferences through init, schedules the
 * repeating MyServices alarm and starts the next screen, finishing this one.
 */
package com.zalnetor;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;
import com.velneza.functions.SaveUtils;

import java.io.File;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Start extends Activity implements View.OnClickListener {


    private Context context;
    private String merchant_name;
    private String CGP, terminal_id, merchant_id;

    private static String TAG = "Zalnetor";

    View footerLayout;
    String request_response, reply[];

    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_TASKS

    };
    private boolean sentToSettings = false;

    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private SharedPreferences permissionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        // The footer is hidden here and again in every branch below; only the logo changes with
        // the saved terminal ID.
        View footerLayout = findViewById(R.id.footerLayout);
        footerLayout.setVisibility(View.GONE);
        ImageView ivIndiatransact = (ImageView) findViewById(R.id.ivIndiatransact);

        // A missing LAST_TID keeps the layout's logo. An ID containing "IB" or "RA" swaps in a
        // bank logo, and "IB" is tested first, so an ID holding both gets the "IB" logo.
        if (SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null) == null) {
            footerLayout.setVisibility(View.GONE);
        } else if (SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null).contains("IB")) {
            footerLayout.setVisibility(View.GONE);
            ivIndiatransact.setBackgroundResource(R.drawable.img_indusind_bank_logo);
        } else if (SaveUtils.getTID("PREFERENCE", this, "LAST_TID", null).contains("RA")) {
            footerLayout.setVisibility(View.GONE);
            ivIndiatransact.setBackgroundResource(R.drawable.img_ratnakar_bank_logo);
        } else {
            footerLayout.setVisibility(View.GONE);
        }

        // Without a connection the version check never starts, so doThis is never reached and the
        // splash stays open behind the dialog.
        if (BasicFunctions.isInternetAvailable(this)) {
            new checkAppVersion(getResources().getString(R.string.app_verno1)).execute();
        } else {
            ConstantDeclaration.showMessageDialog(Start.this, "No Internet Connection");
        }
    }

    /**
     * Reached only after an accepted version check or a dismissed optional update. init must run
     * first because the branches read merchant_name and CGP. No saved "Mname" goes to Prefs;
     * otherwise a CGP of "0", which is also the default when none is saved, goes to
     * UsernamePassReset; anything else goes to Login. Each branch finishes this activity so Back
     * does not return to the splash.
     */
    private void doThis() {
        init();
        StartSending();
        Log.d(TAG, "Merchant Name:" + merchant_name);
        if (merchant_name == null) {
            Intent i = new Intent(getApplicationContext(), Prefs.class);
            startActivity(i);
            finish();
        } else if (CGP.equalsIgnoreCase("0")) {
            Intent i = new Intent(getApplicationContext(), UsernamePassReset.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), Login.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * merchant_name defaults to null rather than a placeholder, so doThis can tell an unconfigured
     * device apart from a configured one.
     */
    private void init() {
        context = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        terminal_id = prefs.getString("PTid", "Not Set");
        merchant_id = prefs.getString("PMid", "Not Set");
        merchant_name = prefs.getString("Mname", null);
        CGP = prefs.getString("CGP", "0");

        Log.d(TAG, "terminal id:" + terminal_id + "\nmerchant id:" + merchant_id + "\nmerchant name:" + merchant_name
                + "\nCGP:" + CGP);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    public boolean SuperUserMethod() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts MyServices now and then every 60,000 ms (1 * 60 * 1000), waking the device because
     * the alarm is RTC_WAKEUP. Every launch builds the same PendingIntent (request code 0,
     * FLAG_UPDATE_CURRENT), so AlarmManager replaces the earlier alarm instead of adding another.
     */
    private void StartSending() {
        Intent myIntent = new Intent(Start.this, MyServices.class);
        PendingIntent pendingIntent = PendingIntent.getService(Start.this, 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1 * 60 * 1000, pendingIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Background version check. It stores the raw reply in the activity's request_response and
     * reply fields instead of returning it, and onPostExecute reads them back on the UI thread.
     */
    public class checkAppVersion extends AsyncTask<Void, Void, Void> {
        private ProgressDialog myPd_bar;
        String app_ver;

        public checkAppVersion(String app_ver) {
            this.app_ver = app_ver;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                HttpClient1 hp = new HttpClient1();
                Log.e("startUpdate PARAMS: ", "> " + app_ver);
                request_response = hp.getDataFromUrl(app_ver, "CheckAppVersion");       // Call Of API
                Log.e("startUpdate Response: ", "> " + request_response);

            } catch (Exception exe) {
                // Any failure becomes this sentinel text, which onPostExecute tests before looking
                // at response codes.
                request_response = "No Response From Server";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The pipe is escaped because split takes a regular expression. For "01|New version
            // available", reply[0] is "01" and reply[1] is the toast text.
            reply = request_response.split("\\|");
            try {
                // "00" continues; "01" shows reply[1] as a toast and continues; "12345" opens the
                // force-update dialog; "99" shows reply[1] in a dialog. Any other code does
                // nothing, leaving the splash shown. A reply with no second field makes reply[1]
                // throw for the last three codes, and the catch only logs it.
                if (request_response.equalsIgnoreCase("No Response From Server")) {
                    ConstantDeclaration.showMessageDialog(Start.this, "No Response from Server");
                } else if (reply[0].equalsIgnoreCase("00")) {
                    doThis();
                } else if (reply[0].equalsIgnoreCase("01")) {
                    Toast.makeText(Start.this, "" + reply[1], Toast.LENGTH_LONG).show();
                    doThis();
                } else if (reply[0].equalsIgnoreCase("12345")) {
                    showForceUpdate(reply[1], "ForceUpdate");
                } else if (reply[0].equalsIgnoreCase("99")) {
                    showMessageDialog(Start.this, reply[1]);
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    }

    /**
     * CallFrom selects the behaviour: "ForceUpdate" sends the user to the store or closes the
     * activity, while "Optional" lets the user continue to doThis. The only caller here passes
     * "ForceUpdate".
     */
    public void showForceUpdate(String result, String CallFrom) {
        final Dialog dialog2 = new Dialog(Start.this);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.dialog_update);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog2.getWindow();
        lp.copyFrom(window.getAttributes());
        // Copying the window's attributes and then setting WRAP_CONTENT sizes the dialog to its
        // layout instead of the theme's default width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        // A touch outside must not dismiss a forced update, which would leave the splash with no
        // way forward.
        dialog2.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) dialog2.findViewById(R.id.txtMainTitle);
        TextView textMessage = (TextView) dialog2.findViewById(R.id.txtWithdrawMoney);
        TextView txtSuccessorFail = (TextView) dialog2.findViewById(R.id.txtSuccessorFail);
        dialogTitle.setText("Message");
        textMessage.setText(result);

        ImageView dialogCancel = (ImageView) dialog2.findViewById(R.id.cancelDialogView);
        Button btnOkay = (Button) dialog2.findViewById(R.id.btnSubmit);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CallFrom.equalsIgnoreCase("ForceUpdate")) {
                    dialog2.dismiss();
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // Opens the store app for this package. When nothing handles the market:
                        // scheme, the catch falls back to the store's web page, and the activity
                        // finishes in either case.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                } else if (CallFrom.equalsIgnoreCase("Optional")) {
                    dialog2.dismiss();
                    doThis();
                }
            }
        });

        // The close icon and the cancel button follow one rule: an optional update continues to
        // the next screen, and a forced one closes this activity.
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog2.dismiss();
                if (CallFrom.equalsIgnoreCase("Optional")) {
                    doThis();
                } else if (CallFrom.equalsIgnoreCase("ForceUpdate")) {
                    finish();
                }
            }
        });

        Button btnCancel = (Button) dialog2.findViewById(R.id.btnCancel);

        // An optional update offers only OK and the close icon; the cancel button appears only for
        // a forced update.
        if (CallFrom.equalsIgnoreCase("Optional")) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog2.dismiss();
                if (CallFrom.equalsIgnoreCase("Optional")) {
                    doThis();
                } else if (CallFrom.equalsIgnoreCase("ForceUpdate")) {
                    finish();
                }
            }
        });

        dialog2.show();
    }


    /**
     * The dialog is non-cancelable, so OK is the only way out. Only the exact text "User Already
     * Available!" closes the activity; any other message just dismisses, and the splash stays
     * open.
     */
    void showMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (message.equals("User Already Available!")) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
