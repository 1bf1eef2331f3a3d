/*
 * Static helpers for the Bharat QR screens. The dialog and padding helpers only forward to the
 * app's own functions, while hideSoftKeyboard closes the soft keyboard of whichever view currently
 * has focus.
 */
package com.zalnetor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selneno.utils.ConstantDeclaration;
import com.velneza.functions.BasicFunctions;

/**
 * Small helpers of the Bharat QR screens; the message dialog and the padding are the app's own
 * (ConstantDeclaration, BasicFunctions).
 */
public class MvisaUtilsCommonMethods {

    public static void showMessageDialog(Activity activity, String message) {
        ConstantDeclaration.showMessageDialog(activity, message);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static String PaddString(String s, String pad, int len, boolean left) {
        return BasicFunctions.PaddString(s, pad, len, left);
    }
}
