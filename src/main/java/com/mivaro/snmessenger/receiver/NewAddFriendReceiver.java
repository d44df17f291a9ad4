/*
 * Handles the add-contact broadcast: it reads the JID extra and, when FriendUtils reports that JID
 * as already a friend, logs a warning and passes the JID to acceptFriend.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

/**
 * 描述：新添加的好友的广播
 */
public class NewAddFriendReceiver extends BroadcastReceiver {

    protected final String tag = "NewAddFriendReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a JID that is not yet a friend gets no handling here.
        if ("com.mivaro.saas.IM.intent.RECEIVE_ADD_CONTACT".equals(intent.getAction())) {
            String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");
            if (FriendUtils.isAlreadyFriend(jid)) {
                // The guard avoids building the log string when logging is off.
                if (LogX.isLoggable()) {
                    LogX.w(tag, "Warning: User ("+jid+") is already a friend, accept it directly!");
                }
                acceptFriend(jid);
            }
        }
    }

    /**
     * accept a new add friend
     */
    private void acceptFriend(String jid) {
        // TODO accept a new friend
    }
}
