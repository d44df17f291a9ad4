/*
 * Stops the engine's XMPPService when the halt broadcast arrives and ignores every other action.
 */
package com.mivaro.imengine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.imengine.XMPPService;

/**
 * Stops the engine service on the broadcast com.mivaro.saas.IM.intent.HALT.
 */
public class HaltReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.mivaro.saas.IM.intent.HALT".equals(intent.getAction())) {
			// The intent names the service class, so the stop request targets XMPPService
			// directly.
			context.stopService(new Intent(context, XMPPService.class));
		}
	}
}
