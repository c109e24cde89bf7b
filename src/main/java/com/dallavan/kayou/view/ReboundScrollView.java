package com.dallavan.kayou.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * A ScrollView that can be dragged a little past its top and bottom and springs back when let
 * go, and that can scroll slowly by a given distance over a given time.
 */
public class ReboundScrollView extends ScrollView {

    /** How far (in dp) the content may be pulled past either end. */
    private static final int MAX_OVERSCROLL_DP = 80;

    private final int maxOverscroll;
    private ValueAnimator slowScroll;

    public ReboundScrollView(Context context) {
        this(context, null);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxOverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only a finger drag goes past the ends; ScrollView springs back on release.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? maxOverscroll : maxOverScrollY, isTouchEvent);
    }

    /** Scrolls by (dx, dy) pixels over duration milliseconds, stopping at the content's ends. */
    public void smoothScrollBySlow(int dx, int dy, int duration) {
        if (slowScroll != null) {
            slowScroll.cancel();
        }
        final int startX = getScrollX();
        final int startY = getScrollY();
        final int endX = startX + dx;
        final int endY = startY + dy;
        slowScroll = ValueAnimator.ofFloat(0f, 1f);
        slowScroll.setDuration(Math.max(duration, 0));
        slowScroll.setInterpolator(new DecelerateInterpolator());
        slowScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // ScrollView.scrollTo keeps the position inside the content.
                scrollTo(startX + Math.round((endX - startX) * f), startY + Math.round((endY - startY) * f));
            }
        });
        slowScroll.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (slowScroll != null) {
            slowScroll.cancel();
        }
        super.onDetachedFromWindow();
    }
}
