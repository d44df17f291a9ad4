/*
 * On the shutdown broadcast, calls SnApp.suicide() only when SnApp.getApplication() returns a
 * non-null instance.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.snmessenger.SnApp;

/**
 * 描述：关机广播接收器
 */
public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SnApp.getApplication() != null)
            SnApp.suicide();
    }
}
