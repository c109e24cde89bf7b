/*
 * Shows a fixed yes/no prompt about a service fee and reports the choice to a listener supplied by
 * the caller. The amount is fixed at construction and written into the message when the dialog is
 * first created. The listener is read only when a button is clicked, so it may be set before or
 * after show(). Because the dialog cannot be cancelled, the two buttons are its only way out.
 */
package com.dallavan.kayou.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallavan.kayou.R;

/**
 * Asks the merchant to agree to the service fee of the activity it joined (eventAmount yuan).
 * Either button closes the dialog, then tells the listener.
 */
public class ServiceFeeDialog extends Dialog {

    /**
     * confirm() follows "同意" and cancel() follows "暂不同意". Each is called after the dialog has been
     * dismissed.
     */
    public interface MessageListener {
        void confirm();

        void cancel();
    }

    private final int eventAmount;
    private MessageListener listener;

    public ServiceFeeDialog(Context context, int eventAmount) {
        super(context, R.style.AppDialog);
        this.eventAmount = eventAmount;
        // The back key and taps outside are ignored, so the caller always hears back through one
        // of the listener methods, as long as a listener is set.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText("服务费确认");
        ((TextView) findViewById(R.id.dialog_content)).setText(
                "您参与的活动需收取服务费 " + eventAmount + " 元，将从您的交易结算款中扣除。是否同意？");
        TextView no = findViewById(R.id.dialog_no);
        TextView yes = findViewById(R.id.dialog_yes);
        no.setText("暂不同意");
        yes.setText("同意");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog or screen without this
                // one staying on top. With no listener, the button just closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }
}
