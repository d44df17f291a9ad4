package com.mivaro.snmessenger.friendcircle.ui;

import android.view.View;

/**
 * One instance per bound row, shared by its name, head and content views; dispatches on the
 * clicked view's id.
 */
class NotificationListAdapter$ItemClickListener implements View.OnClickListener {

	final NotificationListAdapter adapter;

	public NotificationListAdapter$ItemClickListener(NotificationListAdapter adapter, int position) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}
}
