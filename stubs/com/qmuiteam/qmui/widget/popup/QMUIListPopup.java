// Stand-in for QMUI 1.x's com.qmuiteam.qmui.widget.popup.QMUIListPopup (QMUI 1.x is not served):
// a popup list anchored to a view, handed on to the served QMUI 2.0.1 QMUIPopups.listPopup.
// Direction and animation values are those of QMUI 2.0.1's QMUINormalPopup
// (DIRECTION_TOP 0, DIRECTION_BOTTOM 1; ANIM_GROW_FROM_LEFT 1, ANIM_GROW_FROM_RIGHT 2, ...).
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

public class QMUIListPopup {
    private final Context context;
    private final BaseAdapter adapter;
    private int preferredDirection;
    private int animStyle = QMUINormalPopup.ANIM_AUTO;
    private PopupWindow.OnDismissListener onDismissListener;
    private QMUIPopup popup;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.preferredDirection = direction;
        this.adapter = adapter;
    }

    /** Makes the list popup, width and maximum height in pixels; a row tap goes to listener. */
    public void create(int width, int maxHeight, AdapterView.OnItemClickListener listener) {
        popup = QMUIPopups.listPopup(context, width, maxHeight, adapter, listener);
        apply();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        apply();
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        apply();
    }

    public void setPreferredDirection(int direction) {
        this.preferredDirection = direction;
        apply();
    }

    public void show(View anchor) {
        if (popup == null) {
            throw new IllegalStateException("QMUIListPopup.create must be called before show");
        }
        popup.show(anchor);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void apply() {
        if (popup == null) {
            return;
        }
        popup.preferredDirection(preferredDirection);
        popup.animStyle(animStyle);
        if (onDismissListener != null) {
            popup.onDismiss(onDismissListener);
        }
    }
}
