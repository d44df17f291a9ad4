/*
 * Builds one CSV record per call, quoting each of the 21 fields in the same order as the header
 * row returned by genTitle. Many fields are left empty. Device brand and model, OS release and app
 * version are cached in static fields, and the event ID, request ID and sequence columns come from
 * a shared static elapsed-time value that is read before it is advanced. The user number is the
 * only per-instance state.
 */
package com.mivaro.snmessenger.log;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mivaro.snmessenger.tools.GlobalTool;

import java.text.SimpleDateFormat;

/**
 * 写log到文件，生成CSV格式的日志记录
 * eventId,eventType,requestId,eventTime,funName,userNum,sessionId,userIp,hostName,hostIp,serverName,serverPort,threadId,testFlag,version,eventSequence,exceptionMessage,exceptionName,exceptionStacktrace,errorCode,bizzContext
 */
public final class Log2File {

    /**
     * 日志产生时间序列
     */
    private static long eventSequence = SystemClock.elapsedRealtime();
    /**
     * 到日
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat(
            "yyyyMMdd");
    /**
     * eventTime
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * 文件内容打印列头
     */
    private static final String title = "\"eventId\",\"eventType\",\"requestId\","
            + "\"eventTime\",\"funName\",\"userNum\",\"sessionId\","
            + "\"userIp\",\"hostName\",\"hostIp\",\"serverName\",\"serverPort\","
            + "\"threadId\",\"testFlag\",\"version\",\"eventSequence\","
            + "\"exceptionMessage\",\"exceptionName\",\"exceptionStacktrace\","
            + "\"errorCode\",\"bizzContext\"";

    /**
     * 当天
     */
    private static String day = dayFormat
            .format(System.currentTimeMillis());
    /**
     * Filled on first use from Build fields and reused for every later record.
     */
    private static String hostName;
    private static String serverName;
    private static String version;

    /**
     * 返回文件内容打印列头
     *
     * @return
     */
    public static String genTitle() {
        // Same column order as genRecord; a change to either must be made in both.
        return title;
    }

    private static String getBizzContext() {
        return "";
    }

    private static String getErrorCode() {
        return "";
    }

    /**
     * eventId:格式为 yyyyMMdd-日志产生时间序列，与requestId相同
     *
     * @return 事件ID
     */
    private static String getEventId() {
        // day is formatted once when the class loads and is not refreshed, so records keep that
        // date prefix after midnight.
        return day + "-" + eventSequence;
    }

    /**
     * 返回当前的日志产生时间序列，并更新为当前时间
     *
     * @return 事件序列
     */
    private static long getEventSequence() {
        // Returns the value for the current record and stores the current elapsedRealtime for the
        // next one; e.g. if the field holds 5000 and the clock reads 7300, this record shows 5000
        // and the next record shows 7300.
        long ms = eventSequence;
        eventSequence = SystemClock.elapsedRealtime();
        return ms;
    }

    /**
     * 事件时间
     *
     * @return 事件时间
     */
    private static String getEventTime() {
        // Wall-clock time, unlike eventSequence, which counts milliseconds since boot.
        return timeFormat.format(Long.valueOf(System.currentTimeMillis()));
    }

    private static String getExceptionName() {
        return "";
    }

    private static String getExceptionStacktrace() {
        return "";
    }

    private static String getFunName() {
        return "";
    }

    private static String getHostIp() {
        return "";
    }

    private static String getHostName() {
        if (null == hostName) {
            hostName = Build.BRAND + " " + Build.MODEL;
        }
        return hostName;
    }

    /**
     * requestId 格式：yyyyMMdd-日志产生时间序列
     *
     * @return requestId
     */
    private static String getRequestId() {
        // Same value as eventId, since both read eventSequence before it is advanced.
        return day + "-" + eventSequence;
    }

    private static String getServerName() {
        if (null == serverName) {
            serverName = "Android " + Build.VERSION.RELEASE;
        }
        return serverName;
    }

    private static String getServerPort() {
        return "";
    }

    private static String getSessionId() {
        return "";
    }

    private static String getTestFlag() {
        return "";
    }

    private static String getThreadId() {
        return "";
    }

    private static String getUserIp() {
        return "";
    }

    /**
     * 手机应用版本号
     *
     * @return 版本号
     */
    private static String getVersion() {
        // Queried again while empty, so an empty lookup is retried on the next record.
        if (TextUtils.isEmpty(version)) {
            version = GlobalTool.getCurrentVersionName();
        }
        return version;
    }

    /**
     * @param userNumber 用户号码
     */
    public Log2File(String userNumber) {
        super();
        this.userNum = userNumber;
    }

    /**
     * 用户号码
     */
    private final String userNum;

    /**
     * 组织某条日志记录，以便写入日志文件
     *
     * @param strEventType     事件类别
     * @param exceptionMessage 错误信息
     * @return 日志记录
     */
    public final String genRecord(String strEventType, String exceptionMessage) {
        StringBuffer stringBuilder = new StringBuffer();
        // Order matters: getEventId and getRequestId read eventSequence before getEventSequence
        // advances it further down, so eventId, requestId and the eventSequence column all carry
        // the same number; values are wrapped in quotes as given, so a null argument appears as
        // "null".
        stringBuilder
                .append("\"" + getEventId() + "\",")
                .append("\"" + strEventType + "\",")  // eventType:事件类别
                .append("\"" + getRequestId() + "\",")
                .append("\"" + getEventTime() + "\",")
                .append("\"" + getFunName() + "\",")
                .append("\"" + userNum + "\",")
                .append("\"" + getSessionId() + "\",")
                .append("\"" + getUserIp() + "\",")
                .append("\"" + getHostName() + "\",")
                .append("\"" + getHostIp() + "\",")
                .append("\"" + getServerName() + "\",")
                .append("\"" + getServerPort() + "\",")
                .append("\"" + getThreadId() + "\",")
                .append("\"" + getTestFlag() + "\",")
                .append("\"" + getVersion() + "\",")
                .append("\"" + getEventSequence() + "\",")
                .append("\"" + exceptionMessage + "\",")
                .append("\"" + getExceptionName() + "\",")
                .append("\"" + getExceptionStacktrace() + "\",")
                .append("\"" + getErrorCode() + "\",")
                .append("\"" + getBizzContext() + "\"");
        return stringBuilder.toString();
    }

}
