/*
 * Opens a profile screen for a message sender when its view is clicked. Ids that are empty, the
 * text "null", or whose node equals SpecialContacts.BEAN_JID_NODE are ignored. Any other id is
 * first compared with the current user's JID to open the user's own page. It is then checked with
 * FriendUtils to open the friend page. Every remaining id opens the stranger page, which also
 * receives the avatar address.
 */
package com.mivaro.snmessenger.session.listener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.StrangerInfroActivity;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.ref.WeakReference;

public class CheckVardListener implements View.OnClickListener {

    /** 消息发送者的uuId */
    private final String checkJid;
    /** 消息发送者的头像的地址 */
    private final String bmp;
    /**
     * Weak reference to the session screen; a click that arrives after the screen is collected is
     * dropped.
     */
    private final WeakReference<Activity> mContext;

    public CheckVardListener(String checkJid, String bmp, SessionActivity context) {
        super();
        this.checkJid = checkJid;
        this.bmp = bmp;
        mContext = new WeakReference<Activity>(context);
    }

    @Override
    public void onClick(View v) {

        SessionActivity activity = (SessionActivity) (mContext.get());
        if (null == activity) return;
        // Rejects ids that cannot name a person: empty, the literal "null", or the special
        // contact's node.
        if (TextUtils.isEmpty(checkJid) || "null".equals(checkJid)
                || TextUtils.equals(StringUtils.parseName(checkJid), SpecialContacts.BEAN_JID_NODE)) return;
        Intent intent = new Intent();

        String userJID = OperationUser.getOperationUserInstance(activity.getApplicationContext()).getCurrentUserJID();
        // The self check runs before the friend check, so the current user always lands on
        // SelfInfoActivity.
        if (TextUtils.equals(checkJid, userJID)) {
            intent.setClass(activity, SelfInfoActivity.class);

        } else if (FriendUtils.isAlreadyFriend(checkJid)) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", checkJid);
            intent.setClass(activity, ContactStateFrdInforActivity.class);
        } else {
            intent.setClass(activity, StrangerInfroActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", checkJid);
            intent.putExtra("bmp", bmp);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", "sessionActivity");
        }
        activity.startActivity(intent);

    }

}
