/*
 * A title-less dialog in the MyDialogStyle theme that shows the dialog_loading layout; setMsg can
 * replace its text.
 */
package com.dallavan.kayou.liveness;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.dallavan.kayou.R;

public class LoadingDialog extends Dialog {
    public static Dialog dialog;
    TextView tv_load;

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        tv_load = findViewById(R.id.tv_load);

    }

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init();
    }

    /**
     * A null or empty message keeps the layout's default text; returning this lets the call be
     * chained.
     */
    public LoadingDialog setMsg(String msg) {
        if (!TextUtils.isEmpty(msg))
            tv_load.setText(msg);
        return this;
    }
}
