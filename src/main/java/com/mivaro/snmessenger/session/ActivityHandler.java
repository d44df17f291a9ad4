/*
 * Runs the session list screen's messages on the handler's thread. It merges bursts of
 * database-change notices into one delayed list refresh, drops a deleted session's row once the
 * session is confirmed gone, and marks every unread session in the list as read. It holds the
 * activity only weakly, so queued messages do not keep a finished screen alive.
 */
package com.mivaro.snmessenger.session;

import android.os.Handler;
import android.os.Message;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ActivityHandler extends Handler {
    protected final WeakReference<SessionListActivity> mActivity;
    ActivityHandler(SessionListActivity activity) {
        mActivity = new WeakReference<SessionListActivity>(activity);
    }
    @Override
    public void handleMessage(Message msg) {
        // Once the activity has been collected, every message is dropped unhandled.
        final SessionListActivity activity = mActivity.get();
        if(activity == null) {
            return;
        }
        switch (msg.what) {
        // This is the delayed refresh. It rebuilds the list data first and then the title, which
        // includes the unread total.
        case 349628:
            LogX.d("SessionListActivity_getSessionList", "---MSG_DB_HAS_CHANGED---");
            activity.notifyData();
            activity.titleTextView.setText(activity.titleWithUnreadTotal(R.string.tab_session));
            break;
        case MessageDataContentObserver.DB_HAS_CHANGED:
            // Any pending refresh is removed before a new one is posted 800 ms out. Changes at 0,
            // 300 and 500 ms therefore give a single refresh at 1300 ms.
            activity.refreshHandler.removeMessages(349628);
            activity.refreshHandler.sendEmptyMessageDelayed(349628, 800);
            break;
        // DeleteSessionTask posts this three seconds after a delete. The row is removed only if
        // checkExistsSession reports the session gone, so a session still present keeps its row.
        case 1202:
            String mSessionId = (String) msg.obj;
            if (!MessageData.checkExistsSession(mSessionId)) {
                activity.deleteListItem(mSessionId);
                activity.listItemAdapter.notifyDataSetChanged();
            }
            break;
        case 1203: {
            // 标为已读
            ArrayList<String> unreadSessionList = new ArrayList<String>();
            if (activity.listItemUI != null) {
                // The list is locked only while ids are collected. The database writes below run
                // after the lock is released.
                synchronized (activity.listItemUI) {
                    for (SessionListEntity item : activity.listItemUI) {
                        MessageData messageData = item.getMessageData();
                        if (messageData.getServerUnreadCountOfTheSession() > 0) {
                            unreadSessionList.add(messageData.getSessionID());
                        }
                    }
                }
            }
            for (String sessionId : unreadSessionList) {
                MessageData.setBothLocalRead(sessionId, true);
            }

            // The new-message notification is cancelled only when at least one session was marked
            // read.
            if (!unreadSessionList.isEmpty()) {
                MessageProcessingThread.cancelNewMessageNotification();
            }
            break;
        }
        default:
            break;
        }
    }
}
