/*
 * Pings the server over the app's XMPP connection on an IntentService worker thread each time the
 * two-minute alarm fires, but only when logged in. Two failed pings in a row count as a dead
 * connection: it disconnects, stops friend sync, broadcasts "connect_fail" and logs out the
 * statistics session.
 */
package com.mivaro.snmessenger.service;

import android.app.IntentService;
import android.content.Intent;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.receiver.NetworkStateReceiver;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.StatisticsProcessor;

/**
 *
 * ping connection service
 */
public class ServerPingService extends IntentService {

    private static String TAG = "ServerPingService";

    public ServerPingService() {
        super(ServerPingService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (SnApp.getApplication().isLoginOK()) {
            LogX.d(TAG, "onHandleIntent(): Handle ping intent.");
        } else {
            return;
        }

        IXmppConnectionWrapper xmppConnection = SnApp.getApplication().getXmppConnection();
        if (xmppConnection == null) {
            return;
        }

        // count holds failed pings: fail then succeed leaves 1 and nothing happens; fail twice
        // reaches 2 and ends the loop. An exception ends the loop with the count reached so far,
        // so a throw on the first ping triggers no teardown.
        int count = 0;
        boolean result = false;
        try {
            do {
                result = xmppConnection.pingServer();
                if (!result) {
                    LogX.w(TAG, "ping server fail");
                    count++;
                }
            } while (!result && count < 2);
        } catch (Exception ex) {

        }

        if (count >= 2) {
            LogX.w(TAG, "Connection dead, program disconnect");

            // Each teardown step swallows its own exception so the following steps still run.
            try {
                xmppConnection.disconnect();
            } catch (Exception e) {
            }

            // 立即停止好友同步线程
            FriendUtils.stopSyncThread();

            // 通知用户端服务不可用
            NetworkStateReceiver.broadcastXmppStatus("connect_fail");

            try {
                StatisticsProcessor.setLogout();
            } catch (Exception e) {
            }

            return;
        }
    }
}
