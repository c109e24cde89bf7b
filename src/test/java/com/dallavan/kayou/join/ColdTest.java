/*
 * Two Robolectric tests drive ColdActivity's single button and check both its label and the
 * server's witStatus for the merchant. With a session, the button turns the status on and then
 * off; without one, the switch is refused and the record does not change.
 */
package com.dallavan.kayou.join;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.ColdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Smart matching (ColdActivity): nothing in the app starts it, so the tests open it by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ColdTest extends JoinScreens {

    @Test
    public void switchSmartMatchingOnAndOff() throws Exception {
        login();
        ColdActivity a = Robolectric.buildActivity(ColdActivity.class, new Intent()).setup().get();
        // The test waits for the tip dialog to close as well as for the label, so the first status
        // load has finished before the first click.
        idleUntil(() -> text(a, R.id.bt_check).equals("一键开启") && !a.getMTipDialog().isShowing());
        a.findViewById(R.id.bt_check).performClick();
        idleUntil(() -> text(a, R.id.bt_check).equals("关闭"));
        assertEquals("智能匹配已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("on", server.find("merchants", "mercNum", MERC_NUM).getString("witStatus"));
        a.findViewById(R.id.bt_check).performClick();
        idleUntil(() -> text(a, R.id.bt_check).equals("一键开启"));
        assertEquals("智能匹配已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("off", server.find("merchants", "mercNum", MERC_NUM).getString("witStatus"));
    }

    @Test
    public void withoutSessionTheStatusIsUnknownAndTheSwitchRefused() throws Exception {
        // There is no login() here, so the activity has no session when it loads the status.
        ColdActivity a = Robolectric.buildActivity(ColdActivity.class, new Intent()).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        a.findViewById(R.id.bt_check).performClick();
        // This is asserted right after the click with no idling, so the refusal happens during the
        // click itself.
        assertEquals("获取状态失败", ShadowToast.getTextOfLatestToast());
        assertEquals("off", server.find("merchants", "mercNum", MERC_NUM).getString("witStatus"));
    }
}
