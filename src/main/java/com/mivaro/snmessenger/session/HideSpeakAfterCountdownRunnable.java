/*
 * Posted by the countdown thread once it finishes, to hide the speak panel of the activity behind
 * that thread's receiver.
 */
package com.mivaro.snmessenger.session;

import android.view.View;

class HideSpeakAfterCountdownRunnable implements Runnable {

    final CountdownThread countdown;

    HideSpeakAfterCountdownRunnable(CountdownThread countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        countdown.receiver.activity.mSpeakEnterance.setVisibility(View.GONE);
    }
}
