/*
 * Counts down five roughly one-second steps during voice recording, sending the remaining seconds
 * (5 down to 1) to the activity's handler as empty messages. If the speak button is no longer
 * pressed and the speak panel is gone, it returns at once. Otherwise it broadcasts a recorder-stop
 * intent, hides the panel and later clears the pressed state.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.view.View;

import com.mivaro.snmessenger.util.LogX;

class CountdownThread extends Thread {
    private static final String TAG = "SessionActivity";

    final SessionActivity.MyBroadcastReceiver receiver;

    CountdownThread(SessionActivity.MyBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        for (int i = 5; i > 0; i--) {
            if (LogX.isLoggable()) {
                LogX.d("kkkkkkkkkkkkkk", "" + i);
            }
            // Checked before each tick, so releasing early ends the thread without any stop
            // broadcast or UI change.
            if (receiver.activity.mPressSpeak.isPressed()
                    || receiver.activity.mSpeakEnterance.getVisibility() != View.GONE) {
                receiver.activity.handler.sendEmptyMessage(i);
            } else {
                return;
            }
            try {
                // Sleep one second:
                sleep(1000);
            } catch (InterruptedException e) {
                if (LogX.isLoggable()) {
                    LogX.e(TAG, "" + e);
                }
            }
        }
        Intent recordStopIntent = new Intent("com.mivaro.saas.snmessenger.intent.action.RECORDER_STOP");
        receiver.activity.sendBroadcast(recordStopIntent);
        // View changes are posted to the activity's handler rather than made on this thread; the
        // pressed state resets 500 ms after the hide is posted.
        receiver.activity.handler.post(new HideSpeakAfterCountdownRunnable(this));
        receiver.activity.handler.postDelayed(new ResetPressRunnable(this), 500);

    }
}
