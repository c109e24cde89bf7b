package com.dallavan.kayou.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts shown from anywhere in the app. A null context (a detached fragment) shows nothing.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    /** A short toast in the middle of the screen. */
    public static void ToastCenter(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void ToastShort(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastLong(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /** A short error toast, shown in the middle of the screen so it stands out. */
    public static void ToastShortErr(Context context, String msg) {
        ToastCenter(context, msg);
    }
}
