/*
 * Static front for the statistics tracker: each public method forwards its arguments to the shared
 * StatisticsTracker instance, and the nested Build collects startup settings that start hands to
 * the tracker. setAppKey must come first, because only it creates the singleton whose constructor
 * fills mStatisticsService and mBuild. Every other static method dereferences mStatisticsService
 * and would throw NullPointerException before then. The usual order is setAppKey(key), the
 * optional Build setters, start(context), and then the lifecycle and record calls.
 */
package com.mivaro.statistics;

import android.content.Context;

import com.mivaro.statistics.tools.StatisticsTracker;

public class StatisticsProcessor {

    /**
     * Written once under the class lock and read without it; volatile makes the double-checked
     * creation in getInstance publish a fully built object.
     */
    private static volatile StatisticsProcessor statisticsProcessor;

    /**
     * Package-visible so Build.start can reach it; it is assigned by the private constructor, not
     * at class load.
     */
    static StatisticsTracker mStatisticsService;

    /**
     * The one Build returned by every setAppKey call, so later calls reuse and modify it.
     */
    private static Build mBuild;

    private StatisticsProcessor() {
        mStatisticsService = StatisticsTracker.getInstance();
        mBuild = new Build();
    }

    private static StatisticsProcessor getInstance() {
        if (statisticsProcessor == null) {
            synchronized (StatisticsProcessor.class) {
                if (statisticsProcessor == null) {
                    statisticsProcessor = new StatisticsProcessor();
                }
            }
        }
        return statisticsProcessor;
    }

    public static void onPause(Context context) {
        mStatisticsService.recordPageEnd(context, null);
    }

    public static void onPause(Context context, String name) {
        mStatisticsService.recordPageEnd(context, name);
    }

    public static void onResume(Context context) {
        mStatisticsService.startSession(context);
    }

    public static void onStop(Context context) {
        mStatisticsService.checkForeground(context);
    }

    /**
     * Passes the mode number straight to the tracker; stop below always sends mode 2.
     */
    public static void sendInfo(int i) {
        mStatisticsService.onSessionModeChange(i);
    }

    /**
     * getInstance is called only for its side effect of building the singleton on first use.
     */
    public static Build setAppKey(String key) {
        getInstance();
        return mBuild.setAppKey(key);
    }

    public static void setCellPhoneType(String type) {
        mStatisticsService.setCellPhoneType(type);
    }

    public static void setCustomData(String key, String value, Object tag) {
        mStatisticsService.recordCustomData(key, value, tag);
    }

    public static void setCustomEvent(String eventId, String eventName, String eventInfo) {
        mStatisticsService.recordCustomEvent(eventId, eventName, eventInfo);
    }

    public static void setExitTime(Context context, String time) {
        mStatisticsService.recordUseInfo(time);
    }

    public static void setLocation(String provinceId, String provinceName, String eparchyCode,
        String eparchyName, String longitude, String latitude) {
        mStatisticsService
            .setLocation(provinceId, provinceName, eparchyCode, eparchyName, longitude, latitude);
    }

    public static void setLoginName(String loginName) {
        mStatisticsService.setLoginName(loginName);
    }

    public static void setLogout() {
        mStatisticsService.setLogout();
    }

    public static void setMembershipNumber(String membershipNumber) {
        mStatisticsService.setMsNumber(membershipNumber);
    }

    public static void setNoResUrlSamplingRate(int rate) {
        mStatisticsService.setHttpSampleRate(rate);
    }

    public static void setOrder(String orderId, String orderInfo) {
        mStatisticsService.recordOrder(orderId, orderInfo);
    }

    public static void setPerfData(String usingTime, String usingMemory, String tid,
        String screen, String freeMemory) {
        mStatisticsService
            .recordPerformance(usingTime, usingMemory, tid, screen, freeMemory);
    }

    public static void setPreviousVersionName(String name) {
        mStatisticsService.setPreviousVersion(name);
    }

    public static void setRegistr(String registr) {
        mStatisticsService.recordRegister(registr);
    }

    public static void setResUrlSamplingRate(int rate) {
        mStatisticsService.setHttpErrorSampleRate(rate);
    }

    public static void setSearch(String searchId, String searchName, String searchInfo) {
        mStatisticsService.recordSearch(searchId, searchName, searchInfo);
    }

    public static void setSessionID(String sessionId) {
        mStatisticsService.setSessionId(sessionId);
    }

    public static void setUrlsitOrprd(int type) {
        mStatisticsService.setUrlType(type);
    }

    public static void stop(Context context) {
        mStatisticsService.onSessionModeChange(2);
    }

    /**
     * Each setter returns the same instance for chaining; nothing reaches the tracker until start.
     */
    public static class Build {

        private String appKey;
        private String channel;
        private boolean isDebug;
        /** 是否启用获取本地位置地理信息 */
        private boolean isEnableLocation = true;

        public Build enableDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public Build enableLocation(boolean location) {
            isEnableLocation = location;
            return this;
        }

        public Build setAppKey(String key) {
            this.appKey = key;
            return this;
        }

        public Build setChannel(String ch) {
            this.channel = ch;
            return this;
        }

        /**
         * Initializes the tracker with the location flag and the application context, then sets
         * the key. A null key ends in a RuntimeException. The channel is forwarded only when set,
         * and the debug flag is applied last as a static tracker setting.
         */
        public void start(Context context) {
            StatisticsProcessor.mStatisticsService.init(isEnableLocation, context.getApplicationContext());
            StatisticsProcessor.mStatisticsService.setAppKey(appKey);
            if (appKey == null) {
                throw new RuntimeException("appkey can not be empty!!");
            }
            if (channel != null) {
                StatisticsProcessor.mStatisticsService.setChannel(channel);
            }
            StatisticsTracker.setDebugEnabled(isDebug);
        }

    }

}
