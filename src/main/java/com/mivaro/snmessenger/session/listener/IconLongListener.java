/*
 * Long-pressing the avatar on a received message mentions its sender. The listener sets the chat
 * adapter's isAlreadyInput flag and broadcasts NOTIFY_AT_SOMEONE with the sender's node name and
 * display name. It finds the screen through SessionActivity.getActivateActivity, since the
 * constructor's screen argument is not stored. Long presses on the user's own messages do nothing.
 */
package com.mivaro.snmessenger.session.listener;

import android.content.Intent;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.session.SessionActivity;

/**
 * 长按头像时响应@人的事件
 */
public class IconLongListener implements View.OnLongClickListener {
    private final String fJid;
    private final String senderName;
    private final boolean isOutMsg;// 是否是自己发出的消息

    public IconLongListener(String fJid, String senderName, boolean isOutMsg, SessionActivity context) {
        super();
        this.fJid = fJid;
        this.senderName = senderName;
        this.isOutMsg = isOutMsg;
    }

    /**
     * 发送被@人的广播
     */
    private void broadcastAtSomeOne(String jid, String name, SessionActivity activity) {
        activity.mChatAdpater.isAlreadyInput = true;
        Intent intent = new Intent();
        intent.setAction("com.mivaro.saas.snmessenger.intent.action.NOTIFY_AT_SOMEONE");
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SOMEONE_JID", jid);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SOMEONE_NAME", name);
        SnApp.getAppContext().sendBroadcast(intent);

    }

    @Override
    public boolean onLongClick(View v) {

        if (!isOutMsg) {
            SessionActivity activity = SessionActivity.getActivateActivity();
            if (activity != null) {
                broadcastAtSomeOne(StringUtils.parseName(fJid), senderName, activity);
            }
        }
        // Returns true in every case, so the long press is consumed and no normal click follows
        // it.
        return true;
    }

}
