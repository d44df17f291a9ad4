/*
 * Keeps application-wide state: a registry of live activities held by weak references, a timestamp
 * in SharedPreferences that marks a recent shutdown, and a clipboard scheme for message
 * attachments. Activities register through addActivity and leave through removeActivity. exit
 * tears down the connection, the engine and notifications, stamps the shutdown time, finishes
 * every registered activity and ends the process. An attachment is copied by storing its
 * MessageData in a static field and putting a single backspace marker on the system clipboard;
 * getClipboardData returns that message only while the clipboard still holds the marker.
 */
package com.mivaro.snmessenger;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.setting.SettingActivity;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SysApplication extends Application {

    private static final String TAG = "SysApplication";
    /**
     * Weak references let finished activities be collected even if removeActivity is never called,
     * and every loop that reads the list skips entries whose referent is gone. Copy-on-write
     * iteration walks a snapshot, so changes to the list during a loop do not break it.
     */
    private final List<WeakReference<Activity>> mList = new CopyOnWriteArrayList<WeakReference<Activity>>();

    static final long CTRL_SHUTDOWN_DURATION = 1234;
    private static final String BACKSPACE = "\b";
    private static final String FLAG_SHUTDOWN_TIME_HOLDER = "shutdown_time_holder";
    private static MessageData msgClipboard = null;

    public static void clearShutdownFlag() {
        // Stores a time just outside the shutdown window: now minus 1234 minus 1 ms makes the
        // difference in isAppShutdown 1235, which is not less than 1234, so it reports false right
        // away.
        setShutdownFlag(System.currentTimeMillis() - CTRL_SHUTDOWN_DURATION - 1);
    }

    public static void copyToClipboard(final String str) {
        SessionActivity activeActivity = SessionActivity.getActivateActivity();
        if (activeActivity != null) {
            activeActivity.addNotifyFridNotifySomeOne(str);
        } else {
            Utils.setDynamicCopyText(str);
        }
        String s = str;
        // Appends a space when the text ends with "}}": "ab}}" has lastIndexOf 2 and length 4, so
        // it becomes "ab}} ". A one-character string also matches, since both sides are -1, while
        // an empty string compares -1 against -2 and is left alone.
        if (s.lastIndexOf("}}") == s.length() - 2) {
            s += " ";
        }
        // Both branches build the same text by running it through AtSpannableString and then
        // ExpressionSwitch.replace. They differ only in which ClipboardManager class is used: the
        // text one before HONEYCOMB and the content one from HONEYCOMB on.
        ExpressionSwitch expressionSwitch = new ExpressionSwitch();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            final ClipboardManager clipboard = (ClipboardManager) SnApp
                    .getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            @SuppressWarnings("deprecation")
            final String copyStr = expressionSwitch
                    .replace(new AtSpannableString(new Activity(), s)
                    .getAtStringSpan().toString()).toString();
            clipboard.setText(copyStr);
        } else {
            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) SnApp
                    .getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            @SuppressWarnings("deprecation")
            final String copyStr = expressionSwitch
                    .replace(new AtSpannableString(new Activity(), s)
                    .getAtStringSpan().toString()).toString();
            clipboard.setText(copyStr);
        }
    }

    /*
     * Copy attachment to clipboard
     */
    public static boolean copyToClipboard(final MessageData data) {
        boolean ret = false;
        // Only attachments already cached are accepted; anything else leaves the clipboard and
        // msgClipboard untouched and returns false.
        if (data.isAttachment() && data.isAttachmentCached()) {
            msgClipboard = data;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                ((ClipboardManager) SnApp.getApplication()
                        .getSystemService(Context.CLIPBOARD_SERVICE))
                        .setText(BACKSPACE);
            } else {
                ((android.content.ClipboardManager) SnApp.getApplication()
                        .getSystemService(Context.CLIPBOARD_SERVICE))
                        .setText(BACKSPACE);
            }
            ret = true;
        }
        return ret;
    }

    public static final MessageData getClipboardData() {
        boolean isValid = false;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            isValid = TextUtils
                    .equals(((ClipboardManager) SnApp.getApplication()
                            .getSystemService(Context.CLIPBOARD_SERVICE))
                            .getText(), BACKSPACE);
        } else {
            isValid = TextUtils
                    .equals(((android.content.ClipboardManager) SnApp
                            .getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                            .getText(), BACKSPACE);
        }
        // If anything else has been copied since, the clipboard text no longer equals the marker
        // and null is returned, even though msgClipboard still holds the old message.
        return isValid ? msgClipboard : null;
    }

    public static boolean isAppShutdown() {
        final SharedPreferences sp = SnApp.getAppContext()
                .getSharedPreferences(TAG, MODE_PRIVATE);
        final long flag = sp.getLong(FLAG_SHUTDOWN_TIME_HOLDER, 0);
        // Math.abs makes a stamp slightly in the future count too, as long as it is within the
        // window; the default 0 is far outside it, so with no stamp this returns false.
        final boolean ret = Math.abs(System.currentTimeMillis() - flag) < CTRL_SHUTDOWN_DURATION;
        return ret;
    }

    public static boolean isSuningMessageDataFlag(CharSequence test) {
        return TextUtils.equals(BACKSPACE, test);
    }

    public static void setServiceForeground(Service svc) {
        // Does nothing from JELLY_BEAN_MR1 on. Below that it promotes the service with an empty
        // notification whose id is the service's hashCode; a failure is only logged.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "startForeground() for Service " + svc);
            }

            final Notification ntf = new Notification();
            ntf.tickerText = "";

            try {
                final Intent intent = new Intent();
                final PendingIntent pi = PendingIntent.getActivity(svc, 0, intent, 0);
                ntf.setLatestEventInfo(svc, "", "", pi);
                svc.startForeground(svc.hashCode(), ntf);
            } catch (final Exception e) {
                LogX.e(TAG, "startForeground() fail ", e);
            }
        }
    }

    public static void setShutdownFlag(final long flag) {
        final Context ctx = SnApp.getAppContext();
        final SharedPreferences sp = ctx.getSharedPreferences(TAG,
                MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(FLAG_SHUTDOWN_TIME_HOLDER, flag);
        editor.apply();
    }

    public void addActivity(Activity activity) {
        final WeakReference<Activity> actRef = new WeakReference<Activity>(
                activity);
        synchronized (mList) {
            mList.add(actRef);
        }
    }

    public void exit() {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "now exit!");
        }

        SnApp.disconnectXmppConnection();
        SnApp.getApplication().myonServiceDisconnected();
        SnApp.getAppContext().getSharedPreferences("exmpp_accountinfo",MODE_PRIVATE)
        .edit()
        .clear()
        .apply();

        SnApp.haltIMEngine();
        final NotificationManager nm = (NotificationManager) SnApp
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        try {
            // The stamp is written before the activities are finished so isAppShutdown is already
            // true while they close, and written again in finally so the window counts from the
            // end of teardown, even if finishing threw.
            SysApplication.setShutdownFlag(System.currentTimeMillis());
            synchronized (mList) {
                for (final WeakReference<Activity> actRef : mList) {
                    final Activity act = actRef.get();
                    if ((act != null) && !act.isFinishing()) {
                        act.finish();
                    }
                }
            }
        } catch (final Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            // Runs even after an exception in the loop, so the registry is emptied and the daemon
            // exit and process end still happen.
            synchronized (mList) {
                mList.clear();
            }

            SnApp.gc();
            SysApplication.setShutdownFlag(System.currentTimeMillis());
            SNDamenService.exit();
            SnApp.suicide();
        }

    }

    public boolean findHomeActivity() {
        synchronized (mList) {
            for (final WeakReference<Activity> actRef : mList) {
                final Activity act = actRef.get();
                if ((act != null) && !act.isFinishing()
                        && act instanceof HomeActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishSomeActivityOnLogout() {
        synchronized (mList) {
            for (final WeakReference<Activity> actRef : mList) {
                final Activity act = actRef.get();
                if ((act != null) && !act.isFinishing()
                        && !(act instanceof SettingActivity)) {
                    act.finish();
                }
            }
        }

        SnApp.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        SnApp.gc();
    }
    public void removeActivity(Activity activity) {
        WeakReference<Activity> actRef = null;
        synchronized (mList) {
            for (final WeakReference<Activity> t : mList) {
                // Matches by identity and removes only the first entry for that activity, so an
                // activity added twice stays registered once.
                if (t.get() == activity) {
                    actRef = t;
                    break;
                }
            }
            if (actRef != null) {
                mList.remove(actRef);
            }
        }
    }

}
