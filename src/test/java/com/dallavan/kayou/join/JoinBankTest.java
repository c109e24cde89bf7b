/*
 * Robolectric tests for the settlement-bank fields of the join form. Each field is filled from a
 * list dialog: pick() opens it, waits for rows, taps one and expects the dialog to close. The
 * tests cover the order the fields must be filled (province, city, head bank, branch), the keyword
 * filter on the head-bank list, the cases where no branches or no banks exist, and the toasts from
 * the fee field.
 */
package com.dallavan.kayou.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.MerchantsJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settlement bank part of the join form: province, city, head bank, branch, and the fee tap. */
@RunWith(RobolectricTestRunner.class)
public class JoinBankTest extends JoinScreens {

    /**
     * Works for any field whose tap opens a list dialog, the head-bank field included; it fails if
     * the dialog is still showing after the row is tapped.
     */
    static void pick(MerchantsJoinActivity a, int id, String row) throws Exception {
        a.findViewById(id).performClick();
        Dialog d = dialogWith(R.id.listView);
        ListView list = d.findViewById(R.id.listView);
        // Rows can arrive after the dialog is shown, so the tap waits for a non-empty adapter.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tapRow(list, row);
        assertTrue(!d.isShowing());
    }

    @Test
    public void pickBankProvinceAndCity() throws Exception {
        MerchantsJoinActivity a = openJoin();
        pick(a, R.id.tv_province, "广东省");
        assertEquals("广东省", text(a, R.id.tv_province));
        pick(a, R.id.tv_city, "深圳市");
        assertEquals("深圳市", text(a, R.id.tv_city));
    }

    @Test
    public void pickHeadBankBySearchThenBranch() throws Exception {
        MerchantsJoinActivity a = openJoin();
        pick(a, R.id.tv_province, "广东省");
        pick(a, R.id.tv_city, "深圳市");
        a.findViewById(R.id.bankSelectOnclick).performClick();
        Dialog d = dialogWith(R.id.listView);
        ListView banks = d.findViewById(R.id.listView);
        idleUntil(() -> banks.getAdapter() != null);
        // Before any keyword is typed, the dialog lists every bank the server holds.
        assertEquals(server.list("banks").size(), banks.getAdapter().getCount());
        ((EditText) d.findViewById(R.id.station_key_words)).setText("招商");
        // This is checked without a search button or idling: setting the keyword text alone
        // narrows the list to one row.
        assertEquals(1, banks.getAdapter().getCount());
        tapRow(banks, "招商银行");
        assertEquals("招商银行", text(a, R.id.tv_head_bank));
        a.findViewById(R.id.branchSelectOnclick).performClick();
        // The bank dialog may still be the latest one, so the test waits for a different dialog;
        // otherwise dialogWith could return the old one.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != d);
        Dialog b = dialogWith(R.id.listView);
        ListView branches = b.findViewById(R.id.listView);
        assertEquals(java.util.Arrays.asList("招商银行深圳南山支行"), rows(branches));
        tapRow(branches, "招商银行深圳南山支行");
        assertEquals("招商银行深圳南山支行", text(a, R.id.tv_branch_bank));
    }

    @Test
    public void bankChoicesNeedTheirPredecessors() throws Exception {
        MerchantsJoinActivity a = openJoin();
        a.findViewById(R.id.tv_city).performClick();
        assertEquals("请选择开户省份", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.branchSelectOnclick).performClick();
        assertEquals("请选择开户城市", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.tv_province, "北京市");
        pick(a, R.id.tv_city, "北京市");
        a.findViewById(R.id.branchSelectOnclick).performClick();
        // With province and city set, the missing head bank is the next thing the toast names.
        assertEquals("请选择总行名称", ShadowToast.getTextOfLatestToast());
        // a new province clears city and branch
        pick(a, R.id.tv_province, "上海市");
        assertEquals("", text(a, R.id.tv_city));
    }

    @Test
    public void cityWithoutBranchesOfTheBankAndNoBanks() throws Exception {
        MerchantsJoinActivity a = openJoin();
        pick(a, R.id.tv_province, "山东省");
        pick(a, R.id.tv_city, "青岛市");
        pick(a, R.id.bankSelectOnclick, "中国银行");
        a.findViewById(R.id.branchSelectOnclick).performClick();
        // The dialog is found by its empty-state view, which shows here over a zero-row adapter
        // because the city has no branch of this bank.
        Dialog b = dialogWith(R.id.no_order);
        assertEquals(android.view.View.VISIBLE, b.findViewById(R.id.no_order).getVisibility());
        assertEquals(0, ((ListView) b.findViewById(R.id.listView)).getAdapter().getCount());
        b.dismiss();

        // The list is copied so the finally block can refill it; other tests depend on the banks
        // being there.
        JSONArray saved = (JSONArray) server.list("banks").clone();
        server.list("banks").clear();
        try {
            a.findViewById(R.id.bankSelectOnclick).performClick();
            idleUntil(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.list("banks").addAll(saved);
        }
    }

    @Test
    public void tapOnFeeQueriesAgentFeesOnlyWithoutAFee() throws Exception {
        MerchantsJoinActivity a = openJoin();
        a.findViewById(R.id.et_debit_cards_fees).performClick();
        assertEquals("请先选择商户类型", ShadowToast.getTextOfLatestToast());
        // the 上海 agent lists a merchant type but no fee: the tap asks for the fee, which it has not set up
        type(a, R.id.ed_sn, "ZBJ8200000001");
        // Real time passes before the main looper is drained, so the lookup started by the typed
        // SN can deliver the agent's merchant type before the fee field is tapped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.et_debit_cards_fees).performClick();
        idleUntil(() -> "代理商未配置该产品费率".equals(ShadowToast.getTextOfLatestToast()));
    }
}
