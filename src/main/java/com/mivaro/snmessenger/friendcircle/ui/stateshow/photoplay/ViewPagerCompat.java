/*
 * A support ViewPager that adds a single-listener setter. The setter clears any page-change
 * listeners before adding the new one, so only the last one set gets callbacks.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The picture viewers' pager: the support ViewPager with its page-change listener type named on
 * this class, so FixedSpeedScroller and HackyViewPager can build on it.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    /**
     * The constructor used when the pager is inflated from a layout.
     */
    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Page scroll, selection and scroll-state callbacks, as set through setOnPageChangeListener.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // replaces any listener set before, as a single page-change listener
        clearOnPageChangeListeners();
        addOnPageChangeListener(listener);
    }
}
