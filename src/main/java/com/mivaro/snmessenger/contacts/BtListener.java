/*
 * Deletes one contact on click: it cancels the contact list's running translate animation if one
 * exists, hides the clicked view, and finds the contact's JID through the adapter's group list and
 * member map. Unless the JID's node is the special bean node, it issues a delete command whose
 * result goes to a ResultHandler.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;

class BtListener implements View.OnClickListener {
    private int mGroupPosition;
    private int mChildPosition;

    final ContactGroupExpandableAdapter adapter;

    private ResultHandler handler;


    /**
     * Lookups use the first adapter argument, while the ResultHandler gets the second. Both
     * positions are fixed here and are resolved against the adapter's lists only when the click
     * arrives.
     */
    public BtListener(ContactGroupExpandableAdapter contactGroupExpandableAdapter, int groupPosition, int ChildPosition, ContactGroupExpandableAdapter adapter) {
        this.adapter = contactGroupExpandableAdapter;
        this.mGroupPosition = groupPosition;
        this.mChildPosition = ChildPosition;
        handler = new ResultHandler(adapter, mGroupPosition, mChildPosition);
    }

    @Override
    public void onClick(View v) {
        if (ContactsListActivity.getTranAnimation() != null) {
            ContactsListActivity.getTranAnimation().cancel();
        }
        v.setVisibility(View.GONE);

        String groupid = adapter.mGroups.get(mGroupPosition).getGroupID();
        String jid = adapter.mMembers.get(groupid).get(adapter.mGroups.get(mGroupPosition).getMemberJids().get(mChildPosition)).getJid();
        String name = StringUtils.parseName(jid);
        if (!TextUtils.equals(SpecialContacts.BEAN_JID_NODE, name)) {
            NewDeleteFriendCommand command = new NewDeleteFriendCommand(jid, handler);
            command.execute();
        }

    }

}
