/*
 * Checks the card spending-detail screen: its masked header, spending grouped by merchant class in
 * an expandable list, search by class and date range, backend errors and refusals, the top-right
 * menu's edit and delete, and calling the card's phone after the permission is granted. openDetail
 * logs in, builds the screen from card extras and waits until its tip dialog hides. shown turns
 * the expandable list into plain strings, so a whole list can be compared in one assertion. Tests
 * that change static state (WalletAddActivity.ReLoad, the WalletActivity.LIST refresh flag) or add
 * a card put them back.
 */
package com.dallavan.kayou.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CardDetailActivity;
import com.dallavan.kayou.activity.WalletActivity;
import com.dallavan.kayou.activity.WalletAddActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** CardDetailActivity (消费详情), opened here by an explicit intent naming a registered credit card (WalletActivity opens it for a bound card). */
@RunWith(RobolectricTestRunner.class)
public class CardDetailTest extends CardScreens {

    /**
     * A credit card registered for the seeded merchant, with four spending entries.
     */
    static final String CARD = "6225880012345678";

    /**
     * The intent carries cardnum, phone, bank_name and name; the header reads them, and the card,
     * phone and name appear masked.
     */
    static CardDetailActivity openDetail(String card) throws InterruptedException {
        login();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class)
                .putExtra("cardnum", card).putExtra("phone", PHONE)
                .putExtra("bank_name", "招商银行").putExtra("name", "张三");
        CardDetailActivity a = Robolectric.buildActivity(CardDetailActivity.class, i).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing()); // the spending request answered
        return a;
    }

    /** Group rows then their child rows, as the expanded list shows them. */
    static List<String> shown(ExpandableListView list) {
        // Group and child views come straight from the adapter rather than from a laid-out list,
        // so every group and child counts whether it is on screen or not; groups are drawn as
        // expanded, and the last child of each group is flagged as last.
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            out.add(rowText(ad.getGroupView(g, true, null, list)));
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // Child lines get a two-space indent, so group lines and child lines stay apart in
                // one flat list.
                out.add("  " + rowText(ad.getChildView(g, c, c == ad.getChildrenCount(g) - 1, null, list)));
            }
        }
        return out;
    }

    /**
     * Collects text depth-first: a TextView gives its own text, a group joins its children's
     * non-empty texts with " | ", and any other view gives "". A row holding name, time and amount
     * gives "name | time | amount".
     */
    private static String rowText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = rowText(g.getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : " | ").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** The card's spending, grouped by merchant class, and a search by class and dates; an empty range says so. */
    @Test
    public void showsSpendingAndSearches() throws Exception {
        CardDetailActivity a = openDetail(CARD);
        assertEquals("消费详情", text(a.findViewById(R.id.top_title)));
        assertEquals("招商银行", text(a.findViewById(R.id.bank_name)));
        // The card number keeps its first six and last four digits, the phone its first three and
        // last four, and the name only its first character.
        assertEquals("622588******5678", text(a.findViewById(R.id.card_bank)));
        assertEquals("138****0001", text(a.findViewById(R.id.tv_phone)));
        assertEquals("张*", text(a.findViewById(R.id.name)));
        // The total is 310.50 + 1200.00 + 350.00 = 1860.5 over four entries; it is printed without
        // the trailing zero that the list rows keep.
        assertEquals("交易金额 1860.5 元", text(a.findViewById(R.id.top_account)));
        assertEquals("交易笔数 4 笔", text(a.findViewById(R.id.top_num)));
        ExpandableListView list = a.findViewById(R.id.expandablelistview);
        assertEquals(List.of("餐饮 | 310.50 元",
                "  北京老胡同烤鸭店 | 2026-11-03 12:30:11 | 268.00 元",
                "  朝阳咖啡馆 | 2026-11-15 09:12:40 | 42.50 元",
                "超市 | 1200.00 元",
                "  个体户张三便利店 | 2026-11-20 18:05:00 | 1200.00 元",
                "加油 | 350.00 元",
                "  中石化朝阳加油站 | 2026-12-02 07:45:30 | 350.00 元"), shown(list));

        ((EditText) a.findViewById(R.id.type)).setText("餐饮");
        // The shown text uses the month as passed, so pickDate's month argument is one-based here.
        pickDate(a.findViewById(R.id.start), 2026, 11, 1);
        pickDate(a.findViewById(R.id.end), 2026, 11, 10);
        assertEquals("2026-11-01", text(a.findViewById(R.id.start)));
        assertEquals("2026-11-10", text(a.findViewById(R.id.end)));
        // Only one of the two dining entries falls in this range, so the count becomes 1 and the
        // total 268.0.
        tap(a.findViewById(R.id.bt_search));
        idleUntil(() -> text(a.findViewById(R.id.top_num)).equals("交易笔数 1 笔"));
        assertEquals("交易金额 268.0 元", text(a.findViewById(R.id.top_account)));
        assertEquals(List.of("餐饮 | 268.00 元", "  北京老胡同烤鸭店 | 2026-11-03 12:30:11 | 268.00 元"), shown(list));

        ((EditText) a.findViewById(R.id.type)).setText("");
        pickDate(a.findViewById(R.id.start), 2026, 12, 10);
        pickDate(a.findViewById(R.id.end), 2026, 12, 31);
        tap(a.findViewById(R.id.bt_search));
        awaitToast("未查询到数据");
        assertEquals("交易笔数 0 笔", text(a.findViewById(R.id.top_num)));
        assertEquals(View.GONE, list.getVisibility());

        // a range that ends before it starts is refused by the backend, whose message is shown
        pickDate(a.findViewById(R.id.start), 2026, 12, 31);
        pickDate(a.findViewById(R.id.end), 2026, 12, 1);
        tap(a.findViewById(R.id.bt_search));
        awaitToast("开始日期不能晚于结束日期");
        // After the refusal, the search summary area is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.search_top).getVisibility());
    }

    /** An error page from a gateway instead of the spending: the screen says the server failed and stays. */
    @Test
    public void errorPageInsteadOfSpendingIsReported() throws Exception {
        // The stub answers the spending action with an error page; the screen shows 服务器异常 and
        // stays open.
        errorPageFor("ConDetail.action");
        CardDetailActivity a = openDetail(CARD);
        assertEquals("服务器异常", toast());
        assertTrue(!a.isFinishing());
    }

    /**
     * Taps the top-right button, takes the application's latest popup window, which must be
     * showing, and returns the ListView inside it.
     */
    static ListView openMenu(CardDetailActivity a) {
        tap(a.findViewById(R.id.top_right));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return find(popup.getContentView(), ListView.class);
    }

    /** The menu's 编辑 opens the wallet's edit form for this card; 删除 asks, deletes on the backend and closes. */
    @Test
    public void editsAndDeletesCard() throws Exception {
        // A separate card is added so deleting it leaves the seeded CARD alone; JSONObject(true)
        // keeps its fields in insertion order.
        String own = "6225880055556666";
        server.list("creditCards").add(new JSONObject(true).fluentPut("mercNum", MERC_NUM).fluentPut("cardNo", own)
                .fluentPut("userName", "张三").fluentPut("phone", PHONE).fluentPut("bankName", "招商银行")
                .fluentPut("validity", "").fluentPut("cardType", "1").fluentPut("status", "1").fluentPut("rejectionMsg", ""));
        // The finally block removes the added card and clears the refresh flag even when an
        // assertion fails, since both outlive this test.
        try {
            CardDetailActivity a = openDetail(own);
            ListView menu = openMenu(a);
            assertEquals(List.of("编辑", "删除"), rows(menu));
            pickRow(menu, "编辑");
            Intent edit = shadowOf(a).getNextStartedActivity();
            assertEquals(WalletAddActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(own, edit.getStringExtra("card"));
            // Edit starts WalletAddActivity with the card number, sets the static ReLoad flag and
            // closes this screen; the test clears ReLoad because that static outlives the test.
            assertTrue(WalletAddActivity.ReLoad);
            assertTrue(a.isFinishing());
            WalletAddActivity.ReLoad = false;

            CardDetailActivity b = openDetail(own);
            // The dialog showing now is kept, so nextDialog can find the confirmation created
            // after it.
            Dialog before = ShadowDialog.getLatestDialog();
            pickRow(openMenu(b), "删除");
            Dialog confirm = nextDialog(before);
            assertTrue(shows(confirm.getWindow().getDecorView(), "是否确认删除该卡片？"));
            // Cancelling leaves the screen open and the card on the backend.
            tapText(confirm, "取消");
            idle();
            assertTrue(!b.isFinishing() && server.find("creditCards", "cardNo", own) != null);
            pickRow(openMenu(b), "删除");
            // The second confirmation must be newer than the first, so the first one is passed as
            // the reference.
            confirm = nextDialog(confirm);
            assertTrue(shows(confirm.getWindow().getDecorView(), "是否确认删除该卡片？"));
            tapText(confirm, "确定");
            awaitToast("删除成功");
            assertTrue(b.isFinishing());
            // A successful delete sets the shared refresh flag, removes the card from the backend
            // and closes the screen.
            assertTrue(WalletActivity.LIST.INSTANCE.isRefresh());
            assertNull(server.find("creditCards", "cardNo", own));
        } finally {
            WalletActivity.LIST.INSTANCE.setRefresh(false);
            server.list("creditCards").remove(server.find("creditCards", "cardNo", own));
        }
    }

    /** A card the merchant has not registered: the backend refuses both the detail and the delete, and the screen stays. */
    @Test
    public void unknownCardIsRefused() throws Exception {
        login();
        // This card is not registered, so the backend refuses the detail request and the search
        // summary stays hidden.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class)
                .putExtra("cardnum", "6225889999999999").putExtra("phone", PHONE)
                .putExtra("bank_name", "招商银行").putExtra("name", "张三");
        CardDetailActivity a = Robolectric.buildActivity(CardDetailActivity.class, i).setup().get();
        awaitToast("未找到该卡片");
        assertEquals(View.GONE, a.findViewById(R.id.search_top).getVisibility());

        Dialog before = ShadowDialog.getLatestDialog();
        pickRow(openMenu(a), "删除");
        Dialog confirm = nextDialog(before);
        // Clearing the toasts ensures the next 未找到该卡片 can only come from the refused delete, not
        // from the earlier detail request.
        ShadowToast.reset();
        tapText(confirm, "确定");
        awaitToast("未找到该卡片");
        assertTrue(!a.isFinishing());
        // A refused delete leaves the screen open and the refresh flag unset.
        assertTrue(!WalletActivity.LIST.INSTANCE.isRefresh());
    }

    /** The next call the screen placed (skipping the system's permission screen), or null. */
    static Intent nextCall(CardDetailActivity a) {
        // Takes started intents one by one until a call is found, so intents before it, such as
        // the permission screen, are consumed; when it returns null, none are left.
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The phone row asks for the call permission, then calls the card's phone; refused, it says so. */
    @Test
    public void callsCardPhoneAfterPermission() throws Exception {
        CardDetailActivity a = openDetail(CARD);
        a.findViewById(R.id.ll_phone).performClick();
        // The first tap only asks for CALL_PHONE and places no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextCall(a));
        // Robolectric does not answer the request itself, so the test delivers the result directly
        // with request code 0; a denial shows a toast and places no call.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请先授予拨打电话权限!", toast());
        assertNull(nextCall(a));

        a.findViewById(R.id.ll_phone).performClick();
        // Once the permission is granted and the granted result delivered, the screen calls a tel:
        // URI made from the phone passed in the intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13800000001", nextCall(a).getDataString());

        // once granted, the row calls at once
        a.findViewById(R.id.ll_phone).performClick();
        assertEquals("tel:13800000001", nextCall(a).getDataString());
    }
}
