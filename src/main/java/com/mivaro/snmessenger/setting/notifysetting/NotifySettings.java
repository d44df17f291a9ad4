/*
 * Keeps five notification on/off switches in a private "NotifySettings" preferences file, with a
 * static map that caches each value once it has been read or written. A getter checks the map
 * first; otherwise it loads the stored value, or that key's default, and caches it. Each setter
 * updates the map and the file together, and recycle empties the map so the next reads reload from
 * disk. getNotificationDefaults combines the phone's ringer mode with these switches and the night
 * window. It vibrates or wakes the screen as side effects and returns the bits to set on a
 * Notification.
 */
package com.mivaro.snmessenger.setting.notifysetting;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.session.RecordService;
import com.mivaro.snmessenger.util.LogX;

import java.util.Calendar;
import java.util.HashMap;

public class NotifySettings {
    private static final String TAG = "NotifySettings";

    /**
     * Keyed by the KEY_ constants. A present entry is never null, because only autoboxed booleans
     * are put.
     */
    private static HashMap<String, Boolean> mCachedStatus = new HashMap<String, Boolean>();

    /**
     * These strings are the names stored on disk, so renaming one loses the values users have
     * saved.
     */
    private static final String KEY_TASKBAR_ICON = "NotifySettings_statusIconIndicator";

    private static final String KEY_NOTIFY_SCREEN = "NotifySettings_notifyScreen";

    private static final String KEY_SOUND = "NotifySettings_sound";

    private static final String KEY_VIBRATE = "NotifySettings_vibrate";

    private static final String KEY_NIGHT_DND = "NotifySettings_nightDnd";

    /**
     * Defaults differ by key: night DND and the taskbar icon default to false; sound, wake-up and
     * vibrate default to true.
     */
    private static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = SnApp.getAppContext().getSharedPreferences("NotifySettings",
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, def);
    }
    
    public static boolean getNightDndStat() {
        boolean isOn;
        if 	(mCachedStatus.containsKey(KEY_NIGHT_DND)) {
            isOn = mCachedStatus.get(KEY_NIGHT_DND).booleanValue();
        } else {
            isOn = getBoolean(KEY_NIGHT_DND, false);
            mCachedStatus.put(KEY_NIGHT_DND, isOn);
        }
        return isOn;
    }

    /**
     * 获取状态栏小图标显示状态
     */
    public static boolean getTaskbarIconStat() {
        boolean isOn;
        if (mCachedStatus.containsKey(KEY_TASKBAR_ICON)) {
            isOn = mCachedStatus.get(KEY_TASKBAR_ICON).booleanValue();
        } else {
            isOn = getBoolean(KEY_TASKBAR_ICON, false);
            mCachedStatus.put(KEY_TASKBAR_ICON, isOn);
        }
        return isOn;
    }

    /**
     * 获取提示音状态
     */
    public static boolean getSoundStat() {
        boolean isOn;
        if (mCachedStatus.containsKey(KEY_SOUND)) {
            isOn = mCachedStatus.get(KEY_SOUND).booleanValue();
        } else {
            isOn = getBoolean(KEY_SOUND, true);
            mCachedStatus.put(KEY_SOUND, isOn);
        }
        return isOn;
    }

    /**
     * 获取唤醒屏幕状态
     */
    public static boolean getWakeUpStat() {
        boolean isOn;
        if (mCachedStatus.containsKey(KEY_NOTIFY_SCREEN)) {
            isOn = mCachedStatus.get(KEY_NOTIFY_SCREEN).booleanValue();
        } else {
            isOn = getBoolean(KEY_NOTIFY_SCREEN, true);
            mCachedStatus.put(KEY_NOTIFY_SCREEN, isOn);
        }
        return isOn;
    }

    /**
     * 获取振动状态
     */
    public static boolean getVibrateStat() {
        boolean isOn;
        if (mCachedStatus.containsKey(KEY_VIBRATE)) {
            isOn = mCachedStatus.get(KEY_VIBRATE).booleanValue();
        } else {
            isOn = getBoolean(KEY_VIBRATE, true);
            mCachedStatus.put(KEY_VIBRATE, isOn);
        }
        return isOn;
    }

    /**
     * The setters update the cache before calling this, so a getter returns the new value even
     * before apply finishes writing.
     */
    private static void putBoolean(String key, boolean stat) {
        SharedPreferences sp = SnApp.getAppContext().getSharedPreferences("NotifySettings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, stat);
        edit.apply();
    }

    /**
     * 清理内存
     */
    public static void recycle() {
        // Nothing is lost, because every value in the map was also written to preferences.
        mCachedStatus.clear();
    }
    
    public static void setNightDndStat(boolean stat) {
        mCachedStatus.put(KEY_NIGHT_DND, stat);
        putBoolean(KEY_NIGHT_DND, stat);
    }

    /**
     * 状态栏小图标显示设置
     */
    public static void setTaskbarIconStat(boolean stat) {
        mCachedStatus.put(KEY_TASKBAR_ICON, stat);
        putBoolean(KEY_TASKBAR_ICON, stat);
    }

    /**
     * 提示声设置
     */
    public static void setSoundStat(boolean stat) {
        mCachedStatus.put(KEY_SOUND, stat);
        putBoolean(KEY_SOUND, stat);
    }

    /**
     * 振动设置
     */
    public static void setVibrateStat(boolean stat) {
        mCachedStatus.put(KEY_VIBRATE, stat);
        putBoolean(KEY_VIBRATE, stat);
    }

    /**
     * 唤醒屏幕设置
     */
    public static void setWakeUpStat(boolean stat) {
        mCachedStatus.put(KEY_NOTIFY_SCREEN, stat);
        putBoolean(KEY_NOTIFY_SCREEN, stat);
    }

    /**
     * 结合系统情景模式和应用自身设置计算通知的默认标识：
     * 声音需系统和应用都开启，振动只要其一开启即可；夜间免打扰（23点至7点）时均关闭。
     * 有振动器时直接振动，否则添加振动标识；需要时唤醒屏幕。
     */
    public static int getNotificationDefaults() {
        // Priority system setting.
        final AudioManager am = (AudioManager)SnApp.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Normal mode allows sound and vibrate mode allows vibration. Silent mode allows neither,
        // although the app's own vibrate switch can still enable it below.
        final int ringerMode = am.getRingerMode();
        boolean sound = (ringerMode == AudioManager.RINGER_MODE_NORMAL);
        boolean vibrate = (ringerMode == AudioManager.RINGER_MODE_VIBRATE);
        boolean stat_sound = getSoundStat();
        boolean stat_vibrate = getVibrateStat();

        if (LogX.isLoggable()) {
            LogX.d(TAG, "system sound = " + sound + ", settings = " + stat_sound);
            LogX.d(TAG, "system vibrate = " + vibrate + ", settings = " + stat_vibrate);
        }

        // Sound needs both the ringer and the app switch, while vibration needs only one. For
        // example, silent mode with the app's vibrate on gives no sound but vibration.
        sound = sound && stat_sound;
        vibrate = vibrate || stat_vibrate;

        boolean night = getNightDndStat();
        if (night) {
            Calendar cal;
            cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // The window covers hours 23 through 6: 06:59 is muted, but 07:00 and 22:59 are not.
            if (hour < 7 || hour >= 23) {
                sound = false;
                vibrate = false;
            }
            if (LogX.isLoggable()) {
                LogX.d(TAG, "Night DND, no sound, no vibrate");
            }
        }
        
        int defaults = 0;
        if (sound) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "+ sound");
            }
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "+ vibrate");
            }
            final Vibrator vibrator = (Vibrator)SnApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (null != vibrator) {
                // The first value is a wait and the rest alternate between on and off durations in
                // milliseconds, and -1 plays the pattern once. Because the phone vibrates here,
                // the flag is added only when there is no vibrator service.
                final long pattern[] = {50, 50, 80, 50, 50};
                vibrator.vibrate(pattern, -1);
            } else {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        
        // screen
        boolean wakeup = getWakeUpStat();
        // The night window does not affect this, so the screen can still be woken at night.
        if (wakeup) {
            RecordService.powerOnScreen(15000);
        }
        
        // Returns 0 when sound is off and vibration either is off or was already played directly.
        return defaults;
    }
}
