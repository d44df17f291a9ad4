/*
 * Keeps a static pair of wall-clock and elapsed-realtime values, set once when the class loads;
 * currentTimeMillis just returns the system wall clock.
 */
package com.mivaro.snmessenger.tools;

import android.os.SystemClock;

public class StopWatch {
	private static long gCurrentTimeMillis = 0;
	private static long gCpuTime = 0;
	
	static
	{
		resetCurrentTimeMillis(System.currentTimeMillis());
	}
	
	public static long currentTimeMillis() 
	{
		return System.currentTimeMillis();
	}
	
	//始终返回 1
	public static int resetCurrentTimeMillis(long endCurrentTimeMillis) 
	{
		// Records the elapsed realtime at the moment the given wall-clock value is stored.
		gCpuTime = SystemClock.elapsedRealtime();
		gCurrentTimeMillis = endCurrentTimeMillis;
		return 1;
	}
}
