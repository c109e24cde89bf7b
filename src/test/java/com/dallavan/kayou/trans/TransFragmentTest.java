/*
 * Robolectric tests of the transaction tab inside the main screen. The first test adds a record
 * dated today, opens the tab, and checks the today, yesterday and month fields. It then checks the
 * search results, all days first and then today only. Every expected value is recomputed from the
 * server's transaction list through the TransTestBase helpers, not hard-coded, so records already
 * on the server do not change the outcome. The second test starts a search and tears the activity
 * down before the reply is handled.
 */
package com.dallavan.kayou.trans;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.fragment.TransFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransFragmentTest extends TransTestBase {

    /** The trans tab loads the totals when first shown; its search lists all days until a date is picked. */
    @Test
    public void transTabShowsTotalsAndSearches() throws Exception {
        // The 7.00 record dated today makes today's figures non-empty, and dropAdded removes it
        // after the test.
        addTrans("7.00", 0, "");
        MainActivity main = open(MainActivity.class, login());
        settle();
        main.findViewById(R.id.ll_trans).performClick();
        settle();
        View tab = fragment(main, TransFragment.class).requireView();
        String today = compact(day(0));
        // The totals arrive asynchronously, so the test waits for today's money to match before
        // reading the other fields. The compact yyyyMMdd form of today is the prefix that sendTime
        // starts with.
        idleUntil(() -> text(tab, R.id.today_money).equals(sum(successes(today))));
        assertEquals(String.valueOf(successes(today).size()), text(tab, R.id.today_count));
        assertEquals(sum(successes(compact(day(1)))), text(tab, R.id.yesterday_count));
        // The first six characters, yyyyMM, select every successful record of the current month.
        assertEquals(sum(successes(today.substring(0, 6))), text(tab, R.id.month_money));

        tab.findViewById(R.id.bt_search).performClick();
        // With no date picked, the search spans all days. An empty prefix matches every sendTime,
        // so the expected list is every successful record of the merchant.
        List<JSONObject> all = successes("");
        idleUntil(() -> text(tab, R.id.tv_trans_count).equals(all.size() + " 笔"));
        assertEquals(sum(all) + " 元", text(tab, R.id.tv_trans_money));
        // rows performs a layout pass first, so every result must fit inside its 20000-pixel
        // height to be counted as a row.
        assertEquals(all.size(), rows((RecyclerView) tab.findViewById(R.id.trans_list)).size());

        tab.findViewById(R.id.tv_start_date).performClick();
        // Picking today as the start date narrows the next search to today's records.
        pickDate(0);
        assertEquals(day(0), text(tab, R.id.tv_start_date));
        tab.findViewById(R.id.bt_search).performClick();
        List<JSONObject> todays = successes(today);
        idleUntil(() -> text(tab, R.id.tv_trans_count).equals(todays.size() + " 笔"));
        assertEquals(sum(todays) + " 元", text(tab, R.id.tv_trans_money));
    }

    /** Leaving the app while a search is on its way: the late reply is dropped instead of crashing. */
    @Test
    public void searchReplyAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login()).setup();
        settle();
        c.get().findViewById(R.id.ll_trans).performClick();
        settle();
        fragment(c.get(), TransFragment.class).requireView().findViewById(R.id.bt_search).performClick();
        // The activity is destroyed right after the click, before the reply is delivered. The two
        // settle calls then let the late reply arrive, and the test passes as long as nothing
        // throws.
        c.pause().stop().destroy();
        settle();
        settle();
    }
}
