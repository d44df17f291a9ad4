package com.mivaro.snmessenger.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;

/**
 * Holds the activity strongly. It lives from registration in onCreate to unregistration in
 * onDestroy.
 */
public class ViewShareFileActivity$ProcessUpdateReceiver extends
		BroadcastReceiver {
	final ViewShareFileActivity activity;

	public ViewShareFileActivity$ProcessUpdateReceiver(
			ViewShareFileActivity vsfActivity) {
		this.activity = vsfActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The percent is 0 if the broadcast carries none.
		int percent = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT", 0);
		String id = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID");

		// 此消息不是自己的，丢弃
		if ((id == null) || (!this.activity.mFDownloadID.equals(id))) {
			return;
		}

		if (action
				.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE")) {
			// Progress goes through the handler as message 103 with the percent in arg1. arg2 is
			// unused.
			Message hander_msg = this.activity.mHandler.obtainMessage(
					103, percent, -1);
			this.activity.mHandler.sendMessage(hander_msg);
		} else if (action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE")) {
			// Completion switches the screen to mode 3 directly, without the handler.
			this.activity.mMode = 3;
			this.activity.refreshUIElements(this.activity.mMode);
			Toast.makeText(this.activity, R.string.save_file_ok,
					Toast.LENGTH_LONG).show();
		}
	}
}
