/*
 * Refreshes the chat adapter's photo for one JID and redraws the list; it does nothing when no
 * adapter exists yet.
 */
package com.mivaro.snmessenger.session;

class UpdatePhotoRunnable implements Runnable {

    final SessionActivity.MyBroadcastReceiver receiver;
    private final String jid;

    UpdatePhotoRunnable(SessionActivity.MyBroadcastReceiver receiver, String jid) {
        this.receiver = receiver;
        this.jid = jid;
    }

    @Override
    public void run() {
        if (receiver.activity.mChatAdpater != null) {
            receiver.activity.mChatAdpater.updateUserPhoto(jid);
            receiver.activity.mChatAdpater.notifyDataSetChanged();
        }
    }
}
