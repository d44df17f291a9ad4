/*
 * Keeps per-session UI state in a private SharedPreferences file named by TAG. It stores three
 * things: an input flag keyed only by session ID, the unsent draft text keyed by the current user
 * plus session ID, and an ordered list of pinned session IDs saved as a JSON object whose "sid"
 * array holds them. Draft reads go through a static in-memory cache that draft writes keep in step
 * with the preferences. The pinned list is always read through getTopMostSessionsJ; setTopMost and
 * unsetTopMost rewrite the whole JSON string on each change.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {

	private static final String TAG = "SessionInfo";

	private static final String KEY_SESSION_INPUT_STAT_PREFIX = "session_input_stat_of_sid_";

	private static final String KEY_SESSION_INPUT_CONTENT_TEXT = "session_input_content_text";

	private static final String KEY_SESSION_TOPMOST_SESSIONS = "session_topmost_sessionIDs";

	/**
	 * Draft cache keyed exactly like the preference key; a cached "" marks a draft already known
	 * to be empty, so that case also skips the preferences read.
	 */
	private static ConcurrentHashMap<String, String> mSessionInputs = new ConcurrentHashMap<String, String>();

	/**
	 * A missing key reads as false, and setSessionInputStat(false) deletes the key, so "never set"
	 * and "cleared" look the same here.
	 */
	public static boolean getSessionInputStat(final String sessionID) {
		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		if (LogX.isLoggable())
		LogX.d(TAG, "getSessionInputStat(): sid = " + sessionID);

		return pref.getBoolean(KEY_SESSION_INPUT_STAT_PREFIX + sessionID,
				false);
	}

	/**
	 * 获取会话界面中，输入栏中被记录的内容
	 */
	public static String getSessionInputText(final String sessionID) {
		// The current user ID is part of the key, so two accounts on one device keep separate
		// drafts for the same session ID.
		final String key = KEY_SESSION_INPUT_CONTENT_TEXT
				+ UserUtils.currentUserID() + sessionID;
		String text = null;
		synchronized (mSessionInputs) {
			text = mSessionInputs.get(key);
			// Any non-null cache hit returns at once, including "", so a session with no draft
			// touches the preferences at most once per process.
			if (text != null) {
				return text;
			}
		}
		// On a miss the stored value, or "" when absent, is read and cached for later calls.
		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		text = pref.getString(KEY_SESSION_INPUT_CONTENT_TEXT
				+ UserUtils.currentUserID() + sessionID, "");
		synchronized (mSessionInputs) {
			mSessionInputs.put(key, text);
		}
		return text;
	}

	/**
	 * 获取所有被置顶的session
	 * 
	 * @return 返回置顶Session的ID。
	 */
	public static List<String> getTopMostSessions() {
		// On a parse failure of the stored string this returns an empty list; single entries that
		// getString rejects are skipped, so the result can be shorter than the stored array.
		final List<String> sessionIDs = new Vector<String>();
		JSONArray sIDsJson;
		int len = 0;
		try {
			sIDsJson = getTopMostSessionsJ();
			if (sIDsJson != null) {
				len = sIDsJson.length();
			}
		} catch (final JSONException e) {
			if (LogX.isLoggable())
			LogX.d(TAG, e.toString());
			return sessionIDs;
		}
		for (int i = 0; i < len; i++) {
			try {
				sessionIDs.add(sIDsJson.getString(i));
			} catch (final JSONException e) {
				if (LogX.isLoggable())
				LogX.d(TAG, e.toString());
				continue;
			}
		}
		return sessionIDs;
	}

	public static JSONArray getTopMostSessionsJ() throws JSONException {
		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// The default describes an empty "sid" array, so a fresh install yields an empty list
		// instead of an exception; a stored string without a "sid" array makes getJSONArray throw.
		final String idStr = pref.getString(KEY_SESSION_TOPMOST_SESSIONS,
				"{\"sid\":[]}");
		final JSONObject idsList = new JSONObject(idStr);
		return idsList.getJSONArray("sid");
	}

	/**
	 * 标记这个session正处于输入消息阶段。
	 */
	public static void setSessionInputStat(final String sessionID,
			final boolean statOfInput) {
		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		// Only true is written; false removes the key, matching the false default on read.
		if (statOfInput) {
			editor.putBoolean(KEY_SESSION_INPUT_STAT_PREFIX + sessionID,
					statOfInput);
		} else {
			editor.remove(KEY_SESSION_INPUT_STAT_PREFIX + sessionID);
		}
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
		if (LogX.isLoggable())
		LogX.d(TAG, "setSessionInputStat(): sid = " + sessionID);
	}

	/**
	 * 记住这个session正在编辑的未发送的内容。
	 */
	public static void setSessionInputText(final String sessionID,
			final String text) {
		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		final String key = KEY_SESSION_INPUT_CONTENT_TEXT
				+ UserUtils.currentUserID() + sessionID;
		// TextUtils.isEmpty treats both null and "" as no draft: the key is removed and "" is
		// cached, so the next read returns "" without going to the preferences.
		if (!TextUtils.isEmpty(text)) {
			editor.putString(key, text);
			synchronized (mSessionInputs) {
				mSessionInputs.put(key, text);
			}
		} else {
			editor.remove(key);
			synchronized (mSessionInputs) {
				mSessionInputs.put(key, "");
			}
		}
		editor.apply();
		if (LogX.isLoggable())
		LogX.d(TAG, "session_input_content_text = " + sessionID);
	}

	public static void setTopMost(final String sessionID) {
		JSONArray sIDsJson = null;
		try {
			sIDsJson = getTopMostSessionsJ();
		} catch (final JSONException e) {
			if (LogX.isLoggable())
			LogX.d(TAG, e.toString());
		}
		// If the stored list could not be parsed, pinning starts again from an empty list and the
		// old string is overwritten below.
		if (sIDsJson == null) {
			sIDsJson = new JSONArray();
		}

		final int len = sIDsJson.length();
		final JSONObject jsonObject = new JSONObject();
		// 所有已置顶的会话后移一位，新的置顶会话放在首位
		boolean shifted = true;
		// Copies each entry one slot toward the end, starting from the last, so nothing is
		// overwritten before it is moved. For ["a","b"] this gives ["a","b","b"] and then
		// ["a","a","b"], and the put at index 0 below makes ["x","a","b"].
		for (int i = len; i > 0; i--) {
			try {
				sIDsJson.put(i, sIDsJson.getString(i - 1));
			} catch (final JSONException e) {
				if (LogX.isLoggable())
				LogX.d(TAG, e.toString());
				shifted = false;
				break;
			}
		}

		// The array is put under "sid" only when every shift succeeded.
		if (shifted) {
			try {
				sIDsJson.put(0, sessionID);
				jsonObject.put("sid", sIDsJson);
			} catch (final JSONException e) {
				if (LogX.isLoggable())
				LogX.d(TAG, e.toString());
			}
		}

		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_SESSION_TOPMOST_SESSIONS, jsonObject.toString());
		editor.apply();
	}

	public static void unsetTopMost(final String sessionID) {
		JSONArray sIDsJson = null;
		int len = 0;

		try {
			sIDsJson = getTopMostSessionsJ();
			if (sIDsJson != null) {
				len = sIDsJson.length();
			}
		} catch (final JSONException e) {
			if (LogX.isLoggable())
			LogX.d(TAG, e.toString());
		}

		if (sIDsJson == null) {
			sIDsJson = new JSONArray();
		}

		final JSONArray newJsonArray = new JSONArray();
		// Rebuilds the array without every entry equal to sessionID; entries that cannot be read
		// as strings are also left out.
		for (int i = 0; i < len; i++) {
			String sid = null;
			try {
				sid = sIDsJson.getString(i);
				if (!TextUtils.equals(sid, sessionID)) {
					newJsonArray.put(sid);
				}
			} catch (final JSONException e) {
				if (LogX.isLoggable())
				LogX.d(TAG, e.toString());
			}

		}

		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", newJsonArray);
		} catch (final JSONException e) {
			if (LogX.isLoggable())
			LogX.d(TAG, e.toString());
		}

		final SharedPreferences pref = SnApp.getAppContext()
				.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_SESSION_TOPMOST_SESSIONS, jsonObject.toString());
		editor.apply();
	}

}
