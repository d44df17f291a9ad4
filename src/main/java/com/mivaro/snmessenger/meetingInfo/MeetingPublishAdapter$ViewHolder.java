package com.mivaro.snmessenger.meetingInfo;

import android.widget.TextView;

/**
 * Views of one metting_publish_list_item row, kept as the row's tag so recycled rows skip the
 * lookups.
 */
class MeetingPublishAdapter$ViewHolder {
    TextView time;
    TextView pbTitle;
    TextView pbContent;
    TextView pbWriter;
    final MeetingPublishAdapter adapter;

    MeetingPublishAdapter$ViewHolder(MeetingPublishAdapter adapter) {
        this.adapter = adapter;
    }
}
