/*
 * Drives the account screens through their views against the backend, covering registration,
 * forgotten password, settings, the merchant agreement, password changes and logout. Helpers type
 * into fields, wait for the toast that an asynchronous reply raises, and follow the next started
 * intent into the activity it names. Password checks read the backend's stored user, so they show
 * that a change reached the server, not just the screen.
 */
package com.dallavan.kayou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AgreementActivity;
import com.dallavan.kayou.activity.ChangePwbActivity;
import com.dallavan.kayou.activity.ChangePwdCodeActivity;
import com.dallavan.kayou.activity.ForgetPwdActivity;
import com.dallavan.kayou.activity.LoginActivity;
import com.dallavan.kayou.activity.RegisterActivity;
import com.dallavan.kayou.activity.SettingActivity;
import com.dallavan.kayou.activity.WebActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Server replies arrive on other threads, so the main looper runs until the latest toast
     * matches; checks that need no network read the toast directly.
     */
    private static void waitToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String passwordOf(String phone) {
        return server.find("users", "phone", phone).getString("password");
    }

    /**
     * The activity is built from the started intent itself, so its extras, such as the phone,
     * reach the new screen.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** MainActivity after a login, once its merchant fetch stored the merchant's details. */
    private static MainActivity home() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
        idleUntil(() -> !BaseApplication.getInstance().get("phone", "").isEmpty());
        return main;
    }

    /**
     * Collects the text of every TextView under v, one per line; a TextView's own children are not
     * visited.
     */
    private static String texts(android.view.View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void registerSendsSmsCodeAndCountsDown() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity a = open(login, RegisterActivity.class);
        // With the phone empty, validation fails before any request.
        a.findViewById(R.id.yanzhengma).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13900000011");
        a.findViewById(R.id.yanzhengma).performClick();
        waitToast("发送成功");
        assertNotNull(server.smsCodeOf("13900000011"));
        // The button's label becomes a countdown ending in 秒 once the code is sent.
        assertTrue(((TextView) a.findViewById(R.id.yanzhengma)).getText().toString().endsWith("秒"));
    }

    @Test
    public void registerCreatesUserWhoCanLogIn() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone, "13900000012");
        a.findViewById(R.id.yanzhengma).performClick();
        waitToast("发送成功");
        ((CheckBox) a.findViewById(R.id.cb_check)).setChecked(true);
        type(a, R.id.et_code, server.smsCodeOf("13900000012"));
        type(a, R.id.et_new_pass, "newpass1");
        // A mismatched confirmation has to be rejected locally before the matching one is sent.
        type(a, R.id.et_new_pass_confirm, "newpass2");
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_new_pass_confirm, "newpass1");
        a.findViewById(R.id.btn_register).performClick();
        waitToast("注册成功");
        assertTrue(a.isFinishing());
        assertEquals("newpass1", passwordOf("13900000012"));
    }

    @Test
    public void forgotPasswordScreenNeedsFullPhoneAndShowsCaptcha() throws Exception {
        LoginActivity login = openLogin();
        // Seven digits is too short for the forgot-password link.
        type(login, R.id.login_phone, "1380000");
        login.findViewById(R.id.tv_forget).performClick();
        assertEquals("请输入完整的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.tv_forget).performClick();
        ForgetPwdActivity a = open(login, ForgetPwdActivity.class);
        ImageView captcha = a.findViewById(R.id.iv_inputimgyzm);
        idleUntil(() -> captcha.getDrawable() != null);
        // Cleared so the next wait can pass only on a freshly loaded picture.
        captcha.setImageDrawable(null);
        // a captcha reply that sets no new cookie (the session goes on) still shows its picture
        OkGo.getInstance().addInterceptor(chain -> chain.proceed(chain.request()).newBuilder().removeHeader("Set-Cookie").build());
        a.findViewById(R.id.img_refresh).performClick();
        idleUntil(() -> captcha.getDrawable() != null);
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ForgetPwdActivity.class);
        // Without a phone extra, the code button refuses with a toast.
        ForgetPwdActivity empty = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();
        empty.findViewById(R.id.yanzhengma).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());

        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class,
                new Intent(intent).putExtra("phone", "13800000002")).setup().get();
        idleUntil(() -> ((ImageView) a.findViewById(R.id.iv_inputimgyzm)).getDrawable() != null);
        // Unlike LoginActivity's, this screen's uuid field is read by reflection to ask the
        // backend for the matching captcha.
        java.lang.reflect.Field uuid = ForgetPwdActivity.class.getDeclaredField("uuidString");
        uuid.setAccessible(true);
        type(a, R.id.et_inputimgyzm, server.captchaOf((String) uuid.get(a)));
        a.findViewById(R.id.yanzhengma).performClick();
        waitToast("发送成功");
        // Submitting with the SMS code field still empty has to be refused.
        a.findViewById(R.id.input_information_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_newsyzm, server.smsCodeOf("13800000002"));
        type(a, R.id.et_new_pass, "changed22");
        type(a, R.id.et_new_pass2, "changed22");
        a.findViewById(R.id.input_information_button).performClick();
        waitToast("密码修改成功");
        assertEquals("changed22", passwordOf("13800000002"));
        server.find("users", "phone", "13800000002").put("password", PASSWORD);
    }

    @Test
    public void settingsShowVersionPagesAndCancelDialog() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.rl_me_setting).performClick();
        SettingActivity a = open(main, SettingActivity.class);
        // The version shown must match the app's version name.
        assertEquals("1.2.2", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        a.findViewById(R.id.person_message).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/kayoukuaishua.html"));
        a.findViewById(R.id.person_private).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("/privacyagree.html"));
        a.findViewById(R.id.beian).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("工信部备案系统", web.getStringExtra("title"));
        a.findViewById(R.id.tv_exit).performClick();
        // Exit shows a dialog rather than logging out at once; its text must offer 注销账户.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("注销账户"));
    }

    /**
     * Waits until tv_bank shows the bank name, which shows that the merchant's contract data has
     * arrived.
     */
    private static AgreementActivity openAgreement() throws InterruptedException {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.cooperation_agreement).performClick();
        AgreementActivity a = open(settings, AgreementActivity.class);
        idleUntil(() -> "中国工商银行".equals(((TextView) a.findViewById(R.id.tv_bank)).getText().toString()));
        return a;
    }

    @Test
    public void agreementShowsContractWithMerchantDetails() throws Exception {
        // Only the session and merchant number are needed here, so MainActivity is not built.
        login();
        AgreementActivity a = openAgreement();
        assertTrue(((TextView) a.findViewById(R.id.tv_merchant_name)).getText().toString().contains("个体户张三便利店"));
        assertTrue(((TextView) a.findViewById(R.id.tv_content)).getText().length() > 0);
        assertEquals("张三", ((TextView) a.findViewById(R.id.tv_settleName)).getText().toString());
        assertEquals("0.58", ((TextView) a.findViewById(R.id.tv_jjk)).getText().toString());
        assertEquals("0.63", ((TextView) a.findViewById(R.id.tv_djk)).getText().toString());

        // every seeded merchant has its settlement fees, e.g. the second of 王五's shops
        LoginActivity login = openLogin();
        // A second seeded user with more than one shop logs in, replacing the session used above.
        typeLogin(login, "13800000066", PASSWORD);
        pickMerchant(login, "个体户王五鲜果超市");
        idleUntil(login::isFinishing);
        a = openAgreement();
        assertEquals("王五", ((TextView) a.findViewById(R.id.tv_settleName)).getText().toString());
        assertEquals("0.58", ((TextView) a.findViewById(R.id.tv_jjk)).getText().toString());
        assertEquals("0.63", ((TextView) a.findViewById(R.id.tv_djk)).getText().toString());
    }

    @Test
    public void changePasswordChecksOldOne() throws Exception {
        login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_change).performClick();
        ChangePwbActivity a = open(settings, ChangePwbActivity.class);
        // With every field empty, the old password is the first thing checked.
        a.findViewById(R.id.bt_change).performClick();
        assertEquals("请输入旧密码！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old, "not-it");
        type(a, R.id.et_new, "kayou2025");
        type(a, R.id.et_confirm, "kayou2025");
        a.findViewById(R.id.bt_change).performClick();
        waitToast("原密码错误");
        type(a, R.id.et_old, PASSWORD);
        ((CheckBox) a.findViewById(R.id.cb_visible)).setChecked(true);
        // Ticking cb_visible must switch the new-password field to visible plain text.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, ((EditText) a.findViewById(R.id.et_new)).getInputType());
        a.findViewById(R.id.bt_change).performClick();
        waitToast("修改成功");
        assertEquals("kayou2025", passwordOf(PHONE));
        server.find("users", "phone", PHONE).put("password", PASSWORD);
    }

    /** A reply that is not JSON (a gateway's error page) tells the user the change failed. */
    @Test
    public void changePasswordReplyNotJson() throws Exception {
        login();
        ChangePwbActivity a = Robolectric.buildActivity(ChangePwbActivity.class).setup().get();
        // Installed after the screen is built, so only the change call gets the error page.
        errorPageFor("changeMercPassword.action");
        type(a, R.id.et_old, PASSWORD);
        type(a, R.id.et_new, "kayou2025");
        type(a, R.id.et_confirm, "kayou2025");
        a.findViewById(R.id.bt_change).performClick();
        waitToast("修改失败");
        // A failed change must leave the screen open.
        assertTrue(!a.isFinishing());
    }

    @Test
    public void changePasswordBySmsCode() throws Exception {
        // home() is needed because this screen takes the phone from the stored merchant details:
        // 13800000001 is shown with its middle four digits masked, as 138****0001.
        home();
        ChangePwdCodeActivity a = Robolectric.buildActivity(ChangePwdCodeActivity.class).setup().get();
        assertEquals("138****0001", ((TextView) a.findViewById(R.id.phone_text)).getText().toString());
        a.findViewById(R.id.yanzhengma).performClick();
        waitToast("发送成功");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.captcha, server.smsCodeOf(PHONE));
        type(a, R.id.new_pwb, "bysms333");
        type(a, R.id.confirm, "bysms333");
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes the next click once the looper ran
        a.findViewById(R.id.bt_submit).performClick();
        waitToast("修改成功");
        assertEquals("bysms333", passwordOf(PHONE));
        server.find("users", "phone", PHONE).put("password", PASSWORD);
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MainActivity main = home();
        // Logout goes straight to the login screen and finishes MainActivity, with no dialog.
        main.findViewById(R.id.tv_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
