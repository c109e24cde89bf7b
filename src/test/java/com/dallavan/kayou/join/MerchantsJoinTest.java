/*
 * Robolectric tests of MerchantsJoinActivity's form apart from its bank and photo parts. They
 * cover filling the area from a location fix, refusing location permission, looking up the SN by
 * typing or scanning, the event, bonus, area, industry and ID-date pickers, the merchant-name
 * prefix set by the chosen area, and the order of checks on submit. Most tests open the form
 * through openJoin, so the needed permissions are already granted. Screens started for a result
 * are built with openStarted and their results are passed back by hand, and any server list a test
 * empties is refilled in a finally block.
 */
package com.dallavan.kayou.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CityListActivity;
import com.dallavan.kayou.activity.MerchantsJoinActivity;
import com.dallavan.kayou.activity.ProvinceListActivity;
import com.dallavan.kayou.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

/**
 * Each test opens a new form, so no activity state carries from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantsJoinTest extends JoinScreens {

    /**
     * PlaceGeocoder is installed as a shadow for this test only; its static ADDRESSES list is
     * cleared first because it lives longer than one test.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void openFromLoginFillsStreetAndAreaFromLocation() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908);
        fix.setLongitude(116.459);
        // The fix is stamped with the current time, so its age is close to zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("朝阳区");
        address.setThoroughfare("建国路");
        address.setSubThoroughfare("88号");
        Bundle codes = new Bundle();
        // The adcode goes in the address extras, which is the only place an Address can hold it.
        codes.putString("adcode", "110105");
        address.setExtras(codes);
        PlaceGeocoder.ADDRESSES.clear();
        PlaceGeocoder.ADDRESSES.add(address);

        MerchantsJoinActivity a = openJoin();
        assertEquals("极速入网", text(a, R.id.top_hint));
        // Street and house number are joined without a space in the detail field.
        idleUntil(() -> text(a, R.id.et_area_detail).equals("建国路88号"));
        idleUntil(() -> !text(a, R.id.select_business_area).isEmpty());
        // The area joins province, city and county with hyphens; the name prefix is city plus
        // county, here 北京市 + 朝阳区.
        assertEquals("北京市-北京市-朝阳区", text(a, R.id.select_business_area));
        assertEquals("北京市朝阳区", text(a, R.id.tv_name_pre));
    }

    @Test
    public void deniedLocationOffersSettings() throws Exception {
        // The activity is built with no intent and without openJoin's grants, so it has to ask for
        // location itself, using request code 0.
        MerchantsJoinActivity a = Robolectric.buildActivity(MerchantsJoinActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Every requested permission is answered as denied, one entry for each requested name.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(0, asked.requestedPermissions, denied);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        // Earlier started intents are skipped until the settings one is found; if there is none,
        // settings ends up null and the check below fails.
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(a).getNextStartedActivity();   // the permission request itself came first
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details page.
        assertEquals("package:com.dallavan.kayou", settings.getDataString());
    }

    @Test
    public void snLookupShowsFeeAndBonusRow() throws Exception {
        MerchantsJoinActivity a = openJoin();
        type(a, R.id.ed_sn, "ZBJ8000000002");
        idleUntil(() -> !text(a, R.id.et_debit_cards_fees).isEmpty());
        // The fee string comes from looking up this free terminal, and the bonus row is shown for
        // it.
        assertEquals("贷记卡0.60%，借记卡0.55%（封顶25元）", text(a, R.id.et_debit_cards_fees));
        assertEquals(View.VISIBLE, a.findViewById(R.id.joinBonusLayout).getVisibility());
    }

    @Test
    public void snLookupNeedsTenCharactersAndAFreeTerminal() throws Exception {
        MerchantsJoinActivity a = openJoin();
        type(a, R.id.ed_sn, "ZBJ800000");   // 9 characters: no lookup
        // Real time passes and the main looper is drained, so a lookup would already have filled
        // the fee if one had started.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", text(a, R.id.et_debit_cards_fees));
        type(a, R.id.ed_sn, "ZBJ8000000002");
        idleUntil(() -> !text(a, R.id.et_debit_cards_fees).isEmpty());
        type(a, R.id.ed_sn, "ZBJ8000000001");   // already bound to M100000001: the fee goes again
        // Changing to a terminal that is already bound clears the fee the previous SN filled in.
        idleUntil(() -> text(a, R.id.et_debit_cards_fees).isEmpty());
    }

    @Test
    public void scanFillsSn() throws Exception {
        MerchantsJoinActivity a = openJoin();
        a.findViewById(R.id.scan_business_license).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result is passed back by hand because Robolectric does not run the started
        // CaptureActivity; its "result" extra becomes the SN and sets off the same lookup as
        // typing.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ZBJ8000000003"));
        assertEquals("ZBJ8000000003", text(a, R.id.ed_sn));
        idleUntil(() -> !text(a, R.id.et_debit_cards_fees).isEmpty());
    }

    @Test
    public void scanWithoutCameraAsksForIt() throws Exception {
        MerchantsJoinActivity a = openJoin();
        // openJoin granted the camera, so it is taken back here before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.scan_business_license).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The permission request may itself be recorded as a for-result start with no component;
        // it only has to be something other than the scanner.
        assertTrue(next.intent.getComponent() == null || !next.intent.getComponent().getClassName().equals(CaptureActivity.class.getName()));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // granting it opens the scanner the user asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The granted result goes straight to the activity, which then starts the scanner it put
        // off.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void pickEventOfTheTerminalsAgent() throws Exception {
        MerchantsJoinActivity a = openJoin();
        type(a, R.id.ed_sn, "ZBJ8000000002");
        idleUntil(() -> !text(a, R.id.et_debit_cards_fees).isEmpty());
        a.findViewById(R.id.rela_huodong_type).performClick();
        ExpandableListView tree = dialogWith(R.id.pick_tree).findViewById(R.id.pick_tree);
        // The tree groups the events of the terminal's agent; the field shows the group and the
        // child joined by " / ".
        tapChild(tree, "激活返现", "返现199元");
        assertEquals("激活返现 / 返现199元", text(a, R.id.rela_huodong_type));
    }

    @Test
    public void agentWithoutEventsSaysSo() throws Exception {
        MerchantsJoinActivity a = openJoin();
        type(a, R.id.ed_sn, "ZBJ8200000001");
        idleUntil(() -> a.findViewById(R.id.joinBonusLayout).getVisibility() == View.GONE && !server.list("posTerminals").isEmpty());
        a.findViewById(R.id.rela_huodong_type).performClick();
        // An alert with a fixed message appears instead of an event tree.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "未查询到活动类型".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void pickJoinBonus() throws Exception {
        MerchantsJoinActivity a = openJoin();
        a.findViewById(R.id.joinBonus).performClick();
        // The bonus picker is a plain list dialog, found by its pick_list view.
        ListView list = dialog().findViewById(R.id.pick_list);
        tapRow(list, "是");
        assertEquals("是", text(a, R.id.joinBonus));
    }

    /** Picks province, city and (when the city has any) county through the two list screens and the county dialog. */
    static void pickArea(MerchantsJoinActivity a, String province, String city, String county) throws Exception {
        a.findViewById(R.id.select_business_area).performClick();
        // The province list is started for a result, so openStarted builds it from that intent.
        ProvinceListActivity p = openStarted(a, ProvinceListActivity.class);
        assertEquals("选择省份", text(p, R.id.top_title));
        ListView provinces = p.findViewById(R.id.listView);
        idleUntil(() -> provinces.getAdapter() != null);
        tapRow(provinces, province);
        CityListActivity c = openStarted(p, CityListActivity.class);
        ListView cities = c.findViewById(R.id.listView);
        idleUntil(() -> cities.getAdapter() != null);
        tapRow(cities, city);
        // A null county means the city has none, so no county dialog is expected.
        if (county != null) {
            ListView counties = dialogWith(R.id.listView).findViewById(R.id.listView);
            tapRow(counties, county);
        }
        // Choosing the last level finishes the city screen with its result.
        idleUntil(c::isFinishing);
        // Robolectric does not pass results between activities it built. So the city's result is
        // handed to the province screen, which then finishes, and the province's result is handed
        // on to the form.
        shadowOf(p).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void pickBusinessArea() throws Exception {
        MerchantsJoinActivity a = openJoin();
        pickArea(a, "北京市", "北京市", "朝阳区");
        assertEquals("北京市-北京市-朝阳区", text(a, R.id.select_business_area));
        assertEquals("北京市朝阳区", text(a, R.id.tv_name_pre));
    }

    @Test
    public void businessAreaNamePrefixRules() throws Exception {
        MerchantsJoinActivity a = openJoin();
        // a listed province's city without counties: the area has no third part
        pickArea(a, "山东省", "莱芜市", null);
        assertEquals("山东省-莱芜市", text(a, R.id.select_business_area));
        // Here the prefix is the city alone, since the area has no county.
        assertEquals("莱芜市", text(a, R.id.tv_name_pre));
        // 广东: only 深圳 gets the prefix
        pickArea(a, "广东省", "东莞市", null);
        assertEquals("", text(a, R.id.tv_name_pre));
        pickArea(a, "广东省", "深圳市", "南山区");
        // 深圳 with a county gets city plus county, the same as 北京.
        assertEquals("深圳市南山区", text(a, R.id.tv_name_pre));
        // provinces outside the list: no prefix
        pickArea(a, "上海市", "上海市", "浦东新区");
        // The area still has three parts; only the prefix depends on the province.
        assertEquals("上海市-上海市-浦东新区", text(a, R.id.select_business_area));
        assertEquals("", text(a, R.id.tv_name_pre));
    }

    @Test
    public void searchAndPickIndustry() throws Exception {
        MerchantsJoinActivity a = openJoin();
        a.findViewById(R.id.rela_industry_number).performClick();
        android.app.Dialog d = dialogWith(R.id.station_key_words);
        ListView list = d.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);
        // Before any search, the dialog holds every industry the server has.
        assertEquals(server.list("mccs").size(), list.getAdapter().getCount());
        ((EditText) d.findViewById(R.id.station_key_words)).setText("餐");
        d.findViewById(R.id.search).performClick();
        // Unlike the bank list, this list filters when the search button is pressed; two
        // industries match the keyword here.
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, "快餐店");
        // The industry field shows code and name joined by a hyphen; the name alone goes in the
        // second view.
        assertEquals("5814-快餐店", text(a, R.id.et_industry_number));
        assertEquals("快餐店", text(a, R.id.tv_mcc_name));

        // opened again, the dialog starts from the full list, whatever the last search was
        android.app.Dialog before = d;
        a.findViewById(R.id.rela_industry_number).performClick();
        // Waits for the new dialog so the list read is not the filtered one that d still holds.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        ListView full = dialogWith(R.id.station_key_words).findViewById(R.id.listView);
        tapRow(full, "超市");
        assertEquals("5411-超市", text(a, R.id.et_industry_number));
    }

    @Test
    public void industrySearchWithoutMatchOrData() throws Exception {
        MerchantsJoinActivity a = openJoin();
        a.findViewById(R.id.rela_industry_number).performClick();
        android.app.Dialog d = dialogWith(R.id.station_key_words);
        ((EditText) d.findViewById(R.id.station_key_words)).setText("加油");
        d.findViewById(R.id.search).performClick();
        // With no match, the empty-state view shows over an empty list.
        assertEquals(View.VISIBLE, d.findViewById(R.id.no_order).getVisibility());
        assertEquals(0, ((ListView) d.findViewById(R.id.listView)).getAdapter().getCount());
        d.dismiss();

        // The list is copied so the finally block can refill it for other tests.
        JSONArray saved = (JSONArray) server.list("mccs").clone();
        server.list("mccs").clear();
        try {
            a.findViewById(R.id.rela_industry_number).performClick();
            // With no industries at all, tapping the field ends in a toast.
            idleUntil(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.list("mccs").addAll(saved);
        }
    }

    @Test
    public void pickIdDates() throws Exception {
        MerchantsJoinActivity a = openJoin();
        // Uses the same yyyy.MM.dd format the date fields show; confirming the start dialog
        // without changes keeps its default of today.
        String today = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
        a.findViewById(R.id.valid_kaishi).performClick();
        android.app.Dialog start = dialog();
        tap(start.getWindow().getDecorView(), "确定");
        assertEquals(today, text(a, R.id.valid_kaishi));
        a.findViewById(R.id.valid_jieshu).performClick();
        android.app.Dialog end = dialog();
        android.widget.DatePicker picker = findDatePicker(end.getWindow().getDecorView());
        // DatePicker months count from 0, so 4 is May and the field reads 2036.05.20.
        picker.updateDate(2036, 4, 20);
        tap(end.getWindow().getDecorView(), "确定");
        assertEquals("2036.05.20", text(a, R.id.valid_jieshu));
    }

    @Test
    public void submitChecksTheFormFirst() throws Exception {
        MerchantsJoinActivity a = openJoin();
        View submit = a.findViewById(R.id.submit);
        // Each press stops at the first missing or invalid item and shows a toast for it; the test
        // fills items one at a time to walk through that order.
        submit.performClick();
        assertEquals("请选择营业区域", ShadowToast.getTextOfLatestToast());
        pickArea(a, "北京市", "北京市", "朝阳区");
        submit.performClick();
        assertEquals("请填写商户名称", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_short_name, "李");   // the short name must be exactly two characters
        submit.performClick();
        assertEquals("商户名称最少2个字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_short_name, "李四");
        submit.performClick();
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_area_detail, "建国路88号");
        // The ID number is typed in advance, so the next check reached is the holder's name.
        type(a, R.id.et_id_number, "110105199203154312");
        submit.performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_name, "李四");
        submit.performClick();
        assertEquals("请选择身份证有效期开始日期", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.valid_kaishi).performClick();
        // Confirming the date dialog as it opens sets the start date.
        tap(dialog().getWindow().getDecorView(), "确定");
        submit.performClick();
        assertEquals("请选择身份证有效期结束日期", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.valid_jieshu).performClick();
        tap(dialog().getWindow().getDecorView(), "确定");
        submit.performClick();
        // With the dates set, the check on the first photo stops the submit.
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
        // After a refused check, the button can still be clicked.
        assertTrue(submit.isClickable());
    }

    /**
     * Searches the view tree depth first and returns the first DatePicker it finds, or null if
     * there is none.
     */
    static android.widget.DatePicker findDatePicker(View v) {
        if (v instanceof android.widget.DatePicker) {
            return (android.widget.DatePicker) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.DatePicker p = findDatePicker(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
