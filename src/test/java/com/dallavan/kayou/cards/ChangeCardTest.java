/*
 * Drives the settlement-card change screen along the path a user takes, from 我的银行卡 → 变更, using
 * CardScreens to tap, open sheets and read list rows and Photos to answer the camera. Each test
 * checks the screen's toasts and fields against what the server holds: its banks and
 * settlementChanges lists and the SMS code it keeps per phone. A test that files a change clones
 * settlementChanges first and restores it in finally. Sheets are found by remembering the latest
 * dialog before the tap and waiting for a different one.
 */
package com.dallavan.kayou.cards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CardManageActivity;
import com.dallavan.kayou.activity.ChangeCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** ChangeCardActivity (变更结算卡), reached from 我的银行卡 → 变更: its pickers, SMS code and the form checks. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCardTest extends CardScreens {

    /**
     * The dialog showing before the tap is kept so nextDialog waits for a new one instead of
     * returning a sheet that is still registered.
     */
    static Dialog openSheet(ChangeCardActivity a, int id) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(a.findViewById(id));
        return nextDialog(before);
    }

    /**
     * Passing the province sheet to nextDialog makes sure the city sheet is a different dialog;
     * wait(250) first advances the main looper's clock so delayed posts can run.
     */
    static void pickProvinceCity(ChangeCardActivity a, String province, String city) throws InterruptedException {
        Dialog provinces = openSheet(a, R.id.province_city);
        tapText(provinces, province);
        idle();
        wait(250);
        Dialog cities = nextDialog(provinces);
        tapText(cities, city);
        idle();
    }

    /**
     * pickRow matches a row's whole text and throws an AssertionError listing the rows when none
     * equals bank.
     */
    static void pickHead(ChangeCardActivity a, String bank) throws InterruptedException {
        Dialog sheet = openSheet(a, R.id.head);
        pickRow(sheet.findViewById(R.id.lv_search), bank);
    }

    /** 开户省市 opens the provinces, picking one opens its cities, and the pick reads "<province> <city>". */
    @Test
    public void picksProvinceThenCity() throws Exception {
        ChangeCardActivity a = openChange();
        // The owner's name is shown masked to its first character; the full name is what gets
        // filed later.
        assertEquals("张*", text(a.findViewById(R.id.card_name)));
        pickProvinceCity(a, "山东省", "青岛市");
        assertEquals("山东省 青岛市", text(a.findViewById(R.id.province_city)));
    }

    /** 开户总行 opens the banks the backend supports, filters them as the user types ("暂无数据" when none match). */
    @Test
    public void picksHeadBankFromFilteredSheet() throws Exception {
        ChangeCardActivity a = openChange();
        Dialog sheet = openSheet(a, R.id.head);
        ListView list = sheet.findViewById(R.id.lv_search);
        List<String> banks = new ArrayList<>();
        // The expected rows come from the server's banks list in its order, so the sheet must show
        // every bank, in that order, and nothing else.
        for (Object o : server.list("banks")) {
            banks.add(((JSONObject) o).getString("bankname"));
        }
        assertEquals(banks, rows(list));

        EditText search = sheet.findViewById(R.id.station_key_words);
        // setText runs the filter at once, so the toast is read with no idling; a search with no
        // match leaves the full list showing, not an empty one.
        search.setText("花旗");
        assertEquals("暂无数据", toast());
        assertEquals(banks, rows(list));
        search.setText("招商");
        assertEquals(List.of("招商银行"), rows(list));
        pickRow(list, "招商银行");
        assertEquals("招商银行", text(a.findViewById(R.id.head)));
        // Picking a row both fills the head field and dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    /** 开户支行 needs a head bank and a city first, then lists that bank's branches in that city. */
    @Test
    public void picksBranchOfHeadBankInCity() throws Exception {
        ChangeCardActivity a = openChange();
        // The branch sheet needs the head bank first and the city second: with neither set, the
        // toast names the head bank.
        tap(a.findViewById(R.id.branch));
        assertEquals("请选择总行", toast());
        pickHead(a, "中国工商银行");
        tap(a.findViewById(R.id.branch));
        assertEquals("请选择省市", toast());
        pickProvinceCity(a, "北京市", "北京市");

        Dialog sheet = openSheet(a, R.id.branch);
        ListView list = sheet.findViewById(R.id.lv_search);
        // Only the picked head bank's branches in the picked city are listed, in this order.
        assertEquals(List.of("中国工商银行北京朝阳支行", "中国工商银行北京海淀支行"), rows(list));
        ((EditText) sheet.findViewById(R.id.station_key_words)).setText("海淀");
        // pickRow reads the adapter's current rows, so the row has to survive the 海淀 filter.
        pickRow(list, "中国工商银行北京海淀支行");
        assertEquals("中国工商银行北京海淀支行", text(a.findViewById(R.id.branch)));

        // a new head bank empties the branch picked for the old one
        pickHead(a, "招商银行");
        assertEquals("", text(a.findViewById(R.id.branch)));
    }

    /** 获取验证码 checks the phone, asks the backend to text a code and counts down. */
    @Test
    public void sendsSmsCodeAndCountsDown() throws Exception {
        ChangeCardActivity a = openChange();
        TextView code = a.findViewById(R.id.code);
        tap(code);
        assertEquals("请输入手机号", toast());
        ((EditText) a.findViewById(R.id.input_code)).setText("1390000111");
        // A 10-digit number fails the format check, and the server records no code for it.
        tap(code);
        assertEquals("请输入正确的手机号", toast());
        assertEquals(null, server.smsCodeOf("1390000111"));

        ((EditText) a.findViewById(R.id.input_code)).setText("13900001111");
        // An 11-digit number passes; awaitToast idles until the request has answered.
        tap(code);
        awaitToast("发送成功");
        assertNotNull(server.smsCodeOf("13900001111"));
        // After 1.1 s of looper time, the label shows a count of seconds, and the button stays
        // unclickable while it counts.
        wait(1100);
        assertTrue(text(code), text(code).matches("\\d+秒"));
        assertFalse(code.isClickable());
    }

    /** Form checks: 提交 names the first missing field, in screen order, and sends nothing. */
    @Test
    public void submitNamesFirstMissingField() throws Exception {
        // This size is compared at the end to prove that no check sent a change.
        int before = server.list("settlementChanges").size();
        // before the home screen has fetched the merchant, the owner's name is unknown
        Intent main = login();
        // Without openMain, the merchant has not been fetched, so the name field is empty and the
        // name check comes first.
        ChangeCardActivity nameless = changeFromCardManage();
        assertEquals("", text(nameless.findViewById(R.id.card_name)));
        tap(nameless.findViewById(R.id.submit));
        assertEquals("请输入姓名", toast());

        // openMain reuses the same login intent and waits until the merchant is stored, so the
        // next change screen has the name.
        openMain(main);
        ChangeCardActivity a = changeFromCardManage();
        TextView submit = a.findViewById(R.id.submit);
        // Each tap after one more field is filled moves the toast on to the next missing field, in
        // screen order.
        tap(submit);
        assertEquals("请输入卡号", toast());
        ((EditText) a.findViewById(R.id.card)).setText("6222020200009999888");
        tap(submit);
        assertEquals("请选择省市", toast());
        pickProvinceCity(a, "北京市", "北京市");
        tap(submit);
        assertEquals("请选择总行", toast());
        pickHead(a, "中国工商银行");
        tap(submit);
        assertEquals("请选择分行", toast());
        Dialog branches = openSheet(a, R.id.branch);
        pickRow(branches.findViewById(R.id.lv_search), "中国工商银行北京朝阳支行");
        tap(submit);
        assertEquals("请输入手机号", toast());
        ((EditText) a.findViewById(R.id.input_code)).setText(PHONE);
        tap(submit);
        assertEquals("请输入验证码", toast());
        ((EditText) a.findViewById(R.id.vertity_code)).setText("123456");
        tap(submit);
        // With every text field set, the check reaches the front photo; the code "123456" is never
        // checked against the server because the form stops here.
        assertEquals("请上传银行卡正面面照片", toast());
        assertEquals(before, server.list("settlementChanges").size());
    }

    static final String NEW_CARD = "6222020200009999888";

    /**
     * Writes a QR picture holding qrText into the cache directory, taps the slot, chooses 拍照 and
     * answers the camera with that picture.
     */
    static void photo(ChangeCardActivity a, int slot, String name, String qrText) throws Exception {
        Photos.takePhoto(a, a.findViewById(slot), "拍照", Photos.qr(new File(a.getCacheDir(), name), qrText));
    }

    /** The backend reads the number off the card's photo; the number's bank, city and branch fill in. */
    @Test
    public void readsCardFromFrontPhoto() throws Exception {
        ChangeCardActivity a = openChange();
        // Text with no card_number makes recognition fail: a toast appears and the card field
        // stays empty.
        photo(a, R.id.img_front, "no-number.jpg", "{\"name\":\"张三\"}");
        awaitToast("识别失败，请重新上传银行卡卡号面");
        assertEquals("", text(a.findViewById(R.id.card)));

        photo(a, R.id.img_front, "front.jpg", "{\"card_number\":\"" + NEW_CARD + "\"}");
        // The recognised number drives the other fields, so the test waits for the branch and then
        // checks all four.
        idleUntil(() -> text(a.findViewById(R.id.branch)).length() > 0);
        assertEquals(NEW_CARD, text(a.findViewById(R.id.card)));
        assertEquals("中国工商银行", text(a.findViewById(R.id.head)));
        assertEquals("北京市 北京市", text(a.findViewById(R.id.province_city)));
        assertEquals("中国工商银行北京朝阳支行", text(a.findViewById(R.id.branch)));
    }

    /** With both photos, the SMS code and every field, 提交 files the change for review and both screens close. */
    @Test
    public void submitsNewCardForReview() throws Exception {
        JSONArray saved = (JSONArray) server.list("settlementChanges").clone();
        try {
            loginToMain();
            // The manage screen is built here rather than through changeFromCardManage, so both m
            // and its start intent stay in reach for the result at the end.
            CardManageActivity m = Robolectric.buildActivity(CardManageActivity.class).setup().get();
            idleUntil(() -> text(m.findViewById(R.id.bank_number)).length() > 0);
            m.findViewById(R.id.bt_change).performClick();
            Intent start = shadowOf(m).getNextStartedActivity();
            ChangeCardActivity a = Robolectric.buildActivity(ChangeCardActivity.class, start).setup().get();

            photo(a, R.id.img_front, "front.jpg", "{\"card_number\":\"" + NEW_CARD + "\"}");
            idleUntil(() -> text(a.findViewById(R.id.branch)).length() > 0);
            TextView submit = a.findViewById(R.id.submit);
            ((EditText) a.findViewById(R.id.input_code)).setText(PHONE);
            ((EditText) a.findViewById(R.id.vertity_code)).setText("1");
            // With the front photo and every field set, the missing back photo is the next check.
            tap(submit);
            assertEquals("请上传银行卡背面照片", toast());
            photo(a, R.id.img_back, "back.jpg", "银行卡背面");
            // The back photo's arrival is seen only through the private mBackBase64 field, read by
            // reflection.
            java.lang.reflect.Field back = ChangeCardActivity.class.getDeclaredField("mBackBase64");
            back.setAccessible(true);
            idleUntil(() -> {
                try {
                    return back.get(a) != null; // the photo arrives once PictureSelector's compression posts it
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });

            tap(a.findViewById(R.id.code));
            awaitToast("发送成功");
            // A code is chosen that always differs from the one sent: "111111" when the real code
            // is "000000", otherwise "000000".
            String sms = server.smsCodeOf(PHONE);
            ((EditText) a.findViewById(R.id.vertity_code)).setText(sms.equals("000000") ? "111111" : "000000");
            tap(submit);
            // A wrong code keeps the screen open and files nothing.
            awaitToast("短信验证码错误");
            assertFalse(a.isFinishing());
            assertEquals(saved.size(), server.list("settlementChanges").size());

            ((EditText) a.findViewById(R.id.vertity_code)).setText(sms);
            // With the right code, the screen finishes with RESULT_OK.
            tap(submit);
            awaitToast("提交成功，新卡审核中");
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            // The record just filed is the last one in the list.
            JSONObject filed = (JSONObject) server.list("settlementChanges").get(server.list("settlementChanges").size() - 1);
            assertEquals(NEW_CARD, filed.getString("clrMerc"));
            assertEquals("张三", filed.getString("settlementname"));
            assertEquals("中国工商银行", filed.getString("headquartersbank"));
            assertEquals("中国工商银行北京朝阳支行", filed.getString("bankName"));
            assertEquals("102100004951", filed.getString("bankSysNumber"));
            assertEquals("1000-1000", filed.getString("bankProvinceCity"));
            assertEquals("0", filed.getString("status"));
            assertNotNull(filed.getString("imageFront"));
            assertNotNull(filed.getString("imageBack"));
            // the number side goes as the card's front, the other photo as its back
            assertArrayEquals(Files.readAllBytes(new File(a.getCacheDir(), "front.jpg").toPath()),
                    new URL(filed.getString("imageFront")).openStream().readAllBytes());

            // Feeding the change screen's RESULT_OK back to the manage screen makes it finish too.
            shadowOf(m).receiveResult(start, Activity.RESULT_OK, new Intent());
            assertTrue(m.isFinishing());
        } finally {
            server.list("settlementChanges").clear();
            server.list("settlementChanges").addAll(saved);
        }
    }
}
