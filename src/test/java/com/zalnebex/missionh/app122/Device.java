package com.zalnebex.missionh.app122;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: plays the device around App122. It installs the two sibling apps that the code
 * launches, starts MainActivity, replays the taps of -Dtaps ("x,y" or "wait:MS", separated by
 * ";"), drawing a frame after each, then saves the last frame as a PNG (-Dpng, default
 * target/screen.png) and prints what the app did. Run it with -Dtest=Device.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    static final String NEXT = "com.zalnebex.missionh.app123";

    /** Installs the mother app and the next app as launcher activities, as on the kiosk. */
    static void installSiblingApps() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : new String[] {TimedActivity.MOTHER, NEXT}) {
            ComponentName launcher = new ComponentName(app, app + ".MainActivity");
            packages.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(launcher, filter);
        }
    }

    static ActivityController<MainActivity> start() {
        installSiblingApps();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A finger down and up at (x, y), then a frame, as the screen draws one. */
    static Bitmap tap(Activity activity, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return drawFrame(activity);
    }

    static Bitmap drawFrame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(frame));
        return frame;
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int brightness() {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void run() throws IOException {
        MainActivity activity = start().get();
        Bitmap frame = drawFrame(activity);
        for (String step : System.getProperty("taps", "").split(";")) {
            step = step.trim();
            if (step.startsWith("wait:")) {
                wait(Integer.parseInt(step.substring(5)));
                frame = drawFrame(activity);
            } else if (!step.isEmpty()) {
                String[] xy = step.split(",");
                frame = tap(activity, Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
            }
        }
        String png = System.getProperty("png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("screen: " + png);
        System.out.println("finishing: " + activity.isFinishing());
        System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getPackageName()));
        System.out.println("brightness: " + brightness());
    }
}
