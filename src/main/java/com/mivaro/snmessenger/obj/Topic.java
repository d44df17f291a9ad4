/*
 * Holds a topic record and stores it through an ORMLite RuntimeExceptionDao, with queries keyed by
 * mTopicId and deletes by the row key id. getTopic finds one topic by topic id, and getTopics
 * lists all topics ordered by mOrderIndex ascending. updateOrCreateTopic either updates an
 * existing row when its id, name or order changed, or inserts the argument. The boolean setters
 * report whether a value changed, which is what lets updateOrCreateTopic skip writing an unchanged
 * row. A list of DynamicStateItem and its count can be attached in memory with
 * setDynamicStateList.
 */
package com.mivaro.snmessenger.obj;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

public class Topic {

    private static final String TAG = "Topic";

    /**
     * Count passed to setDynamicStateList; it stays 0 until that is called.
     */
    private int mCount = 0;
    int id;
    /**
     * Topic id used for lookups; it can be stored as a negative number, but getTopicId reports any
     * negative value as 0.
     */
    int mTopicId;
    String mTopicName;
    private String mTopicDesc;
    private String mTopicPic;
    int mOrderIndex;
    private String mTopicAvatar;

    private List<DynamicStateItem> mState;

    /**
     * Gives mTopicId the value -1, which getTopicId reports as 0.
     */
    public Topic() {
        this(-1, null);
    }

    public Topic(final int id, final String name) {
        this(id, name, null, null, null);
    }

    /**
     * Sets the order index after delegating, because the main constructor resets it to 0.
     */
    public Topic(final int id, final String name, final int orderIndex) {
        this(id, name, null, null, null);
        mOrderIndex = orderIndex;
    }

    public Topic(final int topicId,
                 final String topicName, final String topicDesc,
                 final String topicPic, final String topicAvatar) {
        mTopicId = topicId;
        mTopicName = topicName;
        mTopicDesc = topicDesc;
        mTopicPic = topicPic;
        mTopicAvatar = topicAvatar;

        this.mState = null;
        mOrderIndex = 0;
    }

    /**
     * Returns -1 when topic is null, otherwise the DAO's created-row count.
     */
    private static int create(final RuntimeExceptionDao<Topic, Integer> dao, final Topic topic) {
        if (topic != null) {
            return dao.create(topic);
        }
        return -1;
    }

    public static int create(final Topic topic) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);
        return create(dao, topic);
    }

    public static Topic getTopic(final int topicId) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);
        return getTopic(dao, topicId);
    }

    /**
     * Returns null when preparing fails or when no row has that topic id; a failure while adding
     * the where clause is only logged.
     */
    private static Topic getTopic(final RuntimeExceptionDao<Topic, Integer> dao,
                                      final int topicId) {
        final QueryBuilder<Topic, Integer> queryBuilder = dao.queryBuilder();
        PreparedQuery<Topic> query = null;

        try {
            queryBuilder.where()
                    .eq("mTopicId", topicId);
        } catch (final Exception e) {
            LogX.d(TAG, e.toString());
        }

        // prepare method creates any internal objects
        try {
            query = queryBuilder.prepare();
        } catch (final Exception e) {
            LogX.d(TAG, e.toString());
        }
        if (query == null) {
            LogX.d(TAG, "========query fail: topicId = " + topicId);
            return null;
        }
        return dao.queryForFirst(query);
    }

    /**
     * Returns topics sorted by mOrderIndex ascending, or null rather than an empty list when
     * preparing the query fails.
     */
    public static List<Topic> getTopics() {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);

        final QueryBuilder<Topic, Integer> queryBuilder = dao.queryBuilder();

        try {
            queryBuilder.orderBy("mOrderIndex", true);
        } catch (final Exception e) {
            LogX.e(TAG, "" + e.toString());
        }

        PreparedQuery<Topic> query = null;
        try {
            query = queryBuilder.prepare();
        } catch (final Exception e) {
            LogX.e(TAG, "" + e.toString());
        }
        if (query != null) {
            return dao.query(query);
        } else {
            return null;
        }
    }

    /**
     * Finds the row by topic id, then deletes by its row id. Returns -1 when no such row exists.
     */
    public static int removeTopic(final int topicId) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);
        final Topic topic = getTopic(dao, topicId);

        if (topic == null) {
            return -1;
        }
        return dao.deleteById(topic.getId());
    }

    public static  int removeTopicByAutoId(final int id) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);
        return dao.deleteById(id);
    }

    public static  int removeTopicByAutoId(final List<Integer> ids) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);
        return dao.deleteIds(ids);
    }

    /**
     * Upsert keyed by topic id. Only topic id, name and order index are compared and copied, so
     * the description, picture and avatar of an existing row stay as stored. Returns 1 without
     * writing when none of them changed, the updated-row count when one did, or the insert result
     * for a new topic. topic must be non-null.
     */
    public static int updateOrCreateTopic(final Topic topic) {
        final Context context = SnApp.getAppContext();
        final DataBaseHelper helper = DataBaseHelper.getHelper(context);
        final RuntimeExceptionDao<Topic, Integer> dao = helper.getRuntimeExceptionDao(Topic.class);
        final Topic t = getTopic(dao, topic.getTopicId());
        int ret = -1;

        if (t != null) {
            boolean isChanged = false;
            // t was found by this same id, so this reports no change; the name and the order index
            // decide whether the row is written.
            isChanged = t.setTopicId(topic.getTopicId());
            isChanged |= t.setTopicName(topic.getTopicName());
            isChanged |= t.setOrderIndex(topic.getOrderIndex());

            if (isChanged) {
                ret = dao.update(t);
            } else {
                ret = 1;
            }
        } else {
            ret = create(dao, topic);
        }
        return ret;
    }

    public int getCount() {
        return mCount;
    }

    public List<DynamicStateItem> getDynamicStateList() {
        return mState;
    }

    public int getId() {
        return id;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public String getTopicAvatar() {
        return mTopicAvatar;
    }

    public String getTopicDescription() {
        return mTopicDesc;
    }

    /**
     * Clamps negative ids to 0. For example, the -1 set by the default constructor reads as 0, so
     * updateOrCreateTopic then looks for topic id 0.
     */
    public int getTopicId() {
        if (mTopicId < 0) {
            return 0;
        }
        return mTopicId;
    }

    public String getTopicName() {
        return mTopicName;
    }

    public String getTopicPicture() {
        return mTopicPic;
    }

    /**
     * Replaces the attached list and its count together; the count is taken as given, not from
     * list.size().
     */
    public void setDynamicStateList(final List<DynamicStateItem> list, final int count) {
        this.mState = list;
        this.mCount = count;
    }

    /**
     * Assigns the value unconditionally and returns whether it differed from the old one.
     */
    public boolean setOrderIndex(final int orderIndex) {
        final boolean isChanged = (mOrderIndex != orderIndex);
        mOrderIndex = orderIndex;
        return isChanged;
    }

    public void setTopicAvatar(final String arg) {
        this.mTopicAvatar = arg;
    }

    public void setTopicDescription(final String arg) {
        this.mTopicDesc = arg;
    }

    public boolean setTopicId(final int id) {
        final boolean isChanged = (mTopicId != id);
        this.mTopicId = id;
        return isChanged;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so replacing null with null reports no change.
     */
    public boolean setTopicName(final String arg) {
        final boolean isChanged = !TextUtils.equals(this.mTopicName, arg);
        this.mTopicName = arg;
        return isChanged;
    }

    public void setTopicPicture(final String arg) {
        this.mTopicPic = arg;
    }

}
