/*
 * Gathers app-wide helpers: server addresses built from host(), an email check, modal message
 * dialogs, clearing of saved user data, a nine-digit number generator, keyboard hiding, a compact
 * timestamp format, and an account-type picker dialog backed by CustomAccountAdapter. The address
 * fields are static initialisers that call host() when the class first loads, so the application
 * instance returned by LoyaltyApplication.getInstance must already exist by then. Everything is
 * static except selectOption and the two fields it uses, which need an instance.
 */
package com.selneno.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.zalnetor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstantDeclaration {

    /**
     * Evaluated once when the class loads, so these addresses keep the host and port read at that
     * moment for the life of the process.
     */
    public static String url = host() + "/WebAPI/FrmMerchantPrepaidAPI.aspx";
    public static String url_REWARD_NEW = host() + "/webapi/RewardAPI.aspx";
    public static String Url = host() + "/webapi/FrmWebApi.aspx";
    public static String support_url = host() + "/userguide.html";
    public static String GUID = "00000000-0000-0000-0000-000000000000";
    public static String app_build_name = "DEV-OnGo";

    /**
     * Scheme, host and port of the payment host, from R.string.string_ip and
     * R.string.string_port_http: every fixed address of the app keeps only its path.
     */
    public static String host() {
        Context context = LoyaltyApplication.getInstance();
        return "https://" + context.getString(R.string.string_ip) + ":" + context.getString(R.string.string_port_http);
    }

    public static boolean isValid(String email) {
        String match = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches()
                ? true
                : false;
    }

    /**
     * Shows a dialog that back and outside taps cannot close, with the message as a centred black
     * text view; the ok button is the only way out and just dismisses it. mContext must be able to
     * host a dialog window, as an activity can.
     */
    public static void showMessageDialog(final Context mContext, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        // setPadding takes raw pixels, so the 28 pixel top gap looks smaller on denser screens,
        // while setTextSize(14) below is in scaled pixels.
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(14);
        builder.setView(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (message.equals("User Already Available!")) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same dialog as showMessageDialog, but ok also finishes the screen that showed it, so
     * mContext must be an Activity; any other context fails the cast when the button is tapped.
     */
    public static void showCancelMessageDialog(final Context mContext,
                                               final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#000000"));
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(14);
        builder.setView(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity) mContext).finish();
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Passes null for every stored profile, card, balance and password key in the PREFERENCE store
     * and false for LOGIN. The key strings must match the ones used when these values were saved.
     */
    public static void ClearUserSavedData(Context mContext) {
        SaveUtils.saveTransKey("PREFERENCE", mContext, "TRANSACTION_KEY", null);
        SaveUtils.saveUserFirstname("PREFERENCE", mContext, "FIRST_NAME", null);
        SaveUtils.saveUserLastName("PREFERENCE", mContext, "LAST_NAME", null);
        SaveUtils.saveUserDOB("PREFERENCE", mContext, "DOB", null);
        SaveUtils.saveUserEmailId("PREFERENCE", mContext, "EMAIL_ID", null);
        SaveUtils.saveUserCustomerId("PREFERENCE", mContext, "CUSTOMER_ID",
                null);
        SaveUtils.saveUserBalance("PREFERENCE", mContext, "BALANCE", null);
        SaveUtils.saveUserCardNumber("PREFERENCE", mContext, "CARD_NUMBER",
                null);
        SaveUtils.saveUserExpiryDate("PREFERENCE", mContext, "EXPIRY_DATE",
                null);
        SaveUtils.saveUserMobileNumber("PREFERENCE", mContext, "MOBILE_NUMBER",
                null);
        SaveUtils
                .saveUserPassword("PREFERENCE", mContext, "USER_PASSWORD", null);
        SaveUtils
                .saveLoginSessionPref("PREFERENCE", mContext, "LOGIN", false);
    }


    /**
     * Scales the nanosecond clock by a random factor below 1000 and keeps the first nine decimal
     * characters, so the result fits in an int. Example: a clock of 123456789012345 times 2.5
     * gives 308641972530862, cut to 308641972. A product above the long range saturates to
     * Long.MAX_VALUE in the cast, giving 922337203; a product shorter than nine characters makes
     * substring throw.
     */
    public static int generateNumber() {
        long number = System.nanoTime();
        double randomFactor = Math.random() * 1000;
        number = (long) (number * randomFactor);
        String digits = number + "";
        digits = digits.substring(0, 9);
        int result = Integer.parseInt(digits);
        System.out.println(result);
        return result;
    }


    /**
     * With an activity, hides the keyboard tied to its decor view's window token. Other contexts
     * have no window to name, so it falls back to toggleSoftInput, which toggles the keyboard
     * rather than only hiding it.
     */
    public static void hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mContext instanceof Activity) {
            View view = ((Activity) mContext).getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }


    /**
     * Uses the window of the focused view; when nothing has focus getCurrentFocus returns null,
     * the resulting exception is caught and printed, and the keyboard stays as it is.
     */
    public static void hideKeyboardDirect(Activity mContext) {

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shared instance using the device time zone; SS prints milliseconds with at least two digits,
     * so output is 14 characters below 100 ms and 15 from 100 ms up. SimpleDateFormat is not
     * thread-safe, so calls must not overlap across threads.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("ddMMyyHHmmssSS");

    public static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }
        return DATE_TIME_FORMAT.format(date);
    }

    public static String STR_TC = "";
    public static boolean IS_STR_TC_SET = false;

    /**
     * Entries listed by selectOption; the tapped one is stored in selectedOption.
     */
    String arrayOfIdentifier[] = {"Current", "Saving"};
    String selectedOption;

    /**
     * Builds a title-less dialog that ignores outside taps, lists arrayOfIdentifier through
     * CustomAccountAdapter, and on a tap records the chosen entry and closes. The cancel icon is
     * hidden, so its listener only matters if that visibility changes.
     */
    private void selectOption(Context mContext) {

        final Dialog optionDialog = new Dialog(mContext);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_operator_circle_slection);
        optionDialog.setCanceledOnTouchOutside(false);
        TextView identifierDialogTitle = (TextView) optionDialog.findViewById(R.id.identifierDialogTitle);
        identifierDialogTitle.setText("Select Account");
        ImageView identifierCancelDialog = (ImageView) optionDialog.findViewById(R.id.identifierCancelDialog);
        identifierCancelDialog.setVisibility(View.GONE);

        identifierCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        ListView listOfIdentifier = (ListView) optionDialog.findViewById(R.id.listOfIdentifier);
        CustomAccountAdapter customAccountAdapter = new CustomAccountAdapter(mContext, arrayOfIdentifier);
        listOfIdentifier.setAdapter(customAccountAdapter);


        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the adapter's getItem, the array entry itself, so this
                // yields the account type text.
                selectedOption = adapterView.getItemAtPosition(i).toString();
                Log.e("ACCOUNT", "" + selectedOption);
                optionDialog.dismiss();
            }
        });

        optionDialog.show();

    }

    /**
     * Turns a string array into one account_item_view row per element; it keeps the array
     * reference passed in, so changes to that array appear after notifyDataSetChanged.
     */
    public static class CustomAccountAdapter extends BaseAdapter {

        String[] transationsList;
        Context mContext;

        public CustomAccountAdapter(Context mContext, String[] transationList) {
            this.transationsList = transationList;
            this.mContext = mContext;
        }


        @Override
        public int getCount() {
            return transationsList.length;
        }

        @Override
        public Object getItem(int position) {
            return transationsList[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay tied to array order.
            return position;
        }

        private class ViewHolder {
            TextView txtAccount;
        }

        /**
         * Inflates a row only when the list offers none to recycle and keeps its TextView in a
         * ViewHolder tag; recycled rows reuse that tag instead of calling findViewById again, and
         * either way the text is reset from the array so no stale entry shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.account_item_view, null);
                holder = new ViewHolder();
                holder.txtAccount = (TextView) convertView
                        .findViewById(R.id.txtAccount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.txtAccount.setText("" + transationsList[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

}
