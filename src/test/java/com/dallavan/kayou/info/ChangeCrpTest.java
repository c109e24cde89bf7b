/*
 * Robolectric tests of ChangeCrpActivity, the ID-card update screen. Before each test, merchant
 * A's record is marked as needing an ID update and CAMERA is granted. openFromDialog accepts the
 * update prompt that MainActivity shows and builds the screen from the intent it starts. Card
 * photos are made by Photos.qr from the FRONT or BACK text, and the tests expect the form to be
 * filled from those JSON fields, while Photos.blank images are treated as unreadable. Results are
 * read from the form fields, the latest toast and the merchant's server record.
 */
package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.ChangeCrpActivity;
import com.dallavan.kayou.cards.Photos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChangeCrpTest extends InfoTestBase {

    /**
     * FRONT's name and number appear in et_name and et_id_number once read, and its number matches
     * the card the merchant may submit, as submitUpdatesIdCard shows.
     */
    static final String FRONT = "{\"side\":\"front\",\"name\":\"王五\",\"number\":\"110101198806066789\",\"address\":\"北京市海淀区\"}";
    /**
     * timelimit is split at the dash into the two validity fields: "2020.01.01-2040.01.01" gives
     * valid_kaishi 2020.01.01 and valid_jieshu 2040.01.01.
     */
    static final String BACK = "{\"side\":\"back\",\"timelimit\":\"2020.01.01-2040.01.01\",\"authority\":\"北京市公安局海淀分局\"}";

    /** Merchant A's ID card has expired. */
    @Before
    public void expired() {
        JSONObject a = merchant(MERC_A);
        // needChangeCrp "1" makes MainActivity show the update prompt; videoCheck is set to "1" as
        // well before login.
        a.put("needChangeCrp", "1");
        a.put("crpStartDate", "2000.01.01");
        a.put("crpEndDate", "2020.01.01");
        a.put("videoCheck", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** MainActivity asks to update the ID; 立刻更新 opens ChangeCrpActivity. */
    private static ChangeCrpActivity openFromDialog() throws Exception {
        MainActivity main = openMain(loginAs(MERC_A));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新身份信息资料", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so that the button's click has started
        // ChangeCrpActivity before started() looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(ChangeCrpActivity.class, started(main, ChangeCrpActivity.class)).setup().get();
    }

    private static String text(ChangeCrpActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static File qr(String name, String text) throws Exception {
        return Photos.qr(file(name), text);
    }

    /** Photos of both sides are read by OCR into name, ID number and validity dates. */
    @Test
    public void idPhotosFillTheForm() throws Exception {
        ChangeCrpActivity a = openFromDialog();
        // The form is filled asynchronously, so the test waits until the ID number is non-empty
        // before asserting.
        takePhoto(a, a.findViewById(R.id.iv_id_front), qr("front.jpg", FRONT), () -> !text(a, R.id.et_id_number).isEmpty());
        assertEquals("王五", text(a, R.id.et_name));
        assertEquals("110101198806066789", text(a, R.id.et_id_number));
        takePhoto(a, a.findViewById(R.id.iv_id_back), qr("back.jpg", BACK), () -> !text(a, R.id.valid_jieshu).isEmpty());
        assertEquals("2020.01.01", text(a, R.id.valid_kaishi));
        assertEquals("2040.01.01", text(a, R.id.valid_jieshu));
    }

    /** Submitting the new card stores its dates and clears the update request. */
    @Test
    public void submitUpdatesIdCard() throws Exception {
        ChangeCrpActivity a = openFromDialog();
        takePhoto(a, a.findViewById(R.id.iv_id_front), qr("front.jpg", FRONT), () -> !text(a, R.id.et_id_number).isEmpty());
        takePhoto(a, a.findViewById(R.id.iv_id_back), qr("back.jpg", BACK), () -> !text(a, R.id.valid_jieshu).isEmpty());
        a.findViewById(R.id.submit).performClick();
        idleUntil(a::isFinishing);
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        JSONObject m = merchant(MERC_A);
        // The stored end date comes from the back photo's timelimit, and needChangeCrp drops to
        // "0".
        assertEquals("2040.01.01", m.getString("crpEndDate"));
        assertEquals("0", m.getString("needChangeCrp"));
        assertTrue(m.getString("crpFrontImg").startsWith(server.address()));
    }

    /** A new front photo that cannot be read leaves no name or number from the old one, so the pair is not sent. */
    @Test
    public void unreadableNewFrontClearsTheOldReading() throws Exception {
        ChangeCrpActivity a = openFromDialog();
        takePhoto(a, a.findViewById(R.id.iv_id_front), qr("front.jpg", FRONT), () -> !text(a, R.id.et_id_number).isEmpty());
        takePhoto(a, a.findViewById(R.id.iv_id_back), qr("back.jpg", BACK), () -> !text(a, R.id.valid_jieshu).isEmpty());
        // Resetting the toasts makes the wait below end on a toast raised by the new photo and not
        // on an earlier one.
        ShadowToast.reset();
        takePhoto(a, a.findViewById(R.id.iv_id_front), Photos.blank(file("blank.jpg")), () -> ShadowToast.getTextOfLatestToast() != null);
        // The unreadable photo empties both fields instead of leaving the values read from the
        // earlier front photo.
        assertEquals("", text(a, R.id.et_name));
        assertEquals("", text(a, R.id.et_id_number));
        a.findViewById(R.id.submit).performClick();
        // Checked without waiting, so this refusal is raised during the click itself.
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast());
        assertEquals("1", merchant(MERC_A).getString("needChangeCrp"));
    }

    /** Rules: missing photos, a wrong side, an unreadable photo and another person's card are all refused. */
    @Test
    public void missingWrongOrForeignIdPhotosAreRefused() throws Exception {
        ChangeCrpActivity a = openFromDialog();
        a.findViewById(R.id.submit).performClick();
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // BACK's text in the front slot is refused and fills no ID number.
        takePhoto(a, a.findViewById(R.id.iv_id_front), qr("wrong.jpg", BACK), () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.et_id_number));

        // other differs from FRONT only in its ID number.
        String other = FRONT.replace("110101198806066789", "110101199901011111");
        takePhoto(a, a.findViewById(R.id.iv_id_front), qr("other.jpg", other), () -> !text(a, R.id.et_id_number).isEmpty());
        a.findViewById(R.id.submit).performClick();
        assertEquals("请上传身份证国徽面", ShadowToast.getTextOfLatestToast());    // back side missing

        ShadowToast.reset();
        // A blank back photo raises the read-failure toast.
        takePhoto(a, a.findViewById(R.id.iv_id_back), Photos.blank(file("blank.jpg")), () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("识别失败，请重新上传", ShadowToast.getTextOfLatestToast());

        takePhoto(a, a.findViewById(R.id.iv_id_back), qr("back.jpg", BACK), () -> !text(a, R.id.valid_jieshu).isEmpty());
        a.findViewById(R.id.submit).performClick();
        // Both sides are now read, so this refusal follows from the front's ID number alone, the
        // only difference from the FRONT card that submitUpdatesIdCard submits successfully.
        assertEquals("请上传正确的身份证资料", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After the refusals the screen stays open and the update request stays at "1".
        assertEquals("1", merchant(MERC_A).getString("needChangeCrp"));
    }
}
