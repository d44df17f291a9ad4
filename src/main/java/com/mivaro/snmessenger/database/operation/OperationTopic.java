/*
 * Reads and writes the local topic-classify and topic tables through the content resolver, using
 * the URIs from SNLocalIMDatabaseConfig. Callers share one instance from newInstance, which holds
 * no other state. Every method except searchLocalTopicByKey reaches the resolver through SnApp's
 * application context. Topic rows are keyed by the pair classify_id and topic_id, so one topic id
 * can be stored under several classifies. The two sync methods read the stored rows first. They
 * then update rows whose ids are in the new list, delete the others, and insert ids not yet
 * stored, saving each topic's position in the new list as topic_sequence, which the keyword search
 * sorts by.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicClassifyBean;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题操作
 */
public class OperationTopic {

    /**
     * Lazily created shared instance, set once by newInstance and returned on every later call.
     */
    private static OperationTopic operationTopic = null;
    /**
     * Projection for classify queries: index 0 is the classify id and index 1 is the name, which
     * is how getAllClassifyTopic and getAllClassifyText read the cursor.
     */
    private final static String[] QUERY_TOPIC_CLASSIFY_COLUMNS = {
            "classify_id",
            "classify_name"
            };
    /**
     * Projection for topic queries. Cursor index 0 is the avatar, 1 the name, 2 the partake count,
     * 3 the cover picture, 4 the topic id and 5 the local path; the readers below depend on this
     * order.
     */
    private final static String[] QUERY_TOPICS_COLUMNS = {
            "topic_avataor",
            "topic_name",
            "topic_partakenum",
            "topic_pic",
            "topic_id",
            "topic_localpath"
    };

    /**
     * Column positions inside the projections above, used with cursor.getString.
     */
    private static final int NUMBER_5 = 5;
    private static final int NUMBER_1 = 1;
    private static final int NUMBER_0 = 0;
    private static final int NUMBER_4 = 4;
    private static final int NUMBER_2 = 2;
    private static final int NUMBER_3 = 3;

    /**
     * The context argument is not kept; resolver access goes through SnApp.
     */
    public OperationTopic(Context context){

    }
    /**
     * Synchronized so concurrent first calls cannot create two instances; only the first call's
     * context reaches the constructor.
     */
    public static synchronized OperationTopic newInstance(Context context){
        if (operationTopic == null){
            operationTopic = new OperationTopic(context);
        }
        return operationTopic;
    }

    /**
     * 向话题classify表中添加一条记录
     * @param topicClassifyBean
     */
    public void insertTopicClassifyItem(TopicClassifyBean topicClassifyBean){

        ContentValues values = new ContentValues();
        values.put("classify_id", topicClassifyBean.getTopicClassifyId());
        values.put("classify_name", topicClassifyBean.getTopicClassifyName());
        // Inserts a new row without checking for an existing classify_id;
        // updateInsertTopicClassify calls this only for ids it did not find in the stored list.
        SnApp.getAppContext().getContentResolver().insert(SNLocalIMDatabaseConfig.TopicClassify.CONTENT_URI, values);
    }

    /**
     * 向话题topic表中添加指定分类下的一条记录
     * @param topicBean
     * @param classifyId
     * @param sequence
     */
    public void insertTopicItem(TopicBean topicBean, String classifyId, int sequence){

        ContentValues values = new ContentValues();
        values.put("classify_id", classifyId);
        values.put("topic_id", topicBean.getTopicId());
        values.put("topic_name", topicBean.getTopicName());
        values.put("topic_avataor", topicBean.getTopicAvatar());
        values.put("topic_partakenum", topicBean.getTopicPartakeNum());
        values.put("topic_pic", topicBean.getTopicPic());
        values.put("topic_sequence", sequence);
        // The sequence is the topic's index in the server list, which later orders search results.
        SnApp.getAppContext().getContentResolver().insert(SNLocalIMDatabaseConfig.Topics.CONTENT_URI, values);
    }

    /**
     * 删除话题classify表中的一条记录
     * @param topicClassifyBean
     */
    public void deleteTopicClassify(TopicClassifyBean topicClassifyBean){

        ContentValues values = new ContentValues();
        values.put("classify_id", topicClassifyBean.getTopicClassifyId());
        values.put("classify_name", topicClassifyBean.getTopicClassifyName());

        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        // Removes the classify row first, then every topic stored under that classify_id, so no
        // topics are left under a missing classify.
        contentResolver.delete(SNLocalIMDatabaseConfig.TopicClassify.CONTENT_URI,
                "classify_id = ?",
                new String[] {topicClassifyBean.getTopicClassifyId()});
        contentResolver.delete(SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                "classify_id = ?",
                new String[] {topicClassifyBean.getTopicClassifyId()});
    }

    /**
     * 删除话题topic表中的一条记录
     * @param topicBean
     */
    public void deleteTopicItem(TopicBean topicBean, String classifyId){

        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        // Matches on both ids, so the same topic under another classify stays stored.
        contentResolver.delete(SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                "classify_id = ? and topic_id = ? ",
                new String[] {classifyId, topicBean.getTopicId()});
    }

    /**
     * 删除数据库中的话题，每个分类下超过20条时只保留前19条
     */
    public void deleteMoreTopicItem(){

        // For each stored classify, reloads its topics and trims them when there are more than 20.
        List<TopicClassifyBean> topicClassifyBeanList = getAllClassifyTopic();
        for (int i = 0; i < topicClassifyBeanList.size(); i++){

            String classifyId = topicClassifyBeanList.get(i).getTopicClassifyId();
            List<TopicBean> topicBeanList = getAllTopicOfId(classifyId);
            int length = topicBeanList.size();
            if (length > 20){

                // Removes from the end of the list back to position 19. For 25 topics, j runs 25
                // down to 20, deleting list indices 24 to 19, six rows, and keeping indices 0 to
                // 18. A list of exactly 20 is left untouched.
                for (int j = length; j > 19; j--){
                    deleteTopicItem(topicBeanList.get(j-1), classifyId);
                }
            }
        }
    }

    /**
     * 删除该分类下所有的话题内容
     * @param classifyId
     */
    public void deleteAllTopicItem(String classifyId){

        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        // Deletes every topic row under the classify but leaves the classify row itself.
        contentResolver.delete(SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                "classify_id = ? ",
                new String[] {classifyId});
    }

    /**
     * 更新话题classify表中的一条记录
     * @param topicClassifyBean
     */
    public void updateTopicClassify(TopicClassifyBean topicClassifyBean){

        ContentValues values = new ContentValues();
        // Only the name is written; classify_id serves as the key in the where clause.
        values.put("classify_name", topicClassifyBean.getTopicClassifyName());

        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        contentResolver.update(SNLocalIMDatabaseConfig.TopicClassify.CONTENT_URI,
                values,
                "classify_id = ?",
                new String[] {topicClassifyBean.getTopicClassifyId()});
    }

    /**
     * 更新话题topic表中的一条记录
     * @param topicBean
     */
    public void updateTopicItem(TopicBean topicBean, String classifyId, int sequence){

        ContentValues values = new ContentValues();
        values.put("topic_id", topicBean.getTopicId());
        values.put("topic_name", topicBean.getTopicName());
        values.put("topic_avataor", topicBean.getTopicAvatar());
        values.put("topic_partakenum", topicBean.getTopicPartakeNum());
        values.put("topic_sequence", sequence);
        values.put("topic_pic", topicBean.getTopicPic());

        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        // Rewrites every stored field except classify_id and topic_local path for the row matching
        // both ids, so a downloaded local path survives a sync.
        contentResolver.update(SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                values,
                "classify_id = ?  and topic_id = ? ",
                new String[] {classifyId, topicBean.getTopicId()});
    }

    /**
     * 话题封面地址更新接口
     * @param pictureKey
     * @param topicClassifyId
     * @param topicId
     * @return
     */
    public boolean updateTopicHeadPic(String pictureKey, String topicClassifyId, String topicId){

        ContentValues contentValues = new ContentValues();
        contentValues.put("topic_pic", pictureKey);

        ContentResolver mContentResolver = SnApp.getAppContext().getContentResolver();
        // Writes only the cover picture key for the row that matches both the classify id and the
        // topic id.
        mContentResolver.update(SNLocalIMDatabaseConfig.Topics.CONTENT_URI, contentValues,
                "classify_id = ? and topic_id = ?",
                new String[] {topicClassifyId, topicId});

        // Returns true whether or not any row matched.
        return true;
    }

    /**
     * 话题头像本地地址更新接口
     * @param localPath
     * @param topicBean
     * @return
     */
    public boolean updateTopicItemHeadPic(String localPath, TopicBean topicBean){

        ContentValues cv = new ContentValues();
        cv.put("topic_localpath", localPath);
        ContentResolver mContentResolver = SnApp.getAppContext().getContentResolver();
        // Uses the bean's own classify id, so the bean must carry one for the row to match.
        mContentResolver.update(SNLocalIMDatabaseConfig.Topics.CONTENT_URI, cv,
                "classify_id = ? and topic_id = ?",
                new String[] {topicBean.getTopicClassifyId(), topicBean.getTopicId()});

        return true;
    }

    /**
     * 更新数据库中话题分类
     * @param newTopicClassifyBeanList
     */
    public void updateInsertTopicClassify(List<TopicClassifyBean> newTopicClassifyBeanList){


        List<TopicClassifyBean> newTopicClassifyList = new ArrayList<>();//用来存放当前分类
        // A snapshot of the stored classifies taken before any change; both passes compare against
        // this list, not against the table as it changes.
        List<TopicClassifyBean> oldTopicClassifyList =  getAllClassifyTopic();//用来存放数据库中查询的分类
        boolean equal = false;
        TopicClassifyBean topicClassifyBean = null;
        String newClassifyId;
        String oldClassifyId;
        for (int i = NUMBER_0; i < oldTopicClassifyList.size(); i++){

            topicClassifyBean = oldTopicClassifyList.get(i);
            oldClassifyId = topicClassifyBean.getTopicClassifyId();

            for (int j = NUMBER_0; j < newTopicClassifyBeanList.size(); j++){
                // When the inner loop breaks on a match, topicClassifyBean holds the new bean, so
                // the update below writes the server's name.
                topicClassifyBean = newTopicClassifyBeanList.get(j);
                newClassifyId = topicClassifyBean.getTopicClassifyId();
                if (TextUtils.equals(oldClassifyId, newClassifyId)){//如果指定id戳存在
                    equal = true;
                    break;
                }else {
                    equal = false;
                }
            }
            if (equal){//如果指定id戳存在
                // A matched id keeps its row and topics and gets the new name.
                updateTopicClassify(topicClassifyBean);
                continue;
            }else {
                // An id missing from the new list is deleted together with all of its topics.
                deleteTopicClassify(oldTopicClassifyList.get(i));//删除该分类
                continue;
            }
        }

        // Second pass: each new id absent from the snapshot is inserted. For stored {A, B} and new
        // {B, C}, A is deleted, B is renamed and C is inserted.
        for (int i = NUMBER_0; i < newTopicClassifyBeanList.size(); i++){//添加数据库中没有的分类

            topicClassifyBean = newTopicClassifyBeanList.get(i);
            newClassifyId = topicClassifyBean.getTopicClassifyId();
            for (int j = NUMBER_0; j < oldTopicClassifyList.size(); j++){
                oldClassifyId = oldTopicClassifyList.get(j).getTopicClassifyId();//获取分类id戳
                if (TextUtils.equals(newClassifyId, oldClassifyId)){
                    equal = true;
                    break;
                }else {
                    equal = false;
                }
            }
            if (!equal){
                insertTopicClassifyItem(topicClassifyBean);
            }
        }
    }

    /**
     * 更新数据库中话题
     * @param newTopicBeanList
     */
    public void updateInsertTopic(List<TopicBean> newTopicBeanList, String classifyId){


        List<TopicBean> newTopicList = new ArrayList<>();//用来存放当前分类的话题
        // Stored topics of this classify, read once before the changes below.
        List<TopicBean> oldTopicList =  getAllTopicOfId(classifyId);//用来存放数据库中查询到的指定分类的话题
        boolean equal = false;
        TopicBean topicBean = null;
        String newTopicId;
        String oldTopicId;
        int continueIndex = NUMBER_0;
        for (int i = NUMBER_0; i < oldTopicList.size(); i++){

            topicBean = oldTopicList.get(i);
            oldTopicId = topicBean.getTopicId();

            for (int j = NUMBER_0; j < newTopicBeanList.size(); j++){
                topicBean = newTopicBeanList.get(j);
                newTopicId = topicBean.getTopicId();
                if (TextUtils.equals(oldTopicId, newTopicId)){//如果指定id戳存在
                    equal = true;
                    // Records where the stored topic sits in the new list so its position becomes
                    // topic_sequence.
                    continueIndex = j;
                    break;
                }else {
                    equal = false;
                }
            }
            if (equal){//如果指定id戳存在
                // topicBean is the matched new bean here, so the update stores the server's fields
                // with the new position. For example, a stored topic found at new index 2 gets
                // sequence 2.
                updateTopicItem(topicBean, classifyId, continueIndex);
                // Reset so the next match starts from a clean value.
                continueIndex = NUMBER_0;
                continue;
            }else {
                // A stored topic the server no longer lists under this classify is removed.
                deleteTopicItem(oldTopicList.get(i), classifyId);
                continue;
            }
        }

        // Second pass adds topics not in the snapshot; their sequence is their index i in the new
        // list, matching what updated rows receive.
        for (int i = NUMBER_0; i < newTopicBeanList.size(); i++){

            topicBean = newTopicBeanList.get(i);
            newTopicId = topicBean.getTopicId();//获取话题id戳
            for (int j = NUMBER_0; j < oldTopicList.size(); j++){
                oldTopicId = oldTopicList.get(j).getTopicId();//获取话题id戳
                if (TextUtils.equals(newTopicId, oldTopicId)){
                    equal = true;
                    break;
                }else {
                    equal = false;
                }
            }
            if (!equal){
                insertTopicItem(topicBean, classifyId, i);
            }
        }
    }

    /**
     * 查询数据库中所有的分类名称
     */
    public List<String> getAllClassifyText(){

        List<String> topicClassifyList = new ArrayList<>();
        // Reads every classify row with no filter and in the provider's default order.
        Cursor cursor = SnApp.getAppContext().getContentResolver().query(
                SNLocalIMDatabaseConfig.TopicClassify.CONTENT_URI,
                QUERY_TOPIC_CLASSIFY_COLUMNS,
                null,
                null,
                null);
        if ((cursor != null) && (cursor.moveToFirst())){

            do{
                // Index 1 of the classify projection is the classify name.
                topicClassifyList.add(cursor.getString(NUMBER_1));//获取分类名称
            }while (cursor.moveToNext());
        }
        cursor.close();
        return topicClassifyList;
    }

    /**
     * 查询数据库中指定话题的内容并以bean的形式返回
     */
    public TopicBean getTopicItem(String classifyId, String topicId){

        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        Cursor cursor = null;
        // With a classify id, the lookup matches both ids; otherwise it falls back to the topic id
        // alone and takes the first matching row under any classify.
        if (!classifyId.equals("")){
            cursor = contentResolver.query(
                    SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                    QUERY_TOPICS_COLUMNS,
                    "classify_id = ? and topic_id = ? ",
                    new String[]{classifyId, topicId},
                    null);

        }else if (topicId != null){
            // If both branches are skipped, cursor stays null and the method returns null.
            cursor = contentResolver.query(
                    SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                    QUERY_TOPICS_COLUMNS,
                    "topic_id = ? ",
                    new String[]{topicId},
                    null);
        }
        // Stays null when no row matches.
        TopicBean topicBean = null;
        String topicAvatar;
        String topicName;
        String topicPartakeNum;
        String topicPic;
        String localAvatorPath;

        if ((cursor != null) && (cursor.moveToFirst())){
            topicAvatar = cursor.getString(NUMBER_0); //获取头像路径
            topicName = cursor.getString(NUMBER_1); //获取话题名称
            topicPartakeNum = cursor.getString(NUMBER_2);//获取参加人数
            topicPic = cursor.getString(NUMBER_3);
            // Index 4 (topic id) is not read here; the bean takes the topicId argument and the
            // classifyId argument as given.
            localAvatorPath = cursor.getString(NUMBER_5);
            topicBean = new TopicBean(classifyId, topicId, topicName, topicPic, topicAvatar, topicPartakeNum, localAvatorPath);
        }
        if (cursor != null) {
            cursor.close();
        }
        return topicBean;
    }

    /**
     * 查询数据库中指定分类下的所有话题内容并以list的形式返回
     */
    public List<TopicBean> getAllTopicOfId(String classifyId){

        List<TopicBean> topicBeanList = new ArrayList<>();
        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        // Loads all topics of one classify in the provider's default order; deleteMoreTopicItem
        // trims by position in this list.
        Cursor cursor = contentResolver.query(
                SNLocalIMDatabaseConfig.Topics.CONTENT_URI,
                QUERY_TOPICS_COLUMNS,
                "classify_id = ? ",
                new String[]{classifyId},
                null);
        String topicAvatar;
        String topicName;
        String topicId;
        String topicPartakeNum;
        String topicPic;
        String localAvatorPath;
        if ((cursor != null) && (cursor.moveToFirst())){
            do{
                topicAvatar = cursor.getString(NUMBER_0); //获取头像路径
                topicName = cursor.getString(NUMBER_1); //获取话题名称
                topicPartakeNum = cursor.getString(NUMBER_2);//获取参加人数
                topicPic = cursor.getString(NUMBER_3);
                // The topic id comes from the row here, since the query filters only by classify.
                topicId = cursor.getString(NUMBER_4);
                localAvatorPath = cursor.getString(NUMBER_5);
                topicBeanList.add(new TopicBean(classifyId, topicId, topicName, topicPic, topicAvatar, topicPartakeNum, localAvatorPath));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return topicBeanList;
    }

    /**
     * 查询数据库中所有的分类topic
     */
    public List<TopicClassifyBean> getAllClassifyTopic(){

        List<TopicClassifyBean> topicClassifyBeanList = new ArrayList<>();
        ContentResolver contentResolver = SnApp.getAppContext().getContentResolver();
        // Every stored classify as id and name pairs, the snapshot both sync methods compare
        // against.
        Cursor cursor = contentResolver.query(
                SNLocalIMDatabaseConfig.TopicClassify.CONTENT_URI,
                QUERY_TOPIC_CLASSIFY_COLUMNS,
                null,
                null,
                null);
        String classifyId;
        String classifyName;
        if ((cursor != null) && (cursor.moveToFirst())){
            do{
                classifyId = cursor.getString(NUMBER_0); //获取分类id
                classifyName = cursor.getString(NUMBER_1); //获取分类名称
                topicClassifyBeanList.add(new TopicClassifyBean(classifyId, classifyName));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return topicClassifyBeanList;
    }

    /**
     * Searches stored topic names for the key and returns one bean per topic id, sorted by
     * topic_sequence; an empty or null key gives an empty list without querying.
     */
    public ArrayList<TopicBean> searchLocalTopicByKey(Context mContext, String key){
        ContentResolver mContentResolver = mContext.getContentResolver();
        ArrayList<TopicBean> topicBeanList = new ArrayList<>();
        TopicBean topicBean = null;

        Cursor cursor = null;
        if (!TextUtils.isEmpty(key)) {
            // Wraps the key in percent signs so LIKE matches it anywhere in the name. For the key
            // "ab", the pattern is "%ab%".
            String likeContent = "%" + key + "%";
            // The selection text carries a group by on topic_id, so a topic stored under several
            // classifies comes back as a single row.
            cursor = mContentResolver.query(SNLocalIMDatabaseConfig.Topics.CONTENT_URI, QUERY_TOPICS_COLUMNS,
                    "topic_name like ?  group by  ( topic_id)", new String[]{likeContent}, "topic_sequence");//获取所有当前字段内容
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    String topicAvatar = cursor.getString(NUMBER_0); //获取头像路径
                    String topicName = cursor.getString(NUMBER_1); //获取话题名称
                    String topicPartakeNum = cursor.getString(NUMBER_2);//获取参加人数
                    String topicPic = cursor.getString(NUMBER_3);
                    String topicId = cursor.getString(NUMBER_4);
                    String localAvatorPath = cursor.getString(NUMBER_5);
                    // The classify id is null because a grouped row does not stand for one
                    // classify.
                    topicBean = new TopicBean(null, topicId, topicName, topicPic, topicAvatar, topicPartakeNum, localAvatorPath);
                    topicBeanList.add(topicBean);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Returns an empty list when the key is empty or nothing matches.
        return topicBeanList;
    }



}
