/*
 * Robolectric tests of the credit-card binding form, reached from the wallet with index 0. The
 * screen holds one pager page with the add form, and the holder name is filled from the merchant
 * record. Binding takes the same two steps as the stripe-card form but stores bindType "0". Edit
 * mode is switched on by the static CreditCardAddFragment.ReLoad flag together with a "card"
 * extra. The last test checks that the location listener registered by the screen is removed on
 * destroy.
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
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.D0LimitActivity;
import com.dallavan.kayou.activity.WebActivity;
import com.dallavan.kayou.adapter.MainAdapter;
import com.dallavan.kayou.fragment.CreditCardAddFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D0LimitActivity with CreditCardAddFragment: credit-card quick bind, its SMS confirm and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardAddTest extends WalletScreens {

    /**
     * A different phone from the stripe-card tests, so that smsCodeOf returns the code sent by
     * this class's binds.
     */
    private static final String PHONE_3 = "13900000003";

    /** Opens the credit-limit screen from the card list and waits for the holder's name to load. */
    private static Activity openAdd() throws Exception {
        Activity a = openFromWallet(0);
        // The holder name comes from a server reply, so every test using openAdd waits for it
        // before touching the form.
        idleUntil(() -> "张三".equals(text(a, R.id.et_name)));
        return a;
    }

    private static void submit(Activity a, String cardNum) throws InterruptedException {
        // openAdd has already filled the name, so only the phone and card number are typed.
        type(a, R.id.phone, PHONE_3);
        type(a, R.id.card_num, cardNum);
        a.findViewById(R.id.bt_submit).performClick();
        idleUntil(() -> a.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensCreditLimitPagerWithAddForm() throws Exception {
        Activity a = openFromWallet(0);
        assertTrue(a instanceof D0LimitActivity);
        assertEquals("信用卡提额", text(a, R.id.top_title));
        ViewPager pager = a.findViewById(R.id.limit_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((MainAdapter) pager.getAdapter()).getItem(0) instanceof CreditCardAddFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
        assertEquals(1, ((QMUITabSegment) a.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void holderNameComesFromMerchantRecord() throws Exception {
        Activity a = openAdd();
        assertEquals("张三", text(a, R.id.et_name));
    }

    @Test
    public void pickersFillBankPlaceAndBranch() throws Exception {
        Activity a = openAdd();
        // Both the city and branch pickers refuse with a toast until their parent choice has been
        // made.
        a.findViewById(R.id.bank_city).performClick();
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bank_branch).performClick();
        assertEquals("请选择总行", ShadowToast.getTextOfLatestToast());
        pickBankPlace(a);
        // One pickBankPlace call fills the province, city, head bank and branch fields, as the
        // assertions show.
        assertEquals("北京市", text(a, R.id.bank_pro));
        assertEquals("北京市", text(a, R.id.bank_city));
        assertEquals("中国工商银行", text(a, R.id.bank_name));
        assertEquals("中国工商银行北京朝阳支行", text(a, R.id.bank_branch));

        takeCardPhoto(a, "{\"card_number\":\"6222020000009999\"}");
        idleUntil(() -> "6222020000009999".equals(text(a, R.id.card_num)));
    }

    @Test
    public void submitSendsCodeAndShowsCodePanel() throws Exception {
        Activity a = openAdd();
        submit(a, "6222020000001111");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码已发送"));
        JSONObject pending = card("quickBindPending", "6222020000001111");
        // The pending bind carries bindType "0", where the stripe form gives "1", and cardName
        // holds the prefilled holder name.
        assertEquals("0", pending.getString("bindType"));
        assertEquals("张三", pending.getString("cardName"));
        assertNull(card("quickBindCards", "6222020000001111"));
    }

    @Test
    public void confirmWithSmsCodeBindsCardAndCloses() throws Exception {
        Activity a = openAdd();
        submit(a, "6222020000002222");
        type(a, R.id.et_code, server.smsCodeOf(PHONE_3));
        a.findViewById(R.id.bt_code).performClick();
        idleUntil(a::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", card("quickBindCards", "6222020000002222").getString("bindType"));
    }

    @Test
    public void serviceLinkOpensAgreement() throws Exception {
        Activity a = openAdd();
        Intent web = tapAndGetStarted(a, R.id.tv_service);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("title"));
    }

    @Test
    public void editModePrefillsCardAndSubmitsUpdate() throws Exception {
        // The card is bound beforehand so that edit mode has a record to load.
        addBoundCard("6258000000000031", "0", "张三");
        login();
        // ReLoad is static, so it is set before the activity is created and reset in finally.
        // Otherwise later tests would open in edit mode.
        CreditCardAddFragment.ReLoad = true;
        try {
            Activity a = open(D0LimitActivity.class, new Intent(RuntimeEnvironment.getApplication(), D0LimitActivity.class)
                    .putExtra("card", "6258000000000031"));
            idleUntil(() -> "6258000000000031".equals(text(a, R.id.card_num)));
            // In edit mode the card number is loaded but disabled, and a toast says it cannot be
            // changed.
            assertFalse(a.findViewById(R.id.card_num).isEnabled());
            // The phone, bill-day range, CVV and bank come from the record added by addBoundCard.
            assertEquals("13900000009", text(a, R.id.phone));
            assertEquals("1", text(a, R.id.start_day));
            assertEquals("20", text(a, R.id.end_day));
            assertEquals("456", text(a, R.id.et_cvv));
            assertEquals("中国农业银行", text(a, R.id.bank_name));
            assertEquals("变更信息不可更改信用卡卡号", ShadowToast.getTextOfLatestToast());
            idleUntil(() -> "张三".equals(text(a, R.id.et_name)));

            type(a, R.id.phone, "13900000010");
            a.findViewById(R.id.bt_submit).performClick();
            // Submitting in edit mode updates the bound entry directly, without an SMS step, and
            // then closes the screen.
            idleUntil(a::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("13900000010", card("quickBindCards", "6258000000000031").getString("cardPhone"));
        } finally {
            CreditCardAddFragment.ReLoad = false;
        }
    }

    @Test
    public void formChecksAndServerRefusals() throws Exception {
        Activity a = openAdd();
        // A name of a single space is refused as empty, so the check ignores surrounding blanks.
        type(a, R.id.et_name, " ");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_name, "张三");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone, PHONE_3);
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());

        // This card is already in quickBindCards, so the server refuses it with an alert and no
        // pending entry is created.
        type(a, R.id.card_num, "6225880000001234");
        a.findViewById(R.id.bt_submit).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该卡已绑定".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
        assertNull(card("quickBindPending", "6225880000001234"));
        assertNotNull(card("quickBindCards", "6225880000001234"));
    }

    /** Leaving the credit-limit screen stops the GPS updates it asked for. */
    @Test
    public void leavingStopsLocationUpdates() throws Exception {
        // With fine location granted, the screen registers exactly one update listener, which the
        // first assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.android.controller.ActivityController<D0LimitActivity> c =
                org.robolectric.Robolectric.buildActivity(D0LimitActivity.class).setup();
        android.location.LocationManager lm = (android.location.LocationManager) c.get().getSystemService(android.content.Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // After pause, stop and destroy, no location listener remains.
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
