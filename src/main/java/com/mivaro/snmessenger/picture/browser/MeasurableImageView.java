/*
 * ImageView that reports its size to a listener after each measure pass and drops its image and
 * background when it is detached from a window.
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MeasurableImageView extends ImageView {

    public MeasurableImageView(Context context) {
        super(context);
    }

    public MeasurableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the drawables on detach releases the view's hold on them. The background setter
        // is chosen by API level, with setBackground used from Jelly Bean on.
        setImageDrawable(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener runs after super.onMeasure, so the measured width and height already hold
        // this pass's result; with no listener set, nothing is reported.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private OnMeasureListener onMeasureListener;

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }
}
