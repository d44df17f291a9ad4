/*
 * Caches the views of one grid cell and is stored as the cell view's tag. getView looks up and
 * reassigns every view field on each bind, so only the adapter reference lasts beyond one bind.
 */
package com.mivaro.snmessenger.meeting;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.tools.IconText;

class CellHolder
{
    CircleView picture;
    TextView name;
    IconText addMember;
    RelativeLayout kickMemberSample;
    final MeetingMembersAdapter adapter;
    
    CellHolder(MeetingMembersAdapter adapter2)
    {
        adapter = adapter2;
    }
}
