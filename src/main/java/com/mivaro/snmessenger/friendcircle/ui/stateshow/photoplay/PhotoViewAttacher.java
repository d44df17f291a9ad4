/*
 * Composes two matrices into the view's image matrix. mBaseMatrix fits the drawable into the
 * padded view size; mSuppMatrix holds the user's uniform zoom and pan. Touches feed a
 * ScaleGestureDetector, for pinch, and a GestureDetector, for drag and double tap, and both change
 * only mSuppMatrix and then call apply. update must run whenever the drawable or view size
 * changes, and it resets the user's zoom.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinch or double tap zooms it
 * (1x to 3x), and a drag moves a zoomed picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * A single tap on the view, with the tap's position in the view.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    /** fits the drawable into the view */
    private final Matrix mBaseMatrix = new Matrix();
    /** the user's zoom and drag on top of the fit */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused buffer for base times supp, so no matrix is allocated per touch.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // A drag pans only while zoomed; at 1x the picture stays fitted.
                        if (getScale() > MIN_SCALE) {
                            mSuppMatrix.postTranslate(-dx, -dy);
                            apply();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below 2x a double tap goes to 2x, otherwise back to 1x; e.g. at 2.5x it
                        // returns to 1x.
                        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        // The ratio turns the target into a factor for zoomBy, e.g. 2 / 1 = 2 from
                        // the fitted state.
                        zoomBy(target / getScale(), e.getX(), e.getY());
                        return true;
                    }
                });
        // Long press is turned off in the detector, so it is left to the view's own long-click
        // listener.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable no gesture is processed, and the event is left to the view.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // a long press still reaches the view's own long-click listener
        return getScale() > MIN_SCALE || event.getPointerCount() > 1;
    }

    /**
     * Fits a new drawable or a new view size again, dropping the user's zoom.
     */
    public void update() {
        mSuppMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        // Before layout the size is zero, so the base stays identity until onSizeChanged calls
        // update again.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio, e.g. 1000x500 into 500x500 gives scale 0.5, centered
            // with a 125 px vertical offset.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    final float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Reading only MSCALE_X works because mSuppMatrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    final void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamped to 1x..3x, e.g. at 2.5x a factor of 1.5 gives 3.75, clamped to 3, so the
        // post-scale is 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        if (target == MIN_SCALE) {
            // At 1x the matrix is reset, which also drops any pan, so the picture snaps back to
            // the fit.
            mSuppMatrix.reset();
        }
        apply();
    }

    private void apply() {
        mDrawMatrix.set(mBaseMatrix);
        // supp is post-concatenated, so zoom focus and pan are in view coordinates on top of the
        // fit.
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
