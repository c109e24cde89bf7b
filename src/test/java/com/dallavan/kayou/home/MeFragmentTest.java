/*
 * Robolectric tests of the merchant page fragment inside MainActivity: its entry rows, the gate
 * shown when no merchant is set up, the video-verification state, the phone-permission flow and
 * the QR dialog. Each test sets merchant data through HomeTestBase helpers before opening
 * MainActivity, because that data is read when the activity opens. The test then clicks views
 * found inside the fragment and inspects the shadow's queue of started intents, the latest toast
 * or the latest dialog. Clearing the intent queue before a click keeps intents started during
 * startup from being matched against it.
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
import android.view.View;
import android.widget.TextView;

import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AddPosActivity;
import com.dallavan.kayou.activity.AgentActivity;
import com.dallavan.kayou.activity.CardManageActivity;
import com.dallavan.kayou.activity.ContinuousActivity;
import com.dallavan.kayou.activity.InfoActivity;
import com.dallavan.kayou.activity.LoginActivity;
import com.dallavan.kayou.activity.MerchantsJoinActivity;
import com.dallavan.kayou.activity.MessageActivity;
import com.dallavan.kayou.activity.MyMercActivity;
import com.dallavan.kayou.activity.RewardWalletActivity;
import com.dallavan.kayou.activity.SettingActivity;
import com.dallavan.kayou.faceverify.FaceVerifyBaseActivity;
import com.dallavan.kayou.fragment.MeFragment;
import com.dallavan.kayou.view.QrAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends HomeTestBase {

    /**
     * Looks the id up inside the MeFragment root view rather than the whole activity, so the
     * fragment's view must already exist or getView() returns null and the lookup throws.
     */
    private static View me(MainActivity a, int id) {
        return fragment(a, MeFragment.class).getView().findViewById(id);
    }

    /** The 我的 page shows the merchant and each entry opens its screen (分享推广 opens nothing). */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        a.findViewById(R.id.ll_setting).performClick();
        // The labels are expected to be the fixed prefix followed by the HomeTestBase constants,
        // e.g. the name label is "商户名称：" + MY_NAME.
        assertEquals("商户名称：" + MY_NAME, ((TextView) me(a, R.id.tv_business_name)).getText().toString());
        assertEquals("商户编号：" + MY_MERC, ((TextView) me(a, R.id.tv_business_number)).getText().toString());
        // ids and screens are parallel arrays of eight entries each: clicking ids[i] must start
        // screens[i], e.g. ids[3], rl_me_message, must open MessageActivity, so an entry added to
        // one array needs a matching entry at the same index in the other.
        int[] ids = {R.id.rl_me_merc, R.id.rl_me_info, R.id.rl_me_card_manage, R.id.rl_me_message,
                R.id.rl_me_setting, R.id.rl_agent, R.id.add_pos, R.id.rl_rewards};
        Class<?>[] screens = {MyMercActivity.class, InfoActivity.class, CardManageActivity.class, MessageActivity.class,
                SettingActivity.class, AgentActivity.class, AddPosActivity.class, RewardWalletActivity.class};
        // Drops intents queued while MainActivity started, so the first getNextStartedActivity
        // below returns the intent of the first click.
        shadowOf(a).clearNextStartedActivities();
        for (int i = 0; i < ids.length; i++) {
            me(a, ids[i]).performClick();
            // getNextStartedActivity removes one intent per call, so each click is checked against
            // its own intent; a click that starts nothing yields null and the next line fails with
            // a NullPointerException.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        me(a, R.id.rl_share).performClick();
        // The loop has consumed every queued intent, so a null here shows that the share row
        // queued none.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** On 我的: no merchant → join prompt for every entry but 退出, which still logs out. */
    @Test
    public void noMerchantGateAndLogout() throws Exception {
        // Built directly, without myMerchant() or openMain(), which gives the no-merchant state
        // this test covers.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        shadowOf(a).clearNextStartedActivities();
        me(a, R.id.rl_me_merc).performClick();
        // Instead of starting a screen, the click shows an alert, read back from the shadow's
        // record of the latest AlertDialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.mercJoinMsg), shadowOf(d).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The join screen is only started after the positive button is pressed, which is why the
        // previous line still finds no started intent.
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(started(a, MerchantsJoinActivity.class));

        // A second fresh activity checks logout apart from the dialog left open on a.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        me(b, R.id.tv_exit).performClick();
        assertNotNull(started(b, LoginActivity.class));
        // Besides starting the login screen, the activity must finish itself.
        assertTrue(b.isFinishing());
    }

    /** Video verification and continuous rewards follow videoCheck. */
    @Test
    public void videoAndContinuousFollowVideoCheck() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        me(a, R.id.rl_video).performClick();
        assertEquals("您已完成视频认证，无需再次认证！", ShadowToast.getTextOfLatestToast());
        me(a, R.id.rl_continuously).performClick();
        assertNotNull(started(a, ContinuousActivity.class));

        // myMerchant() hands back the merchant's JSON record, and setting videoCheck to "0" here,
        // before openMain, makes b open in the not-yet-verified state; CAMERA is granted before b
        // opens as well.
        myMerchant().put("videoCheck", "0");
        grant(Manifest.permission.CAMERA);
        MainActivity b = openMain();
        // In the unverified state the alert appears as soon as the activity opens, with no click.
        assertTrue(b.videoAlertDialog.isShowing());
        me(b, R.id.rl_continuously).performClick();
        assertEquals("请先进行视频认证！", ShadowToast.getTextOfLatestToast());
        shadowOf(b).clearNextStartedActivities();
        me(b, R.id.rl_video).performClick();
        Intent face = started(b, FaceVerifyBaseActivity.class);
        // The face-verification intent must carry the corporation name as an extra.
        assertEquals("李四", face.getStringExtra("corporationName"));
    }

    /** The service call asks for the phone permission, then dials the hotline; refusing tells why. */
    @Test
    public void serviceCallNeedsPermission() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        // The fragment is kept so that the user's answer can be delivered by calling
        // onRequestPermissionsResult directly, since under Robolectric the permission request only
        // appears as a queued intent.
        MeFragment f = fragment(a, MeFragment.class);
        shadowOf(a).clearNextStartedActivities();
        me(a, R.id.rl_call).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        // A runtime permission request shows up as an intent with the REQUEST_PERMISSIONS action
        // whose names extra lists the permissions, CALL_PHONE first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals(Manifest.permission.CALL_PHONE, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // A denied result must only produce the refusal toast; the granted result on the next call
        // leads to the dial intent.
        f.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请先授予拨打电话权限!", ShadowToast.getTextOfLatestToast());
        f.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getData().toString());

        // Once the permission is held, the click dials at once, so the next queued intent is the
        // call itself with no request before it.
        grant(Manifest.permission.CALL_PHONE);
        me(a, R.id.rl_call).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** showQrDialog (called by nothing) shows the QR dialog; 确定 closes it. */
    @Test
    public void qrDialogShowsAndCloses() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        MeFragment f = fragment(a, MeFragment.class);
        // showQrDialog is reached by reflection; getDeclaredMethod also finds non-public methods,
        // and setAccessible lets invoke call it; renaming the method makes this throw
        // NoSuchMethodException.
        Method m = MeFragment.class.getDeclaredMethod("showQrDialog");
        m.setAccessible(true);
        m.invoke(f);
        // ShadowDialog is used because QrAlertDialog is checked as a Dialog, and ShadowAlertDialog
        // would only track AlertDialog instances.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof QrAlertDialog);
        assertTrue(d.isShowing());
        // Only the "终端S/N :" prefix is checked, so the text after it is not pinned.
        assertTrue(((TextView) d.findViewById(R.id.qr_info)).getText().toString().startsWith("终端S/N :"));
        d.findViewById(R.id.qr_yes).performClick();
        assertFalse(d.isShowing());
    }
}
