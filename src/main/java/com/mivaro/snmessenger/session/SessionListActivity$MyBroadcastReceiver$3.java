package com.mivaro.snmessenger.session;

/**
 * Posted with a delay, so the adapter may not exist yet or any more. It refreshes the photo for
 * one jid, then redraws the list.
 */
class SessionListActivity$MyBroadcastReceiver$3
    implements Runnable
{
    private final String jid;
    final SessionListActivity$MyBroadcastReceiver receiver;

    SessionListActivity$MyBroadcastReceiver$3(SessionListActivity$MyBroadcastReceiver receiver, String jid)
    {
        this.receiver = receiver;
        this.jid = jid;
    }

    @Override
    public void run()
    {
        if (receiver.activity.listItemAdapter != null)
        {
            receiver.activity.listItemAdapter.updateUserPhoto(this.jid);
            receiver.activity.listItemAdapter.notifyDataSetChanged();
        }
    }
}
