/*
 * Robolectric tests of the stripe-card binding screen, reached from the wallet with index 1. They
 * check the single-tab pager and its form, the picker order (province before city, head bank
 * before branch), and OCR filling the card number from a photo. They also check the two-step bind:
 * 下一步 sends an SMS code and shows the code panel, and confirming the code moves the card from
 * quickBindPending into quickBindCards. Each flow uses its own card number, so the server entries
 * of one test never match another's.
 */
package com.dallavan.kayou.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AuthCardActivity;
import com.dallavan.kayou.activity.WebActivity;
import com.dallavan.kayou.adapter.MainAdapter;
import com.dallavan.kayou.fragment.CreditCardAuthFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** AuthCardActivity with CreditCardAuthFragment: magnetic-stripe card bind with SMS confirm. */
@RunWith(RobolectricTestRunner.class)
public class AuthCardTest extends WalletScreens {

    /**
     * Phone used for this class's binds, and the key under which smsCodeOf finds the code that was
     * sent.
     */
    private static final String PHONE_2 = "13900000002";

    /** Fills holder, ID, phone and card number, taps 下一步 and waits for the SMS panel. */
    private static void submit(Activity a, String cardNum) throws InterruptedException {
        typeHolder(a, "张三", PHONE_2, cardNum);
        type(a, R.id.crp_num, "110101199001011234");
        a.findViewById(R.id.bt_submit).performClick();
        // The code panel becoming visible marks that the send-code request succeeded.
        idleUntil(() -> a.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensStripeCardTabWithAuthForm() throws Exception {
        // Index 1 leads to the stripe-card screen, as the instanceof check confirms.
        Activity a = openFromWallet(1);
        assertTrue(a instanceof AuthCardActivity);
        assertEquals("磁条卡认证", text(a, R.id.top_title));
        ViewPager pager = a.findViewById(R.id.limit_pager);
        assertTrue(((MainAdapter) pager.getAdapter()).getItem(0) instanceof CreditCardAuthFragment);
        QMUITabSegment tabs = a.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        // The tab view must be laid out before a touch at 10,10 can land on it.
        layout(a.getWindow().getDecorView());
        QMUITabView tab = findTab(tabs);
        assertNotNull(tab);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap. With a single tab,
        // selecting it keeps both the tab index and the pager on 0.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(0, tabs.getSelectedIndex());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
        assertEquals("下一步", text(a, R.id.bt_submit));
    }

    @Test
    public void provinceThenCityPickers() throws Exception {
        Activity a = openFromWallet(1);
        a.findViewById(R.id.bank_city).performClick();
        // The city picker refuses with a toast until a province is chosen, and then lists that
        // province's cities.
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bank_pro).performClick();
        pickInSelectDialog("山东省");
        assertEquals("山东省", text(a, R.id.bank_pro));
        a.findViewById(R.id.bank_city).performClick();
        pickInSelectDialog("济南市");
        assertEquals("济南市", text(a, R.id.bank_city));
    }

    @Test
    public void headBankSheetPicksQuickPayBank() throws Exception {
        Activity a = openFromWallet(1);
        a.findViewById(R.id.bank_name).performClick();
        pickInSheet("中国农业银行");
        assertEquals("中国农业银行", text(a, R.id.bank_name));
    }

    @Test
    public void branchNeedsHeadBankThenListsBranchesOfCity() throws Exception {
        Activity a = openFromWallet(1);
        a.findViewById(R.id.bank_branch).performClick();
        // The branch picker needs a head bank first. pickBankPlace then fills the place and bank
        // fields, ending with the branch.
        assertEquals("请选择总行", ShadowToast.getTextOfLatestToast());
        pickBankPlace(a);
        assertEquals("中国工商银行北京朝阳支行", text(a, R.id.bank_branch));
    }

    @Test
    public void cardPhotoOcrFillsCardNumber() throws Exception {
        Activity a = openFromWallet(1);
        takeCardPhoto(a, "{\"card_number\":\"6212260000005555\"}");
        idleUntil(() -> "6212260000005555".equals(text(a, R.id.card_num)));
        // An empty card_number in the OCR reply gives the failure toast and clears the number
        // filled in by the first photo.
        takeCardPhoto(a, "{\"card_number\":\"\"}");
        idleUntil(() -> "识别失败，请重新上传银行卡卡号面".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.card_num));
    }

    @Test
    public void submitSendsCodeAndShowsCodePanel() throws Exception {
        Activity a = openFromWallet(1);
        submit(a, "6212260000001111");
        // Submitting hides the form while the code panel shows.
        assertEquals(View.GONE, a.findViewById(R.id.ll_content).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码已发送"));
        // Until the code is confirmed, the card exists only in quickBindPending, with bindType "1"
        // and the ID number typed.
        JSONObject pending = card("quickBindPending", "6212260000001111");
        assertEquals("1", pending.getString("bindType"));
        assertEquals("110101199001011234", pending.getString("crpIdNo"));
        assertNull(card("quickBindCards", "6212260000001111"));
        assertNotNull(server.smsCodeOf(PHONE_2));
    }

    @Test
    public void confirmWithSmsCodeBindsCardAndCloses() throws Exception {
        Activity a = openFromWallet(1);
        submit(a, "6212260000002222");
        type(a, R.id.et_code, server.smsCodeOf(PHONE_2));
        a.findViewById(R.id.bt_code).performClick();
        // The activity finishing is the sign that the bind completed.
        idleUntil(a::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        JSONObject bound = card("quickBindCards", "6212260000002222");
        assertEquals("1", bound.getString("bindType"));
        assertEquals("中国工商银行", bound.getString("bankName"));
        // Confirming moves the card: it leaves quickBindPending and appears in quickBindCards.
        assertNull(card("quickBindPending", "6212260000002222"));
    }

    @Test
    public void agreementLinkOpensUnionPayAgreement() throws Exception {
        Activity a = openFromWallet(1);
        // The agreement link starts WebActivity, passing the page title and address as extras.
        Intent web = tapAndGetStarted(a, R.id.tv_service);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("title"));
        assertEquals("https://user.95516.com/pages/misc/newAgree.html", web.getStringExtra("url"));
    }

    @Test
    public void formChecksAndServerRefusals() throws Exception {
        Activity a = openFromWallet(1);
        // The local checks run one field at a time in a fixed order: name, ID number, phone
        // format, then card number. Filling each field reveals the next toast.
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_name, "张三");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("持卡人身份证号不能为空", ShadowToast.getTextOfLatestToast());
        // The short ID "1101" passes the local empty check, so the refusal comes later from the
        // server.
        type(a, R.id.crp_num, "1101");
        type(a, R.id.phone, "1390000");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone, PHONE_2);
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.card_num, "6212260000003333");
        a.findViewById(R.id.bt_submit).performClick();
        // The server's refusal arrives asynchronously as an alert, so the wait checks for the
        // dialog and its message together.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "持卡人身份证号格式错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(card("quickBindPending", "6212260000003333"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
    }

    @Test
    public void confirmNeedsTheRightCode() throws Exception {
        Activity a = openFromWallet(1);
        submit(a, "6212260000004444");
        a.findViewById(R.id.bt_code).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String right = server.smsCodeOf(PHONE_2);
        // Chooses a code that differs from the real one whatever that code is, so the test can
        // never pass by a lucky match.
        type(a, R.id.et_code, right.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.bt_code).performClick();
        idleUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong-code error appears both as a toast and as the message of an alert dialog.
        assertEquals("短信验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());
        assertNull(card("quickBindCards", "6212260000004444"));
        // A wrong code leaves the pending entry in place, so the user can retry.
        assertNotNull(card("quickBindPending", "6212260000004444"));
    }

    /**
     * Depth-first search for the first QMUITabView, which is the only tab when the segment has
     * one.
     */
    private static QMUITabView findTab(View v) {
        if (v instanceof QMUITabView) {
            return (QMUITabView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                QMUITabView t = findTab(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
