/*
 * Builds Start through Robolectric and checks where it sends the user. With nothing stored it goes
 * to Prefs. With a merchant name stored it goes to UsernamePassReset. With CGP also set to "1" it
 * goes to Login. A forced app version and a missing network both keep the user on Start with a
 * dialog and start nothing.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start: the version gate, then routing by the stored settings. */
public class StartTest extends AppTest {

    /**
     * Returns the next activity Start asked to launch, via the AppTest helper.
     */
    private Intent routeFrom(Start start) {
        return nextStarted(start);
    }

    @Test
    public void acceptedVersionRoutesByStoredSettings() {
        Context app = RuntimeEnvironment.getApplication();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(Prefs.class.getName(), routeFrom(start).getComponent().getClassName());

        // Preferences accumulate within the test, so each step adds one key on top of those before
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Mname", "Shop").commit();
        start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(UsernamePassReset.class.getName(), routeFrom(start).getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CGP", "1").commit();
        start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(Login.class.getName(), routeFrom(start).getComponent().getClassName());
    }

    @Test
    public void forcedVersionShowsTheUpdateDialog() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // The routing started during setup is consumed first, so the later null check only sees
        // what the version task might start.
        routeFrom(start);
        // checkAppVersion is an inner class of Start, hence the start.new form; running it with
        // this version string is expected to show the update dialog.
        start.new checkAppVersion("1.0.13").execute();
        assertTrue(waitForDialogText("Message").length() > 0);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsAMessageAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device report no connection before Start is
        // built.
        shadowOf(cm).setActiveNetworkInfo(null);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitForDialogText("No Internet Connection");
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
