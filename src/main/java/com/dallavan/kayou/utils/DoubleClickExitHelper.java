package com.dallavan.kayou.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * "Press back again to exit": the first back press shows a hint, a second one within two
 * seconds finishes the activity.
 */
public class DoubleClickExitHelper {

    private static final long INTERVAL = 2000;

    private final Activity activity;
    private long lastBackTime;

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (lastBackTime != 0 && now - lastBackTime < INTERVAL) {
            lastBackTime = 0;
            activity.finish();
        } else {
            lastBackTime = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
