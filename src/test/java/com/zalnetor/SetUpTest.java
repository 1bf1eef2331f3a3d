/*
 * Drives the terminal registration screen and the forced password change through the helpers
 * inherited from AppTest: launch, type, click, waitUntil, nextStarted and waitForDialogText. Each
 * test then checks which screen was started next and what was written. Values land in two stores:
 * the default shared preferences, and the "PREFERENCE" store read back through SaveUtils.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velneza.functions.SaveUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Terminal registration (Prefs) and the forced password change (UsernamePassReset). */
public class SetUpTest extends AppTest {

    /**
     * Launches a fresh Prefs and fills both IDs plus a fixed location and city. An empty mid
     * leaves the merchant field blank so the search can fill it.
     */
    private Prefs fill(String tid, String mid) {
        Prefs prefs = launch(Prefs.class, new Intent());
        type(prefs, R.id.etdTerminalID, tid);
        type(prefs, R.id.etdEnterMerchantID, mid);
        type(prefs, R.id.etdEnterLocation, "FC Road");
        type(prefs, R.id.etdEnterCity, "Pune");
        return prefs;
    }

    @Test
    public void searchThenRegisterStoresTheTerminal() {
        // The merchant ID is left empty on purpose. The search on the terminal ID should fill in
        // the 15-digit merchant ID and then disable that field, which the next assertion checks.
        Prefs prefs = fill("10000001", "");
        click(prefs, R.id.ivSearch);
        waitUntil(() -> "100000000000001".equals(text(prefs, R.id.etdEnterMerchantID)));
        assertFalse(prefs.findViewById(R.id.etdEnterMerchantID).isEnabled());
        click(prefs, R.id.BPrefDone);

        // A successful registration writes the same terminal and merchant values to both the
        // default preferences and the PREFERENCE store, so both are read back.
        assertEquals(UsernamePassReset.class.getName(), nextStarted(prefs).getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Test Merchant One", defaults.getString("Mname", null));
        assertEquals("10000001", defaults.getString("PTid", null));
        assertEquals("10000001", SaveUtils.getTerminalID("PREFERENCE", app, "TERMINALID", null));
        assertEquals("100000000000001", SaveUtils.getMerchantID("PREFERENCE", app, "MERCHANTID", null));
        assertEquals("Test Merchant One", SaveUtils.getMerchantName("PREFERENCE", app, "MERCHANTNAME", null));
    }

    @Test
    public void wrongLengthsAndUnknownTerminalsAreRefused() {
        // The first attempt uses a 7-digit terminal ID, one short of the 8 digits used elsewhere,
        // and is refused as invalid. The second attempt has the right lengths but a merchant ID
        // that does not match the terminal.
        Prefs prefs = fill("1000001", "100000000000001");
        click(prefs, R.id.BPrefDone);
        waitForDialogText("Fields Are Invalid");

        prefs = fill("10000001", "100000000000009");
        click(prefs, R.id.BPrefDone);
        waitForDialogText("Merchant ID does not match");
        // Neither refusal may start another screen.
        assertNull(shadowOf(prefs).getNextStartedActivity());
    }

    @Test
    public void cancelClearsTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // A stored merchant name stands for an existing registration. Cancel must close the screen
        // and leave that key unset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Mname", "Shop").commit();
        Prefs prefs = launch(Prefs.class, new Intent());
        click(prefs, R.id.BPrefCancel);
        assertTrue(prefs.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("Mname", null));
    }

    @Test
    public void forcedPasswordChangeLeadsToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // The registration is stored first so the reset screen has a terminal and merchant to
        // check the user against.
        SaveUtils.saveTerminalID("PREFERENCE", app, "TERMINALID", "10000004");
        SaveUtils.saveMerchantID("PREFERENCE", app, "MERCHANTID", "100000000000004");
        UsernamePassReset reset = launch(UsernamePassReset.class, new Intent());
        type(reset, R.id.Etuname, "10000004");
        type(reset, R.id.Etoldpass, "wrong");
        type(reset, R.id.Etnewpass, "New@4444");
        click(reset, R.id.done);
        // A wrong old password only raises a dialog. Retyping just the old password then succeeds,
        // with the user and new password still in their fields.
        waitForDialogText("Old password");

        type(reset, R.id.Etoldpass, "111");
        click(reset, R.id.done);
        assertEquals(Login.class.getName(), nextStarted(reset).getComponent().getClassName());
        // CGP becomes "1" after the change; StartTest shows that this value makes Start route to
        // Login instead of the reset screen.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("CGP", null));
    }
}
