/*
 * Wraps ViewPagerCompat so that an exception thrown while intercepting touch events is logged and
 * swallowed.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mivaro.snmessenger.util.LogX;

public class HackyViewPager extends ViewPagerCompat {

	public HackyViewPager(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isPopulateFail = false;
		try {
			// On an exception the result stays false, so the pager does not intercept the event.
			isPopulateFail = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			LogX.e("ViewPager", e.toString());
		}

		return isPopulateFail;
	}

}
