/*
 * On message 99901, passes SessionActivity.sCachedMessageIds to the list view for deletion, then
 * empties that cache. It does nothing when the cache is empty. Other codes are ignored, as is any
 * message arriving after the activity is gone.
 */
package com.mivaro.snmessenger.session;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SessionActivityHandler extends Handler {
    /**
     * Static, so every handler instance shares one monitor around the cached id set.
     */
    static Object locker = new Object();
    protected final WeakReference<SessionActivity> mActivity;

    SessionActivityHandler(SessionActivity activity) {
        this.mActivity = new WeakReference<SessionActivity>(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void handleMessage(Message msg) {

        SessionActivity activity = mActivity.get();
        if (activity != null) {
            switch (msg.what) {
                case 99901:// 删除选中的消息并刷新页面
                    synchronized (locker) {
                        if (SessionActivity.sCachedMessageIds.size() > 0) {
                            int[] ids = new int[SessionActivity.sCachedMessageIds.size()];
                            int i = 0;
                            for (Integer bb : SessionActivity.sCachedMessageIds) {
                                ids[i++] = bb;
                            }
                            activity.notifyListViewDeleteDaten(SessionActivity.sCachedMessageIds);
                            SessionActivity.sCachedMessageIds.clear();

                        }
                    }
                    break;
            }

        }

    }
}
