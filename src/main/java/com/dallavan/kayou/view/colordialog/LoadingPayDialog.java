/*
 * Shows a loading dialog that cannot be cancelled, with a message that can be changed before or
 * after the dialog is created. setMsg stores the text and also updates the view once onCreate has
 * found it.
 */
package com.dallavan.kayou.view.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.kayou.R;

/**
 * A spinner with a message, shown while a payment starts. It cannot be closed by the user.
 */
public class LoadingPayDialog extends Dialog {

    private String msg = "请稍等...";
    private TextView msgView;

    public LoadingPayDialog(Context context) {
        super(context, R.style.AppDialog);
        // The back key and taps outside do nothing, so the code that showed the dialog has to
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_pay);
        msgView = findViewById(R.id.loading_msg);
        msgView.setText(msg);
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if (msgView != null) {
            msgView.setText(msg);
        }
    }
}
