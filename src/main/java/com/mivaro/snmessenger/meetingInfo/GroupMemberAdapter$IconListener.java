package com.mivaro.snmessenger.meetingInfo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.ui.Jumper;

class GroupMemberAdapter$IconListener implements View.OnClickListener {
    final GroupMemberAdapter adapter;
    private final int position;

    GroupMemberAdapter$IconListener(GroupMemberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * The entity is read at click time from the captured position. Nothing happens on a group
     * placeholder row or after the activity is gone. An empty JID opens employee info, and any
     * other JID opens user info.
     */
    @Override
    public void onClick(View v) {
        ContactsEntity entity = adapter.list.get(position);
        String photoUrl = entity.getLoacalPath();
        Activity context = adapter.groupMemberContext.get();
        if (!TextUtils.equals("group_default_path", photoUrl)
                && context != null) {
            String jid = entity.getJid();
            if (TextUtils.isEmpty(jid)) {
                // 查看员工信息
                Jumper.jump2EmployeeInfoActivity(context, entity);
            } else {
                // 查看联系人信息
                Jumper.jump2UserInfoActivity(context, jid, entity);
            }
        }
    }
}
