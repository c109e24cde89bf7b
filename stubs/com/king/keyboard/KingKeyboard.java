// Stand-in for KingKeyboard (com.king.keyboard, not served by any registry): an on-screen number
// pad placed in a given container and bound to registered EditTexts. It shows while a registered
// field has focus (or is tapped), types digits at the cursor, deletes, and hides on its hide key.
// The system soft keyboard is kept off the registered fields.
package com.king.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KingKeyboard {
    /** Number pad (digits 0-9 and delete); the only layout this stand-in draws. */
    public static final int KEYBOARD_NUMBER = 0x301;

    private final Activity activity;
    private final LinearLayout keyboardView;
    private EditText current;

    public KingKeyboard(Activity activity, ViewGroup keyboardParentView) {
        this.activity = activity;
        this.keyboardView = buildPad();
        keyboardView.setVisibility(View.GONE);
        keyboardParentView.addView(keyboardView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Binds the pad to editText; keyboardType is kept for the number pad (KEYBOARD_NUMBER). */
    public void register(final EditText editText, int keyboardType) {
        // keyboardType is never read, so every registered field gets this same number pad, whereas
        // the KingKeyboard library picks the key layout from the type passed here.
        editText.setShowSoftInputOnFocus(false);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    show(editText);
                } else if (current == editText) {
                    hide();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(editText);
            }
        });
        if (editText.hasFocus()) {
            show(editText);
        }
    }

    private void hide() {
        keyboardView.setVisibility(View.GONE);
    }

    private void show(EditText editText) {
        current = editText;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        keyboardView.setVisibility(View.VISIBLE);
    }

    private void press(String key) {
        EditText et = current;
        if (et == null) {
            return;
        }
        Editable text = et.getText();
        int start = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
        int end = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
        if (key == null) {
            // delete: the selection, or the character before the cursor
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            text.replace(start, end, key);
        }
    }

    private LinearLayout buildPad() {
        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(LinearLayout.VERTICAL);
        pad.setBackgroundColor(Color.parseColor("#D1D5DB"));
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"隐藏", "0", "删除"}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (final String label : row) {
                TextView key = new TextView(activity);
                key.setText(label);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(Color.BLACK);
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, label.length() == 1 ? 22 : 16);
                key.setBackgroundColor(label.length() == 1 ? Color.WHITE : Color.parseColor("#E5E7EB"));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("隐藏".equals(label)) {
                            hide();
                        } else if ("删除".equals(label)) {
                            press(null);
                        } else {
                            press(label);
                        }
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(52), 1);
                lp.setMargins(dp(3), dp(3), dp(3), dp(3));
                line.addView(key, lp);
            }
            pad.addView(line);
        }
        return pad;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
