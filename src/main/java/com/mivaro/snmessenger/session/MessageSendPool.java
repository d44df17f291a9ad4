/*
 * Queues outgoing messages and sends them on background threads, with at most five sends running
 * at once. sendMessageAsynchronous saves the message as PENDING, appends it to the waiting queue
 * and starts a dispatcher thread unless one is flagged as running. The dispatcher moves queued
 * items into mSender, keyed by session and message id, and starts one TheSendTask per item. Each
 * task sends its content parts in order, retrying each part, then records SUCCEED or FAILED,
 * removes itself from mSender and broadcasts an update. hasPoolKey, stop and onDelete search both
 * the queue and the running tasks, and a running task is cancelled only by setting a flag that it
 * polls.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetSessionByID;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jivesoftware.smack.packet.Message;

/**
 * MessageSendPool. <BR>
 * 在后台排队等待发送消息（最多同时发送5条），因此发送端不必手动实现操作队列。<BR>
 */
public class MessageSendPool {

    private static final String TAG = "MessageSendPool";

    /**
     * Items not yet given a thread, taken out in FIFO order by the dispatcher.
     */
    static ConcurrentLinkedQueue<QueueItem> mWaitingQueue = new ConcurrentLinkedQueue<QueueItem>();
    /**
     * Running tasks keyed by calcPoolKey; its size enforces the five-task limit, and each task
     * removes its own entry in onPostExecute.
     */
    static final ConcurrentHashMap<String, TheSendTask> mSender = new ConcurrentHashMap<String, TheSendTask>();

    /**
     * Set before the dispatcher starts and cleared when it exits, so later calls add to the queue
     * without starting a second dispatcher.
     */
    static boolean mWaitingThreadRunning = false;

    /**
     * Builds "Ss_<sessionID>_Mm_<msgID>", e.g. session "abc" with message 7 gives "Ss_abc_Mm_7";
     * onDelete's prefix match depends on this exact layout.
     */
    static String calcPoolKey(String sessionID, int msgID) {
        StringBuilder sb = new StringBuilder("Ss");
        sb.append('_').append(sessionID);
        sb.append("_Mm");
        sb.append('_').append(msgID);
        return sb.toString();
    }

    /**
     * A running task is found by direct key lookup; a waiting item has no key, so the queue is
     * scanned field by field.
     */
    public static boolean hasPoolKey(String sessionID, int msgID) {
        if (mSender.containsKey(calcPoolKey(sessionID, msgID))) {
            return true;
        }
        else {
            synchronized (mWaitingQueue) {
                if (!mWaitingQueue.isEmpty()) {
                    for (QueueItem item : mWaitingQueue) {
                        if (item.msgId == msgID && TextUtils.equals(item.sessionId, sessionID)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    public static void onDelete(String sessionID) {
        synchronized (mWaitingQueue) {
            if (!mWaitingQueue.isEmpty()) {
                // Matches are gathered first and removed in a second pass, after the scan has
                // finished.
                List<QueueItem> delQueue = new Vector<QueueItem>();
                for (QueueItem item : mWaitingQueue) {
                    if (TextUtils.equals(item.sessionId, sessionID)) {
                        delQueue.add(item);
                    }
                }
                for (QueueItem item : delQueue) {
                    mWaitingQueue.remove(item);
                }
            }
        }

        // The trailing "_Mm_" keeps session "a" from matching keys of session "ab": "Ss_a_Mm_" is
        // not a prefix of "Ss_ab_Mm_1".
        String prefix = "Ss_" + sessionID + "_Mm_";
        synchronized (mSender) {
            if (!mSender.isEmpty()) {
                Set<Map.Entry<String, TheSendTask>> items = mSender.entrySet();
                for (Map.Entry<String, TheSendTask> item : items) {
                    if (item.getKey().startsWith(prefix)) {
                        // Running tasks are only flagged here; each one removes itself from
                        // mSender when it notices the flag.
                        item.getValue().halt();
                    }
                }
            }
        }
    }

    public static void onDelete(String sessionID, int msgId) {
        stop(sessionID, msgId);
    }

    /**
     * 异步发送群聊、好友文本、图片类型短消息.<BR>
     * 
     * @param toJid
     *            群ID标识、好友xmppJid
     * @param contents
     *            短消息内容数组
     * @param msgData
     *            data对象
     */
    public static void sendMessageAsynchronous(String toJid, String[] contents, MessageData msgData) {

        // PENDING is saved before queuing, so the stored message shows as pending while it waits
        // for a free slot.
        msgData.setDeliveryStatus(DeliveryStatus.PENDING);
        MessageData.update(msgData);
        LogX.d("MessageSendPool---sendMessageAsynchronous---" + msgData);

        QueueItem qi = new QueueItem();
        qi.toJid = toJid;
        qi.contents = contents;
        qi.msg = msgData;
        qi.sessionId = msgData.getSessionID();
        qi.msgId = msgData.getId();
        synchronized (mWaitingQueue) {
            mWaitingQueue.add(qi);
        }
        if (!mWaitingThreadRunning) {
            mWaitingThreadRunning = true;

            new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // The thread ends as soon as the queue is empty, and only then clears the
                    // running flag.
                    while (true) {
                        if (mWaitingQueue.isEmpty()) {
                            break;
                        }
                        // New tasks start only while fewer than five are in mSender.
                        if (mSender.size() < 5) {
                            QueueItem item = null;
                            synchronized (mWaitingQueue) {
                                item = mWaitingQueue.poll();
                            }
                            if (item != null) {
                                TheSendTask task = new TheSendTask(item.toJid, item.contents,
                                        item.msg);
                                synchronized (mSender) {
                                    mSender.put(calcPoolKey(item.sessionId, item.msgId), task);
                                }
                                task.start();
                                // Skips the sleep so several free slots are filled one after
                                // another without delay.
                                continue;
                            }
                        }
                        // Waits one second when all five slots are busy before checking again.
                        try {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    mWaitingThreadRunning = false;
                }
            }.start();
        }
    }

    /**
     * A queued item is removed without ever being sent; only when it is not in the queue is a
     * running task with the same key halted. A message in neither place is ignored.
     */
    private static void stop(String sessionID, int msgID) {
        boolean found = false;
        synchronized (mWaitingQueue) {
            if (!mWaitingQueue.isEmpty()) {
                for (QueueItem item : mWaitingQueue) {
                    if (item.msgId == msgID && TextUtils.equals(item.sessionId, sessionID)) {
                        mWaitingQueue.remove(item);
                        found = true;
                        break;
                    }
                }
            }
        }
        if (!found) {
            TheSendTask task = mSender.get(calcPoolKey(sessionID, msgID));
            if (task != null) {
                task.halt();
            }
        }
    }

    /**
     * Holds the arguments of one send request until the dispatcher creates its task; sessionId and
     * msgId are copied out to match and key the item.
     */
    static class QueueItem {
        String toJid;
        String[] contents;
        MessageData msg;

        String sessionId;
        int msgId;
    }

    /**
     * The send message task.<BR>
     */
    static class TheSendTask extends Thread {

        private String toJid;
        private String[] contents;
        private MessageData msgData;

        /**
         * Set by halt() from other threads; run() checks it before each attempt, after each send
         * and about every 100 ms while waiting to retry.
         */
        private boolean halt = false;

        /**
         * Result of the latest attempt; after the loop it is the result passed to onPostExecute.
         */
        private boolean sendOk = false;
        private String packetId = null;

        TheSendTask(String toJid, String[] contents, MessageData msgData) {
            this.toJid = toJid;
            this.contents = contents;
            this.msgData = msgData;
        }

        public void halt() {
            halt = true;
        }

        /**
         * Not halted: saves SUCCEED or FAILED and broadcasts an update for the session and message
         * id. Halted: sets FAILED on the object only, with no database write and no broadcast. In
         * both cases the task's entry leaves mSender, freeing a slot.
         */
        protected void onPostExecute(Boolean result) {
            if (msgData != null) {
                if (halt == false) {
                    if (result) {
                        msgData.setDeliveryStatus(DeliveryStatus.SUCCEED);
                    }
                    else {
                        msgData.setDeliveryStatus(DeliveryStatus.FAILED);
                    }
                    LogX.d("MessageSendPool---onPostExecute---" + msgData);
                    MessageData.update(msgData);
                }
                else {
                    msgData.setDeliveryStatus(DeliveryStatus.FAILED);
                }

                synchronized (MessageSendPool.mSender) {
                    String key = MessageSendPool.calcPoolKey(msgData.getSessionID(), msgData.getId());
                    MessageSendPool.mSender.remove(key);
                }

                if (halt == false) {
                    Intent it = new Intent("com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE");
                    it.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", msgData.getSessionID());
                    it.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", msgData.getId());
                    SnApp.getAppContext().sendBroadcast(it);
                }
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            boolean isGP = msgData.isGroupChat();
            boolean isMsgOfBAR = msgData.isMsgOfBAR();
            String senderName = UserUtils.currentUserName();
            // Null contents give zero parts, so the loop is skipped and the message ends as FAILED
            // because sendOk is still false.
            int len = contents != null ? contents.length : 0;
            for (int i = 0; i < len; i++) {
                if (halt) {
                    onPostExecute(Boolean.FALSE);
                    return;
                }

                // The first part reuses the message's stored XMPP id, so a resend keeps the same
                // id; every later part gets a fresh one.
                if (i == 0) {
                    packetId = msgData.getXmppMsgId();
                }
                else {
                    packetId = null;
                }
                // A newly generated id for the first part is saved to the database before sending.
                if (TextUtils.isEmpty(packetId)) {
                    packetId = Message.nextID();
                    if (i == 0) {
                        msgData.setXmppMsgId(packetId);
                        LogX.d("MessageSendPool---sendMessageAsynchronous---" + msgData);
                        MessageData.update(msgData);
                    }
                }

                String content = contents[i];
                sendOk = false;
                // Up to three attempts for each part.
                for (int j = 0; j < 3; j++) {
                    if (halt) {
                        onPostExecute(Boolean.FALSE);
                        return;
                    }
                    try {
                        long timeSend = SystemClock.elapsedRealtime();
                        // When sending is not allowed or login is not complete, the attempt counts
                        // as failed and still waits before the next one.
                        if (FriendUtils.canSendMessage() && SnApp.getApplication().isLoginOK()) {
                            Map reps = null;
                            if (!isGP) {
                                reps = SnApp.getConnection().sendMessageWithReceipt(toJid, content, senderName, packetId, isMsgOfBAR);
                            }
                            else {
                                reps = SnApp.getConnection().getMultiUserChat().sendMessageWithReceipt(toJid, content, senderName, packetId);
                            }
                            if (halt) {
                                onPostExecute(Boolean.FALSE);
                                return;
                            }
                            if (reps != null) {
                                // The reply map gives the status, the packet id actually used and,
                                // on success, a server timestamp that replaces the local one.
                                sendOk = (Boolean) reps.get("status");
                                packetId = (String) reps.get("pktID");
                                if (sendOk) {
                                    Long stamp = (Long) reps.get("stamp");
                                    if (stamp != null) {
                                        msgData.setTimestamp(stamp);
                                    }
                                }
                                else {
                                    // An error code is treated as removal from the chat: it is
                                    // broadcast and the message fails at once with no further
                                    // attempts.
                                    if (reps.containsKey("errorCode")) {
                                        SessionTools.broadcastIsKicked(toJid);
                                        onPostExecute(Boolean.FALSE);
                                        return;
                                    }

                                    // A negative status without an error code is checked with the
                                    // server by packet id; a positive timestamp from that lookup
                                    // counts as success.
                                    long stamp = 0L;
                                    try {
                                        GetSessionByID helper = new GetSessionByID(msgData.isGroupChat(), msgData.getUser(), packetId);
                                        stamp = helper.getResponseData();
                                    }
                                    catch (Exception e) {
                                        // ignore
                                    }
                                    if (stamp > 0L) {
                                        sendOk = true;
                                        msgData.setTimestamp(stamp);
                                    }
                                }
                            }
                            else {
                                sendOk = false;
                            }
                        }
                        else {
                            sendOk = false;
                        }
                        // Pads each failed attempt to about 16 s in total: an attempt that took
                        // 4000 ms waits 12000 ms, and one that took 15000 ms or more waits 1000
                        // ms. The wait is split into 99 ms sleeps, one per 100 ms of timeout, so
                        // halt is seen quickly.
                        if (!sendOk) {
                            long timeUsed = SystemClock.elapsedRealtime() - timeSend;
                            long timeout = 16000L;
                            if (timeUsed >= 15000) {
                                timeout = 1000L;
                            }
                            else {
                                timeout = 16000L - timeUsed;
                            }
                            for (long s = 0; s < timeout; s = s + 100) {
                                Thread.sleep(99L);
                                if (halt) {
                                    onPostExecute(Boolean.FALSE);
                                    return;
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    catch (Exception e) {
                        // An exception ends this attempt without the wait above, so the next
                        // attempt begins immediately.
                        LogX.e("MessageSendPool", "" + e.toString(), e);
                    }
                }
                // A part that failed all three attempts stops the task; the remaining parts are
                // not sent.
                if (sendOk == false) {
                    break;
                }
                else {
                    try {
                        // Short pause between successfully sent parts.
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e1) {
                        // ignore
                    }
                }
            }

            // Reports the result of the last part that was tried.
            onPostExecute(sendOk);
        }

    }

}
