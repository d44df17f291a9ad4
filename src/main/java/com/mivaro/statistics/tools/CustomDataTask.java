package com.mivaro.statistics.tools;

final class CustomDataTask implements Runnable {
	final StatisticsTracker manager;

	CustomDataTask(StatisticsTracker statisticstracker) {
		super();
		manager = statisticstracker;
	}

	@Override
	public final void run() {
		// Skips sending unless the network is up and dnsCount is positive.
		if (manager.isNetworkConnected() && manager.dnsCount > 0) {
			
			String s = manager.prefStore.getValue("url");
			String s1 = manager.prefStore.getValue("custom_data");

			String s2 = manager.buildSysInfo();
			String s3 = manager.httpSender.sendCustom(s2, s1, s).trim();

			if (s3.equals("true") || s3.equals("true\n")) {
				StatisticsTracker.resetDnsCount(manager);
				StatisticsTracker.resetCustomCount(manager);
				// Stored custom data is removed only after the server answers true. Otherwise it
				// stays for the next run.
				manager.prefStore.removeKey("custom_data");
			}
		}
	}
}
