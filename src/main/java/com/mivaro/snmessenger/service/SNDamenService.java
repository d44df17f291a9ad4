/*
 * Keeps the app's background work alive: when created it starts a background login, a reconnect
 * check, the time service and repeating alarms that restart this service every minute and run
 * ServerPingService every two minutes. A persisted menu-exit flag, cached in a static field, and
 * the application's shutdown flag decide whether each lifecycle callback carries on or quits.
 * onAppStart clears the flag and starts the service; onMenuExit sets it and cancels the alarms, so
 * a later onDestroy does not bring the service back. The static instance reference lets exit()
 * stop the running service from anywhere.
 */
package com.mivaro.snmessenger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.SysApplication;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.receiver.NetworkStateReceiver;
import com.mivaro.snmessenger.tools.TimeServer;
import com.mivaro.snmessenger.util.LogX;

/**
 *
 * 常驻守护服务<br/>
 *
 */
public class SNDamenService extends Service {

    private static final String TAG = "SNDamenService";
    private static final String MENU_EXIT_NAME = "MENU_EXIT";
    private static final String MENU_EXIT_KEY = "EXIT_INFO";

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive;
     * exit() relies on it.
     */
    private static SNDamenService service = null;
    /**
     * True when onCreate found the app shut down or in menu-exit mode; it blocks the foreground
     * promotion in onStartCommand and makes the service non-sticky.
     */
    private boolean mQuitMode = false;
    /**
     * Guards the foreground promotion so it runs once per instance, on the first start command.
     */
    private boolean mSetStrong = false;
    /**
     * The alarm PendingIntents are static so alertEngineOff can cancel them without an instance; a
     * null field means no alarm of that kind is known to be armed.
     */
    private static PendingIntent mAlarmSender = null;
    private static PendingIntent mAlarmServerPing = null;
    private static PendingIntent mAlarmBannerChecker = null;

    /**
     * Cached menu-exit flag; null means it has not been read from SharedPreferences yet, which
     * isMenuExitMode does on first call.
     */
    private static Boolean mExitMode = null;

    public SNDamenService() {
        super();
    }

    /**
     * Each cancel has its own try block, so a failure on one alarm does not leave the others
     * armed.
     */
    public static void alertEngineOff() {
        // 取消定时
        AlarmManager am = (AlarmManager)(SnApp.getApplication().getApplicationContext()).getSystemService(Context.ALARM_SERVICE);
        if (mAlarmSender != null) {
            try {
                am.cancel(mAlarmSender);
                mAlarmSender = null;
            } catch (Exception e) {
                LogX.e(TAG, "", e);
            }
        }

        if (mAlarmServerPing != null) {
            try {
                am.cancel(mAlarmServerPing);
                mAlarmServerPing = null;
            } catch (Exception e) {
                LogX.e(TAG, "", e);
            }
        }

        if (mAlarmBannerChecker != null) {
            try {
                am.cancel(mAlarmBannerChecker);
                mAlarmBannerChecker = null;
            } catch (Exception e) {
                LogX.e(TAG, "", e);
            }
        }
    }

    /**
     * Cancels any previous PendingIntent before re-arming, so repeated calls do not stack alarms.
     * ELAPSED_REALTIME_WAKEUP with a first trigger of now fires at once and wakes the device; the
     * periods are 60 × 1 × 1000 = 60000 ms for this service and 60 × 2 × 1000 = 120000 ms for
     * ServerPingService.
     */
    public static void alertEngineOn() {
        Context context = SnApp.getApplication().getApplicationContext();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 定时唤醒service
        try {
            if (mAlarmSender != null) {
                am.cancel(mAlarmSender);
            }
            Intent alarmIntent = new Intent(context, SNDamenService.class);
            // Each firing calls startService on this class, which runs onStartCommand on a live
            // instance or creates a new one through onCreate.
            mAlarmSender = PendingIntent.getService(context, 0, alarmIntent, 0);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    60 * 1* 1000, // 每一分钟唤醒一次
                    mAlarmSender);
        } catch (Exception e) {
            LogX.e(TAG, "", e);
        }

        // 定时轮巡服务端连接
        try {
            Intent serverIntent = new Intent("com.mivaro.saas.snmessenger.intent.action.PING_SERVICE");
            serverIntent = serverIntent.setClass(context, ServerPingService.class);
            if (mAlarmServerPing != null) {
                am.cancel(mAlarmServerPing);
            }
            Intent alarmIntent = new Intent(context, ServerPingService.class);
            mAlarmServerPing = PendingIntent.getService(context, 0, alarmIntent, 0);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    60 * 2 * 1000,
                    mAlarmServerPing);
        } catch (Exception e) {
            LogX.e(TAG, "", e);
        }
    }

    /**
     * Only stops the service; unless the app shutdown flag or menu-exit mode is set first,
     * onDestroy starts it again.
     */
    public static void exit() {
        if (service != null) {
            service.stopSelf();
        }
    }

    // 是否是菜单退出模式
    public static boolean isMenuExitMode() {
        // A missing preference reads as false, meaning normal mode.
        if (mExitMode == null) {
            SharedPreferences sharedPreferences = SnApp.getApplication().getSharedPreferences(MENU_EXIT_NAME, MODE_PRIVATE);
            mExitMode = sharedPreferences.getBoolean(MENU_EXIT_KEY, false);
        }

        return mExitMode;
    }

    /**
     * Persists normal mode and updates the cache before starting the service, so the new
     * instance's onCreate does not take the quit path.
     */
    public static void onAppStart() {
        SysApplication appCxt = SnApp.getApplication();

        // 保存模式
        SharedPreferences sharedPreferences = appCxt.getSharedPreferences(MENU_EXIT_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MENU_EXIT_KEY, false);
        // apply writes asynchronously; setting mExitMode directly keeps isMenuExitMode correct
        // before the write reaches disk.
        editor.apply();
        mExitMode = false;

        if (!SnApp.isServiceRunning(appCxt, SNDamenService.class.getName())) {
            try {
                Intent intent = new Intent();
                intent.setClass(appCxt, SNDamenService.class);
                appCxt.startService(intent);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }
        }
    }

    /**
     * Persists menu-exit mode and cancels the alarms so neither the minute alarm nor onDestroy
     * restarts the service; it does not stop the running instance itself.
     */
    public static void onMenuExit() {
        SysApplication appCxt = SnApp.getApplication();

        // 保存模式
        SharedPreferences sharedPreferences = appCxt.getSharedPreferences(MENU_EXIT_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MENU_EXIT_KEY, true);
        editor.apply();
        mExitMode = true;

        alertEngineOff();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        service = this;

        LogX.d(TAG, "onCreate()");

        mQuitMode = false;
        mSetStrong = false;

        // Quit path: records the shutdown time and stops at once; mQuitMode then makes
        // onStartCommand return START_NOT_STICKY so the system does not recreate the service.
        if (SysApplication.isAppShutdown() || isMenuExitMode()) {
            LogX.d(TAG, "JUST QUIT");
            mQuitMode = true;
            SysApplication.setShutdownFlag(System.currentTimeMillis());
            stopSelf();
        } else {
            LogX.d(TAG, "RE LOGIN...");
            // Normal path: background login, a reconnect check in 60000 ms, the time service, then
            // the alarms.
            SnApp.getApplication().setFirstLoginDelayed(true);
            AutoLogin.loginBackground(this, true, false);

            NetworkStateReceiver.scheduleReconnect(60 * 1000);

            TimeServer.startService();

            alertEngineOn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        service = null;

        LogX.d(TAG, "onDestroy()");

        // Unless the exit is intended, the service starts itself again right after being
        // destroyed.
        if (SysApplication.isAppShutdown() || isMenuExitMode()) {
            alertEngineOff();
        } else {
            LogX.w(TAG, "DO NOT KILL ME >_<");

            try {
                Intent intent = new Intent();
                intent.setClass(this, SNDamenService.class);
                this.startService(intent);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service to foreground once per instance, and never in quit mode.
        if (!mSetStrong && !mQuitMode) {
            mSetStrong = true;
            SnApp.setServiceForeground(this);
        }

        if (mQuitMode)
            return Service.START_NOT_STICKY;

        return Service.START_STICKY;
    }
}
