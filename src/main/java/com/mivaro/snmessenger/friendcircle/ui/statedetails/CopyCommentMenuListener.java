/*
 * Handles the two-button menu shown for comments the user cannot delete. The first button copies
 * the comment text, and the cancel button clears the long-press flag that deleteComment set.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.widget.IMMenu.BaseIMMenuOnClickListener;

class CopyCommentMenuListener extends BaseIMMenuOnClickListener {
    final DynamicStateDetailActivity activity;
    private final String content;
    CopyCommentMenuListener(final DynamicStateDetailActivity activity, final String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onBtn1Click() {
        SnApp.copyToClipboard(this.content);
    }
    @Override
    public void onBtn3Click() {
        activity.mIsLongClick = false;
    }
}
