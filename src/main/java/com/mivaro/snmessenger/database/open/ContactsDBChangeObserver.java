/*
 * Counts content changes and clears the count three seconds after the latest one. Each onChange
 * bumps state and posts a delayed message tagged with the new count; the handler resets state to 0
 * only if that tag still equals state, so state stays nonzero while changes keep arriving within
 * the delay.
 */
package com.mivaro.snmessenger.database.open;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;

public class ContactsDBChangeObserver extends ContentObserver {
	private final static int MSG_DELAY = 3000; //3s
	public ContactsDBChangeObserver(Handler handler){
		super(handler);
	}
	public ContactsDBChangeObserver(Context context,Handler handler){
		super(handler);
	}
	int state = 0;
	@Override
	public void onChange(boolean selfChangeP) {
		super.onChange(selfChangeP);
		state++;
        // Example: changes at 0 s and 1 s set state to 1, then 2; message 1 fires at 3 s and is
        // ignored, message 2 fires at 4 s and resets state to 0.
        Message msg = myHandler.obtainMessage(this.state);
        myHandler.sendMessageDelayed(msg, MSG_DELAY);

	}
    /**
     * Bound to the looper of the thread that constructs the observer, which therefore must have
     * one.
     */
    private final Handler myHandler = new ContactsDBChangeObserver.ActivityHandler(ContactsDBChangeObserver.this);

    static class ActivityHandler extends Handler {
        protected final WeakReference<ContactsDBChangeObserver> mActivity;

        ActivityHandler(ContactsDBChangeObserver parent) {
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
            	parent.state = 0;			
            }
        }
    }
}
