/*
 * Robolectric tests that put VideoCheckFragment in a bare FragmentActivity and check the two D0
 * limit fields it fills once it is marked visible. Each test logs in as a merchant and changes the
 * shared server data it reads, then puts back anything it removed.
 */
package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.fragment.VideoCheckFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** VideoCheckFragment, which no screen hosts, shown in a plain activity as a pager would show it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCheckFragmentTest extends InfoTestBase {

    private static VideoCheckFragment show() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoCheckFragment f = new VideoCheckFragment();
        // commitNow attaches the fragment at once, so requireView() works as soon as show()
        // returns; the visible hint is set only after the view exists.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setUserVisibleHint(true);
        return f;
    }

    /** Becoming visible fetches the D0 limit; what is left is the limit less today's successful trades. */
    @Test
    public void showsD0LimitAndWhatIsLeft() throws Exception {
        loginAs(MERC_A);
        server.list("transactions").add(new JSONObject(true).fluentPut("mercNum", MERC_A).fluentPut("transamt", "1200.50")
                .fluentPut("daysAgo", 0).fluentPut("status", "0000"));
        server.list("transactions").add(new JSONObject(true).fluentPut("mercNum", MERC_A).fluentPut("transamt", "999.00")
                .fluentPut("daysAgo", 0).fluentPut("status", "0001"));    // failed: not counted
        // Adds up today's successful amounts over every record in the list, not only the two added
        // here; with just those two, used = 1200.50 and left = 20000.00 − 1200.50 = 18799.50.
        BigDecimal used = BigDecimal.ZERO;
        for (Object o : server.list("transactions")) {
            JSONObject t = (JSONObject) o;
            if (MERC_A.equals(t.getString("mercNum")) && t.getIntValue("daysAgo") == 0 && "0000".equals(t.getString("status"))) {
                used = used.add(new BigDecimal(t.getString("transamt")));
            }
        }
        // setScale(2) with no rounding mode throws if the result would need more than two
        // decimals; toPlainString keeps the number out of exponent form.
        String left = new BigDecimal("20000.00").subtract(used).setScale(2).toPlainString();
        VideoCheckFragment f = show();
        TextView limit = f.requireView().findViewById(R.id.d0_limit);
        // The limit text appearing shows the reply has been applied; the remaining amount is then
        // read straight away.
        idleUntil(() -> limit.getText().toString().equals("20000.00"));
        assertEquals(left, ((TextView) f.requireView().findViewById(R.id.d0_limit_rest)).getText().toString());
    }

    /** A merchant without D0 gets the fixed notice. */
    @Test
    public void noD0LimitShowsNotice() throws Exception {
        loginAs(MERC_B);
        JSONObject b = merchant(MERC_B);
        // remove returns the old value, so the finally block can put it back for later tests that
        // share this merchant record.
        Object had = b.remove("D0limit");
        try {
            VideoCheckFragment f = show();
            // Any toast shows the reply was handled; the limit field should then hold the
            // placeholder.
            idleUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("--", ((TextView) f.requireView().findViewById(R.id.d0_limit)).getText().toString());
        } finally {
            b.put("D0limit", had);
        }
    }
}
