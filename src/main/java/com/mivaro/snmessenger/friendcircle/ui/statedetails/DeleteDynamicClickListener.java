/*
 * Starts deleting the whole state when the delete entry of the pop-up menu is tapped.
 * AsyncDeleteStateItem gets the user JID, the state id, and a success and a failure callback. The
 * delete button stays disabled until one of those callbacks re-enables it, so the menu cannot be
 * reopened while the request runs.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.view.View.OnClickListener;

import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;

class DeleteDynamicClickListener implements OnClickListener {
    final DynamicStateDetailActivity activity;
    private final String currentUserJid;
    DeleteDynamicClickListener(final DynamicStateDetailActivity activity, final String currentUserJid) {
        this.activity = activity;
        this.currentUserJid = currentUserJid;
    }
    
    @Override
    public void onClick(View v) {
        DynamicStateUtils.AsyncDeleteStateItem asyncDeleteItem = new DynamicStateUtils.AsyncDeleteStateItem();
        asyncDeleteItem.execute(currentUserJid, 
                activity.mStateId, 
                new DeleteSuccessRunnable(this), 
                new DeleteFailureRunnable(this));
        activity.popUpMenu.dismissMenu();
        activity.mBtnDeleteDynamic.setEnabled(false);
    }
}
