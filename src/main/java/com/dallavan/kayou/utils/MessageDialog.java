/*
 * Shows the notice text in the shared confirm layout, with a fixed title and button labels. The
 * content may be set before or after the dialog is shown: it is stored and applied in onCreate, or
 * written straight to the view once that view exists. With no listener set, either button simply
 * dismisses the dialog; once a listener is set, neither button closes it.
 */
package com.dallavan.kayou.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallavan.kayou.R;

/**
 * The notice pop-up shown on the home screen: title "公告", the notice text and two buttons.
 * The buttons only call the listener; the caller decides whether to dismiss.
 */
public class MessageDialog extends Dialog {

    public interface MessageListener {
        /**
         * Called by the "我知道了" button; No is called by "关闭".
         */
        void Yes();

        void No();
    }

    private MessageListener listener;
    /**
     * Stored so that text given before onCreate is still shown.
     */
    private String content;
    private TextView contentView;

    public MessageDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText("公告");
        contentView = findViewById(R.id.dialog_content);
        contentView.setText(content);
        TextView no = findViewById(R.id.dialog_no);
        TextView yes = findViewById(R.id.dialog_yes);
        no.setText("关闭");
        yes.setText("我知道了");
        // A listener replaces the default dismiss, so it must close the dialog itself if it should
        // close.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.No();
                } else {
                    dismiss();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.Yes();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }
}
