package com.dallavan.kayou.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.OrderActivity;
import com.dallavan.kayou.view.colordialog.ColorDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends TransTestBase {

    @After
    public void resetActivity() {
        // Both withdraw tests change ER0001's standardStatus, one to 1 and one to 3. Setting it
        // back to 0 restores the value under which the row shows 确认提现, the state the other tests
        // start from.
        server.find("activities", "eventRecordNum", "ER0001").put("standardStatus", "0");
    }

    OrderActivity openOrders() throws Exception {
        login();
        OrderActivity a = open(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class));
        // The tip dialog stays open while the list request runs, so waiting for it to close means
        // the rows have arrived; settle then lets the list lay them out.
        idleUntil(() -> !a.getMTipDialog().isShowing());
        settle();
        return a;
    }

    static View row(OrderActivity a, String eventName) {
        for (View r : rows((RecyclerView) a.findViewById(R.id.up_list))) {
            if (text(r, R.id.tag).equals(eventName)) {
                return r;
            }
        }
        // Throwing AssertionError makes a missing row fail the test with the name that was looked
        // for.
        throw new AssertionError("no row " + eventName);
    }

    /** The merchant's cash-back activities are listed; the rate button shows the fee rate; back closes. */
    @Test
    public void ordersListedWithRate() throws Exception {
        OrderActivity a = openOrders();
        assertEquals("返现活动", text(a, R.id.top_title));
        // The seed holds three activities, one of each state checked below: met, not met and
        // already paid back.
        assertEquals(3, rows((RecyclerView) a.findViewById(R.id.up_list)).size());
        View met = row(a, "定制机激活");
        assertEquals("定制机激活首月返现活动", text(met, R.id.name));
        assertEquals("确认提现", text(met, R.id.tv_submit));
        assertEquals("T8800001", text(met, R.id.sn));
        assertEquals("￥5000.00", text(met, R.id.money));
        assertEquals("￥3000.00", text(met, R.id.target));
        // A met activity has no lock icon, and a not-met one shows it; the not-met row also shows
        // 无 in place of a device number.
        assertEquals(View.GONE, met.findViewById(R.id.iv_lock).getVisibility());
        View notMet = row(a, "交易达标");
        assertEquals("未达标", text(notMet, R.id.tv_submit));
        assertEquals("无", text(notMet, R.id.sn));
        assertEquals(View.VISIBLE, notMet.findViewById(R.id.iv_lock).getVisibility());
        assertEquals("已返现", text(row(a, "开户礼"), R.id.tv_submit));

        // The rate button opens a QMUIBottomSheet rather than a new activity, so it is taken from
        // ShadowDialog.
        a.findViewById(R.id.top_right_btn).performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet);
        assertTrue(sheet.isShowing());
        assertEquals("贷记卡 0.60%，借记卡 0.55%", ((android.widget.TextView) sheet.findViewById(R.id.tv_fee)).getText().toString());
        sheet.dismiss();
        a.findViewById(R.id.top_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** A met activity asks to confirm, withdraws, and the row locks as under review; others only toast. */
    @Test
    public void withdrawLocksTheRow() throws Exception {
        OrderActivity a = openOrders();
        // Rows that are not met or already paid back only give a toast and open no confirm dialog.
        row(a, "交易达标").findViewById(R.id.ll_up).performClick();
        assertEquals("该活动未达标", ShadowToast.getTextOfLatestToast());
        row(a, "开户礼").findViewById(R.id.ll_up).performClick();
        assertEquals("该活动已经返现", ShadowToast.getTextOfLatestToast());

        row(a, "定制机激活").findViewById(R.id.ll_up).performClick();
        ColorDialog confirm = (ColorDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要提现吗？", text(confirm.getWindow().getDecorView(), R.id.color_content));
        confirm.findViewById(R.id.color_positive).performClick();
        // Waits on the success toast, because it only appears after the backend has answered.
        idleUntil(() -> "提现申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // The backend now holds status 1 for the record.
        assertEquals("1", server.find("activities", "eventRecordNum", "ER0001").getString("standardStatus"));
        // The row is looked up again by name rather than reusing the earlier view, since the list
        // may have bound it again after the update.
        View locked = row(a, "定制机激活");
        assertEquals("正在审核", text(locked, R.id.tv_submit));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_lock).getVisibility());
        locked.findViewById(R.id.ll_up).performClick();
        assertEquals("该活动提现申请正在审核", ShadowToast.getTextOfLatestToast());
    }

    /** The backend re-checks the activity: one no longer met when confirmed is refused and the row stays as it was. */
    @Test
    public void withdrawRefusedWhenNoLongerMet() throws Exception {
        OrderActivity a = openOrders();
        // The record is changed only on the server after the list has loaded, so the screen still
        // offers 确认提现 while the backend refuses.
        JSONObject rec = server.find("activities", "eventRecordNum", "ER0001");
        rec.put("standardStatus", "3");
        row(a, "定制机激活").findViewById(R.id.ll_up).performClick();
        ((ColorDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.color_positive).performClick();
        idleUntil(() -> "该活动当前不可提现".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", rec.getString("standardStatus"));
        // The refusal leaves the row's button text as it was before the tap.
        assertEquals("确认提现", text(row(a, "定制机激活"), R.id.tv_submit));
    }
}
