package com.mivaro.statistics;

import android.content.Context;

import com.mivaro.statistics.tools.StatisticsTracker;

/**
 * Settings collected after setAppKey and applied once by start.
 */
public class StatisticsProcessor$Build {

    private String appKey;
    private String channel;
    private boolean isDebug;
    /** 是否启用获取本地位置地理信息 */
    private boolean isEnableLocation = true;

    public StatisticsProcessor$Build enableDebug(boolean debug) {
        this.isDebug = debug;
        return this;
    }

    public StatisticsProcessor$Build enableLocation(boolean location) {
        isEnableLocation = location;
        return this;
    }

    public StatisticsProcessor$Build setAppKey(String key) {
        this.appKey = key;
        return this;
    }

    public StatisticsProcessor$Build setChannel(String ch) {
        this.channel = ch;
        return this;
    }

    /**
     * Hands the application context to the tracker, not the one passed in.
     */
    public void start(Context context) {
        StatisticsProcessor.mStatisticsService.init(isEnableLocation, context.getApplicationContext());
        StatisticsProcessor.mStatisticsService.setAppKey(appKey);
        // A null app key ends startup with a RuntimeException. By then init has already run, and
        // the channel and debug flag are left unset.
        if (appKey == null) {
            throw new RuntimeException("appkey can not be empty!!");
        }
        // With no channel set, the tracker keeps whatever channel it already had.
        if (channel != null) {
            StatisticsProcessor.mStatisticsService.setChannel(channel);
        }
        StatisticsTracker.setDebugEnabled(isDebug);
    }

}
