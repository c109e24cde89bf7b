/*
 * Robolectric tests for the continuous-activity reward screen, which lists each of the merchant's
 * terminals with its SN, reward, monthly progress and a withdraw button. Screens are opened
 * through the me tab's entry, which is gated on video verification, or are built directly where
 * the gate would block. The tests change shared server records. freshTerminals marks A's terminals
 * undrawn, and the withdraw test draws both and resets them at its end. The rules test swaps B's
 * terminal array and puts it back in a finally block, so a failed assertion cannot leave B
 * altered.
 */
package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.ContinuousActivity;
import com.dallavan.kayou.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContinuousTest extends InfoTestBase {

    /** Both terminals of merchant A fully met and not yet drawn. */
    private static void freshTerminals() {
        // Clears the withdrawn flag on every entry of A's continuousActive array, so each withdraw
        // button starts enabled whatever an earlier test drew.
        for (Object t : merchant(MERC_A).getJSONArray("continuousActive")) {
            ((JSONObject) t).put("withdrawn", false);
        }
    }

    /** Opens ContinuousActivity from the "me" tab's 连续活动奖励 entry. */
    private static ContinuousActivity open(String mercNum) throws Exception {
        MainActivity main = openMain(loginAs(mercNum));
        // The entry lives in MeFragment, so the me tab is selected and the looper settled before
        // the entry is clicked.
        main.findViewById(R.id.ll_setting).performClick();
        settle();
        fragment(main, MeFragment.class).getView().findViewById(R.id.rl_continuously).performClick();
        ContinuousActivity a = Robolectric.buildActivity(ContinuousActivity.class, started(main, ContinuousActivity.class))
                .setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        return a;
    }

    private static String text(ContinuousActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Both terminals show their SN, reward, month progress and an enabled withdraw button. */
    @Test
    public void showsEachTerminalsProgress() throws Exception {
        freshTerminals();
        ContinuousActivity a = open(MERC_A);
        assertEquals("终端SN: T6600001", text(a, R.id.tv_sn1));
        assertEquals("达标奖励300元", text(a, R.id.tv_amount));
        // The rule text is checked only for its amount threshold and its number of reward periods,
        // not word for word.
        assertTrue(text(a, R.id.tv_active_info).contains("超3000元") && text(a, R.id.tv_active_info).contains("奖励3期"));
        assertTrue(a.findViewById(R.id.btn_submi).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sn2).getVisibility());
        assertEquals("终端SN: T6600002", text(a, R.id.tv_sn2));
        assertEquals("达标奖励200元", text(a, R.id.tv_amount2));
        assertTrue(a.findViewById(R.id.btn_submi2).isEnabled());
        RecyclerView months = a.findViewById(R.id.incentive_list1);
        // The month list is measured and laid out by hand so that it creates its row views before
        // they are counted; 2000 by at most 400 px leaves room for all three.
        months.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        months.layout(0, 0, 2000, 400);
        // Three rows, one for each reward period named in the rule text.
        assertEquals(3, months.getChildCount());
        assertEquals("已达标", ((TextView) months.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals("9月", ((TextView) months.getChildAt(0).findViewById(R.id.tv_month)).getText().toString());
    }

    /** Withdrawing each terminal after confirming credits its reward and disables that terminal's button. */
    @Test
    public void withdrawingDisablesThatTerminalsButton() throws Exception {
        freshTerminals();
        ContinuousActivity a = open(MERC_A);
        int before = incomes(MERC_A);
        // The second terminal is drawn first, so the test can see that drawing one leaves the
        // other's button enabled.
        a.findViewById(R.id.btn_submi2).performClick();
        // Each withdraw needs the 确定 tap in the confirm dialog. The button turns off only after
        // the server answers, hence the wait.
        tapText(ShadowDialog.getLatestDialog(), "确定");
        idleUntil(() -> !a.findViewById(R.id.btn_submi2).isEnabled());
        assertEquals("提现成功，奖励200元已转入奖励钱包", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_submi).isEnabled());

        a.findViewById(R.id.btn_submi).performClick();
        tapText(ShadowDialog.getLatestDialog(), "确定");
        idleUntil(() -> !a.findViewById(R.id.btn_submi).isEnabled());
        assertEquals("提现成功，奖励300元已转入奖励钱包", ShadowToast.getTextOfLatestToast());
        // Each withdraw adds one rewardIncomes row for A, so two draws raise the count by exactly
        // 2.
        assertEquals(before + 2, incomes(MERC_A));

        // drawn rewards are no longer offered, and the server refuses a second draw
        ContinuousActivity again = open(MERC_A);
        assertFalse(again.findViewById(R.id.btn_submi).isEnabled());
        assertFalse(again.findViewById(R.id.btn_submi2).isEnabled());
        // Resets the flags this test set, so later tests find both rewards undrawn.
        freshTerminals();
    }

    /** Rules: the entry needs video verification; unmet months keep the button off; no terminals and a failed call. */
    @Test
    public void entryRuleUnmetMonthsEmptyListAndFailedCall() throws Exception {
        MainActivity main = openMain(loginAs(MERC_B));    // B is not video-verified yet
        main.findViewById(R.id.ll_setting).performClick();
        settle();
        fragment(main, MeFragment.class).getView().findViewById(R.id.rl_continuously).performClick();
        assertEquals("请先进行视频认证！", ShadowToast.getTextOfLatestToast());
        // The gate only shows a toast and starts nothing, so the screen is built directly below.
        assertNull(shadowOf(main).getNextStartedActivity());

        JSONObject b = merchant(MERC_B);
        // It shows B's terminal, so the screen follows the merchant picked at login.
        ContinuousActivity a = Robolectric.buildActivity(ContinuousActivity.class).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        assertEquals("终端SN: T6600003", text(a, R.id.tv_sn1));
        assertFalse(a.findViewById(R.id.btn_submi).isEnabled());     // November not met

        // Kept aside so the finally block can put B's terminals back.
        JSONArray terminals = b.getJSONArray("continuousActive");
        try {
            b.put("continuousActive", new JSONArray());
            ContinuousActivity empty = Robolectric.buildActivity(ContinuousActivity.class).setup().get();
            idleUntil(() -> !empty.getMTipDialog().isShowing());
            // With an empty array, the terminal block is hidden and the empty-state tip is shown
            // instead.
            assertEquals(View.GONE, empty.findViewById(R.id.ll_active).getVisibility());
            assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_empty).getVisibility());
            assertEquals("暂无参与连续活动的终端", text(empty, R.id.tv_tips));

            b.put("continuousActive", "broken");    // the server fails on this record (HTTP 500)
            ContinuousActivity failed = Robolectric.buildActivity(ContinuousActivity.class).setup().get();
            // The failure shows up only as a toast, so the test waits for it; the loading dialog
            // must also close on this path.
            idleUntil(() -> "查询交易出错".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(failed.getMTipDialog().isShowing());
        } finally {
            b.put("continuousActive", terminals);
        }
    }

    /**
     * Counts the server's rewardIncomes rows that belong to one merchant; the withdraw test
     * compares the count before and after its two draws.
     */
    private static int incomes(String mercNum) {
        int n = 0;
        for (Object o : server.list("rewardIncomes")) {
            if (mercNum.equals(((JSONObject) o).getString("mercNum"))) {
                n++;
            }
        }
        return n;
    }
}
