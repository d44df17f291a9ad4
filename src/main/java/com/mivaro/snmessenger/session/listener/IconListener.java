/*
 * Opens a profile screen when a sender's avatar is clicked. Ids that are empty, the text "null",
 * or the special contact's node are ignored, as in CheckVardListener. For received messages,
 * friends open the friend page. Anyone else opens the stranger page, with area, names, sex,
 * signature and photo paths taken from the local friend record. The intents are built with the
 * application context but started from the session screen held weakly.
 */
package com.mivaro.snmessenger.session.listener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.StrangerInfroActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

/**
 * 头像listener 1.收到的消息：1.1 为好友，则进入好友资料页面 1.2 非好友，则进入他人资料界面 2.自己发的消息，进入自己的资料界面
 */
public class IconListener implements View.OnClickListener {
    private final String fJid;
    private final boolean isComMsg;
    private final WeakReference<SessionActivity> mContext;

    public IconListener(boolean isComMsg, String fJid, String name, SessionActivity context) {
        super();
        this.isComMsg = isComMsg;
        this.fJid = fJid;
        this.mContext = new WeakReference<SessionActivity>(context);
    }

    @Override
    public void onClick(View v) {

        if (TextUtils.isEmpty(fJid) || "null".equals(fJid)
                || TextUtils.equals(StringUtils.parseName(fJid), SpecialContacts.BEAN_JID_NODE)) { return; }
        // The friend record looked up here is used only by the stranger branch to fill its extras.
        int userId = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        FriendItem friend = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), userId, fJid);
        Intent intent = new Intent();

        // isComMsg true routes by friendship; false always opens the user's own page and does not
        // compare fJid with the current user.
        if (isComMsg) {
            if (FriendUtils.isAlreadyFriend(fJid)) {
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fJid);
                intent.setClass(SnApp.getApplication(), ContactStateFrdInforActivity.class);
            } else {
                intent.setClass(SnApp.getApplication(), StrangerInfroActivity.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", fJid);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM", "sessionActivity");
                if (friend != null) {
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", friend.getArea());
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME",
                            friend.getfDisplayName());
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME",
                            friend.getAccountName());
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", friend.getSex());
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", friend.getSignature());
                    // Both photo paths pass through Jumper.nullPath before they are sent.
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH",
                            Jumper.nullPath(friend.getLocalPhotoPath()));
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH",
                            Jumper.nullPath(friend.getRemotePhotoPath()));
                } else {
                    // Without a local record the five text extras are sent as empty strings, and
                    // the two photo path extras are left out.
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", "");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", "");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", "");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", "");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", "");
                }
                if (LogX.isLoggable()) LogX.d("SessionAdapter onClick frid", "==============fromWhichActivity");
            }
            mContext.get().startActivity(intent);
        } else {
            // 如果是自己发的消息，那么就是打开自己的信息界面
            intent.setClass(SnApp.getApplication(), SelfInfoActivity.class);
            mContext.get().startActivity(intent);
        }
    }
}
