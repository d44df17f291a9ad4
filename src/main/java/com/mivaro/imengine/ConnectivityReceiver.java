/*
 * Reacts to network changes by checking whether a data connection is available now and telling
 * PersistentManager to reconnect or to report a network-down disconnect. The broadcast's extras
 * are not read, and its action is only logged.
 */
package com.mivaro.imengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivaro.imengine.util.NetworkUtil;

class ConnectivityReceiver extends BroadcastReceiver {
	
	final PersistentManager manager;
    ConnectivityReceiver(PersistentManager persistentManager)
    {
        super();
        manager = persistentManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.d(manager.TAG, "ConnectivityReceiver.onReceive()...");
    	
    	String action = intent.getAction();
        Log.d(manager.TAG, "action=" + action);
    	
        // The current state decides the branch, so every connectivity broadcast gives exactly one
        // reconnect or one disconnect call.
        if (NetworkUtil.isDataConnectionAvailable(context)) {
        	Log.i(manager.TAG, "Network connected");
        	manager.reconnect();
        } else {
        	Log.e(manager.TAG, "Network unavailable");
        	manager.disconnect(PersistentManager.DISCONNECT_NETWORK_DOWN);
        }
    }

}
