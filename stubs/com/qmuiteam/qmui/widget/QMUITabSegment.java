// Stand-in for QMUI 1.x's com.qmuiteam.qmui.widget.QMUITabSegment (QMUI 1.x is not served; the
// served QMUI 2.0.1 moved it): the 2.0.1 widget.tab.QMUITabSegment with the 1.x members the app
// calls: the Tab class, addTab(Tab), setHasIndicator / setIndicatorPosition /
// setIndicatorWidthAdjustContent and a click listener told only the tab index.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {

    /** Told the index of a tapped tab; the tab is then selected as usual. */
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /** A tab's text and its colours (0 = the segment's default). */
    public static class Tab {
        final CharSequence text;
        int normalColor;
        int selectedColor;

        public Tab(CharSequence text) {
            this.text = text;
        }

        public void setTextColor(int normalColor, int selectedColor) {
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }
    }

    private boolean hasIndicator = true;
    private boolean indicatorTop = false;
    private boolean indicatorWidthFollowContent = true;

    public QMUITabSegment(Context context) {
        super(context);
        applyIndicator();
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIndicator();
    }

    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIndicator();
    }

    /** Adds the tab at the end and shows it. */
    public QMUITabSegment addTab(Tab tab) {
        QMUITabBuilder builder = tabBuilder().setText(tab.text);
        if (tab.normalColor != 0 || tab.selectedColor != 0) {
            builder.setColor(tab.normalColor, tab.selectedColor);
        }
        addTab(builder.build(getContext()));
        notifyDataChanged();
        return this;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        applyIndicator();
    }

    /** true: the indicator line is drawn above the tabs, false: below. */
    public void setIndicatorPosition(boolean isIndicatorTop) {
        this.indicatorTop = isIndicatorTop;
        applyIndicator();
    }

    /** true: the indicator is as wide as the tab's text, false: as wide as the tab. */
    public void setIndicatorWidthAdjustContent(boolean adjustContent) {
        this.indicatorWidthFollowContent = adjustContent;
        applyIndicator();
    }

    public void setOnTabClickListener(final OnTabClickListener listener) {
        setOnTabClickListener(listener == null ? null : new QMUIBasicTabSegment.OnTabClickListener() {
            @Override
            public boolean onTabClick(QMUITabView tabView, int index) {
                listener.onTabClick(index);
                return false;
            }
        });
    }

    private void applyIndicator() {
        if (hasIndicator) {
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            setIndicator(new QMUITabIndicator(height, indicatorTop, indicatorWidthFollowContent));
        } else {
            setIndicator(null);
        }
    }
}
