/*
 * Walks the app from its launcher activity as a user would, screen by screen. Each pass either
 * builds the activity just started, settles the main looper, saves a capture and performs that
 * screen's user actions, or, when nothing new was started, returns to the caller. A stack of
 * calling screens plus a map of the intent each screen was built from lets a closed screen's
 * result be delivered back. The tour ends at Receipt; it then clears the card property, stops the
 * card reader polling and prints the printer file.
 */
package com.zalnetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.telrero.SwingCardActivity;
import com.telrero.device.myCardReaderHelper;
import com.telrero.service.OtherDetectCard;
import com.telrero.view.ConsumeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): launches Start as the launcher would, follows each activity the
 * app starts, does what a user would (set-up, log-in, a 100.00 sale by swipe and PIN, both receipt
 * copies printed), and saves each screen shown as a PNG in target/screens with its visible texts printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour extends AppTest {
    /**
     * Relative to the working directory; created at the start of tour.
     */
    private final File dir = new File("target/screens");
    /**
     * Counter that gives each capture a two-digit prefix, so the files sort in the order they were
     * taken.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        dir.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first activity matching MAIN and LAUNCHER for this package is the entry point.
        // setClassName makes the query intent explicit so its component can be loaded by name.
        Intent next = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // callers holds the screens that led to the current one, most recent on top. startedBy
        // keeps each screen's intent, which receiveResult needs as the request it answers.
        Deque<Activity> callers = new ArrayDeque<>();
        Map<Activity, Intent> startedBy = new HashMap<>();
        Activity screen = null;
        try {
            // Runs while something new was started or a screen is still current. It exits by break
            // when the caller stack is empty, the caller is finishing, or Receipt starts nothing
            // further.
            while (next != null || screen != null) {
                if (next != null) {
                    // the screen the app started
                    if (screen != null) {
                        // The current screen becomes a caller before it is replaced, so its result
                        // can be returned to it later.
                        callers.push(screen);
                    }
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    startedBy.put(screen, next);
                    settle();
                    save(screen);
                    act(screen);
                } else {
                    // the screen closed: its result goes back to the screen that asked for it
                    Activity closed = screen;
                    // Nothing new was started, so the current screen is treated as closed and its
                    // caller becomes current again. An empty stack or a finishing caller ends the
                    // tour.
                    screen = callers.isEmpty() ? null : callers.pop();
                    if (screen == null || screen.isFinishing()) {
                        break;
                    }
                    shadowOf(screen).receiveResult(startedBy.get(closed), shadowOf(closed).getResultCode(),
                            shadowOf(closed).getResultIntent());
                }
                // Polls up to 300 times until something is started or the screen finishes. Each
                // attempt advances looper time by 200 ms and sleeps 50 ms of real time, so a
                // screen is given at most 60 s of looper time.
                next = shadowOf(screen).getNextStartedActivity();
                for (int i = 0; next == null && !screen.isFinishing() && i < 300; i++) {
                    settle();
                    next = shadowOf(screen).getNextStartedActivity();
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog left open by this screen after it has acted is captured as an extra
                // image.
                if (dialog != null && dialog.isShowing() && ownedBy(dialog, screen)) {
                    save(screen);
                }
                // Receipt is the last stop; once it starts nothing, the tour is over.
                if (next == null && screen instanceof Receipt) {
                    break;
                }
            }
        } finally {
            // Runs even when the tour fails, so the card property and the reader polling do not
            // carry over into other tests.
            System.clearProperty("terminal.card");
            myCardReaderHelper.getInstance().stopPolling();
        }
        // printer is the file AppTest exposes for printed output; it is shown as UTF-8 after the
        // run.
        System.out.println("== printed\n" + new String(Files.readAllBytes(printer.toPath()), "UTF-8"));
    }

    /** What a user does on each screen; other screens are only looked at. */
    private void act(Activity screen) {
        // The search fills the merchant ID and then disables its field. Waiting for that ensures
        // Done is pressed with the found ID already in place.
        if (screen instanceof Prefs) {
            type(screen, R.id.etdTerminalID, "10000001");
            click(screen, R.id.ivSearch);
            waitUntil(() -> !screen.findViewById(R.id.etdEnterMerchantID).isEnabled());
            save(screen);
            click(screen, R.id.BPrefDone);
        } else if (screen instanceof UsernamePassReset) {
            type(screen, R.id.Etuname, "10000001");
            type(screen, R.id.Etoldpass, "111");
            type(screen, R.id.Etnewpass, "Tour@111");
            save(screen);
            click(screen, R.id.done);
        } else if (screen instanceof Login) {
            // loadkyes_btn is pressed before the password is typed and Login is pressed.
            click(screen, R.id.loadkyes_btn);
            type(screen, R.id.EPass, "Tour@111");
            save(screen);
            click(screen, R.id.BLogin);
        } else if (screen instanceof HomeScreen) {
            ExpandableListView drawer = screen.findViewById(R.id.lvDrawer);
            // Clicks the first entry of the drawer list, at position 0.
            drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        } else if (screen instanceof Sale) {
            type(screen, R.id.EtvAmnt, "100.00");
            save(screen);
            click(screen, R.id.BSubmit);
        } else if (screen instanceof SwingCardActivity) {
            // Android starts the card screen's detect service; the customer swipes a card
            Robolectric.buildService(OtherDetectCard.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // The swipe data file is named through this property only after the detect service has
            // been created and started. tour's finally block clears it again.
            System.setProperty("terminal.card", getClass().getResource("/cards/swipe.properties").getPath());
        } else if (screen instanceof ConsumeActivity) {
            type(screen, R.id.edtPin, "1234");
            save(screen);
            click(screen, R.id.btnPinOk);
        } else if (screen instanceof SendReceiptToCustomer) {
            click(screen, R.id.btnNo);
        } else if (screen instanceof Receipt) {
            // The latest dialog here is Receipt's print dialog. Submit is pressed, then Cancel,
            // and the tour waits for Receipt to finish so the main loop can stop there.
            Dialog print = ShadowDialog.getLatestDialog();
            save(screen);
            print.findViewById(R.id.btnSubmit).performClick();
            print.findViewById(R.id.btnCancel).performClick();
            waitUntil(screen::isFinishing);
        }
    }

    /**
     * Advances the main looper's clock by 200 ms, then sleeps 50 ms of real time so background
     * threads can post their results.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void save(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If a showing dialog belongs to this screen, it is drawn separately; otherwise root is
        // the screen's own decor view and only one file is written.
        View root = dialog != null && dialog.isShowing() && ownedBy(dialog, screen)
                ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        // For example, a third capture taken on Login is named 03-Login, and its dialog image
        // 03-Login-dialog.png.
        String name = String.format("%02d-%s", ++shot, screen.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The screen itself is always drawn; the dialog gets a second file only when root
            // differs from the screen's decor view.
            draw(screen.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
            if (root != screen.getWindow().getDecorView()) {
                try (FileOutputStream d = new FileOutputStream(new File(dir, name + "-dialog.png"))) {
                    draw(root).compress(Bitmap.CompressFormat.PNG, 100, d);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Texts of the screen, then of the dialog if it was drawn, go to standard output under the
        // same name as the images.
        System.out.println("== " + name + "\n" + texts(screen.getWindow().getDecorView())
                + (root != screen.getWindow().getDecorView() ? "\n-- dialog:\n" + texts(root) : ""));
    }

    /** Whether the dialog was opened on this screen. */
    private static boolean ownedBy(Dialog dialog, Activity screen) {
        // Unwraps base contexts from the dialog's context until it reaches the screen or a context
        // that is not a ContextWrapper. Only the first case counts as owned.
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && c != screen) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == screen;
    }

    private static Bitmap draw(View root) {
        // Both sides are at least 1, since createBitmap rejects a zero size such as a view that
        // was never laid out reports.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }
}
