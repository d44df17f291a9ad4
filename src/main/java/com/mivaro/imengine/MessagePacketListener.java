/*
 * Turns each incoming XMPP message stanza into a broadcast limited to the service's own package.
 * processPacket drops multi-user-chat invitations and ignores group-chat messages. It forwards
 * headline subjects that look like banner JSON. For every other type it collects a delay stamp, a
 * nickname, notice title and appkey, a chat state and an AMP status, then sends either a
 * public-account push broadcast or the general receive-message broadcast. The listener keeps no
 * state of its own; it reaches the package name, broadcasts and string resources through the
 * wrapper's mService.
 */
package com.mivaro.imengine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.packet.AdvanceMessageProcessExtension;
import com.mivaro.imengine.packet.EntityTime;
import com.mivaro.imengine.packet.NoticeMessageExtension;
import com.mivaro.imengine.packet.OfflineFileToEmailMessageExtension;
import com.mivaro.imengine.packet.OfflineMessageExtension;
import com.mivaro.imengine.packet.PublicAccountPushMessageExtension;

import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.MessageEvent;

/**
 * XmppConnectionWrapper.initMessagePacketListeners registers this listener with a Message type
 * filter, which is why the cast in processPacket can assume a Message.
 */
class MessagePacketListener implements PacketListener {
	/**
	 * Used only to reach the service for broadcasts, the package name and resources.
	 */
	final XmppConnectionWrapper wrapper;

	MessagePacketListener(XmppConnectionWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		String messageBody = message.getBody();
		String threadId = message.getThread();
		String from = message.getFrom();
		String to = message.getTo();
		String packetId = message.getPacketID();
		// Zero stands for "no error", so receivers get errorCode 0 for normal messages.
		int errorCode = message.getError() != null ? message.getError()
				.getCode() : 0;
		Log.d("XmppConnectionWrapper", "get new MESSAGE: packetID: " + packetId + " ThreadId: "
				+ threadId + " from:" + from + " to:" + to + " body:"
				+ messageBody + " error:" + message.getError());

		MUCUser mucUser = (MUCUser) packet.getExtension("x",
				"http://jabber.org/protocol/muc#user");
		// A muc#user extension that carries an invite ends processing here, so no broadcast is
		// sent for invitations.
		if ((mucUser != null) && (mucUser.getInvite() != null))
			return;

		if (message.getType().equals(Message.Type.groupchat)) {
			// group chat messages are not handled here
		} else if (message.getType().equals(Message.Type.headline)) {
			String headline = message.getSubject();
			if (TextUtils.isEmpty(headline))
				return;

			// Only a subject containing both the quoted keys "bannerId" and "positions" counts as
			// a banner payload, and the raw subject goes out unparsed as the message extra. Any
			// other headline is dropped without a broadcast.
			if ((headline.contains("\"bannerId\""))
					&& (headline.contains("\"positions\""))) {
				Intent intent = new Intent(
						"com.mivaro.saas.IM.intent.AD_BANNER_PUSH_MESSAGE");
				intent.putExtra("message", headline);
				// setPackage keeps the broadcast inside this app's own receivers.
				intent.setPackage(wrapper.mService.getPackageName());
				wrapper.mService.sendBroadcast(intent);
			}
		} else {
			String systemNotify = null;
			String stamp = null;

			PacketExtension offlineExtension = packet.getExtension("x",
					"jabber:x:delay");
			if (offlineExtension != null) {

				// The cast relies on the provider registered for x/jabber:x:delay producing an
				// OfflineMessageExtension.
				stamp = ((OfflineMessageExtension) offlineExtension).getStamp();
				Log.d("XmppConnectionWrapper", "offline msg: " + stamp);
			}

			String nickName = null;
			DelayInfo delayInfo = (DelayInfo) message.getExtension("delay",
					"urn:xmpp:delay");
			if (delayInfo != null) {
				nickName = (String) message.getProperty("nickName");
				delayInfo.getFrom();
				// The legacy stamp wins. The urn:xmpp:delay stamp is formatted as XEP-0082 text
				// only when no legacy stamp was found, so both sources reach
				// EntityTime.convertGmtTimesamp in the same text form. nickName is read only when
				// this delay extension is present, the same pairing sendMessageWithReceipt uses
				// when it sends.
				if (stamp == null) {
					stamp = StringUtils
							.formatXEP0082Date(delayInfo.getStamp());
				}
			}

			//消息推送
			PacketExtension informExtension = message.getExtension("inform",
					"urn:xmpp:inform");
			String noticeMessageTitle = null;
			String noticeMessageAppkey = null;
			if (informExtension != null) {
				NoticeMessageExtension noticeMessageExtension = (NoticeMessageExtension) informExtension;
				noticeMessageTitle = noticeMessageExtension.getTitle();
				noticeMessageAppkey = noticeMessageExtension.getAppkey();
			}

			String status = null;

			// msg state packet(正在输入等事件)
			PacketExtension messageEventExtension = packet.getExtension("x",
					"jabber:x:event");
			// Precedence is: the speaking property beats composing, which beats the paused
			// property. Example: speaking=true with composing also set gives "speaking". With none
			// of them set, status stays null and no chatState extra is added.
			if (messageEventExtension != null) {
				MessageEvent messageEvent = (MessageEvent) messageEventExtension;
				if (Boolean.TRUE.equals(message.getProperty("speaking"))) {
					status = "speaking";
				} else if (messageEvent.isComposing()) {
					status = "composing";
				} else if (Boolean.TRUE.equals(message.getProperty("paused"))) {
					status = "paused";
				}

				Log.d("XmppConnectionWrapper", "msg event: " + status);
			}

			// pa push packet
			PacketExtension pubsubEvent = message.getExtension("event",
					"http://jabber.org/protocol/pubsub#event");
			// Public-account pushes use their own action and skip everything below, including the
			// AMP, notice and stamp data. An empty items map sends nothing at all.
			if (pubsubEvent != null) {
				HashMap<String, String> items = ((PublicAccountPushMessageExtension) pubsubEvent)
						.getItems();
				if (items.size() > 0) {
					Intent intent = new Intent(
							"com.mivaro.saas.IM.intent.PA_RECEIVE_MESSAGE");
					intent.putExtra("pktID", packetId);
					intent.putExtra("com.mivaro.saas.extra.JID", from);
					intent.putExtra("toJID", to);
					intent.putExtra("message", items);
					intent.setPackage(wrapper.mService.getPackageName());
					wrapper.mService.sendBroadcast(intent);
				}

			} else {
				String ampStatus = null;

				// amp packet
				AdvanceMessageProcessExtension ampExtension = (AdvanceMessageProcessExtension) message
						.getExtension("amp", "http://jabber.org/protocol/amp");
				if (ampExtension != null) {
					// Burn-related AMP values are logged at info level and all other values at
					// debug level.
					ampStatus = ampExtension.getValue();
					if(ampStatus.contains("burn")){
						Log.i("BAR", "---process received---status-->"
								+ ampStatus + "---id--->" + packetId);
					}else{
						Log.d("BAR", "---process received---status-->"
								+ ampStatus + "---id--->" + packetId);
					}
				}

				// mail file notify
				OfflineFileToEmailMessageExtension offlineFileToEmailMessageExtension = (OfflineFileToEmailMessageExtension) message
						.getExtension("x",
								"http://jabber.org/protocol/chat#transAttach");
				if (offlineFileToEmailMessageExtension != null) {
					// The body is replaced by localized text. Example: code 0, attach "a.txt",
					// size 2048 gives the success string formatted with "a.txt" and "2.0KB". Any
					// other code selects the failure string. The message is also flagged as a
					// system notice.
					messageBody = XmppConnectionWrapper.toMailFileResultText(
							wrapper.mService, offlineFileToEmailMessageExtension
									.getCode() == 0, ""
									+ offlineFileToEmailMessageExtension
											.getAttach(), offlineFileToEmailMessageExtension
									.getSize());
					systemNotify = "true";
				}

				Intent intent = new Intent(
						"com.mivaro.saas.IM.intent.RECEIVE_MESSAGE");
				intent.putExtra("pktID", packetId);
				// For room traffic (sender contains "@conference.") the JID extra holds the
				// recipient and ROOM_ID holds the room sender. For direct chats the JID extra is
				// the sender.
				if (from != null && from.contains("@conference.")) {
					intent.putExtra("com.mivaro.saas.extra.JID", to);
					intent.putExtra("com.mivaro.saas.extra.ROOM_ID", from);
				} else {
					intent.putExtra("com.mivaro.saas.extra.JID", from);
				}
				intent.putExtra("toJID", to);
				intent.putExtra("threadID", threadId);
				intent.putExtra("message", messageBody);
				intent.putExtra("errorCode", errorCode);
				if (stamp != null) {
					intent.putExtra("stamp",
							EntityTime.convertGmtTimesamp(stamp));
				}

				if (!TextUtils.isEmpty(status)) {
					intent.putExtra("chatState", status);
				}

				if (!TextUtils.isEmpty(nickName)) {
					intent.putExtra("nickName", nickName);
				}

				// The AMP status is attached when it is non-empty and either the body is empty or
				// the value contains "burn". Example: "read" with empty body is added; "read" with
				// body "hi" is not; a burn value with body "hi" is added. Both branches need a
				// non-empty ampStatus, so the contains call below always has a value.
				if (!TextUtils.isEmpty(ampStatus)
						&& (TextUtils.isEmpty(messageBody))
						|| (!TextUtils.isEmpty(ampStatus) && ampStatus
								.contains("burn"))) {

					if(ampStatus.contains("burn")){
						Log.i("BAR", "---process received--send intent-->"
								+ ampStatus + "--id--->" + packetId);
					}else{
						Log.d("BAR", "---process received--send intent-->"
								+ ampStatus + "--id--->" + packetId);
					}

					intent.putExtra("ampStatus", ampStatus);
				}

				if (Boolean.TRUE.equals(message.getProperty("autoReply"))) {
					intent.putExtra("autoReply", "1");
				}

				// systemNotify is set only by the mail-file branch above.
				if (systemNotify != null) {
					intent.putExtra("isSystemNotify",
							"true");
				}

				// The title travels only together with an appkey, so a notice without an appkey
				// carries no title either.
				if (noticeMessageAppkey != null) {
					intent.putExtra("notice_message_appkey",
							noticeMessageAppkey);
					intent.putExtra("notice_message_title",
							noticeMessageTitle);
				}

				intent.setPackage(wrapper.mService.getPackageName());
				wrapper.mService.sendBroadcast(intent);
			}
		}

	}
}
