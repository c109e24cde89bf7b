package com.dallavan.kayou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.kayou.activity.LoginActivity;

import org.robolectric.Robolectric;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Shadows;

import java.time.Duration;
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

    /**
     * A reply still on its way when a case ends would otherwise be handed to a screen of the case that ended, on
     * the next case's main looper while that case is being set up.
     */
    @After
    public void cancelCalls() {
        com.lzy.okgo.OkGo.getInstance().cancelAll();
    }

    /** Calls whose path ends with pathEnd get a gateway's error page (not JSON) instead of the backend's answer. */
    protected static void errorPageFor(String pathEnd) {
        com.lzy.okgo.OkGo.getInstance().addInterceptor(chain -> chain.request().url().encodedPath().endsWith(pathEnd)
                ? new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(200)
                        .message("OK").body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("text/html"),
                                "<html>502 Bad Gateway</html>")).build()
                : chain.proceed(chain.request()));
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

    /** Lets network answers and short delays (e.g. the dialogs MainActivity posts 100 ms later) run. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    /** The next started activity of the given class (skipping others, e.g. a re-login). */
    protected static Intent started(Activity from, Class<?> type) {
        Intent i;
        while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the view showing text (or its nearest clickable ancestor) in dialog d, e.g. a QMUIBottomSheet row. */
    public static void tapText(Dialog d, String text) {
        if (d == null) {
            throw new AssertionError("no dialog to tap " + text);
        }
        View root = d.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first view under v showing exactly this text, or null. */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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
}
