/*
 * Turns incoming message broadcasts into work for background threads. An ordinary message is
 * unpacked into a MessageDatas object and appended to a static queue, and a
 * MessageProcessingThread is started only when the static flag shows that none has been started
 * yet. A public account message skips the queue and the flag, and each broadcast starts its own
 * PublicAccountMsgProcessingThread. The queue and the flag are static, so every receiver instance
 * feeds the same consumer.
 */
package com.mivaro.snmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivaro.snmessenger.receiver.util.MessageDatas;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.receiver.util.PublicAccountMsgProcessingThread;
import com.mivaro.snmessenger.tools.StopWatch;
import com.mivaro.snmessenger.util.LogX;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 接收消息的广播
 */
public final class IMessageReceiver extends BroadcastReceiver {

	private final String tag = "MessageReceiver";

	/**
	 * The producer side of the hand-off: this receiver appends here, and the processing thread
	 * started below is handed no reference, so it has to reach the queue through this static
	 * field.
	 */
	public static ConcurrentLinkedQueue<MessageDatas> mMessageQueue = new ConcurrentLinkedQueue<MessageDatas>();
	/**
	 * Set to true here just before a processing thread is started; it is read and written without
	 * a lock.
	 */
	public static boolean sMessageProcessingThread = false;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogX.d(tag, "onReceive( \"" + action + "\" )");
		LogX.w(tag, "IMessageReceiver begin!!!");

		if (TextUtils.equals("com.mivaro.saas.IM.intent.RECEIVE_MESSAGE", action)) {
			String pktId = intent.getStringExtra("pktID");
			String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");
			String toJid = intent.getStringExtra("toJID");
			String msg = intent.getStringExtra("message");
			long ts = intent.getLongExtra("stamp", 0);
			String nickname = intent.getStringExtra("nickName");
			String chatState = intent.getStringExtra("chatState");
			String rjid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
			int errorCode = intent.getIntExtra("errorCode", 0);
			String isSystemNotiftyStr = intent.getStringExtra("isSystemNotify");
			String autoReplyStr = intent.getStringExtra("autoReply");
			// Any non-empty value counts as true, so an extra of "false" still gives
			// isSystemNotify = true. Only a missing or empty extra gives false.
			boolean isSystemNotify = TextUtils.isEmpty(isSystemNotiftyStr) ? false : true;
			boolean autoReply = TextUtils.isEmpty(autoReplyStr) ? false : true;
			// The subject is read only for system notifications, so ordinary messages carry an
			// empty string rather than null.
			String subject = "";
			if (isSystemNotify) {
				subject = intent.getStringExtra("subject");
			}
			String ampStatus = intent.getStringExtra("ampStatus");
			String noticeAppkey = intent.getStringExtra("notice_message_appkey");//通知参数
            String noticeTitle = intent.getStringExtra("notice_message_title");//通知参数
			
			// getLongExtra returns 0 when "stamp" is absent, so a missing or non-positive stamp is
			// replaced by the current StopWatch time.
			if (ts <= 0) {
				ts = StopWatch.currentTimeMillis();
			}

			LogX.d(tag, "JID=" + jid);
			LogX.d(tag, "packetID=" + pktId);
			LogX.d(tag, "ampStatus=" + ampStatus);
			LogX.d(tag, "nickName of sender=" + nickname);
			LogX.d(tag, "msg=" + msg);
			LogX.d(tag, "stamp=" + ts);
			LogX.d(tag, "server time=" + StopWatch.currentTimeMillis());
			LogX.d(tag, "time seprate=" + (Math.abs(StopWatch.currentTimeMillis() - ts)));
			LogX.d(tag, "chatState=" + chatState);
			LogX.d(tag, "roomJid=" + rjid);
			LogX.d(tag, "errorCode=" + errorCode);
			
			LogX.d(tag, "has new message: " + msg);
			
			// A 404 with a non-empty body replaces the text with a fixed notice and flags it as a
			// system notification. The subject keeps its earlier value, which is "" for a plain
			// chat message that arrives with errorCode 404.
			if (404 == errorCode
					&& !TextUtils.isEmpty(msg)) { // 目前是需要展示错误的报文，只是展示错误的提示
				msg = "您的消息无法传递，对方账号已注销（离职？）";
				isSystemNotify = true;
			}
			MessageDatas messageDatas = new MessageDatas(
			        jid, toJid, pktId, msg, ts,
					chatState, rjid, isSystemNotify, subject, nickname, ampStatus, autoReply,
					noticeAppkey,noticeTitle);
			
			int messageSize = 0;
	        // Each queue operation is already thread-safe, but holding the lock across add and
	        // size keeps the logged size consistent with this add.
	        synchronized (mMessageQueue) {
	        	mMessageQueue.add(messageDatas);
	        	messageSize = mMessageQueue.size();
			}
			
			LogX.d(tag, "queue size is: " + messageSize + " message is : " + msg);
			
			// Check-then-set on the static flag, so while it is true, later broadcasts only
			// enqueue and rely on the running thread.
			if (!sMessageProcessingThread) {
				sMessageProcessingThread = true;
				new MessageProcessingThread().start();
			}
		} else if (TextUtils.equals("com.mivaro.saas.IM.intent.PA_RECEIVE_MESSAGE", action)) {
			String pktId = intent.getStringExtra("pktID");
			String jid = intent.getStringExtra("com.mivaro.saas.extra.JID");
			String toJid = intent.getStringExtra("toJID");
			@SuppressWarnings("unchecked")
			HashMap<String, String> content = (HashMap<String, String>) intent.getSerializableExtra("message");

			new PublicAccountMsgProcessingThread(pktId, jid, toJid, content).start();
		}
	}
}
