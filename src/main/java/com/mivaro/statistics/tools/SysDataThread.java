package com.mivaro.statistics.tools;

final class SysDataThread extends Thread {
	final StatisticsTracker manager;

	SysDataThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		String s = manager.buildSysInfo();
		// One attempt; the response is only logged, with no retry or queueing.
		String s1 = manager.httpSender.sendSample(s, manager.serverUrl);
		DebugLog.logMessage((new StringBuilder("appstart...sys_data")).append(
				s1).toString());
	}
}
