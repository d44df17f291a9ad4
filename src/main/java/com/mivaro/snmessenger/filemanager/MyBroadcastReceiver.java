/*
 * Registered in onCreate and unregistered in onDestroy; it listens for FILE_HAS_BEEN_ROLLBACK.
 * When the session id and message id match the screen, it switches the screen to the call-back
 * mode and dismisses any loading dialog. It writes the activity's fields and repaints directly,
 * because onReceive runs on the main thread.
 */
package com.mivaro.snmessenger.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

class MyBroadcastReceiver extends BroadcastReceiver {
	final SNFileViewActivity activity;

	MyBroadcastReceiver(SNFileViewActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (LogX.isLoggable())
			LogX.d(SNFileViewActivity.class.getSimpleName(),
					"onReceive( \"" + action + "\" )");

		if (TextUtils.equals(action,
				"com.mivaro.saas.snmessenger.intent.action.FILE_HAS_BEEN_ROLLBACK")) {
			String aSessionID = intent.getStringExtra(
					"com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
			// -1 is the value used when the extra is absent, so such a broadcast matches only a
			// screen whose message id is -1.
			int aMsgID = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", -1);
			if (TextUtils.equals(activity.mSessionId, aSessionID)
					&& activity.mMessageId == aMsgID) {

				activity.mMode = SNFileViewActivity.OFFLINE_FILE_CALL_BACK;
				activity.refreshUIElements(activity.mMode);
				if (activity.mProgressDialog != null) {
					activity.mProgressDialog.dismiss();
				}
				activity.mProgressDialog = null;
			}
		}

	}

}
