/*
 * Makes a ViewPager turn pages at one fixed duration. It overrides both startScroll forms to
 * ignore the requested time, then installs itself into the pager's private scroller field by
 * reflection. initViewPagerScroll must be called on the pager before paging starts.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.mivaro.snmessenger.util.LogX;

import java.lang.reflect.Field;

/**
 * A Scroller that turns pages in a fixed time, whatever distance the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
    /** page turn time in ms */
    private static final int DURATION = 300;

    public FixedSpeedScroller(Context context) {
        // Decelerate, so a page turn slows down as it lands.
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The pager's duration is dropped. A one-page and a three-page jump both take DURATION,
        // 300 ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    /**
     * Puts this scroller in place of the pager's own one (ViewPager keeps it in a private field).
     */
    public void initViewPagerScroll(ViewPagerCompat viewPager) {
        try {
            // The field is looked up on ViewPager.class because it is declared there, not on the
            // subclass. On any failure the error is logged and the pager keeps its own scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (Exception e) {
            LogX.e("FixedSpeedScroller", "", e);
        }
    }
}
