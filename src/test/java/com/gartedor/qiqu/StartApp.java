/*
 * Pumps the main looper in real time for start.seconds (default 20) after starting ApiServer on
 * api.port (default 8360). Each pass checks only the activity built last; when that activity has
 * started another, the next one is built from its intent and becomes the one watched. The first
 * main screen also has its other tabs shown once. Screens are numbered in the order shown, and
 * that number names each screenshot. The server is stopped in a finally block, so it goes down
 * even when a screen throws.
 */
package com.gartedor.qiqu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import com.gartedor.free2017.ui.main.MainActivity;
import com.gartedor.qiqu.splash.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (./start.sh), not a test: starts the API server stand-in, then the app as the OS
 * would (CoreApp, then the launcher's SplashActivity), lets its timers and requests run, follows every activity
 * it starts (on the main screen also its topic and Me tabs), and for each screen prints its visible texts and saves a
 * screenshot under target/shots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity, so the splash screen's first requests find the server.
        ApiServer server = ApiServer.start(Integer.getInteger("api.port", 8360));
        try {
            Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
            int screen = 0;
            boolean toured = false;
            show(current, screen++);
            long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
            while (System.currentTimeMillis() < end) {
                run(500);
                // Only the activity built last is asked, so an earlier screen that starts
                // something after it has been replaced is not followed.
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
                // An intent with no component goes outside the app; it is printed and not built.
                if (next.getComponent() == null) {
                    System.out.println("== started outside the app: " + next);
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
                // Three seconds lets the new screen's requests and timers run before it is
                // captured.
                run(3000);
                show(current, screen++);
                if (current instanceof MainActivity && !toured) {
                    // the other two bottom tabs, then back to the first
                    toured = true;
                    for (int tab : new int[]{R.id.main_tab_topic, R.id.main_tab_me}) {
                        current.findViewById(tab).performClick();
                        run(2000);
                        show(current, screen++);
                    }
                    // The switch back to the first tab is captured only by a later screen or by
                    // the final one.
                    current.findViewById(R.id.main_tab_channel).performClick();
                }
            }
            // The last capture reuses the current screen number, so it does not skip a number.
            show(current, screen);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for about ms milliseconds of real time, so network replies come in. */
    static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each step advances looper time by 50 ms and sleeps 20 ms so server replies can
            // arrive; run(500) therefore makes at most 25 steps and advances looper time by up to
            // 1250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        // Texts and the screenshot both come from the window's root, so dialogs drawn into the
        // activity window are included.
        View root = activity.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        for (String t : texts) {
            System.out.println("   " + t);
        }
        int w = root.getWidth(), h = root.getHeight();
        // A window that has not been laid out has zero size and no bitmap can be made, so only its
        // texts are printed.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File(System.getProperty("shots.dir", "target/shots"));
            dir.mkdirs();
            // Names follow the screen number and class, for example screen0-SplashActivity.png.
            File out = new File(dir, "screen" + n + "-" + activity.getClass().getSimpleName() + ".png");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("   screenshot: " + out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all of its children, so only visible texts are
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each text stays on one printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
