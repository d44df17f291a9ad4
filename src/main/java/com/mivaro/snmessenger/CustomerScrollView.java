/*
 * Scroll view that never intercepts touch events, so every gesture goes first to the row under the
 * finger.
 */
package com.mivaro.snmessenger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The settings screens' scroll view. It leaves touches to its rows (toggles and table rows),
 * which hand them on through {@link #onTouchEvent}, so a drag that starts on a row still scrolls.
 */
public class CustomerScrollView extends ScrollView {

    public CustomerScrollView(Context context) {
        super(context);
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With false here the scroll view never takes a gesture from a child. It scrolls only when
        // a child passes the event on to its onTouchEvent.
        return false;
    }
}
