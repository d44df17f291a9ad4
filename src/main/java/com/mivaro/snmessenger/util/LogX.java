/*
 * Wraps android.util.Log with overloads that accept any object as a tag, using its simple class
 * name. Error messages and business events are also forwarded to StatisticsProcessor. Error-level
 * calls with a non-null message pass it to customError, which attaches the stored user name. Each
 * customLog4 method builds a map of named fields and hands it to custom under its own tag.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.statistics.StatisticsProcessor;

import java.util.Calendar;
import java.util.HashMap;

public final class LogX {

	private static final String TYPE_INF = "info";
	private static final String TYPE_ERR = "error";

	private static final String TYPE_BIZ = "biz";

	private static final String TAG = "LogX";
	/**
	 * Fixed at true, so isLoggable always returns true.
	 */
	private static final boolean DEBUG = true;

	public static final int TYPE_XMPP = 0;
	public static final int TYPE_HTTP = 1;

	/**
	 * Milliseconds an operation must take before customLog4ExecTime reports it; the limit is
	 * picked by ExecutionTimeStatisticType.
	 */
	public static final int EXECUTION_TIME_STATISTICS_THRESHOLD_FOR_UI = 1000;
	public static final int EXECUTION_TIME_STATISTICS_THRESHOLD_FOR_DB = 2000;

	public static enum ExecutionTimeStatisticType {
		UI, DB
	}

	public static boolean isLoggable() {
		return DEBUG;
	}

	public static void d(Object objTag, Object objMsg) {
		if (objMsg != null) {
			Log.d(getPureClassName(objTag), objMsg.toString());
		} else {
			Log.d(getPureClassName(objTag), "null");
		}
	}

	public static void d(Object objTag, String msg) {
		Log.d(getPureClassName(objTag), msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	/**
	 * Only the error overloads report to statistics; a null message is logged as the text null and
	 * is not reported.
	 */
	public static void e(Object objTag, Object objMsg) {
		if (objMsg != null) {
			Log.e(getPureClassName(objTag), objMsg.toString());
			customError(String.valueOf(objMsg));
		} else {
			Log.e(getPureClassName(objTag), "null");
		}
	}

	public static void e(Object objTag, String msg) {
		if (msg != null) {
			Log.e(getPureClassName(objTag), msg);
			customError(msg);
		} else {
			Log.e(getPureClassName(objTag), "null");
		}
	}

	/**
	 * Unlike the other error overloads, a null message here logs nothing at all.
	 */
	public static void e(String msg) {
		if (msg != null) {
			Log.e(TAG, msg);
		} else {
			return;
		}
		customError(msg);
	}

	public static void e(String tag, String msg) {
		if (msg != null) {
			Log.e(tag, msg);
			customError(msg);
		} else {
			Log.e(tag, "null");
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (msg != null) {
			Log.e(tag, msg, tr);
			customError(msg);
		} else {
			Log.e(tag, "null");
		}
	}

	public static void i(Object objTag, Object objMsg) {
		if (objMsg != null) {
			Log.i(getPureClassName(objTag), objMsg.toString());
		} else {
			Log.i(getPureClassName(objTag), "null");
		}
	}

	public static void i(Object objTag, String msg) {
		Log.i(getPureClassName(objTag), msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(Object objTag, Object objMsg) {
		if (objMsg != null) {
			Log.w(getPureClassName(objTag), objMsg.toString());
		} else {
			Log.w(getPureClassName(objTag), "null");
		}
	}

	public static void w(Object objTag, String msg) {
		Log.w(getPureClassName(objTag), msg);
	}

	public static void w(String msg0) {
		Log.w(TAG, msg0);
	}

	/**
	 * objTag must not be null, since getClass is called on it. A String tag is used as given. Any
	 * other object yields the text after the last dot, so com.example.Foo gives Foo, and a nested
	 * class keeps its Outer$Inner form.
	 */
	private static String getPureClassName(Object objTag) {
		String fullClassName = objTag.getClass().getName();
		String className = fullClassName;
		if ("java.lang.String".equals(fullClassName)) {
			className = objTag.toString();
		} else {
			int lastDotIndex = fullClassName.lastIndexOf('.');
			if (lastDotIndex > 0) {
				className = fullClassName.substring(lastDotIndex + 1);
			}
		}
		return className;
	}

	// 根据userName设置到服务器端，以区分用户
	private static void customError(String errorMessage) {
		SharedPreferences shared = SnApp.getAppContext()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The "" + userName concatenation turns a missing name into the text null rather than a
		// null value.
		String userName = shared.getString("userName", null);
		HashMap<String, Object> customData = new HashMap<String, Object>();
		customData.put("SN", "" + userName);
		customData.put("Error", "" + errorMessage);
		if (!customData.isEmpty()) {
			StatisticsProcessor.setCustomData(TYPE_ERR, "Error", customData);
		}
	}

	private static void custom(String bizTag, HashMap<String, Object> bizData) {
		// A null or empty map is dropped without reaching StatisticsProcessor.
		if (bizData != null && !bizData.isEmpty()) {
			StatisticsProcessor.setCustomData(TYPE_BIZ, "" + bizTag, bizData);
		}
	}

	/**
	 * HttpTrafficStatistics.put calls this with the latest increment, not the running total.
	 */
	public static void customLog4Traffic(String userName, String key, long value) {
		Log.d("TrafficLog", "key=" + key + ", value=" + value);
		HashMap<String, Object> bizData = new HashMap<String, Object>();
		bizData.put("SN", "" + userName);
		bizData.put("key", key);
		bizData.put("value", value);
		custom("TrafficLog", bizData);
	}

	public static void customLog4ExecTime(String function, long executionTime,
			ExecutionTimeStatisticType statisticType) {

		// For UI the limit is 1000 ms and for DB it is 2000 ms, so an execution of 1500 ms is
		// reported for UI but ignored for DB.
		if (executionTime >= (ExecutionTimeStatisticType.UI == statisticType ? EXECUTION_TIME_STATISTICS_THRESHOLD_FOR_UI
				: EXECUTION_TIME_STATISTICS_THRESHOLD_FOR_DB)) {

			Log.d("ExecTime", new StringBuilder(function)
					.append(" --- execution time is ").append(executionTime)
					.append("ms").toString());

			HashMap<String, Object> bizData = new HashMap<String, Object>();
			// Unlike the other methods, the login name is stored without string concatenation, so
			// a null name stays null.
			bizData.put("SN", UserUtils.currentLoginName());
			bizData.put("Function", function);
			bizData.put("Duration", executionTime);
			custom("ExecTime", bizData);

		}

	}

	public static void customLog4SAL(boolean isUpload, String userName,
			String url, long size, long beginTime, long endTime, int statusCode) {
		String bizTag = isUpload ? "FileUpload" : "FileDownLoad";
		Log.d(bizTag, "Url="+url+", FileSize="+size+", StatusCode="+statusCode);
		HashMap<String, Object> bizData = new HashMap<String, Object>();
		bizData.put("SN", "" + userName);
		bizData.put("Url", "" + url);
		bizData.put("FileSize", size);
		// Begin and end times are stored as Calendar objects in the default time zone, and
		// Duration is their millisecond difference.
		Calendar beginCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		beginCalendar.setTimeInMillis(beginTime);
		endCalendar.setTimeInMillis(endTime);
		bizData.put("BeginTime", beginCalendar);
		bizData.put("EndTime", endCalendar);
		bizData.put("Duration", endTime - beginTime);
		bizData.put("StatusCode", statusCode);
		custom(bizTag, bizData);
	}

	public static void customLog4Login(String userName, long beginTime,
			long duration, int statusCodeType, int statusCode) {
		Log.d("Login", "Duration="+duration+", StatusCodeType="+statusCodeType+", StatusCode="+statusCode);
		HashMap<String, Object> bizData = new HashMap<String, Object>();
		bizData.put("SN", "" + userName);
		// Only the start is stored as a Calendar; duration is passed through as given.
		Calendar beginLoginCalendar = Calendar.getInstance();
		beginLoginCalendar.setTimeInMillis(beginTime);
		bizData.put("BeginTime", beginLoginCalendar);
		bizData.put("Duration", duration);
		bizData.put("StatusCodeType", statusCodeType);
		bizData.put("StatusCode", statusCode);
		custom("Login", bizData);
	}
}
