package com.mivaro.snmessenger.meetingInfo;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;

/**
 * Caches the views of one contacts_list_item row. It is stored as the row's tag so recycled rows
 * skip findViewById.
 */
public class MeetingMemberListAdapter$ViewHolder {
    CircleView headerIcon;

    TextView tvName;

    TextView tvFriendStatus;

    TextView tvLetter;

    TextView tvSignature;
    
    public CheckBox checkbox;

    public RelativeLayout itemlayout;

    public Button bt;

    final MeetingMemberListAdapter adapter;

    public MeetingMemberListAdapter$ViewHolder(MeetingMemberListAdapter adapter) {
        this.adapter = adapter;
    }
}
