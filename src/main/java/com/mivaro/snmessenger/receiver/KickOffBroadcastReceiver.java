/*
 * Reacts to connection-status broadcasts that end the session. For kickoff, passport_expired,
 * functions_flag_failed and account_forbidden it drops the XMPP connection, exits the daemon
 * service and records a message through LoginActivity's kick-off flag. It then shows
 * MultiLoginDialogActivity if the app is in the foreground, or logs out and ends the process if it
 * is in the background. client_version_low logs out and opens LoginActivity instead. The static
 * isCreated flag, taken with reqire and cleared with release, keeps a second kickoff from
 * repeating this work while one is pending.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.MultiLoginDialogActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.autoupdate.AutoUpdate;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.setting.notifysetting.NotifyTaskbarIcon;
import com.mivaro.snmessenger.util.KickOffTools;
import com.mivaro.snmessenger.util.LogX;

public class KickOffBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static so the handler given to setHandler is shared by every receiver instance.
     */
    private static Handler mHandler;
    /**
     * True from the time a kickoff is taken until release() clears it; all three accessors lock on
     * the class.
     */
    private static boolean isCreated = false;
    private static final String TAG = "KickOffBroadcastReceiver";

    public static synchronized boolean isConflictPopup() {
        return isCreated;
    }

    public static synchronized void release() {
        isCreated = false;
    }

    /**
     * Returns true only for the caller that changes the flag from false to true; every later call
     * returns false until release() runs.
     */
    public static synchronized boolean reqire() {
        if (isCreated) {
            return false;
        } else {
            isCreated = true;
            return true;
        }
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity. Empty extras are left out, so the dialog sees them as
     * absent. Nothing is shown while AutoUpdate reports that its upgrade popup is up.
     */
    final void startMultiDialog(String imei, String content) {
        Intent intent = new Intent();
        intent.setClass(SnApp.getApplication(), MultiLoginDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(imei)) {
            intent.putExtra("imei", imei);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("modelName", content);
        }
        if (!AutoUpdate.isVersionUpgradePopup()) {
        	SnApp.getApplication().startActivity(intent);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Only the CONNECT_STATUS action is handled; any other action, or a status value not
        // matched below, returns with no effect.
        if (action.equals("com.mivaro.saas.IM.intent.CONNECT_STATUS")) {
            String abnormalStatus = intent
                    .getStringExtra("status");
            LogX.d(TAG, TAG + " = " + abnormalStatus);
            if (TextUtils.equals(abnormalStatus, "kickoff")) {
                // 检查是否已经有提示框
                if (!isCreated) {
                    reqire();
                    final String imei = intent.getStringExtra("imei");
                    final String content = intent.getStringExtra("modelName");
                    // The disconnect and service exit run on the receiver thread before the worker
                    // starts, so they happen even if no dialog ends up being shown.
                    SnApp.disconnectXmppConnection();
                    SNDamenService.onMenuExit();

                    boolean isBackground = NotifyTaskbarIcon.isMyselfBackground();
                    // The model name from the intent is formatted into the string resource to
                    // build the message that both the dialog and the login flag carry.
                    final String contentEx =  context.getResources().getString(R.string.dup_login_kickoff_ex, content);
                    // The background state is sampled once here and copied into a final local, so
                    // the worker thread sees the value from the time of the broadcast.
                    final boolean myselfBackground = isBackground;
                    new Thread() {
                        public void run() {
                            // Foreground: store the flag and show the dialog, with isCreated left
                            // set. Background: takeKickOffFlag(false) returning null means no flag
                            // is pending, so store one, clear the guard, exit and end the process.
                            // If a flag is already pending, nothing more happens and isCreated
                            // stays true.
                            if (!myselfBackground) {
                                LoginActivity.setKickOffFlag(imei, contentEx);
                                startMultiDialog(imei, contentEx);
                            } else {
                                String mark = LoginActivity.takeKickOffFlag(false);
                                if (mark == null) {
                                    LoginActivity.setKickOffFlag(imei, contentEx);
                                    release();
                                    KickOffTools.exitEx(null, false);
                                    SnApp.suicide();
                                }
                            }
                        }
                    }.start();
                }
            } else if (TextUtils.equals(abnormalStatus, "client_version_low")) {
                new Thread() {
                    public void run() {
                        IMSystem.logout(true);
                    }
                }.start();
                Intent intent2 = new Intent();
                intent2.setClass(SnApp.getApplication(), LoginActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SnApp.getApplication().startActivity(intent2);
            } else if (TextUtils.equals(abnormalStatus, "passport_expired")) {
                // The application-wide passportExpired flag makes this branch run once until
                // something clears it. Unlike kickoff, the login flag is stored before the
                // foreground/background split.
                if (!SnApp.getApplication().passportExpired()) {
                    SnApp.getApplication().setPassportExpired(true);
                    SnApp.disconnectXmppConnection();
                    SNDamenService.onMenuExit();
                    boolean isBackground = NotifyTaskbarIcon.isMyselfBackground();
                    final String contentEx = context.getResources().getString(R.string.login_passport_expired);
                    final boolean myselfBackground = isBackground;
                    new Thread() {
                        public void run() {
                            LoginActivity.setKickOffFlag(null, contentEx);
                            if (!myselfBackground) {
                                startMultiDialog(null, contentEx);
                            } else {
                                // Background: log out and end the process with no dialog; the
                                // message stays only in LoginActivity's kick-off flag.
                                IMSystem.logout(true);
                                SnApp.suicide();
                            }
                        }
                    }.start();
                }
            } else if (TextUtils.equals(abnormalStatus, "functions_flag_failed")) {
                SnApp.disconnectXmppConnection();
                SNDamenService.onMenuExit();
                boolean isBackground = NotifyTaskbarIcon.isMyselfBackground();
                final String contentEx = context.getResources().getString(R.string.get_funcion_failed);
                final boolean myselfBackground = isBackground;
                new Thread() {
                    public void run() {
                        LoginActivity.setKickOffFlag(null, contentEx);
                        if (!myselfBackground) {
                            startMultiDialog(null, contentEx);
                        } else {
                            IMSystem.logout(true);
                            SnApp.suicide();
                        }
                    }
                }.start();
            } else if (TextUtils.equals(abnormalStatus, "account_forbidden")) {
                SnApp.disconnectXmppConnection();
                SNDamenService.onMenuExit();
                boolean isBackground = NotifyTaskbarIcon.isMyselfBackground();
                final String contentEx = context.getResources().getString(R.string.account_forbidden_error);
                final boolean myselfBackground = isBackground;
                new Thread() {
                    public void run() {
                        LoginActivity.setKickOffFlag(null, contentEx);
                        if (!myselfBackground) {
                            startMultiDialog(null, contentEx);
                        } else {
                            IMSystem.logout(true);
                            SnApp.suicide();
                        }
                    }
                }.start();
            }
        }
    }
}
