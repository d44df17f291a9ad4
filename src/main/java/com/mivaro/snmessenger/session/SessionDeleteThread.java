/*
 * Runs MessageData.deleteSomeBySessionID for one session on its own thread. The thread is first
 * set to background priority, so the deletion competes less with the UI thread.
 */
package com.mivaro.snmessenger.session;

import android.os.Process;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionListActivity.MyBroadcastReceiver;

class SessionDeleteThread extends Thread {
    final MyBroadcastReceiver receiver;
    /**
     * Set at construction and passed unchanged to the delete call.
     */
    private final String sessionId;

    SessionDeleteThread(MyBroadcastReceiver parent, String sessionId) {
        receiver = parent;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // Lower this thread to background priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        MessageData.deleteSomeBySessionID(sessionId, 3000);

    }
}
