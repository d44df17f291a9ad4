/*
 * Movement method that fires a span's click only on a quick tap. On ACTION_DOWN over a
 * ClickableSpan it selects that span's text and records the time. On ACTION_UP over a span it
 * calls onClick only if less than 500 ms have passed. Touches away from any span clear the
 * selection and go to LinkMovementMethod. getInstance returns one shared instance, so every
 * TextView using it shares lastClickTime.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {

    private static final long CLICK_DELAY = 500;
    private static LinkMovementClickMethod sInstance;
    private long lastClickTime;

    public static MovementMethod getInstance() {
        return getInstance_2();
    }

    public static LinkMovementClickMethod getInstance_2() {
        if(sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }

        return sInstance;
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            // Converts view coordinates to layout coordinates: x 120 with 16 px left padding and
            // no scroll becomes 104.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, (float)x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if(link.length != 0) {
                if(action == MotionEvent.ACTION_UP) {
                    long temp = System.currentTimeMillis() - this.lastClickTime;
                    // Example: down at t and up at t+300 clicks; up at t+700 does nothing but is
                    // still consumed.
                    if(temp < 500L) {
                        link[0].onClick(widget);
                    }
                } else if(action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    this.lastClickTime = System.currentTimeMillis();
                }

                // Returning true keeps LinkMovementMethod from also handling presses on a span.
                return true;
            }

            Selection.removeSelection(buffer);
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
