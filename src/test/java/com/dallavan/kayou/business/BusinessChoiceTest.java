/*
 * Robolectric tests of the screen where a merchant follows a resource pool and filters pools by
 * province, city, area, industry and name. Each test first seeds the shared stub server's
 * "poolFollows" or "resourcePools" lists, then opens the screen, which logs in and waits for the
 * first pool list. Queries run asynchronously and each result replaces the list's adapter, so the
 * tests wait for a new adapter or a visibility change before checking the rows through the `row`,
 * `sheetShows`, `pickSheetItem` and `toasted` helpers.
 */
package com.dallavan.kayou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.BusinessChoiceActivity;
import com.dallavan.kayou.adapter.FocusAdapter;
import com.dallavan.kayou.adapter.PoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessChoiceTest extends BusinessTestBase {

    /** Nothing starts the screen: an explicit intent, as after login; waits for the pools near the merchant. */
    static BusinessChoiceActivity open() throws InterruptedException {
        login();
        BusinessChoiceActivity a = Robolectric.buildActivity(BusinessChoiceActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.order_list);
        // The first load of pools fills the list with a FocusAdapter; filter results later arrive
        // in a PoolAdapter, so the adapter type marks the first load as done.
        idleUntil(() -> list.getAdapter() instanceof FocusAdapter);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.order_list);
    }

    private static void follow(String businessNum) {
        // The follow record is seeded before the screen opens, so the screen's first load shows
        // this pool as followed.
        server.list("poolFollows").add(new JSONObject().fluentPut("mercNum", MERC_NUM).fluentPut("businessNum", businessNum));
    }

    /** The followed pool's card with its trade count and volume, and the pools of the merchant's city. */
    @Test
    public void openShowsFollowedAndNearbyPools() throws Exception {
        follow("BP1001");
        BusinessChoiceActivity a = open();
        // The followed card has its own reply and becomes visible separately from the list.
        idleUntil(() -> a.findViewById(R.id.ll_focused).getVisibility() == View.VISIBLE);
        assertEquals("王府井商圈", text(a, R.id.business_name));
        // The card joins province and city with a space, while a list row joins them with none.
        assertEquals("北京市 北京市", text(a, R.id.pc));
        assertEquals("交易笔数：3 笔", text(a, R.id.count));
        assertEquals("交易额：1638.50 元", text(a, R.id.money));
        assertEquals(View.GONE, a.findViewById(R.id.tv_none).getVisibility());
        assertEquals("北京市", text(a, R.id.tV_province));
        // The stub holds three pools in the merchant's city.
        assertEquals(3, list(a).getAdapter().getItemCount());
        View row = row(list(a), "中关村便利店联盟");
        assertEquals("北京市北京市", ((TextView) row.findViewById(R.id.pc)).getText().toString());
    }

    /** Province, city, area and industry sheets narrow the pools; the search box finds by name. */
    @Test
    public void sheetsAndSearchFindPools() throws Exception {
        BusinessChoiceActivity a = open();
        a.findViewById(R.id.tV_province).performClick();
        idleUntil(() -> sheetShows("山东省"));
        pickSheetItem("山东省");
        assertEquals("山东省", text(a, R.id.tV_province));

        a.findViewById(R.id.tV_city).performClick();
        idleUntil(() -> sheetShows("青岛市"));
        // The city sheet lists 青岛市 among its options, but the test picks 济南市; picking it replaces
        // the first list with a PoolAdapter result.
        pickSheetItem("济南市");
        idleUntil(() -> list(a).getAdapter() instanceof PoolAdapter);
        assertEquals("济南市", text(a, R.id.tV_city));
        assertEquals(1, list(a).getAdapter().getItemCount());
        row(list(a), "泉城路商圈");

        a.findViewById(R.id.tv_area).performClick();
        idleUntil(() -> sheetShows("历下区"));
        // Each query sets a new adapter, so keeping the city result lets the wait detect that the
        // area query has answered.
        RecyclerView.Adapter<?> cityResult = list(a).getAdapter();
        pickSheetItem("历下区");
        idleUntil(() -> list(a).getAdapter() != cityResult);
        assertEquals("历下区", text(a, R.id.tv_area));
        row(list(a), "泉城路商圈");

        a.findViewById(R.id.tv_mcc).performClick();
        idleUntil(() -> sheetShows("服装"));
        RecyclerView.Adapter<?> before = list(a).getAdapter();
        pickSheetItem("服装");
        // No pool in 历下区 has the 服装 industry, so the list is hidden.
        idleUntil(() -> list(a).getVisibility() == View.GONE);
        assertEquals("服装", text(a, R.id.tv_mcc));

        // back to all of Shandong, searched by name
        a.findViewById(R.id.tV_province).performClick();
        // The province sheet lists every province, so 上海市 shows it has opened; picking 山东省 again
        // widens the search back to the whole province.
        idleUntil(() -> sheetShows("上海市"));
        pickSheetItem("山东省");
        a.findViewById(R.id.tv_mcc).performClick();
        idleUntil(() -> sheetShows("餐饮"));
        EditText search = a.findViewById(R.id.et_search);
        // The typed name shows the delete icon; the query only runs when the industry is picked
        // below, combining name and industry.
        search.setText("步行街");
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_delete).getVisibility());
        pickSheetItem("服装");
        // The list was hidden, so the test waits for it to show again with an adapter different
        // from the one seen before the industry filter.
        idleUntil(() -> list(a).getVisibility() == View.VISIBLE && list(a).getAdapter() != before);
        assertEquals(1, list(a).getAdapter().getItemCount());
        row(list(a), "台东步行街");

        search.setText("泉城");
        // The IME search action runs the name search at once; under the current filters no pool
        // matches 泉城, so the list hides and a toast appears.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> list(a).getVisibility() == View.GONE);
        assertTrue(toasted("未查询到商户"));
    }

    /** 关注 on a pool row makes it the followed pool. */
    @Test
    public void followPool() throws Exception {
        BusinessChoiceActivity a = open();
        // With no seeded follow, the empty-follow text shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_none).getVisibility());
        row(list(a), "三里屯美食街").findViewById(R.id.iv_focus).performClick();
        idleUntil(() -> toasted("已关注"));
        idleUntil(() -> "三里屯美食街".equals(text(a, R.id.business_name)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_focused).getVisibility());
        assertEquals("交易笔数：1 笔", text(a, R.id.count));
        // BP1002 is the number of 三里屯美食街 in the stub, so following it replaces the merchant's
        // follow record.
        assertEquals("BP1002", server.find("poolFollows", "mercNum", MERC_NUM).getString("businessNum"));
    }

    /** 取消关注 drops the followed pool. */
    @Test
    public void cancelFollow() throws Exception {
        follow("BP1003");
        BusinessChoiceActivity a = open();
        idleUntil(() -> a.findViewById(R.id.ll_focused).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_cancel).performClick();
        idleUntil(() -> toasted("已取消"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_focused).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_none).getVisibility());
        // Cancelling removes the merchant's follow record from the stub.
        assertNull(server.find("poolFollows", "mercNum", MERC_NUM));
    }

    /** Rules: city before province, area before city, a pool without a number, cancelling when nothing is followed. */
    @Test
    public void choiceRules() throws Exception {
        // A pool whose businessNum is empty must be refused locally when the user follows it.
        JSONObject blank = new JSONObject().fluentPut("businessNum", "").fluentPut("businessName", "待编号商圈")
                .fluentPut("provinceCode", "110000").fluentPut("cityCode", "110100").fluentPut("areaCode", "").fluentPut("mccCode", "");
        server.list("resourcePools").add(blank);
        BusinessChoiceActivity a = open();
        a.findViewById(R.id.tV_city).performClick();
        // The province shown after opening does not count as chosen, so the city sheet is refused.
        assertTrue(toasted("请先选择省份"));
        a.findViewById(R.id.tv_area).performClick();
        assertTrue(toasted("请先选择城市"));

        row(list(a), "待编号商圈").findViewById(R.id.iv_focus).performClick();
        assertTrue(toasted("资源池编号为空"));
        // Idling lets any request that was sent reach the stub before the test checks that nothing
        // was stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.list("poolFollows").isEmpty());

        a.findViewById(R.id.tv_cancel).performClick();
        // Cancelling with no follow goes to the server, and its failure reply shows as a toast.
        idleUntil(() -> toasted("取消失败"));
    }
}
