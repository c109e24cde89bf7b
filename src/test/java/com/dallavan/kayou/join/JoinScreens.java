package com.dallavan.kayou.join;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.LoginActivity;
import com.dallavan.kayou.activity.MerchantsJoinActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the join tests: opening the form from the login screen, picking rows, reading texts. */
public abstract class JoinScreens extends AppTestBase {

    /** Grants what the join screen asks for, then opens it the way a user does: tick the agreement, tap 商户入网. */
    protected static MerchantsJoinActivity openJoin() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.btn_mercjoin).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        shadowOf(login).getNextStartedActivityForResult();   // the same start, kept in the for-result list too
        return Robolectric.buildActivity(MerchantsJoinActivity.class, next).setup().get();
    }

    /** Builds the activity a screen started for a result, with that intent. */
    protected static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        if (r == null || !r.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " started, got " + (r == null ? null : r.intent));
        }
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The latest dialog holding the view, once it is showing. */
    protected static Dialog dialogWith(int id) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog, once it is showing. */
    protected static Dialog dialog() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of a list (the activity's or a dialog's) that shows the text. */
    protected static void tapRow(ListView list, String text) {
        Adapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, list);
            if (find(row, text) != null) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, i, ad.getItemId(i));
                }
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Rows a list shows, as their texts. */
    protected static java.util.List<String> rows(AdapterView<?> list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Taps a child row of an expandable picker (group text, child text). */
    protected static void tapChild(ExpandableListView tree, String group, String child) {
        android.widget.ExpandableListAdapter ad = tree.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            if (!texts(ad.getGroupView(g, true, null, tree)).endsWith(group)) {
                continue;
            }
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                if (find(ad.getChildView(g, c, false, null, tree), child) != null) {
                    tree.expandGroup(g);
                    tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + group + " / " + child);
    }

    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Taps the clickable view that shows the text (or its clickable parent). */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() == 0 ? "" : " ").append(t);
                }
            }
        }
        return b.toString();
    }
}
