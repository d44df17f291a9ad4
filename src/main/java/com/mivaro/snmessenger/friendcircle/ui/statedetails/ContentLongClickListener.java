/*
 * Long-pressing the state text opens the copy pop-up menu. The menu is built and shown first, then
 * its fourth entry becomes copy and its fifth cancel. Each entry is wired to a listener that
 * reaches the activity through this object. Returning false leaves the long press unconsumed.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.mivaro.saas.snmessenger.R;

class ContentLongClickListener implements OnLongClickListener {
    final DynamicStateDetailActivity activity;
    ContentLongClickListener(final DynamicStateDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(View v) {
        activity.mCopyContentPopMenu.initPopMenu();
        activity.mCopyContentPopMenu.showMenu();
        activity.mCopyContentPopMenu.getMenu4().setText(R.string.dynamicstate_copy_content);
        activity.mCopyContentPopMenu.getMenu5().setText(R.string.cancle);
        activity.mCopyContentPopMenu.getMenu4().setOnClickListener(new CopyContentClickListener(this));
        activity.mCopyContentPopMenu.getMenu5().setOnClickListener(new CancelCopyClickListener(this));;
        return false;
    }
}
