/*
 * Stretches a header picture when the content is pulled at the top. setImageView links the
 * picture, and onTouchEvent grows its layout height while a drag moves down from scroll position
 * 0. On release or cancel it restores the height the picture had when the stretch began. mStartY
 * is -1 outside a stretch and holds the starting touch position during one.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose header picture stretches when the content is pulled down at the top and
 * springs back on release.
 */
public class DampView extends ScrollView {

    /** The header grows by a third of the finger's travel. */
    private static final float DAMPING = 3f;

    private ImageView mImageView;
    /**
     * Stays -1 until the first stretch records the picture's real height.
     */
    private int mImageHeight = -1;
    private float mStartY = -1;

    public DampView(Context context) {
        super(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Stretches only at the top of the content; further down, moves scroll
                    // normally.
                    if (getScrollY() == 0) {
                        // The first move at the top marks the start, so a drag that began lower
                        // starts stretching from the point where it reached the top.
                        if (mStartY < 0) {
                            mStartY = ev.getY();
                            mImageHeight = mImageView.getHeight();
                        }
                        float dy = ev.getY() - mStartY;
                        if (dy > 0) {
                            // A 300 px header pulled 150 px becomes 300 + 50 = 350 px. Returning
                            // true keeps the scroll view from also handling the move.
                            setImageHeight(mImageHeight + (int) (dy / DAMPING));
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Restores the height only if a stretch began, then falls through to the
                    // normal handling so flings and clicks still finish.
                    if (mStartY >= 0) {
                        setImageHeight(mImageHeight);
                        mStartY = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        // Does nothing without layout params, and negative heights are refused, so the initial -1
        // is never written.
        if (params != null && height >= 0) {
            params.height = height;
            mImageView.setLayoutParams(params);
        }
    }
}
