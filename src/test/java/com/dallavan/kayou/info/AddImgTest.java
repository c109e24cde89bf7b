/*
 * Robolectric tests of AddImgActivity, the scan-payment application with four photo slots. Before
 * each test, merchant A's server record has its photo fields emptied and its review state reset.
 * open() logs in as A, enters through the home tab and waits for the screen's tip dialog to close.
 * Photos are fed in with takePhoto, and each pick is observed through the activity's private
 * <slot>_base64 fields. Submissions are checked against the server record and by reopening the
 * screen.
 */
package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AddImgActivity;
import com.dallavan.kayou.cards.Photos;
import com.dallavan.kayou.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AddImgTest extends InfoTestBase {

    /**
     * Each name is both a key in the merchant's record and the prefix of a private field in the
     * activity, e.g. "mtzzp" names the record key mtzzp and the field mtzzp_base64.
     */
    private static final String[] SLOTS = {"mtzzp", "dpqjzp", "scsfz", "sytzp"};

    /** Merchant A has not applied for scan payments yet. */
    @Before
    public void noPhotos() {
        // Empty strings are written for every photo key, and scanAudit is set to the not-submitted
        // state that showsMerchantAndReviewState expects on screen.
        JSONObject a = merchant(MERC_A);
        for (String s : SLOTS) {
            a.put(s, "");
        }
        a.put("scanAudit", "未提交");
    }

    /** Opens 开通扫码 from the home tab's entry. */
    private static AddImgActivity open() throws Exception {
        MainActivity main = openMain(loginAs(MERC_A));
        fragment(main, MainFragment.class).getView().findViewById(R.id.ll_add_img).performClick();
        AddImgActivity a = Robolectric.buildActivity(AddImgActivity.class, started(main, AddImgActivity.class)).setup().get();
        // Tests only start once the tip dialog has closed.
        idleUntil(() -> !a.getMTipDialog().isShowing());
        return a;
    }

    private static String picked(AddImgActivity a, String slot) {
        try {
            // The field name is built from the slot, so a slot name that does not match a field
            // throws NoSuchFieldException.
            Field f = AddImgActivity.class.getDeclaredField(slot + "_base64");
            f.setAccessible(true);
            return (String) f.get(a);
        } catch (ReflectiveOperationException e) {
            // The checked reflection error is wrapped in an AssertionError so that picked can be
            // called inside the lambda passed to takePhoto.
            throw new AssertionError(e);
        }
    }

    private static void photo(AddImgActivity a, int slotView, String slot) throws Exception {
        // takePhoto is given the slot's view, a blank image file named after the slot, and a
        // condition that holds once that slot's base64 field is no longer null.
        takePhoto(a, a.findViewById(slotView), Photos.blank(file(slot + ".jpg")), () -> picked(a, slot) != null);
    }

    /** The screen shows the merchant and the review state of its scan-payment photos. */
    @Test
    public void showsMerchantAndReviewState() throws Exception {
        AddImgActivity a = open();
        assertEquals(MERC_A, ((TextView) a.findViewById(R.id.merc_num)).getText().toString());
        assertEquals(merchant(MERC_A).getString("mercName"), ((TextView) a.findViewById(R.id.merc_name)).getText().toString());
        assertEquals("未提交", ((TextView) a.findViewById(R.id.sm_msg)).getText().toString());
    }

    /** Each of the four slots takes a photo. */
    @Test
    public void eachSlotTakesAPhoto() throws Exception {
        AddImgActivity a = open();
        photo(a, R.id.fl_mtzzp, "mtzzp");
        photo(a, R.id.fl_dpqjzp, "dpqjzp");
        photo(a, R.id.fl_scsfz, "scsfz");
        photo(a, R.id.fl_sytzp, "sytzp");
        for (String s : SLOTS) {
            // Each of the four fields must hold non-empty text after its photo.
            assertFalse(picked(a, s).isEmpty());
        }
    }

    /** Submitting the four photos stores them and puts the application under review. */
    @Test
    public void submitPutsPhotosUnderReview() throws Exception {
        AddImgActivity a = open();
        photo(a, R.id.fl_mtzzp, "mtzzp");
        photo(a, R.id.fl_dpqjzp, "dpqjzp");
        photo(a, R.id.fl_scsfz, "scsfz");
        photo(a, R.id.fl_sytzp, "sytzp");
        a.findViewById(R.id.submit).performClick();
        // A successful submission finishes the activity, so the test waits for that before reading
        // the result.
        idleUntil(a::isFinishing);
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        JSONObject m = merchant(MERC_A);
        assertEquals("审核中", m.getString("scanAudit"));
        for (String s : SLOTS) {
            // Each photo key now holds a URL on the test server under /img/.
            assertTrue(m.getString(s).startsWith(server.address() + "/img/"));
        }
        // Reopening reads the stored state back, so the new review state is shown by the screen
        // itself.
        AddImgActivity again = open();
        assertEquals("审核中", ((TextView) again.findViewById(R.id.sm_msg)).getText().toString());
    }

    /** Rule: an application without the required photos is refused and the screen stays. */
    @Test
    public void missingPhotosAreRefused() throws Exception {
        AddImgActivity a = open();
        a.findViewById(R.id.submit).performClick();
        idleUntil(() -> "请上传门头照".equals(ShadowToast.getTextOfLatestToast()));
        photo(a, R.id.fl_mtzzp, "mtzzp");
        photo(a, R.id.fl_dpqjzp, "dpqjzp");
        a.findViewById(R.id.submit).performClick();
        // The refusal message changes once the first two slots are filled, so the check reports a
        // photo that is still missing rather than always the same one.
        idleUntil(() -> "请上传手持身份证照".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A refused submission leaves the server record's review state unchanged.
        assertEquals("未提交", merchant(MERC_A).getString("scanAudit"));
    }
}
