/*
 * Sampling loop that runs while manager.running is true. It reads CPU counters and memory figures,
 * sleeps 60 seconds, reads the counters again and stores the deltas in a PerformanceRecord that is
 * appended to the static runDataList. After each stored sample it calls onSessionModeChange(1)
 * when the queued HTTP info, perfCount or customCount go past 100.
 */
package com.mivaro.statistics.tools;

import android.util.Log;

/**
 * 每60秒监控一次系统性能
 */
final class PerformanceMonitorThread extends Thread {
	final StatisticsTracker manager;
	
	private PerformanceMonitorThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	PerformanceMonitorThread(StatisticsTracker tracker, byte unused) {
		this(tracker);
	}

	@Override
	public final void run() {
		do {
			if (!manager.running) {
				break;
			}
			try {
				String time = (new StringBuilder(String.valueOf(System.currentTimeMillis())))
						.toString();
				float memusage1 = StatisticsTracker.readCpuTime();
				float memusage2 = StatisticsTracker.readProcessCpuTime();
				StatisticsTracker.readMemoryInfo(manager, manager.context);
				// These calls refresh the tracker's totalMemory and totalPss, which are copied
				// into the record after the sleep.
				StatisticsTracker.readPss(manager);
				Thread.sleep(60000L);
				float memusage1_1 = StatisticsTracker.readCpuTime();
				float memusage2_1 = StatisticsTracker.readProcessCpuTime();
				// The process delta as a percentage of the total delta; e.g. 30 ticks out of 600
				// give 5. A zero total delta gives NaN or Infinity, not an exception.
				float memUsed = (100F * (memusage2_1 - memusage2))
						/ (memusage1_1 - memusage1);
				PerformanceRecord performancedata = new PerformanceRecord(
						manager);
				performancedata.setTime(time);
				performancedata.setMemRate(memUsed);
				performancedata.setNetRate(manager.totalPss);
				performancedata.setInfo(manager.totalMemory);
				performancedata
						.setCpuRate((100F * (memusage1_1 - memusage1)) / 60000F);
				// running is checked again after the sleep, so a stop during the wait drops the
				// sample and ends the loop.
				if (manager.running) {
					StatisticsTracker.runDataList.add(performancedata);
					int httpInfoCount;
					int rHttpInfoCount;
					// Each list's size is read while holding that list's own monitor.
					synchronized (SNInstrumentation.mHttpInfoList) {
						httpInfoCount = SNInstrumentation.mHttpInfoList.size();
					}
					synchronized (SNInstrumentation.mRHttpInfoList) {
						rHttpInfoCount = SNInstrumentation.mRHttpInfoList.size();
					}

					if (httpInfoCount + rHttpInfoCount > 100 || manager.perfCount > 100
							|| manager.customCount > 100)
						manager.onSessionModeChange(1);
					continue;
				}
			} catch (InterruptedException e) {
				Log.e("--InterruptedException--", "InterruptedException");
				continue;
			}
			break;
		} while (true);
	}
}
