/*
 * Opens the full-size picture viewer when a grid cell is tapped, passing the captured list, the
 * tapped position and the publisher id to startPicViewActivity. The list and id are fixed at
 * construction, so setPictureGridViewLayout installs a fresh listener each time it lays out a
 * list.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;

import java.util.List;

class ClickStatePic implements OnItemClickListener {
    final DynamicStateDetailActivity activity;
    List<DynamicStatePic> picList;
    String friendJid;
    
    public ClickStatePic(final DynamicStateDetailActivity activity, final List<DynamicStatePic> picList, final String friendJid) {
        this.activity = activity;
        this.picList = picList;
        this.friendJid = friendJid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        activity.startPicViewActivity(this.picList, position, this.friendJid);
    }

}
