/*
 * Opens the profile screen for the contact whose avatar was tapped, resolving the contact from the
 * adapter's group list and member map at the positions captured when the row was bound.
 */
package com.mivaro.snmessenger.contacts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.util.LogX;

class IconListener implements View.OnClickListener {
    private final int mGroupPosition;
    private final int mChildPosition;

    final ContactGroupExpandableAdapter adapter;

    public IconListener(ContactGroupExpandableAdapter contactGroupExpandableAdapter, int groupPosition, int childPosition) {
        this.adapter = contactGroupExpandableAdapter;
        this.mGroupPosition = groupPosition;
        this.mChildPosition = childPosition;
    }

    @Override
    public void onClick(View v) {

        String gid = adapter.mGroups.get(mGroupPosition).getGroupID();
        String id = adapter.mGroups.get(mGroupPosition).getMemberJids().get(mChildPosition);
        ContactsEntity contacts = adapter.mMembers.get(gid).get(id);
        String path = contacts.getLoacalPath();
        final Activity current = (Activity) adapter.mContext.get();

        // Entries whose path is the group marker are skipped, so tapping a group avatar does
        // nothing.
        if (!TextUtils.equals("group_default_path", path)) {// 非群组时
            // The activity is held weakly and may already be gone; in that case nothing is
            // started.
            if (null != current) {
                String jid = contacts.getJid();// 获取点击好友的jid;

                if (LogX.isLoggable()) {
                    LogX.d("Jid======", jid);
                }

                Intent i = new Intent();
                // The friend's JID travels in this extra for the profile activity to read.
                i.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
                i.setClass(current, ContactStateFrdInforActivity.class);
                current.startActivity(i);

                if (LogX.isLoggable()) {
                    LogX.d("Start=======", jid);
                }
            }
        }
    }

}
