package com.dallavan.kayou.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shared steps for the business-area tests: fresh business records, the entry screens, rows and sheets. */
public abstract class BusinessTestBase extends AppTestBase {

    /** Puts this area's records (seed-business.json) and the seeded merchant's business fields back as seeded. */
    @Before
    public void resetBusinessState() throws Exception {
        File f = new File(System.getProperty("kayou.seed", "stubs/server"), "seed-business.json");
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        synchronized (server.db) {
            for (String k : seed.keySet()) {
                if (seed.get(k) instanceof JSONArray) {
                    server.db.put(k, seed.getJSONArray(k));
                }
            }
            JSONObject merc = merchant();
            merc.putAll(seed.getJSONObject("merchantFieldsBusiness").getJSONObject(MERC_NUM));
            merc.put("isMerge", "0");
        }
    }

    protected static JSONObject merchant() {
        return server.find("merchants", "mercNum", MERC_NUM);
    }

    /** Logs in, opens MainActivity and returns the intent that tapping the given entry view starts. */
    protected static Intent tapEntry(int entryId) throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(entryId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Measures and lays out a view tree (lists only create their rows once laid out). */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, Math.max(v.getMeasuredHeight(), 1));
    }

    /** The first view under root showing exactly this text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The row (direct child of the list) that shows this text. */
    protected static View row(ViewGroup list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** The sheet or dialog now on screen. */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the dialog now on screen shows this text. */
    protected static boolean sheetShows(String text) {
        Dialog d = latestDialog();
        if (d == null || !d.isShowing()) {
            return false;
        }
        layout(d.getWindow().getDecorView());
        return findText(d.getWindow().getDecorView(), text) != null;
    }

    /** Taps the item with this text in the bottom sheet now on screen. */
    protected static void pickSheetItem(String text) {
        View root = latestDialog().getWindow().getDecorView();
        layout(root);
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no sheet item " + text);
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
