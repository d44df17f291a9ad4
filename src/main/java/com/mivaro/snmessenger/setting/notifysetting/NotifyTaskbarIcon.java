/*
 * Posts and removes one ongoing status-bar notification, and reports whether the app is hidden or
 * the screen is locked. addIcon builds a notification that cannot be swiped away and whose tap
 * reopens the given activity's intent. deleteIcon cancels it by the same ID. isMyselfBackground
 * treats the app as backgrounded when another package owns the top task or the keyguard is up.
 */
package com.mivaro.snmessenger.setting.notifysetting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

import java.util.List;

public class NotifyTaskbarIcon {
    /**
     * Used as the notify ID, the cancel ID and the PendingIntent request code, so posting again
     * replaces the earlier icon rather than adding a second one.
     */
    private static final int NOTIFICATION_ID_TSAKBAR_ICON = 84353;

    /**
     * 向status Taskbar添加一个图标
     */
    public static void addIcon(Activity activity) {
        final Context context = SnApp.getAppContext();
        final Resources resources = context.getResources();
        final String ns = Context.NOTIFICATION_SERVICE;
        String title = resources.getString(R.string.app_name);
        String content = resources.getString(R.string.app_running);
        NotificationManager notificationManager = (NotificationManager) SnApp.getApplication()
                .getSystemService(ns);
        Notification notification = new Notification(R.drawable.ic_notification, title,
                System.currentTimeMillis());
        // 往下拉可以找到,但是不能删除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // FLAG_ONGOING_EVENT 表示正在运行的事件
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent notificationIntent = activity.getIntent();
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so a tap
        // always uses the intent of the activity passed most recently.
        notification.contentIntent = PendingIntent.getActivity(SnApp.getApplication(),
                NOTIFICATION_ID_TSAKBAR_ICON, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(activity, title, content, notification.contentIntent);
        notificationManager.notify(NOTIFICATION_ID_TSAKBAR_ICON, notification);
    }

    /**
     * 删除status bar小图标
     */
    public static void deleteIcon() {
        final Context context = SnApp.getAppContext();
        final String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nManager = (NotificationManager) context.getSystemService(ns);
        nManager.cancel(NOTIFICATION_ID_TSAKBAR_ICON);
    }

    /**
     * 判断手机手否锁屏了
     */
    public static boolean isKeyguardOn() {
        Context context = SnApp.getAppContext();
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // True while the lock screen is showing or input is restricted.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 判断程序是否在后台运行,如果手机锁屏操作，也认为是后台运行
     */
    @SuppressWarnings("deprecation")
	public static boolean isMyselfBackground() {
        Context context = SnApp.getAppContext();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        // With no task information, the keyguard alone decides.
        if (rti == null || rti.isEmpty()) {
            return isKeyguardOn();
        }
        // A foreground app still counts as backgrounded when the screen is locked.
        boolean isBackground = !rti.get(0).topActivity.getPackageName()
                .equals(context.getPackageName());
        if (isBackground) {
            return isBackground;
        } else {
            return isKeyguardOn();
        }
    }
}
