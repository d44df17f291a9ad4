/*
 * Dispatches roster broadcasts by action. The add, delete, vCard and remark actions each read the
 * JID extra and run the matching sync command, built fresh for each broadcast. A presence change
 * stores the parcelled PresenceWrapper in FriendsStatus under its sender. Each of the four command
 * branches catches and logs any exception, so a failing command does not escape onReceive; the
 * presence branch has no such guard. Unknown actions are ignored.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.imengine.entity.PresenceWrapper;
import com.mivaro.snmessenger.command.SyncAddFriendCommand;
import com.mivaro.snmessenger.command.SyncDeleteFriendCommand;
import com.mivaro.snmessenger.command.SyncUpdateRemarkCommand;
import com.mivaro.snmessenger.command.UpdateVCardCommand;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.util.LogX;

/**
 * 描述：处理XMPP的Roster好友关系变更通知
 */
public class RosterChangedReceiver extends BroadcastReceiver {

    private final String tag = "RosterChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Comparisons put the literal first, so a null action falls through every branch without
        // an exception.
        String action = intent.getAction();

        // 添加好友
        if ("com.mivaro.saas.IM.intent.ROSTER_ADD_FRIEND".equals(action)) {

            try {
                String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");

                LogX.d(tag, "on roster add friend jid is: " + jid);

                // A null JID, when the extra is absent, is passed on unchanged; any exception from
                // the command is caught below.
                new SyncAddFriendCommand(jid).execute();
            } catch (Exception e) {
                LogX.e(tag, "broadcast add friend error", e);
            }

        } else if ("com.mivaro.saas.IM.intent.ROSTER_DELETE_FRIEND".equals(action)) { // 删除好友

            try {
                String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");

                LogX.d(tag, "on roster delete friend jid is: " + jid);

                new SyncDeleteFriendCommand(jid).execute();
            } catch (Exception e) {
                LogX.e(tag, "broadcast delete error", e);
            }

        } else if ("com.mivaro.saas.IM.intent.VCARD_UPDATE".equals(action)) { // VCard更新

            try {
                String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");

                LogX.d(tag, "on roster update vcard jid is: " + jid);

                new UpdateVCardCommand(jid).execute();
            } catch (Exception e) {
                LogX.e(tag, "broadcast update vcard error", e);
            }

        } else if ("com.mivaro.saas.IM.intent.UPDATE_REMARK".equals(action)) { // 用户更改了备注

            try {
                String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");
                // The nickname comes from its own extra and may be null when the sender omits it.
                String nickName = intent.getStringExtra("nickName");

                LogX.d(tag, "on roster update remark jid is: " + jid);

                new SyncUpdateRemarkCommand(jid, nickName).execute();
            } catch (Exception e) {
                LogX.e(tag, "broadcast update ramark error", e);
            }
        } else if ("com.mivaro.saas.IM.intent.PRESENCE_CHANGED".equals(action)) { // 好友上线或下线
            // The presence is keyed by its getFrom() value, so a newer presence from the same
            // sender is passed to the same key.
            PresenceWrapper presence = intent.getParcelableExtra("presence");
            FriendsStatus.setStatus(presence.getFrom(), presence);
        }
    }
}
