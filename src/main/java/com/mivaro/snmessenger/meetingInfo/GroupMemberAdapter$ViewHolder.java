package com.mivaro.snmessenger.meetingInfo;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.tools.IconText;

/**
 * Per-row view cache stored in the row's tag. Its fields are filled once at inflation and reused
 * each time the row is recycled.
 */
public  class GroupMemberAdapter$ViewHolder {
    CircleView headerIcon;
    TextView tvName;
    TextView tvLetter;
    IconText tvFriendStatus;
    TextView tvSignature;
    public CheckBox checkbox;
    public RelativeLayout itemlayout;
    public Button bt;
    public IconText adminIcon;
    final GroupMemberAdapter adapter;

    public GroupMemberAdapter$ViewHolder(GroupMemberAdapter groupMemberAdapter) {
        this.adapter = groupMemberAdapter;
    }
}
