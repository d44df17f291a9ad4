package com.mivaro.snmessenger.memberinfor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Puts the area from an UPDATE_AREA broadcast into the owning activity's area text.
 */
class UpdateAreaRcvr extends BroadcastReceiver {
	final SearchFrdInforActivity activity;

	UpdateAreaRcvr(SearchFrdInforActivity act) {
		activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String area = intent
				.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA");
		activity.mTVArea.setText(area);
	}
}
