/*
 * Robolectric tests of the trade detail, the e-slip and the search screen, driven by the server's
 * transaction records. The detail and slip screens are opened directly with an order number. Each
 * check waits for the screen's tip dialog to close, which marks that its request has been
 * answered. The search test first checks the date-order rule. It then stores a non-numeric amount
 * in an added record, and both the totals query on opening and the search then end in error
 * toasts.
 */
package com.dallavan.kayou.trans;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.SignOrderActivity;
import com.dallavan.kayou.activity.TransActivity;
import com.dallavan.kayou.activity.TransDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransRulesTest extends TransTestBase {

    /**
     * Builds the detail intent. The money and name extras are fixed, so only the order number
     * selects which record the screen fetches.
     */
    static Intent detail(String order) {
        return new Intent(RuntimeEnvironment.getApplication(), TransDetailActivity.class)
                .putExtra("order", order).putExtra("money", "45.00").putExtra("name", "个体户张三便利店");
    }

    /** A failed, unsigned debit trade shows red status, 借记卡 and no slip button; an unknown order toasts why. */
    @Test
    public void detailFollowsTheRecord() throws Exception {
        login();
        // This order number is expected among the server's records as a failed, unsigned
        // debit-card trade.
        TransDetailActivity d = open(TransDetailActivity.class, detail("202600000000000104"));
        idleUntil(() -> !d.getMTipDialog().isShowing());
        TextView status = d.findViewById(R.id.trans_status);
        assertEquals("交易失败", status.getText().toString());
        assertEquals(ContextCompat.getColor(d, R.color.red), status.getCurrentTextColor());
        assertEquals("借记卡", text(d, R.id.card_type));
        // The slip button is INVISIBLE rather than GONE, so it is hidden while keeping its place
        // in the header.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.top_right).getVisibility());

        // An order number that matches no record yields the "trade does not exist" toast instead
        // of a detail.
        TransDetailActivity none = open(TransDetailActivity.class, detail("000"));
        idleUntil(() -> !none.getMTipDialog().isShowing());
        assertEquals("交易不存在", ShadowToast.getTextOfLatestToast());
    }

    /** A trade without a signature has no e-slip: the slip stays hidden and the reason is toasted. */
    @Test
    public void slipOfUnsignedTradeIsRefused() throws Exception {
        login();
        // This order is expected to be a record with no signature image.
        SignOrderActivity s = open(SignOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignOrderActivity.class)
                .putExtra("order", "202600000000000102"));
        idleUntil(() -> !s.getMTipDialog().isShowing());
        // The whole slip layout stays GONE, not merely empty.
        assertEquals(View.GONE, s.findViewById(R.id.ll_root).getVisibility());
        assertEquals("该交易暂无电子签购单", ShadowToast.getTextOfLatestToast());
    }

    /** A start date after the end date is refused; a failing backend gives the totals' and the search's error toasts. */
    @Test
    public void searchErrors() throws Exception {
        login();
        TransActivity a = open(TransActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransActivity.class));
        idleUntil(() -> !a.getMTipDialog().isShowing());
        // A start of today and an end of yesterday invert the range, so the search is refused
        // before any query result is shown.
        a.findViewById(R.id.tv_start_date).performClick();
        pickDate(0);
        a.findViewById(R.id.tv_end_date).performClick();
        pickDate(1);
        a.findViewById(R.id.bt_search).performClick();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        // The counters keep their initial "0 笔" and the list stays hidden because no result was
        // applied.
        assertEquals("0 笔", text(a, R.id.tv_trans_count));
        assertEquals(View.GONE, a.findViewById(R.id.trans_list).getVisibility());

        // A non-numeric amount on today's record makes the server's answers fail, as the two
        // toasts below show. The totals query run on opening gives one toast, and the search gives
        // the other.
        JSONObject broken = addTrans("12.34", 0, "");
        broken.put("transamt", "十二元");
        // A fresh screen is opened so its opening totals query runs with the broken record
        // present.
        TransActivity b = open(TransActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransActivity.class));
        idleUntil(() -> !b.getMTipDialog().isShowing());
        assertEquals("查询交易出错", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.bt_search).performClick();
        idleUntil(() -> !b.getMTipDialog().isShowing());
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }
}
