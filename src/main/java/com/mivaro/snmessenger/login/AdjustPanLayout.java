package com.mivaro.snmessenger.login;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Compensatory offset layout in Soft Pan mode
 */
public class AdjustPanLayout extends LinearLayout {
    /**
     * The keyboard counts as shown when the hidden part exceeds a quarter of the root height, e.g.
     * root 1920 gives a threshold of 480.
     */
    private static final float SOFT_KEYBOARD_MINIMUM_HEIGHT_PERCENTAGE = 0.25f;
    private View mBenchmarkView;
    private int mTransitionY = 0;

    public AdjustPanLayout(Context context) {
        this(context, null);
    }

    public AdjustPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bottomPos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);
            bottomPos = r.bottom;
            // Example: root 1920 with a visible frame from 0 to 1100 gives 820, above 480, so the
            // keyboard is treated as shown.
            if (keypadHeight > screenHeight * SOFT_KEYBOARD_MINIMUM_HEIGHT_PERCENTAGE) {
                // keypad is shown, get root view coordinate, or benchmark view coordinate subtract
                // the difference of top.
                int p[] = new int[2];
                if (mBenchmarkView == null) {
                    getLocationInWindow(p);
                    bottomPos = p[1] + getHeight();
                } else {
                    mBenchmarkView.getLocationInWindow(p);
                    bottomPos = p[1] + mBenchmarkView.getHeight();
                }
                // Accumulates across passes. Example: a reference bottom of 1300 over a visible
                // bottom of 1100 adds 200 and shifts the layout up by 200.
                mTransitionY += (bottomPos - r.bottom);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // API11 needs.
                setTranslationY(-1 * mTransitionY);
            } else {
                // keyboard has been hidden.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Reset so the next keyboard appearance starts from no offset.
                mTransitionY = 0;
                // API11 needs.
                setTranslationY(0);
            }
        } else {
            // Below API 11 no offset is applied.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * With null, the layout keeps its own bottom above the keyboard instead of this view's bottom.
     */
    public void setBenchmarkView(View view) {
        mBenchmarkView = view;
    }
}
