/*
 * Refreshes the session list by reaching the activity through the worker's receiver and calling
 * its notifyData.
 */
package com.mivaro.snmessenger.session;

import com.mivaro.snmessenger.session.SessionListActivity.ReceiverWorker;

class NotifyDataRunnable implements Runnable {
    final ReceiverWorker worker;

    NotifyDataRunnable(ReceiverWorker parent) {
        worker = parent;
    }

    @Override
    public void run() {
        worker.receiver.activity.notifyData();
    }
}
