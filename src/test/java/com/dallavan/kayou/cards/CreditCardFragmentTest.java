/*
 * Hosts CreditCardFragment in a bare activity and checks its registration form against the
 * server's creditCards and banks lists. open builds a fresh Host each time and waits for rl_root
 * to become visible before the screen is read. Tests that add to creditCards remove their record,
 * or restore a clone, in finally. Photos come in two ways: through Photos.takePhoto for the
 * camera, and through a DocumentsContract Uri answered to the gallery pick.
 */
package com.dallavan.kayou.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.fragment.CreditCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** CreditCardFragment (信用卡登记), which nothing hosts: shown in a plain activity of this test. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardFragmentTest extends CardScreens {

    /** A plain activity holding just the fragment. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the fragment's views inflate with the app
            // theme. The container gets a generated id because a fragment transaction needs one.
            // commitNow adds the fragment before setup() returns.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout box = new FrameLayout(this);
            box.setId(View.generateViewId());
            setContentView(box);
            getSupportFragmentManager().beginTransaction().add(box.getId(), new CreditCardFragment()).commitNow();
        }
    }

    static Host open() throws InterruptedException {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        // Waits for rl_root to be visible, then idles once more so work posted meanwhile runs
        // before the test reads the screen.
        idleUntil(() -> h.findViewById(R.id.rl_root).getVisibility() == View.VISIBLE);
        idle();
        return h;
    }

    /**
     * Builds a creditCards record for the logged-in merchant with the given card number and
     * status. JSONObject(true) keeps the keys in insertion order.
     */
    static JSONObject ownCard(String cardNo, String status) {
        return new JSONObject(true).fluentPut("mercNum", MERC_NUM).fluentPut("cardNo", cardNo)
                .fluentPut("userName", "张三").fluentPut("phone", PHONE).fluentPut("bankName", "中国建设银行")
                .fluentPut("validity", "").fluentPut("cardType", "1").fluentPut("status", status).fluentPut("rejectionMsg", "");
    }

    /** A rejected registration shows why and leaves the form open; one under review shows the masked card, locked. */
    @Test
    public void showsReviewStatusAndMaskedCard() throws Exception {
        loginToMain();
        Host h = open();
        // With the server's existing record, the rejection reason shows, submit is visible, the
        // card field is editable, and the name and phone are unmasked.
        assertEquals(View.VISIBLE, h.findViewById(R.id.ll_info).getVisibility());
        assertEquals("信用卡照片不清晰，请重新上传", text(h.findViewById(R.id.tv_info)));
        assertEquals(View.VISIBLE, h.findViewById(R.id.bt_submit).getVisibility());
        assertTrue(h.findViewById(R.id.credit_card).isEnabled());
        assertEquals("张三", text(h.findViewById(R.id.credit_name)));
        assertEquals(PHONE, text(h.findViewById(R.id.credit_phone)));

        // A record with status "2" makes the reloaded screen read 审核中 and lock the form.
        JSONObject mine = ownCard("6217000010002222333", "2");
        server.list("creditCards").add(mine);
        try {
            // A new Host loads again, so it sees the record just added.
            Host locked = open();
            assertEquals("审核中", text(locked.findViewById(R.id.tv_info)));
            // The mask keeps the first 6 and last 4 digits: the 19-digit number becomes "621700",
            // nine stars, then "2333". The name keeps its first character, and the phone keeps its
            // first 3 and last 4 digits.
            assertEquals("621700*********2333", text(locked.findViewById(R.id.credit_card)));
            assertEquals("张*", text(locked.findViewById(R.id.credit_name)));
            assertEquals("138****0001", text(locked.findViewById(R.id.credit_phone)));
            assertEquals("中国建设银行", text(locked.findViewById(R.id.bank_name)));
            assertEquals(View.GONE, locked.findViewById(R.id.bt_submit).getVisibility());
            assertFalse(locked.findViewById(R.id.credit_card).isEnabled());
        } finally {
            server.list("creditCards").remove(mine);
        }
    }

    static void pickBank(Host h, String bank) throws InterruptedException {
        // The dialog showing before the tap is kept so nextDialog returns the new bank sheet and
        // not an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        h.findViewById(R.id.bank_name).performClick();
        Dialog sheet = nextDialog(before);
        pickRow(sheet.findViewById(R.id.lv_search), bank);
    }

    /** 所属银行 opens the banks the backend supports, filtered as the user types. */
    @Test
    public void picksBankFromSheet() throws Exception {
        loginToMain();
        Host h = open();
        Dialog before = ShadowDialog.getLatestDialog();
        h.findViewById(R.id.bank_name).performClick();
        Dialog sheet = nextDialog(before);
        ListView list = sheet.findViewById(R.id.lv_search);
        // Only the count is compared: every bank on the server appears as a row.
        assertEquals(server.list("banks").size(), rows(list).size());
        EditText search = sheet.findViewById(R.id.station_key_words);
        search.setText("花旗");
        // A search with no match toasts 暂无数据.
        assertEquals("暂无数据", toast());
        search.setText("建设");
        assertEquals(List.of("中国建设银行"), rows(list));
        pickRow(list, "中国建设银行");
        assertEquals("中国建设银行", text(h.findViewById(R.id.bank_name)));
        // Picking a bank fills the field and dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    /** With a photo of the card taken, 提交 registers it on the backend and the screen reloads as under review. */
    @Test
    public void registersCardWithPhotos() throws Exception {
        loginToMain();
        // creditCards is cloned so the finally block can put back exactly what the other tests
        // expect.
        JSONArray saved = (JSONArray) server.list("creditCards").clone();
        try {
            Host h = open();
            h.findViewById(R.id.bt_submit).performClick();
            // The photo is checked before the card number.
            assertEquals("请上传信用卡照片", toast());

            File dir = h.getCacheDir();
            Photos.takePhoto(h, h.findViewById(R.id.rl_frount), "拍照", Photos.qr(new File(dir, "credit-front.jpg"), "信用卡正面"));
            idleUntil(() -> ((ImageView) h.findViewById(R.id.img_frount)).getDrawable() != null);
            // Once the front photo is set, the ll_tag hint is hidden.
            assertEquals(View.GONE, h.findViewById(R.id.ll_tag).getVisibility());
            Photos.takePhoto(h, h.findViewById(R.id.rl_back), "拍照", Photos.qr(new File(dir, "credit-back.jpg"), "信用卡背面"));
            idleUntil(() -> ((ImageView) h.findViewById(R.id.img_back)).getDrawable() != null);

            h.findViewById(R.id.bt_submit).performClick();
            // After the photos, the card number and then the bank are checked, in that order.
            assertEquals("请输入卡号", toast());
            ((EditText) h.findViewById(R.id.credit_card)).setText("6225880077778888");
            h.findViewById(R.id.bt_submit).performClick();
            assertEquals("请选择银行", toast());
            pickBank(h, "招商银行");
            h.findViewById(R.id.bt_submit).performClick();
            awaitToast("提交成功，等待审核");

            // The record is found by card number; its name and phone come from the merchant, not
            // from typed fields.
            JSONObject rec = server.find("creditCards", "cardNo", "6225880077778888");
            assertNotNull(rec);
            assertEquals("张三", rec.getString("userName"));
            assertEquals(PHONE, rec.getString("phone"));
            assertEquals("招商银行", rec.getString("bankName"));
            assertNotNull(rec.getString("imageFront"));
            assertNotNull(rec.getString("imageBack"));
            // Advances the looper clock 600 ms, then waits until the screen reloads as 审核中.
            wait(600);
            idleUntil(() -> "审核中".equals(text(h.findViewById(R.id.tv_info))));
            // The 16-digit number keeps its first 6 and last 4 digits with six stars between, so
            // its length stays 16.
            assertEquals("622588******8888", text(h.findViewById(R.id.credit_card)));
            assertEquals(View.GONE, h.findViewById(R.id.bt_submit).getVisibility());
        } finally {
            server.list("creditCards").clear();
            server.list("creditCards").addAll(saved);
        }
    }

    /** A card photo picked from Downloads, whose document id is a path ("raw:...") on newer Androids, fills the slot. */
    @Test
    public void picksPhotoFromDownloads() throws Exception {
        loginToMain();
        Host h = open();
        // Registering a provider for PROVIDER_INTERFACE with the downloads authority lets
        // DocumentsContract treat Uris on that authority as document Uris.
        android.content.pm.ResolveInfo docs = new android.content.pm.ResolveInfo();
        docs.providerInfo = new android.content.pm.ProviderInfo();
        docs.providerInfo.authority = "com.android.providers.downloads.documents";
        org.robolectric.Shadows.shadowOf(h.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), docs);
        // The gallery path here needs the storage permission granted.
        org.robolectric.Shadows.shadowOf(h.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = Photos.qr(new File(h.getCacheDir(), "credit-download.jpg"), "信用卡正面");
        h.findViewById(R.id.rl_frount).performClick();
        idle();
        // The slot opens a sheet, and 从图库选取 starts a pick for result instead of the camera.
        tapText(ShadowDialog.getLatestDialog(), "从图库选取");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(h).getNextStartedActivityForResult();
        // The document id is "raw:" plus the file's absolute path, as Downloads gives it on newer
        // Androids.
        android.net.Uri doc = android.provider.DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:" + photo.getAbsolutePath());
        // The pick is answered with RESULT_OK and the document Uri as the intent's data.
        org.robolectric.Shadows.shadowOf(h).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(doc));
        idle();
        // The picked file fills the front slot and hides the hint, the same as a camera photo.
        assertNotNull(((ImageView) h.findViewById(R.id.img_frount)).getDrawable());
        assertEquals(View.GONE, h.findViewById(R.id.ll_tag).getVisibility());
    }
}
