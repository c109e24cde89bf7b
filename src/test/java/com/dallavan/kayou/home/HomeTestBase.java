package com.dallavan.kayou.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Helpers for the home-area tests: the area's own merchant (seed-home.json) and the screens around it. */
public abstract class HomeTestBase extends AppTestBase {

    static final String MY_PHONE = "13800000009";
    static final String MY_MERC = "M900000001";
    static final String MY_NAME = "首页测试便利店";

    /** The area's own merchant record, reset to a quiet start (verified, nothing to agree, ID valid). */
    static JSONObject myMerchant() {
        JSONObject m = server.find("merchants", "mercNum", MY_MERC);
        m.put("videoCheck", "1");
        m.put("needFaceVerify", "0");
        m.put("needChangeCrp", "0");
        m.put("eventAmount", 0);
        m.put("agreeServiceFee", 1);
        return m;
    }

    /** Logs the area's merchant in through the login screen and returns MainActivity's intent. */
    static Intent loginMine() throws InterruptedException {
        LoginActivity a = openLogin();
        typeLogin(a, MY_PHONE, PASSWORD);
        pickMerchant(a, MY_NAME);
        idleUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens MainActivity from a login and waits for its merchant fetch and the delayed dialogs. */
    static MainActivity openMain() throws InterruptedException {
        Intent intent = loginMine();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity a = c.get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        settle();
        return a;
    }

    /** Lets network answers and short delays (the dialogs MainActivity posts 100 ms later) run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The next started activity of the given class (skipping others, e.g. a re-login). */
    static Intent started(Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Taps the clickable view holding the given text inside a dialog. */
    static void tapText(Dialog d, String text) {
        View v = findText(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no text " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps a button of an AlertDialog (its click is handled through the main looper). */
    static void press(android.app.AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
