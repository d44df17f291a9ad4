/*
 * Runnable that runs only when the tracker reports a network connection and a positive dnsCount.
 * It sends the tracker's system info and the stored "custom_data" preference to the stored "url".
 * On a "true" reply it resets both counters and deletes the stored custom data, so a refused send
 * leaves the data in place for a later run.
 */
package com.mivaro.statistics.tools;

final class CustomDataTask implements Runnable {
	final StatisticsTracker manager;

	CustomDataTask(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		if (manager.isNetworkConnected() && manager.dnsCount > 0) {
			
			String url = manager.prefStore.getValue("url");
			String customData = manager.prefStore.getValue("custom_data");

			String sysInfo = manager.buildSysInfo();
			String response = manager.httpSender.sendCustom(sysInfo, customData, url).trim();

			if (response.equals("true") || response.equals("true\n")) {
				StatisticsTracker.resetDnsCount(manager);
				StatisticsTracker.resetCustomCount(manager);
				manager.prefStore.removeKey("custom_data");
			}
		}
	}
}
