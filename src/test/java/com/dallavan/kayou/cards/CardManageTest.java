package com.dallavan.kayou.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CardManageActivity;
import com.dallavan.kayou.activity.ChangeCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardManageTest extends AppTestBase {

    /** The settlement card, masked, with its bank and the review status of the pending change; 变更 opens the change screen. */
    @Test
    public void showsSettlementCardAndOpensChange() throws Exception {
        login();
        CardManageActivity a = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        TextView number = a.findViewById(R.id.bank_number);
        idleUntil(() -> number.getText().length() > 0);
        assertEquals("622202*********4567", number.getText().toString());
        assertEquals("中国工商银行", ((TextView) a.findViewById(R.id.bank_name)).getText().toString());
        assertEquals("新卡审核中，将继续使用原卡结算", ((TextView) a.findViewById(R.id.bank_status)).getText().toString());
        a.findViewById(R.id.bt_change).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("110101199001011234", next.getStringExtra("id"));
    }

    /** When the card did not come (the session had ended): 变更 still opens the change screen, which falls back to the stored id. */
    @Test
    public void changeOpensWhenTheCardDidNotLoad() throws Exception {
        CardManageActivity a = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.bt_change).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeCardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("id"));
    }
}
