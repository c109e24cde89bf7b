/*
 * Robolectric tests of the wallet card list. openWallet opens the list for a bindType (0 for the
 * credit-limit list, 1 for the stripe-card list) and waits for it to load. The tests compare the
 * rows with the server's quickBindCards, and cover the search filter, the add button's target
 * screen, the tap into the card detail and the long-press unbind. Rows are found by the masked
 * card number the list shows, matching its first six and last four digits.
 */
package com.dallavan.kayou.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AuthCardActivity;
import com.dallavan.kayou.activity.CardDetailActivity;
import com.dallavan.kayou.activity.D0LimitActivity;
import com.dallavan.kayou.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest extends WalletScreens {

    /**
     * The list counts as loaded once it is visible and has an adapter.
     */
    private static WalletActivity openWallet(int bindType) throws InterruptedException {
        login();
        WalletActivity a = open(WalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("bindType", bindType));
        RecyclerView list = a.findViewById(R.id.card_list);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return a;
    }

    /**
     * Counts this merchant's bound cards of one bindType straight from the server, which is the
     * number of rows the list should show.
     */
    private static int boundCount(String bindType) {
        int n = 0;
        for (Object o : server.list("quickBindCards")) {
            JSONObject c = (JSONObject) o;
            n += MERC_NUM.equals(c.getString("mercNum")) && bindType.equals(c.getString("bindType")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Lays the list out, then matches a row whose text starts with "卡号：" plus the first six digits
     * and ends with the last four. For example, 6225880000001234 matches a text beginning
     * "卡号：622588" and ending "1234". Returns null when no laid-out row matches.
     */
    private static View row(RecyclerView list, String cardNum) throws Exception {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String shown = ((TextView) row.findViewById(R.id.bank_card)).getText().toString();
            if (shown.startsWith("卡号：" + cardNum.substring(0, 6)) && shown.endsWith(cardNum.substring(cardNum.length() - 4))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listShowsBoundCardsAndSearchFiltersThem() throws Exception {
        WalletActivity a = openWallet(0);
        assertEquals("信用卡提额", text(a, R.id.top_title));
        RecyclerView list = a.findViewById(R.id.card_list);
        assertEquals(boundCount("0"), list.getAdapter().getItemCount());
        View row = row(list, "6225880000001234");
        assertEquals("已消费: 1500.50 元", ((TextView) row.findViewById(R.id.buy)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.bell_day)).getText().toString().startsWith("持卡人: 张"));

        // A holder name that matches no card empties the result and hides the list. Searching "25"
        // then brings the list back with the known card in it.
        type(a, R.id.et_search, "无此持卡人");
        a.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> list.getVisibility() == View.GONE);
        type(a, R.id.et_search, "25");
        a.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(row(list, "6225880000001234") != null);
    }

    @Test
    public void addOpensCreditLimitOrStripeCardForm() throws Exception {
        WalletActivity credit = openWallet(0);
        // The add button opens the credit-limit form for bindType 0 and the stripe-card form for
        // bindType 1.
        credit.findViewById(R.id.wallet_add).performClick();
        Intent next = shadowOf(credit).getNextStartedActivity();
        assertEquals(D0LimitActivity.class.getName(), next.getComponent().getClassName());

        WalletActivity stripe = openWallet(1);
        assertEquals("磁条卡认证", text(stripe, R.id.top_title));
        stripe.findViewById(R.id.wallet_add).performClick();
        next = shadowOf(stripe).getNextStartedActivity();
        assertEquals(AuthCardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A tap on a card opens its spending detail, which finds the card on the backend. */
    @Test
    public void tapOpensTheCardsDetail() throws Exception {
        WalletActivity a = openWallet(0);
        row(a.findViewById(R.id.card_list), "6225880000001234").findViewById(R.id.ll_card).performClick();
        // The card detail receives the card number, phone, bank and holder name as extras. Opened
        // with that intent, it finds the card's trades on the backend and shows the number with
        // the middle digits masked.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6225880000001234", next.getStringExtra("cardnum"));
        assertEquals("13800000001", next.getStringExtra("phone"));
        assertEquals("招商银行", next.getStringExtra("bank_name"));
        assertEquals("张三", next.getStringExtra("name"));
        CardDetailActivity detail = open(CardDetailActivity.class, next);
        idleUntil(() -> text(detail, R.id.top_num).equals("交易笔数 1 笔"));
        assertEquals("622588******1234", text(detail, R.id.card_bank));
    }

    @Test
    public void longPressUnbindsTheCardAndRemovesItsRow() throws Exception {
        addBoundCard("6228480000000017", "1", "李四");
        WalletActivity a = openWallet(1);
        RecyclerView list = a.findViewById(R.id.card_list);
        // Captured before the long press, so the wait ends when exactly one row has gone.
        int before = list.getAdapter().getItemCount();
        row(list, "6228480000000017").findViewById(R.id.ll_card).performLongClick();
        idleUntil(() -> list.getAdapter().getItemCount() == before - 1);
        assertNull(card("quickBindCards", "6228480000000017"));
        assertNull(row(list, "6228480000000017"));
    }

    @Test
    public void unbindOfCardNoLongerBoundKeepsRowAndSaysSo() throws Exception {
        JSONObject mine = addBoundCard("6228480000000025", "1", "王五");
        WalletActivity a = openWallet(1);
        RecyclerView list = a.findViewById(R.id.card_list);
        int before = list.getAdapter().getItemCount();
        // The card is removed from the server after the list has loaded. Its row still shows, but
        // the unbind request finds no bound card.
        server.list("quickBindCards").remove(mine);
        row(list, "6228480000000025").findViewById(R.id.ll_card).performLongClick();
        idleUntil(() -> "该卡未绑定".equals(ShadowToast.getTextOfLatestToast()));
        // The refused unbind leaves every row in place.
        assertEquals(before, list.getAdapter().getItemCount());
    }
}
