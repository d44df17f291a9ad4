/*
 * Resets StopWatch to the device's wall-clock time; nothing here contacts a server.
 */
package com.mivaro.snmessenger.tools;

/**
 * The app's reference clock: each login (and each re-login of the keep-alive service) starts it
 * again from the device's current time, through {@link StopWatch}.
 */
public class TimeServer {

    public static void startService() {
        StopWatch.resetCurrentTimeMillis(System.currentTimeMillis());
    }
}
