/*
 * Base activity that reports every resume and pause to StatisticsProcessor. Each report runs after
 * the framework's own callback, so subclasses get page statistics just by extending it.
 */
package com.mivaro.snmessenger;

import android.app.Activity;

import com.mivaro.statistics.StatisticsProcessor;

/**
 * Base of the app's plain activities.
 */
public class BaseActivity extends Activity {
    // Statistics page events: every screen reports when it is shown and left.
    @Override
    protected void onResume() {
        super.onResume();
        StatisticsProcessor.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsProcessor.onPause(this);
    }
}
