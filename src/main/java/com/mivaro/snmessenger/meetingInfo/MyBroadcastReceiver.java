/*
 * Handles the kicked-or-destroyed group broadcast registered by the activity in onCreate. When the
 * broadcast's room JID equals the activity's room, it closes the screen through
 * handleAfterLeaveOrDismissGroup. TextUtils.equals also matches two null JIDs; other rooms are
 * ignored.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

class MyBroadcastReceiver extends BroadcastReceiver {
    final MeetingInfoActivity activity;

    MyBroadcastReceiver(MeetingInfoActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (LogX.isLoggable()) {
            LogX.d(MeetingInfoActivity.TAG, "onReceive( \"" + action + "\" )");
        }
        if (action.equals("com.mivaro.saas.snmessenger.intent.action.NOTIFY_ISKICKEDOR_DESTORY")) {

            final String roomJid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID");
            if (TextUtils.equals(roomJid, activity.mRoomJid)) {
                activity.handleAfterLeaveOrDismissGroup();
            }
        }
    }
}
