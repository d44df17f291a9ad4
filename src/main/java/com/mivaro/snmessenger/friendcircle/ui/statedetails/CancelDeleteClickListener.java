/*
 * Dismisses the pop-up menu that deleteDyanmicItem shows when its cancel entry is tapped, and
 * leaves the state untouched.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.view.View.OnClickListener;

class CancelDeleteClickListener implements OnClickListener {
    final DynamicStateDetailActivity activity;
    CancelDeleteClickListener(final DynamicStateDetailActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.popUpMenu.dismissMenu();
    }
};
