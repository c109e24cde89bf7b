/*
 * Robolectric tests of the preferred-rate screen, where a merchant picks one of the offers that
 * share a daily quota. Each test seeds the shared stub server's "feeChoices", "feeOffers" or
 * "feeTrans" lists, then opens the screen, which logs in and waits until the list adapter is set.
 * Checks cover the rate and quota text of each row, the cover on a sold-out offer, the
 * chosen-offer card, and the stub records left after choosing or cancelling. The last test resets
 * the stub after login to check how an empty list reply is handled.
 */
package com.dallavan.kayou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.BusinessChoiceActivity;
import com.dallavan.kayou.activity.BusinessFeeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessFeeTest extends BusinessTestBase {

    private static BusinessFeeActivity open() throws InterruptedException {
        login();
        BusinessFeeActivity a = Robolectric.buildActivity(BusinessFeeActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.fee_list);
        // The adapter is set only once the offer list reply arrives, so a non-null adapter marks
        // the load as done.
        idleUntil(() -> list.getAdapter() != null);
        return a;
    }

    private static View feeRow(Activity a, String name) {
        return row(a.findViewById(R.id.fee_list), name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void choose(String selectNum) {
        // The seeded record makes the screen open with this offer already chosen.
        server.list("feeChoices").add(new JSONObject().fluentPut("mercNum", MERC_NUM).fluentPut("selectNum", selectNum));
    }

    /** 选择商圈 › 优选费率 lists the offers with their rates and how much of today's quota is used. */
    @Test
    public void openFromChoiceListsOffers() throws Exception {
        BusinessChoiceActivity choice = BusinessChoiceTest.open();
        choice.findViewById(R.id.ll_fee).performClick();
        Intent started = shadowOf(choice).getNextStartedActivity();
        assertEquals(BusinessFeeActivity.class.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent passes on whatever extras the choice screen
        // put in it.
        BusinessFeeActivity a = Robolectric.buildActivity(BusinessFeeActivity.class, started).setup().get();
        RecyclerView list = a.findViewById(R.id.fee_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("优选费率", text(a.getWindow().getDecorView(), R.id.top_title));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_none).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_focused).getVisibility());
        View hot = feeRow(a, "劲爆价");
        assertEquals("T0 借记卡费率 0.50%", text(hot, R.id.t0DebitCardFee));
        // The two figures agree with a 1000-yuan quota: 500.50 / 1000 = 50.05%.
        assertEquals("500.50元 50.05%", text(hot, R.id.tv_rest));
        assertEquals(View.GONE, hot.findViewById(R.id.rl_cover).getVisibility());
        View soldOut = feeRow(a, "秒杀价");
        assertEquals("500.00元 100.00%", text(soldOut, R.id.tv_rest));
        // An offer at 100% of its quota shows the sold-out cover.
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.rl_cover).getVisibility());
    }

    /** 选择 on an offer chooses it; the list reloads with it as the chosen one. */
    @Test
    public void chooseOffer() throws Exception {
        BusinessFeeActivity a = open();
        feeRow(a, "普惠价").findViewById(R.id.tv_select).performClick();
        idleUntil(() -> toasted("已选择普惠价"));
        idleUntil(() -> a.findViewById(R.id.ll_focused).getVisibility() == View.VISIBLE);
        assertEquals("普惠价", text(a.getWindow().getDecorView(), R.id.fee_title));
        // The chosen card shows the chosen offer's own rates, here its T0 credit card rate.
        assertEquals("T0 贷记卡费率 0.58%", text(a.getWindow().getDecorView(), R.id.t0CreditCardFee));
        assertEquals(View.GONE, a.findViewById(R.id.tv_none).getVisibility());
        // F003 is the number of 普惠价 in the stub.
        assertEquals("F003", server.find("feeChoices", "mercNum", MERC_NUM).getString("selectNum"));
    }

    /** The ⓘ of 劲爆价 and 秒杀价 opens a sheet explaining the offer; other offers have none. */
    @Test
    public void offerInfoSheet() throws Exception {
        BusinessFeeActivity a = open();
        assertEquals(View.GONE, feeRow(a, "普惠价").findViewById(R.id.iv_info).getVisibility());
        View info = feeRow(a, "秒杀价").findViewById(R.id.iv_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        assertTrue(sheetShows("什么是秒杀价？"));
        // Dismissing the first sheet lets the next sheetShows find the new sheet rather than the
        // old one.
        latestDialog().dismiss();
        feeRow(a, "劲爆价").findViewById(R.id.iv_info).performClick();
        assertTrue(sheetShows("什么是劲爆价？"));
    }

    /** 取消 on the chosen offer drops the choice. */
    @Test
    public void cancelChosenOffer() throws Exception {
        choose("F001");
        BusinessFeeActivity a = open();
        idleUntil(() -> a.findViewById(R.id.ll_focused).getVisibility() == View.VISIBLE);
        assertEquals("劲爆价", text(a.getWindow().getDecorView(), R.id.fee_title));
        a.findViewById(R.id.tv_cancel).performClick();
        idleUntil(() -> toasted("已取消优选费率"));
        idleUntil(() -> a.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_focused).getVisibility());
        assertNull(server.find("feeChoices", "mercNum", MERC_NUM));
    }

    /** Rules: a sold-out offer and the offer already chosen are refused; the choice stays as it was; sums whose fractions fill the quota count as full. */
    @Test
    public void chooseRules() throws Exception {
        choose("F001");
        // 4699.60 + 300.60 fills 普惠价's 5000, though the whole yuan (4699 + 300) do not
        server.find("feeOffers", "selectNum", "F003").put("sysDayFinishSum", "4699.60");
        // One more 0.60 transaction is recorded against F003 in the stub.
        server.list("feeTrans").add(new JSONObject().fluentPut("selectNum", "F003").fluentPut("amount", "0.60"));
        BusinessFeeActivity a = open();
        idleUntil(() -> a.findViewById(R.id.ll_focused).getVisibility() == View.VISIBLE);
        feeRow(a, "秒杀价").findViewById(R.id.tv_select).performClick();
        idleUntil(() -> toasted("今日额度已抢完"));
        feeRow(a, "劲爆价").findViewById(R.id.tv_select).performClick();
        idleUntil(() -> toasted("您已选择该费率"));
        // Both refusals leave the single seeded choice of F001 unchanged.
        assertEquals(1, server.list("feeChoices").size());
        assertNotNull(server.find("feeChoices", "selectNum", "F001"));
        // A grey select button shows that 普惠价 is treated as full.
        assertEquals(a.getColor(R.color.grey), ((TextView) feeRow(a, "普惠价").findViewById(R.id.tv_select)).getCurrentTextColor());
    }

    /** A list reply without responseData (the session ended: code A0798) tells the user instead of crashing. */
    @Test
    public void listReplyWithoutData() throws Exception {
        login();
        // Resetting the stub after login is what makes the list reply come back without
        // responseData, as this test's doc describes.
        server.reset();
        BusinessFeeActivity a = Robolectric.buildActivity(BusinessFeeActivity.class).setup().get();
        idleUntil(() -> toasted("数据异常"));
        // The loading tip dialog must be closed even when the reply carries no data.
        assertTrue(!a.getMTipDialog().isShowing());
    }
}
