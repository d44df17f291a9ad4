/*
 * Holds only final fields, a fixed lookup address and the Handler given at construction, so a task
 * cannot be retargeted.
 */
package com.mivaro.statistics.tools;

import android.os.Handler;

/**
 * One IP-location lookup: LocationThread asks url and reports to handler.
 */
final class LocationTask {
	/** IP-location service of the statistics back end: answers ret, country, province, city. */
	final String url = "http://apm.example/ipLocation.json";
	final Handler handler;

	LocationTask(Handler handler) {
		this.handler = handler;
	}
}
