/*
 * Installed on the comment list by initWidiget, it returns false for every long press, so the
 * press is not consumed and no menu opens from here.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class ItemLongClickListener implements OnItemLongClickListener {
    final DynamicStateDetailActivity activity;
    ItemLongClickListener(final DynamicStateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        return false;
    }
};
