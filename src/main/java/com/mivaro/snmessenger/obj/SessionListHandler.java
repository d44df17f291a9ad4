/*
 * Main-looper handler that keeps MessageData.mSessionList and the gServerUnreadCount total in step
 * with the database. A DB_HAS_CHANGED message with a null obj rebuilds the whole list. With a jid
 * in obj it re-reads only that session's newest visible row, moves the session to the front or
 * removes it, then re-sorts newest first and recounts. A second message code drops a session table
 * and forgets its name and DAO. The unread totals only count sessions for which
 * NewMsgNotifyManager.isNewMsgNotify is true.
 */
package com.mivaro.snmessenger.obj;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.Collections;

class SessionListHandler extends Handler {
	SessionListHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// A null obj means reload every
		// session; otherwise obj is the jid whose session changed.
		case MessageDataContentObserver.DB_HAS_CHANGED: {
			if (null == msg.obj) {
				// The query runs before the list lock is taken, so readers only wait for the clear
				// and refill below.
				HashList<String, MessageData> sessions = MessageData.internalGetSessionList(null);
				synchronized (MessageData.mSessionList) {
					MessageData.mSessionList.clear();
					int pendingUnreadCount = 0;
					if (sessions != null) {
						for (MessageData ms : sessions) {
							final String jid = ms.getUser();
							// Only the first entry per jid is kept, so a duplicate user in the
							// result neither replaces it nor adds to the count.
							if (!MessageData.mSessionList.containsKey(jid)) {
								MessageData.mSessionList.add(jid, ms);

								if (NewMsgNotifyManager.isNewMsgNotify(jid)) {
									pendingUnreadCount += ms
											.getServerUnreadCountOfTheSession();
								}
							}
						}
						// The total is set only when the query returned a list; on null the list
						// is left empty and the previous count remains.
						MessageData.gServerUnreadCount = pendingUnreadCount;
					}
				}
			} else {
				// do/while(false) lets the break at the end of the found-session branch skip the
				// removal block and go straight to the re-sort.
				do {
					final String jid = String.valueOf(msg.obj);
					final String sessionTableName = MessageData.getSessionTableName(jid);
					LogX.d("MessageData", "1. msg.obj--jid-->"+ jid);
					final RuntimeExceptionDao<MessageData, Integer> mSDao = MessageData.getSessionDao(jid);
					// Without a DAO the handler returns at once, which skips the re-sort, the
					// recount and super.handleMessage.
					if (mSDao == null) {
						return;
					}
					QueryBuilder<MessageData, Integer> builder = mSDao.queryBuilder();
					try {
						// Selects rows for the current user that are not hidden and whose body is
						// not empty.
						builder.where().eq("mCurrentUser", UserUtils.currentUserID()).and().eq("mIsMsgHidden", 0).and().ne("mBody", "");
					} catch (Exception e) {
						LogX.e("MessageData", e.toString());
					}
					// Descending timestamp order makes queryForFirst return the newest matching
					// row.
					builder.orderBy("mTimestamp", false);

					try {
						final MessageData session = mSDao.queryForFirst(builder.prepare());
						if (null != session) {
							if (! TextUtils.isEmpty(session.mBody)) {
								LogX.i("MessageData", "2.1.1 queryForFirst--is not null-->" + session.mBody);
							} else {
								LogX.i("MessageData", "2.1.2 queryForFirst--is not null");
							}
							
							MessageData.patchSessionListItemContent(session, null);
							synchronized (MessageData.mSessionList) {
								int displaySize = MessageData.mSessionList.size();
								for (int i = 0; i < displaySize; ++i) {
									// The old entry for this session is found by comparing its
									// session id with the table name derived from the jid.
									if (TextUtils.equals(MessageData.mSessionList.get(i).getSessionID(), sessionTableName)) {
										MessageData.mSessionList.remove(i);
										break;
									}
								}
								// After the old entry is removed, the fresh row goes to index 0
								// unless another entry already holds the same user key.
								if (! MessageData.mSessionList.containsKey(session.getUser())) {
									MessageData.mSessionList.add(0, session.getUser(), session);
								}
								break;
							}
						}
						// Reached when no visible row exists, and the session is then dropped from
						// the list.
						synchronized (MessageData.mSessionList) {
							LogX.i("MessageData", "2.2 queryForFirst--is null");
							int size = MessageData.mSessionList.size();
							for (int i = 0; i < size; ++i) {
								if (TextUtils.equals(MessageData.mSessionList.get(i).getSessionID(), sessionTableName)) {
									MessageData.mSessionList.remove(i);
									break;
								}
							}
						}
					} catch (Exception e) {
						LogX.e("MessageData", e.toString());
					}
				} while (false);
				// Runs after both outcomes so the list order and the unread total reflect the
				// update.
				synchronized (MessageData.mSessionList) {
					// re-sort the session list
					if (! MessageData.mSessionList.isEmpty()) {
						// The HashList is copied into a plain list, sorted newest first by
						// comparatorData and re-added in that order; for example, timestamps 5, 9,
						// 7 come back as 9, 7, 5.
						ArrayList<MessageData> items = new ArrayList<MessageData>();
						for (MessageData item : MessageData.mSessionList) {
							items.add(item);
						}
						Collections.sort(items, MessageData.comparatorData);
						MessageData.mSessionList.clear();
						for (MessageData item : items) {
							MessageData.mSessionList.add(item.getUser(), item);
						}
					}
					// The total is recounted over the whole list, not adjusted for the single
					// session.
					int pendingUnreadCount = 0;
					for (MessageData ms : MessageData.mSessionList) {
						if (NewMsgNotifyManager.isNewMsgNotify(ms.getUser())) {
							pendingUnreadCount += ms
									.getServerUnreadCountOfTheSession();
						}
					}
					MessageData.gServerUnreadCount = pendingUnreadCount;
				}
			}
			return;
		}

		// The table name arrives in obj. The DROP runs while holding mDao and then mTableNames,
		// the same lock order SessionLoaderThread uses.
		case 2147483550: {
			try {
				DataBaseHelper helper = DataBaseHelper
						.getHelper(SnApp.getAppContext());
				String tableName = (String) msg.obj;

				SQLiteDatabase readWriteDb = helper.getWritableDatabase();
				synchronized (MessageData.mDao) {
					LogX.i("MessageData", "SQL1 " + tableName + " droped");
					// The boolean result only controls the second log line; unless execSQL throws,
					// the name and the DAO are removed from the maps either way.
					if (helper.execSQL(readWriteDb,
							String.format("DROP TABLE %s ", tableName))) {
						LogX.i("MessageData", "SQL2 " + tableName + " droped");
					}

					synchronized (MessageData.mTableNames) {
						// 也要删除table name
						if (MessageData.mTableNames.contains(tableName)) {
							MessageData.mTableNames.remove(tableName);
						}
						MessageData.mDao.remove(tableName);
					}
				}

				LogX.i("MessageData", "mTableNames " + tableName + " droped");
			} catch (Exception e) {
				LogX.e("MessageData", "Can't drop database", e);
			}
			// break, unlike the return in the case above, lets this case reach
			// super.handleMessage.
			break;
		}
		}

		super.handleMessage(msg);
	}
}
