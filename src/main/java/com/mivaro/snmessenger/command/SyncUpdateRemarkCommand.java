/*
 * Sets or clears the remark name of an existing friend on a background AsyncTask. The nick passes
 * through FriendUtils.patchRemarkname first. A literal "null" result, or a result equal to the
 * friend's account name, is stored as null, which clears the remark. For example, nick "Alice" for
 * a friend whose account name is "Alice" writes null.
 */
package com.mivaro.snmessenger.command;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

public class SyncUpdateRemarkCommand {
    final String mJid;
    final String mNick;
    private final String TAG = "SyncUpdateRemarkCommand";

    public SyncUpdateRemarkCommand(String jid, String nick) {
        mJid = jid;
        mNick = nick;
    }

    /**
     * Returns the result of updateFriendRemarkByJID, or false when the JID is not in the current
     * user's friends table.
     */
    final boolean updateFrdRemark(String jid, String nick) {
        boolean isRemarkUpdated = false;
        Context context = SnApp.getAppContext();
        int uid = FriendUtils.currentUserID();
        if (OperationFriends.isUserAFriendExist(context, uid, jid)) {
            String remarkName = FriendUtils.patchRemarkname(nick);
            // When patchRemarkname itself returns null, neither check runs and null is written.
            if (remarkName != null) {
                if (remarkName.equals("null")) {
                    remarkName = null;
                }
                FriendItem frdInfo = OperationFriends
                        .getDetailedFriendsInfoByJID(context, uid, jid);
                if (frdInfo != null) {
                    // TextUtils.equals treats two nulls as equal, so a null account name also
                    // matches a null remark.
                    if (TextUtils.equals(remarkName, frdInfo.getAccountName())) {
                        remarkName = null;
                    }
                }
            }
            // This logs the raw nick, not the normalized remarkName that is written.
            LogX.d(TAG, "updateFrdRemark contact name is: " + nick);
            isRemarkUpdated = OperationFriends.updateFriendRemarkByJID(SnApp.getAppContext(),
                    uid, jid, remarkName);
        }

        return isRemarkUpdated;
    }

    public void execute() {
        new AsyncTask<Object, Void, Void>() {
            protected Void doInBackground(Object... params) {
                try {
                    // Reads the fields given to the constructor; the params passed to execute are
                    // not consulted.
                    updateFrdRemark(mJid, mNick);
                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(TAG, "error while add to db" + e.toString());
                    }
                }
                return null;
            }
        }.execute(mJid, null, null);
    }

}
