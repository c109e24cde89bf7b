/*
 * A single Robolectric test fills in the whole join form the way a user would, using
 * MerchantsJoinTest.pickArea and JoinPhotosTest.photo, and submits it twice. The server rejects
 * the first submit's phone number; the test checks that the form stays open and the terminal stays
 * unbound. The second submit succeeds, binds the terminal to the new merchant and stores the
 * fields checked below. Last, the login screen is used with the password the server generated, to
 * show the new merchant can sign in.
 */
package com.dallavan.kayou.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.LoginActivity;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.activity.MerchantsJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Submitting the whole join form; the merchant it makes then logs in. */
@RunWith(RobolectricTestRunner.class)
public class JoinSubmitTest extends JoinScreens {

    /**
     * Returns the latest alert dialog only once it is showing, so a dismissed dialog is never
     * returned.
     */
    static AlertDialog answer() throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void submitJoinsAndTheNewMerchantLogsIn() throws Exception {
        MerchantsJoinActivity a = openJoin();
        type(a, R.id.ed_sn, "ZBJ8000000006");
        idleUntil(() -> !text(a, R.id.et_debit_cards_fees).isEmpty());
        // an activity picked, then the picker opened again and cancelled: no activity is submitted
        a.findViewById(R.id.rela_huodong_type).performClick();
        tapChild(dialogWith(R.id.pick_tree).findViewById(R.id.pick_tree), "激活返现", "返现199元");
        // Reopening the picker and cancelling it is expected to clear the first choice; the empty
        // childEventNum in the submitted record checks the same thing on the server side.
        a.findViewById(R.id.rela_huodong_type).performClick();
        dialogWith(R.id.pick_tree).cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", text(a, R.id.rela_huodong_type));
        MerchantsJoinTest.pickArea(a, "北京市", "北京市", "朝阳区");
        a.findViewById(R.id.rela_industry_number).performClick();
        ListView mccs = dialogWith(R.id.station_key_words).findViewById(R.id.listView);
        idleUntil(() -> mccs.getAdapter() != null);
        tapRow(mccs, "便利店");
        type(a, R.id.et_short_name, "李四");
        type(a, R.id.et_area_detail, "建国路88号");
        // Each photo read by OCR waits for its field to fill before the next photo: the ID front
        // fills the holder fields and the card front fills the bank fields that the submit needs.
        JoinPhotosTest.photo(a, R.id.iv_id_front, JoinPhotosTest.ID_FRONT);
        idleUntil(() -> !text(a, R.id.et_id_number).isEmpty());
        JoinPhotosTest.photo(a, R.id.iv_id_back, JoinPhotosTest.ID_BACK);
        idleUntil(() -> !text(a, R.id.valid_jieshu).isEmpty());
        JoinPhotosTest.photo(a, R.id.iv_card_front, JoinPhotosTest.ICBC_BEIJING_CARD);
        idleUntil(() -> !text(a, R.id.tv_branch_bank).isEmpty());
        JoinPhotosTest.photo(a, R.id.iv_card_back, null);
        JoinPhotosTest.photo(a, R.id.iv_mtzzp, null);
        JoinPhotosTest.photo(a, R.id.fl_dpqjzp, null);

        // the server checks what filter() does not: a phone number of 11 digits
        type(a, R.id.et_phone, "1391234");
        a.findViewById(R.id.submit).performClick();
        AlertDialog refused = answer();
        assertEquals("手机号格式错误", shadowOf(refused).getMessage().toString());
        // OK only closes the refusal; the activity keeps running and submit can be pressed again.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(refused.isShowing());
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.submit).isClickable());
        assertEquals("ZBJ8000000006", server.find("posTerminals", "sn", "ZBJ8000000006").getString("sn"));
        // The refused submit left the terminal unbound.
        assertEquals(null, server.find("posTerminals", "sn", "ZBJ8000000006").getString("mercNum"));

        String phone = "13912340006";
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.submit).performClick();
        // Makes sure the dialog read next is the reply to the second submit.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        AlertDialog done = answer();
        JSONObject merc = server.find("merchants", "posNum", "ZBJ8000000006");
        assertEquals("提交成功，商户号" + merc.getString("mercNum") + "，登录密码已发送至" + phone, shadowOf(done).getMessage().toString());
        // The name is the area prefix (北京市朝阳区), then the short name, then the chosen industry name
        // (便利店).
        assertEquals("北京市朝阳区李四便利店", merc.getString("mercName"));
        assertEquals("1000-1000-110105", merc.getString("provinceCity"));
        // The settlement card number is the one OCR read from the card photo.
        assertEquals("6222020200001234567", merc.getString("clrMerc"));
        assertEquals("", merc.getString("childEventNum"));
        assertEquals("中国工商银行北京朝阳支行", merc.getString("bankname"));
        // After a successful submit, the terminal record carries the new merchant number.
        assertEquals(merc.getString("mercNum"), server.find("posTerminals", "sn", "ZBJ8000000006").getString("mercNum"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);

        // the new merchant logs in with the phone and the password the server made for it
        LoginActivity login = openLogin();
        // The password is taken from the server's users record, found by phone, because the form
        // never asks for one.
        typeLogin(login, phone, server.find("users", "phone", phone).getString("password"));
        pickMerchant(login, "北京市朝阳区李四便利店");
        idleUntil(login::isFinishing);
        // A successful login starts MainActivity next.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
