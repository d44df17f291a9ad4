/*
 * Image view that clips its drawing to a centred circle on every onDraw and can switch a
 * zero-saturation colour filter on and off. The clip path is a field reused for each frame, and
 * the filter is set through ImageView's own colour filter.
 */
package com.mivaro.snmessenger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round avatar: the picture is cut to the largest circle of the view. In grayscale mode (a
 * member who is offline) it is drawn without colour.
 */
public class CircleView extends ImageView {

    private final Path mClip = new Path();
    private boolean mGrayscale;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGrayscaleMode(boolean grayscale) {
        // Returns early when the mode is unchanged, so the filter is not rebuilt or cleared again
        // for nothing.
        if (mGrayscale == grayscale) {
            return;
        }
        mGrayscale = grayscale;
        if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mClip.reset();
        // The radius is half the shorter side. A 100x60 view gets a circle of radius 30 centred at
        // (50, 30), and the strips left and right of it stay empty.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Save and restore keep the clip to this view's own drawing, so whatever is drawn on the
        // canvas after it is not cut.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
