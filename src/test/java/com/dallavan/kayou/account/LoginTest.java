/*
 * Robolectric tests that drive the login screen and its linked screens by clicking views and
 * typing into fields, then check toasts, dialogs, started intents and stored preferences. Every
 * test talks to the stub `server` inherited from `AppTestBase`, which is shared state: a test that
 * changes `server.db` must restore it, as the update test does in its `finally` block. Replies
 * arrive asynchronously, so the tests wait with `idleUntil` polls rather than asserting at once.
 * `login()` writes the "login" preferences, and a later `openLogin()` reads them back into the
 * form.
 */
package com.dallavan.kayou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.LoginActivity;
import com.dallavan.kayou.activity.MessageActivity;
import com.dallavan.kayou.activity.WebActivity;
import com.king.app.updater.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void newerVersionOffersForcedUpdate() throws Exception {
        // Raising the stub's versionCode to 24 and setting flag "1" makes the version reply
        // announce a newer build; the test expects a dialog without a negative button, and the
        // finally block puts back 23 and "0" so other tests see no update.
        server.db.getJSONObject("app").fluentPut("versionCode", 24).put("flag", "1");
        try {
            LoginActivity a = openLogin();
            // The dialog appears only after the version reply arrives, so the test polls for it
            // instead of reading it at once.
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本 v1.2.2"));
            // With the negative button hidden, the user cannot dismiss the update and go on.
            assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the click handler run and start the download service
            // before the test reads the next started service.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent service = shadowOf(a).getNextStartedService();
            assertEquals("com.king.app.updater.service.DownloadService", service.getComponent().getClassName());
            // the updater downloads the package from the address given, then offers it for install
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            // The one-element array lets the lambda store the intent it finds, since a lambda
            // cannot assign a local variable.
            Intent[] install = new Intent[1];
            // The install intent is started through the application rather than the activity, so
            // the test reads the application's shadow.
            idleUntil(() -> (install[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            String name = install[0].getData().getLastPathSegment();
            File saved = null;
            // The file name comes from the last segment of the install intent's URI; the test
            // searches under the parents of both the internal and external files directories.
            // orElse(saved) keeps an earlier match when a root has none, so a match under the
            // external tree wins if both roots hold the file.
            for (File root : new File[]{a.getFilesDir().getParentFile(), a.getExternalFilesDir(null).getParentFile()}) {
                // try-with-resources closes the stream from Files.walk, which holds directory
                // handles open until it is closed.
                try (Stream<Path> files = Files.walk(root.toPath())) {
                    saved = files.filter(f -> f.endsWith(name)).map(Path::toFile).findFirst().orElse(saved);
                }
            }
            // The downloaded file must hold exactly the bytes of the apk the stub serves.
            assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/kayou.apk"))),
                    new String(Files.readAllBytes(saved.toPath())));
        } finally {
            server.db.getJSONObject("app").fluentPut("versionCode", 23).put("flag", "0");
        }
    }

    @Test
    public void refreshGetsNewCaptcha() throws Exception {
        LoginActivity a = openLogin();
        String first = a.uuidString;
        ImageView image = a.findViewById(R.id.iv_captcha);
        // Clearing the image first means the wait below ends only once the refreshed captcha image
        // has been set.
        image.setImageDrawable(null);
        a.findViewById(R.id.btn_refresh_captcha).performClick();
        idleUntil(() -> image.getDrawable() != null);
        // A refresh must request a new uuid, and the stub must hold a captcha for that new uuid.
        assertNotEquals(first, a.uuidString);
        assertNotNull(server.captchaOf(a.uuidString));
    }

    @Test
    public void loginListsTheUsersMerchants() throws Exception {
        LoginActivity a = openLogin();
        typeLogin(a, PHONE, PASSWORD);
        idleUntil(() -> a.listDialog.isShowing());
        // The stub's data for PHONE gives exactly one merchant in the list dialog.
        assertEquals(1, a.mLoginList.getAdapter().getItemCount());
    }

    @Test
    public void pickingMerchantOpensHomeAndRemembersLogin() throws Exception {
        // login() yields the intent of the screen opened after the merchant is picked.
        Intent main = login();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MERC_NUM, BaseApplication.getInstance().get("business_number", ""));
        // Mode 0 is MODE_PRIVATE; the "login" file is where the login details are kept for next
        // time.
        SharedPreferences sf = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        assertEquals(PHONE, sf.getString("phone", ""));
        assertEquals(MERC_NUM, sf.getString("business_number", ""));
    }

    @Test
    public void loginChecksFormAndCredentials() throws Exception {
        LoginActivity a = openLogin();
        // With nothing filled in, the agreement check fails first, before any field is validated.
        a.findViewById(R.id.iv_login).performClick();
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_check)).setChecked(true);
        ((EditText) a.findViewById(R.id.login_phone)).setText("1380000");
        ((EditText) a.findViewById(R.id.edt_captcha)).setText("0000");
        a.findViewById(R.id.iv_login).performClick();
        assertEquals("请输入完整的手机号", ShadowToast.getTextOfLatestToast());

        // A complete form with the wrong password does reach the server, and its reply produces
        // the toast.
        typeLogin(a, PHONE, "wrong-password");
        idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.login_password)).setText(PASSWORD);
        ((EditText) a.findViewById(R.id.edt_captcha)).setText("x" + server.captchaOf(a.uuidString));
        a.findViewById(R.id.iv_login).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed attempt may open the merchant list.
        assertFalse(a.listDialog.isShowing());
    }

    @Test
    public void formIsFilledFromLastLogin() throws Exception {
        // The earlier login stores the phone and password, and the new screen is expected to read
        // them back into the form.
        login();
        LoginActivity a = openLogin();
        EditText phone = a.findViewById(R.id.login_phone);
        EditText password = a.findViewById(R.id.login_password);
        assertEquals(PHONE, phone.getText().toString());
        assertEquals(PASSWORD, password.getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_check)).isChecked());
        // Clearing the phone also clears the password, so a saved password never stays next to a
        // different number.
        phone.setText("");
        assertEquals("", password.getText().toString());
    }

    @Test
    public void eyeShowsPasswordAndClearEmptiesForm() throws Exception {
        LoginActivity a = openLogin();
        EditText password = a.findViewById(R.id.login_password);
        password.setText(PASSWORD);
        // Setting a known hidden type first gives the eye button a defined state to toggle from
        // and back to.
        int hidden = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        password.setInputType(hidden);
        a.findViewById(R.id.iv_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());
        a.findViewById(R.id.iv_eye).performClick();
        assertEquals(hidden, password.getInputType());
        ((EditText) a.findViewById(R.id.login_phone)).setText(PHONE);
        a.findViewById(R.id.iv_clear).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("", password.getText().toString());
    }

    @Test
    public void tickingAgreementAcceptsLocationPrivacy() throws Exception {
        // Resetting the privacy flag makes the outcome depend on the checkbox. The test has no
        // assertion: it passes as long as constructing a LocationClient after ticking the box does
        // not throw.
        LocationClient.setAgreePrivacy(false);
        LoginActivity a = openLogin();
        ((CheckBox) a.findViewById(R.id.cb_check)).setChecked(true);
        new LocationClient(a);
    }

    @Test
    public void agreementLinksOpenWebPages() throws Exception {
        LoginActivity a = openLogin();
        a.findViewById(R.id.tv_service).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/kayoukuaishua.html"));
        a.findViewById(R.id.tv_service1).performClick();
        web = shadowOf(a).getNextStartedActivity();
        assertEquals("隐私保护政策", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/privacyagree.html"));
    }

    @Test
    public void loginRequiredReplyReopensLogin() throws Exception {
        // MessageActivity is opened with no session; the stub's login-required reply is expected
        // to send the user to LoginActivity. peek leaves the intent queued.
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void phoneLoginOpensTheOnlyMerchant() throws Exception {
        LoginActivity a = openLogin();
        ((EditText) a.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) a.findViewById(R.id.login_password)).setText(PASSWORD);
        // chosenPhoneLogin is private, so the test reaches it by reflection and calls it directly,
        // without going through the merchant list dialog.
        java.lang.reflect.Method m = LoginActivity.class.getDeclaredMethod("chosenPhoneLogin");
        m.setAccessible(true);
        m.invoke(a);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // No toast means no error was shown on the way to the home screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
