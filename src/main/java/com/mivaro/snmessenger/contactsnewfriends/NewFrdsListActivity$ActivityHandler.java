package com.mivaro.snmessenger.contactsnewfriends;

import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

/**
 * Runs list refreshes for NewFrdsListActivity. Messages that arrive after the activity has been
 * collected are dropped.
 */
class NewFrdsListActivity$ActivityHandler extends Handler {
    protected final WeakReference<NewFrdsListActivity> mActivity;
    NewFrdsListActivity$ActivityHandler(NewFrdsListActivity parent) {
        mActivity = new WeakReference<NewFrdsListActivity>(parent);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        NewFrdsListActivity parent = mActivity.get();
        if(parent == null) {
            return;
        }
        // Only this message code triggers a reload; any other code is ignored.
        switch (msg.what){
        // update friends list
        case 349638: {
        	parent.refreshList();
        	if(LogX.isLoggable()){
        		LogX.d("NewFrdsListActivity", "refresh list");
        	}
        }
        break;
        }
    }
}
