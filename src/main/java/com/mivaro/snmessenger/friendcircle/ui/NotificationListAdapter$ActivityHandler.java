package com.mivaro.snmessenger.friendcircle.ui;

import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

/**
 * Holds the adapter weakly so queued messages do not keep it alive; messages arriving after it is
 * collected are dropped.
 */
class NotificationListAdapter$ActivityHandler extends Handler {
	protected final WeakReference<NotificationListAdapter> mActivity;

	NotificationListAdapter$ActivityHandler(NotificationListAdapter activity) {
		mActivity = new WeakReference<NotificationListAdapter>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		NotificationListAdapter activity = mActivity.get();

		if (activity != null) {
			switch (msg.what) {
			// 10000 redraws all rows with current data.
			case 10000:
				LogX.d("NotificationListAdapter", "refresh UI!!!!");
				activity.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
