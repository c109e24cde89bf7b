/*
 * Records finger strokes into one Path and draws it, while tracking the bounding box of every
 * touched point. Touch handling feeds points through addPoint, which updates the bounds, the empty
 * flag and the last point where the next curve segment starts. Both bitmap getters redraw the same
 * path on white; the trimmed one crops to the bounds plus a margin. clear() resets the path and
 * the flag, and the bounds are reset by the next addPoint.
 */
package com.dallavan.kayou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger: black strokes on white. getSignatureBitmap() gives the whole
 * pad as a bitmap (null while the view has no size), getTrimmedSignatureBitmap() only the part
 * that was drawn on.
 */
public class SignaturePad extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    /**
     * True until the first point after construction or clear(). While it is true, addPoint
     * restarts the bounds instead of growing them.
     */
    private boolean empty = true;
    /**
     * The last point added, used as the control point of the next quadTo segment.
     */
    private float lastX;
    private float lastY;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp converted to pixels; for example, 8 px at a density of 2.
        paint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a parent such as a ScrollView from taking over the gesture in the middle
                // of a stroke. It is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // a tap leaves a dot
                path.lineTo(x + 0.1f, y + 0.1f);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events arrive in batches, so the points between the last event and this one
                // come from the history. Skipping them would make fast strokes look angular.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lineTo(x, y);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Other actions, such as a second finger going down, are not consumed and do not
                // trigger a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        // Curves towards the midpoint between the previous point and the new one, with the
        // previous point as the control point. For example, last (0,0) and new (10,20) ends the
        // segment at (5,10). This smooths the stroke, which trails half a segment behind the
        // finger.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        addPoint(x, y);
    }

    /**
     * The bounds hold only touch points, not the stroke's width, which is why the trimmed bitmap
     * adds a margin.
     */
    private void addPoint(float x, float y) {
        if (empty) {
            bounds.set(x, y, x, y);
        } else {
            bounds.union(x, y);
        }
        empty = false;
        lastX = x;
        lastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    public Bitmap getSignatureBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's own white background is not part of this canvas, so it is painted here.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /** Only the signed area plus a small margin; the whole pad when nothing was drawn. */
    public Bitmap getTrimmedSignatureBitmap() {
        Bitmap full = getSignatureBitmap();
        if (full == null || empty) {
            return full;
        }
        // The margin is three stroke widths. For example, an 8 px stroke gives 24 px, so bounds
        // 100..300 become 76..324, with each side clamped to the bitmap.
        int margin = (int) (paint.getStrokeWidth() * 3);
        int left = Math.max(0, (int) bounds.left - margin);
        int top = Math.max(0, (int) bounds.top - margin);
        int right = Math.min(full.getWidth(), (int) bounds.right + margin);
        int bottom = Math.min(full.getHeight(), (int) bounds.bottom + margin);
        // Guards the crop against a zero or negative size, which createBitmap rejects.
        if (right - left <= 0 || bottom - top <= 0) {
            return full;
        }
        return Bitmap.createBitmap(full, left, top, right - left, bottom - top);
    }
}
