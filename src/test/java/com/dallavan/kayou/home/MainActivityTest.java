/*
 * Robolectric tests for MainActivity after a login against the fake server that the base classes
 * set up. Every test first calls myMerchant(), and may then change the seeded record, before
 * openMain() logs in and MainActivity fetches that same record. The tests cover the merchant
 * fields stored in BaseApplication, the video-verification and ID-update dialogs with their
 * camera-permission round trip, service-fee consent, today's notice, the three tabs, exiting on a
 * second back press and the advert popup. Tests that add notices or adverts remove them in a
 * finally block, so later tests see the seed lists unchanged.
 */
package com.dallavan.kayou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.ChangeCrpActivity;
import com.dallavan.kayou.activity.LoginActivity;
import com.dallavan.kayou.activity.WebActivity;
import com.dallavan.kayou.faceverify.FaceVerifyActivity;
import com.dallavan.kayou.faceverify.FaceVerifyBaseActivity;
import com.dallavan.kayou.fragment.MainFragment;
import com.dallavan.kayou.fragment.MeFragment;
import com.dallavan.kayou.fragment.TransFragment;
import com.dallavan.kayou.utils.MessageDialog;
import com.dallavan.kayou.utils.ServiceFeeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestBase {

    /** The merchant fetch stores the merchant for the other screens; a verified merchant sees no gate. */
    @Test
    public void merchantFetchStoresTheMerchant() throws Exception {
        // The flags go back to their quiet values before openMain() fetches the record, so edits
        // made by earlier tests cannot raise a dialog here.
        myMerchant();
        MainActivity a = openMain();
        BaseApplication app = BaseApplication.getInstance();
        assertEquals(MY_MERC, app.get("mercNum", ""));
        // The name and ID are stored encoded, so Des3Util.decode turns them back before they are
        // compared with the seed values.
        assertEquals("李四", com.dallavan.kayou.utils.Des3Util.decode(app.get("corporatname", "")));
        assertEquals("110101198502023456", com.dallavan.kayou.utils.Des3Util.decode(app.get("id", "")));
        assertEquals("1", app.get("videoCheck", ""));
        // Neither gate dialog is showing and the activity is not finishing; together these mark
        // the verified path.
        assertFalse(a.videoAlertDialog.isShowing());
        assertFalse(a.changeCrpAlertDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    /** An unverified merchant must verify: 立刻认证 opens face verification (with the event amount), 退出 goes back to login. */
    @Test
    public void videoCheckDialogLeadsToFaceVerifyOrLogin() throws Exception {
        // fluentPut returns the same record, which lets the second put chain onto it. The amount
        // 50 comes back later as the face screen's eventAmount extra.
        myMerchant().fluentPut("videoCheck", "0").put("eventAmount", 50);
        MainActivity a = openMain();
        AlertDialog d = a.videoAlertDialog;
        assertTrue(d.isShowing());
        assertEquals("视频认证", shadowOf(d).getTitle().toString());
        assertEquals("0", BaseApplication.getInstance().get("videoCheck", ""));

        // no camera permission yet: it is asked for; refusing shows the reason and the dialog again
        press(d, AlertDialog.BUTTON_POSITIVE);
        // Without the permission, the positive button asks for CAMERA instead of opening the face
        // screen.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records permission requests but never answers them, so the result is
        // delivered by hand here, with request code 0.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The toast and the re-shown dialog are posted to the looper, so it has to run before they
        // can be checked.
        settle();
        assertEquals("请先授予相机权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.videoAlertDialog.isShowing());

        // granting it opens the face screen with the merchant's name, ID and event amount
        grant(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent face = started(a, FaceVerifyBaseActivity.class);
        assertEquals("李四", face.getStringExtra("corporationName"));
        assertEquals("110101198502023456", face.getStringExtra("corIdNo"));
        assertEquals(50, face.getIntExtra("eventAmount", -1));

        // With the permission already held, a second positive press goes straight to the face
        // screen.
        press(a.videoAlertDialog, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(started(a, FaceVerifyBaseActivity.class));

        // The dialog is shown again because the earlier press may have dismissed it.
        a.videoAlertDialog.show();
        press(a.videoAlertDialog, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(started(a, LoginActivity.class));
        // The negative button also finishes MainActivity, so going back from login does not return
        // to this gate.
        assertTrue(a.isFinishing());
    }

    /** An unverified merchant with needFaceVerify "1": the other face screen is opened. */
    @Test
    public void faceVerifyNeededOpensFaceVerifyActivity() throws Exception {
        // needFaceVerify "1" makes the positive button open FaceVerifyActivity, not
        // FaceVerifyBaseActivity.
        myMerchant().fluentPut("videoCheck", "0").put("needFaceVerify", "1");
        // The permission is granted before the activity opens, so one press reaches the screen
        // with no request round.
        grant(Manifest.permission.CAMERA);
        MainActivity a = openMain();
        press(a.videoAlertDialog, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(started(a, FaceVerifyActivity.class));
    }

    /** The service-fee consent is uploaded, the server records it and the merchant is fetched again. */
    @Test
    public void serviceFeeConsentIsStored() throws Exception {
        // agreeServiceFee 0 raises the consent dialog, and the 99 must appear in its text. The
        // record is kept so the test can watch the server's copy change.
        JSONObject m = myMerchant().fluentPut("agreeServiceFee", 0).fluentPut("eventAmount", 99);
        MainActivity a = openMain();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ServiceFeeDialog);
        assertTrue(((TextView) d.findViewById(R.id.dialog_content)).getText().toString().contains("99"));
        d.findViewById(R.id.dialog_yes).performClick();
        // The consent upload is asynchronous. The test waits on the server's own record until it
        // reads 1.
        idleUntil(() -> m.getIntValue("agreeServiceFee") == 1);
        // This lets the second merchant fetch finish before its effects are checked.
        settle();
        assertFalse(d.isShowing());
        // fetched again: no second consent dialog
        assertFalse(ShadowDialog.getLatestDialog() instanceof ServiceFeeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", BaseApplication.getInstance().get("videoCheck", ""));
    }

    /** Today's notice pops up once; none is shown when there is no notice today. */
    @Test
    public void todaysNoticePopsUpOnlyWhenThereIsOne() throws Exception {
        myMerchant();
        openMain();
        // The seed holds no notice dated today, so the first opening must not raise a
        // MessageDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        // The date is built from today in yyyy-MM-dd form plus a fixed time, for example "<today>
        // 08:00:00". This way the notice always counts as today's, whatever day the test runs.
        JSONObject notice = new JSONObject().fluentPut("title", "今日公告").fluentPut("content", "今天系统维护")
                .fluentPut("creationdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:00:00");
        server.list("notices").add(notice);
        try {
            openMain();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof MessageDialog);
            // The content is shown with two leading spaces in front of it.
            assertEquals("  今天系统维护", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
            d.findViewById(R.id.dialog_yes).performClick();
            assertFalse(d.isShowing());
        } finally {
            // The notice is removed even if an assertion fails, so the next openMain() in any test
            // sees no notice.
            server.list("notices").remove(notice);
        }
    }

    /** An expiring ID asks for an update: 立刻更新 opens ChangeCrpActivity once the camera is granted, 稍后更新 closes the dialog. */
    @Test
    public void expiringIdAsksForUpdate() throws Exception {
        // needChangeCrp "1" raises the ID-update dialog in place of the video one.
        myMerchant().put("needChangeCrp", "1");
        MainActivity a = openMain();
        AlertDialog d = a.changeCrpAlertDialog;
        assertTrue(d.isShowing());
        assertEquals("更新身份信息资料", shadowOf(d).getTitle().toString());
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());

        // no camera permission yet: refusing shows the reason and the update dialog again, not the video one
        d.show();
        press(d, AlertDialog.BUTTON_POSITIVE);
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        a.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals("请先授予相机权限", ShadowToast.getTextOfLatestToast());
        // A refusal brings back the update dialog, and the toast gives the reason.
        assertTrue(d.isShowing());
        assertFalse(a.videoAlertDialog.isShowing());

        grant(Manifest.permission.CAMERA);
        // The same request code, now with GRANTED, goes on to ChangeCrpActivity.
        a.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(started(a, ChangeCrpActivity.class));
        // With the permission held, pressing the re-shown dialog opens the screen directly.
        d.show();
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(started(a, ChangeCrpActivity.class));
    }

    /** The tab bar and swiping switch between 首页, 交易 and 我的. */
    @Test
    public void tabsSwitchPages() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        ViewPager vp = a.findViewById(R.id.main_vp);
        // The pager holds exactly three pages: home, transactions and me.
        assertEquals(3, vp.getAdapter().getCount());
        // instantiateItem returns the fragment at a position, which lets each page's type be
        // checked.
        assertTrue(vp.getAdapter().instantiateItem(vp, 1) instanceof TransFragment);

        // Tapping a tab's layout moves the pager and checks the matching radio button.
        a.findViewById(R.id.ll_trans).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertTrue(((RadioButton) a.findViewById(R.id.radio_trans)).isChecked());

        a.findViewById(R.id.ll_setting).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertTrue(vp.getAdapter().instantiateItem(vp, 2) instanceof MeFragment);
        assertTrue(((RadioButton) a.findViewById(R.id.radio_setting)).isChecked());
        // Only the selected tab's button stays checked.
        assertFalse(((RadioButton) a.findViewById(R.id.radio_trans)).isChecked());

        a.findViewById(R.id.ll_home).performClick();
        assertEquals(0, vp.getCurrentItem());
        assertTrue(vp.getAdapter().instantiateItem(vp, 0) instanceof MainFragment);

        // setCurrentItem stands in for a swipe. The pager's change listener must update the tab
        // buttons too.
        vp.setCurrentItem(1);   // a swipe
        assertTrue(((RadioButton) a.findViewById(R.id.radio_trans)).isChecked());
        assertFalse(((RadioButton) a.findViewById(R.id.radio_home)).isChecked());
    }

    /** One back press only warns, a second one exits; a plain back (no advert ever shown) does not crash. */
    @Test
    public void backTwiceExits() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        // A full DOWN and UP pair makes the first press, which only shows the warning toast.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A DOWN right after the first press is enough to finish the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // A fresh activity is used, and onBackPressed() is called directly on it.
        MainActivity b = openMain();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    /** Ad() (called by nothing) shows the active adverts; tapping one opens its page; back closes the popup. */
    @Test
    public void advertPopupOpensItsPage() throws Exception {
        myMerchant();
        JSONObject ad = new JSONObject().fluentPut("status", "1").fluentPut("title", "新春活动")
                .fluentPut("popupImage", "").fluentPut("contentUrl", "https://app.example/activity.html");
        JSONObject off = new JSONObject().fluentPut("status", "0").fluentPut("title", "已下线")
                .fluentPut("popupImage", "").fluentPut("contentUrl", "https://app.example/old.html");
        server.list("adverts").add(ad);
        server.list("adverts").add(off);
        try {
            MainActivity a = openMain();
            // getDeclaredMethod with setAccessible reaches Ad whatever its access, so the method
            // is invoked by reflection.
            Method m = MainActivity.class.getDeclaredMethod("Ad");
            m.setAccessible(true);
            m.invoke(a);
            // The popup appears only after the advert list loads, so the test waits until some
            // dialog is showing.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog d = ShadowDialog.getLatestDialog();
            // The popup's pager is found by searching its window's view tree.
            ViewPager pager = findPager(d.getWindow().getDecorView());
            assertEquals(1, pager.getAdapter().getCount());
            // If the pager has not yet created a child view, instantiateItem builds page 0 so that
            // it can be clicked.
            android.view.View page = pager.getChildCount() > 0 ? pager.getChildAt(0)
                    : (android.view.View) pager.getAdapter().instantiateItem(pager, 0);
            page.performClick();
            Intent web = started(a, WebActivity.class);
            assertEquals("https://app.example/activity.html", web.getStringExtra("url"));
            assertEquals("新春活动", web.getStringExtra("title"));
            // Back with the popup open closes the popup.
            a.onBackPressed();
            assertFalse(d.isShowing());
        } finally {
            server.list("adverts").remove(ad);
            server.list("adverts").remove(off);
        }
    }

    /**
     * Depth-first search in child order that returns the first ViewPager found, or null when the
     * tree has none.
     */
    private static ViewPager findPager(android.view.View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
