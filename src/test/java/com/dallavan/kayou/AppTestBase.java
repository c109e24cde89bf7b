package com.dallavan.kayou;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.kayou.activity.LoginActivity;

import org.robolectric.Robolectric;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend stand-in once and points the app at it before any Application is created. */
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("kayou.server", server.address());
    }

    /**
     * Every case starts from the seeded backend state. ButterKnife ignores clicks until a runnable it posts on the
     * (paused) main looper runs; a case that ended right after a click would leave the next case's first click
     * ignored, so that flag starts set too.
     */
    @Before
    public void resetState() throws Exception {
        server.reset();
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** The seeded user and merchant (stubs/server/seed.json). */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "kayou2024";
    protected static final String MERC_NUM = "M100000001";

    /** Opens the launcher screen and waits for its captcha. */
    protected static LoginActivity openLogin() throws InterruptedException {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView captcha = a.findViewById(R.id.iv_captcha);
        idleUntil(() -> captcha.getDrawable() != null);
        return a;
    }

    /** Fills the login form as a user would, with the captcha the server drew, and taps 登录. */
    protected static void typeLogin(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        ((EditText) a.findViewById(R.id.edt_captcha)).setText(server.captchaOf(a.uuidString));
        ((CheckBox) a.findViewById(R.id.cb_check)).setChecked(true);
        a.findViewById(R.id.iv_login).performClick();
    }

    /** Taps the merchant's row in the list dialog that login shows. */
    protected static void pickMerchant(LoginActivity a, String mercName) throws InterruptedException {
        idleUntil(() -> a.listDialog.isShowing());
        RecyclerView list = a.mLoginList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_item)).getText().toString().equals(mercName)) {
                row.findViewById(R.id.rl).performClick();
                return;
            }
        }
        throw new AssertionError("no merchant row " + mercName);
    }

    /**
     * Logs the seeded merchant in through the login screen (captcha, loginUser, merchantLogin), which keeps
     * the session cookie and the merchant number for every later request. Returns MainActivity's intent.
     */
    protected static Intent login() throws InterruptedException {
        LoginActivity a = openLogin();
        typeLogin(a, PHONE, PASSWORD);
        pickMerchant(a, "个体户张三便利店");
        idleUntil(a::isFinishing);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }
}
