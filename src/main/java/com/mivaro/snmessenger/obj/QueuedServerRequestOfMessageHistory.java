/*
 * Persists pending server requests about message history as rows in a local ORMLite table. Each
 * request holds an application id, a flag and three string parameters; the two argument
 * constructors fill them for the clean-offline and delete-offline message cases. Static helpers
 * save, update, delete and list rows. getRequestFromTop returns the row with the lowest id. Every
 * helper gets the DAO through DataBaseHelper using the SnApp application context, and none of them
 * reads its Context parameter.
 */
package com.mivaro.snmessenger.obj;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.UserUtils;

import java.sql.SQLException;
import java.util.List;

public class QueuedServerRequestOfMessageHistory {

    /**
     * Row key; getRequestFromTop orders by it and deleteRequestById deletes by it.
     */
    int id;
    int applicationId;
    int flag;
    String param1;
    String param2;
    String param3;
    /**
     * Read from UserUtils whenever an instance is constructed, including by the no-argument
     * constructor, so it records whichever user is current at that moment. setCurrentUser can
     * override it.
     */
    int mCurrentUser = UserUtils.currentUserID();
    /**
     * Starts at 0 for new requests; it changes only through setRetry and reaches the table through
     * update.
     */
    int retry = 0;

    /**
     * request with the clean-offline-message flag
     * @param cleanUp: stored as "1" or "0"
     * @param username: the user of which message belongs to
     * @param clearTime: time stamp, converted to GMT
     */
    public QueuedServerRequestOfMessageHistory(final boolean cleanUp,
                                               final String username,
                                               final long clearTime) {
        this();
        applicationId = REQ_APPLICATION_MESSAGE;
        flag = REQ_FLAG_CLEAN_OFFLINE_MESSAGE;
        param1 = cleanUp ? "1" : "0";
        param2 = username;
        param3 = MessageUtils.convertGmtTimesamp(clearTime);
    }

    /**
     * request with the delete-offline-message flag
     * @param cleanUp: stored as "1" or "0"
     * @param username: the user of which message belongs to
     * @param clearTime: time, stored as given
     */
    public QueuedServerRequestOfMessageHistory(final boolean cleanUp,
                                               final String username,
                                               final String clearTime) {
        this();
        applicationId = REQ_APPLICATION_MESSAGE;
        flag = REQ_FLAG_DEL_OFFLINE_MESSAGE;
        param1 = cleanUp ? "1" : "0";
        param2 = username;
        param3 = clearTime;
    }

    /**
     * Used by both request constructors, and needed by ORMLite to instantiate rows.
     */
    public QueuedServerRequestOfMessageHistory() {
    }

    /**
     * Deletes the row matching the given object's id and returns the DAO's deleted-row count.
     */
    public static int deleteRequest(final Context context,
                                    final QueuedServerRequestOfMessageHistory request) {
        return DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getRuntimeExceptionDao(QueuedServerRequestOfMessageHistory.class)
                .delete(request);
    }

    /**
     * Deletes by row id through getDataDao, unlike the other helpers, which use
     * getRuntimeExceptionDao.
     */
    public static int deleteRequestById(final Context context, final int id) {
        return DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getDataDao(QueuedServerRequestOfMessageHistory.class)
                .deleteById(id);
    }

    public static List<QueuedServerRequestOfMessageHistory> getAllRequests(final Context context) {
        return DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getRuntimeExceptionDao(QueuedServerRequestOfMessageHistory.class)
                .queryForAll();
    }

    /**
     * Orders ascending by id and takes the first row, so the lowest-numbered request comes out.
     * Returns null when the table is empty or when preparing the query throws SQLException.
     */
    public static QueuedServerRequestOfMessageHistory getRequestFromTop(final Context context) {
        final RuntimeExceptionDao<QueuedServerRequestOfMessageHistory, Integer> dao = DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getRuntimeExceptionDao(QueuedServerRequestOfMessageHistory.class);
        final QueryBuilder<QueuedServerRequestOfMessageHistory, Integer> queryBuilder = dao.queryBuilder();

        queryBuilder.orderBy("id", true);
        PreparedQuery<QueuedServerRequestOfMessageHistory> query = null;
        try {
            query = queryBuilder.prepare();
        }
        catch (final SQLException e) {
            e.printStackTrace();
            return null;
        }
        return dao.queryForFirst(query);
    }

    /**
     * Codes written by the constructors: application 1 for messages, flag 1 for cleaning offline
     * messages and flag 2 for deleting them.
     */
    private static final int REQ_APPLICATION_MESSAGE = 1;
    private static final int REQ_FLAG_CLEAN_OFFLINE_MESSAGE = 1;
    private static final int REQ_FLAG_DEL_OFFLINE_MESSAGE = 2;

    /**
     * Inserts a new row and returns the DAO's created-row count.
     */
    public static int saveRequest(final Context context,
                                  final QueuedServerRequestOfMessageHistory request) {
        return DataBaseHelper
                .getHelper(SnApp.getAppContext())
                .getRuntimeExceptionDao(QueuedServerRequestOfMessageHistory.class)
                .create(request);
    }

    /**
     * Returns -1 without touching the database when request is null. Otherwise it returns the
     * updated-row count, with the row matched by id.
     */
    public static int update(final Context context,
                             final QueuedServerRequestOfMessageHistory request) {
        int ret = -1;
        if (request != null) {
            ret = DataBaseHelper
                    .getHelper(SnApp.getAppContext())
                    .getRuntimeExceptionDao(QueuedServerRequestOfMessageHistory.class)
                    .update(request);
        }
        return ret;
    }

    /**
     * Inserts this instance through saveRequest.
     */
    public int create(final Context context) {
        return saveRequest(context, this);
    }

    public int getApplicationId() {
        return applicationId;
    }

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public int getRetry() {
        return retry;
    }

    public int getmCurrentUser() {
        return mCurrentUser;
    }

    /**
     * These setters return this, so fields can be chained before create or update.
     */
    public QueuedServerRequestOfMessageHistory setApplicationId(final int applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public QueuedServerRequestOfMessageHistory setCurrentUser(final int currentUser) {
        this.mCurrentUser = currentUser;
        return this;
    }

    public QueuedServerRequestOfMessageHistory setFlag(final int flag) {
        this.flag = flag;
        return this;
    }

    public QueuedServerRequestOfMessageHistory setId(final int id) {
        this.id = id;
        return this;
    }
    public QueuedServerRequestOfMessageHistory setParam1(final String param1) {
        this.param1 = param1;
        return this;
    }
    public QueuedServerRequestOfMessageHistory setParam2(final String param2) {
        this.param2 = param2;
        return this;
    }
    public QueuedServerRequestOfMessageHistory setParam3(final String param3) {
        this.param3 = param3;
        return this;
    }
    public QueuedServerRequestOfMessageHistory setRetry(final int retry) {
        this.retry = retry;
        return this;
    }
}
