/*
 * Forwards group-chat event broadcasts to the application's multi-chat listener. Each recognised
 * action reads the room id and any member, inviter or actor extras from the intent, logs them, and
 * calls the matching listener method. Every branch is wrapped in its own try/catch, so an
 * exception from the listener lookup or the call is logged and never leaves onReceive. Actions
 * that match no branch are ignored.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

public class MucEventReceiver extends BroadcastReceiver {
	private final String tag = "MucEventReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogX.d(tag, "action: " + action);

		// The constant is compared against the action, so a null action matches no branch and
		// nothing happens.
		if ("com.mivaro.saas.IM.intent.ON_INVITED".equals(action)) {
			try {
				// 被邀请加入房间
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				String inviter = intent.getStringExtra("inviter");
				LogX.d(tag, "on invited room jid is: " + jid + " inviter is: "
						+ inviter);
				// Any exception from getMultiChatListener or from onInvited, including a null
				// listener, ends up in the catch below.
				SnApp.getApplication().getMultiChatListener()
						.onInvited(jid, inviter);
			} catch (Exception e) {
				LogX.e(tag, "broadcast invited error", e);
			}
		} else if ("com.mivaro.saas.IM.intent.ON_MEMBER_JOIN".equals(action)) {
			try {
				// 有新成员加入房间
				String memberJid = intent.getStringExtra("com.mivaro.saas.extra.JID");
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				// When the extra is absent the flag defaults to true, so a join broadcast without
				// it is treated as having isSystemPhoto set.
				boolean photoNullFlag = intent.getBooleanExtra("isSystemPhoto", true);
				String memberPhoto = intent.getStringExtra("photoUrl");
                String memberNickName = intent.getStringExtra("nickName");
                String inviterNickName = intent.getStringExtra("inviter_nickName");
                String inviterJid = intent.getStringExtra("inviter_jid");
				LogX.d(tag, "on member join room jid is: " + jid
						+ " member jid is: " + memberJid 
				        + " photo is: " + memberPhoto);
				// The argument order differs from the order the extras are read: room, member,
				// member nickname, inviter jid, inviter nickname, photo flag, photo URL.
				SnApp.getApplication().getMultiChatListener()
						.onMemberJoined(jid, memberJid, memberNickName, inviterJid, inviterNickName, photoNullFlag, memberPhoto);
			} catch (Exception e) {
				LogX.e(tag, "broadcast onMemberJoined error", e);
			}
		} else if ("com.mivaro.saas.IM.intent.ON_MEMBER_LEFT".equals(action)) {
			try {
				// 有成员离开房间
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				String memberJid = intent.getStringExtra("com.mivaro.saas.extra.JID");
				// The actor extras may be absent; they are then passed to onMemberLeft as null.
				String actor_jid = intent.getStringExtra("actor_jid");
				String actor_name = intent.getStringExtra("actor_name");
				LogX.d(tag, "on member left room jid is: " + jid
						+ " member jid is: " + memberJid);
				SnApp.getApplication().getMultiChatListener()
						.onMemberLeft(jid, memberJid, actor_jid, actor_name);
			} catch (Exception e) {
				LogX.e(tag, "broadcast memberleft error", e);
			}
		} else if ("com.mivaro.saas.IM.intent.ON_SUBJECT_UPDATED".equals(action)) {
			try {
				// 修改房间名称
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				String memberJid = intent.getStringExtra("com.mivaro.saas.extra.JID");
				String subject = intent.getStringExtra("subject");
				LogX.d(tag, "on subject updated room jid is: " + jid
						+ " member jid is: " + memberJid 
						+ " subject is: " + subject);
				// Here the room id goes last, after the subject and the member jid, unlike the
				// other listener calls, which take the room id first.
				SnApp.getApplication().getMultiChatListener()
						.onSubjectUpdated(subject, memberJid, jid);
			} catch (Exception e) {
				LogX.e(tag, "broadcast subject updated error", e);
			}
		} else if("com.mivaro.saas.IM.intent.ON_AUTHORITY_CHANGED".equals(action)){
			try {
				// 转让管理员权限
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				String memberJid = intent.getStringExtra("com.mivaro.saas.extra.JID");
				LogX.d(tag, "on authority transfer room jid is: " + jid
						+ " member jid is: " + memberJid );
				// Passes the room id and the member jid to onMemberTranfered; the method name is
				// used as it stands.
				SnApp.getApplication().getMultiChatListener()
						.onMemberTranfered(jid, memberJid);
			} catch (Exception e) {
				// The log text is the same as in the subject-update branch, so failures from both
				// branches show one message in the logs.
				LogX.e(tag, "broadcast subject updated error", e);
			}
		} else if("com.mivaro.saas.IM.intent.ON_USER_JOIN".equals(action)){
			try {
				// 普通成员加入群
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				LogX.d(tag, "on user join room jid is: " + jid);
				SnApp.getApplication().getMultiChatListener()
						.onUserJoined(jid);
			} catch (Exception e) {
				LogX.e(tag, "broadcast user join error", e);
			}
		} else if("com.mivaro.saas.IM.intent.ON_USER_LEFT".equals(action)){
			try {
				// 用户离开群
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				LogX.d(tag, "on user left room jid is: " + jid);
				SnApp.getApplication().getMultiChatListener()
						.onUserLeft(jid);
			} catch (Exception e) {
				LogX.e(tag, "broadcast user left error", e);
			}
		} else if("com.mivaro.saas.IM.intent.ON_ROOM_DESTROYED".equals(action)){
			try {
				// 删除一个群
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				LogX.d(tag, "on room destroyed room jid is: " + jid);
				SnApp.getApplication().getMultiChatListener()
						.onRoomDestroyed(jid);
			} catch (Exception e) {
				LogX.e(tag, "broadcast room destroy error", e);
			}
		} else if("com.mivaro.saas.IM.intent.ON_USER_KICKED".equals(action)){
			// 用户被踢出群
			try {
				String jid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				// The "kickerJid" extra is passed to onUserKicked as the second argument, right
				// after the room id.
				String memberJid = intent.getStringExtra("kickerJid");
				LogX.d(tag, "on user kicked room jid is: " + jid + " kicker jid is: "
						+ memberJid);
				SnApp.getApplication().getMultiChatListener()
						.onUserKicked(jid, memberJid);
			} catch (Exception e) {
				LogX.e(tag, "broadcast user kicked error", e);
			}
		}
	}
}
