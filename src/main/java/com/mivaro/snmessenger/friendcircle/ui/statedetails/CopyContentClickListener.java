/*
 * When the copy entry is tapped, copies the shown state text to the clipboard with leading and
 * trailing whitespace trimmed, then closes the copy pop-up menu.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.view.View.OnClickListener;

import com.mivaro.snmessenger.SnApp;

class CopyContentClickListener implements OnClickListener {
    final ContentLongClickListener longClickListener;
    CopyContentClickListener(final ContentLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }
    
    @Override
    public void onClick(View v) {
        SnApp.copyToClipboard(longClickListener.activity.mTVContent.getText().toString().trim());
        longClickListener.activity.mCopyContentPopMenu.dismissMenu();
    }

}
