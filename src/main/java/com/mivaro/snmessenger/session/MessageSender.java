/*
 * Builds outgoing messages and hands them to MessageSendPool for sending in the background. The
 * group share-file and friend-text methods create and store a new MessageData marked PENDING; the
 * other two take an existing one. In every case the content becomes a string array of parts and
 * the message is queued.
 */
package com.mivaro.snmessenger.session;

import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.obj.util.MessageDataFormat;
import com.mivaro.snmessenger.util.LogX;

/**
 * 消息发送助手类. <BR>
 */
public final class MessageSender {

    private final static String TAG = MessageSender.class.getSimpleName();

    private MessageSender() {
        // hidden constructor
    }

    // =========================================以下为会话分享文件share_fileDownloadID转成群消息的发送功能============================================

    /**
     * 群组聊天中，发送共享文件.<BR>
     * 
     * @param msgId
     *            roomID
     * @param shareFileInfo
     *            自定义分享文件属性类
     */
    public static void sendLocalFileMessageToGroupChat(String msgId, ShareFileInfo shareFileInfo) {

        // The current user's JID is used both as the message sender and as the room sender.
        String senderId = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID();
        // The parameter named msgId is used as the room id.
        String roomId = msgId;
        // Without a download id or room id the method only logs a warning; nothing is stored or
        // queued.
        if (TextUtils.isEmpty(shareFileInfo.getFileDownloadID()) || TextUtils.isEmpty(roomId)) {
            LogX.w(TAG, "sendMessageToGroupChat has problem!!!");
            return;
        }

        MessageData msgData = MessageDataFormat.makeGroupShareFile(Direction.OUTGOING, shareFileInfo.getFileDownloadID(), senderId, roomId, shareFileInfo.getName(), shareFileInfo.getSize(), shareFileInfo.getTime());
        msgData.setRoomSenderJid(senderId);
        msgData.setDeliveryStatus(DeliveryStatus.PENDING);
        // The row is created before queuing; the pool later changes it only through
        // MessageData.update.
        MessageData.create(msgData);

        // The message body is sent as a single part.
        MessageSendPool.sendMessageAsynchronous(roomId, new String[] { msgData.getMessageBody() }, msgData);
    }

    /**
     * 异步发送群聊、好友文本、图片类型短消息.<BR>
     * 
     * @param toJid
     *            群ID标识、好友xmppJid
     * @param content
     *            短消息内容
     * @param msgData
     *            对象方式封装的短消息内容
     */
    public static void sendMessageAsynchronous(String toJid, String content, MessageData msgData) {
        // A single content string is wrapped as a one-part array.
        MessageSendPool.sendMessageAsynchronous(toJid, new String[] { content }, msgData);
    }

    /**
     * 异步发送群聊、好友文本、图片类型短消息.<BR>
     * 
     * @param toJid
     *            群ID标识、好友xmppJid
     * @param contents
     *            短消息内容组，用于长文本多分段发送
     * @param msgData
     *            data对象
     */
    public static void sendMessageAsynchronous(String toJid, String[] contents, MessageData msgData) {
        MessageSendPool.sendMessageAsynchronous(toJid, contents, msgData);
    }

    /**
     * 发送文本短消息.<BR>
     * 
     * @param toJid
     *            to jid
     * @param content
     *            short message
     */
    public static void sendTextMessageToFrd(String toJid, String content) {
        // Content and its length are logged only when logging is enabled.
        if (LogX.isLoggable()) {
            LogX.d(TAG, content);
            LogX.d(TAG, Integer.valueOf(content.length()));
        }
        // 消息存储
        MessageData msgData = new MessageData(MessageData.Direction.OUTGOING, toJid, content, null);
        msgData.setDeliveryStatus(DeliveryStatus.PENDING);
        MessageData.create(msgData);

        // Catches only exceptions thrown while queuing; failures of the send itself happen later
        // on the task thread and end up in the message's delivery status.
        try {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "sendMessage");
            }

            MessageSendPool.sendMessageAsynchronous(toJid, new String[] { content }, msgData);
        }
        catch (Exception e) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, e.toString());
            }
        }
    }

}
