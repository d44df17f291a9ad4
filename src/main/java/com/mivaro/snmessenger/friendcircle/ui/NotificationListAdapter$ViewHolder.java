package com.mivaro.snmessenger.friendcircle.ui;

import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;

/**
 * Row views cached in the row's tag, so recycled rows skip findViewById.
 */
class NotificationListAdapter$ViewHolder {

	CircleView headIcon;
	TextView tvName;
	TextView tvContent;
	TextView tvTime;
	TextView tvDynamicStateContent;
	final NotificationListAdapter adapter;

	NotificationListAdapter$ViewHolder(NotificationListAdapter adapter) {
		this.adapter = adapter;
	}
}
