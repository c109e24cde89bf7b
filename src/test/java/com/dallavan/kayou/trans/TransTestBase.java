/*
 * Shared base for the transaction tests. addTrans puts records into the server's "transactions"
 * list and remembers them, and dropAdded takes them out after each test. successes and sum
 * recompute from that same list the figures the screens should show. day gives yyyy-MM-dd text as
 * the date fields display it, and compact turns that into the yyyyMMdd prefix of sendTime. The
 * view helpers lay out a list, drive the date picker on screen and find views by type and label.
 */
package com.dallavan.kayou.trans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Helpers for the trans-area tests: own transaction records (removed after each test) and screen helpers. */
public abstract class TransTestBase extends AppTestBase {

    /**
     * Records added by the current test, kept so that dropAdded can remove them from the shared
     * server list.
     */
    private final List<JSONObject> added = new ArrayList<>();

    /**
     * Runs after each test, including failing ones, so added records cannot change later tests'
     * expected totals.
     */
    @After
    public void dropAdded() {
        server.list("transactions").removeAll(added);
    }

    /** Adds a successful transaction of the seeded merchant, daysAgo days back (removed after the test). */
    JSONObject addTrans(String amount, int daysAgo, String sign) {
        // Calendar subtraction rolls over month and year boundaries, so one day back from the 1st
        // lands on the last day of the previous month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The true argument makes fastjson keep the keys in insertion order.
        JSONObject t = new JSONObject(true);
        // nanoTime gives each added record its own system number.
        t.put("mercSysNo", "T" + System.nanoTime());
        t.put("mercNum", MERC_NUM);
        t.put("mercName", "个体户张三便利店");
        t.put("transamt", amount);
        t.put("fee", "0.10");
        // sendTime is the yyyyMMdd date followed by a fixed 080000 time, so the date-prefix match
        // in successes works on it.
        t.put("sendTime", new SimpleDateFormat("yyyyMMdd").format(cal.getTime()) + "080000");
        // Status "0000" is the value successes selects, so each added record counts toward the
        // expected totals.
        t.put("status", "0000");
        t.put("statusText", "交易成功");
        t.put("settleText", "未代付");
        t.put("transWay", "NFC");
        t.put("transType", "消费");
        t.put("cardNo", "6212260200012345678");
        t.put("cardType", "01");
        t.put("bankName", "测试银行");
        t.put("bnkCd", "01020000");
        t.put("bnkNum", "01050000");
        t.put("posNum", "T0000009");
        t.put("batNo", "000002");
        t.put("seqNo", "000777");
        t.put("operator", "01");
        t.put("mcc", "5411");
        // An empty sign gives a record with no signature image.
        t.put("signImage", sign);
        server.list("transactions").add(t);
        added.add(t);
        return t;
    }

    static String day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** Successful records of the seeded merchant whose yyyyMMdd date starts with the prefix ("" = all). */
    static List<JSONObject> successes(String datePrefix) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : server.list("transactions")) {
            JSONObject t = (JSONObject) o;
            // All three conditions must hold. An empty prefix matches every sendTime, because
            // every string starts with "".
            if (MERC_NUM.equals(t.getString("mercNum")) && "0000".equals(t.getString("status"))
                    && t.getString("sendTime").startsWith(datePrefix)) {
                out.add(t);
            }
        }
        return out;
    }

    static String sum(List<JSONObject> list) {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject t : list) {
            // BigDecimal keeps the amounts exact. A non-numeric transamt throws
            // NumberFormatException here.
            s = s.add(new BigDecimal(t.getString("transamt")));
        }
        // setScale(2) has no rounding mode, so it throws ArithmeticException if an amount has more
        // than two decimals. For example, 7.00 plus 12.5 gives "19.50", the two-decimal form the
        // screens show.
        return s.setScale(2).toPlainString();
    }

    static String compact(String day) {
        // Dropping the dashes turns the yyyy-MM-dd display form into the yyyyMMdd form used in
        // sendTime.
        return day.replace("-", "");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so the returned activity
        // already has its views and has sent its first requests.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out and returns its rows. */
    static List<View> rows(RecyclerView list) {
        // A RecyclerView has no children until it is measured and laid out. An exact width of 1000
        // and a height of up to 20000 let many rows be placed at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 20000);
        List<View> out = new ArrayList<>();
        // Only attached children are collected, so rows below the 20000-pixel height would not be
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** In the date picker that is showing, picks the day daysAgo back and taps 确定. */
    static void pickDate(int daysAgo) {
        // Relies on the date picker being the most recently shown dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ((DatePicker) find(d.getWindow().getDecorView(), DatePicker.class, null))
                .updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The confirm button is matched by its label. If no view carries that label, find returns
        // null and this line throws NullPointerException.
        find(d.getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    static View find(View v, Class<?> type, String text) {
        // Depth-first search that returns the first match. Giving a text casts the view to
        // TextView, so a text is only valid together with a TextView type.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

}
