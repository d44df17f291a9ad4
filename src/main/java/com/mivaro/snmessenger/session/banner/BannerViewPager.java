/*
 * A ViewPager that takes every touch for itself and decides, gesture by gesture, whether its
 * parent may scroll. Horizontal drags within the page range stay here. Vertical drags, and drags
 * past the first or last page, go back to the parent. A tap with no movement is sent to
 * OnSingleTouchListener with the current page.
 */
package com.mivaro.snmessenger.session.banner;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF downP = new PointF();
    PointF curP = new PointF();
    OnSingleTouchListener onSingleTouchListener;

    /**
     * Returning true intercepts every event, so child views never receive touches; taps are
     * reported through onSingleTouch instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {

        return true;
    }
    @Override
    protected void onPageScrolled(int arg0, float arg1, int arg2) {

        super.onPageScrolled(arg0, arg1, arg2);

    }
    public interface OnSingleTouchListener {
        void onSingleTouch(int pos);
    }
    public void onSingleTouch(int pos) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(pos);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        curP.x = ev.getX();
        curP.y = ev.getY();

        // Claims the gesture from the parent at once; a later MOVE may release it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = ev.getX();
            downP.y = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: down at (100,50) and move to (40,60) give xlen -60 and ylen 10, a leftward
            // horizontal drag. On the last page the parent takes over; on any other page the pager
            // keeps the gesture. Equal lengths change nothing, and an adapter must be set for
            // maxIndex.
            int xlen = (int) (curP.x - downP.x);
            int ylen = (int) (curP.y - downP.y);
            int maxIndex = getAdapter().getCount()-1;

            if (Math.abs(xlen) > Math.abs(ylen)) {
                if ((xlen > 0) && (getCurrentItem() == 0)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }  else if ((xlen < 0) && (getCurrentItem() == maxIndex)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);

                }
            } else if (Math.abs(xlen) < Math.abs(ylen)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

        }
        // A tap counts only when the up point exactly equals the down point. It returns without
        // calling super, so ViewPager never sees that UP.
        if ((ev.getAction() == MotionEvent.ACTION_UP) && (downP.x == curP.x) && (downP.y == curP.y)) {

            onSingleTouch(this.getCurrentItem());
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);

        }
        return super.onTouchEvent(ev);
    }
    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
}
