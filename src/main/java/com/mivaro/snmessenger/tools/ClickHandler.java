/*
 * Runs on the looper given to it and sends a synthetic press and release to whatever view
 * ClickPerformer last stored.
 */
package com.mivaro.snmessenger.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivaro.snmessenger.util.LogX;

class ClickHandler extends Handler {

    public ClickHandler(Looper looper) {
        super(looper);
    }

    /**
     * The message contents are ignored. The target always comes from the static
     * ClickPerformer.view, so a later performClick call changes which view receives the click.
     */
    @Override
    public void handleMessage(Message msg) {
        // 在view右下角附近模拟一次按下和抬起
        ClickPerformer.view.dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                ClickPerformer.view.getRight() - 5, ClickPerformer.view.getBottom() - 5, 0));
        // Both events use the same coordinates, so the pair reads as a tap, not a drag.
        ClickPerformer.view.dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                ClickPerformer.view.getRight() - 5, ClickPerformer.view.getBottom() - 5, 0));
        LogX.d("ClickPerformer", "~~~~~~~~Perform Click ONCE~~~~~~~");

    }
}
