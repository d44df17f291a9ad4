package com.mivaro.snmessenger.session;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetSessionByHttpTemplate;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Syncs recent server history for each session in the list taken at construction, at background
 * priority.
 */
class SessionListActivity$MyGetSessionsHistoryThread extends Thread {
    private final List<SessionListEntity> sessionList;

    public SessionListActivity$MyGetSessionsHistoryThread(SessionListActivity sessionListActivity) {
        this.sessionList = sessionListActivity.getListItemCopy();
    }

    /**
     * Returns true when a message was created, or its server or read status was written.
     * Queue-flag-only updates notify observers but do not set the result.
     */
    private boolean syncServerRecent20HistoryMessages() {
        if (this.sessionList == null || this.sessionList.isEmpty())
            return false;
        boolean result = false;
        for (SessionListEntity entity : this.sessionList) {
            String user = null;
            ArrayList<MessageData> sessionsHistory = new ArrayList<MessageData>();
            boolean isDataSetChanged = false;
            try {
                MessageData message = entity.getMessageData();
                user = message.getUser();
                // The template fills sessionsHistory as a side effect and also returns the remote
                // message list.
                GetSessionByHttpTemplate httpTemplate = new GetSessionByHttpTemplate(message.isGroupChat(), user, entity.getSessionName(), sessionsHistory);
                List<MessageData> list = httpTemplate.getResponseData();
                if (!sessionsHistory.isEmpty()) {
                    Iterator<MessageData> iterator = sessionsHistory.iterator();
                    while (iterator.hasNext()) {
                        MessageData messageData = iterator.next();
                        MessageData.updateEx(messageData.setServerStatus(messageData.getServerStatus()), false);
                        isDataSetChanged = true;
                        result = true;
                    }
                    if (isDataSetChanged) {
                        MessageDataContentObserver.onChange(user);
                    }
                }
                if (list == null || list.isEmpty()) {
                    // The finally block still runs on continue, so observers are notified for
                    // history-only changes too.
                    continue;
                }
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    MessageData remoteMessage = list.get(i);
                    MessageData send = null;
                    // Duplicates are detected by XMPP packet id only when the remote message asks
                    // for it. Otherwise the message is always inserted.
                    if (remoteMessage.getCheckXmppPacketID()) {
                        send = MessageData.getExistsMessagePacketID(user, remoteMessage.getXmppMsgId());
                    }
                    // Queue flags mark the position in a fetched batch: 33 first, 22 middle, 11 last
                    if (send == null) {
                        // A batch of one message gets no queue flag.
                        if (size > 1) {
                            if (i == 0) {
                                remoteMessage.setQueueFlag(33L);
                            } else if (i == size - 1) {
                                remoteMessage.setQueueFlag(11L);
                            } else {
                                remoteMessage.setQueueFlag(22L);
                            }
                        }
                        MessageData.createEx(remoteMessage, false);
                        isDataSetChanged = true;
                        result = true;
                    } else if (size > 1) {
                        boolean modifyMessageQueueFlag = false;
                        int queueFlag = (int) send.getQueueFlag();
                        if (i == 0) {
                            switch (queueFlag) {
                                case 11:
                                    send.setQueueFlag(22L);
                                    modifyMessageQueueFlag = true;
                                    break;
                                case 22:
                                case 33:
                                    break;
                                default:
                                    send.setQueueFlag(33L);
                                    modifyMessageQueueFlag = true;
                                    break;
                            }
                        } else if (i == size - 1) {
                            switch (queueFlag) {
                                case 11:
                                case 22:
                                    break;
                                case 33:
                                    send.setQueueFlag(22L);
                                    modifyMessageQueueFlag = true;
                                    break;
                                default:
                                    send.setQueueFlag(11L);
                                    modifyMessageQueueFlag = true;
                                    break;
                            }
                        } else {
                            send.setQueueFlag(22L);
                            if (queueFlag != 22) {
                                modifyMessageQueueFlag = true;
                            }
                        }
                        if (modifyMessageQueueFlag) {
                            MessageData.updateEx(send, false);
                            isDataSetChanged = true;
                        }
                    }
                    // Messages that are hidden and not yet server-read are marked read instead of
                    // taking the server status. The exception is burn-after-read messages already
                    // burned, which take the server status like all others.
                    if (send != null && send.getServerStatus() != remoteMessage.getServerStatus()) {
                        if ((send.isMsgOfBAR()) || !send.isMsgHidden() || send.isServerRead()) {
                            if ((send.isMsgOfBAR()) && !send.isBurned() && (send.isMsgHidden()) && !send.isServerRead()) {
                                MessageData.updateEx(send.setRead(), false);
                            } else {
                                MessageData.updateEx(send.setServerStatus(remoteMessage.getServerStatus()), false);
                            }
                        } else {
                            MessageData.updateEx(send.setRead(), false);
                        }
                        isDataSetChanged = true;
                        result = true;
                    }
                }
            } catch (Exception e) {
                // After a failure, the whole sync stops if the login is gone. Otherwise it moves
                // on to the next session.
                LogX.e("SessionListActivity", "" + e.getMessage());
                if (!SnApp.getApplication().isLoginOK()) {
                    return result;
                }
            } finally {
                if (isDataSetChanged && user != null) {
                    MessageDataContentObserver.onChange(user);
                }
            }
        }
        return result;
    }

    @Override
    public void run() {
        // 10 is THREAD_PRIORITY_BACKGROUND, which keeps the sync below UI work.
        android.os.Process.setThreadPriority(10);
        syncServerRecent20HistoryMessages();
    }
}
