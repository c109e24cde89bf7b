/*
 * Builds a confirm dialog whose title, message, header colour and buttons are set through chained
 * setters. Each setter stores its value and calls bind(), which copies all stored values into the
 * views once onCreate has found them and does nothing before that. Because onCreate calls bind()
 * itself, the setters may run before or after show(). Button clicks only forward to the listeners.
 * The entrance animation is read in onStart, so it replays each time the dialog is shown.
 */
package com.dallavan.kayou.view.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.dallavan.kayou.R;

/**
 * A confirm dialog: a header in the chosen colour with the title, the message, and up to two
 * buttons. A button is shown only when its listener is set; the listener gets the dialog and
 * decides whether to dismiss it. With animation enabled the dialog zooms in when shown.
 */
public class ColorDialog extends Dialog {

    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }

    /**
     * Stored values that bind() copies into the views. They are the single source of what the
     * dialog shows.
     */
    private CharSequence title = "提示";
    private CharSequence content = "";
    private int color = Color.WHITE;
    private boolean animationEnable;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnPositiveListener positiveListener;
    private OnNegativeListener negativeListener;

    /**
     * Null until onCreate runs. bind() uses titleView to tell whether the views exist yet.
     */
    private View root;
    private View header;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;

    public ColorDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color);
        root = findViewById(R.id.color_root);
        header = findViewById(R.id.color_header);
        titleView = findViewById(R.id.color_title);
        contentView = findViewById(R.id.color_content);
        positiveView = findViewById(R.id.color_positive);
        negativeView = findViewById(R.id.color_negative);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(ColorDialog.this);
                }
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(ColorDialog.this);
                }
            }
        });
        bind();
    }

    private void bind() {
        // Before onCreate the views are missing, so setters only record their values and the call
        // from onCreate applies them.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        contentView.setText(content);
        GradientDrawable bg = new GradientDrawable();
        float r = 10 * getContext().getResources().getDisplayMetrics().density;
        // Radii come in pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so only the top two corners are rounded, by 10 dp.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        bg.setColor(color);
        // A new drawable is built on every bind, so a later setColor repaints the header.
        header.setBackground(bg);
        // dark text on light headers, white text on dark ones
        titleView.setTextColor(isLight(color) ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
        // A button is shown only while its listener is non-null. Passing null to its setter hides
        // it again.
        positiveView.setVisibility(positiveListener != null ? View.VISIBLE : View.GONE);
        negativeView.setVisibility(negativeListener != null ? View.VISIBLE : View.GONE);
        // A null text keeps whatever label the layout gave the button.
        if (positiveText != null) {
            positiveView.setText(positiveText);
        }
        if (negativeText != null) {
            negativeView.setText(negativeText);
        }
    }

    private static boolean isLight(int c) {
        // Computes perceived brightness with weights 0.299, 0.587 and 0.114 as integer thousandths
        // and compares it with 160. White gives 255 and counts as light; pure red (255,0,0) gives
        // 76 and gets white title text. Alpha is ignored.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 >= 160;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A 200 ms zoom from 70% around the centre, with a fade-in at the same time.
        if (animationEnable && root != null) {
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation scale = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            set.addAnimation(scale);
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(200);
            root.startAnimation(set);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle to fill the header's title view instead of the window title.
        this.title = title;
        bind();
    }

    public ColorDialog setContentText(CharSequence content) {
        this.content = content;
        bind();
        return this;
    }

    public ColorDialog setAnimationEnable(boolean enable) {
        // This value is not bound to the views. It takes effect the next time the dialog starts.
        this.animationEnable = enable;
        return this;
    }

    /** The header's colour (a colour value, not a resource id). */
    public ColorDialog setColor(int color) {
        this.color = color;
        bind();
        return this;
    }

    public ColorDialog setPositiveListener(CharSequence text, OnPositiveListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        bind();
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence text, OnNegativeListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        bind();
        return this;
    }
}
