package com.mivaro.snmessenger.meetingInfo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.util.UserUtils;

/**
 * Delete button for one row. It starts NewDeleteFriendCommand with a ResultHandler bound to the
 * same position.
 */
class GroupMemberAdapter$BtListener implements View.OnClickListener {
    final GroupMemberAdapter adapter;
    private final int position;
    private final GroupMemberAdapter$ResultHandler handler;

    GroupMemberAdapter$BtListener(GroupMemberAdapter adapter, int position,
               GroupMemberAdapter groupMemberAdapter) {
        this.adapter = adapter;
        this.position = position;
        handler = new GroupMemberAdapter$ResultHandler(groupMemberAdapter, position);
    }

    @Override
    public void onClick(View v) {
        // Cancels the animation from ContactsListActivity, if there is one, before the button is
        // hidden.
        if (ContactsListActivity.getTranAnimation() != null) {
            ContactsListActivity.getTranAnimation().cancel();
        }
        // The button is hidden before the checks, so it also stays hidden when the delete is
        // refused below.
        v.setVisibility(View.GONE);
        ContactsEntity entity = adapter.list.get(position);
        String jid = entity.getJid();
        // Entries whose JID node equals BEAN_JID_NODE are never deleted, and no message is shown.
        if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE,
                StringUtils.parseName(jid))) {
            return;
        }
        // Your own entry can't be deleted. The toast is shown only while the activity is still
        // alive.
        if (TextUtils.equals(UserUtils.currentUserJID(), jid)) {
            Activity activity = adapter.groupMemberContext.get();
            if (activity != null) {
                Toast.makeText(activity, R.string.can_not_del_yourself,
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        new NewDeleteFriendCommand(jid, handler).execute();
    }
}
