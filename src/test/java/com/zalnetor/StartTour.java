package com.zalnetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): launches Start as the launcher would, follows each activity the
 * app starts, types what a user would on the set-up and log-in screens, and saves each screen
 * shown as a PNG in target/screens with its visible texts printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour extends AppTest {
    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void tour() throws Exception {
        dir.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        Intent next = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            settle();
            save(screen);
            act(screen);
            next = shadowOf(screen).getNextStartedActivity();
            for (int i = 0; next == null && i < 300 && !(screen instanceof HomeScreen); i++) {
                settle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                save(screen);
            }
        }
    }

    /** What a user types on each screen; other screens are only looked at. */
    private void act(Activity screen) {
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
            type(screen, R.id.EPass, "Tour@111");
            save(screen);
            click(screen, R.id.BLogin);
        }
    }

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
        View root = dialog != null && dialog.isShowing() && dialog.getOwnerActivity() != null
                ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        String name = String.format("%02d-%s", ++shot, screen.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            draw(screen.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
            if (root != screen.getWindow().getDecorView()) {
                try (FileOutputStream d = new FileOutputStream(new File(dir, name + "-dialog.png"))) {
                    draw(root).compress(Bitmap.CompressFormat.PNG, 100, d);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("== " + name + "\n" + texts(screen.getWindow().getDecorView())
                + (root != screen.getWindow().getDecorView() ? "\n-- dialog:\n" + texts(root) : ""));
    }

    private static Bitmap draw(View root) {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }
}
