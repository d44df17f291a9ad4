/*
 * Records one HTTP exchange for the statistics lists. The start time and network type are captured
 * on construction, and the caller fills in the URL, status, headers, length and error code as the
 * request completes. String fields start as empty strings, so unset values read as "" rather than
 * null.
 */
package com.mivaro.statistics.metrics;

import android.net.wifi.WifiManager;

import com.mivaro.statistics.tools.StatisticsTracker;

public final class HttpInfo {
    private long startTime;
    private long endTime;
    private String url = "";
    private String statusCode = "";
    private String responseHeader = "";
    private String contentLength = "";
    private String errorCode = "";
    private String networkType = "";
    private long duration;

    /**
     * Reads networkType from the tracker singleton and calls equals on it, so the tracker must
     * have a non-null networkType before any HttpInfo is made.
     */
    public HttpInfo() {
        startTime = System.currentTimeMillis();
        // On Wi-Fi the network type is the signal level from 0 to 4 as a string. Any other network
        // gets the tracker's signalStrength.
        if (StatisticsTracker.getInstance().networkType.equals("WIFI")) {
            WifiManager wifiManager = StatisticsTracker.getInstance().getWifiManager();
            networkType = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(),
                    5)
                    + "";
        } else {
            networkType = StatisticsTracker.signalStrength;
        }
    }

    public final String getNetworkType() {
        return networkType;
    }

    /**
     * Duration is the end time minus the construction time, and it stays 0 until this is called.
     * For a start of 1000 and an end of 1250, it becomes 250 ms.
     */
    public final void setEndTime(long time) {
        endTime = time;
        duration = endTime - startTime;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public final String getUrl() {
        return url;
    }

    public final void setResponseHeader(String rh) {
        responseHeader = rh;
    }

    public final String getStatusCode() {
        return statusCode;
    }

    public final void setContentLength(String l) {
        contentLength = l;
    }

    public final String getResponseHeader() {
        return responseHeader;
    }

    public final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public final String getContentLength() {
        return contentLength;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final long getStartTime() {
        return startTime;
    }
}
