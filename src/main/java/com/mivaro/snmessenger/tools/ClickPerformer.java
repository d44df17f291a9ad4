/*
 * Triggers a simulated click on a view after about 100 ms. A background thread waits and then
 * posts a message to a ClickHandler on the captured looper, and that handler dispatches the touch
 * events.
 */
package com.mivaro.snmessenger.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.mivaro.snmessenger.util.LogX;

public final class ClickPerformer {

    /**
     * Captured once, when the class is first initialized, from whichever thread does that. Every
     * later click is delivered on that looper.
     */
    private static final Looper looper = Looper.myLooper();
    static View view;
    static Handler messageHandler = null;

    public static void performClick(View v) {
        view = v;
        // The view and handler are static and are replaced on every call. Two calls within the
        // delay both end up clicking the most recent view.
        messageHandler = new ClickHandler(looper);

        new Thread() {

            @Override
            public void run() {
                // wait 100ms
                synchronized (this) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        LogX.e("ClickPerformer", "" + e.getMessage());
                    }
                }

                // send click
                Message message = Message.obtain();
                messageHandler.sendMessage(message);
            }

        }.start();
    }
}
