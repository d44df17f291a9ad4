/*
 * Shows the speak panel and starts the recording animation on its audio image.
 */
package com.mivaro.snmessenger.session;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.mivaro.saas.snmessenger.R;

class SpeakAnimationRunnable implements Runnable {

    final SessionActivity activity;

    SpeakAnimationRunnable(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mSpeakEnterance.setVisibility(View.VISIBLE);
        activity.mAudioImage.setBackgroundResource(R.anim.speak_animation);
        // The background is set to the animation resource first, because getBackground's result is
        // cast to AnimationDrawable.
        activity.mRecordAnim =
                (AnimationDrawable) activity.mAudioImage.getBackground();
        activity.mRecordAnim.start();
    }
}
