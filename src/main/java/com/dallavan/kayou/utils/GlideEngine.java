/*
 * Turns PictureSelector's image-engine calls into Glide requests through one shared instance.
 * Every method checks its context with canLoad first and quietly does nothing when the check
 * fails, so a null context or a finishing or destroyed activity never reaches Glide.with.
 */
package com.dallavan.kayou.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Image loading for PictureSelector's album and preview screens, done by Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * The one shared engine; it stays null until createGlideEngine first runs.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The lock is taken only while no instance exists, and the second check inside it keeps two
     * threads from each creating one.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /** Glide refuses to start a load for an activity that is going away. */
    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!canLoad(context)) {
            return;
        }
        // override decodes at the given pixel size instead of the view's measured size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // Album covers are decoded as a bitmap at 180×180 px and center-cropped; sizeMultiplier
        // 0.5 halves that to 90×90 for a small thumbnail.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop()
                .sizeMultiplier(0.5f).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // Grid cells are decoded at 200×200 px and cropped to fill the square.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!canLoad(context)) {
            return;
        }
        // Glide.with(context) returns the request manager tied to that context, so only its
        // requests pause, and resumeRequests restarts the same ones.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
