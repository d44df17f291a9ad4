/*
 * Static helpers for leaving the app: clearing its notifications, exiting, logging out and sending
 * the app to the background. logout tears the session down in a set order: it stops the
 * function-flag and friend-circle timers, drops the XMPP connection and unbinds the service, then
 * removes the stored password, the "PassportCookie" cookie store and the "exmpp_accountinfo"
 * preferences, clears notifications and halts the IM engine. Open activities are finished only
 * when the caller asks for it.
 */
package com.mivaro.snmessenger;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.mivaro.imengine.PersistentCookieStore;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.util.LogX;

public final class IMSystem {
    /**
     * 操作元素的标签
     */
    private static final String TAG = IMSystem.class.getSimpleName();

    /**
     * Only static members are used, so no instance is ever created.
     */
    private IMSystem() {
    }

    /**
     * 清除所有通知
     */
    public static void clearNotifications() {
        // cancelAll removes every notification this app has posted, including chat and task-bar
        // notifications.
        final NotificationManager notificationManager = (NotificationManager) SnApp.getApplication().getSystemService(
                Activity.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 退出程序
     */
    public static void exit() {
        // The service is told about the exit, and the friend-info download queue is emptied,
        // before the application object exits.
        SNDamenService.onMenuExit();
        // 清空需下载的好友信息
        DownLoadStrangerInfo.clear();
        SnApp.getApplication().exit();
    }

    /**
     * 
     * 功能描述：<br/>
     * 退出登录
     * 
     */
    public static void logout(boolean isNeedFinish) {
        // 停止获取功能标志的定时器
        FunctionManager.getInstance().stopGetFunctionsFlagRepeatedTimer();
        // 停止检查朋友圈新动态的定时器
        DynamicManager.stopPullDynamicItemsRepeatedTimer();
        // 断开XMPP连接
        SnApp.disconnectXmppConnection();
        // 解绑服务
        SnApp.getApplication().myonServiceDisconnected();
        // 移除存储在SharedPreferences "userInfo" 中的用户密码
        final SharedPreferences preferences = SnApp.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = preferences.edit();
        // 移除
        editor.remove("userPassword");
        // 提交修改
        editor.apply();
        // CookieStore
        new PersistentCookieStore(SnApp.getAppContext(), "PassportCookie").clear();
        // 清除SharedPreferences
        SnApp.getAppContext().getSharedPreferences("exmpp_accountinfo",
                Context.MODE_PRIVATE).edit().clear().apply();
        // 清除通知
        clearNotifications();
        // 释放信息
        SnApp.haltIMEngine();

        // When false, the session is torn down but the current screens stay open, so the caller
        // must decide where to go next.
        if (isNeedFinish) {
            SnApp.getApplication().finishSomeActivityOnLogout();
        }
    }

    /**
     * 
     * 功能描述：<br/>
     * 退出程序，后台运行
     * 
     */
    public static void runAppInBackground(Activity act) {
        try {
            // resolveActivity returns null when no home activity matches, and reading activityInfo
            // then throws; the outer catch turns that into the fallback below.
            final ActivityInfo home = act.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0).activityInfo;
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Targets the resolved home activity explicitly, so the home screen comes to the front
            // and this app keeps running behind it.
            intent.setComponent(new ComponentName(home.packageName, home.name));
            // Starting from a possibly finishing activity into another app's task needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                act.startActivity(intent);
            } catch (Exception e) {
                // A failed launch is only logged; this path has no second attempt.
                LogX.e(TAG, e.toString());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            // Fallback: a plain MAIN/LAUNCHER intent with no component, left for the system to
            // resolve.
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                act.startActivity(intent);
            } catch (Exception e1) {
                LogX.e(TAG, e1.toString());
            }
        }
    }
}
