/*
 * A broadcast receiver whose onReceive returns at once, without reading the intent or the context
 * or doing any work.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends
		BroadcastReceiver {
	private static final int TIMEOUT =  15 *  1000 ; // 15秒超时时间
	private final String tag = "BootCompletedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
