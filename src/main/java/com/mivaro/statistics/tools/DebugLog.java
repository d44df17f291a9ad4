/*
 * Gates Android error-level logging behind the static enabled flag, which starts false, so each
 * method is a no-op until a caller sets it. The shared tag defaults to "Statistics"; log prefixes
 * the caller's canonical class name and a colon.
 */
package com.mivaro.statistics.tools;

import android.content.Context;
import android.util.Log;

public final class DebugLog {
	public static boolean enabled = false;

	public static String tag = "Statistics";

	public static void log(Context ctx, String s) {
		if (enabled) {
			String cname = ctx.getClass().getCanonicalName();
			Log.e(tag, (new StringBuilder(String.valueOf(cname))).append(":")
					.append(s).toString());
		}
	}

	public static void logMessage(String s) {
		if (enabled)
			Log.e(tag, s);
	}

	public static void logTagged(String t, String s) {
		if (enabled)
			Log.e(t, s);
	}
}
