/*
 * Hides the activity's speak panel when run, reaching the activity through the broadcast receiver
 * passed in.
 */
package com.mivaro.snmessenger.session;

import android.view.View;

class HideSpeakRunnable implements Runnable {

    final SessionActivity.MyBroadcastReceiver receiver;

    HideSpeakRunnable(SessionActivity.MyBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.mSpeakEnterance.setVisibility(View.GONE);
    }
}
