package com.dallavan.kayou.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.SignOrderActivity;
import com.dallavan.kayou.activity.TransActivity;
import com.dallavan.kayou.activity.TransDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransActivityTest extends TransTestBase {

    /** Logs in and opens the transaction search from the home page's entry, waiting for its totals. */
    TransActivity openTrans() throws Exception {
        // login returns the intent that MainActivity is opened with; settle lets the home page
        // finish laying out before its entry is tapped.
        MainActivity main = open(MainActivity.class, login());
        settle();
        main.findViewById(R.id.ll_trans_search).performClick();
        TransActivity a = open(TransActivity.class, started(main, TransActivity.class));
        // The first totals come from a request, so the test waits for the tip dialog to close.
        idleUntil(() -> !a.getMTipDialog().isShowing());
        return a;
    }

    void search(TransActivity a) throws Exception {
        a.findViewById(R.id.bt_search).performClick();
        idleUntil(() -> !a.getMTipDialog().isShowing());
    }

    /** The screen opens on today's, yesterday's and this month's totals the backend computes from its records. */
    @Test
    public void openShowsTotalsFromTheRecords() throws Exception {
        // Adds a 12.34 record for today (offset 0) with an empty third argument, so today's totals
        // include at least this one.
        addTrans("12.34", 0, "");
        TransActivity a = openTrans();
        String today = compact(day(0));
        assertEquals(sum(successes(today)), text(a, R.id.today_money));
        assertEquals(String.valueOf(successes(today).size()), text(a, R.id.today_count));
        // The yesterday_count view is checked against yesterday's sum of money, not against a
        // count.
        assertEquals(sum(successes(compact(day(1)))), text(a, R.id.yesterday_count));
        // The first 6 characters of the compact date are a prefix matched by every day of this
        // month.
        assertEquals(sum(successes(today.substring(0, 6))), text(a, R.id.month_money));
        assertEquals(day(0), text(a, R.id.tv_start_date));
        assertEquals(day(0), text(a, R.id.tv_end_date));
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** The date labels start on today and so does the search; picked dates set its range. */
    @Test
    public void datePickersSetTheSearchRange() throws Exception {
        addTrans("12.34", 0, "");
        TransActivity a = openTrans();
        search(a);
        // Before any date is picked, the search covers today only.
        assertEquals(successes(compact(day(0))).size() + " 笔", text(a, R.id.tv_trans_count));

        a.findViewById(R.id.tv_start_date).performClick();
        // pickDate(1) picks the same day as day(1), as the label checks below show; setting both
        // ends to it gives a one-day range.
        pickDate(1);
        a.findViewById(R.id.tv_end_date).performClick();
        pickDate(1);
        assertEquals(day(1), text(a, R.id.tv_start_date));
        assertEquals(day(1), text(a, R.id.tv_end_date));
        search(a);
        List<JSONObject> yesterday = successes(compact(day(1)));
        assertEquals(yesterday.size() + " 笔", text(a, R.id.tv_trans_count));
        assertEquals(sum(yesterday) + " 元", text(a, R.id.tv_trans_money));
    }

    /** The search lists count, sum and one row per transaction; a range with none shows "未查询到数据". */
    @Test
    public void searchListsTransactions() throws Exception {
        JSONObject mine = addTrans("12.34", 0, "");
        TransActivity a = openTrans();
        search(a);
        List<JSONObject> all = successes(compact(day(0)));
        assertEquals(all.size() + " 笔", text(a, R.id.tv_trans_count));
        assertEquals(sum(all) + " 元", text(a, R.id.tv_trans_money));
        RecyclerView list = a.findViewById(R.id.trans_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<View> rows = rows(list);
        assertEquals(all.size(), rows.size());
        boolean seen = false;
        for (View row : rows) {
            assertEquals("个体户张三便利店", text(row, R.id.name));
            // Every row shows the merchant's name; the added record must show up as one row with
            // its own amount.
            seen |= text(row, R.id.money).equals("￥" + mine.getString("transamt"));
        }
        assertTrue(seen);

        a.findViewById(R.id.tv_start_date).performClick();
        // pickDate(-1) picks day(-1), the day after today, which has no records, so the search
        // comes back empty.
        pickDate(-1);
        a.findViewById(R.id.tv_end_date).performClick();
        pickDate(-1);
        search(a);
        assertEquals("未查询到数据", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("0 笔", text(a, R.id.tv_trans_count));
        assertEquals("0 元", text(a, R.id.tv_trans_money));
        // With no results, the list is hidden rather than shown empty, and the totals read 0.
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A row opens the trade detail; its slip button opens the e-slip with the signature. */
    @Test
    public void rowOpensDetailAndSlip() throws Exception {
        // A non-empty third argument gives the record a signImage under the server's /img/ path,
        // which the slip check at the end relies on.
        JSONObject mine = addTrans("23.45", 0, "drawn");
        TransActivity a = openTrans();
        a.findViewById(R.id.tv_start_date).performClick();
        pickDate(0);
        search(a);
        View row = null;
        // If several rows hold ￥23.45, the last one found is used.
        for (View r : rows(a.findViewById(R.id.trans_list))) {
            if (text(r, R.id.money).equals("￥23.45")) {
                row = r;
            }
        }
        row.findViewById(R.id.ll_item).performClick();
        TransDetailActivity d = open(TransDetailActivity.class, started(a, TransDetailActivity.class));
        idleUntil(() -> !d.getMTipDialog().isShowing());
        assertEquals("交易详情", text(d, R.id.top_title));
        assertEquals("个体户张三便利店", text(d, R.id.business_name));
        assertEquals("+23.45", text(d, R.id.trans_money));
        String date = day(0);
        // The detail shows the date as 年/月/日 parts taken from day(0) at its year, month and day
        // positions, with the record's time of 08:00:00.
        assertEquals(date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8) + "日 08:00:00", text(d, R.id.time));
        assertEquals("测试银行", text(d, R.id.bank_name));
        // The card number is shown masked, with its first six and last four digits kept.
        assertEquals("621226*********5678", text(d, R.id.card_number));
        assertEquals("￥0.10", text(d, R.id.fee));
        assertEquals(mine.getString("mercSysNo"), text(d, R.id.tv_order));
        assertEquals("交易成功", text(d, R.id.trans_status));
        assertEquals("贷记卡", text(d, R.id.card_type));
        assertEquals("未代付", text(d, R.id.pay_status));
        ImageView slip = d.findViewById(R.id.top_right);
        // The slip button is visible for this signed record.
        assertEquals(View.VISIBLE, slip.getVisibility());

        slip.performClick();
        SignOrderActivity s = open(SignOrderActivity.class, started(d, SignOrderActivity.class));
        idleUntil(() -> !s.getMTipDialog().isShowing());
        assertEquals("电子签购单", text(s, R.id.top_title));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_root).getVisibility());
        assertEquals("个体户张三便利店", text(s, R.id.merc_name));
        assertEquals(MERC_NUM, text(s, R.id.merc_num));
        assertEquals("T0000009", text(s, R.id.terminal_num));
        assertEquals("621226*********5678", text(s, R.id.card_num));
        assertEquals("RMB 23.45", text(s, R.id.amount));
        assertEquals(mine.getString("mercSysNo"), text(s, R.id.ref_num));
        assertEquals("000777", text(s, R.id.pzh_num));
        assertEquals(day(0) + " 08:00:00", text(s, R.id.date_time));
        assertEquals("持卡人签名", text(s, R.id.tv_no_sign));
        assertTrue(mine.getString("signImage").startsWith(server.address() + "/img/"));
        s.findViewById(R.id.top_back).performClick();
        assertTrue(s.isFinishing());
        d.findViewById(R.id.top_back).performClick();
        assertTrue(d.isFinishing());
        // Closing the slip and the detail leaves the search screen open, so back goes one screen
        // at a time.
        assertFalse(a.isFinishing());
    }
}
