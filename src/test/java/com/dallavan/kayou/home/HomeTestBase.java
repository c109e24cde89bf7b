package com.dallavan.kayou.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        MainActivity a = Robolectric.buildActivity(MainActivity.class, loginMine()).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        settle();
        return a;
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
