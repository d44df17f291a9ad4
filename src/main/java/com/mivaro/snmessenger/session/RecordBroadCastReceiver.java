/*
 * Turns recorder start and stop broadcasts into RecordService commands: start launches the service
 * with the same action and the session id copied across, and stop stops the service, whose
 * teardown ends the recording.
 */
package com.mivaro.snmessenger.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecordBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.mivaro.saas.snmessenger.intent.action.RECORDER_START")) {
			Intent recordService;
			recordService = new Intent("com.mivaro.saas.snmessenger.intent.action.RECORDER_START");
			recordService.setClass(context, RecordService.class);
			// String concatenation means a missing session id extra is forwarded as the text
			// "null" rather than as null.
			recordService.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", ""
					+ intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID"));
			context.startService(recordService);
		} else if (intent.getAction().equals("com.mivaro.saas.snmessenger.intent.action.RECORDER_STOP")) {
			Intent recordService;
			recordService = new Intent();
			recordService.setClass(context, RecordService.class);
			context.stopService(recordService);
		}
	}

}
