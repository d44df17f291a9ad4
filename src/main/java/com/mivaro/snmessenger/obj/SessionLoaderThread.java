/*
 * Loads the session cache. It scans sqlite_sequence for tables named session_* and registers an
 * ORMLite DAO for each name not yet in MessageData.mTableNames. It then builds
 * MessageData.mSessionList from the database. Last, it creates the main-looper SessionListHandler
 * and registers it with ALL_JID_IMMEDIATELY so later changes refresh the list after 50 ms, then
 * calls patchPendingStatus2FailStatus.
 */
package com.mivaro.snmessenger.obj;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

class SessionLoaderThread extends Thread {
	@Override
	public void run() {
		// Table discovery runs at foreground priority; the thread drops to background priority
		// once the DAOs are registered.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		DataBaseHelper helper = DataBaseHelper
				.getHelper(SnApp.getAppContext());
		ConnectionSource connection = helper.getConnectionSource();
		SQLiteDatabase readDb = helper.getReadableDatabase();
		do {
			Cursor c = null;
			try {
				// sqlite_sequence only has rows for AUTOINCREMENT tables that have received an
				// insert, so a session table that was never written to is not found here.
				c = readDb
						.rawQuery(
								"select name FROM sqlite_sequence WHERE name like 'session_%'",
								null);
				if (c != null && c.moveToFirst()) {
					RuntimeExceptionDao<MessageData, Integer> dao;
					// Locks are taken in the order mDao then mTableNames, matching the table-drop
					// path in SessionListHandler.
					synchronized (MessageData.mDao) {
						synchronized (MessageData.mTableNames) {
							do {
								final String tableName = c.getString(0);
								// Known names are skipped so nothing is registered twice; continue
								// inside do/while still evaluates moveToNext.
								if (MessageData.mTableNames.contains(tableName)) {
									continue;
								}
								MessageData.mTableNames.add(tableName);
								DatabaseTableConfig<MessageData> tableConfig = MessageData.getTableConfig(tableName);
								// Field types are extracted from the connection before the DAO is
								// created from this table config.
								tableConfig.extractFieldTypes(connection);
								MessageData.registerSessionDao(connection, tableConfig);
								dao = RuntimeExceptionDao.createDao(connection,
										tableConfig);
								MessageData.mDao.put(tableName, dao);
							} while (c.moveToNext());
						}
					}
				}
			} catch (Exception e) {
				LogX.e("MessageData", e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} while (false);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		/*
		 * Step 2. Load the session list from the local database.
		 */

		MessageData.mSessionList = MessageData.internalGetSessionList(readDb);
		// Records the user the loaded list belongs to.
		MessageData.mLastUserID = UserUtils.currentUserID();

		/*
		 * Step 3. register the contentObserver. Whenever there is a change of
		 * the data, the session list handler is informed to refresh.
		 */
		MessageDataContentObserver.onChange(null);
		// onChange(null) above runs before this handler exists, so it only notifies observers that
		// were already registered.
		MessageData.mHandler = new SessionListHandler(Looper.getMainLooper());
		MessageDataContentObserver.registerContentObserver(MessageData.mHandler, MessageDataContentObserver.ALL_JID_IMMEDIATELY);
		MessageData.patchPendingStatus2FailStatus();
	}
}
