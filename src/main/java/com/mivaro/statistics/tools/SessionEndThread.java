/*
 * Runs the tracker's uploadAll on a new thread, so whoever starts it does not wait for the upload.
 */
package com.mivaro.statistics.tools;

/**
 * Uploads everything collected so far when the session mode changes.
 */
final class SessionEndThread extends Thread {
	final StatisticsTracker manager;

	SessionEndThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		manager.uploadAll();
	}
}
