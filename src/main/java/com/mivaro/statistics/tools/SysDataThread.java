/*
 * One-shot thread that builds the tracker's system info, sends it as a sample to serverUrl and
 * logs the reply; it does no retry or queueing.
 */
package com.mivaro.statistics.tools;

final class SysDataThread extends Thread {
	final StatisticsTracker manager;

	SysDataThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		String sysInfo = manager.buildSysInfo();
		String response = manager.httpSender.sendSample(sysInfo, manager.serverUrl);
		DebugLog.logMessage((new StringBuilder("appstart...sys_data")).append(
				response).toString());
	}
}
