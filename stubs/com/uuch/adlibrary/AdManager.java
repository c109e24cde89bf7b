// Stand-in for ad-library's com.uuch.adlibrary.AdManager (ad-library is not served by any
// registry): shows adverts in a dialog over the screen, one image per ViewPager page (loaded with
// Glide), with an optional close button; tapping an image calls the OnImageClickListener.
package com.uuch.adlibrary;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.uuch.adlibrary.bean.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    public interface OnImageClickListener {
        void onImageClick(View view, AdInfo advInfo);
    }

    // Entrance directions understood by showAdDialog; any other value fades the adverts in.
    private static final int FROM_BOTTOM = -11;
    private static final int FROM_TOP = -12;
    private static final int FROM_LEFT = -13;
    private static final int FROM_RIGHT = -14;

    private final Context context;
    private final List<AdInfo> advList;

    private boolean overScreen = true;
    private ViewPager.PageTransformer pageTransformer;
    private int padding = 0;
    private float widthPerHeight = 0.75f;
    private int backViewColor = Color.parseColor("#bf000000");
    private boolean animBackViewTransparent = false;
    private boolean dialogCloseable = true;
    private double bounciness = 8;
    private double speed = 8;
    private OnImageClickListener onImageClickListener;

    private Dialog dialog;

    public AdManager(Context context, List<AdInfo> advList) {
        this.context = context;
        this.advList = advList == null ? new ArrayList<AdInfo>() : advList;
    }

    /** true: the dialog also covers the status bar. */
    public AdManager setOverScreen(boolean overScreen) {
        this.overScreen = overScreen;
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer transformer) {
        this.pageTransformer = transformer;
        return this;
    }

    /** Space in pixels left and right of the adverts. */
    public AdManager setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /** Width divided by height of an advert image. */
    public AdManager setWidthPerHeight(float widthPerHeight) {
        if (widthPerHeight > 0) {
            this.widthPerHeight = widthPerHeight;
        }
        return this;
    }

    /** Colour drawn behind the adverts. */
    public AdManager setBackViewColor(int color) {
        this.backViewColor = color;
        return this;
    }

    /** true: the background fades in with the adverts instead of showing at once. */
    public AdManager setAnimBackViewTransparent(boolean transparent) {
        this.animBackViewTransparent = transparent;
        return this;
    }

    /** true: a close button is shown and back/outside touches close the dialog. */
    public AdManager setDialogCloseable(boolean closeable) {
        this.dialogCloseable = closeable;
        return this;
    }

    /** How far the entrance overshoots (0 = none). */
    public AdManager setBounciness(double bounciness) {
        this.bounciness = bounciness;
        return this;
    }

    /** How fast the entrance runs (larger = shorter). */
    public AdManager setSpeed(double speed) {
        if (speed > 0) {
            this.speed = speed;
        }
        return this;
    }

    public AdManager setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
        return this;
    }

    public void showAdDialog(int animType) {
        if (advList.isEmpty()) {
            return;
        }
        dismissAdDialog();
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(dialogCloseable);
        dialog.setCanceledOnTouchOutside(dialogCloseable);

        final FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(backViewColor);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int pagerWidth = Math.max(1, screenWidth - 2 * padding);
        int pagerHeight = (int) (pagerWidth / widthPerHeight);

        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new AdAdapter());
        if (pageTransformer != null) {
            pager.setPageTransformer(true, pageTransformer);
        }
        content.addView(pager, new LinearLayout.LayoutParams(pagerWidth, pagerHeight));

        if (dialogCloseable) {
            TextView close = new TextView(context);
            close.setText("关闭");
            close.setTextColor(Color.WHITE);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            close.setGravity(Gravity.CENTER);
            int p = dp(10);
            close.setPadding(p * 2, p, p * 2, p);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAdDialog();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(16);
            content.addView(close, lp);
        }

        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (overScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        dialog.show();
        animateIn(root, content, animType);
    }

    public void dismissAdDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * This stub replaces the library's Rebound spring entrance with a single ObjectAnimator. Its
     * duration is 3000/speed ms, with a floor of 150 ms, so the default speed 8 gives 375 ms. Its
     * overshoot tension is bounciness/5, so the default 8 gives 1.6 and 0 gives no overshoot.
     */
    private void animateIn(View background, View content, int animType) {
        long duration = (long) Math.max(150, 3000 / speed);
        OvershootInterpolator interpolator = new OvershootInterpolator((float) Math.max(0, bounciness / 5));
        float distance = context.getResources().getDisplayMetrics().heightPixels;
        float width = context.getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator anim;
        switch (animType) {
            case FROM_BOTTOM:
                anim = ObjectAnimator.ofFloat(content, "translationY", distance, 0f);
                break;
            case FROM_TOP:
                anim = ObjectAnimator.ofFloat(content, "translationY", -distance, 0f);
                break;
            case FROM_LEFT:
                anim = ObjectAnimator.ofFloat(content, "translationX", -width, 0f);
                break;
            case FROM_RIGHT:
                anim = ObjectAnimator.ofFloat(content, "translationX", width, 0f);
                break;
            default:
                anim = ObjectAnimator.ofFloat(content, "alpha", 0f, 1f);
                break;
        }
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        anim.start();
        if (animBackViewTransparent) {
            ObjectAnimator bg = ObjectAnimator.ofFloat(background, "alpha", 0f, 1f);
            bg.setDuration(duration);
            bg.start();
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private class AdAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return advList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdInfo info = advList.get(position);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setContentDescription(info.getTitle());
            Glide.with(context).load(info.getActivityImg()).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(v, info);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
