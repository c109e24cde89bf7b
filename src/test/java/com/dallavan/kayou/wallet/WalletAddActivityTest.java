/*
 * Robolectric tests that drive WalletAddActivity the way a user would and then check both the
 * screen and the backend records. Most tests call openAdd, which logs in, grants permissions,
 * opens the screen and waits for the holder name before returning. They then fill the form and use
 * the inherited pickers for province, city, bank and branch. The camera is answered by writing a
 * QR image to the output path the screen chose. The tests share the backend behind server and two
 * static flags, WalletActivity.LIST refresh and WalletAddActivity.ReLoad, so each test sets the
 * flag it asserts on and resets ReLoad in a finally block.
 */
package com.dallavan.kayou.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.WalletActivity;
import com.dallavan.kayou.activity.WalletAddActivity;
import com.dallavan.kayou.activity.WebActivity;
import com.dallavan.kayou.cards.Photos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** WalletAddActivity "快捷绑卡": the credit-card form with photo, SMS confirm, edit mode and card scan. */
@RunWith(RobolectricTestRunner.class)
public class WalletAddActivityTest extends WalletScreens {

    /**
     * The form's phone number and also the key for server.smsCodeOf, so the confirm tests read
     * back the code sent to this same number.
     */
    private static final String PHONE_4 = "13900000004";

    /**
     * Granting before the activity opens keeps the screen from asking for permissions;
     * cameraRefusedClosesTheScreen skips this on purpose so that the request happens.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in and opens the screen as CardDetailActivity's 编辑 or a plain start would, waiting for the holder name. */
    private static WalletAddActivity openAdd(Intent extras) throws Exception {
        login();
        grant();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WalletAddActivity.class);
        // Null extras give a plain start; edit mode passes "card" with the bound card number.
        if (extras != null) {
            i.putExtras(extras);
        }
        WalletAddActivity a = open(WalletAddActivity.class, i);
        // The holder name "张三" is filled in after the screen opens, so reading or typing into
        // fields before this wait could race that fill.
        idleUntil(() -> "张三".equals(text(a, R.id.et_name)));
        return a;
    }

    /** Taps the photo frame, picks 拍照 and answers the camera with a card photo. */
    private static void takeCardPhoto(Activity a) throws Exception {
        // The click opens a bottom sheet, and tapSheetItem finds its "拍照" row by text and taps the
        // nearest clickable ancestor.
        a.findViewById(R.id.fl_id_front).performClick();
        tapSheetItem(ShadowDialog.getLatestDialog(), "拍照");
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The QR image is written to the Uri path the screen put in EXTRA_OUTPUT, and the result
        // comes back with null data, so the screen can only find the photo through the file at the
        // path it chose itself.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Photos.qr(new File(out.getPath()), "{\"card_number\":\"6225880000009999\"}");
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        // Lets the work the result handler posted run before callers assert on the photo.
        idle();
    }

    /** Everything the form asks for, the agreement left as the caller wants. */
    private static void fillForm(Activity a, String cardNum) throws Exception {
        type(a, R.id.phone, PHONE_4);
        type(a, R.id.card_num, cardNum);
        type(a, R.id.card_date, "10/30");
        type(a, R.id.et_cvv, "789");
        type(a, R.id.limit, "30000");
        // start_day 6 and end_day 26; submitSendsCodeAndShowsCodePanel shows end_day arriving at
        // the backend as orderDate "26".
        type(a, R.id.start_day, "6");
        type(a, R.id.end_day, "26");
        pickBankPlace(a);
        // The photo comes last, after pickBankPlace, so the photo sheet is the latest dialog when
        // takeCardPhoto taps "拍照".
        takeCardPhoto(a);
    }

    @Test
    public void opensWithHolderNameFromMerchant() throws Exception {
        WalletAddActivity a = openAdd(null);
        assertEquals("快捷绑卡", text(a, R.id.top_title));
        assertEquals("张三", text(a, R.id.et_name));
        // The 400 ms wait gives the screen time to make a delayed permission check; since
        // everything was granted, nothing was asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void cameraRefusedClosesTheScreen() throws Exception {
        login();
        WalletAddActivity a = open(WalletAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletAddActivity.class));
        // Without grant(), after 400 ms the screen asks for CAMERA with request code 0, and
        // denying it shows a toast and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请先授予相机权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickersFillBankPlaceAndBranch() throws Exception {
        WalletAddActivity a = openAdd(null);
        // Tapping the city before a province has been picked only shows a toast and opens no
        // picker.
        a.findViewById(R.id.bank_city).performClick();
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        pickBankPlace(a);
        assertEquals("北京市", text(a, R.id.bank_city));
        assertEquals("中国工商银行", text(a, R.id.bank_name));
        assertEquals("中国工商银行北京朝阳支行", text(a, R.id.bank_branch));
    }

    @Test
    public void cameraPhotoIsShown() throws Exception {
        WalletAddActivity a = openAdd(null);
        ImageView photo = a.findViewById(R.id.iv_id_front);
        // Clearing the drawable first means the non-null check can only pass if the camera result
        // set a new picture.
        photo.setImageDrawable(null);
        takeCardPhoto(a);
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void submitSendsCodeAndShowsCodePanel() throws Exception {
        WalletAddActivity a = openAdd(null);
        fillForm(a, "6222020000005555");
        ((CheckBox) a.findViewById(R.id.cb_service)).setChecked(true);
        a.findViewById(R.id.bt_submit).performClick();
        // On success the code panel ll_code replaces the form ll_content.
        idleUntil(() -> a.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_content).getVisibility());
        // The pending record is matched on this merchant and card number and holds the typed cvv,
        // expiry, order date, bank and hasPhoto.
        JSONObject pending = card("quickBindPending", "6222020000005555");
        assertEquals("789", pending.getString("creditCvv"));
        assertEquals("10/30", pending.getString("creditDay"));
        assertEquals("26", pending.getString("orderDate"));
        assertEquals("中国工商银行", pending.getString("bankName"));
        assertEquals(true, pending.getBoolean("hasPhoto"));
    }

    @Test
    public void confirmWithSmsCodeBindsCardAndCloses() throws Exception {
        // Starts from false so that the assertion at the end proves this bind set the refresh
        // flag.
        WalletActivity.LIST.INSTANCE.setRefresh(false);
        WalletAddActivity a = openAdd(null);
        fillForm(a, "6222020000006666");
        ((CheckBox) a.findViewById(R.id.cb_service)).setChecked(true);
        a.findViewById(R.id.bt_submit).performClick();
        idleUntil(() -> a.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
        type(a, R.id.et_code, server.smsCodeOf(PHONE_4));
        a.findViewById(R.id.bt_code).performClick();
        idleUntil(a::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        assertTrue(WalletActivity.LIST.INSTANCE.isRefresh());
        assertNotNull(card("quickBindCards", "6222020000006666"));
    }

    @Test
    public void editModePrefillsAndSubmitsUpdate() throws Exception {
        // Seeds quickBindCards with phone 13900000009, billDay 1, orderDate 20, cvv 456 and
        // 中国农业银行, which are exactly the values the prefill checks below expect.
        addBoundCard("6258000000000049", "0", "张三");
        // ReLoad is static, so it is reset in finally to keep it from leaking into later tests.
        WalletAddActivity.ReLoad = true;
        try {
            WalletAddActivity a = openAdd(new Intent().putExtra("card", "6258000000000049"));
            idleUntil(() -> "6258000000000049".equals(text(a, R.id.card_num)));
            // In edit mode the card number field is disabled, and a toast says the number cannot
            // be changed.
            assertFalse(a.findViewById(R.id.card_num).isEnabled());
            assertEquals("13900000009", text(a, R.id.phone));
            assertEquals("1", text(a, R.id.start_day));
            assertEquals("20", text(a, R.id.end_day));
            assertEquals("456", text(a, R.id.et_cvv));
            assertEquals("中国农业银行", text(a, R.id.bank_name));
            assertEquals("变更信息不可更改信用卡卡号", ShadowToast.getTextOfLatestToast());

            type(a, R.id.card_date, "11/31");
            pickBankPlace(a);
            takeCardPhoto(a);
            ((CheckBox) a.findViewById(R.id.cb_service)).setChecked(true);
            // In edit mode a submit goes straight to the update with no SMS step, and the changed
            // expiry and bank land on the bound record.
            a.findViewById(R.id.bt_submit).performClick();
            idleUntil(a::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            JSONObject card = card("quickBindCards", "6258000000000049");
            assertEquals("11/31", card.getString("creditDay"));
            assertEquals("中国工商银行", card.getString("bankName"));
        } finally {
            WalletAddActivity.ReLoad = false;
        }
    }

    @Test
    public void serviceLinkOpensAgreement() throws Exception {
        WalletAddActivity a = openAdd(null);
        Intent web = tapAndGetStarted(a, R.id.tv_service);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("title"));
    }

    @Test
    public void scanCardReadsNumberOrSaysItFailed() throws Exception {
        WalletAddActivity a = openAdd(null);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // scanCard takes the image as Base64 text; a QR image holding card_number JSON fills
        // card_num.
        a.scanCard(base64(Photos.qr(new File(dir, "card.png"), "{\"card_number\":\"6225880000008888\"}")));
        idleUntil(() -> "6225880000008888".equals(text(a, R.id.card_num)));
        // A blank image gives the failure toast and leaves card_num empty, so the earlier number
        // does not survive a failed scan.
        a.scanCard(base64(Photos.blank(new File(dir, "blank.png"))));
        idleUntil(() -> "识别失败，请手动输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.card_num));
    }

    @Test
    public void agreementAndFieldChecksComeBeforeAnyRequest() throws Exception {
        WalletAddActivity a = openAdd(null);
        type(a, R.id.phone, PHONE_4);
        type(a, R.id.card_num, "6222020000007777");
        // The agreement is checked first, even while name, expiry, bank and photo are still
        // missing.
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_service)).setChecked(true);
        type(a, R.id.et_name, "");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_name, "张三");
        // Expiry and bank place are filled so that the next failure is the cvv check, which shows
        // that cvv is checked before the photo.
        type(a, R.id.card_date, "10/30");
        pickBankPlace(a);
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("cvv2不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_cvv, "789");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("请选择信用卡照片", ShadowToast.getTextOfLatestToast());
        // Lets any posted request run, so the missing pending record proves that no failed check
        // sent anything.
        idle();
        assertNull(card("quickBindPending", "6222020000007777"));
    }

    @Test
    public void confirmNeedsTheRightCode() throws Exception {
        WalletAddActivity a = openAdd(null);
        fillForm(a, "6222020000008888");
        ((CheckBox) a.findViewById(R.id.cb_service)).setChecked(true);
        a.findViewById(R.id.bt_submit).performClick();
        idleUntil(() -> a.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
        // An empty code is rejected with a toast before any request.
        a.findViewById(R.id.bt_code).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String right = server.smsCodeOf(PHONE_4);
        // Types a code that is surely wrong: "000000", or "111111" if the real code happens to be
        // "000000".
        type(a, R.id.et_code, right.equals("000000") ? "111111" : "000000");
        // The city picker from pickBankPlace is the latest alert, so the wait ends only when a new
        // alert appears.
        android.app.AlertDialog cityPicker = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.bt_code).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != cityPicker);
        // A wrong code shows an alert, and the screen stays open with no card bound.
        assertEquals("短信验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());
        assertNull(card("quickBindCards", "6222020000008888"));
    }

    /** With location granted the screen follows the GPS while open, and stops when it closes. */
    @Test
    public void gpsUpdatesStopWhenTheScreenCloses() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller is kept, not just the activity, so the test can step the screen through
        // pause, stop and destroy.
        ActivityController<WalletAddActivity> c = Robolectric.buildActivity(WalletAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletAddActivity.class)).setup();
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With fine location granted, setup registers one location listener, and destroying the
        // screen removes it.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
        c.pause().stop().destroy();
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
    }

    private static String base64(File f) throws Exception {
        // The java.util basic encoder produces no line breaks.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
    }
}
