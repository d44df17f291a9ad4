/*
 * Hands each banner broadcast to a new CompareThread, passing the context and the intent's
 * "message" extra, so the comparison runs outside the onReceive callback.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.snmessenger.session.banner.CompareThread;

public class BannerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Thread thread = new CompareThread(context, message);
		thread.start();
	}

}
