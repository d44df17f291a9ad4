/*
 * Static readers for org.json objects that swallow failures and return a fallback value instead of
 * throwing.
 */
package com.mivaro.snmessenger.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private JsonUtil() {

	}

	/**
	 * A missing or non-boolean value yields false.
	 */
	public static boolean getBoolean(JSONObject jsonObject, String key) {
		boolean retValueBoolean = false;
		try {
			retValueBoolean = jsonObject.getBoolean(key);
		} catch (JSONException e) {

		}
		return retValueBoolean;
	}

	/**
	 * Returns -1 when the key is absent or the value cannot convert, so a stored -1 looks the same
	 * to callers.
	 */
	public static int getInt(JSONObject jsonObject, String key) {
		try {
			if (jsonObject.has(key)) {
				return jsonObject.getInt(key);
			}
		} catch (Exception e) {
			LogX.w("JsonUtil", "" + e.getMessage());
		}
		return -1;
	}

	public static long getLong(JSONObject jsonObject, String key) {
		try {
			if (jsonObject.has(key)) {
				return jsonObject.getLong(key);
			}
		} catch (Exception e) {
			LogX.w("JsonUtil", "" + e.getMessage());
		}
		return -1;
	}

	/**
	 * Turns each two-character backslash-n sequence into a real newline; an absent key gives an
	 * empty string.
	 */
	public static String getStringFormatted1(JSONObject jsonObject, String key) {
		try {
			if (jsonObject.has(key)) {
				String srcString = jsonObject.getString(key);
				String dstString = srcString;
				if (!TextUtils.isEmpty(srcString)) {
					dstString = srcString.replace("\\n", "\n");
				}
				return dstString;
			}
		} catch (Exception e) {
			LogX.w("JsonUtil", "" + e.getMessage());
		}
		return "";
	}

	/**
	 * Gives null both for a missing key and for text equal to null, so callers see a single case.
	 */
	public static String getStringFormatted2(JSONObject jsonObject, String key) {
		String retString = null;
		try {
			String srcString = jsonObject.getString(key);
			if (!TextUtils.equals(srcString, "null")) {
				retString = srcString;
			}
		} catch (JSONException e) {

		}
		return retString;
	}

}
