package com.mivaro.snmessenger.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;

import java.util.HashMap;

/**
 * Routes the activity's broadcast actions to list scrolling, trimming, forwarding and photo
 * refreshes.
 */
class SessionListActivity$MyBroadcastReceiver extends BroadcastReceiver {
    final SessionListActivity activity;

    SessionListActivity$MyBroadcastReceiver(SessionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle fwdBundle;

        String action = intent.getAction();
        if (LogX.isLoggable())
            LogX.d("SessionListActivity", "onReceive( \"" + action + "\" )");
        if (action.equals("com.mivaro.saas.IM.intent.CONNECT_STATUS")) {
                if (TextUtils.equals(intent.getStringExtra("status"), "connect_success"))
                    return;
        } else {
            if (action.equals("com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB"))
            {
                // Jump to the first session that still has unread messages
                synchronized (activity.listItemUI) {
                    // Holds the same lock as other users of listItemUI, so the list cannot change
                    // while it is scanned.
                    int size = activity.listItemUI.size();
                    int headerViewsCount = activity.listview.getHeaderViewsCount();
                    for (int i = 0; i < size; i++) {
                        if (((SessionListEntity) activity.listItemUI.get(i)).getMessageData().getServerUnreadCountOfTheSession() > 0) {
                            activity.listview.setSelection(i - headerViewsCount);
                            break;
                        } else {
                            continue;
                        }
                    }
                }
            } else if (action.equals("com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB")) {
                // Scrolls to the top only when the list is not already there.
                if (activity.listview.getFirstVisiblePosition() != 0) {
                    activity.listview.setSelection(0);
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.TRIM_SESSION_SIZE_ASYNC".equals(action)) {
                String sessionId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
                // Trimming runs on its own thread, off the receiver's main thread.
                new SessionListActivity$MyBroadcastReceiver$1(this, sessionId).start();
            } else if (action.equals("com.mivaro.saas.snmessenger.intent.action.SEND_MSG_MULTI")) {
                // A missing extras bundle, friends map or "size" entry throws
                // NullPointerException. That drops the broadcast after logging it. A non-numeric
                // "size" throws NumberFormatException, which is not caught here.
                try {
                    Bundle extras = intent.getExtras();
                    fwdBundle = extras.getBundle("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
                    HashMap friends = (HashMap) extras.getSerializable("com.mivaro.saas.snmessenger.intent.extra.MSG_FRIENDS");
                    int friendCount = Integer.parseInt((String) friends.get("size"));
                    MessageData message;
                    if (fwdBundle == null) {
                        message = null;
                    } else {
                        String sesssionID = fwdBundle.getString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
                        int msgID = fwdBundle.getInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID");
                        message = MessageData.getMessage(sesssionID, msgID);
                    }
                    // Forwarding starts only when the stored message is found. File copies and
                    // sends then happen off the main thread.
                    if (message != null)
                    {
                        new SessionListActivity$MyBroadcastReceiver$2(this, friendCount, friends, message).start();
                        return;
                    }
                    return;
                } catch (NullPointerException e) {
                    LogX.e("SessionListActivity", "" + e.getMessage());
                    return;
                }
            } else if ("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES".equals(action)) {
                String friendJID = intent.getStringExtra("com.mivaro.saas.extra.JID");
                // The photo refresh runs 800 ms later on refreshHandler, not inside onReceive.
                activity.refreshHandler.postDelayed(new SessionListActivity$MyBroadcastReceiver$3(this, friendJID), 800L);
            }
        }
    }
}
