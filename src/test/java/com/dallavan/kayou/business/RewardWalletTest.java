/*
 * Checks the reward wallet: the balance the backend shows, a withdrawal that goes through the
 * signature screen when the merchant record asks for a signature, and the cases that are refused.
 * On submit the wallet starts PaintActivity. The test builds that activity from the started
 * intent, draws a stroke and hands its result back to the wallet. The wallet then sends the
 * withdrawal and closes. The base class resets the rewardWithdrawals records and the merchant
 * record before each test, so the seeded balance is 128.50 every time.
 */
package com.dallavan.kayou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.RewardWalletActivity;
import com.dallavan.kayou.signature.PaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardWalletTest extends BusinessTestBase {

    /**
     * Like the merged-account helper, this builds the screen without an intent and waits until
     * tv_balance shows the expected figure.
     */
    private static RewardWalletActivity openWallet(String balance) throws InterruptedException {
        RewardWalletActivity a = Robolectric.buildActivity(RewardWalletActivity.class).setup().get();
        TextView shown = a.findViewById(R.id.tv_balance);
        idleUntil(() -> balance.equals(shown.getText().toString()));
        return a;
    }

    /** 我的 › 创收业务钱包 shows the balance the backend sums from the wallet's records. */
    @Test
    public void openFromMeShowsRewardBalance() throws Exception {
        Intent started = tapEntry(R.id.rl_rewards);
        assertEquals(RewardWalletActivity.class.getName(), started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(RewardWalletActivity.class, started).setup().get();
        TextView balance = a.findViewById(R.id.tv_balance);
        idleUntil(() -> "128.50".equals(balance.getText().toString()));
        // The entry opens the screen with its title set, not a generic one.
        assertEquals("创收业务钱包", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    }

    /** Withdrawing when the backend asks for a signature: sign on PaintActivity, the withdrawal is sent with it. */
    @Test
    public void withdrawAfterSigning() throws Exception {
        login();
        RewardWalletActivity wallet = openWallet("128.50");
        // With the seeded merchant, submit sends nothing yet; it starts PaintActivity and asks for
        // a cropped JPG.
        wallet.findViewById(R.id.submit).performClick();
        Intent paintIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paintIntent.getComponent().getClassName());
        assertTrue(paintIntent.getBooleanExtra("crop", false));
        assertEquals("JPG", paintIntent.getStringExtra("format"));

        // PaintActivity is built from the wallet's own intent, so it sees the crop and format
        // extras.
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, paintIntent).setup().get();
        // A stroke is drawn before paint_ok, so the pad has a signature to return with RESULT_OK.
        sign(paint.findViewById(R.id.paint_pad));
        paint.findViewById(R.id.paint_ok).performClick();
        ShadowActivity sp = shadowOf(paint);
        assertEquals(Activity.RESULT_OK, sp.getResultCode());
        // Robolectric does not carry results between activities built separately, so the test
        // gives PaintActivity's result intent to the wallet by hand.
        shadowOf(wallet).receiveResult(paintIntent, Activity.RESULT_OK, sp.getResultIntent());

        idleUntil(wallet::isFinishing);
        assertTrue(toasted("操作成功!"));
        JSONObject w = server.list("rewardWithdrawals").getJSONObject(0);
        assertEquals("128.50", w.getString("txAmt"));
        // The withdrawal refers to the signature through an address on the stub server.
        assertTrue(w.getString("signImage").startsWith(server.address()));
        // After the result arrives, the wallet sends at once and does not start the signature
        // screen a second time.
        assertNull("the signature screen does not open again", shadowOf(wallet).getNextStartedActivity());
        // The whole 128.50 was withdrawn, so reopening shows 0.00.
        openWallet("0.00");
    }

    /** Rules: no signature screen when none is asked; cancelled signature sends nothing; a balance gone meanwhile; a zero balance; no merchant. */
    @Test
    public void withdrawRules() throws Exception {
        // Without a login there is no merchant number: the screen shows a toast, and the dialog it
        // created is not left showing.
        Activity noMerchant = Robolectric.buildActivity(RewardWalletActivity.class).setup().get();
        assertTrue(toasted("商户号为空，请重新登陆！"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        noMerchant.finish();

        login();
        // cancelling the signature sends nothing
        RewardWalletActivity wallet = openWallet("128.50");
        wallet.findViewById(R.id.submit).performClick();
        Intent paintIntent = shadowOf(wallet).getNextStartedActivity();
        // A cancelled signature comes back with no data, and nothing is sent.
        shadowOf(wallet).receiveResult(paintIntent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.list("rewardWithdrawals").isEmpty());

        // no signature asked: the withdrawal goes at once; part of the money was taken meanwhile
        merchant().put("rewardNeedSign", "0");
        wallet = openWallet("128.50");
        // A 28.50 withdrawal is added on the backend after the screen showed 128.50, so the
        // backend balance is 100.00 while the screen still asks for 128.50; the backend refuses,
        // and the screen stays open.
        server.list("rewardWithdrawals").add(new JSONObject().fluentPut("mercNum", MERC_NUM).fluentPut("txAmt", "28.50"));
        wallet.findViewById(R.id.submit).performClick();
        // Without a signature request, no other screen is started before sending.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        idleUntil(() -> toasted("余额不足"));
        assertFalse(wallet.isFinishing());
        assertEquals(1, server.list("rewardWithdrawals").size());

        // The backend sums the records again: 128.50 minus 28.50 leaves 100.00.
        wallet = openWallet("100.00");
        wallet.findViewById(R.id.submit).performClick();
        idleUntil(wallet::isFinishing);
        // The added record is at index 0; a withdrawal sent without a signature carries an empty
        // signImage.
        assertEquals("", server.list("rewardWithdrawals").getJSONObject(1).getString("signImage"));

        // nothing left: the screen refuses before asking the backend
        wallet = openWallet("0.00");
        wallet.findViewById(R.id.submit).performClick();
        // A zero balance is refused on the screen; its toast ends in "!", unlike the backend's
        // 余额不足. The record count stays at 2.
        assertTrue(toasted("余额不足!"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, server.list("rewardWithdrawals").size());
        assertFalse(wallet.isFinishing());
    }

    /** Draws a stroke on the signature pad as a finger would. */
    private static void sign(View pad) {
        // Laying out the root view first gives the pad a size, so the touch points fall inside it.
        layout(pad.getRootView());
        // All four events share down time t and are 20 ms apart: down at (40,40), two moves, then
        // up at (300,120), with metaState 0.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 220, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 120, 0));
    }
}
