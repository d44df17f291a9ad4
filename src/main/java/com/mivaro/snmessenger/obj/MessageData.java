/*
 * Stores chat messages in SQLite through ORMLite, one table per peer, and also serves as the row
 * model the chat screens render. A table name is derived from the peer's JID by
 * getSessionTableName. checkCreateSessionTable registers that table's DAO in the shared mDao map
 * and mTableNames list before any query touches it. Delete, hide and read calls send receipts to
 * the server when logged in, and many writes then notify MessageDataContentObserver for the peer.
 * A cached session list (mSessionList, one newest row per peer) and the running total
 * gServerUnreadCount are rebuilt from every table, then adjusted as sessions are read or deleted.
 * Each row's body is CDATA-wrapped markup whose leading tag decides its content class and
 * therefore its view provider.
 */
package com.mivaro.snmessenger.obj;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.mivaro.imengine.entity.UserInfo;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.filemanager.SNCloudFileInfo;
import com.mivaro.snmessenger.http.DeleteRecentRoster;
import com.mivaro.snmessenger.http.DeleteMessageById;
import com.mivaro.snmessenger.http.DeleteServerMessagesByHttpTemplate;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.meetingInfo.MeetingPublish;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.util.MessageDataFormat;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.receiver.util.SendReceiptThread;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.session.MessageSendPool;
import com.mivaro.snmessenger.session.SessionInfo;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.session.viewprovider.IItemBean;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingAudioViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingImageViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingPaMsgViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingPositionViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingPublishViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingShareFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingSnCloudFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingTextPcAutoReplayViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingTextViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingVcardViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.coming.ComingVideoViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutAudioViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutImageViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutPaMsgViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutPositionViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutShareFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutSnCloudFileViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutTextViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutVcardViewProvider;
import com.mivaro.snmessenger.session.viewprovider.impl.outgoing.OutVideoViewProvider;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.tools.StopWatch;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.LogX.ExecutionTimeStatisticType;
import com.mivaro.snmessenger.util.Mime;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Each instance is one row of a session table. The fields from id down to mIsCallBack are the
 * persisted columns listed in getTableConfig. mServerUnreadCount, mPercent and the cached values
 * live in memory only.
 */
public class MessageData implements IItemBean {

    protected static final String TAG = "MessageData";
    /**
     * Absolute path of the app's files directory, filled lazily by deleteAttachment. Only cached
     * files whose path contains it are deleted.
     */
    private static String suningPath = null;
    /**
     * Queue flags are kept in the mMsgId column (see getQueueFlag). isPrevPageCached expects, from
     * oldest to newest, a HEAD first, then BODY rows, then at most one TAIL.
     */
    public static final int QUEUE_HEAD = 11;
    public static final int QUEUE_BODY = 22;
    public static final int QUEUE_TAIL = 33;
    /**
     * The what code of the message posted to mHandler after deleteAllBySessionID; the session id
     * travels as the message object.
     */
    private static final int MSG_DROP_TABLE = Integer.MAX_VALUE-97;
    /**
     * Values of the mMsgType column. isMsgOfBAR tests BURN, isMsgOfNotice tests NOTICE, and
     * getUnsendedMessages selects BURN rows.
     */
    public static final int MESSAGETYPE_NORMAL = 0;          //--普通消息
    public static final int MESSAGETYPE_BURN = 1;            //--阅后即焚消息
    public static final int MESSAGETYPE_NOTICE = 2;          //--通知消息
    /**
     * Values of the mBurnStatus column. isBurned tests for 1, and setServerBurned writes
     * MESSAGE_BURN_SUCCESS.
     */
    public static final int MESSAGE_BURN_SUCCESS = 1;        //--阅后即焚状态
    public static final int MESSAGE_BURN_FAIL = 0;           //--阅后即焚状态
    /**
     * AUTO_MSG_ID and AUTO_TIMESTAMP match the 0 that the private constructors replace with the
     * StopWatch time.
     */
    public static final long AUTO_MSG_ID = 0;
    public static final long AUTO_SESSION_ID = 0;
    public static final long AUTO_TIMESTAMP = 0;
    /**
     * getSession_old_upgrade reads -9999 as "no session filter".
     */
    public static final long ALL_SESSION_DATA = -9999;
    /**
     * Byte values compared against byte columns such as mIsAttachment and mIsRoomNotify. BYTE_6 is
     * the length of the MIME prefixes image/ and audio/.
     */
    private static final byte BYTE_0 = 0;
    private static final byte BYTE_1 = 1;
    private static final byte BYTE_2 = 2;
    private static final byte BYTE_6 = 6;
    /**
     * Column positions in the select lists of the raw cursor queries below.
     */
    private static final int COLUMN_0 = 0;
    private static final int COLUMN_1 = 1;
    private static final int COLUMN_2 = 2;
    /**
     * mIsRead states: 0 untouched, 1 arrived (set by setServerRead or setArrived), 3 read. Because
     * 3 has bit 1 set, the OR in setArrived keeps a read row at 3.
     */
    private static final byte MSG_STATUS_NONE = 0;
    private static final byte MSG_STATUS_ARRIVED = 1;
    private static final byte MSG_STATUS_READ = 3;
    /**
     * Length of the generated part of the picture id built by getMessageBodyWhenSendPicture.
     */
    private static final int PIC_FILENAME_LENGTH = 46;

    /**
     * Shared instance used to sort the session list newest first in internalGetSessionList.
     */
    static final ComparatorData comparatorData = new ComparatorData();

    /**
     * Parses a server time string as GMT into epoch milliseconds. A 24-character string must match
     * the millisecond pattern, and anything else the compact yyyyMMdd form. Lenient parsing is
     * off, so out-of-range fields fail. Any failure, null input included, is logged and gives 0,
     * which getMeetingNotice treats as "no time".
     */
    public static long convertGmtTimesamp(String datetime) {

        try {

            final DateFormat mZTimeFormat;
            // The millisecond pattern, once its quotes are resolved, is exactly 24 characters,
            // which is why the length picks the format.
            if (datetime.length() == 24) {
                mZTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            } else {
                mZTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.ENGLISH);
            }

            // Both forms are read as GMT rather than the device zone.
            mZTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            mZTimeFormat.setLenient(false);
            return mZTimeFormat.parse(datetime).getTime();

        } catch (Exception e) {
            LogX.e("MessageData", "" + e.getMessage());
            return 0;
        }

    }

    /**
     * Finds the stamp attribute of the last <delay element in a raw stanza and parses it. Returns
     * 0 when the element, the attribute or its closing quote is missing, or when the value does
     * not parse.
     */
    private static long convertXmppTimesamp(String msg) {
        int b1, b2;

        b1 = msg.lastIndexOf("<delay");
        if (b1 >= 0) {
            b1 = msg.indexOf("stamp=\"", b1 + 1);
            if (b1 >= 0) {
                // 7 is the length of stamp=" so b1 now points at the first character of the value.
                b1 += 7;
                b2 = msg.indexOf('"', b1 + 1);
                if (b2 >= 0) {
                    msg = msg.substring(b1, b2);
                    return convertGmtTimesamp(msg);
                }
            }
        }

        return 0;
    }

    /**
     * Puts a sender name in front of a body for group rows of the session list. The body after the
     * literal <body (5 characters) is kept, so its > closes the new <p: Bob and <body>hi</body>
     * give <html><body>Bob: <p>hi</body>. Upper-case <BODY> is tried only when no lower-case tag
     * exists. Plain text becomes "Bob: hi", and null is treated as empty.
     */
    private static String append2Html(String name, String html) {
        if (html == null) {
            html = "";
        }
        String result;
        int pos = html.indexOf("<body");
        if (pos >= 0) {
            result = "<html><body>" + name + ": <p" + html.substring(pos + 5);
        } else {
            pos = html.indexOf("<BODY>");
            if (pos >= 0) {
                result = "<HTML><BODY>" + name + ": <P" + html.substring(pos + 5);
            } else {
                result = name + ": " + html;
            }
        }
        return result;
    }

    /**
     * Inserts with observer notification; see createEx.
     */
    public static boolean create(final MessageData data) {
         return createEx(data,true);
    }

    /**
     * Inserts a message into its peer's table, creating the table on first use. Text with
     * desktop-style HTML is first converted to plain text. An empty body marks the row as a system
     * message, which unread counts and search then skip. Returns false for null input, an
     * unregistered DAO or a failed insert. Observers hear only on success with dispatch set.
     */
    public static boolean createEx(MessageData data,boolean dispatch) {
        if (null == data)
            return false;

        // getSessionDao runs checkCreateSessionTable first, so the DAO is present unless table
        // creation failed.
        RuntimeExceptionDao<MessageData, Integer> dao = getSessionDao(data.getUser());
        MessageData messageData = MessageData.replacePcMessageContent(data, false);
        if (TextUtils.isEmpty(messageData.getMessageBody())) {
            messageData.setIsSystemMessage(true);
        }
        int new_id = -1;
        // ConcurrentHashMap.contains checks values, so this confirms the DAO is still registered.
        // Holding the lock keeps checkCreateSessionTable from swapping it during the insert.
        synchronized (mDao) {
            if (mDao.contains(dao)) {
                try {

                    // ORMLite create returns the number of rows inserted, 1 on success, and fills
                    // the generated id into the object.
                    new_id = dao.create(messageData);
                } catch (Exception e) {
                    LogX.e(TAG,"create message error: " + e.toString());
                }
            }
        }
        final boolean ok = (new_id > 0);
        if (ok && dispatch) {
            LogX.d("MEE", "create message " + messageData.getMessageBody());
            MessageDataContentObserver.onChange(messageData.getUser());
        }
        return ok;
    }

    /**
     * Trims a session to its newest count rows. Rows come oldest first, hidden ones included, and
     * the first size minus count are deleted. With 10 rows and count 3, indexes 0 to 6 go and the
     * 3 newest stay; a count of 10 or more deletes nothing. Returns the number of rows deleted, or
     * 0 when the query gives null.
     */
    public static synchronized int deleteSomeBySessionID(String sessionID, int count) {
        List<MessageData> lstMessageData = getSession(sessionID, Integer.MAX_VALUE, 0, true, true, true);
        if (lstMessageData != null) {
            final List<MessageData> lstDelete = new ArrayList<MessageData>();
            String firstUser = null;
            int c = lstMessageData.size();
            int ok = 0;
            for (int i = 0; i < (c - count); i++) {
                final MessageData messageData = lstMessageData.get(i);
                firstUser = messageData.getUser();
                lstDelete.add(messageData);
                // Only the row goes here; its file paths stay in lstDelete for the thread started
                // below.
                ok += deleteWithoutAttachment(sessionID, messageData.getId());
            }
            // Just let the delete action happen in background.
            new DeleteAttachmentThread(lstDelete).start();
            if (ok > 0) {
                // Observers hear once, with the user of the last row deleted, and only when
                // something was removed.
                MessageDataContentObserver.onChange(firstUser);
            }
            return (ok);
        } else {
            return 0;
        }
    }

    /**
     * Removes every row of a session, hidden ones included, and drops the session from the cached
     * list. First, when logged in, it sends received receipts for ids still at mIsRead 0. After
     * the rows are deleted it requests removal of the recent-contact entry. With deleteOnServer it
     * also requests deletion of the history up to the newest row's timestamp, and a failed request
     * is stored as a QueuedServerRequestOfMessageHistory. Returns the rows deleted; no observer is
     * notified here.
     */
    public static int deleteAllBySessionID(String sessionID, boolean deleteOnServer) {
        int ok = 0;
        List<MessageData> lstMessageData = getSession(sessionID, Integer.MAX_VALUE, 0, true, true, true);
        if (lstMessageData != null && lstMessageData.size() != 0) {

            // Rows are ascending, so the last one is the newest. Its chat kind, peer and timestamp
            // drive both server requests.
            MessageData latestMessageData = lstMessageData.get(lstMessageData.size() - 1);

            MessageSendPool.onDelete(sessionID);

            String user = lstMessageData.get(0).getUser();
            if (SnApp.getApplication().isLoginOK()) {
                // Only rows still at 0 are reported. The group flag and jid come from the last
                // such row that has an id.
                final UnreadMessageID ids = getServerUnreadMessagePacketIDs(sessionID);
                final List<String> messageids = ids.ids;
                final boolean isGroup = ids.isGroupChat;
                if (!messageids.isEmpty()) {
                    if (!isGroup)
                        SendReceiptThread.tellServerMessagesReceived(user, messageids);
                    else
                        SendReceiptThread.tellServerGroupMessagesReceived(ids.jid, messageids,
                                UserUtils.currentUserName());
                }
            }
            SessionInfo.setSessionInputStat(sessionID, false);

            for (MessageData oneMessageData : lstMessageData) {
                String messageWithDataWhereUser = oneMessageData.getUser();
                ok += deleteWithoutAttachment(sessionID, oneMessageData.getId());
            }

            // The list still holds the attachment paths read before deletion, so the files can be
            // removed after the rows are gone.
            new DeleteAttachmentThread(lstMessageData).start();

            boolean okDeleteRoster = false;
            try {
                final DeleteRecentRoster deleteRecentRoster;
                deleteRecentRoster = new DeleteRecentRoster(
                        latestMessageData.isGroupChat(), latestMessageData.getUser());

                okDeleteRoster = deleteRecentRoster.getResponseData();
            } catch (Exception e) {
                LogX.e("MessageData", "" + e.getMessage());
            }
            // A failed recent-contact request is only logged and does not stop the history step.
            if (!okDeleteRoster) {
                LogX.w("MessageData", " delete recent roster return false");
            }

            if (deleteOnServer) {
                boolean deleteServerOK = false;
                try {
                    final DeleteServerMessagesByHttpTemplate deleteServerMessages;
                    deleteServerMessages = new DeleteServerMessagesByHttpTemplate(
                            latestMessageData.isGroupChat(), latestMessageData.getUser(), latestMessageData.getTimestamp());
                    deleteServerOK = deleteServerMessages.getResult();
                } catch (Exception e) {
                    LogX.e("MessageData", "" + e.getMessage());
                }
                // The queued request keeps the same group flag, peer and timestamp as the failed
                // call.
                if (!deleteServerOK) {
                    new QueuedServerRequestOfMessageHistory(latestMessageData.isGroupChat(),
                            latestMessageData.getUser(), latestMessageData.getTimestamp()).create(SnApp.getAppContext());
                }
            }
        }

        // Runs even when the session had no rows. The message carries the session id and is
        // delayed by 50 ms.
        if (mHandler != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DROP_TABLE,sessionID),50);
        }
        // The scan stops at the first entry whose session id matches, and the size is read under
        // the same lock as the removal.
        synchronized (mSessionList) {
            int c = mSessionList.size();
            for (int i = 0; i < c; i++) {
                final MessageData messageData = mSessionList.get(i);
                if (TextUtils.equals(messageData.getSessionID(), sessionID)) {
                    mSessionList.remove(i);
                    break;
                }
            }
        }


        return (ok);
    }

    /**
     * Deletes one row and notifies observers. The row is read first because its peer is needed for
     * the notification and is gone after deleteEx. Returns false when no row was removed, and
     * observers then hear nothing.
     */
    public static boolean delete(final String sessionId, final int msgid,
            final boolean deleteOnServer) {
        MessageData data = null;
        data = getMessage(sessionId, msgid);
        String user = null;
        if (data != null) {
            user = data.getUser();
        }
        final boolean ok = deleteEx(sessionId, msgid, deleteOnServer);
        if (ok) {
            MessageDataContentObserver.onChange(user);
        }
        return ok;
    }

    /**
     * Deletes the cached attachment and thumbnail files of a message, but only paths containing
     * the app's files directory; files elsewhere stay on disk. Each file has its own try, so a
     * failure on the first still lets the second be tried. Rows without the attachment flag are
     * skipped entirely.
     */
    static void deleteAttachment(MessageData messageData) {
        if (suningPath == null) {
            suningPath = FileHttpMessageConverter.getFilesDir(SnApp.getAppContext()).getAbsolutePath();
        }
        // The thumbnail check sits inside this test too, so a row without the attachment flag
        // keeps its thumbnail file.
        if (messageData.isAttachment()) {
            try {
                if (messageData.isAttachmentCached()) {
                    String name = messageData.getAttachmentCached();
                    if (name.contains(suningPath)) {
                        if (LogX.isLoggable()) {
                            LogX.d(TAG, "  file: " + name);
                        }
                        new File(name).delete();
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "" + e.toString());
            }
            try {
                if (messageData.isImageThumbnailCached()) {
                    String name = messageData.getImageThumbnailCached();
                    if (name.contains(suningPath)) {
                        if (LogX.isLoggable()) {
                            LogX.d(TAG, "delete file: " + name);
                        }
                        new File(name).delete();
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "" + e.toString());
            }
        }
    }

    /**
     * Removes one row by generated id and deletes its files. For an outgoing message the server
     * has not yet marked arrived or read, it also sends a received receipt for its XMPP id. With
     * deleteOnServer and an XMPP id, a DeleteThread asks the server to drop the message. The row
     * delete runs even when the message was not found. Returns true only when a row was removed.
     */
    public static boolean deleteEx(final String sessionId, final int msgid, boolean deleteOnServer) {
        MessageData data = getMessage(sessionId, msgid);
        if (data != null) {
            MessageSendPool.onDelete(sessionId, msgid);
            String user = data.getUser();

            // Files are deleted before the row so their paths are still available from data.
            deleteAttachment(data);

            String xmppMsgId = data.getXmppMsgId();

            // 删除一条未被阅读的发送消息时告知服务器
            if (MessageData.Direction.OUTGOING == data.getDirection()) {
                if (!data.isServerRead() && !TextUtils.isEmpty(xmppMsgId)
                        && SnApp.getApplication().isLoginOK()) {
                    final List<String> messageids = new Vector<String>();
                    messageids.add(xmppMsgId);
                    if (!messageids.isEmpty()) {
                        if (!data.isGroupChat())
                            SendReceiptThread.tellServerMessagesReceived(user, messageids);
                        else
                            SendReceiptThread.tellServerGroupMessagesReceived(
                                    data.getUser(), messageids, UserUtils.currentUserName());
                    }
                }
            }
            if (deleteOnServer && !TextUtils.isEmpty(xmppMsgId)) {
                new DeleteThread(xmppMsgId, data).start();
            }
        }
        final int ok = deleteWithoutAttachment(sessionId, msgid);
        return ok > 0;
    }

    /**
     * Row delete only; callers handle files and notification. deleteById returns the rows removed,
     * 0 for an unknown id.
     */
    private static int deleteWithoutAttachment(String sessionID, int msgid) {
        return getSessionDaoBySessionID(sessionID).deleteById(msgid);
    }

    /**
     * Logs the message and writes it with observer notification.
     */
    public static boolean update(MessageData messageData) {
        if (messageData.getXmppMsgId() == null)
            LogX.d("MessageData---update---" + messageData);
        else
            LogX.d("MessageData---update---" + messageData);
        return updateEx(messageData,true);
    }

    /**
     * Writes every persisted column to the peer's table, matched by generated id, so an object
     * never created (id 0) updates nothing. Null input gives false. Observers hear only on success
     * with dispatch set.
     */
    public static boolean updateEx(MessageData messageData,boolean dispatch) {
        if (messageData != null) {
            LogX.d("BAR","----updateEx---"+messageData.getMessageBody());
            final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDao(messageData
                    .getUser());
            // A full-row write, so columns another screen saved since this object was read are
            // overwritten; updateRead is the narrow alternative for the read state.
            final int ok = dao.update(messageData);
            final boolean r = (ok > 0);
            if (r && dispatch)
                MessageDataContentObserver.onChange(messageData.getUser());
            return r;
        } else {
            return false;
        }
    }

    /**
     * Marks PENDING rows of one session as FAILED, leaving rows stamped within the last 5 seconds
     * as PENDING.
     */
    public static int patchPendingStatus2FailStatus(String sessionId) {
        return patchPendingStatus2FailStatus(getSessionDaoBySessionID(sessionId), false);
    }

    /**
     * Marks every PENDING row in every registered table as FAILED. The DAOs are copied under the
     * locks, taken in the same mDao-then-mTableNames order as checkCreateSessionTable. The updates
     * run after the locks are released.
     */
    static void patchPendingStatus2FailStatus() {
        List<RuntimeExceptionDao<MessageData, Integer>> daos = new ArrayList<RuntimeExceptionDao<MessageData, Integer>>();
        synchronized (mDao) {
            synchronized (mTableNames) {
                for (String table : mTableNames) {
                    RuntimeExceptionDao<MessageData, Integer> dao = mDao.get(table);
                    if (dao != null) {
                        daos.add(dao);
                    }
                }
            }
        }
        for (RuntimeExceptionDao<MessageData, Integer> dao : daos) {
            patchPendingStatus2FailStatus(dao, true);
        }
    }

    /**
     * Returns the rows changed, or -1 when the DAO is no longer registered or the statement cannot
     * be prepared. Example with all false: at a StopWatch time of 100000 ms, a PENDING row stamped
     * 94000 becomes FAILED and one stamped 97000 stays PENDING.
     */
    private static int patchPendingStatus2FailStatus(
            RuntimeExceptionDao<MessageData, Integer> dao, boolean all) {
        synchronized (mDao) {
            if (!mDao.containsValue(dao)) {
                return -1;
            }
        }
        UpdateBuilder<MessageData, Integer> qb = dao.updateBuilder();
        try {
            // Statuses are stored as enum names, so the strings written and matched here are
            // FAILED and PENDING.
            qb.updateColumnValue("mDeliveryStatus", MessageData.DeliveryStatus.FAILED.toString());
            Where<MessageData, Integer> where = qb.where().eq("mDeliveryStatus", MessageData.DeliveryStatus.PENDING.toString());
            if (!all) {
                where.and()
                        .le("mTimestamp", StopWatch.currentTimeMillis() - 5000);
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        PreparedUpdate<MessageData> selectArg = null;
        try {
            selectArg = qb.prepare();
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        int result = -1;
        if (selectArg != null) {
            result = dao.update(selectArg);
        }
        return result;
    }

    /**
     * Creates and registers a session table once per process. It builds the shared column config,
     * registers a table-specific DAO with DaoManager, creates the table and its indexes if
     * missing, and only then publishes the session in mTableNames and mDao, so a name never
     * appears before its table exists. Two threads may both take the slow path; every step is "if
     * not exists", a duplicate check or an overwrite. Any failure is logged and leaves the session
     * unregistered, and getSessionDaoBySessionID then returns null.
     */
    public static void checkCreateSessionTable(String sessionId) {
        boolean contains = false;
        synchronized (mTableNames) {
            // Fast path: a name in mTableNames means the DAO was already put in mDao in the same
            // locked block.
            contains = mTableNames.contains(sessionId);
        }
        if (!contains) {
            final DataBaseHelper helper = DataBaseHelper.getHelper(SnApp.getAppContext());
            try {
                ConnectionSource connectionSource = helper.getConnectionSource();
                final SQLiteDatabase db = helper.getWritableDatabase();
                final DatabaseTableConfig<MessageData> tableConfig = getTableConfig(sessionId);
                tableConfig.extractFieldTypes(connectionSource);
                registerSessionDao(connectionSource, tableConfig);
                try {
                    TableUtils.createTableIfNotExists(connectionSource, tableConfig);
                    LogX.w(TAG, "create database " + sessionId);
                } catch (final SQLException e) {
                    LogX.e(TAG, "Can't create database", e);
                    // Rethrown here, then caught by the outer handler, so a creation failure ends
                    // as a log line with nothing registered.
                    throw new RuntimeException(e);
                }
                try {
                    // Session ids come from JIDs, so the name is quoted before it goes into the
                    // raw DDL.
                    final String table = quoteIdentifier(sessionId);
                    // Indexes cover the columns the queries in this class filter or sort on. If
                    // any index fails, the rest of the list is skipped silently and the table is
                    // still registered.
                    db.execSQL("create index if not exists idxTimestamp on " + table
                            + "(mTimestamp)");
                    db.execSQL("create index if not exists idxCurrentUser on " + table
                            + "(mCurrentUser)");
                    db.execSQL("create index if not exists idxUser on " + table
                            + "(mUser)");
                    db.execSQL("create index if not exists idxIsRead on " + table
                            + "(mIsRead)");
                    db.execSQL("create index if not exists idxIsAttachment on " + table
                            + "(mIsAttachment)");
                    db.execSQL("create index if not exists idxIsRoomNotify on " + table
                            + "(mIsRoomNotify)");
                    db.execSQL("create index if not exists idxXmppMsgId on " + table
                            + "(mXmppMsgId)");
                    db.execSQL("create index if not exists idxMsgType on " + table
                            + "(mMsgType)");
                    db.execSQL("create index if not exists idxBurnStatus on " + table
                            + "(mBurnStatus)");
                    db.execSQL("create index if not exists idxIsMsgHidden on " + table
                            + "(mIsMsgHidden)");
                    db.execSQL("create index if not exists idxIsCallBack on " + table
                            + "(mIsCallBack)");
                } catch (Exception e) {

                }
                synchronized (mDao) {
                    synchronized (mTableNames) {
                        // The re-check keeps duplicates out of the name list when two threads both
                        // reach this point.
                        if (!mTableNames.contains(sessionId)) {
                            mTableNames.add(sessionId);
                        }
                        mDao.put(sessionId,
                                RuntimeExceptionDao.createDao(connectionSource, tableConfig));
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Checks registration without creating the table, unlike every getter that goes through
     * getSessionDaoBySessionID.
     */
    public static boolean checkExistsSession(String sessionId) {
        boolean contains = false;
        synchronized (mDao) {
            contains = mDao.containsKey(sessionId);
        }
        return contains;
    }

    /**
     * Resetting mLastUserID to -1 makes getSessionList rebuild its cache from the given database
     * instead of returning the old copy, unless the current user id is itself -1. Observers are
     * then notified with a null user.
     */
    public static void onDatabaseReload(SQLiteDatabase db) {
        mLastUserID = -1;
        try {
            getSessionList(db);
        } catch (Exception e) {
            LogX.e(TAG, "", e);
        }
        MessageDataContentObserver.onChange(null);
    }

    /**
     * Returns up to 13 visible rows of the current user stamped at or before timeMillis, newest
     * first, for isPrevPageCached. A null session id skips the filters and ordering and keeps only
     * the limit.
     */
    private static List<MessageData> getSession13pcsBefore(String sessionID, long timeMillis) {
        List<MessageData> lstData = null;

        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDaoBySessionID(sessionID);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();

        try {

            if (sessionID != null) {
                qb.where().eq("mCurrentUser", UserUtils.currentUserID()).and()
                        .eq("mIsMsgHidden", 0).and()
                        .le("mTimestamp", timeMillis);
                qb.orderBy("mTimestamp", false);
            }
            qb.limit(13);
            qb.offset(0);

        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        PreparedQuery<MessageData> selectArg = null;

        try {

            selectArg = qb.prepare();

        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        if (selectArg != null) {

            lstData = dao.query(selectArg);
        }
        return lstData;
    }

    /**
     * Returns the current user's visible rows from timeMillis on, in the chosen order; never null.
     */
    public static List<MessageData> getSession(String sessionID, long timeMillis, boolean asc) {
        final List<MessageData> list = getSession(sessionID, timeMillis, asc, false);
        return list != null ? list : new Vector<MessageData>();
    }

    private static List<MessageData> getSession(String sessionID, long timeMillis, boolean asc,
            boolean onlySN) {
        List<MessageData> lstData = null;
        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDaoBySessionID(sessionID);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        if (sessionID != null) {
            try {
                qb.where().eq("mCurrentUser", UserUtils.currentUserID()).and()
                        .eq("mIsMsgHidden", 0).and()
                        .ge("mTimestamp", timeMillis);
                qb.orderBy("mTimestamp", asc);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }
        }
        PreparedQuery<MessageData> selectArg = null;
        try {
            selectArg = qb.prepare();
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        if (selectArg != null) {
            // Pre-filled so that a failed query still returns an empty list rather than null.
            lstData = new ArrayList<MessageData>();
            try {
                lstData = dao.query(selectArg);
            } catch (Exception e) {
                // 查询失败时重建该会话表
                DataBaseHelper helper = DataBaseHelper.getHelper(SnApp.getAppContext());
                SQLiteDatabase db = helper.getReadableDatabase();
                ConnectionSource connectionSource = helper.getConnectionSource();
                DatabaseTableConfig<MessageData> tableConfig = getTableConfig(sessionID);
                // The table is recreated only when the drop succeeded, and the DAO already in mDao
                // is reused for it.
                if (helper.execSQL(db, String.format("DROP TABLE %s ", quoteIdentifier(sessionID)))) {
                    try {
                        tableConfig.extractFieldTypes(connectionSource);
                        TableUtils.createTableIfNotExists(connectionSource, tableConfig);
                    } catch (final SQLException e1) {
                        LogX.e(TAG, "Can't create database", e1);
                        throw new RuntimeException(e1);
                    }
                }
            }
            if (setServerRead(sessionID, true))
                MessageProcessingThread.cancelNewMessageNotification();

            // Removing shifts later rows left, so i and c both step back. With rows A, B (a
            // conference peer) and C, removing B at index 1 makes the loop look at C next, still
            // at index 1.
            if (!onlySN && lstData != null && !lstData.isEmpty()) {
                int c = lstData.size();
                for (int i = 0; i < c; i++) {
                    MessageData md = lstData.get(i);
                    if (!md.isGroupChat() && md.getUser().contains("@conference.")) {
                        lstData.remove(i);
                        i--;
                        c--;
                    }
                }
            }
        }
        return lstData;
    }

    /**
     * Tells whether the 13 rows before tmpMsgTimestamp form a complete cached page. Walking from
     * oldest to newest, a HEAD may only come first, a BODY may not follow a TAIL, only one TAIL
     * may appear, and any other flag fails. HEAD, eleven BODY, TAIL passes; BODY, TAIL, BODY
     * fails. Fewer than 13 rows give false.
     */
    public static boolean isPrevPageCached(String sessionID, long tmpMsgTimestamp) {
        List<MessageData> lstData = getSession13pcsBefore(sessionID, tmpMsgTimestamp);
        if (lstData != null && lstData.size() >= 13) {
            boolean flagHead = false;
            boolean flagTail = false;
            boolean flagBody = false;
            // The query returned the newest row first, so the walk starts at the end of the list.
            for (int i = lstData.size() - 1; i >= 0; --i) {
                switch ((int) lstData.get(i).getQueueFlag()) {
                case QUEUE_HEAD:
                    if (flagHead || flagTail || flagBody) {
                        return false;
                    }
                    flagHead = true;
                    break;
                case QUEUE_BODY:
                    if (flagTail) {
                        return false;
                    }
                    flagBody = true;
                    break;
                case QUEUE_TAIL:
                    if (flagTail) {
                        return false;
                    }
                    flagTail = true;
                    break;
                default:
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the earliest visible row at or after timestamp whose queue flag is neither BODY nor
     * HEAD, so a TAIL or an unflagged row, or null if there is none. mMsgId is the column that
     * holds the queue flag.
     */
    public static MessageData seekDownToFirstNoneCached(String sessionID, long timestamp) {
        MessageData firstNoneCachedData = null;
        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDaoBySessionID(sessionID);
        final QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        try {
            if (sessionID != null) {
                qb.where().eq("mCurrentUser", UserUtils.currentUserID())
                        .and().ge("mTimestamp", timestamp).and()
                        .eq("mIsMsgHidden", 0).and().ne("mMsgId", QUEUE_BODY)
                        .and().ne("mMsgId", QUEUE_HEAD);
                qb.orderBy("mTimestamp", true);
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        PreparedQuery<MessageData> selectArg = null;
        try {
            selectArg = qb.prepare();
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        if (selectArg != null) {
            firstNoneCachedData = dao.queryForFirst(selectArg);
        }
        return firstNoneCachedData;
    }

    /**
     * Reads the legacy single table registered for the MessageData class, filtered on the old
     * mSessionId column; never null. ALL_SESSION_DATA reads every row with no ordering.
     */
    public static List<MessageData> getSession_old_upgrade(long sessionId, int count,
                                                   int pos, boolean asc) {
        final List<MessageData> list = getSession_old_upgrade(sessionId, count, pos, asc, false);
        return list != null ? list : new Vector<MessageData>();
    }

    private static List<MessageData> getSession_old_upgrade(long sessionId, int count,
                                                    int pos, boolean asc, boolean onlySN) {


        final RuntimeExceptionDao<MessageData, Integer> dao = DataBaseHelper.getHelper(
                SnApp.getAppContext()).getRuntimeExceptionDao(MessageData.class);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        try {
            if (-9999 != sessionId) {
                qb.where().eq("mSessionId", sessionId);
                qb.orderBy("mTimestamp", asc);
            }
            // Limit and offset apply even when no session filter is set.
            qb.limit(count);
            qb.offset(pos);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        PreparedQuery<MessageData> selectArg = null;
        try {
            selectArg = qb.prepare();
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        List<MessageData> response = null;
        if (selectArg != null) {
            response = dao.query(selectArg);
        }
        return response;
    }

    /**
     * Pages through a session: count rows from offset pos in timestamp order, optionally including
     * hidden rows. Never null; see the private overload for side effects.
     */
    public static List<MessageData> getSession(String sessionID, int count, int pos, boolean asc, boolean withHidden) {
        final List<MessageData> list = getSession(sessionID, count, pos, asc, false, withHidden);
        return list != null ? list : new Vector<MessageData>();
    }

    /**
     * Same table recovery, arrived marking and conference filtering as the time-based getSession.
     * withHidden drops the mIsMsgHidden filter, which the whole-session delete, trim and hide
     * calls use to reach every row.
     */
    private static List<MessageData> getSession(String sessionID, int count, int pos, boolean asc,
            boolean onlySN, boolean withHidden) {
        List<MessageData> lstData = null;
        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDaoBySessionID(sessionID);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        try {
            if (sessionID != null) {
                if (withHidden) {
                    qb.where().eq("mCurrentUser", UserUtils.currentUserID());
                } else {
                    qb.where().eq("mCurrentUser", UserUtils.currentUserID()).and()
                            .eq("mIsMsgHidden", 0);
                }
                qb.orderBy("mTimestamp", asc);
            }
            qb.limit(count);
            qb.offset(pos);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        PreparedQuery<MessageData> selectArg = null;
        try {
            selectArg = qb.prepare();
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        if (selectArg != null) {
            lstData = new ArrayList<MessageData>();
            try {
                lstData = dao.query(selectArg);
            } catch (Exception e) {
                // 查询失败时重建该会话表
                DataBaseHelper helper = DataBaseHelper.getHelper(SnApp.getAppContext());
                SQLiteDatabase db = helper.getWritableDatabase();
                ConnectionSource connectionSource = helper.getConnectionSource();
                DatabaseTableConfig<MessageData> tableConfig = getTableConfig(sessionID);
                if (helper.execSQL(db, String.format("DROP TABLE %s ", quoteIdentifier(sessionID)))) {
                    try {
                        tableConfig.extractFieldTypes(connectionSource);
                        TableUtils.createTableIfNotExists(connectionSource, tableConfig);
                    } catch (final SQLException e1) {
                        LogX.e(TAG, "Can't create database", e1);
                        throw new RuntimeException(e1);
                    }
                }
            }
            if (setServerRead(sessionID, true))
                MessageProcessingThread.cancelNewMessageNotification();

            if (!onlySN && lstData != null && !lstData.isEmpty()) {
                int c = lstData.size();
                for (int i = 0; i < c; i++) {
                    MessageData md = lstData.get(i);
                    if (!md.isGroupChat() && md.getUser().contains("@conference.")) {
                        lstData.remove(i);
                        i--;
                        c--;
                    }
                }
            }
        }

        return lstData;

    }

    /**
     * Maps a peer JID to its table and DAO, creating the table when needed: alice@host goes to
     * session_alice.
     */
    static RuntimeExceptionDao<MessageData, Integer> getSessionDao(String friendsJID) {
        return getSessionDaoBySessionID(getSessionTableName(friendsJID));
    }

    /**
     * Ensures the table first; returns null when its creation failed.
     */
    private static RuntimeExceptionDao<MessageData, Integer> getSessionDaoBySessionID(
            String sessionID) {
        checkCreateSessionTable(sessionID);
        synchronized (mDao) {
            return mDao.get(sessionID);
        }
    }

    /**
     * Returns null for an empty session id or an unknown generated id.
     */
    public static MessageData getMessage(String sessionID, final int msgid) {
        return TextUtils.isEmpty(sessionID) ? null : getSessionDaoBySessionID(sessionID).queryForId(msgid);
    }

    /**
     * Three-way answer: null when no row carries this XMPP id, otherwise whether that row is at
     * least arrived. sessionID is passed through getSessionTableName, so it must be a peer JID.
     */
    public static Boolean checkExistsMessagePacketID(String sessionID, String xmppMessageID) {
        final MessageData data = getExistsMessagePacketID(sessionID, xmppMessageID);
        return data == null ? null : data.isServerRead();
    }

    /**
     * Returns every row of the current user with this XMPP id. Gives null for an empty argument or
     * a query error. sessionID is treated as a JID, not a table name: session_alice would be
     * looked up in session_session_alice.
     */
    public static List<MessageData> getAllExistsMessagePacketID(String sessionID,
            String xmppMessageID) {
        List<MessageData> lstData = null;
        if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(xmppMessageID)) {
            return lstData;
        }
        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDao(sessionID);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        try {
            qb.where().eq("mXmppMsgId", xmppMessageID).and()
                    .eq("mCurrentUser", UserUtils.currentUserID());
            PreparedQuery<MessageData> selectArg = qb.prepare();
            if (selectArg != null) {
                lstData = dao.query(selectArg);
            }
        } catch (SQLException e) {
            LogX.e(TAG, "MessageData.getAllExistsMessagePacketID()--->" + e.toString());
        }
        return lstData;
    }

    /**
     * First-match variant of getAllExistsMessagePacketID, with the same JID rule and null cases.
     */
    public static MessageData getExistsMessagePacketID(String sessionID, String xmppMessageID) {
        MessageData result = null;
        if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(xmppMessageID)) {
            return result;
        }
        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDao(sessionID);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        try {
            qb.where().eq("mXmppMsgId", xmppMessageID).and()
                    .eq("mCurrentUser", UserUtils.currentUserID());
            PreparedQuery<MessageData> selectArg = qb.prepare();
            if (selectArg != null) {
                result = dao.queryForFirst(selectArg);
            }
        } catch (SQLException e) {
            LogX.e(TAG, "MessageData.getExistsMessagePacketID()--->" + e.toString());
        }
        return result;
    }

    /**
     * Stores a cloud-drive file entry as an outgoing cloud-file message in the current user's own
     * table. It uses mCurrentUser 0 and the file id as XMPP id, the two keys getPanFileCache looks
     * it up by. A size string that is not plain digits becomes 0. Returns the saved message, or
     * null when the insert failed.
     */
    public static MessageData setPanFileCache(PanListFileInfo fileInfo) {
        String panfileJid = UserUtils.currentUserJID();
        String panfileUser = panfileJid;
        String panfileContact = UserUtils.currentUserName();
        String panfileUserName = panfileContact;
        ShareFileInfo shareFileInfo = new ShareFileInfo(
                fileInfo.getName(), fileInfo.getId(), fileInfo.getPathName());
        shareFileInfo.setSize(safeParseLong(fileInfo
                .getSize()));
        SNCloudFileInfo sncloudinfo = new SNCloudFileInfo(
                shareFileInfo.getFileID(), PanAccountConfig.getUserId(), "1",
                shareFileInfo.getName(), String.valueOf(shareFileInfo.getSize()),
                "");
        MessageData messageData = null;
        messageData = MessageDataFormat.makeSNCloudFile(
                Direction.OUTGOING, panfileJid, panfileUser, panfileUserName,
                sncloudinfo, shareFileInfo, false);
        messageData.setCurrentUser(0).setXmppMsgId(fileInfo.getId());
        return MessageData.create(messageData) ? messageData : null;
    }

    /**
     * Finds the entry setPanFileCache stored for this file id. Gives null when the file info or
     * its id is missing or nothing matches.
     */
    public static MessageData getPanFileCache(PanListFileInfo fileInfo) {
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getId())) {
            MessageData result = null;
            final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDaoBySessionID(MessageData
                    .getSessionTableName(UserUtils.currentUserJID()));
            QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
            try {
                qb.where().eq("mCurrentUser", 0)
                        .and().eq("mXmppMsgId", fileInfo.getId());
                PreparedQuery<MessageData> selectArg = qb.prepare();
                if (selectArg != null) {
                    result = dao.queryForFirst(selectArg);
                }
            } catch (SQLException e) {
                LogX.e(TAG, "MessageData.getPanFileCache()--->" + e.toString());
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Same mapping as getSessionTableName: a JID gives its session table name.
     */
    public static String lookupSessionId(String friendsJID) {
        return getSessionTableName(friendsJID);
    }

    /**
     * Counts the current user's rows, hidden ones included, but only for sessions present in the
     * cached session list; other sessions report 0. The list lock is held across the query, as
     * sessionListContains requires.
     */
    public static int getSessionCount(String sessionID) {
        int count = 0;
        SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        LogX.d(TAG, "---getSessionCount-->begin");
        final long ms = System.currentTimeMillis();
        Cursor c = null;
        synchronized (mSessionList) {
            if (sessionListContains(sessionID)) {
                try {
                    final StringBuilder buillder = new StringBuilder("select count(*) from ")
                            .append(quoteIdentifier(sessionID))
                            .append(" where mCurrentUser = ").append(UserUtils.currentUserID());
                    c = db.rawQuery(buillder.toString(), null);
                    if (c != null && c.moveToFirst()) {
                        count = c.getInt(COLUMN_0);
                    }
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        LogX.customLog4ExecTime("MessageData.getSessionCount()",
                System.currentTimeMillis() - ms, ExecutionTimeStatisticType.DB);
        return count;
    }

    /**
     * Linear scan by session id; callers must hold the mSessionList lock.
     */
    private static boolean sessionListContains(String sessionID) {
        for (MessageData md : mSessionList) {
            if (TextUtils.equals(md.getSessionID(), sessionID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts rows not yet read locally: mIsRead other than 3 (so both 0 and 1 count), not system
     * rows, visible, and of the current user. A timestamp limits the count to rows from that time
     * on. Uses the given database or the helper's readable one. Errors give 0, and the elapsed
     * time is logged.
     */
    private static int getBothLocalUnreadCount(String sessionId, SQLiteDatabase db,
            Long timestamp) {
        int count = 0;
        db = db == null ? DataBaseHelper
                .getHelper(SnApp.getAppContext()).getReadableDatabase() : db;
        LogX.d(TAG, "---getBothLocalUnreadCount-->begin");
        final long ms = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            final StringBuilder buillder = new StringBuilder("select count(*) from ")
                    .append(quoteIdentifier(sessionId)). // table
                    append(" where mIsRead <> ").append(MSG_STATUS_READ)// where

                    .append(" and mIsRoomNotify <> 1").
                    append(" and mCurrentUser = ").append(UserUtils.currentUserID()).
                    append(" and mIsMsgHidden = 0 ");
            if (timestamp != null) {// only the most recent unread messages
                buillder.append(" and mTimestamp >= ").append(timestamp);
            }
            final String sql = buillder.toString();

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(COLUMN_0);
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogX.customLog4ExecTime("MessageData.getBothLocalUnreadCount()",
                System.currentTimeMillis() - ms, ExecutionTimeStatisticType.DB);
        return count;
    }
    public static int getBothLocalUnreadCount(String sessionId) {
        return getBothLocalUnreadCount(sessionId, null, null);
    }

    public static int getBothLocalUnreadCount(String sessionId, long timestamp) {
        return getBothLocalUnreadCount(sessionId, null, timestamp);
    }

    /**
     * Counts rows still at mIsRead 0 for the current user, excluding system rows; hidden rows are
     * counted. patchSessionListItemContent stores this per session, and getSessionList sums it
     * into gServerUnreadCount.
     */
    private static int getServerUnreadCount(String sessionId, SQLiteDatabase db) {
        int count = 0;
        db = db == null ? DataBaseHelper
                .getHelper(SnApp.getAppContext()).getReadableDatabase() : db;
        LogX.d(TAG, "---getServerUnreadCount-->begin");
        final long ms = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            final StringBuilder buillder = new StringBuilder("select count(*) from ")
                    .append(quoteIdentifier(sessionId)).
                    append(" where mIsRead = ").append(MSG_STATUS_NONE).
                    append(" and mIsRoomNotify <> 1").
                    append(" and mCurrentUser = ").append(UserUtils.currentUserID());
            cursor = db.rawQuery(buillder.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(COLUMN_0);
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogX.customLog4ExecTime("MessageData.getServerUnreadCount()",
                System.currentTimeMillis() - ms, ExecutionTimeStatisticType.DB);
        return count;
    }

    /**
     * Collects the XMPP ids of every row not read locally, with no user or hidden filter, for
     * setBothLocalRead. isGroupChat and jid are overwritten by each row that has an id, so the
     * last such row decides how the whole batch is reported.
     */
    private static UnreadMessageID getUnreadMessagePacketIDs(String sessionID) {
        SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        UnreadMessageID unreadMessageID = new UnreadMessageID();
        List<String> lst = new Vector<String>();
        unreadMessageID.ids = lst;
        unreadMessageID.isGroupChat = false;
        unreadMessageID.jid = null;
        Cursor c = null;
        try {
            final StringBuilder buillder = new StringBuilder("select mXmppMsgId, mRoomSenderJid, mUser from ").append(
                    quoteIdentifier(sessionID)).// table
                    append(" where mIsRead <> ").append(MSG_STATUS_READ);// where

            final String sql = buillder.toString();
            c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    final String data = c.getString(COLUMN_0);
                    if (!TextUtils.isEmpty(data)) {
                        lst.add(data);
                        unreadMessageID.isGroupChat = !TextUtils.isEmpty(c.getString(COLUMN_1));
                        unreadMessageID.jid = c.getString(COLUMN_2);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return unreadMessageID;
    }

    /**
     * Same collection limited to rows at mIsRead 0, used before marking them arrived and before
     * deleting a session.
     */
    private static UnreadMessageID getServerUnreadMessagePacketIDs(String sessionID) {
        SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        UnreadMessageID unreadMessageID = new UnreadMessageID();
        List<String> lst = new Vector<String>();
        unreadMessageID.ids = lst;
        unreadMessageID.isGroupChat = false;
        unreadMessageID.jid = null;
        Cursor c = null;
        try {
            final StringBuilder buillder = new StringBuilder("select mXmppMsgId, mRoomSenderJid, mUser from ").append(
                    quoteIdentifier(sessionID)).
                    append(" where mIsRead = ").append(MSG_STATUS_NONE);

            final String sql = buillder.toString();
            c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    final String data = c.getString(COLUMN_0);
                    if (!TextUtils.isEmpty(data)) {
                        lst.add(data);
                        unreadMessageID.isGroupChat = !TextUtils.isEmpty(c.getString(COLUMN_1));
                        unreadMessageID.jid = c.getString(COLUMN_2);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return unreadMessageID;
    }

    private static UnreadMessageID getServerUnburnedMessagePacketIDs(String sessionID) {
        return null;
    }

    private static UnreadMessageID getServerUnburnedMessagesPacketIDs(String sessionID) {
        SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        UnreadMessageID unreadMessageID = new UnreadMessageID();
        List<String> lst = new Vector<String>();
        unreadMessageID.ids = lst;
        unreadMessageID.isGroupChat = false;
        unreadMessageID.jid = null;
        Cursor c = null;
        try {
            final String sql = "select mXmppMsgId, mRoomSenderJid, mUser from " + quoteIdentifier(sessionID)
                    + " where (mMsgType = 1and mIfNeedToBurn = 0)";
            c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    final String data = c.getString(COLUMN_0);
                    if (!TextUtils.isEmpty(data)) {
                        lst.add(data);
                        unreadMessageID.jid = c.getString(COLUMN_2);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return unreadMessageID;
    }

    /**
     * Copies the names under the lock so callers can loop and query without holding it.
     */
    private static List<String> getAllTableNames() {
        final List<String> tables = new Vector<String>();
        synchronized (mTableNames) {
            for (String table : mTableNames) {
                tables.add(table);
            }
        }
        return tables;
    }

    public static List<MessageData> getSessionList() {
        return getSessionList(null);
    }

    /**
     * Returns one newest row per peer for the session list and refreshes gServerUnreadCount. With
     * the same user and a filled cache it returns a copy of the cache, summing unread counts only
     * for peers where NewMsgNotifyManager.isNewMsgNotify is true. Otherwise it rebuilds the cache
     * from every table and sums all peers. On the rebuild path the returned list is the freshly
     * built one, not the cache object.
     */
    private static List<MessageData> getSessionList(SQLiteDatabase db) {
        final int currentUserID = UserUtils.currentUserID();
        // A changed user id or a reset mLastUserID forces the rebuild below.
        if (currentUserID == mLastUserID && mSessionList.size() != 0) {
            synchronized (mSessionList) {
                final List<MessageData> list = new Vector<MessageData>();
                int unreadCount = 0;
                for (MessageData data : mSessionList) {
                    list.add(data);
                    if (NewMsgNotifyManager.isNewMsgNotify(data.getUser())) {
                        unreadCount += data.getServerUnreadCountOfTheSession();
                    }
                }
                gServerUnreadCount = unreadCount;
                return list;
            }
        }
        final HashList<String, MessageData> hashList = internalGetSessionList(db);
        int unreadCount = 0;
        synchronized (mSessionList) {
            mSessionList.clear();
            if (hashList != null) {
                for (MessageData data : hashList) {
                    // Only the first row per user goes into the cache; internalGetSessionList
                    // already ordered rows newest first.
                    if (!mSessionList.containsKey(data.getUser())) {
                        mSessionList.add(data.getUser(), data);
                        unreadCount += data.getServerUnreadCountOfTheSession();
                    }
                }
            }
            mLastUserID = currentUserID;
        }
        gServerUnreadCount = unreadCount;
        return hashList;
    }

    /**
     * Searches the text of visible, non-attachment, non-system rows of the current user in every
     * registered table. Returns up to 500 TEXT rows, newest first. Single quotes and % are doubled
     * before the value goes into the LIKE pattern, so key 50% becomes %50%%%. A null key searches
     * for the text null.
     */
    public static List<MessageData> searchSession(final String key) {
        final SearchComparator comparator = new SearchComparator();
        final String des = "" + key;
        final String search = des.replace("'", "''").replace("%", "%%");
        List<String> tables = getAllTableNames();
        final List<MessageData> list = new Vector<MessageData>();
        for (String table : tables) {
            RuntimeExceptionDao<MessageData, Integer> dao;
            synchronized (mDao) {
                dao = mDao.get(table);
            }
            if (dao != null) {
                QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
                try {
                    qb.where()
                            .eq("mCurrentUser", UserUtils.currentUserID()).and()
                            .eq("mIsMsgHidden", 0)
                            .and().eq("mIsAttachment", BYTE_0).and()
                            .ne("mIsRoomNotify", BYTE_1).and()
                            .like("mBody", "%" + search + "%");
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                }
                qb.orderBy("mTimestamp", false);
                try {
                    List<MessageData> lstData = dao.query(qb.prepare());
                    if (lstData != null) {
                        for (MessageData data : lstData) {
                            if (MessageData.ContentTypeClass.TEXT == data.getContentTypeClass()) {
                                list.add(data);
                                // The cap is checked per row and again per table, so the scan
                                // stops as soon as 500 rows are collected.
                                if (list.size() >= 500) {
                                    break;
                                }
                            }
                        }
                        if (list.size() >= 500) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                }
            }
        }
        // Sorting is needed here because each table returned its own timestamp order.
        Collections.sort(list, comparator);
        return list;

    }

    /**
     * Sweeps tables whose names lack "of" for incoming burn-after-reading messages that are read
     * but not yet burned. It broadcasts a delete intent for each one, carrying its row id and
     * body. When logged in, it marks them burned and hidden through setServerBurned. Returns true.
     */
    public static boolean getUnsendedMessages() {
        LogX.d(TAG, "---getUnsendedMessages---begin----");
        List<String> tables = getAllTableNames();
        final List<MessageData> list = new ArrayList<MessageData>();
        for (String table : tables) {
            // 过滤群聊
            if (table.contains("of")) {
                LogX.d(TAG, "---tableName--->" + table + "---is group session---");
                continue;
            }

            RuntimeExceptionDao<MessageData, Integer> dao;
            synchronized (mDao) {
                dao = mDao.get(table);
            }
            if (dao != null) {
                QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
                try {
                    qb.where().eq("mCurrentUser", UserUtils.currentUserID())
                            .and().eq("mMsgType", MESSAGETYPE_BURN)
                            .and().eq("mIsRead", MSG_STATUS_READ) // 必须得已经读过的消息才算过期
                            .and().eq("mBurnStatus", MESSAGE_BURN_FAIL)
                            .and().eq("mDirection", Direction.INCOMING);
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                }
                qb.orderBy("mTimestamp", false);
                try {
                    List<MessageData> lstData = dao.query(qb.prepare());
                    if (lstData != null && lstData.size() > 0) {
                        // Reused per table, so setServerBurned sees one table's rows and takes the
                        // peer from the first of them.
                        list.clear();
                        list.addAll(lstData);
                        for (MessageData messageData : list) {
                            LogX.d(TAG, "---message----" + messageData.getXmppMsgId());
                            Intent broadcast = new Intent(
                                    "com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
                            broadcast
                                    .putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID",
                                            messageData.getId());
                            broadcast.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT",
                                    messageData.getMessageBody());
                            SnApp.getAppContext().sendBroadcast(broadcast);
                        }

                        if (SnApp.getApplication().isLoginOK()) {
                            MessageData.setServerBurned(list, true);
                        }
                    }
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                }
            }
        }
        LogX.d(TAG, "---getUnsendedMessages---end----");
        return true;

    }

    /**
     * Returns the value last computed by getSessionList and reduced by setServerRead and
     * setBothLocalRead; no query runs here.
     */
    public static int getServerUnreadCount() {
        return gServerUnreadCount;
    }

    /**
     * Deletes the attachment files of a batch of rows off the caller's thread; a failure on one
     * row does not stop the rest.
     */
    private static class DeleteAttachmentThread extends Thread {
        final List<MessageData> lst;

        DeleteAttachmentThread(List<MessageData> lst) {
            this.lst = lst;
        }

        @Override
        public void run() {
            // A nice value of 14 is below Android's background level of 10, so file deletion
            // yields to other work.
            android.os.Process.setThreadPriority(14);
            for (MessageData data : lst) {
                try {
                    deleteAttachment(data);
                } catch (Exception e) {
                    LogX.e(TAG, "" + e.getMessage());
                }
            }
        }
    }

    /**
     * Asks the server to delete one message by XMPP id off the caller's thread. When the request
     * fails or throws, a QueuedServerRequestOfMessageHistory is stored with the same chat kind,
     * peer and id.
     */
    private static class DeleteThread extends Thread {
        final String xmppMsgId;
        final MessageData data;

        DeleteThread(final String xmppMsgId, final MessageData data) {
            this.xmppMsgId = xmppMsgId;
            this.data = data;
        }

        @Override
        public void run() {
            boolean ok = false;
            try {
                final DeleteMessageById deleteServerMessages = new DeleteMessageById(
                        data.isGroupChat(), data.getUser(), Collections.singletonList(xmppMsgId));
                ok = deleteServerMessages.getResult();
            } catch (Exception e) {
                LogX.e(TAG, "" + e.getMessage());
            }
            if (!ok) {
                new QueuedServerRequestOfMessageHistory(data.isGroupChat(), data.getUser(), xmppMsgId)
                        .create(SnApp.getAppContext());
            }
        }
    }

    /**
     * Runs the all-tables PENDING-to-FAILED pass on its own thread.
     */
    private static class InitThread extends Thread {

        @Override
        public void run() {
            patchPendingStatus2FailStatus();
        }

    }

    /**
     * An empty or null JID maps to the legacy messagedata table; otherwise the name is session_
     * plus the JID node. alice@host/res gives session_alice and room.host gives session_room.
     * Peers with the same node on different domains share a table.
     */
    public static String getSessionTableName(String friendsJID) {

        return (TextUtils.isEmpty(friendsJID)) ? "messagedata" : ("session_" + parseJidNode(friendsJID));
    }

    /**
     * Makes a SQL identifier for raw statements by wrapping the name in double quotes and doubling
     * inner ones, so a"b becomes "a""b". Null becomes the text null.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns the part before the first @, or, without an @, the part before the first dot.
     * Otherwise the input comes back unchanged, null included.
     */
    public static String parseJidNode(String jid) {
        if (jid != null) {
            final int pos = jid.indexOf('@');
            if (pos >= 0) {
                return jid.substring(0, pos);
            } else {
                final int pos2 = jid.indexOf('.');
                if (pos2 >= 0) {
                    return jid.substring(0, pos2);
                }
            }
        }
        return jid;
    }

    /**
     * Gives the session table its own DAO. Once ORMLite's DaoManager holds a DAO for the
     * MessageData class, it hands that one out for any table config it does not know, which would
     * send every session to the first table; a DAO registered under the table config is found
     * first, by createDao and by TableUtils alike.
     */
    static void registerSessionDao(ConnectionSource connectionSource,
            DatabaseTableConfig<MessageData> tableConfig) throws SQLException {
        DaoManager.registerDaoWithTableConfig(connectionSource,
                new BaseDaoImpl<MessageData, Integer>(connectionSource, tableConfig) { });
    }

    /**
     * Builds the column list once under the class lock and hands the same list object to every
     * session table, so all tables get identical columns. The names must match the persisted
     * fields and the raw SQL in this class. Adding a persisted field means adding it here;
     * existing tables are only created by this class, never altered.
     */
    static synchronized DatabaseTableConfig<MessageData> getTableConfig(String table) {
        if (mFieldConfigs.isEmpty()) {
            DatabaseFieldConfig config;
            // Generated autoincrement key that getId, queryForId, the update calls and updateRead
            // match on.
            config = new DatabaseFieldConfig("id");
            config.setDataType(DataType.INTEGER);
            config.setGeneratedId(true);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mMsgId");
            config.setDataType(DataType.LONG);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mSessionId");
            config.setDataType(DataType.LONG);
            mFieldConfigs.add(config);
            // Holds DeliveryStatus names as text; the raw updates in patchPendingStatus2FailStatus
            // match these strings.
            config = new DatabaseFieldConfig("mDeliveryStatus");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            // Holds Direction names as text; getUnsendedMessages compares it with the enum value.
            config = new DatabaseFieldConfig("mDirection");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mTimestamp");
            config.setDataType(DataType.LONG);
            mFieldConfigs.add(config);
            // Holds the server status code (0, 1, 101 or 102) that setServerStatus writes and
            // getServerStatus decodes.
            config = new DatabaseFieldConfig("mTimestampDelivery");
            config.setDataType(DataType.LONG);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mCurrentUser");
            config.setDataType(DataType.INTEGER);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mUser");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mContact");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            // Byte read state 0, 1 or 3; see MSG_STATUS_NONE and the constants after it.
            config = new DatabaseFieldConfig("mIsRead");
            config.setDataType(DataType.BYTE);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mIsAttachment");
            config.setDataType(DataType.BYTE);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mBody");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mAttachmentSize");
            config.setDataType(DataType.LONG);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mAttachment");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mIsAttachmentCached");
            config.setDataType(DataType.BYTE);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mAttachmentCached");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mThumbnailImageCached");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mMediaDuration");
            config.setDataType(DataType.INTEGER);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mIsPlayed");
            config.setDataType(DataType.BYTE);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mRoomSenderJid");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            // Byte row kind: 0 normal, 1 system or notify, 2 auto reply.
            config = new DatabaseFieldConfig("mIsRoomNotify");
            config.setDataType(DataType.BYTE);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mRoomSenderName");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mXmppMsgId");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mMsgType");
            config.setDataType(DataType.INTEGER);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mBurnStatus");
            config.setDataType(DataType.INTEGER);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mIsMsgHidden");
            config.setDataType(DataType.INTEGER);
            mFieldConfigs.add(config);
            // Text column; any non-null value counts as a started burn timer.
            config = new DatabaseFieldConfig("mBurnTimerStartTime");
            config.setDataType(DataType.STRING);
            mFieldConfigs.add(config);
            config = new DatabaseFieldConfig("mIsCallBack");
            config.setDataType(DataType.INTEGER);
            mFieldConfigs.add(config);
        }

        return new DatabaseTableConfig<MessageData>(MessageData.class, table, mFieldConfigs);
    }

    /**
     * Picks the friend's remark, else the display name, else the account name.
     */
    private static String lookupLocalContact(FriendItem friend) {
        if (!TextUtils.isEmpty(friend.getRemark())) {
            return friend.getRemark();
        } else if (!TextUtils.isEmpty(friend.getfDisplayName())) {
            return friend.getfDisplayName();
        } else {
            return friend.getAccountName();
        }
    }

    /**
     * Falls back through the friend detail: the nickname, else the card id. Without detail, an
     * empty JID gives an empty name. A JID longer than 8 characters gives characters 2 to 9, so
     * ab12345678@host gives 12345678; shorter JIDs are returned whole.
     */
    private static String lookupFriendName(String jid) {
        String name = jid;
        UserInfo userInfo = FriendUtils.xmppGetFriendDetail(jid);
        if (userInfo == null) {
            if (TextUtils.isEmpty(jid)) {
                name = "";
            } else {
                if (jid.length() > 8) {
                    name = jid.substring(2, 10);
                }
            }
        } else {
            if (!TextUtils.isEmpty(userInfo.getNickName())) {
                name = userInfo.getNickName();
            } else {
                name = userInfo.getCardID();
            }
        }
        return name;
    }

    /**
     * Looks the friend up by JID in the current user's local friends table; gives null when the
     * JID is not a friend.
     */
    private static String lookupLocalContact(List<FriendItem> friends, String jid) {
        FriendItem friend = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(),
                UserUtils.currentUserID(), jid);
        return friend != null ? lookupLocalContact(friend) : null;
    }

    /**
     * Resolves the display name of a group sender. The current user's own JID gives the own name,
     * and a room user starting with "of" is searched among the room's members. A name still empty
     * comes from the sFriendInfo cache or, on a miss, from lookupFriendName, whose result is then
     * cached. An empty sender JID gives null.
     */
    private static String lookupGroupMemberName(String user, String roomjid) {
        if (!TextUtils.isEmpty(roomjid)) {
            if (TextUtils.equals(roomjid, UserUtils.currentUserJID())) {
                return UserUtils.currentUserName();
            } else {
                String name = null;
                if (null != user && user.startsWith("of")) {
                    final OperationMembers om = OperationMembers.getOperationMembersInstance(SnApp
                            .getAppContext());
                    MeetingMembersEntity mem = null;
                    if (om.searchPeopleInRoom(user, roomjid)) {
                        mem = om.getMember();
                    }
                    if (null != mem) {
                        name = mem.getName();
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    if (sFriendInfo.containsKey(roomjid)) {
                        name = sFriendInfo.get(roomjid);
                    } else {
                        name = lookupFriendName(roomjid);
                        sFriendInfo.put(roomjid, name);
                    }
                }
                return name;
            }
        }
        return null;
    }

    /**
     * Chooses the contact name stored with a new row, and a given name wins. Otherwise "pa"
     * accounts use their registered name or the JID node. One-to-one peers (isUser) use the friend
     * entry, then the cached or freshly looked-up friend name. Rooms use the meeting room name. A
     * null JID with no name gives null.
     */
    private static String lookupContact(final String jid, final boolean isUser, final String name) {
        String ret = name;
        if (TextUtils.isEmpty(ret)) {
            if (jid == null) {
                ret = null;
            } else if (jid.startsWith("pa")) {
                PaEntity entity = PaEntity.getAccountInfo(jid);
                if (entity != null && !TextUtils.isEmpty(entity.getName())) {
                    ret = entity.getName();
                } else {
                    ret = MessageData.parseJidNode(jid);
                }
            } else if (isUser) {
                final FriendItem friend = OperationFriends.getDetailedFriendsInfoByJID(SnApp
                        .getAppContext(), UserUtils.currentUserID(), jid);
                if (friend != null) {
                    ret = lookupLocalContact(friend);
                    if (!TextUtils.isEmpty(ret)) {
                        return ret;
                    }
                }
                if (sFriendInfo.containsKey(jid)) {
                    ret = sFriendInfo.get(jid);
                } else {
                    ret = lookupFriendName(jid);
                    sFriendInfo.put(jid, ret);
                }
            } else {
                ret = MeetingData.getNameOfMeetingRoom(jid);
            }
        }
        return ret;
    }

    /**
     * Prepares a session-list row for display, in memory only; nothing is written back. It stores
     * the session's unread count at mIsRead 0. Attachment and card bodies become their bracketed
     * description, public-account bodies their title, and notices their description with the
     * system flag set. Contacts and group sender prefixes are then filled in below.
     */
    static MessageData patchSessionListItemContent(MessageData message, SQLiteDatabase db) {
        message.setServerUnreadCountOfTheSession(getServerUnreadCount(message.getSessionID(), db));
        switch (message.getContentTypeClass()) {
            case TEXT:
                // Only file-receive notices among TEXT rows get a description; ordinary text keeps
                // its body.
                if (message.isFileReceiveNotify()) {
                    message.setMessageBody(message
                            .getContentTypeClassDescription());
                }
                break;
            case IMAGE:
            case AUDIO:
            case VIDEO:
            case FILE:
            case VCARD:
            case LOCATION:
            case SHARE_FILE:
            case SNCLOUD_FILE:
            case SN_SERVER_CLOUD_FILE:
                message.setMessageBody(message.getContentTypeClassDescription());
                break;
            case PA_MSG:
                String title = MessageData.xmlParseValue(message
                        .getMessageBody(), "title");
                message.setMessageBody(title);
                break;
            case MUC_NOTICE:
                message.setMessageBody(message
                        .getContentTypeClassDescription());
                message.setIsSystemMessage(true);
                break;
            default:
                break;
        }
        if (!message.isGroupChat()) {
            // The special bean account gets its fixed name. Other one-to-one rows look a name up
            // only when the stored contact fails goodContactName.
            if (TextUtils.equals(StringUtils.parseName(message.getUser()), SpecialContacts.BEAN_JID_NODE)) {
                message.setContact(SpecialContacts.BEAN_ACCOUNT_NAME);
            } else {
                if (!message.goodContactName()) {
                    String name = MessageData.lookupLocalContact(null, message
                            .getUser());
                    if (!TextUtils.isEmpty(name)) {
                        message.setContact(name);
                    }
                }
            }
        } else {
            // Group rows show the room name when one is known, whatever contact was stored.
            String roomName = MeetingData.getNameOfMeetingRoom(message
                    .getUser());
            if (!TextUtils.isEmpty(roomName)) {
                message.setContact(roomName);
            }
            if (!message.isSystemMessage()) {
                String senderName = message.getRoomSenderName();
                if (TextUtils.isEmpty(senderName)) {
                    // Sender name fallbacks, in order: the stored sender name, the friend entry,
                    // then the room's member list.
                    senderName = lookupLocalContact(null, message.getRoomSenderJid());
                    if (TextUtils.isEmpty(senderName)) {
                        MeetingData meetingData = MeetingData
                                .getMeetingData(message.getUser());
                        if (meetingData != null) {
                            List<MeetingMembersEntity> list = meetingData
                                    .getMembersOfMeetingRoom(message
                                            .getUser());
                            if (list != null) {
                                for (MeetingMembersEntity meetingMember : list) {
                                    if (TextUtils.equals(message.getRoomSenderJid(),
                                            meetingMember.getJid())) {
                                        senderName = meetingMember.getName();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(senderName)) {
                    message.setMessageBody(append2Html
                            (senderName, message.getMessageBody()));
                }
            }
        }
        return message;
    }

    /**
     * Takes, from each registered table, the newest visible row of the current user with a
     * non-empty body. It sorts them newest first, keeps the first row per user, then patches each
     * for display. Tables without such a row are left out, and a query error in one table is
     * logged while the rest continue.
     */
    static HashList<String, MessageData> internalGetSessionList(SQLiteDatabase db) {
        LogX.i(TAG, "--internalGetSessionList---begin--");
        List<String> tables = getAllTableNames();
        HashList<String, MessageData> hashList = new HashList<String, MessageData>();
        for (String table : tables) {
            RuntimeExceptionDao<MessageData, Integer> dao;
            synchronized (mDao) {
                dao = mDao.get(table);
            }
            if (dao != null) {
                QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
                try {
                    qb.where().eq("mCurrentUser", UserUtils.currentUserID())
                            .and().eq("mIsMsgHidden", 0)
                            .and().ne("mBody", "");
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                }
                qb.orderBy("mTimestamp", false);
                try {
                    MessageData data = dao.queryForFirst(qb.prepare());
                    if (data != null) {
                        hashList.add(data.getUser(), data);
                    }
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                }
            }
        }
        // add sort
        if (!hashList.isEmpty()) {
            ArrayList<MessageData> messageDatas = new ArrayList<MessageData>();
            for (MessageData data : hashList) {
                messageDatas.add(data);
            }
            // Rebuilding after the sort keeps only the newest row when two tables yield the same
            // user.
            Collections.sort(messageDatas, comparatorData);
            hashList.clear();
            for (MessageData msg : messageDatas) {
                if (!hashList.containsKey(msg.getUser())) {
                    hashList.add(msg.getUser(), msg);
                }
            }
        }
        for (MessageData message : hashList) {
            patchSessionListItemContent(message, db);
            LogX.d(TAG, "--internalGetSessionList---msg-->" + message.getContact());
        }
        LogX.i(TAG, "--internalGetSessionList---end--");
        return hashList;
    }

    /**
     * -1 marks the cached list as stale; getSessionList compares it with the current user id.
     */
    static int mLastUserID = -1;
    /**
     * Cached session list, one row per user; it is also the lock for scans of the cache and for
     * the unread adjustments.
     */
    static HashList<String, MessageData> mSessionList = new HashList<String, MessageData>();
    /**
     * Sum of the per-session mIsRead 0 counts, as set by getSessionList and lowered when a session
     * is read.
     */
    static int gServerUnreadCount = 0;
    /**
     * Stays null until assigned; deleteAllBySessionID posts to it only when set.
     */
    static Handler mHandler = null;
    /**
     * Registered session names. The list is also a lock, and when both locks are held it is taken
     * inside mDao's.
     */
    static List<String> mTableNames = new Vector<String>();
    /**
     * Maps a session id to its DAO. ConcurrentHashMap covers single reads, and the class also
     * locks on the map for check-then-act steps such as the registration check in createEx.
     */
    static final ConcurrentHashMap<String, RuntimeExceptionDao<MessageData, Integer>> mDao = new ConcurrentHashMap<String, RuntimeExceptionDao<MessageData, Integer>>();
    /**
     * Shared column definitions, filled once by getTableConfig.
     */
    private static final ArrayList<DatabaseFieldConfig> mFieldConfigs = new ArrayList<DatabaseFieldConfig>();

    /**
     * JID-to-name cache filled by lookupGroupMemberName and lookupContact; no code in this class
     * removes entries.
     */
    private static final HashMap<String, String> sFriendInfo = new HashMap<String, String>();

    static {

        // The thread uses mDao, mTableNames and mFieldConfigs, which are initialised by the
        // declarations above. Static initialisers run in text order, so this block must stay below
        // them. It registers the session tables, loads the session list, installs mHandler and
        // then marks PENDING rows as FAILED.
        final Thread initThread = new SessionLoaderThread();
        initThread.start();
    }

    /**
     * Stored as codes in mTimestampDelivery: STORED 1, RECEIVE 0, ARRIVE 101, READ 102. See
     * setServerStatus for the allowed moves.
     */
    public static enum ServerStatus {
        STORED, RECEIVE, ARRIVE, READ;
    }

    /**
     * Saved by name in mDeliveryStatus, so a renamed constant makes older rows read back as NONE.
     */
    public static enum DeliveryStatus {

        NONE,
        PENDING,
        FAILED,
        SUCCEED,
        INFO;

    }

    /**
     * Saved by name in mDirection; getDirection reads anything other than INCOMING as OUTGOING.
     */
    public static enum Direction {
        INCOMING, OUTGOING;
    }

    /**
     * Never stored; getContentTypeClass derives it from the body's leading tag and the attachment
     * flag.
     */
    public static enum ContentTypeClass {
        TEXT, IMAGE, AUDIO, VIDEO, FILE, VCARD, LOCATION, SHARE_FILE, SNCLOUD_FILE,
        SN_SERVER_CLOUD_FILE,
        PA_MSG,
        MUC_NOTICE
    }

    /**
     * Content class to view provider, per direction. SN_SERVER_CLOUD_FILE has no entry and
     * MUC_NOTICE only an incoming one, so those fall back to the text providers in
     * getViewProviderClass.
     */
    private static final HashMap<ContentTypeClass, Class<? extends IViewProvider>> mapOutgoingContentTypeClass = new HashMap<ContentTypeClass, Class<? extends IViewProvider>>();
    private static final HashMap<ContentTypeClass, Class<? extends IViewProvider>> mapIncomingContentTypeClass = new HashMap<ContentTypeClass, Class<? extends IViewProvider>>();

    static {
        // This block must stay below the two map declarations, because static initialisers run in
        // text order and the maps are null before them.
        HashMap<ContentTypeClass, Class<? extends IViewProvider>> map;

        map = mapOutgoingContentTypeClass;

        map.put(ContentTypeClass.TEXT, OutTextViewProvider.class);
        map.put(ContentTypeClass.IMAGE, OutImageViewProvider.class);
        map.put(ContentTypeClass.AUDIO, OutAudioViewProvider.class);
        map.put(ContentTypeClass.LOCATION, OutPositionViewProvider.class);
        map.put(ContentTypeClass.VCARD, OutVcardViewProvider.class);
        map.put(ContentTypeClass.VIDEO, OutVideoViewProvider.class);
        map.put(ContentTypeClass.FILE, OutFileViewProvider.class);
        map.put(ContentTypeClass.SHARE_FILE, OutShareFileViewProvider.class);
        map.put(ContentTypeClass.SNCLOUD_FILE, OutSnCloudFileViewProvider.class);
        map.put(ContentTypeClass.PA_MSG, OutPaMsgViewProvider.class);

        map = mapIncomingContentTypeClass;

        map.put(ContentTypeClass.TEXT, ComingTextViewProvider.class);
        map.put(ContentTypeClass.IMAGE, ComingImageViewProvider.class);
        map.put(ContentTypeClass.AUDIO, ComingAudioViewProvider.class);
        map.put(ContentTypeClass.LOCATION, ComingPositionViewProvider.class);
        map.put(ContentTypeClass.VCARD, ComingVcardViewProvider.class);
        map.put(ContentTypeClass.VIDEO, ComingVideoViewProvider.class);
        map.put(ContentTypeClass.FILE, ComingFileViewProvider.class);
        map.put(ContentTypeClass.SHARE_FILE, ComingShareFileViewProvider.class);
        map.put(ContentTypeClass.SNCLOUD_FILE, ComingSnCloudFileViewProvider.class);
        map.put(ContentTypeClass.PA_MSG, ComingPaMsgViewProvider.class);
        map.put(ContentTypeClass.MUC_NOTICE,ComingPublishViewProvider.class);
    }

    /**
     * Orders rows by timestamp, newest first. Comparing instead of subtracting keeps large gaps
     * from overflowing an int.
     */
    private static class ComparatorData implements Comparator<MessageData> {

        @Override
        public int compare(MessageData lhs, MessageData rhs) {
            long t1 = lhs.getTimestamp();
            long t2 = rhs.getTimestamp();
            if (t1 < t2) {
                return 1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return -1;
            }
        }

    }

    /**
     * Updates lists of messages on an AsyncTask worker, notifying observers per row. Within one
     * list it stops at the first failed update, but the next list still runs. Returns the number
     * of rows updated.
     */
    private static class UpdateTask extends AsyncTask<List<MessageData>, Integer, Integer> {

        @Override
        protected Integer doInBackground(List<MessageData>... params) {
            int updates = 0;
            if (params != null) {
                for (List<MessageData> messageDatas : params) {
                    for (MessageData data : messageDatas) {
                        if (!update(data)) {
                            break;
                        }
                        updates++;
                    }
                }
            }
            return Integer.valueOf(updates);
        }

    }

    /**
     * Same newest-first order as ComparatorData, used to merge search hits from many tables.
     */
    private static class SearchComparator implements Comparator<MessageData> {
        SearchComparator() {

        }

        @Override
        public int compare(MessageData lhs, MessageData rhs) {
            long t1 = lhs.getTimestamp();
            long t2 = rhs.getTimestamp();
            if (t1 < t2) {
                return 1;
            } else if (t1 == t2) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Result of the id collectors: the XMPP ids plus the group flag and peer JID of the last row
     * that had an id. ids is empty, not null, when nothing matched.
     */
    private static class UnreadMessageID {
        List<String> ids;

        boolean isGroupChat;

        String jid;

        public boolean isGroupChat() {
            return isGroupChat;
        }

        public String getJid() {
            return jid;
        }
    }

    /**
     * Generated key; 0 until the row is created.
     */
    int id;
    /**
     * Creation time in ms for rows built by the constructors, and also the queue flag read and
     * written by getQueueFlag and setQueueFlag.
     */
    long mMsgId;
    /**
     * Legacy session number; only getSession_old_upgrade filters on it.
     */
    long mSessionId;
    /**
     * Not persisted; filled by patchSessionListItemContent and zeroed when the session is marked
     * read.
     */
    int mServerUnreadCount = 0;// mean session unread count
    String mDeliveryStatus;
    String mDirection;
    long mTimestamp;
    long mTimestampDelivery;
    /**
     * Id of the owning account. Queries filter on it, and cloud-file cache entries use 0.
     */
    int mCurrentUser;
    /**
     * Peer JID; getSessionID derives the table from it.
     */
    String mUser;
    String mContact;
    byte mIsRead;
    byte mIsAttachment;
    String mBody;
    long mAttachmentSize;
    String mAttachment;
    /**
     * 1 when mAttachmentCached is non-empty; clearAttachmentCached resets only this flag and keeps
     * the path.
     */
    byte mIsAttachmentCached;
    String mAttachmentCached;
    String mThumbnailImageCached;
    String mRoomSenderJid;
    String mRoomSenderName;
    int mMediaDuration;
    byte mIsPlayed;
    byte mIsRoomNotify;
    String mXmppMsgId;
    int mMsgType;
    int mBurnStatus;
    String mBurnTimerStartTime;
    int mIsMsgHidden;
    int mIsCallBack;

    /**
     * Not persisted.
     */
    int mPercent = 0;
    /**
     * In-memory caches of values derived from mUser and mBody, reset by setUser and
     * setMessageBody.
     */
    private String cachedSessionId = null;
    private ContentTypeClass cachedContentTypeClass = null;
    private boolean checkXmppPacketID = true;

    public MessageData() {
    }

    /**
     * Sets every persisted field from its arguments, and read true gives mIsRead 3. It then looks
     * up the group sender name and moves the server status from the default code 0 to STORED (code
     * 1). Last, it fills the session id cache.
     */
    private MessageData(long msgId, long sessionId, DeliveryStatus deliveryStatus,
            Direction direction, long timestamp, int currentUser, String user, String roomSenderJid,
            String contact, boolean read, boolean hasAttachment, String body,
            long attachmentSize, String attachment) {

        mMsgId = msgId;
        mSessionId = sessionId;
        this.mDeliveryStatus = deliveryStatus.toString();
        this.mDirection = direction.toString();
        mTimestamp = timestamp;
        mCurrentUser = currentUser;
        mUser = user;
        mContact = contact;
        mIsRead = read ? MSG_STATUS_READ : MSG_STATUS_NONE;
        mIsAttachment = (byte) (hasAttachment ? 1 : 0);
        mBody = body;
        mAttachmentSize = attachmentSize;
        mAttachment = attachment;
        mIsAttachmentCached = 0;
        mAttachmentCached = null;
        mThumbnailImageCached = null;
        mRoomSenderJid = roomSenderJid;
        mRoomSenderName = MessageData.lookupGroupMemberName(mUser, mRoomSenderJid);
        setServerStatus(MessageData.ServerStatus.STORED);
        getSessionID();
        cachedContentTypeClass = null;

    }

    /**
     * Builds a text row for the current user. A msgId or timestamp of 0 becomes the StopWatch
     * time. Incoming rows start unread and all others start read. The contact comes from
     * lookupContact, which treats the peer as a person when roomSenderJid is empty.
     */
    private MessageData(long msgId, long sessionId, DeliveryStatus deliveryStatus,
            Direction direction, long timestamp, String user, String roomSenderJid, String body, String contact) {
        this(msgId, sessionId, deliveryStatus, direction, timestamp, 0, user,
                roomSenderJid, lookupContact(user, TextUtils.isEmpty(roomSenderJid), contact), true, false,
                body, 0, "");

        mCurrentUser = UserUtils.currentUserID();

        final long ms = StopWatch.currentTimeMillis();
        if (mMsgId == 0) {
            mMsgId = ms;
        }
        if (mTimestamp == 0) {
            mTimestamp = ms;
        }
        mIsRead = direction != Direction.INCOMING ? MSG_STATUS_READ : MSG_STATUS_NONE;

    }

    /**
     * Builds an attachment row. The base body is the placeholder <URL>, so the content class comes
     * from the filename's MIME type unless forceFile picks FILE. That class then selects the CDATA
     * layout written below. Incoming media starts unplayed and outgoing media played.
     */
    private MessageData(long msgId, long sessionId, DeliveryStatus deliveryStatus,
            Direction direction, long timestamp, String user, String roomSenderJid, String url, long fileSize, String filename, int duration, String contact, boolean forceFile) {
        this(msgId, sessionId, deliveryStatus, direction, timestamp, 0, user,
                roomSenderJid, lookupContact(user, TextUtils.isEmpty(roomSenderJid), contact), true, true,
                "<URL>", fileSize, filename);

        mCurrentUser = UserUtils.currentUserID();

        final long ms = StopWatch.currentTimeMillis();
        if (mMsgId == 0) {
            mMsgId = ms;
        }
        if (mTimestamp == 0) {
            mTimestamp = ms;
        }
        mIsRead = direction != Direction.INCOMING ? MSG_STATUS_READ : MSG_STATUS_NONE;

        mMediaDuration = duration;
        mIsPlayed = (byte) (direction != Direction.INCOMING ? 1 : 0);

        // Example: photo.jpg with forceFile false yields IMAGE when its MIME type starts with
        // image/, and then a pic_load body. The same file with forceFile true yields FILE and an
        // offlinefile body.
        ContentTypeClass contentTypeClass = forceFile ? ContentTypeClass.FILE
                : getContentTypeClass();
        if (contentTypeClass == ContentTypeClass.IMAGE) {
            // Every timestamp tag written below is the construction time ms, not the timestamp
            // argument.
            mBody = new StringBuilder("<![CDATA[<pic_load><picture>").
                    append(filename).
                    append("</picture><picurl>").
                    append(url).
                    append("</picurl><picreceiver>").
                    append(mUser).
                    append("</picreceiver><picfilename>").
                    append(filename).
                    append("</picfilename><picfilesize>").
                    append(fileSize).
                    append("</picfilesize><pictimestamp>").
                    append(ms).
                    append("</pictimestamp><load>true</load></pic_load>]]>").toString();
        } else if (contentTypeClass == ContentTypeClass.AUDIO) {
            mBody = new StringBuilder("<![CDATA[<offlinefile><url>").
                    append(url).
                    append("</url><receiver>").
                    append(mUser).
                    append("</receiver><filename>").
                    append(filename).
                    append("</filename><filesize>").
                    append(fileSize).
                    append("</filesize><timestamp>").
                    append(ms).
                    append("</timestamp><duration>").
                    append(duration).
                    append("</duration></offlinefile>]]>").toString();
        } else if (contentTypeClass == ContentTypeClass.SHARE_FILE){
            mBody = new StringBuilder("<![CDATA[<sharefile><url>").
                    append(url).
                    append("</url><sender>").
                    append(roomSenderJid).
                    append("</sender><receiver>").
                    append(mUser).
                    append("</receiver><filename>").
                    append(filename).
                    append("</filename><filesize>").
                    append(fileSize).
                    append("</filesize><timestamp>").
                    append(ms).
                    append("</timestamp></sharefile>]]>").toString();
        } else if (contentTypeClass == ContentTypeClass.SNCLOUD_FILE){
            mBody = new StringBuilder("<![CDATA[<panfile><url>").
                    append(url).
                    append("</url><sender>").
                    append(roomSenderJid).
                    append("</sender><receiver>").
                    append(mUser).
                    append("</receiver><filename>").
                    append(filename).
                    append("</filename><filesize>").
                    append(fileSize).
                    append("</filesize><timestamp>").
                    append(ms).
                    append("</timestamp></panfile>]]>").toString();
        } else if (contentTypeClass == ContentTypeClass.SN_SERVER_CLOUD_FILE){
            mBody = new StringBuilder("<![CDATA[<cloudfile><url>").
                    append(url).
                    append("</url><sender>").
                    append(roomSenderJid).
                    append("</sender><receiver>").
                    append(mUser).
                    append("</receiver><filename>").
                    append(filename).
                    append("</filename><filesize>").
                    append(fileSize).
                    append("</filesize><timestamp>").
                    append(ms).
                    append("</timestamp></cloudfile>]]>").toString();
        } else {
            mBody = new StringBuilder("<![CDATA[<offlinefile><url>").
                    append(url).
                    append("</url><receiver>").
                    append(mUser).
                    append("</receiver><filename>").
                    append(filename).
                    append("</filename><filesize>").
                    append(fileSize).
                    append("</filesize><timestamp>").
                    append(ms).
                    append("</timestamp></offlinefile>]]>").toString();
        }
        // Set explicitly because mBody was assigned without setMessageBody, so the forceFile
        // choice outlives the class computed from the placeholder.
        this.cachedContentTypeClass = contentTypeClass;
    }

    public MessageData(Direction direction, String user, String roomSenderJid, String url,
            long fileSize, String filename, String contact) {
        this(direction, user, roomSenderJid, url, fileSize, filename, 0, contact);
    }

    public MessageData(Direction direction, String user, String roomSenderJid, String url,
            long fileSize, String filename, String contact, boolean forceFile) {
        this(direction, user, roomSenderJid, url, fileSize, filename, 0, contact, forceFile);
    }

    public MessageData(Direction direction, String user, String roomSenderJid, String url,
                       long fileSize, String filename, int duration, String contact) {
        this(direction, user, roomSenderJid, url, fileSize, filename, duration, contact, false);
    }

    public MessageData(Direction direction, String user, String url, long fileSize, String filename, int duration, String contact) {
        this(direction, user, null, url, fileSize, filename, duration, contact);
    }

    public MessageData(Direction direction, String user, String url, long fileSize, String filename, String contact) {
        this(direction, user, url, fileSize, filename, 0, contact);
    }

    public MessageData(Direction direction, String user, String url, long fileSize, String filename, String contact, boolean forceFile) {
        this(direction, user, url, fileSize, filename, 0, contact, forceFile);
    }

    private MessageData(Direction direction, String user, String url, long fileSize, String filename, int duration, String contact, boolean forceFile) {
        this(direction, user, null, url, fileSize, filename, duration, contact, forceFile);
    }

    /**
     * Text or markup row. An incoming one starts unread with delivery SUCCEED, and an outgoing one
     * starts read with delivery NONE. isRoom sets the system-notice flag.
     */
    public MessageData(Direction direction, String user, String roomSenderJid, String body,
            boolean isRoom, String contact) {
        this(0, 0, DeliveryStatus.NONE, direction, 0, user, roomSenderJid, body, contact);

        if (direction == Direction.INCOMING) {
            mIsRead = MSG_STATUS_NONE;
            mDeliveryStatus = DeliveryStatus.SUCCEED.toString();
        } else {
            mIsRead = MSG_STATUS_READ;
        }
        mIsRoomNotify = (byte) (isRoom ? 1 : 0);
    }

    private MessageData(Direction direction, String user, String roomSenderJid, String url,
            long fileSize, String filename, int duration, String contact, boolean forceFile) {
        this(0, 0, DeliveryStatus.NONE, direction, 0, user, roomSenderJid, url, fileSize, filename, duration, contact, forceFile);
    }

    /**
     * One-to-one, non-notice text row.
     */
    public MessageData(Direction direction, String user, String body, String contact) {
        this(direction, user, null, body, false, contact);
    }

    public boolean create() {
        return create(this);
    }

    public boolean update() {
        return update(this);
    }

    public int getCurrentUser() {
        return mCurrentUser;
    }

    public MessageData setCurrentUser(int currentUser) {
        mCurrentUser = currentUser;
        return this;
    }

    public int getServerUnreadCountOfTheSession() {
        return mServerUnreadCount;
    }

    public MessageData setServerUnreadCountOfTheSession(int unreadCount) {
        mServerUnreadCount = unreadCount;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * Derived from mUser and cached until setUser clears it.
     */
    public String getSessionID() {
        if (TextUtils.isEmpty(cachedSessionId)) {
            cachedSessionId = getSessionTableName(getUser());
        }
        return cachedSessionId;
    }

    /**
     * Returns mMsgId, the column shared between creation time and queue flag.
     */
    public long getQueueFlag() {
        return mMsgId;
    }

    public MessageData setQueueFlag(long queueFlag) {
        mMsgId = queueFlag;
        return this;
    }

    public int getPercent() {
        return mPercent;
    }

    public MessageData setPercent(int percent) {
        mPercent = percent;
        return this;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public MessageData setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public String getUser() {
        return mUser;
    }

    public MessageData setUser(String user) {
        mUser = user;
        cachedSessionId = null;
        return this;
    }

    /**
     * The special bean account always shows its fixed name, whatever is stored.
     */
    public String getContact() {
        return TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils.parseName(getUser())) ? SpecialContacts.BEAN_ACCOUNT_NAME : mContact;
    }

    public MessageData setContact(String contact) {
        mContact = contact;
        return this;
    }

    /**
     * Rejects empty names, digits-only names and one fixed literal; patchSessionListItemContent
     * then looks a better name up.
     */
    private boolean goodContactName() {
        final String contact = getContact();
        return !TextUtils.isEmpty(contact) && !TextUtils.isDigitsOnly(contact)
                && !TextUtils.equals(contact, "\u8ba8\u8bba\u7ec4");
    }

    public String getMessageBody() {
        return mBody;
    }

    /**
     * A zero timestamp gives an empty string, and formatting errors also give empty.
     */
    public String getTimestampString() {
        String date = "";
        try {
            date = mTimestamp != 0 ? MessageDataFormat.formatDateString(mTimestamp, false) : "";
        } catch (Exception e) {
        }
        return date;
    }

    public String getTimestampString4SessionList() {
        // It's for session list.
        String date = "";
        try {
            date = mTimestamp != 0 ? MessageDataFormat.formatDateString(mTimestamp, true) : "";
        } catch (Exception e) {
        }

        return date;
    }

    /**
     * Builds an HTML body holding a loading image tag with the attachment's size and remote file
     * id. The id attribute is a 46-character string plus the extension, then a dot and the
     * extension again, so for photo.jpg it ends in jpg.jpg.
     */
    public String getMessageBodyWhenSendPicture() {
        final String extname = Mime.fileName2ext(getAttachmentFileName());
        final String imgId = new StringBuilder(makeRandomString(PIC_FILENAME_LENGTH)).append(extname).toString();
        final String imgName = new StringBuilder(imgId).append(".").append(extname).toString();

        return "<html><body>" +
                "<p style=\"margin-top:0px; margin-bottom:0px; margin-left:0px; margin-right:0px; -qt-block-indent:0; text-indent:0px;\">"
                +
                "<img src=\"loading.gif\" filesize=\"" + getAttachmentSize() + "\" fileid=\""
                + getAttachmentRemoteFileId() + "\" "
                + "id=\"" + imgName + "\" />" + "</p></body></html>";
    }

    /**
     * Clears the cached content class so the next call recomputes it from the new body.
     */
    public MessageData setMessageBody(String body) {
        mBody = body;
        cachedContentTypeClass = null;
        return this;
    }

    /**
     * A null or unknown stored direction reads as OUTGOING here, while isOutgoingMessage needs the
     * exact OUTGOING text.
     */
    public Direction getDirection() {
        return TextUtils.equals(Direction.INCOMING.toString(), mDirection) ? Direction.INCOMING
                : Direction.OUTGOING;
    }

    public MessageData setDirection(Direction direction) {
        mDirection = direction.toString();
        return this;
    }

    public boolean isMsgHidden() {
        return mIsMsgHidden != 0;
    }

    public MessageData setMsgHidden(boolean flag) {
        mIsMsgHidden = flag ? 1 : 0;
        return this;
    }

    public boolean isCallBack() {
        return mIsCallBack != 0;
    }

    public void setIsCallBack(boolean isCallBack) {
        mIsCallBack = isCallBack ? 1 : 0;
    }

    public boolean isMsgOfBAR() {
        return mMsgType == MESSAGETYPE_BURN;
    }

    public boolean isMsgOfNotice() {
        return mMsgType == MESSAGETYPE_NOTICE;
    }

    public MessageData setMsgType(final int msgType) {
        MessageData.this.mMsgType = msgType;
        return this;
    }

    /**
     * 1 equals MESSAGE_BURN_SUCCESS, the value setServerBurned writes.
     */
    public boolean isBurned() {
        return mBurnStatus == 1;
    }

    public boolean isBurnTimerStart() {
        return mBurnTimerStartTime != null;
    }

    public MessageData setBurnStatus(final int status) {
        MessageData.this.mBurnStatus = status;
        return this;
    }

    public void setBurnTimerStartTime(final String burnTimerStartTime) {
        MessageData.this.mBurnTimerStartTime = burnTimerStartTime;
    }

    public String getBurnTimerStartTime() {
        return MessageData.this.mBurnTimerStartTime;
    }

    public String getXmppMsgId() {
        return mXmppMsgId;
    }

    public MessageData setXmppMsgId(final String aXmppMsgId) {
        MessageData.this.mXmppMsgId = aXmppMsgId;
        return this;
    }

    /**
     * A null or unknown stored value reads as NONE.
     */
    public DeliveryStatus getDeliveryStatus() {
        return (TextUtils.equals(mDeliveryStatus, DeliveryStatus.INFO.toString())) ? DeliveryStatus.INFO
                : (TextUtils.equals(mDeliveryStatus, DeliveryStatus.FAILED.toString())) ? DeliveryStatus.FAILED
                        : (TextUtils.equals(mDeliveryStatus, DeliveryStatus.PENDING.toString())) ? DeliveryStatus.PENDING
                                : (TextUtils.equals(mDeliveryStatus, DeliveryStatus.SUCCEED
                                        .toString())) ? DeliveryStatus.SUCCEED
                                        : DeliveryStatus.NONE;
    }

    public MessageData setDeliveryStatus(DeliveryStatus deliveryStatus) {
        mDeliveryStatus = deliveryStatus.toString();
        return this;
    }

    /**
     * Decodes mTimestampDelivery: 0 is RECEIVE, 101 ARRIVE, 102 READ, and any other value, such as
     * the 1 written for STORED, is STORED.
     */
    public ServerStatus getServerStatus() {
        ServerStatus status = ServerStatus.STORED;
        switch ((int) mTimestampDelivery) {
            case 0:
                status = ServerStatus.RECEIVE;
                break;
            case 101:
                status = ServerStatus.ARRIVE;
                break;
            case 102:
                status = ServerStatus.READ;
                break;
        }
        return status;
    }

    /**
     * Moves the status only forward. From STORED or RECEIVE any change is taken, from ARRIVE only
     * READ, and READ never changes. A row at ARRIVE (101) given STORED keeps 101; given READ it
     * becomes 102.
     */
    public MessageData setServerStatus(ServerStatus serverStatus) {
        boolean isUpdate = false;
        final ServerStatus beforeStatus = getServerStatus();
        if (serverStatus != beforeStatus) {
            switch (beforeStatus) {
                case READ:
                    break;
                case ARRIVE:
                    if (serverStatus == ServerStatus.READ) {
                        isUpdate = true;
                    }
                    break;
                default:
                    isUpdate = true;
                    break;
            }
        }

        if (isUpdate) {
            // rate stays 1 for STORED, the one status without a case below.
            int rate = 1;
            switch (serverStatus) {
                case RECEIVE:
                    rate = 0;
                    break;
                case ARRIVE:
                    rate = 101;
                    break;
                case READ:
                    rate = 102;
                    break;
            }
            mTimestampDelivery = rate;
        }

        return this;
    }

    /**
     * "burn" sets the burn status only. Unknown strings are treated as stored, which is ignored
     * once the row is at ARRIVE or READ.
     */
    public MessageData setServerStatus(String status) {
        if (TextUtils.equals("stored", status)) {
            setServerStatus(MessageData.ServerStatus.STORED);
        } else if (TextUtils.equals("receive", status)) {
            setServerStatus(MessageData.ServerStatus.RECEIVE);
        } else if (TextUtils.equals("arrive", status)) {
            setServerStatus(MessageData.ServerStatus.ARRIVE);
        } else if (TextUtils.equals("read", status)) {
            setServerStatus(MessageData.ServerStatus.READ);
        } else if (TextUtils.equals("burn", status)) {
            this.setBurnStatus(1);
        } else {
            setServerStatus(MessageData.ServerStatus.STORED);
        }
        return this;
    }

    /**
     * True for mIsRead 1 or 3.
     */
    public boolean isServerRead() {
        return mIsRead == MSG_STATUS_ARRIVED || isBothLocalRead();
    }

    public boolean isBothLocalRead() {
        return mIsRead == MSG_STATUS_READ;
    }

    /**
     * The OR turns 0 into 1 and keeps 3 at 3. It then reports arrive to the server even if the row
     * was already arrived or read.
     */
    public MessageData setArrived() {
        mIsRead |= MSG_STATUS_ARRIVED;
        tellServerMessageAmpStatus("arrive");
        return this;
    }

    /**
     * Reports read only on the first change, so repeated calls send a single receipt.
     */
    public MessageData setRead() {
        if (mIsRead != MSG_STATUS_READ) {
            mIsRead = MSG_STATUS_READ;
            tellServerMessageAmpStatus("read");
        }
        return this;
    }

    public void setReadWithoutNotifyServer() {
        mIsRead = MSG_STATUS_READ;
    }

    /**
     * Sends the status for this row's XMPP id when logged in. Group rows send the group received
     * receipt instead, whatever the status. The list always holds one id, even a null one.
     */
    private void tellServerMessageAmpStatus(String status) {
        final ArrayList<String> messageids = new ArrayList<String>();
        messageids.add(mXmppMsgId);
        final boolean isGroup = !TextUtils.isEmpty(mRoomSenderJid);
        final String jid = this.mUser;
        if (!messageids.isEmpty() && SnApp.getApplication().isLoginOK()) {
            if (!isGroup){
                SendReceiptThread.tellServerMessagesAmpStatus(jid, messageids, status);
            } else {
                SendReceiptThread.tellServerGroupMessagesReceived(jid, messageids, UserUtils.currentUserName());
            }
        }
    }

    /**
     * Remote id of the attachment: the remote URI text up to its first dot, so abc123.jpg gives
     * abc123. A leading dot or no dot keeps the whole text, and a null or empty URI gives null.
     */
    public String getAttachmentRemoteFileId() {
        String fileId = null;
        Uri uri = this.getAttachmentRemoteUri();
        if (uri == null) {
            return null;
        }
        fileId = uri.toString();
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        int pos = fileId.indexOf('.');
        if (pos > 0) {
            fileId = fileId.substring(0, pos);
        }
        return fileId;
    }

    /**
     * Cloud files with a positive size read the fileId tag. Non-attachments give null, images read
     * picurl, and all other attachments read url. A missing tag parses to an empty URI, not null.
     */
    public Uri getAttachmentRemoteUri() {
        Uri uri = null;
        final ContentTypeClass type = getContentTypeClassOfSend();
        if (type == ContentTypeClass.SNCLOUD_FILE && mAttachmentSize > 0) {
            final String fileId = xmlParseValue(this.getMessageBody(), "fileId");
            uri = Uri.parse(fileId);
        } else if (!isAttachment()) {
            // Do nothing
        } else {
            if (type == ContentTypeClass.IMAGE) {
                uri = Uri.parse(xmlParseValue(this.getMessageBody(), "picurl"));
            } else {
                uri = Uri.parse(xmlParseValue(this.getMessageBody(), "url"));
            }
        }
        return uri;
    }

    /**
     * Rewrites the same tag getAttachmentRemoteUri reads; rows without the attachment flag are
     * unchanged.
     */
    public MessageData setAttachmentRemoteUri(String url) {
        if (this.isAttachment()) {
            if (this.getContentTypeClassOfSend() == ContentTypeClass.IMAGE) {
                setMessageBody(xmlReplaceValue(this.getMessageBody(), "picurl", url));
            } else {
                setMessageBody(xmlReplaceValue(this.getMessageBody(), "url", url));
            }
        }
        return this;
    }

    public String getRoomSenderJid() {
        return mRoomSenderJid;
    }

    /**
     * Recomputes the sender name, which may query the member and friend tables.
     */
    public MessageData setRoomSenderJid(String roomSenderJid) {
        mRoomSenderJid = roomSenderJid;
        mRoomSenderName = MessageData.lookupGroupMemberName(mUser, mRoomSenderJid);
        return this;
    }

    /**
     * Returns an empty string, never null.
     */
    public String getRoomSenderName() {
        return (mRoomSenderName == null) ? "" : mRoomSenderName;
    }

    public MessageData setRoomSenderName(String roomSenderName) {
        mRoomSenderName = roomSenderName;
        return this;
    }

    public byte getRead() {
        return mIsRead;
    }

    public boolean isAttachment() {
        return mIsAttachment != 0;
    }

    public MessageData setIsAttachment(boolean flag) {
        mIsAttachment = (byte) (flag ? 1 : 0);
        return this;
    }

    /**
     * Auto-reply is mIsRoomNotify 2, while getIsNotify and isSystemMessage both test 1, so each
     * setter overwrites the others' flag.
     */
    public boolean getIsAutoReply() {
        return mIsRoomNotify == BYTE_2;
    }

    public MessageData setIsAutoReply() {
        mIsRoomNotify = BYTE_2;
        return this;
    }

    public boolean getIsNotify() {
        return mIsRoomNotify == 1;
    }

    public MessageData setIsNotify(boolean flag) {
        mIsRoomNotify = (byte) (flag ? 1 : 0);
        return this;
    }

    public boolean isSystemMessage() {
        return mIsRoomNotify == 1;
    }

    public MessageData setIsSystemMessage(boolean flag) {
        mIsRoomNotify = (byte) (flag ? 1 : 0);
        return this;
    }

    /**
     * Derives the content class once and caches it until setMessageBody. Known CDATA prefixes
     * decide first, and <cloudfile> maps to SNCLOUD_FILE. Without the attachment flag, any other
     * body is TEXT. With it, the first six characters of the MIME type choose IMAGE, AUDIO or
     * FILE.
     */
    public ContentTypeClass getContentTypeClass() {
        if (cachedContentTypeClass != null) {
            return cachedContentTypeClass;
        } else {
            // LBS or Location
            if (mBody != null && mBody.startsWith("<![CDATA[<Location>")) {
                cachedContentTypeClass = ContentTypeClass.LOCATION;
            }
            // VCARD or vCard
            else if (mBody != null && mBody.startsWith("<![CDATA[<VCardfile>")) {
                cachedContentTypeClass = ContentTypeClass.VCARD;
            }// Picture
            else if (mBody != null && mBody.startsWith("<![CDATA[<pic_load>")) {
                cachedContentTypeClass = ContentTypeClass.IMAGE;
            }
            // Video
            else if (mBody != null && mBody.startsWith("<![CDATA[<Mediafile>")) {
                cachedContentTypeClass = ContentTypeClass.VIDEO;
            }
            // SnSHAREFILE
            else if (mBody != null && mBody.startsWith("<![CDATA[<sharefile>")) {
                cachedContentTypeClass = ContentTypeClass.SHARE_FILE;
            }
            // CLOUDFILE
            else if (mBody != null && mBody.startsWith("<![CDATA[<cloudfile>")) {
                cachedContentTypeClass = ContentTypeClass.SNCLOUD_FILE;
            }
            // PaMsg
            else if (mBody != null && mBody.startsWith("<![CDATA[<PaMsg>")) {
                cachedContentTypeClass = ContentTypeClass.PA_MSG;
            }
            // mucNotice
            else if (mBody != null && mBody.startsWith("<![CDATA[<mucNotice>")) {
                cachedContentTypeClass = ContentTypeClass.MUC_NOTICE;
            }
            if (cachedContentTypeClass != null) {
                return cachedContentTypeClass;
            }
            String type = null;
            if (mIsAttachment == 0) {
                cachedContentTypeClass = ContentTypeClass.TEXT;
            } else {
                // An offlinefile body is typed by MIME only when its filename ends in amr. Any
                // other offline file keeps a null type and becomes FILE.
                if (mBody != null && mBody.startsWith("<![CDATA[<offlinefile>")) {
                    String filename = xmlParseValue(mBody, "filename");
                    if (filename.endsWith("amr")) {
                        type = Mime.fileName2type(filename);
                    }
                } else {
                    type = Mime.fileName2type(getAttachmentFileName());
                }
                // BYTE_6 is the length of image/ and audio/, the two prefixes compared next.
                type = (type != null) ? type.substring(0, BYTE_6) : null;
                if (type != null) {
                    if (type.equalsIgnoreCase("image/")) {
                        cachedContentTypeClass = ContentTypeClass.IMAGE;
                    } else if (type.equalsIgnoreCase("audio/")) {
                        cachedContentTypeClass = ContentTypeClass.AUDIO;
                    } else {
                        cachedContentTypeClass = ContentTypeClass.FILE;
                    }
                } else {
                    cachedContentTypeClass = ContentTypeClass.FILE;
                }
            }
        }
        return cachedContentTypeClass;
    }

    /**
     * Short label for the session list and previews. File-receive notices spell out the outcome,
     * file name and size. Other TEXT or PA_MSG rows give a single space. Media and cards give a
     * bracketed string resource, notices add their title, and anything else gets the generic file
     * label.
     */
    public String getContentTypeClassDescription() {
        final ContentTypeClass contentTypeClass = getContentTypeClass();
        String description;
        switch (contentTypeClass) {
            case TEXT:
            case PA_MSG:
                if (isFileReceiveNotify()) {
                    final String filename = xmlParseValue(mBody, "filename");
                    final long flag = safeParseLong(xmlParseValue(mBody, "flag"));
                    final long size = safeParseLong(xmlParseValue(mBody, "size"));
                    final StringBuilder builder = new StringBuilder();
                    // Which of three fixed texts is used depends on direction and, for incoming
                    // notices, on whether flag is 0.
                    if (getDirection() == Direction.OUTGOING) {
                        builder.append("\u60a8\u5df2\u6210\u529f\u63a5\u6536\u79bb\u7ebf\u6587\u4ef6");
                    } else if (0 == flag) {
                        builder.append("\u5bf9\u65b9\u5df2\u6210\u529f\u63a5\u6536\u79bb\u7ebf\u6587\u4ef6");
                    } else {
                        builder.append("\u5bf9\u65b9\u5df2\u62d2\u7edd\u63a5\u6536\u79bb\u7ebf\u6587\u4ef6");
                    }
                    builder.append('"').append(filename).append("\"(");
                    // Shows MB at ONE_KILO squared bytes or more, KB at ONE_KILO or more, and
                    // otherwise a plain byte count. A missing or non-numeric size reads as 0.
                    if (size >= SessionTools.ONE_KILO * SessionTools.ONE_KILO) {
                        builder.append(SessionTools.bytes2mb(size)).append("MB");
                    } else if (size >= SessionTools.ONE_KILO) {
                        builder.append(SessionTools.bytes2kb(size)).append("KB");
                    } else {
                        builder.append(size).append("\u5b57\u8282");
                    }
                    description = builder.append(')').toString();
                } else {
                    description = " ";
                }
                break;
            case IMAGE:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.picture) + "]";
                break;
            case AUDIO:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.audio) + "]";
                break;
            case VIDEO:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.video) + "]";
                break;
            case VCARD:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.name_card) + "]";
                break;
            case LOCATION:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.location_send) + "]";
                break;
            case SHARE_FILE:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.sharefile_send) + "]";
                break;
            case SNCLOUD_FILE:
            case SN_SERVER_CLOUD_FILE:
                description = "[" + SnApp.getAppContext().getResources()
                        .getString(R.string.file_manager_suning_cloud_file) + "]";
                break;
            case MUC_NOTICE: {
                final MeetingPublish notice = getMeetingNotice();
                final String title = notice != null && notice.getPbTitle() != null ? notice.getPbTitle() : "";
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.meeting_notice) + "] "
                        + title;
                break;
            }
            default:
                description = "[" + SnApp.getAppContext().getResources().getString(R.string.file) + "]";
                break;
        }
        return description;
    }

    /**
     * Parses the JSON inside the mucNotice tag. The time is updatetime, or createtime when
     * updatetime does not parse (0). Any other error, a missing key included, yields an empty
     * MeetingPublish rather than null.
     */
    public MeetingPublish getMeetingNotice() {
        MeetingPublish publish;
        try {
            final JSONObject notice = new JSONObject(xmlParseValue(getMessageBody(), "mucNotice"));
            final String nid = notice.getString("nid");
            final long updateTime = convertGmtTimesamp(notice.getString("updatetime"));
            final long time = updateTime == 0 ? convertGmtTimesamp(notice.getString("createtime")) : updateTime;
            final JSONObject content = new JSONObject(notice.getString("content"));
            final String text = content.getString("content");
            final String subject = content.getString("subject");
            publish = new MeetingPublish(nid, time, subject, text, null);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.getMessage(), e);
            publish = new MeetingPublish("", 0L, "", "", null);
        }
        return publish;
    }

    /**
     * Null unless the class is SNCLOUD_FILE; missing tags come back as empty strings.
     */
    public SNCloudFileInfo getSNCloudFileInfo() {
        SNCloudFileInfo info = null;
        if (getContentTypeClass() == ContentTypeClass.SNCLOUD_FILE) {
            final String fileId = xmlParseValue(mBody, "fileId");
            final String sender = xmlParseValue(mBody, "sender");
            final String receiver = xmlParseValue(mBody, "receiver");
            final String filename = xmlParseValue(mBody, "filename");
            final String filesize = xmlParseValue(mBody, "filesize");
            final String timestamp = xmlParseValue(mBody, "timestamp");
            info = new SNCloudFileInfo(fileId, sender, receiver, filename, filesize, timestamp);
        }
        return info;
    }

    /**
     * Treats an IMAGE class whose body uses the offlinefile layout as FILE, so URI lookups read
     * the url tag rather than picurl.
     */
    public ContentTypeClass getContentTypeClassOfSend() {
        final ContentTypeClass c = getContentTypeClass();
        return (c == ContentTypeClass.IMAGE && mBody != null
                && mBody.startsWith("<![CDATA[<offlinefile>"))
                        ? ContentTypeClass.FILE
                        : c;
    }

    /**
     * System rows always use the outgoing text provider. Otherwise the map for the row's direction
     * is used, and incoming TEXT marked auto-reply gets its own provider. Classes with no entry
     * fall back to that direction's text provider.
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        Class<? extends IViewProvider> clazz = null;
        if (isSystemMessage()) {
            clazz = OutTextViewProvider.class; // Return
                                               // default
        } else {
            final ContentTypeClass contentTypeClass = getContentTypeClass();
            if (isOutgoingMessage()) {
                clazz = mapOutgoingContentTypeClass.get(contentTypeClass);
                if (clazz == null) {
                    clazz = OutTextViewProvider.class; // Return
                                                       // default
                }
            } else {
                if (ContentTypeClass.TEXT == contentTypeClass && getIsAutoReply()) {
                    clazz = ComingTextPcAutoReplayViewProvider.class;
                } else {
                    clazz = mapIncomingContentTypeClass.get(contentTypeClass);
                    if (clazz == null) {
                        clazz = ComingTextViewProvider.class; // Return
                                                              // default
                    }
                }
            }
        }
        return clazz;
    }

    public String getAttachmentCached() {
        return mAttachmentCached;
    }

    public Uri getAttachmentCachedUri() {
        Uri uri = null;
        if (isAttachmentCached()) {
            String cached = getAttachmentCached();
            if (!TextUtils.isEmpty(cached)) {
                if(StaticPhotos.isSystemAvatar(cached)){
                    uri = Uri.parse(StaticPhotos.convertSystemAvatar(cached));
                } else if (cached.startsWith("/")) {
                    uri = Uri.parse("file://" + cached);
                }else if(FileUtil.isDocumentUri(Uri.parse(cached))){
                    uri = Uri.parse("file://" + FileUtil.getPathFromUri(Uri.parse(cached)));
                } else {
                    uri = Uri.parse(cached);
                }
            }
        }
        return uri;
    }

    /**
     * Adds a marker tag once, before the closing ]]> when present.
     * <![CDATA[<panfile>…</panfile>]]> becomes …</panfile><HAS_BEEN_DUMPED></HAS_BEEN_DUMPED>]]>.
     * The change lives in memory until the row is updated.
     */
    public void setPanFileDumped() {
        if (!isPanFileDumped()) {
            String content = "" + this.getMessageBody();
            if (content.endsWith("]]>")) {
                content = content.substring(0, content.length() - 3);
                content += "<HAS_BEEN_DUMPED></HAS_BEEN_DUMPED>]]>";
            } else {
                content += "<HAS_BEEN_DUMPED></HAS_BEEN_DUMPED>";
            }
            this.setMessageBody(content);
        }
    }

    public boolean isPanFileDumped() {
        return (getMessageBody() != null && getMessageBody().contains("HAS_BEEN_DUMPED"));
    }

    /**
     * The cached flag follows the path, so an empty or null path also clears it.
     */
    public MessageData setAttachmentCached(String localFile) {
        mAttachmentCached = localFile;
        mIsAttachmentCached = (byte) (!TextUtils.isEmpty(localFile) ? 1 : 0);
        return this;
    }

    public String getAttachmentFileName() {
        return mAttachment;
    }

    public MessageData setAttachmentFileName(String name) {
        mAttachment = name;
        return this;
    }

    public boolean isAttachmentCached() {
        return mIsAttachmentCached != 0;
    }

    public void clearAttachmentCached() {
        mIsAttachmentCached = 0;
    }

    public String getImageThumbnailCached() {
        return mThumbnailImageCached;
    }

    public Uri getImageThumbnailUri() {
        Uri uri = null;
        if (isImageThumbnailCached()) {
            String cached = getImageThumbnailCached();
            if (cached.startsWith("/")) {
                cached = "file://" + cached;
            }
            uri = Uri.parse(cached);
        }
        return uri;
    }

    public MessageData setImageThumbnailCached(String localFile) {
        mThumbnailImageCached = localFile;
        return this;
    }

    public boolean isImageThumbnailCached() {
        return !TextUtils.isEmpty(mThumbnailImageCached);
    }

    /**
     * In memory only; a fresh or reloaded object has the check on.
     */
    public void notCheckXmppPacketID() {
        checkXmppPacketID = false;
    }

    public boolean getCheckXmppPacketID() {
        return checkXmppPacketID;
    }

    public long getAttachmentSize() {
        return mAttachmentSize;
    }

    public MessageData setAttachmentSize(long size) {
        mAttachmentSize = size;
        return this;
    }

    /**
     * True only for cached attachments whose path contains /THUMB800x600_.
     */
    public boolean getIsThumbsnail800x600() {
        return (isAttachment() && isAttachmentCached() && mAttachmentCached != null
                && mAttachmentCached.contains("/THUMB800x600_"));
    }

    /**
     * Uses Long.parseLong directly, so a LOCATION body must carry a numeric latitude tag or a
     * NumberFormatException is thrown; the same holds for longitude below.
     */
    public long getLocationLatitude() {
        long ret = 0;
        if (getContentTypeClass() == ContentTypeClass.LOCATION) {
            String tmp = xmlParseValue(mBody, "latitude");
            ret = Long.parseLong(tmp);
        }
        return ret;
    }

    public long getLocationLongitude() {
        long ret = 0;
        if (getContentTypeClass() == ContentTypeClass.LOCATION) {
            String tmp = xmlParseValue(mBody, "longitude");
            ret = Long.parseLong(tmp);
        }
        return ret;
    }

    public String getLocationAddress() {
        if (getContentTypeClass() == ContentTypeClass.LOCATION) {
            return xmlParseValue(mBody, "address");
        }
        return "";
    }

    /**
     * Non-VCARD rows report true.
     */
    public boolean getVCardIsSystemPhoto() {
        if (getContentTypeClass() == ContentTypeClass.VCARD) {
            return TextUtils.equals("1", xmlParseValue(mBody, "isSystemPhoto"));
        }
        return true;
    }

    public String getVCardPersonID() {
        if (getContentTypeClass() == ContentTypeClass.VCARD) {
            return xmlParseValue(mBody, "personId");
        }
        return "";
    }

    public String getVCardPersonJID() {
        if (getContentTypeClass() == ContentTypeClass.VCARD) {
            return xmlParseValue(mBody, "jid");
        }
        return "";
    }

    public String getVCardPersonName() {
        if (getContentTypeClass() == ContentTypeClass.VCARD) {
            return xmlParseValue(mBody, "personName");
        }
        return "";
    }

    public String getVCardPhotoUrl() {
        if (getContentTypeClass() == ContentTypeClass.VCARD) {
            return xmlParseValue(mBody, "photoUrl");
        }
        return "";
    }

    /**
     * A missing or non-numeric rotate tag reads as 0.
     */
    public int getVideoRotate() {
        int ret = 0;
        if (getContentTypeClass() == ContentTypeClass.VIDEO) {
            String tmp = xmlParseValue(mBody, "rotate");
            ret = (int) safeParseLong(tmp);
        }
        return ret;
    }

    public String getVideoPicfilename() {
        String ret = "";
        if (getContentTypeClass() == ContentTypeClass.VIDEO) {
            ret = xmlParseValue(mBody, "picfilename");
        }
        return ret;
    }

    public long getVideoPicfilesize() {
        long ret = 0;
        if (getContentTypeClass() == ContentTypeClass.VIDEO) {
            String tmp = xmlParseValue(mBody, "picfilesize");
            ret = safeParseLong(tmp);
        }
        return ret;
    }

    public String getVideoPicurl() {
        String ret = "";
        if (getContentTypeClass() == ContentTypeClass.VIDEO) {
            ret = xmlParseValue(mBody, "picurl");
        }
        return ret;
    }

    /**
     * Rewrites both URLs in the body, which also clears the cached content class.
     */
    public MessageData updateVideo(String url, String pictureUrl) {
        String body = (getMessageBody());
        body = MessageData.xmlReplaceValue(body, "url", url);
        body = MessageData.xmlReplaceValue(body, "picurl", pictureUrl);
        return setMessageBody(body);
    }

    public boolean getIsPlayed() {
        return mIsPlayed != 0;
    }

    public MessageData setIsPlayed(boolean flag) {
        mIsPlayed = (byte) (flag ? 1 : 0);
        return this;
    }

    public int getMediaDuration() {
        return mMediaDuration;
    }

    /**
     * For example, 61, 62 and 63 become 60, while 64 and above are kept as given.
     */
    public MessageData setMediaDuration(int duration) {
        // Durations just above 60 seconds are clamped to 60.
        if (duration > 60 && duration < 64) {
            mMediaDuration = 60;
        } else {
            mMediaDuration = duration;
        }
        return this;
    }

    /**
     * Needs both the system flag and the fileReceive prefix; a null body is checked as the text
     * null.
     */
    public boolean isFileReceiveNotify() {
        return this.isSystemMessage() && ("" + this.getMessageBody()).startsWith("<![CDATA[<fileReceive>");
    }

    /**
     * Needs the exact OUTGOING text, so a null direction gives false here.
     */
    public boolean isOutgoingMessage() {
        return TextUtils.equals(this.mDirection, Direction.OUTGOING.toString());
    }

    public boolean isGIF() {
        return (mIsAttachment !=0 && FileUtil.isGIF(getAttachmentFileName()));
    }

    /**
     * A row counts as group chat whenever it has a room sender JID; receipts and filters
     * throughout the class rely on this.
     */
    public boolean isGroupChat() {
        return !TextUtils.isEmpty(mRoomSenderJid);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mXmppMsgId:--").append(mXmppMsgId).append("--mMsgId:--").append(mMsgId)
                .append("--mBody:--").append(mBody).append("--mSessionId:--").append(mSessionId);
        return builder.toString();
    }

    /**
     * Builds AndroidIM followed by copies of the current time, then cuts the result to n
     * characters. With a 13-digit time and n 46, the loop adds 4 copies for 61 characters in
     * total, cut to 46.
     */
    private static String makeRandomString(final int n) {
        final String time = String.valueOf(StopWatch.currentTimeMillis());
        final int c = time.length();
        String str = "AndroidIM";
        for (int i = 0; i < n; i += c) {
            str += time;
        }
        return str.substring(0, n);
    }

    /**
     * Returns the text between the first <node> and the next </node> after it, or an empty string
     * when either is missing. For <a><url>x</url></a> and node url the result is x. str must not
     * be null.
     */
    protected static String xmlParseValue(final String str, final String node) {
        final String prefix = "<" + node + ">";
        final String postfix = "</" + node + ">";

        final int startIndex = str.indexOf(prefix);
        // If the prefix is missing, startIndex is -1 and this searches from 0, but the test below
        // still rejects the result.
        final int endIndex = str.indexOf(postfix, startIndex + 1);
        if (startIndex >= 0 && endIndex >= 0) {
            return str.substring(startIndex + prefix.length(), endIndex);
        }

        return "";
    }

    /**
     * Replaces the text between the first <node> and the next </node>, and leaves str unchanged
     * when either is missing. <url>a</url> with value b becomes <url>b</url>.
     */
    protected static String xmlReplaceValue(String str, final String node, final String value) {
        final String prefix = "<" + node + ">";
        final String postfix = "</" + node + ">";

        final int startIndex = str.indexOf(prefix);
        final int endIndex = str.indexOf(postfix, startIndex + 1);
        if (startIndex >= 0 && endIndex >= 0) {
            str = str.substring(0, startIndex + prefix.length()) + value
                    + str.substring(endIndex, str.length());
        }

        return str;
    }

    /**
     * Parses only non-empty, digits-only text. -5 gives 0 because the minus sign fails the digit
     * test, and a value too long for a long throws, is caught and also gives 0.
     */
    public static long safeParseLong(String tmp) {
        try {
            if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp)) {
                return Long.parseLong(tmp);
            }
        } catch (Exception e) {
            LogX.d(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * One-to-one form of the factory below.
     */
    public static MessageData fromXmppMessage(
            Direction direction, String user, String body, String xmppMessageId, String contact) {
        return fromXmppMessage(direction, user, null, body, xmppMessageId, contact);
    }

    /**
     * Turns a received or sent XMPP body into a row by its leading CDATA tag. Pictures, offline
     * files, shared files and media become attachment rows rebuilt from their tags. Cloud files,
     * locations, cards and notices keep the body as given. Anything else is text, which may take
     * its time from a delay stamp. body must not be null, and a non-empty XMPP id is copied to the
     * row.
     */
    public static MessageData fromXmppMessage(
            Direction direction, String user, String roomSenderJid, String body,
            String xmppMessageId, String contact) {
        MessageData messageData = null;
        if (body.startsWith("<![CDATA[<pic_load>")) {
            String url = xmlParseValue(body, "picurl");
            long attachmentSize = safeParseLong(xmlParseValue(body, "picfilesize"));
            String attachmentFile = xmlParseValue(body, "picfilename");
            messageData = new MessageData(direction, user, roomSenderJid, url,
                    attachmentSize, attachmentFile, contact);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        } else if (body.startsWith("<![CDATA[<offlinefile>")) {
            final String url = xmlParseValue(body, "url");
            final long attachmentSize = safeParseLong(xmlParseValue(body, "filesize"));
            final String attachmentFile = xmlParseValue(body, "filename");
            messageData = new MessageData(direction, user, roomSenderJid, url,
                    attachmentSize, attachmentFile, contact, !attachmentFile.endsWith("amr"));
            if (messageData.getContentTypeClass() == ContentTypeClass.AUDIO) {
                String tmp = xmlParseValue(body, "duration");
                // A duration tag that is present but not an integer makes parseInt throw.
                messageData.setMediaDuration(!TextUtils.isEmpty(tmp) ? Integer.parseInt(tmp) : 0);
            }
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        } else if (body.startsWith("<![CDATA[<sharefile>")) {
            final String url = xmlParseValue(body, "url");
            final long attachmentSize = safeParseLong(xmlParseValue(body,
                    "filesize"));
            final String attachmentFile = xmlParseValue(body,
                    "filename");
            messageData = new MessageData(direction, user, roomSenderJid, url,
                    attachmentSize, attachmentFile, contact);
            if (messageData.getContentTypeClass() == ContentTypeClass.AUDIO) {
                String tmp = xmlParseValue(body, "duration");
                messageData.setMediaDuration(!TextUtils.isEmpty(tmp) ? Integer.parseInt(tmp) : 0);
            }
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        } else if (body.startsWith("<![CDATA[<panfile>")) {
            // Cloud-drive bodies are kept verbatim as text rows without the attachment flag.
            messageData = new MessageData(direction, user, roomSenderJid, body, false, contact);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        } else if (body.startsWith("<![CDATA[<cloudfile>")) {
            messageData = new MessageData(direction, user, roomSenderJid, body, false, contact);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        }
        // Video message
        else if (body.startsWith("<![CDATA[<Mediafile>")) {
            final String url = xmlParseValue(body, "url");
            final long attachmentSize = safeParseLong(xmlParseValue(body, "filesize"));
            final String attachmentFile = xmlParseValue(body, "filename");
            messageData = new MessageData(direction, user, roomSenderJid, url,
                    attachmentSize, attachmentFile, contact);
            final String tmp = xmlParseValue(body, "duration");
            messageData.setMediaDuration((!TextUtils.isEmpty(tmp)) ? Integer.parseInt(tmp) : 0);
            // The original Mediafile body replaces the built one, and setMessageBody clears the
            // cache so the class is recomputed as VIDEO.
            messageData.setMessageBody(body);
            messageData.setIsAttachment(true);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        }
        // LBS or Location
        else if (body.startsWith("<![CDATA[<Location>")) {
            messageData = new MessageData(direction, user, roomSenderJid, body, false, contact);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        } else if (body.startsWith("<![CDATA[<VCardfile>")) {
            messageData = new MessageData(direction, user, roomSenderJid, body, false, contact);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        }else if (body.startsWith("<![CDATA[<mucNotice>")) {
            messageData = new MessageData(direction, user, roomSenderJid, body, false, contact);
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        } else {
            messageData = new MessageData(direction, user, roomSenderJid, body, false, contact);
            // File-receive notices get the system flag that isFileReceiveNotify requires.
            if (body.startsWith("<![CDATA[<fileReceive>")) {
                messageData.setIsNotify(true);
            }
            // Check and return a message with timestamp
            if (body.contains("<delay") && body.contains("stamp=")) {
                final long timestamp = convertXmppTimesamp(body);
                if (timestamp != 0) {
                    messageData.setTimestamp(timestamp);
                }
            }
            if (!TextUtils.isEmpty(xmppMessageId)) {
                messageData.setXmppMsgId(xmppMessageId);
            }
        }
        return messageData;
    }

    /**
     * Runs UpdateTask on the AsyncTask executor, so the caller does not wait for the writes.
     */
    public static void updateInBackground(List<MessageData> list) {
        final UpdateTask task = new UpdateTask();
        task.execute(list);
    }

    /**
     * Deletes each row from its own session table, and with sendBroadcast notifies observers once,
     * for the first row's user. An empty list does nothing.
     */
    public static void batchDelete(List<MessageData> lst, boolean deleteOnServer,
            boolean sendBroadcast) {
        if (!lst.isEmpty()) {
            final String firstUser = lst.get(0).getUser();
            for (MessageData md : lst) {
                MessageData.deleteEx(md.getSessionID(), md.getId(), deleteOnServer);
            }
            if (sendBroadcast) {
                MessageDataContentObserver.onChange(firstUser);
            }
        }
    }

    /**
     * Writes every row through the DAO of the first row's table, so all rows must belong to that
     * one session. The list must be non-empty. Null entries are skipped, and individual writes do
     * not notify observers.
     */
    public static void batchUpdate(List<MessageData> lst, boolean sendBroadcast) {
        final String firstUser = lst.get(0).getUser();
        RuntimeExceptionDao<MessageData, Integer> dao = getSessionDao(firstUser);
        for (MessageData md : lst) {
            LogX.d("BAR","----updateEx---"+md);
            if(md != null) {
                dao.update(md);
            }
        }
        if (sendBroadcast) {
            MessageDataContentObserver.onChange(firstUser);
        }
    }

    /**
     * Hides every row of a session, hidden ones included, instead of deleting it. Each row is
     * marked read (sending a read receipt on change) and then written through hideFromDB, which
     * notifies observers per row. The session is dropped from the cached list. Returns the number
     * of rows touched, or 0 when the query gives null.
     */
    public static int hideSessionFromDB(String sessionID) {
        List<MessageData> lstMessageData = getSession(sessionID, Integer.MAX_VALUE, 0, true, true, true);
        if (lstMessageData != null) {
            MessageSendPool.onDelete(sessionID);
            for (MessageData oneMessageData : lstMessageData) {
                oneMessageData.setRead();
                hideFromDB(oneMessageData, false);
            }
            SessionInfo.setSessionInputStat(sessionID, false);
            synchronized (mSessionList) {
                int c = mSessionList.size();
                for (int i = 0; i < c; i++) {
                    final MessageData messageData = mSessionList.get(i);
                    if (TextUtils.equals(messageData.getSessionID(), sessionID)) {
                        mSessionList.remove(i);
                        break;
                    }
                }
            }
            return lstMessageData.size();
        } else {
            Log.e(TAG, "hideSessionFromDB,list is null");
            return 0;
        }
    }

    /**
     * Sends received receipts for the rows at mIsRead 0 when logged in, then raises those rows to
     * 1 with one raw update. It subtracts the session's cached count from gServerUnreadCount and
     * zeroes that count. Returns whether any row changed. Observers hear only with sendBroadcast
     * and a known peer JID.
     */
    public static boolean setServerRead(final String sessionID, boolean sendBroadcast) {
        final UnreadMessageID ids = getServerUnreadMessagePacketIDs(sessionID);
        final List<String> messageids = ids.ids;
        final boolean isGroup = ids.isGroupChat;
        final String jid = ids.getJid();
        if (messageids != null && !messageids.isEmpty() && SnApp.getApplication().isLoginOK()) {
            if (!isGroup)
                SendReceiptThread.tellServerMessagesReceived(jid, messageids);
            else
                SendReceiptThread.tellServerGroupMessagesReceived(jid, messageids,
                        UserUtils.currentUserName());
        }

        int row = -1;
        final SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("mIsRead", MSG_STATUS_ARRIVED);
        try {
            // The where clause matches only 0, so rows already at 1 or 3 are untouched.
            row = db.update(quoteIdentifier(sessionID), values, "mIsRead = ?", new String[] {
                String.valueOf(MSG_STATUS_NONE)
            });
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        synchronized (mSessionList) {
            for (MessageData md : mSessionList) {
                if (TextUtils.equals(md.getSessionID(), sessionID)) {
                    gServerUnreadCount -= md.getServerUnreadCountOfTheSession();
                    md.setServerUnreadCountOfTheSession(0);
                    break;
                }
            }
        }
        if (sendBroadcast && !TextUtils.isEmpty(jid)) {
            MessageDataContentObserver.onChange(jid);
        }
        return row > 0;
    }

    /**
     * Saves only the read state of one message, so what another screen saved to its row meanwhile
     * (a finished download, say) stays. Observers are told as update tells them.
     */
    public static boolean updateRead(MessageData messageData) {
        int row = -1;
        final SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("mIsRead", messageData.mIsRead);
        try {
            // Matches by generated id in the table derived from the peer, so an object never
            // created (id 0) changes nothing.
            row = db.update(quoteIdentifier(messageData.getSessionID()), values, "id = ?", new String[] {
                String.valueOf(messageData.getId())
            });
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        if (row > 0)
            MessageDataContentObserver.onChange(messageData.getUser());
        return row > 0;
    }

    /**
     * Sends read receipts for every row not read locally when logged in, then sets them all to 3
     * with one raw update. It also zeroes the session's cached unread count. Returns the rows
     * changed, or -1 when the update threw.
     */
    public static int setBothLocalRead(final String sessionID, boolean sendBroadcast) {
        final UnreadMessageID ids = getUnreadMessagePacketIDs(sessionID);
        final List<String> messageids = ids.ids;
        final boolean isGroup = ids.isGroupChat;
        final String jid = ids.getJid();
        if (!messageids.isEmpty() && SnApp.getApplication().isLoginOK()) {
            if (!isGroup)
                SendReceiptThread.tellServerMessagesAmpStatus(jid, messageids,
                        "read");
            else
                SendReceiptThread.tellServerGroupMessagesReceived(jid, messageids,
                        UserUtils.currentUserName());
        }

        int row = -1;
        final SQLiteDatabase db = DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("mIsRead", MSG_STATUS_READ);
        try {
            row = db.update(quoteIdentifier(sessionID), values, "mIsRead <> ?", new String[] {
                String.valueOf(MSG_STATUS_READ)
            });
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        synchronized (mSessionList) {
            for (MessageData md : mSessionList) {
                if (TextUtils.equals(md.getSessionID(), sessionID)) {
                    gServerUnreadCount -= md.getServerUnreadCountOfTheSession();
                    md.setServerUnreadCountOfTheSession(0);
                    break;
                }
            }
        }
        if (sendBroadcast && !TextUtils.isEmpty(jid)) {
            MessageDataContentObserver.onChange(jid);
        }
        return row;
    }

    /**
     * Hides one row instead of deleting it. For an outgoing message the server has not yet marked
     * arrived or read, it first sends a received receipt. The row is then saved with the hidden
     * flag through update, which notifies observers. Returns false for null input or a failed
     * write.
     */
    public static boolean hideFromDB(MessageData messageData, boolean isLoc) {
        boolean flag = false;
        if (messageData != null) {
            final String sessionID = messageData.getSessionID();
            final int id = messageData.getId();
            MessageSendPool.onDelete(sessionID, id);
            final String firstUser = messageData.getUser();
            final String xmppMsgId = messageData.getXmppMsgId();

            // 隐藏一条未被阅读的发送消息时告知服务器
            if (MessageData.Direction.OUTGOING == messageData.getDirection()) {
                if (!messageData.isServerRead() && !TextUtils.isEmpty(xmppMsgId)
                        && SnApp.getApplication().isLoginOK()) {
                    final List<String> messageids = new Vector<String>();
                    messageids.add(xmppMsgId);
                    if (!messageids.isEmpty()) {
                        if (!messageData.isGroupChat())
                            SendReceiptThread.tellServerMessagesReceived(firstUser, messageids);
                        else
                            SendReceiptThread.tellServerGroupMessagesReceived(
                                    messageData.getUser(), messageids,
                                    UserUtils.currentUserName());
                    }
                }
            }
            LogX.i("BAR","---MessageData---hideFromDB--set message hidden---");
            messageData.setMsgHidden(true);
            flag = MessageData.update(messageData);
        } else {
            LogX.w(TAG, "hideFromDB, MessageData is null.");
        }

        return flag;
    }

    /**
     * Converts TEXT bodies containing both an html and a head tag, in either case, to plain text,
     * and saves the change when dbUpdate is set. Other rows come back unchanged, and the same
     * object is returned.
     */
    public static MessageData replacePcMessageContent(final MessageData data, boolean dbUpdate) {
        if (ContentTypeClass.TEXT == data.getContentTypeClass()) {
            String content = data.getMessageBody();
            if (!TextUtils.isEmpty(content)
                    && (content.contains("<html>") || content.contains("<HTML>"))

                    && (content.contains("<head>") || content.contains("<HEAD>"))) {
                content = MessageProcessingThread.html2Text(content, true);
                data.setMessageBody(content);
                if (dbUpdate) {
                    MessageData.update(data);
                }
            }
        }
        return data;
    }

    public static MessageData getFirstLocalUnreadMessage(String sessionId) {
        return getFirstLocalUnreadMessage(sessionId, null);
    }

    /**
     * Returns the oldest visible, non-system row of the current user not read locally, stamped at
     * or after timeSessionList (0 when null), or null.
     */
    public static MessageData getFirstLocalUnreadMessage(String sessionId, Long timeSessionList) {
        MessageData simpleMessageData = null;
        final RuntimeExceptionDao<MessageData, Integer> dao = getSessionDaoBySessionID(sessionId);
        QueryBuilder<MessageData, Integer> qb = dao.queryBuilder();
        try {
            qb.where().ne("mIsRead", MSG_STATUS_READ).
                    and().ne("mIsRoomNotify", 1).
                    and().eq("mCurrentUser", UserUtils.currentUserID()).
                    and().eq("mIsMsgHidden", 0).
                    and().ge("mTimestamp", (timeSessionList != null) ? timeSessionList.longValue() : 0L);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        qb.orderBy("mTimestamp", true);
        try {
            simpleMessageData = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        return simpleMessageData;
    }

	/**
	 * Marks a one-to-one batch as burned. Empty or group batches return false at once. When
	 * connected and logged in, each burn-after-reading row not yet burned gets
	 * MESSAGE_BURN_SUCCESS and its id is queued. Each such row is also hidden, then saved and
	 * reported to the server. Returns true otherwise.
	 */
	public static boolean setServerBurned(List<MessageData> lstData, boolean sendBroadcast) {
        if (lstData == null || lstData.size() == 0) {
            LogX.d(TAG, "---setServerBurned---daten are wrong!----");
            return false;
        }
        String firstUser = lstData.get(0).getUser();
        boolean isGroup = lstData.get(0).isGroupChat();
        if(isGroup){
            LogX.d(TAG, "---setServerBurned---isGroupChat are wrong!----");
            return false;
        }
        if(NetworkTool.isConnect(SnApp.getAppContext())
                && SnApp.getApplication().isLoginOK()){
            List<String> messageids = new ArrayList<String>();
            for(MessageData md:lstData){
                if(md.isMsgOfBAR()){
                    boolean isUpdate = false ;
                    if(!md.isBurned()){
                        md.setBurnStatus(MESSAGE_BURN_SUCCESS);
                        messageids.add(md.getXmppMsgId());
                        isUpdate = true ;
                    }
                    if(!md.isMsgHidden()){
                        Log.i("BAR","---MessageData---setServerBurned---set message hidden--");
                        md.setMsgHidden(true);
                        isUpdate = true ;
                    }
                    if(isUpdate){
                        md.update();
                    }
                }
            }
            // Sent even when no row needed burning, in which case the id list is empty.
            SendReceiptThread.tellServerMessagesBurned(firstUser, messageids);
        }
        // Observers are notified even when offline and nothing changed.
        if (sendBroadcast && !TextUtils.isEmpty(firstUser)) {
            MessageDataContentObserver.onChange(firstUser);
        }
        return true;
    }

}
