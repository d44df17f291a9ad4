/*
 * Tracks whether the network is reachable and drives background re-login through one shared
 * handler on the main looper. onReceive refreshes the shared flag mIsNetPerfect. When the network
 * is down, it disconnects XMPP and broadcasts "network_down" on a worker thread. When the network
 * is back, it calls tryReconnect unless MultiLoginDialogActivity reports itself active.
 * tryReconnect and scheduleReconnect post delayed login messages to the handler, which
 * initializeHandler creates lazily. The same handler also turns the screen off a delay after
 * powerOnScreen.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.MultiLoginDialogActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.session.RecordService;
import com.mivaro.snmessenger.tools.NetworkTool;

/**
 * 网络事件广播接收器
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Message codes for the shared handler; MSG_AUTO_LOGIN_LATER re-posts itself each time it is
     * handled, forming a one-minute retry loop.
     */
    private static final int MSG_AUTO_LOGIN = 131101001;
    private static final int MSG_AUTO_LOGIN_LATER = 131101002;
    private static final int MSG_WAKE_AUTO_SLEEP = 131102001;

    /**
     * Read once at class load and afterwards changed only by onReceive, so checkNetStatus reports
     * the state seen at the last network broadcast.
     */
    private static boolean mIsNetPerfect = NetworkTool.isConnect(SnApp.getAppContext(), true);
    private static Handler mMyHandler = null;

    // 尝试将主线程，即UI线程的Handler设置为后台自动重新登陆的处理器；
    static {
        // Creates the handler on a separate thread after a 500 ms pause; scheduleReconnect and
        // tryReconnect also call initializeHandler, so whichever runs first creates it.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                }
                initializeHandler();
            }
        }.start();
    }

    /**
     * 广播XMPP联接状态；
     *
     * @param state 联接状态
     */
    public static void broadcastXmppStatus(String state) {
        // Receivers of this status broadcast are told not to sync friends.
        Intent i = new Intent();
        i.setAction("com.mivaro.saas.IM.intent.CONNECT_STATUS");
        i.putExtra("status", state);
        i.putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_SYNC_FRIENDS", false);
        SnApp.getAppContext().sendBroadcast(i);
    }

    /**
     * 判断网络是否通畅，若不通畅则显示Toast提示，该函数需要在UI线程中执行；
     *
     * @param ctx    Context上下文
     * @param toast 若设置为true，则在网络未连接时显示Toast提示
     * @return 网络是否通畅
     */
    public static boolean checkNetStatus(Context ctx, boolean toast) {
        // 检查网络是否畅通
        if (toast && !mIsNetPerfect) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        // Returns the cached flag without querying the network again.
        return mIsNetPerfect;
    }

    static void initializeHandler() {
        // Returning early keeps the existing handler, so messages already queued on it stay
        // pending.
        if (mMyHandler != null) {
            return;
        }
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted
        // the message.
        mMyHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_AUTO_LOGIN_LATER:
                        // The next retry is queued before the login check, so the minute loop
                        // keeps running after login succeeds; a logged-in state only skips this
                        // attempt.
                        scheduleReconnect(60000); // 一分钟后再试；

                        if(SnApp.getApplication().isLoginOK()){
                            break;
                        }
                    // Reached directly or by falling through from MSG_AUTO_LOGIN_LATER when not
                    // logged in.
                    case MSG_AUTO_LOGIN:
                        if (!MultiLoginDialogActivity.isActivate()) {
                            AutoLogin.loginBackground(SnApp.getAppContext(), false, false);
                        }
                        break;
                    case MSG_WAKE_AUTO_SLEEP:
                        powerScreen(false);
                        break;
                }
            }
        };
    }

    /**
     * If a sleep message is pending, the screen is taken as already on: the timer is only
     * restarted. Example: calls at 0 ms and 2000 ms, each with 5000, power on once and power off
     * at 7000 ms.
     */
    public static void powerOnScreen(long timeDelay) {
        if (mMyHandler != null) {
            if (mMyHandler.hasMessages(MSG_WAKE_AUTO_SLEEP)) {
                mMyHandler.removeMessages(MSG_WAKE_AUTO_SLEEP);
            } else {
                powerScreen(true);
            }
            mMyHandler.sendEmptyMessageDelayed(MSG_WAKE_AUTO_SLEEP, timeDelay);
        }
    }

    private static void powerScreen(boolean on) {
        RecordService.powerScreen(on);
    }

    /**
     * Any pending retry is dropped first so only one is queued, and the delay is clamped to at
     * least 3000 ms (0 becomes 3000, 60000 stays 60000).
     */
    public static void scheduleReconnect(long timeDelay) {
        initializeHandler();
        if (mMyHandler != null) {
            mMyHandler.removeMessages(MSG_AUTO_LOGIN_LATER);

            mMyHandler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN_LATER, Math.max(3000L, timeDelay));
        }
    }

    public static void tryReconnect() {
        initializeHandler();
        // Nothing is posted when already logged in or in menu-exit mode; removing the pending
        // message collapses calls within 1.5 s into one attempt, with the timer restarted by the
        // last call.
        if (mMyHandler != null && !SnApp.getApplication().isLoginOK() && !SNDamenService.isMenuExitMode()) {
            mMyHandler.removeMessages(MSG_AUTO_LOGIN);
            mMyHandler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 1500); // 1.5秒后自动登陆！
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        mIsNetPerfect = NetworkTool.isConnect(SnApp.getAppContext(), true);
        if (!mIsNetPerfect) {
            // Disconnecting is done off the receiver's thread, since onReceive runs on the main
            // thread.
            new Thread() {
                @Override
                public void run() {
                    SnApp.disconnectXmppConnection();
                    broadcastXmppStatus("network_down");
                }
            }.start();
        } else if (mIsNetPerfect) {
            if (!MultiLoginDialogActivity.isActivate()) {
                new Thread() {
                    @Override
                    public void run() {
                        // The reconnect thread only posts a message, so lowering its priority does
                        // not delay the login itself, which runs on the handler.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        tryReconnect();
                    }
                }.start();
            }
        }
    }
}
