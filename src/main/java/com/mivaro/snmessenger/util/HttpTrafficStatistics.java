/*
 * Adds up byte counts per traffic category in memory, seeded from a private SharedPreferences file
 * when the single instance is first created. Each put adds to a running total. It reports to LogX
 * when the total passes a 20 MB boundary, and writes every total back when it passes a 1 MB
 * boundary. Clearing memory and clearing stored data are separate calls.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivaro.snmessenger.SnApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpTrafficStatistics {

	public static final String TAG = "HttpTrafficStatistics";

	public static final String KEY_HTTP_PICTURE = "KEY_HTTP_PICTURE";
	public static final String KEY_HTTP_TEXT = "KEY_HTTP_TEXT";
	public static final String KEY_FILE_DOWNLOAD = "KEY_FILE_DOWNLOAD";
	public static final String KEY_FILE_UPLOAD = "KEY_FILE_UPLOAD";

	private static final int KB_BYTES = 1 << 10;
	private static final int MB_BYTES = 1 << 20;
	private static final int TRAFFIC_FLUSH_THRESHOLD = MB_BYTES;
	private static final int TRAFFIC_UPLOAD_THRESHOLD = 20 * MB_BYTES;

	private static HttpTrafficStatistics sSingleton = null;

	private Context mContext;
	private SharedPreferences mPreference;
	private HashMap<String, Long> mMap = new HashMap<String, Long>();

	private HttpTrafficStatistics(Context context) {
		mContext = context;
		mPreference = mContext.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		readPreferences();
	}

	public static synchronized HttpTrafficStatistics getInstance() {
		if (sSingleton == null) {
			sSingleton = new HttpTrafficStatistics(SnApp.getAppContext());
		}
		return sSingleton;
	}

	private void readPreferences() {
		if (mPreference != null) {
			Map<String, ?> sharedAllMap = mPreference.getAll();
			Set<String> sharedKeySet = sharedAllMap.keySet();
			for (String key : sharedKeySet) {
				// Every stored key is read as a long, so the file must hold only long values.
				mMap.put(key, mPreference.getLong(key, 0));
			}
		}
	}

	private void writePreferences() {
		if (mPreference != null) {
			SharedPreferences.Editor editor = mPreference.edit();
			Set<Entry<String, Long>> mapEntrySet = mMap.entrySet();
			for (Entry<String, Long> entry : mapEntrySet) {
				editor.putLong(entry.getKey(), entry.getValue());
			}
			// apply writes asynchronously, unlike the commit in clearPreference.
			editor.apply();
		}
	}

	/**
	 * clear memory cache, retain the preference data
	 */
	public void clearCache() {
		if (mMap != null) {
			mMap.clear();
		}
	}

	/**
	 * clear the preference data
	 */
	public void clearPreference() {
		// Only the stored copy is cleared; totals still held in mMap are written back by the next
		// flush.
		if (mPreference != null) {
			SharedPreferences.Editor editor = mPreference.edit();
			editor.clear();
			editor.commit();
		}
	}

	public void flush() {
		Log.d(TAG, "----TrafficStatistics flush----");
		writePreferences();
	}

	public void put(String key, long num) {

		long numExisted = 0;
		if (mMap.containsKey(key)) {
			numExisted = mMap.get(key);
		}
		numExisted = numExisted + num;
		mMap.put(key, numExisted);

		// report when the total crosses a multiple of the upload threshold
		long dividend = numExisted / TRAFFIC_UPLOAD_THRESHOLD
				- (numExisted - num) / TRAFFIC_UPLOAD_THRESHOLD;
		// The difference of integer quotients counts boundaries crossed: with 20971520 bytes,
		// going from 20,000,000 to 21,000,000 gives 1 - 0 = 1, and the report carries only this
		// increment.
		if (dividend >= 1) {
			LogX.customLog4Traffic(UserUtils.currentLoginName(), key, num);
		}

		// Same test at 1048576 bytes: 1,000,000 plus 100,000 gives 1 against 0, so all totals are
		// flushed.
		if (numExisted / TRAFFIC_FLUSH_THRESHOLD - (numExisted - num)
				/ TRAFFIC_FLUSH_THRESHOLD >= 1) {
			flush();
		}

	}

}
