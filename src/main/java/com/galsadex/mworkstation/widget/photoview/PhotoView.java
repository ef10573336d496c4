/*
 * Draws the image through the product of two matrices. The base matrix fits the drawable centered
 * inside the view. The supplementary matrix holds the user's pinch zoom and drag and is applied
 * after the base. The base is rebuilt whenever the drawable or the view size changes, and a new
 * drawable also clears the user transform. setImageMatrix is called only in applyMatrix, so the
 * drawn matrix is always base followed by user transform.
 */
package com.galsadex.mworkstation.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 显示一张图片，居中完整显示，双指缩放（1 到 MAX_SCALE 倍），放大后单指拖动。
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * Fit-center mapping from drawable pixels to view pixels; it stays identity until both sizes
     * are known.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the base; its x scale is the value getScale reports.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is required, otherwise ImageView would ignore the matrix set in
        // applyMatrix.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps each step so the total scale stays between 1 and MAX_SCALE. At scale 3, a
                // pinch factor of 2 becomes min(2, 4/3) = 1.33, ending at 4. At scale 1.2, a
                // factor of 0.5 becomes max(1/1.2, 0.5) = 0.83, ending at 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSuppMatrix != null) {//父类构造时字段还未初始化
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    //图片缩放到控件内完整居中显示
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // An unsized drawable or a view not yet measured leaves the base as identity; it is
        // recomputed when onSizeChanged fires.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * 当前相对完整显示的放大倍数
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // The supp matrix only ever gets scales and translations, so MSCALE_X is the pure zoom
        // factor; panning does not change it.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; the switch below handles only single-finger
        // dragging.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is allowed only when zoomed in, with one finger, and not during a
                // pinch.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > 1f) {
                    mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                }
                // The last position is updated even when no drag happened, so the first move after
                // a pinch does not jump by the distance the fingers travelled.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Consumes every event, so the view keeps receiving the later events of the gesture.
        return true;
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
