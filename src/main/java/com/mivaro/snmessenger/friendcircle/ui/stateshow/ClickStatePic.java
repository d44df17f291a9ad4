/*
 * Forwards a tap on a picture in a post's image grid to the adapter's startPicViewActivity. It
 * passes the tapped position along with the friend JID, state ID and topic flag captured when the
 * listener was built.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.view.View;
import android.widget.AdapterView;

import com.mivaro.snmessenger.util.LogX;

import java.util.List;

/**
 * click state picture to start picview activity.
 *
 */
class ClickStatePic implements AdapterView.OnItemClickListener {
    final DynamicStateListAdapter adapter;
    private final String frijid;
    private final String stateId;
    private final boolean isTopic;

    public ClickStatePic(DynamicStateListAdapter adapter, List datalist, String friJID, String stateId,
            boolean isTopic) {
        this.adapter = adapter;
        this.frijid = friJID;
        this.stateId = stateId;
        this.isTopic = isTopic;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogX.d("cooker", "-----------------------------------");
        // Only position is forwarded; the parent view and row id are ignored.
        adapter.startPicViewActivity(position, frijid, stateId, isTopic);
    }
}
