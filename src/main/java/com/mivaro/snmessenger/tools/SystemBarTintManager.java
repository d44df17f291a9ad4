/*
 * Extends the SystemBarTint library's manager with an alpha setter that takes the 0 to 255 range.
 */
package com.mivaro.snmessenger.tools;

import android.app.Activity;

/**
 * Tints the status bar behind a translucent window; the SystemBarTint library does the work.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }

    /** Sets the tint's alpha from a drawable alpha, 0 to 255. */
    public void setStatusBarTintAlpha(int alpha) {
        // Maps to 0..1: 255 gives 1, and 128 gives about 0.5.
        setStatusBarAlpha(alpha / 255f);
    }
}
