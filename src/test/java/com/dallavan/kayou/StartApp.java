/*
 * Starts the backend, points the app at it through the kayou.server property, and runs this class
 * through JUnitCore so that Robolectric builds the Android environment. The single case opens
 * whatever activity the launcher intent names and lets the main looper run for about three
 * seconds. It then prints every visible text, hint and named image on the screen. The exit code is
 * 0 only when the run had no failure.
 */
package com.dallavan.kayou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.os.Looper;

import server.BackendServer;

/**
 * The start command (README): starts the backend stand-in on a free port, points the app at it, opens the
 * launcher activity as a tap on the app's icon would, and prints what its screen shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        // Set before runClasses, because the app reads the address when Robolectric creates it
        // inside that run.
        System.setProperty("kayou.server", server.address());
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // System.exit ends the JVM even if SDK or server threads are still running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Thirty rounds of running the looper and sleeping 100 ms let network replies posted from
        // other threads reach the screen.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Screen: " + cls.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // INVISIBLE and GONE views are skipped with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            // Text is printed when present, otherwise the hint in parentheses; a view with neither
            // is left out.
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + ": " + (text.isEmpty() ? "(" + hint + ")" : text));
            }
        } else if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null && v.getId() != View.NO_ID) {
            try {
                System.out.println(indent + "ImageView " + v.getResources().getResourceEntryName(v.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                System.out.println(indent + "ImageView");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in tree order.
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
