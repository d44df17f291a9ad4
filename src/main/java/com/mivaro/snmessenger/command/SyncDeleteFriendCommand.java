/*
 * Marks a contact as removed for the logged-in user. If the JID exists in the friends table, its
 * status is set to 4 and its message session is deleted. execute runs this on a background
 * AsyncTask and logs any exception.
 */
package com.mivaro.snmessenger.command;

import android.os.AsyncTask;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

public class SyncDeleteFriendCommand {
    private final String mJid;
    private final String tag = "SyncDeleteFriendCommand";

    public SyncDeleteFriendCommand(String jid) {
        mJid = jid;
    }

    final boolean deleteFriendFromDb() {
        int uid = FriendUtils.currentUserID();
        // When the JID is not a friend, nothing is changed, yet the method still returns true.
        if (OperationFriends.isUserAFriendExist(SnApp.getAppContext(), uid, mJid)) {
            OperationFriends.updateFriendStatusByJid(SnApp.getAppContext(),
                    uid, mJid, 4);
            // The session is deleted only after the status update, and only for an existing
            // friend.
            deleteSessionFromMesDb(mJid);
        }
        return true;
    }

    /**
     * 删除该好友从消息数据库
     */
    private void deleteSessionFromMesDb(String jid) {
        // A null session id skips the deletion entirely.
        String sid = MessageData.lookupSessionId(jid);
        if (sid != null) {
            MessageData.deleteAllBySessionID(sid, false);
        }
    }

    public void execute() {
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {

                try {
                    deleteFriendFromDb();
                } catch (Exception e) {
                    LogX.e(tag, "" + e.getMessage());
                }
                return null;
            }

        }.execute(mJid, null, null);
    }

}
