/*
 * Mutable holder for one sample built by the performance monitor thread, which sets every field
 * before adding the record to the tracker's run data list. Fields are plain, unsynchronized floats
 * and strings with no validation.
 */
package com.mivaro.statistics.tools;

public final class PerformanceRecord {
	private float cpuRate;
	private float memRate;
	private float netRate;
	private String time;
	private String info;
	final StatisticsTracker manager;

	public PerformanceRecord(StatisticsTracker csutil) {
		manager = csutil;
	}

	public final float getCpuRate() {
		return cpuRate;
	}

	public final void setCpuRate(float f) {
		cpuRate = f;
	}

	public final void setTime(String s) {
		time = s;
	}

	public final float getMemRate() {
		return memRate;
	}

	public final void setInfo(String s) {
		info = s;
	}

	public final void setMemRate(float f) {
		memRate = f;
	}

	public final String getInfo() {
		return info;
	}

	public final void setNetRate(float f) {
		netRate = f;
	}

	public final float getNetRate() {
		return netRate;
	}
}
