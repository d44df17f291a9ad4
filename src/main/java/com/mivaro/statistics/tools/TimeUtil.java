/*
 * A new SimpleDateFormat per call keeps formatters unshared between threads; a 4-digit year, five
 * 2-digit fields and 3 millisecond digits make 17.
 */
package com.mivaro.statistics.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Record times, in the same 17-digit form as the HTTP samples (yyyyMMddHHmmssSSS).
 */
final class TimeUtil {
	private TimeUtil() {
	}

	static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	static String now() {
		return getCurrentTime();
	}
}
