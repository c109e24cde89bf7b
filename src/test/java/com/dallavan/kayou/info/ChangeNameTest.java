/*
 * Robolectric tests for the screen that edits merchant A's name. The screen splits the name into a
 * fixed prefix, an editable middle and the industry's name, and also shows the industry itself.
 * Each test reaches the screen the way a user does: login, the home tab's entry, then the merchant
 * fetch. It then drives the photo slots, the industry search dialog and the submit button. Results
 * are checked on the views and on the test server's merchant record, which every test shares;
 * seededName runs before each test and writes A's name parts back, so one test's submit does not
 * leak into the next.
 */
package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.ChangeNameActivity;
import com.dallavan.kayou.cards.Photos;
import com.dallavan.kayou.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeNameTest extends InfoTestBase {

    /** Merchant A as seeded: 个体户王五 + 百货 + 便利店 (MCC 5499). */
    @Before
    public void seededName() {
        // The record's mercName is the three parts joined: 个体户王五 + 百货 + 便利店. mccCd and mccName are
        // reset too, because newIndustryAfterSearchWithSameName moves A to 5411.
        JSONObject a = merchant(MERC_A);
        a.put("midName", "百货");
        a.put("mccCd", "5499");
        a.put("mccName", "便利店");
        a.put("mercName", "个体户王五百货便利店");
    }

    /** Opens 商户信息更新 from the home tab's entry and waits for the merchant's data. */
    private static ChangeNameActivity open() throws Exception {
        MainActivity main = openMain(loginAs(MERC_A));
        fragment(main, MainFragment.class).getView().findViewById(R.id.ll_change_name).performClick();
        ChangeNameActivity a = Robolectric.buildActivity(ChangeNameActivity.class, started(main, ChangeNameActivity.class))
                .setup().get();
        // The tip dialog covers the merchant fetch, and the assertions need the fetched data in
        // place, so the helper waits until that dialog is gone.
        idleUntil(() -> !a.getMTipDialog().isShowing());
        return a;
    }

    private static String text(ChangeNameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the industry label and waits for a dialog that holds the list view. Passing the
     * previous dialog as before makes a reopen wait for a new dialog instead of returning the
     * dismissed one.
     */
    private static AlertDialog industryDialog(ChangeNameActivity a, AlertDialog before) throws Exception {
        a.findViewById(R.id.tv_industry_number).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills the storefront and in-store slots, which submitNewName shows are enough to submit.
     * Each call returns only once the screen holds that photo's base64.
     */
    private static void photos(ChangeNameActivity a) throws Exception {
        takePhoto(a, a.findViewById(R.id.fl_mtzzp), Photos.blank(file("door.jpg")), () -> a.getMtzzp_base64() != null);
        takePhoto(a, a.findViewById(R.id.fl_dpqjzp), Photos.blank(file("in.jpg")), () -> a.getDpqjzp_base64() != null);
    }

    /** The screen shows the name's fixed prefix, its editable middle and the industry. */
    @Test
    public void showsNamePartsAndIndustry() throws Exception {
        ChangeNameActivity a = open();
        assertEquals("个体户王五", text(a, R.id.name_pre));
        assertEquals("百货", text(a, R.id.et_name));
        assertEquals("便利店", text(a, R.id.mcc_name));
        // The industry label joins code and name with a dash: 5499 and 便利店 give 5499-便利店.
        assertEquals("5499-便利店", text(a, R.id.tv_industry_number));
    }

    /** The storefront, in-store and ID photo slots each take a photo and mark it taken. */
    @Test
    public void photoSlotsTakePhotos() throws Exception {
        ChangeNameActivity a = open();
        photos(a);
        takePhoto(a, a.findViewById(R.id.fl_scsfz), Photos.blank(file("id.jpg")), () -> a.getScsfz_base64() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bot1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bot2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bot3).getVisibility());
    }

    /** The industry list is searched by category and a picked row becomes the industry. */
    @Test
    public void pickIndustryFromSearch() throws Exception {
        ChangeNameActivity a = open();
        a.findViewById(R.id.tv_industry_number).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.listView);
        // Before any search, the dialog lists every row of the server's mccs table.
        assertEquals(server.list("mccs").size(), list.getAdapter().getCount());
        ((EditText) d.findViewById(R.id.station_key_words)).setText("餐饮");
        d.findViewById(R.id.search).performClick();
        // The expected count comes from the server data: the search keeps rows whose jylb contains
        // the keyword, and this loop counts exactly those.
        int matches = 0;
        for (Object o : server.list("mccs")) {
            matches += ((JSONObject) o).getString("jylb").contains("餐饮") ? 1 : 0;
        }
        assertEquals(matches, list.getAdapter().getCount());
        JSONObject first = server.find("mccs", "jylb", "餐饮");
        // Row 0 of the filtered list is expected to be the first matching server row, so the
        // filter has to keep the server's order.
        list.performItemClick(null, 0, 0);
        // Picking a row sets the label to mcccode-jzflfd and the name suffix to jzflfd, and closes
        // the dialog.
        assertEquals(first.getString("mcccode") + "-" + first.getString("jzflfd"), text(a, R.id.tv_industry_number));
        assertEquals(first.getString("jzflfd"), text(a, R.id.mcc_name));
        assertFalse(d.isShowing());
    }

    /** A new middle name with its photos is submitted and becomes the merchant's name. */
    @Test
    public void submitNewName() throws Exception {
        ChangeNameActivity a = open();
        ((EditText) a.findViewById(R.id.et_name)).setText("果蔬");
        photos(a);
        a.findViewById(R.id.submit).performClick();
        idleUntil(a::isFinishing);
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        JSONObject m = merchant(MERC_A);
        // The new name is rebuilt from the kept prefix, the new middle and the unchanged industry
        // name: 个体户王五 + 果蔬 + 便利店.
        assertEquals("个体户王五果蔬便利店", m.getString("mercName"));
        assertEquals("果蔬", m.getString("midName"));
        // The uploaded storefront photo is stored as a link under the server's /img/ path, not as
        // the base64 the screen held.
        assertTrue(m.getString("mtzzp").startsWith(server.address() + "/img/"));
    }

    /** Rules: empty, too short or too long names, a changed name without photos, and an unchanged name. */
    @Test
    public void nameRulesAndUnchangedName() throws Exception {
        ChangeNameActivity a = open();
        EditText name = a.findViewById(R.id.et_name);
        // The local checks run in a fixed order and each toast appears at once, without waiting:
        // empty, fewer than 2 characters, more than 3 characters, then a missing storefront photo.
        name.setText("");
        a.findViewById(R.id.submit).performClick();
        assertEquals("请输入修改的商户名称", ShadowToast.getTextOfLatestToast());
        name.setText("果");
        a.findViewById(R.id.submit).performClick();
        assertEquals("修改的商户名称不少于2个字", ShadowToast.getTextOfLatestToast());
        // Length counts characters, so the four-character 果蔬生鲜 is over the limit of 3.
        name.setText("果蔬生鲜");
        a.findViewById(R.id.submit).performClick();
        assertEquals("修改的商户名称不多于3个字", ShadowToast.getTextOfLatestToast());
        name.setText("果蔬");
        a.findViewById(R.id.submit).performClick();
        assertEquals("请上传门头照", ShadowToast.getTextOfLatestToast());

        name.setText("百货");    // unchanged: sent as no change, which the backend refuses
        a.findViewById(R.id.submit).performClick();
        // No photos were taken, yet the request still goes out, so the photo rule only applies to
        // a changed name. The refusal comes back from the server, so its toast has to be waited
        // for.
        idleUntil(() -> "商户信息未变更".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("个体户王五百货便利店", merchant(MERC_A).getString("mercName"));
    }

    /** 提交 while the merchant's data did not load (the session ended) tells the user and keeps the screen. */
    @Test
    public void submitWithoutLoadedData() throws Exception {
        loginAs(MERC_A);
        server.reset();    // the info call now answers A0798 and loads nothing
        // Built after the reset, so its fetch fails and leaves the screen without merchant data.
        ChangeNameActivity a = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        ((EditText) a.findViewById(R.id.et_name)).setText("果蔬");
        a.findViewById(R.id.submit).performClick();
        // The toast comes at once and concerns the missing data rather than the missing photos, so
        // this check runs before the photo rule.
        assertEquals("系统异常", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** After a search the reopened list picks from the full list; a new industry under the same name is submitted. */
    @Test
    public void newIndustryAfterSearchWithSameName() throws Exception {
        ChangeNameActivity a = open();
        // The first dialog is filtered by 餐饮 and then dismissed; the second industryDialog call
        // waits for a dialog other than it.
        AlertDialog d = industryDialog(a, null);
        ((EditText) d.findViewById(R.id.station_key_words)).setText("餐饮");
        d.findViewById(R.id.search).performClick();
        d.dismiss();
        AlertDialog full = industryDialog(a, d);
        ((ListView) full.findViewById(R.id.listView)).performItemClick(null, server.list("mccs").indexOf(server.find("mccs", "jzflfd", "超市")), 0);
        assertEquals("5411-超市", text(a, R.id.tv_industry_number));
        photos(a);
        a.findViewById(R.id.submit).performClick();
        idleUntil(a::isFinishing);
        // The middle 百货 stays while the industry name changes: 个体户王五 + 百货 + 超市.
        assertEquals("个体户王五百货超市", merchant(MERC_A).getString("mercName"));
        assertEquals("5411", merchant(MERC_A).getString("mccCd"));
    }
}
