package com.dallavan.kayou.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.WalletActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps for the wallet tests: typing, picking rows in the app's dialogs and sheets, reading the backend. */
abstract class WalletScreens extends AppTestBase {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in, opens the card list of a bind type, taps 添加 and opens the form screen it starts. */
    static Activity openFromWallet(int bindType) throws Exception {
        login();
        WalletActivity w = open(WalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("bindType", bindType));
        w.findViewById(R.id.wallet_add).performClick();
        Intent next = shadowOf(w).getNextStartedActivity();
        Activity a = open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        idle();
        return a;
    }

    /** Fills the stripe/credit card form fields the screens share. */
    static void typeHolder(Activity a, String name, String phone, String cardNum) {
        type(a, R.id.et_name, name);
        type(a, R.id.phone, phone);
        type(a, R.id.card_num, cardNum);
    }

    /** Taps the view and waits for the next activity the screen starts. */
    static Intent tapAndGetStarted(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1000, root.getMeasuredHeight());
    }

    /** Waits for a new dialog (other than the loading tip) to show and returns it. */
    static Dialog nextDialog(Dialog before) throws InterruptedException {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && !(d instanceof QMUITipDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row showing the text in a list (province/city dialog listView, bank/branch sheet lv_search). */
    static void pickRow(ListView list, String label) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (find(row, label) != null) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps a province or city in the "选择" dialog that opens next. */
    static void pickInSelectDialog(String label) throws InterruptedException {
        Dialog d = nextDialog(ShadowDialog.getLatestDialog());
        pickRow(d.findViewById(R.id.listView), label);
    }

    /** Taps a bank or branch in the search sheet that opens next. */
    static void pickInSheet(String label) throws InterruptedException {
        Dialog d = nextDialog(ShadowDialog.getLatestDialog());
        pickRow(d.findViewById(R.id.lv_search), label);
    }

    /** Taps the item with the text in a bottom sheet (e.g. "拍照"). */
    static void tapSheetItem(Dialog sheet, String label) {
        View root = sheet.getWindow().getDecorView();
        layout(root);
        View item = find(root, label);
        while (item != null && !item.isClickable()) {
            item = (View) item.getParent();
        }
        if (item == null) {
            throw new AssertionError("no sheet item " + label);
        }
        item.performClick();
    }

    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), label);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Province, city, head bank and branch picked as a user would, through the screen's pickers. */
    static void pickBankPlace(Activity a) throws InterruptedException {
        a.findViewById(R.id.bank_pro).performClick();
        pickInSelectDialog("北京市");
        a.findViewById(R.id.bank_city).performClick();
        pickInSelectDialog("北京市");
        a.findViewById(R.id.bank_name).performClick();
        pickInSheet("中国工商银行");
        a.findViewById(R.id.bank_branch).performClick();
        pickInSheet("中国工商银行北京朝阳支行");
    }

    /** The merchant's card record (bound or pending) in the backend, or null. */
    static JSONObject card(String list, String cardNum) {
        for (Object o : server.list(list)) {
            JSONObject c = (JSONObject) o;
            if (MERC_NUM.equals(c.getString("mercNum")) && cardNum.equals(c.getString("cardNum"))) {
                return c;
            }
        }
        return null;
    }

    /** Adds a bound card of this test's own to the backend. */
    static JSONObject addBoundCard(String cardNum, String bindType, String name) {
        JSONObject c = new JSONObject(true);
        c.put("mercNum", MERC_NUM);
        c.put("bindType", bindType);
        c.put("cardNum", cardNum);
        c.put("cardName", name);
        c.put("cardPhone", "13900000009");
        c.put("bankName", "中国农业银行");
        c.put("creditDay", "09/29");
        c.put("orderDate", "20");
        c.put("billDay", "1");
        c.put("creditCvv", "456");
        server.list("quickBindCards").add(c);
        return c;
    }

    /** Taps the photo frame, picks 拍照 in its sheet and lets the camera take a QR "photo" of a card holding json. */
    static void takeCardPhoto(Activity a, String json) throws Exception {
        java.io.File photo = com.dallavan.kayou.cards.Photos.qr(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(),
                "card" + System.nanoTime() + ".jpg"), json);
        com.dallavan.kayou.cards.Photos.takePhoto(a, a.findViewById(R.id.fl_id_front), "拍照", photo);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
