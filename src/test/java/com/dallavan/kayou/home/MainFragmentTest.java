/*
 * Robolectric tests for the home tab, MainFragment, hosted in MainActivity. Without a stored
 * merchant, the entries only raise the join prompt. With the seeded merchant, the tests check the
 * banner, share card and guide overlay built from the server's banners and shareInfo, and the
 * navigation entries. WeChat share requests are captured by swapping the fragment's API field for
 * a recording proxy. The last test checks that the WeChat refresh receiver the tab registers is
 * gone once the activity is destroyed.
 */
package com.dallavan.kayou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AddImgActivity;
import com.dallavan.kayou.activity.ChangeNameActivity;
import com.dallavan.kayou.activity.MerchantsJoinActivity;
import com.dallavan.kayou.activity.MergedAccountActivity;
import com.dallavan.kayou.activity.TransActivity;
import com.dallavan.kayou.fragment.MainFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends HomeTestBase {

    /** With no merchant stored, an entry only shows the join prompt; 去入件 opens the join flow. */
    @Test
    public void noMerchantShowsJoinPrompt() throws Exception {
        // The activity is built without a login intent, so the entries find no merchant.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The change-name entry shows the join prompt instead of opening its screen.
        a.findViewById(R.id.ll_change_name).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.mercJoinMsg), shadowOf(d).getMessage().toString());
        // The negative button only closes the prompt, and the activity stays open.
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.ll_share_card).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the join flow and finishes MainActivity.
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(started(a, MerchantsJoinActivity.class));
        assertTrue(a.isFinishing());
    }

    /** The banner and the share card come from getBanner; the guide shows until 跳过; showShare "0" hides the card. */
    @Test
    public void bannerShareCardAndGuide() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        Banner banner = a.findViewById(R.id.banner);
        // The banner gets its adapter only after getBanner answers, so the test waits for it.
        idleUntil(() -> banner.getAdapter() != null);
        // The banner count must match the number of banners the server holds.
        assertEquals(server.list("banners").size(), banner.getRealCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_share_card).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_share).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shadowLayout).getVisibility());
        // ic_jump closes both the shadow overlay and the guide frame.
        a.findViewById(R.id.ic_jump).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.shadowLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fl_guide).getVisibility());

        // shareInfo is changed in the server's data and set back to "1" in finally, so later tests
        // still see the card.
        JSONObject share = server.db.getJSONObject("shareInfo");
        share.put("showShare", "0");
        try {
            MainActivity b = openMain();
            idleUntil(() -> ((Banner) b.findViewById(R.id.banner)).getAdapter() != null);
            assertEquals(View.GONE, b.findViewById(R.id.ll_share_card).getVisibility());
            assertEquals(View.GONE, b.findViewById(R.id.tv_share).getVisibility());
        } finally {
            share.put("showShare", "1");
        }
    }

    /** The share card and a sharing banner open the sheet; each item hands WeChat the page, title and thumbnail. */
    @Test
    public void shareSendsThePageToWeChat() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        Banner banner = a.findViewById(R.id.banner);
        idleUntil(() -> banner.getAdapter() != null);
        // The proxy must be installed before any share is tapped, or the requests would not be
        // recorded.
        List<BaseReq> sent = recordWeChat(fragment(a, MainFragment.class));
        // WeChat's refresh receiver is registered with no export flag, which Android 14 allows only below target 34
        assertFalse(shadowOf(a.getApplication()).getReceiversForIntent(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")).isEmpty());
        assertTrue(a.getApplicationInfo().targetSdkVersion < 34);

        a.findViewById(R.id.ll_share_card).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof QMUIBottomSheet);
        // Running the looper lets the sheet build its items before tapText searches them.
        settle();
        tapText(sheet, "分享到微信");
        // Each tapped item sends exactly one request.
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        JSONObject info = server.db.getJSONObject("shareInfo");
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(info.getString("webUrl"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(info.getString("shareTitle"), req.message.title);
        assertEquals(info.getString("shareInfo"), req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        // The transaction id starts with "webpage".
        assertTrue(req.transaction.startsWith("webpage"));

        // The decor view is measured and laid out at 1080 by 1920 so the banner creates its page
        // views; clickableImage needs those views to exist.
        a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        a.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        settle();
        // The first clickable ImageView in the banner is the sharing banner's image.
        View shareImage = clickableImage(banner);
        assertNotNull(shareImage);
        shareImage.performClick();
        sheet = ShadowDialog.getLatestDialog();
        settle();
        // The moments item sends WXSceneTimeline with the first banner's shareTitle, not
        // shareInfo's title.
        tapText(sheet, "分享到朋友圈");
        assertEquals(2, sent.size());
        req = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(server.list("banners").getJSONObject(0).getString("shareTitle"), req.message.title);
    }

    /** The entries open their screens; 开通扫码 also hides the guide for good. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        a.findViewById(R.id.ll_change_name).performClick();
        assertNotNull(started(a, ChangeNameActivity.class));
        a.findViewById(R.id.ll_trans_search).performClick();
        assertNotNull(started(a, TransActivity.class));
        a.findViewById(R.id.ll_merge_pay).performClick();
        assertNotNull(started(a, MergedAccountActivity.class));
        a.findViewById(R.id.ll_add_img).performClick();
        assertNotNull(started(a, AddImgActivity.class));
        a.findViewById(R.id.iv_goNext).performClick();
        // iv_goNext also opens AddImgActivity. It additionally hides the overlay and stores
        // openWxShadow "1", so the guide does not come back.
        assertNotNull(started(a, AddImgActivity.class));
        assertEquals(View.GONE, a.findViewById(R.id.shadowLayout).getVisibility());
        assertEquals("1", BaseApplication.getInstance().get("openWxShadow", ""));
    }

    /** Wraps the fragment's WeChat API so the requests it sends are kept (and still handed to the SDK). */
    private static List<BaseReq> recordWeChat(MainFragment f) throws Exception {
        // The list is filled by the proxy and read by the test afterwards.
        List<BaseReq> sent = new ArrayList<>();
        Field field = MainFragment.class.getDeclaredField("api");
        field.setAccessible(true);
        IWXAPI real = (IWXAPI) field.get(f);
        // The fragment must already have created its API, because the proxy forwards every call to
        // it.
        assertNotNull(real);
        // The proxy implements only IWXAPI, so the field must be declared as that interface for
        // the set to succeed.
        field.set(f, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, args) -> {
                    // Only sendReq calls are recorded, and every call, sendReq included, still
                    // reaches the real API unchanged.
                    if (m.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return m.invoke(real, args);
                }));
        return sent;
    }

    /**
     * Depth-first search that returns the first ImageView with a click listener, or null.
     */
    private static View clickableImage(View v) {
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = clickableImage(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A banner the server sends without a share flag shows like one that does not share: no crash, no share sheet. */
    @Test
    public void bannerWithoutShareFlagIsShownUnshared() throws Exception {
        myMerchant();
        // The first seed banner loses its shareFlag key, so the banner code has to cope with a
        // missing flag.
        server.list("banners").getJSONObject(0).remove("shareFlag");
        MainActivity a = openMain();
        Banner banner = a.findViewById(R.id.banner);
        idleUntil(() -> banner.getAdapter() != null);
        a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        a.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        settle();
        // Both banners are still shown.
        assertEquals(2, banner.getRealCount());
        // The latest dialog is remembered, so an unchanged latest dialog after the click proves no
        // share sheet opened.
        Dialog before = ShadowDialog.getLatestDialog();
        clickableImage(banner).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Leaving home lets go of the WeChat refresh receiver the home tab registered. */
    @Test
    public void leavingHomeUnregistersWeChatReceiver() throws Exception {
        // setup() runs create, start and resume, which makes the home tab register its receiver.
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Exactly one receiver listens for the WeChat refresh action.
        assertEquals(1, shadowOf(c.get().getApplication()).getReceiversForIntent(refresh).size());
        // After pause, stop and destroy, no receiver for the action remains.
        c.pause().stop().destroy();
        assertTrue(shadowOf(c.get().getApplication()).getReceiversForIntent(refresh).isEmpty());
    }
}
