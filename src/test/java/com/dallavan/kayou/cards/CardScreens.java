package com.dallavan.kayou.cards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CardManageActivity;
import com.dallavan.kayou.activity.ChangeCardActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Shared steps for the card tests: reaching the screens, picking rows in sheets and lists, toasts. */
abstract class CardScreens extends AppTestBase {

    /** Logs in and lets MainActivity fetch the merchant (it keeps the owner's name, id and phone for later screens). */
    static void loginToMain() throws InterruptedException {
        openMain(login());
    }

    static void openMain(Intent main) throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class, main).setup();
        idleUntil(() -> !BaseApplication.getInstance().get("corporatname", "").isEmpty());
    }

    /** Logs in, opens 我的银行卡, taps 变更 and opens the change screen it starts. */
    static ChangeCardActivity openChange() throws InterruptedException {
        loginToMain();
        return changeFromCardManage();
    }

    /** Opens 我的银行卡, taps 变更 and opens the change screen it starts. */
    static ChangeCardActivity changeFromCardManage() throws InterruptedException {
        CardManageActivity m = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        idleUntil(() -> text(m.findViewById(R.id.bank_number)).length() > 0);
        m.findViewById(R.id.bt_change).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        ChangeCardActivity a = Robolectric.buildActivity(ChangeCardActivity.class, next).setup().get();
        idle();
        return a;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps a view bound through ButterKnife (its debounce re-arms on the next main-looper turn). */
    static void tap(View v) {
        idle();
        v.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a dialog (other than the loading tip and the one given) to show and returns it. */
    static Dialog nextDialog(Dialog before) throws InterruptedException {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && !(d instanceof QMUITipDialog);
        });
        Dialog d = ShadowDialog.getLatestDialog();
        layout(d.getWindow().getDecorView());
        return d;
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /** The rows a list shows (each row's text), as a user reads them. */
    static java.util.List<String> rows(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            out.add(allText(ad.getView(i, null, list)));
        }
        return out;
    }

    /** Taps the row of a list (e.g. a sheet's lv_search) whose text is the given one. */
    static void pickRow(ListView list, String row) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, list);
            if (allText(v).equals(row)) {
                list.performItemClick(v, i, ad.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + rows(list));
    }

    private static String allText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = allText(g.getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : " ").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** Picks a date in the date picker dialog a tap opened and confirms it. */
    static void pickDate(View field, int year, int month, int day) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(field);
        Dialog d = nextDialog(before);
        DatePicker p = find(d.getWindow().getDecorView(), DatePicker.class);
        p.updateDate(year, month - 1, day);
        tapText(d, "确定");
        idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Whether some view under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(toast()));
    }
}
