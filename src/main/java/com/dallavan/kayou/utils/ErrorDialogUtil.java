package com.dallavan.kayou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with one "确定" button. A listener set with setonDissmiss (on any instance,
 * before or after the dialog is shown) is called once when the dialog last shown goes away;
 * each new dialog starts without one.
 */
public class ErrorDialogUtil {

    public interface onDissmiss {
        void onDissMiss();
    }

    /** Kept statically: callers set it on a fresh instance after the static show call. */
    private static onDissmiss dismissListener;

    public ErrorDialogUtil() {
    }

    public void setonDissmiss(onDissmiss listener) {
        dismissListener = listener;
    }

    /** An error or result message under the title "提示". */
    public static void showDialog(Context context, String msg) {
        show(context, "提示", msg);
    }

    /** A plain notice without a title. */
    public static void showAlertDialog(Context context, String msg) {
        show(context, null, msg);
    }

    private static void show(Context context, String title, String msg) {
        dismissListener = null;
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onDissmiss listener = dismissListener;
                dismissListener = null;
                if (listener != null) {
                    listener.onDissMiss();
                }
            }
        });
        dialog.show();
    }
}
