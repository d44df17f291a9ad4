package com.mivaro.imengine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.packet.AdvanceMessageProcessExtension;
import com.mivaro.imengine.util.StringUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.MUCUser;

class MucMessageListener implements PacketListener {
    
    private static final String TAG = "MultiUserChatWrapper";
    
    final MultiUserChatWrapper wrapper;
    
    MucMessageListener(MultiUserChatWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    public void processPacket(Packet arg0) {
        Message msg = (Message) arg0;
        String body = msg.getBody();
        String threadId = msg.getThread();
        
        String jid = msg.getFrom();
        
        String msgID = msg.getPacketID();
        
        String nodeName = MultiUserChatWrapper.leftJid(jid);
        String _jid = null;//表示需要抛出广播的消息实体，即具体的发件人Jid或者转发的消息中的发件人Jid
        boolean needHandle=true;//处理的消息类型判断
        long stamp = 0;//离线消息标示，非离线消息默认为0
        
        if(nodeName != null){	
        	if(TextUtils.equals("mobile", nodeName)){
        		// from:自己号@づConductor/mobile to:群号@conference.IP previousRoomJid:空 * 需要抛出广播：否 * 直接忽略该条消息，作为通知模块，只取conductor发件人的消息通知，而该条消息与conductor无关
        		needHandle = false;
        	}else if(TextUtils.equals("pc", nodeName)){
        	/*from:自己号@conference.IP/七夕快乐@pc to:自己号@conference.IP previousRoomJid:空 * 需要抛出广播：是 */
        		_jid = StringUtils.parseBareAddress(jid);
        		if(!TextUtils.equals(wrapper.mUser, _jid)){
        			/*from:别人号@conference.IP/七夕快乐@pc to:群号@conference.IP previousRoomJid:空 * 需要抛出广播：否，* pc转发其他人的消息，避免重复抛出广播，只抛出拥有真实jid的用户消息 */
        			needHandle = false;
        		}else{
        			jid = StringUtils.parseBareAddress(msg.getTo());
        		}
        	}else{
        		_jid = wrapper.generateJidFromBase64Nickname(nodeName);
        	}
       
        }
        if(needHandle){
        	if (msg.getType() == Message.Type.groupchat) {
        		/*消息体里面携带的群主信息*/
        		String initiatorJid = msg.getInitiatorJid();
        		String initiatorName = msg.getInitiatorName();
        		/*群消息体，或者系统消息体，带有subject */
        		String subject = msg.getSubject();
        		String _previousRoomJid = MultiUserChatWrapper.rightJid(jid);
        		
        		if (subject != null){
        			/*服务器自动群主转让时，存在携带群主信息*/
        			if(!(TextUtils.isEmpty(initiatorJid)||TextUtils.isEmpty(initiatorName))){
        				wrapper.fireSubjectChanged(_previousRoomJid,initiatorJid,initiatorName,subject);
        			}else{
        				wrapper.fireSubjectChangedNoSystemMessage(_previousRoomJid,subject);
        			}    
        		} else {
        			String notice = msg.getNotice();
        			if(!TextUtils.isEmpty(notice)){
        				Log.d(TAG, "---send notice--->"+notice);	
        				wrapper.fireNoticeChanged(MultiUserChatWrapper.rightJid(jid), notice);
        			}else{//send message            			
        				/*延时**/
        				DelayInfo delayInfo = (DelayInfo)msg.getExtension("delay", "urn:xmpp:delay");
        				String fromJid = null;
        				String nickName = null;
        				if(null != delayInfo) {
        					stamp = delayInfo.getStamp().getTime();
        					fromJid = delayInfo.getFrom();
        					nickName = delayInfo.getNickName();
        				}
        				
        				String ampStatus = null;
        				AdvanceMessageProcessExtension ampExtension = (AdvanceMessageProcessExtension) msg.getExtension("amp", "http://jabber.org/protocol/amp");
        				if(ampExtension != null) {
        					ampStatus = ampExtension.getValue();
        				}
        				
        				boolean ret = false;
        				/*群邀请**/
        				MUCUser mucUser = (MUCUser)msg.getExtension("x", "http://jabber.org/protocol/muc#user");
        				if(mucUser != null && mucUser.getInvite() != null) {//群消息不转发邀请消息
        					ret = true;
        				}
        				
        				/*控制指令处理 */
        				if(msg.getBody() != null && (msg.getBody().equals(wrapper.mWordShouldNotShowOne)||msg.getBody().equals(wrapper.mWordShouldNotShowTwo)||msg.getBody().equals(wrapper.mWordShouldNotShowThree))) {//群消息不转发控制消息
        					ret = true;
        				}
        				
        				if(!ret){
        					boolean fromSelf = wrapper.mUser.equals(_jid);
        					/*自己发件人，有延时，已自己延时中发件人为准*/
        					if(fromSelf && (fromJid != null)){
        						_jid = fromJid;
        					}
        					Log.d(TAG, "get message from: " + _jid);
        					
        					Intent intent = new Intent("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");  
        			        intent.putExtra("pktID", msgID);  
        			        intent.putExtra("com.mivaro.saas.extra.JID", _jid);  
        			        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", jid);  
        			        intent.putExtra("threadID", threadId);  
        			        intent.putExtra("message", body);  
                            intent.putExtra("nickName", nickName);
                            intent.putExtra("stamp", stamp);
        			        
        			        if(!TextUtils.isEmpty(ampStatus) && TextUtils.isEmpty(body)) { //如果不为空，则说明此消息为最新的receive消息
        			            intent.putExtra("ampStatus", ampStatus);
        			            if(!fromSelf) { //回执状态只对自己发出的消息广播
        			                return;
        			            }
        			        }
        			        
        			        wrapper.mService.sendBroadcast(intent); 	
        				}
        					
        			}
        		} 
        	}
        }

    }
}
