package com.mivaro.snmessenger.database.open;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the observer weakly, so a delayed message does not keep the observer reachable.
 */
class ContactsDBChangeObserver$ActivityHandler extends Handler {
    protected final WeakReference<ContactsDBChangeObserver> mActivity;

    ContactsDBChangeObserver$ActivityHandler(ContactsDBChangeObserver parent) {
        mActivity = new WeakReference<ContactsDBChangeObserver>(parent);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ContactsDBChangeObserver parent = mActivity.get();
        if (parent == null) {
            return;
        }
        // reset only when no newer change arrived during the delay
        if (msg.what == parent.state) {
        	// After the reset, the next change starts counting at 1 again.
        	parent.state = 0;			
        }
    }
}
