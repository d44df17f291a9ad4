package com.mivaro.snmessenger;

import android.app.Activity;

/**
 * Base of the app's plain activities.
 */
public class BaseActivity extends Activity {
    // Statistics page events (StatisticsProcessor) go in onResume and onPause here, so that every
    // screen reports them.
}
