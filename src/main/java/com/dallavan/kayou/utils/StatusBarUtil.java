/*
 * Colours an activity's status bar from a colour resource. It does nothing below Android 5.0 or
 * when no activity is given.
 */
package com.dallavan.kayou.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Status bar colouring.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** Paints the status bar with the colour resource colorId (e.g. R.color.white). */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Window.setStatusBarColor only exists from API 21, hence the version check.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The colour set below only shows when the status bar is not translucent and the window
        // draws the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }
}
