/*
 * Turns dip into pixels by multiplying by the display density and rounding to the nearest whole
 * pixel.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dip values to pixels with the screen's density.
 */
public class DensityUtils {

    public static int dip2px(float dpValue) {
        // Uses the system resources, so no context is needed. Adding 0.5 before the cast rounds: 3
        // dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
