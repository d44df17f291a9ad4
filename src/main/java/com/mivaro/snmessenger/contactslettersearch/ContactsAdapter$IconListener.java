package com.mivaro.snmessenger.contactslettersearch;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.snmessenger.ui.Jumper;

/**
 * Opens the profile of the contact whose icon was tapped.
 */
class ContactsAdapter$IconListener implements View.OnClickListener {
    final ContactsAdapter adapter;
    private final int     position;

    public ContactsAdapter$IconListener(ContactsAdapter contactsAdapter, int position) {
        adapter = contactsAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is looked up when the click happens, so if updateList swapped the list it
        // refers to the new list.
        ContactsEntity entity = adapter.list.get(position);
        String localPath = entity.getLoacalPath();
        Activity activity;
        if (adapter.mContext == null) { // 群成员详情
            activity = adapter.groupMemberContext.get();
        } else {
            activity = adapter.mContext.get();
        }
        // Group entries do nothing. An entry without a jid opens employee info instead of user
        // info.
        if (!TextUtils.equals("group_default_path", localPath) && activity != null) {
            String jid = entity.getJid();
            if (TextUtils.isEmpty(jid)) {
                Jumper.jump2EmployeeInfoActivity(activity, entity);
            } else {
                Jumper.jump2UserInfoActivity(activity, jid, entity);
            }
        }
    }
}
