/*
 * Queues delivery and burn receipts for messages and sends them over the XMPP connection on a
 * background worker thread. The static tell methods add one MessageDatas batch per call to a
 * shared static queue and start a new worker when the static flag shows none running. The worker
 * sends group batches through the multi-user chat's sendReceipt for each packet ID, and one-to-one
 * batches through sendReceiptEx with the batch's ampStatus. It waits one second once the queue is
 * empty, stops after a second empty poll and clears the flag, so the next enqueue starts a fresh
 * worker. tellServerGroupMessagesReceivedNOW skips the queue and sends on the caller's thread.
 */
package com.mivaro.snmessenger.receiver.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.Configuration;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendReceiptThread extends Thread {
    private static final String BURNED = "burn";
    public  static final String ARRIVE = "arrive";
    public  static final String READ = "read";

    private static final String TAG = "SendReceiptThread";
    /**
     * Filled by the tell methods on caller threads and drained by run(); each entry is one batch
     * of packet IDs for a single jid.
     */
    private static ConcurrentLinkedQueue<MessageDatas> mMessageQueue = new ConcurrentLinkedQueue<MessageDatas>();
    /**
     * Set by the enqueueing method just before it starts a worker and cleared as run() ends; while
     * it is true, new entries are left for the running worker.
     */
    private static boolean sMessageProcessingThread = false;
    /**
     * One queued batch: isGroupChat picks the send path in run(), nickName is only read on the
     * group path and ampStatus only on the one-to-one path.
     */
    static class MessageDatas{
        String jid;
        List<String> aPacketID;
        String nickName;
        boolean isGroupChat;
        String ampStatus = "";
    }


    /**
     * 发送服务器端另一方收到群消息回执消息的监听
     * @param jid
     * @param aPacketID
     * @param nickName
     */
    public static void tellServerGroupMessagesReceived(String jid, List<String> aPacketID, String nickName) {
        // Nothing is queued when receipts are unsupported or the list is null or empty; ampStatus
        // stays empty because the group path in run() never reads it.
        if(Configuration.supportReceipts() && aPacketID != null && !aPacketID.isEmpty()) {
            MessageDatas msgData = new MessageDatas();
            msgData.isGroupChat = true;
            msgData.jid = jid;
            msgData.aPacketID = aPacketID;
            msgData.nickName = nickName;
            msgData.ampStatus = "";
            synchronized (mMessageQueue) {
                mMessageQueue.add(msgData);
            }
            // A worker is started only when the flag is clear, otherwise the batch waits for the
            // worker already polling the queue.
            if(!sMessageProcessingThread) {
                sMessageProcessingThread = true;
                new SendReceiptThread().start();
            }
        }
    }
    /**
     * 发送回执消息，现用于发送群聊消息的ampStatus
     * @param jid
     * @param packetID
     * @param nickName
     */
    public static void tellServerGroupMessagesReceivedNOW(String jid, String mJIDSelf ,String packetID, String nickName,
                                                          String ampStatus) {
        // Sends at once on the calling thread instead of queueing, and only when receipts are
        // supported and packetID is non-empty.
        if(Configuration.supportReceipts() && !TextUtils.isEmpty(packetID)) {
            String userJID = UserUtils.currentUserJID();
            // No receipt when mJIDSelf starts with the current user's JID, so the user's own
            // messages are not acknowledged; a null mJIDSelf still sends.
            if(mJIDSelf == null || !mJIDSelf.startsWith(userJID)){
                boolean success;
                IXmppConnectionWrapper connection = SnApp.getApplication().getXmppConnection();
                if(connection != null) {
                    try {
                        // An empty ampStatus sends a plain receipt, any other value goes through
                        // sendReceiptEx carrying the status; a false result or an exception is
                        // only logged.
                        if (TextUtils.isEmpty(ampStatus)){
                            success = connection.getMultiUserChat().sendReceipt(jid, packetID, nickName);
                        }else{
                            success = connection.getMultiUserChat().sendReceiptEx(jid, packetID, nickName, ampStatus);
                        }
                        if(!success){
                            LogX.d(TAG, "Error while send Receipt(): packetID = " + packetID + ", roomJid = " + jid);
                        }
                    } catch (Exception e) {
                        LogX.e(TAG, "Error while send Receipt()", e);
                    }
                }
            }

        }
    }

    /**
     * Unlike the group path there is no Configuration.supportReceipts check here; only an empty
     * list or a sender prefixed with the current user's JID stops the batch from being queued.
     */
    public static void tellServerMessagesAmpStatus(String jidFrom, List<String> aPacketID, String ampStatus) {
        if( aPacketID != null && !aPacketID.isEmpty()) {
            String userJID = UserUtils.currentUserJID();
            if(jidFrom == null || !jidFrom.startsWith(userJID)) {
                MessageDatas msgData = new MessageDatas();
                msgData.isGroupChat = false;
                msgData.jid = jidFrom;
                msgData.aPacketID = aPacketID;
                msgData.ampStatus = ampStatus;
                synchronized (mMessageQueue) {
                    mMessageQueue.add(msgData);
                }
                if(!sMessageProcessingThread) {
                    sMessageProcessingThread = true;
                    new SendReceiptThread().start();
                }
            }
        }
    }
    /**
     * 告诉服务器端消息已焚毁
     */
    public static void tellServerMessagesBurned(String jid, List<String> aPacketID) {
        // Wraps the shared enqueue with the fixed "burn" status; tellServerMessagesReceived below
        // does the same with "arrive".
        tellServerMessagesAmpStatus(jid, aPacketID, BURNED);
    }

    public static void tellServerMessagesReceived(String jidFrom, List<String> aPacketID) {
        tellServerMessagesAmpStatus(jidFrom, aPacketID, ARRIVE);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The connection is read once per worker; if it is null no entries are sent, the loop is
        // skipped and the flag is cleared.
        IXmppConnectionWrapper connection = SnApp.getApplication().getXmppConnection();
        if(connection != null) {
            // Starts as true so that an empty first poll still gets one wait before the worker
            // gives up.
            boolean messageHandled = true;
            do {
                MessageDatas msgData = null;
                synchronized (mMessageQueue) {
                    if(!mMessageQueue.isEmpty()) {
                        msgData = mMessageQueue.poll();
                    }
                }
                if(msgData != null) {
                    if(!msgData.isGroupChat){
                        try {

                            // An exception on one packet ID ends this batch; the remaining IDs are
                            // not sent and the batch is not queued again.
                            for(String packetID : msgData.aPacketID) {
                                // Both branches call sendReceiptEx(packetID, jid, status) with the
                                // same string, since ampStatus equals BURNED on the first branch.
                                if(TextUtils.equals(msgData.ampStatus, BURNED)){
                                    if(!connection.sendReceiptEx(packetID,msgData.jid, BURNED)){
                                        LogX.d(TAG, "Error while send Receipt(): packetID = " + packetID);
                                    }
                                }else{
                                    if(!connection.sendReceiptEx(packetID,msgData.jid,msgData.ampStatus)){
                                        LogX.d(TAG, "Error while send Receipt(): packetID = " + packetID);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogX.e(TAG, "Error while send Receipt()", e);
                        }
                    }else{
                        try {
                            for(String packetID : msgData.aPacketID) {
                                if(!connection.getMultiUserChat().sendReceipt(msgData.jid, packetID, msgData.nickName)) {
                                    LogX.d(TAG, "Error while send Receipt(): packetID = " + packetID);
                                }
                            }
                        } catch (Exception e) {
                            LogX.e(TAG, "Error while send Receipt()", e);
                        }
                    }

                    // Any handled batch resets the idle count, so the worker only stops after two
                    // empty polls in a row.
                    messageHandled = true;
                } else {
                    // The first empty poll sleeps one second and marks the worker idle; if the
                    // next poll is also empty the loop breaks, so a worker ends about one second
                    // after its last batch.
                    if(messageHandled) {
                        try {
                            // 1 second to grab new messages.
                            sleep(DateUtils.SECOND_IN_MILLIS);
                        } catch (InterruptedException e) {
                        }

                        // We didn't handle one last time
                        messageHandled = false;
                    } else {
                        // We didn't get a message the last
                        // two times either so stop the looping.
                        break;
                    }
                }
            } while(true);
        }

        // Clearing the flag lets the next tell call start a new worker thread.
        sMessageProcessingThread = false;
    }

}
