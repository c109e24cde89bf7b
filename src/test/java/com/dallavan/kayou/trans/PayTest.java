package com.dallavan.kayou.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.PayResultActivity;
import com.dallavan.kayou.activity.SignActivity;
import com.dallavan.kayou.utils.SerializableHashMap;
import com.dallavan.kayou.view.SignaturePad;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends TransTestBase {

    /**
     * SignActivity reads its order from a SerializableHashMap stored under "data"; only the amount
     * and card number are filled in here.
     */
    static Intent signIntent(String amount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("transamt", amount);
        map.put("cardNo", "6222020200009876543");
        SerializableHashMap data = new SerializableHashMap();
        data.setMap(map);
        Bundle b = new Bundle();
        b.putSerializable("data", data);
        return new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).putExtras(b);
    }

    /** Signs on the pad as a finger would and taps 下一步; returns PayResultActivity's intent. */
    static Intent sign(SignActivity s) {
        SignaturePad pad = s.findViewById(R.id.sign_sp);
        // All four events share the same down time t and are 10 ms apart, so the pad sees one
        // continuous stroke, down, two moves and up, starting at (20, 20).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 140, 30, 0));
        s.findViewById(R.id.bt_next).performClick();
        return started(s, PayResultActivity.class);
    }

    /**
     * Gets the transaction at index before, which is the first one added after the count was
     * taken, and removes it so the stored list is back to its earlier size.
     */
    JSONObject newest(int before) {
        JSONObject t = (JSONObject) server.list("transactions").get(before);
        server.list("transactions").remove(t);
        return t;
    }

    /** An empty pad is refused; a signature goes with the order to consum.action and the result is shown. */
    @Test
    public void signThenPay() throws Exception {
        login();
        SignActivity s = open(SignActivity.class, signIntent("88.00"));
        // With nothing drawn yet, 下一步 only toasts and starts nothing.
        s.findViewById(R.id.bt_next).performClick();
        assertEquals("签名不完整", ShadowToast.getTextOfLatestToast());
        Intent next = sign(s);
        assertTrue(s.isFinishing());
        HashMap<String, String> sent = ((SerializableHashMap) next.getExtras().getSerializable("data")).getMap();
        assertEquals("88.00", sent.get("transamt"));
        // The signature goes on as an encoded image string, so a length check is enough to show
        // that a stroke was captured.
        assertTrue(sent.get("sign").length() > 100);

        int before = server.list("transactions").size();
        PayResultActivity p = open(PayResultActivity.class, next);
        assertEquals("支付结果", text(p, R.id.top_title));
        // The code field stays empty until the backend answers.
        idleUntil(() -> !text(p, R.id.pay_code).isEmpty());
        assertEquals("0000", text(p, R.id.pay_code));
        assertEquals("交易成功", text(p, R.id.pay_status));
        JSONObject t = newest(before);
        assertEquals("收款 88.00 元，流水号 " + t.getString("mercSysNo"), text(p, R.id.pay_info));
        assertEquals("88.00", t.getString("transamt"));
        assertEquals("6222020200009876543", t.getString("cardNo"));
        // The first 8 characters of sendTime are the compact form of today's date.
        assertEquals(compact(day(0)), t.getString("sendTime").substring(0, 8));
        // The backend stores the uploaded signature and keeps a URL on its own address.
        assertTrue(t.getString("signImage").startsWith(server.address()));
    }

    /** An error page from a gateway instead of the payment's answer: the screen says the result is unknown. */
    @Test
    public void errorPageShowsResultUnknown() throws Exception {
        login();
        // From here on, the backend answers consum.action with an error page in place of the
        // payment's answer.
        errorPageFor("consum.action");
        PayResultActivity p = open(PayResultActivity.class, sign(open(SignActivity.class, signIntent("88.00"))));
        idleUntil(() -> !text(p, R.id.pay_info).isEmpty());
        assertEquals("网络异常，支付结果未知", text(p, R.id.pay_info));
        assertEquals("支付失败", text(p, R.id.pay_status));
    }

    /** The backend refuses a bad amount: the code, reason and the fail picture are shown, nothing is stored. */
    @Test
    public void refusedPayShowsFailure() throws Exception {
        login();
        int before = server.list("transactions").size();
        // An amount of "0" is refused with code 9002, and the list size below shows that no
        // transaction was stored.
        PayResultActivity p = open(PayResultActivity.class, sign(open(SignActivity.class, signIntent("0"))));
        idleUntil(() -> !text(p, R.id.pay_code).isEmpty());
        assertEquals("9002", text(p, R.id.pay_code));
        assertEquals("交易金额有误", text(p, R.id.pay_info));
        assertEquals("交易失败", text(p, R.id.pay_status));
        assertEquals(R.mipmap.pay_fail, shadowOf(((ImageView) p.findViewById(R.id.pay_img)).getDrawable()).getCreatedFromResId());
        assertEquals(before, server.list("transactions").size());
    }
}
