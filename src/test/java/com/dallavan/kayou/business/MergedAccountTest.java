/*
 * Checks the merged-settlement screen against the stub backend: opening it from the home entry,
 * turning merged settlement on and off, and applying for a payout. Each test logs in, builds
 * MergedAccountActivity and waits until the unsettled sum is on screen, because that figure only
 * arrives once a backend request has answered. Assertions then read both the screen and the
 * backend's own records (the merchant's isMerge field and the settlements list).
 * resetBusinessState restores those records before every test, so a test may change them freely.
 */
package com.dallavan.kayou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.MergedAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergedAccountTest extends BusinessTestBase {

    /**
     * Builds the screen with no intent and blocks until tv_settle_money shows the expected text,
     * so the caller only goes on once the backend has answered; callers pass "356.80" for the
     * seeded sum or "0.00" once everything is settled.
     */
    private static MergedAccountActivity open(String unsettled) throws InterruptedException {
        MergedAccountActivity a = Robolectric.buildActivity(MergedAccountActivity.class).setup().get();
        TextView money = a.findViewById(R.id.tv_settle_money);
        idleUntil(() -> unsettled.equals(money.getText().toString()));
        return a;
    }

    /**
     * Reads the mode label, which shows 是 when merged settlement is on and 否 when it is off.
     */
    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_settle_status)).getText().toString();
    }

    /** 首页 › 合并到账 shows the unsettled sum and the merchant's current mode. */
    @Test
    public void openFromHomeShowsUnsettledAmount() throws Exception {
        // tapEntry logs in itself and returns the intent the home screen's entry starts; the
        // screen is then built from that same intent, so any extras the home screen adds are used.
        Intent started = tapEntry(R.id.ll_merge_pay);
        assertEquals(MergedAccountActivity.class.getName(), started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(MergedAccountActivity.class, started).setup().get();
        TextView money = a.findViewById(R.id.tv_settle_money);
        idleUntil(() -> "356.80".equals(money.getText().toString()));
        // The mode starts off because resetBusinessState puts isMerge back to "0" before each
        // test.
        assertEquals("否", status(a));
        assertFalse(((CompoundButton) a.findViewById(R.id.switcher)).isChecked());
    }

    /** The switch turns merged settlement on and off at the backend. */
    @Test
    public void switchChangesSettleMode() throws Exception {
        // The login must come first: open builds the screen with no intent of its own.
        login();
        MergedAccountActivity a = open("356.80");
        CompoundButton switcher = a.findViewById(R.id.switcher);
        switcher.performClick();
        // Waiting for the label shows that the backend has answered; after that, both the
        // backend's merchant record and the value the app keeps for isMerge read "1".
        idleUntil(() -> "是".equals(status(a)));
        assertEquals("1", merchant().getString("isMerge"));
        assertEquals("1", BaseApplication.getInstance().get("isMerge", ""));
        switcher.performClick();
        idleUntil(() -> "否".equals(status(a)));
        assertEquals("0", merchant().getString("isMerge"));
    }

    /** With merged settlement on, 申请提现 settles every unsettled sum. */
    @Test
    public void settleApplyPaysOutUnsettled() throws Exception {
        login();
        MergedAccountActivity a = open("356.80");
        // The switch goes on first, since settleApplyRules shows that applying with it off is
        // refused.
        a.findViewById(R.id.switcher).performClick();
        idleUntil(() -> "是".equals(status(a)));
        a.findViewById(R.id.bt_settle_apply).performClick();
        // A successful payout closes the screen, so waiting for isFinishing is waiting for the
        // backend's answer.
        idleUntil(a::isFinishing);
        assertTrue(toasted("提现成功!"));
        JSONObject settlement = server.list("settlements").getJSONObject(0);
        assertEquals("356.80", settlement.getString("amount"));
        // The one settlement carries the whole 356.80 and both orders that made up that sum.
        assertEquals(2, settlement.getJSONArray("orders").size());
        // Reopening shows 0.00, which proves the backend now counts those orders as settled.
        open("0.00");
    }

    /** Rules: the switch off refuses before asking; nothing left to settle is refused by the backend. */
    @Test
    public void settleApplyRules() throws Exception {
        login();
        MergedAccountActivity a = open("356.80");
        // With the switch off, the screen refuses with a toast; idling the main looper afterwards
        // gives any request time to run, and none reaches the backend.
        a.findViewById(R.id.bt_settle_apply).performClick();
        assertTrue(toasted("请开启合并到账、交易后提现!"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.list("settlements").isEmpty());

        // Marking every unsettled transaction as settled drops the backend's sum to zero, so the
        // reopened screen shows 0.00.
        for (Object t : server.list("unsettledTrans")) {
            ((JSONObject) t).put("settled", true);
        }
        MergedAccountActivity b = open("0.00");
        b.findViewById(R.id.switcher).performClick();
        idleUntil(() -> "是".equals(status(b)));
        b.findViewById(R.id.bt_settle_apply).performClick();
        idleUntil(() -> toasted("暂无未结算金额"));
        // When the backend refuses, the screen stays open and no settlement is recorded.
        assertFalse(b.isFinishing());
        assertTrue(server.list("settlements").isEmpty());
    }
}
