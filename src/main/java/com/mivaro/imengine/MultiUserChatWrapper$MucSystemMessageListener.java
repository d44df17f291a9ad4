package com.mivaro.imengine;

import android.text.TextUtils;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.MUCUser;

class MucSystemMessageListener implements PacketListener{
	private static final String TAG = "MultiUserChatWrapper";

	final MultiUserChatWrapper wrapper;

	MucSystemMessageListener(MultiUserChatWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public void processPacket(Packet arg0) {
		Message message = (Message) arg0;
		if(message.getType() != Message.Type.normal){
			return;
		}
		MUCUser mucUser = wrapper.getMUCUserExtension(message);
		if(mucUser == null) {
			Log.w(TAG, "MucSystemMessageListener, get mucUser is null");
		} else {
			MUCUser.Item item = mucUser.getItem();
			if(item == null) {
				Log.w(TAG, "MucSystemMessageListener, mucUser.getItem() is null");
			}else if(item != null && // get item
					(!TextUtils.isEmpty(item.getAction())) && // get item's action
					item.getAction().equals("transfer")){//change groupAdmin
				MUCUser.Initiator initiator = mucUser.getInitiator();
				if(null == initiator){
					Log.w(TAG, "MucSystemMessageListener, ---transfer---  Initiator is null");
				}else{
					String newOwnerJid;
					String roomJid;
					String newOwnerNickName;
					String oldOwnerNickName;

					newOwnerJid = item.getJid();
					roomJid = MultiUserChatWrapper.rightJid(arg0.getFrom());
					newOwnerNickName = item.getNickName();
					oldOwnerNickName = initiator.getName();
					Log.d(TAG, "MucSystemMessageListener, ---transfer---" + //
							"oldOwnerName-->" + oldOwnerNickName + //
							"---newOwnerName-->" + newOwnerNickName + //
							"---newOwnerJid--->" + newOwnerJid
							);
					if( (!TextUtils.isEmpty(roomJid))//
							&& (!TextUtils.isEmpty(newOwnerJid))//
							&& (!TextUtils.isEmpty(oldOwnerNickName))//
							&& (!TextUtils.isEmpty(newOwnerNickName))){
						wrapper.fireAuthorityChanged(roomJid,newOwnerNickName,oldOwnerNickName,newOwnerJid,true)  ;
					}else {
						Log.w(TAG, "MucSystemMessageListener, ---transfer---somthing is wrong!!");
					}
				}

			}else{//handle member join notice
				MUCUser.Status status = mucUser.getStatus();
				String roomJid = MultiUserChatWrapper.rightJid(message.getFrom());
				String userJid = MultiUserChatWrapper.leftJid(message.getFrom());
				userJid = wrapper.generateJidFromBase64Nickname(userJid);
				if(status == null){
					Log.w(TAG, "MucSystemMessageListener, status is null. Enter destroy room.");
					if(mucUser.getDestroy() != null) {
						wrapper.fireRoomDestroyed(roomJid, userJid, true);
					}
				}else{
					String statusCode = status.getCode();
					Log.d(TAG, "----MucSystemMessageListener --- with code--->"+statusCode +"--roomJid--->"+roomJid);
					if(statusCode.equals("307")){
						Log.d(TAG, "MucSystemMessageListener---fireMemberLeftRoom");
						MUCUser.Initiator initiator = mucUser.getInitiator();
						if(null == initiator){
							Log.w(TAG, "MucSystemMessageListener, initiator is null");
						}else{
							String actor = item.getActor();
							String actorName = item.getActorName();
							String leaverJid = actor;
							String leaverName = actorName;
							String operatorJid = initiator.getJId();
							String operatorName = initiator.getName();
							Log.d(TAG, "MucSystemMessageListener---fireMemberLeftRoom---" + //
										"initiatorJid-->" + operatorJid + "--jid--->" + userJid);
							wrapper.fireMemberLeftRoom(roomJid,userJid,operatorName,leaverJid,leaverName);
						}
					}else if(statusCode.equals("105")){
						Log.d(TAG, "MucSystemMessageListener---fireMemberJoinRoom");
						MUCUser.Invite invite = mucUser.getInvite();
						String inviterJid = "";
						String inviterName = "";
						String memberName = item.getName();
						if(invite != null) {
							inviterJid = invite.getFrom();
							inviterName = invite.getName();
						}

						if(TextUtils.isEmpty(inviterJid) || TextUtils.isEmpty(inviterJid)) {
							Log.e(TAG, "inviterJid is empty ...");
						}else{
							Log.d(TAG, "inviterJid--->" +inviterJid+ "---inviterName--->" + inviterName);
						}

						//发送系统通知
						wrapper.fireMemberJoinRoom(roomJid,userJid,memberName,inviterJid,inviterName,false,"",true);
					}
				}
			}
		}
	}
}
