/*
 * Clears the speak button's pressed state; the countdown thread posts it 500 ms after posting the
 * panel hide.
 */
package com.mivaro.snmessenger.session;

class ResetPressRunnable implements Runnable {

    final CountdownThread countdown;

    ResetPressRunnable(CountdownThread countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        countdown.receiver.activity.mPressSpeak.setPressed(false);
    }
}
