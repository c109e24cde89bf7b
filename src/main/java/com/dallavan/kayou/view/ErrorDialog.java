/*
 * A two-button message dialog whose title and text can be set before or after it is shown. Each
 * setter stores its value and, once onCreate has found the views, also updates them; onCreate
 * applies whatever was stored. The listener is read at click time. The dialog stays cancelable, so
 * the back key closes it without calling either listener method.
 */
package com.dallavan.kayou.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallavan.kayou.R;

/**
 * A prompt with a title, a message and "确定"/"取消". Either button closes the dialog, then
 * tells the listener; Yes receives the message text.
 */
public class ErrorDialog extends Dialog {

    public interface MessageListener {
        void Yes(String content);

        void No();
    }

    /**
     * Defaults used when the caller never sets them: the title "提示" and an empty message.
     */
    private CharSequence title = "提示";
    private String content = "";
    private MessageListener listener;
    /**
     * Null until onCreate runs. setTitle and setContent check this to tell whether the dialog has
     * been built yet.
     */
    private TextView titleView;
    private TextView contentView;

    public ErrorDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        titleView.setText(title);
        contentView.setText(content);
        findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.No();
                }
            }
        });
        findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Passes the stored content, which is the last value given to setContent, not
                    // text read back from the view.
                    listener.Yes(content);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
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
