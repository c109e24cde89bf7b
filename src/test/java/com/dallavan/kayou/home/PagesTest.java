/*
 * Robolectric tests for screens reached from the merchant page and the help pages: merchant
 * details, the notice list, the tutorial list and detail, and the account-follow page. fromMe
 * captures the intent a merchant-page row starts, and the target activity is then built from that
 * same intent, so it receives the extras the row put there. Lists load asynchronously, so tests
 * wait with idleUntil and lay out RecyclerViews before reading rows. Expected values come from the
 * live lists held by the test server; tests that empty those lists restore them in finally blocks
 * so that later tests still see the data.
 */
package com.dallavan.kayou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.FocusWechatActivity;
import com.dallavan.kayou.activity.HelpActivity;
import com.dallavan.kayou.activity.HelpDetailActivity;
import com.dallavan.kayou.activity.MessageActivity;
import com.dallavan.kayou.activity.MyMercActivity;
import com.dallavan.kayou.fragment.MeFragment;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends HomeTestBase {

    /**
     * Returns the one intent the click started, or null if it started none; clearing first keeps
     * earlier intents from being returned.
     */
    private static Intent fromMe(MainActivity a, int id) {
        shadowOf(a).clearNextStartedActivities();
        fragment(a, MeFragment.class).getView().findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * RecyclerView only creates child rows after measure and layout, so without this getChildAt(0)
     * would be null; the width is exactly 1000 px and the height is at most 2000 px, which is
     * enough for the first row that the tests read.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
    }

    /** 我的商户 shows the logged-in merchant's name and number. */
    @Test
    public void myMerchantShowsNameAndNumber() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        // Building the activity from the captured intent passes it whatever extras the merchant
        // page set.
        MyMercActivity m = Robolectric.buildActivity(MyMercActivity.class, fromMe(a, R.id.rl_me_merc)).setup().get();
        assertEquals("我的商户", ((TextView) m.findViewById(R.id.top_title)).getText().toString());
        assertEquals("商户名称：" + MY_NAME, ((TextView) m.findViewById(R.id.tv_merc_name)).getText().toString());
        assertEquals("商户编号：" + MY_MERC, ((TextView) m.findViewById(R.id.tv_merc_num)).getText().toString());
    }

    /** 消息通知 lists the notices; an empty list shows the empty view; a failed call says so. */
    @Test
    public void messagesListEmptyAndFailure() throws Exception {
        myMerchant();
        MainActivity a = openMain();
        Intent open = fromMe(a, R.id.rl_me_message);
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        RecyclerView list = m.findViewById(R.id.message_list);
        // The adapter is set only after the notice call returns, so the test waits for it before
        // counting rows.
        idleUntil(() -> list.getAdapter() != null);
        layout(list);
        // Expected rows are read from the same list the server answers with, so the test follows
        // any change to that data.
        JSONArray notices = server.list("notices");
        assertEquals(notices.size(), list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(notices.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(notices.getJSONObject(0).getString("creationdate"), ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals(View.GONE, m.findViewById(R.id.iv_empty).getVisibility());

        // The list is emptied in place for the empty case and refilled from the saved copy in
        // finally, even if an assertion fails, so other tests are unaffected.
        JSONArray saved = (JSONArray) notices.clone();
        notices.clear();
        try {
            MessageActivity e = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
            idleUntil(() -> e.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, e.findViewById(R.id.tv_empty).getVisibility());
            assertEquals(View.GONE, e.findViewById(R.id.message_list).getVisibility());
        } finally {
            notices.addAll(saved);
        }

        // the notice call reaches a path the server lacks: the user is told, nothing is listed
        OkGo.getInstance().addInterceptor(chain -> chain.proceed(chain.request().url().encodedPath().endsWith("selectlist.action")
                ? chain.request().newBuilder().url(chain.request().url().newBuilder().encodedPath("/tsysnoticeinfo/none.action").build()).build()
                : chain.request()));
        // The interceptor rewrites only requests whose path ends in selectlist.action, e.g. the
        // notice query goes to /tsysnoticeinfo/none.action, while any other request proceeds
        // unchanged.
        MessageActivity f = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        idleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed call no adapter is set, so nothing is listed.
        assertTrue(((RecyclerView) f.findViewById(R.id.message_list)).getAdapter() == null);
    }

    /** 使用教程 lists the tutorials; a row opens its detail with one image per page; empty shows ll_empty. */
    @Test
    public void helpListAndDetail() throws Exception {
        myMerchant();
        loginMine();
        // The help list is opened directly, without an intent, after loginMine().
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = h.findViewById(R.id.help_list);
        idleUntil(() -> list.getAdapter() != null);
        layout(list);
        JSONArray tutorials = server.list("tutorials");
        assertEquals(tutorials.size(), list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(tutorials.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(h).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's click passes the tutorial's contentId to the detail screen.
        assertEquals(tutorials.getJSONObject(0).getString("contentId"), detail.getStringExtra("contentId"));

        // Creates a real 40x30 PNG and stores it with server.keepImage, whose returned URL becomes
        // the first image's imageUrl before the detail screen opens, so that screen loads this
        // picture; PNG is lossless, so the quality argument of 100 is ignored.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        tutorials.getJSONObject(0).getJSONArray("images").getJSONObject(0).put("imageUrl", server.keepImage(png.toByteArray()));
        HelpDetailActivity d = Robolectric.buildActivity(HelpDetailActivity.class, detail).setup().get();
        assertEquals(tutorials.getJSONObject(0).getString("title"), ((TextView) d.findViewById(R.id.top_title)).getText().toString());
        LinearLayout images = d.findViewById(R.id.ll_detail);
        int want = tutorials.getJSONObject(0).getJSONArray("images").size();
        // The detail screen adds one child view per entry in the tutorial's images array, so the
        // count of children equals want.
        idleUntil(() -> images.getChildCount() == want);
        settle();
        // The picture arrives after its view has been added, so the test settles and then waits
        // for a drawable rather than checking at once.
        idleUntil(() -> ((android.widget.ImageView) images.getChildAt(0)).getDrawable() != null);    // the page's picture

        JSONArray saved = (JSONArray) tutorials.clone();
        tutorials.clear();
        try {
            HelpActivity e = Robolectric.buildActivity(HelpActivity.class).setup().get();
            // With no tutorials the list hides and ll_empty shows, unlike the notice screen, which
            // uses iv_empty and tv_empty.
            idleUntil(() -> e.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, e.findViewById(R.id.help_list).getVisibility());
        } finally {
            tutorials.addAll(saved);
        }
    }

    /** The tutorial detail's checks: no contentId → "获取失败" with no call; an unknown one → the server's message, no images. */
    @Test
    public void helpDetailFailures() throws Exception {
        myMerchant();
        loginMine();
        // The intent carries a title but no contentId.
        HelpDetailActivity d = Robolectric.buildActivity(HelpDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpDetailActivity.class).putExtra("title", "教程")).setup().get();
        // Checked right after setup without waiting, so the missing-contentId refusal happens
        // during setup itself.
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        // The activity's tip dialog is not left showing.
        assertTrue(!d.getMTipDialog().isShowing());

        // contentId "999" is passed, and the test expects the server to answer with its own
        // message for it.
        HelpDetailActivity u = Robolectric.buildActivity(HelpDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpDetailActivity.class).putExtra("title", "教程").putExtra("contentId", "999")).setup().get();
        idleUntil(() -> "教程不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After that answer, no image views are added.
        assertEquals(0, ((LinearLayout) u.findViewById(R.id.ll_detail)).getChildCount());
    }

    /** 关注微信号 copies the account name and opens WeChat; without WeChat the user is told to get it. */
    @Test
    public void focusWechatCopiesNameAndOpensWeChat() throws Exception {
        // With checkActivities(true), Robolectric makes startActivity throw when no installed
        // activity resolves the intent, so the first click runs with no matching app present.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FocusWechatActivity f = Robolectric.buildActivity(FocusWechatActivity.class).setup().get();
        assertEquals("关注微信号", ((TextView) f.findViewById(R.id.top_title)).getText().toString());
        // The click copies the account name to the clipboard even when the app cannot be opened.
        f.findViewById(R.id.bt_yes).performClick();
        ClipboardManager cm = (ClipboardManager) f.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例公众号", cm.getText().toString());
        assertEquals("请下载微信客户端", ShadowToast.getTextOfLatestToast());

        // The component is registered with a MAIN intent filter carrying the LAUNCHER and DEFAULT
        // categories, so that the package manager can resolve it on the second click.
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wx, launcher);
        f.findViewById(R.id.bt_yes).performClick();
        Intent open = shadowOf(f).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(wx, open.getComponent());
        // The started intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
