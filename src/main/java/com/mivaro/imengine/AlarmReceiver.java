/*
 * Turns the keep-alive and reconnect alarm broadcasts into calls on the owning PersistentManager.
 * A keep-alive alarm always reaches it, but a reconnect alarm is passed on only while a data
 * connection is up.
 */
package com.mivaro.imengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivaro.imengine.util.NetworkUtil;

class AlarmReceiver extends BroadcastReceiver {
	
	final PersistentManager manager;
	AlarmReceiver(PersistentManager persistentManager)
    {
        super();
        manager = persistentManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.d(manager.TAG, intent.getAction());
    	// Compared with the same action strings PersistentManager uses for its alarms and for this
    	// receiver's IntentFilter.
    	if (intent.getAction().equals("com.mivaro.saas.IM.intent.action.ALARM_KEEP_ALIVE")) {
    		manager.keepAlive();
    	} else if (intent.getAction().equals("com.mivaro.saas.IM.intent.action.ALARM_RECONNECT")) {
    		// Without a data connection the alarm is dropped, and reconnecting is left to
    		// ConnectivityReceiver when the network returns.
    		if (NetworkUtil.isDataConnectionAvailable(context)) {
    			manager.reconnect();
    		}
    	}
    }
}
