package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

import com.repository.model.EnumTransactionList;
import com.telrero.SwingCardActivity;
import com.telrero.device.myCardReaderHelper;
import com.telrero.service.OtherDetectCard;
import com.telrero.view.ConsumeActivity;
import com.velneza.functions.SaveUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the back-end stand-in on loopback, the terminal (card reader and
 * printer stand-ins), log-in, the main menu, the card screen, the receipt and small UI helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The terminal most tests log in on, and its merchant. */
    static final String TID = "10000002", MID = "100000000000002";
    /** The file the printer prints into, one for each test class. */
    final File printer = new File("target/printer-" + getClass().getSimpleName() + ".txt");
    private ServiceController<OtherDetectCard> detectCard;

    @Before
    public void startBackend() {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** No card in the reader, a reply to every request, and an empty printer file. */
    @Before
    public void cleanTerminal() {
        System.clearProperty("backend.noReply");
        System.clearProperty("terminal.card");
        System.setProperty("terminal.printer", printer.getPath());
        printer.delete();
    }

    /** Takes the card out of the reader and stops the card screen's detect service. */
    @After
    public void removeCard() {
        System.clearProperty("terminal.card");
        myCardReaderHelper.getInstance().stopPolling();
        if (detectCard != null) {
            detectCard.destroy();
            detectCard = null;
        }
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start the given screen and returns that intent. */
    static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent next = nextStarted(activity);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for a shown dialog whose texts contain the given text, and returns its texts. */
    static String waitForDialogText(String text) {
        String[] seen = new String[1];
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (seen[0] = texts(d.getWindow().getDecorView())).contains(text);
        });
        return seen[0];
    }

    /** All visible texts under a view, one per line. */
    static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            out.add(t.length() > 0 ? t.toString() : "[" + ((TextView) v).getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The text of a text view of the activity. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Stores the terminal's ids as set-up does and opens the Login screen. */
    static Login loginAs(String tid, String mid) {
        Context app = RuntimeEnvironment.getApplication();
        SaveUtils.saveTerminalID("PREFERENCE", app, "TERMINALID", tid);
        SaveUtils.saveMerchantID("PREFERENCE", app, "MERCHANTID", mid);
        return launch(Login.class, new Intent());
    }

    /** Logs in through the Login screen and returns the main menu's intent. */
    static Intent logIn(String tid, String mid, String password) {
        return logIn(loginAs(tid, mid), password);
    }

    /** Logs in through the Login screen with the PIN pad's test keys loaded; returns the main menu's intent. */
    static Intent logInWithKeys(String tid, String mid, String password) {
        Login login = loginAs(tid, mid);
        click(login, R.id.loadkyes_btn);
        return logIn(login, password);
    }

    /** Types the password on the Login screen, logs in and returns the main menu's intent. */
    private static Intent logIn(Login login, String password) {
        type(login, R.id.EPass, password);
        click(login, R.id.BLogin);
        return nextStarted(login);
    }

    /** The main menu of terminal TID, logged in with the PIN pad's test keys loaded. */
    static HomeScreen home() {
        return launch(HomeScreen.class, logInWithKeys(TID, MID, "Pass@123"));
    }

    /** Opens an entry of the main menu, as HomeScreen.open names it, and the screen it starts. */
    static <T extends Activity> T fromMenu(HomeScreen home, String entry, Class<T> type) {
        home.open(entry);
        return launch(type, nextStarted(home));
    }

    /** Picks an entry of the main menu's drawer (0 is Sale, 2 Cash at POS). */
    static void pickFromDrawer(HomeScreen home, int position) {
        ExpandableListView drawer = home.findViewById(R.id.lvDrawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
    }

    /** Opens Sale, the main menu's first drawer entry. */
    static Sale saleFromMenu(HomeScreen home) {
        pickFromDrawer(home, 0);
        return launch(Sale.class, nextStarted(home));
    }

    /** Picks an entry of the main menu's options menu (screens that no drawer entry names). */
    static void pickFromOptionsMenu(HomeScreen home, String title) {
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findMenuItem(title));
    }

    /** Opens the screen of a main-menu options item. */
    static <T extends Activity> T fromOptions(HomeScreen home, String title, Class<T> type) {
        pickFromOptionsMenu(home, title);
        return launch(type, nextStarted(home));
    }

    /**
     * Opens the card screen of the intent with its detect service, presents the card
     * (src/test/resources/cards/CARD.properties) and types the PIN if one is given.
     */
    SwingCardActivity presentCard(Intent forCard, String card, String pin) {
        SwingCardActivity reader = launch(SwingCardActivity.class, forCard);
        detectCard = Robolectric.buildService(OtherDetectCard.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        System.setProperty("terminal.card", getClass().getResource("/cards/" + card + ".properties").getPath());
        if (pin != null) {
            Intent pinScreen = nextStarted(reader);
            ConsumeActivity pad = launch(ConsumeActivity.class, pinScreen);
            type(pad, R.id.edtPin, pin);
            click(pad, R.id.btnPinOk);
            shadowOf(reader).receiveResult(pinScreen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        }
        return reader;
    }

    /** Waits for the card screen to finish, hands its result back to the screen that opened it, and returns it. */
    static Intent cardResult(Activity caller, Intent forCard, SwingCardActivity reader) {
        waitUntil(reader::isFinishing);
        Intent result = shadowOf(reader).getResultIntent();
        shadowOf(caller).receiveResult(forCard, shadowOf(reader).getResultCode(), result);
        return result;
    }

    /**
     * Presents the card to the card screen the activity opened for callFrom (null: no CallFrom),
     * types the PIN if one is given, and returns the result handed back.
     */
    Intent readCard(Activity caller, EnumTransactionList callFrom, String card, String pin) {
        Intent forCard = nextStarted(caller, SwingCardActivity.class);
        assertEquals(callFrom == null ? -1 : callFrom.ordinal(), forCard.getIntExtra("CallFrom", -1));
        return cardResult(caller, forCard, presentCard(forCard, card, pin));
    }

    /** Answers No to the offer to send the receipt (the intent of SendReceiptToCustomer) and opens the receipt. */
    static Receipt receiptScreen(Intent offer) {
        SendReceiptToCustomer send = launch(SendReceiptToCustomer.class, offer);
        click(send, R.id.btnNo);
        return launch(Receipt.class, nextStarted(send));
    }

    /** Opens the receipt as receiptScreen does, then asks its print dialog for both copies. */
    static Receipt printBothCopies(Intent offer) {
        Receipt receipt = receiptScreen(offer);
        Dialog print = ShadowDialog.getLatestDialog();
        print.findViewById(R.id.btnSubmit).performClick();
        print.findViewById(R.id.btnCancel).performClick();
        return receipt;
    }

    /** What the printer has printed in this test so far. */
    String printed() {
        try {
            return new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
