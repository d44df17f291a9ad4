/*
 * Process-wide wrapper around one private SharedPreferences file, named after this class's
 * canonical name, used as a string key-value store. getInstance builds the single instance on its
 * first call. If that first context is null, prefs and editor stay null for good: reads return
 * their default and writes are skipped with a log line. Every write commits synchronously.
 */
package com.mivaro.statistics.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SettingsStore {
	private static final String TAG = SettingsStore.class.getCanonicalName();
	private static final String PREFS_NAME = TAG;

	private static SettingsStore instance = null;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	private SettingsStore(Context context) {
		if (context == null)
			return;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static SettingsStore getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingsStore.class) {
				if (instance == null) {
					// Only the first caller's context is used; contexts passed later are ignored.
					instance = new SettingsStore(context);
				}
			}
		}
		return instance;
	}

	private String getString(String key, String defValue) {
		String value = defValue;
		// editor and prefs are set together, so a null editor also means prefs is null.
		if (editor == null) {
			DebugLog.logTagged(TAG, "Settings are null");
			return value;
		}
		try {
			value = prefs.getString(key.toString(), defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private boolean putString(String key, String value) {
		boolean ret = false;
		if (editor == null) {
			DebugLog.logTagged(TAG, "Settings are null");
			return false;
		}
		editor.putString(key.toString(), value);
		// commit writes to disk before returning and reports whether it succeeded.
		ret = editor.commit();
		return ret;
	}

	public final String getValue(final String key) {
		// A missing key reads as the empty string.
		String value = getString(key, "");
		DebugLog.logTagged(TAG, "get key:" + key + "= value:" + value);
		return value;
	}

	public final void appendValue(final String key, String v) {
		String current = getString(key, "");
		// Values are joined with "#@#"; e.g. "a" followed by an append of "b" stores "a#@#b",
		// while an append to a missing key stores "b" alone.
		if (!TextUtils.isEmpty(current))
			v = (new StringBuilder(String.valueOf(current))).append("#@#")
					.append(v).toString();
		DebugLog.logTagged(TAG, "save append key:" + key + "= value:" + v);
		putString(key, v);
	}

	public final void removeKey(final String key) {
		DebugLog.logTagged(TAG, "remove key:" + key);
		if (editor == null) {
			DebugLog.logTagged(TAG, "Settings are null");
			return;
		} else {
			editor.remove(key);
			editor.commit();
			return;
		}
	}

	/**
	 * Replaces any existing value outright.
	 */
	public final void saveOverwrite(String key, String value) {
		DebugLog.logTagged(TAG, "save cover key:" + key + "= value:" + value);
		putString(key, value);
	}
}
