/*
 * Closes the copy-content pop-up menu when its cancel entry is tapped. It reaches the activity
 * through the ContentLongClickListener that opened the menu.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.view.View.OnClickListener;

class CancelCopyClickListener implements OnClickListener {
    final ContentLongClickListener longClickListener;
    CancelCopyClickListener(final ContentLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }
    
    @Override
    public void onClick(View v) {
        longClickListener.activity.mCopyContentPopMenu.dismissMenu();
    }
}
