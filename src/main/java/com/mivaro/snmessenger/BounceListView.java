/*
 * List view whose vertical overscroll is always on and limited to a fixed distance in dip, turned
 * into pixels once at construction. Every constructor runs init, so the limit is set however the
 * view is created.
 */
package com.mivaro.snmessenger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that may be pulled a little past its ends and springs back.
 */
public class BounceListView extends ListView {

    private static final int MAX_OVERSCROLL_DIP = 100;

    private int mMaxOverscroll;

    public BounceListView(Context context) {
        super(context);
        init(context);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Turns the dip limit into pixels for this screen: at density 2.0 the list may be pulled
        // 200 px past an end. The cast truncates, so density 1.33 gives 133.
        mMaxOverscroll = (int) (context.getResources().getDisplayMetrics().density * MAX_OVERSCROLL_DIP);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Keeps the caller's horizontal limit but always swaps the vertical limit for the pixel
        // value from init, whatever the framework passed in.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverscroll, isTouchEvent);
    }
}
