/*
 * Stores and reads a social feed in the app's local content provider: posts, which the code calls
 * dynamic state items, plus each post's photos, praises and comments, and a separate notification
 * table. A single lazily created instance keeps the application context, and most queries are
 * scoped to the current user id from OperationUser. The add methods first run a search query on
 * the row's key and insert only when it finds nothing, so delivering the same server data again
 * does not create duplicate rows. The bulk methods build one ContentProviderOperation per row and
 * send them through one applyBatch call, logging and dropping any failure. The read methods map
 * cursor columns by their index in the static projections into entity objects, and fill in each
 * post's photos, praises and comments with one extra query per post.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.NotificationEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.PraiseEntity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateLocation;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.SavePraiseCommentCountDataStructure;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 朋友圈数据库操作
 */
public class OperationDynamicState {
    /**
     * The Constant NUMBER_0.
     */
    private static final int NUMBER_0 = 0;
    /**
     * The Constant NUMBER_1.
     */
    private static final int NUMBER_1 = 1;
    /**
     * The Constant NUMBER_2.
     */
    private static final int NUMBER_2 = 2;
    /**
     * The Constant NUMBER_3.
     */
    private static final int NUMBER_3 = 3;
    /**
     * The Constant NUMBER_4.
     */
    private static final int NUMBER_4 = 4;
    /**
     * The Constant NUMBER_5.
     */
    private static final int NUMBER_5 = 5;
    /**
     * The Constant NUMBER_6.
     */
    private static final int NUMBER_6 = 6;
    /**
     * The Constant NUMBER_7.
     */
    private static final int NUMBER_7 = 7;
    /**
     * The Constant NUMBER_8.
     */
    private static final int NUMBER_8 = 8;
    /**
     * The Constant NUMBER_9.
     */
    private static final int NUMBER_9 = 9;
    /**
     * The Constant NUMBER_10.
     */
    private static final int NUMBER_10 = 10;
    /**
     * The Constant NUMBER_11.
     */
    private static final int NUMBER_11 = 11;
    /**
     * The Constant NUMBER_12.
     */
    private static final int NUMBER_12 = 12;
    /**
     * The Constant NUMBER_14.
     */
    private static final int NUMBER_14 = 14;
    /**
     * The Constant TAG.
     */
    private static final String TAG = "OperationDynamicState";

    /**
     * 状态表projection
     */
    private static final String[] QUERY_DYNAMIC_STATE_ITEMS_PROJECTION = new String[] {
            // 0
            "did",
            // 1
            "jid",
            // 2
            "name",
            // 3
            "time",
            // 4
            "content",
            // 5
            "province",
            // 6
            "city",
            // 7
            "district",
            // 8
            "lat",
            // 9
            "lon",
            // 10
            "comment",
            // 11
            "istopic",
            // 12
            "praise",
            // 13
            "isstranger",
            // 14
            "ispraise",
    };

    /**
     * 照片表 projection
     */
    private static final String[] QUERY_DYNAMIC_STATE_PHOTOS_PROJECTION = new String[] {
            // 0
            "local_photo_path",
            // 1
            "remote_photo_path",
            // 2
            "local_thumbnail_photo_path",
            // 3
            "remote_thumbnail_photo_path",
            // 4
            "picid",
            //5
            "istopic",
            // 6
            "pic_size",

    };

    /**
     * 赞表 projection
     */
    private static final String[] QUERY_DYNAMIC_STATE_PRAISES_PROJECTION = new String[] {
            // 0
            "praise_id",
            // 1
            "praise_uid",
            // 2
            "praise_nickname" };

    /**
     * 评论表 projection
     */
    private static final String[] QUERY_COMMENTS_PROJECTION = new String[] {
            // 0
            "cid",
            // 1
            "uid",
            // 2
            "nick_name",
            // 3
            "reply_uid",
            // 4
            "reply_nick_name",
            // 5
            "create_time",
            // 6
            "comment",
            // 7
            "delete_flag",
            // 8
            "relative_position",
            // 9
            "reply_cmt_id" };

    /**
     * 消息表 projection
     */
    private static final String[] QUERY_NOTIFICATIONS_PROJECTION = new String[] {
            // 0
            "content",
            // 1
            "create_time",
            // 2
            "did",
            // 3
            "nid",
            // 4
            "rname",
            // 5
            "ruid",
            // 6
            "sname",
            // 7
            "suid",
            // 8
            "type",
            // 9
            "local_picture",
            // 10
            "picture",
            // 11
            "user_photo" };

    /**
     * OperationDynamicState instance.
     */
    private static OperationDynamicState mOperationDynamicState = null;
    /**
     * Context of this class.
     */
    private Context mContext = null;

    /**
     * OperationDynamicState's constructor.
     *
     * @param context
     *            the context
     */
    private OperationDynamicState(Context context) {

        // The context argument is ignored and the application context is kept instead, so the
        // singleton never holds a reference to a shorter-lived context such as an activity.
        mContext = SnApp.getAppContext();

    }

    /**
     * Writes one post and its child rows, and returns true only when a new post row was inserted.
     * It returns false for a null item, when no user is logged in (uid 0), for an empty id, and
     * when a row with the same uid, did and istopic already exists. Comments are written before
     * the existence check, so an existing post still gains any new comments. Its praises and
     * photos are written only when the post itself is new.
     */
    private boolean addDynamicStateItem(DynamicStateItem stateItem, boolean isTopic, boolean isStranger) {
        boolean flag = false;
        String nickName = null;
        String jid = null;
        String createTime = null;
        String content = null;
        String provience = null;
        String city = null;
        String district = null;
        String address = null;
        String strLatitude = null;
        String strLontitude = null;
        List<PraiseEntity> listPraises = null;
        List<DynamicStatePic> listPics = null;
        List<CommentEntity> listComments = null;
        String itemDid = null;
        // A uid of 0 is the "no current user" value, and the guard below rejects it, so nothing is
        // written while logged out.
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();

        int numOfComments = 0;
        int numOfPhotos = 0;
        int numberOfPraises = 0;
        int isPraise = 0;
        if(stateItem == null || uid == 0){
            LogX.w(TAG, "addDynamicStateItem---->input wrong parameters!!!!");
            return flag;
        }else{
            itemDid = stateItem.getDynamicStateItemId();
            // An empty or null id would make every later did-keyed lookup and delete match the
            // wrong rows, so the item is refused before any child row is written.
            if(itemDid == null || itemDid.length() == 0){
                // error
                LogX.w(TAG, "addDynamicStateItem---->input wrong parameters!!!!");
                return flag;
            }
            nickName = stateItem.getPublisherNickname();
            jid = stateItem.getPublisherUId();
            createTime = stateItem.getCreateTime();
            content = stateItem.getContent();

            DynamicStateLocation location = stateItem.getLocation();
            isPraise = stateItem.getIsPraise();
            if(location != null){
                provience = location.getProvience();
                city = location.getCity();
                district = location.getDistrict();
                address = location.getAddress();
                // Latitude and longitude are kept only when the location also carries an address.
                // A location with province and city but no address is stored with null
                // coordinates, unlike getContentValues, which copies coordinates whenever a
                // location exists.
                if(address != null){
                    strLatitude = location.getLat();
                    strLontitude = location.getLng();
                }

            }

            listPraises = stateItem.getPraises();
            // The stored praise count is the count the item reports, not the size of the praise
            // list, because the list may hold only part of the praises.
            numberOfPraises = stateItem.getNumberOfPraises();

            listPics = stateItem.getPictures();
            numOfPhotos = listPics.size();

            listComments = stateItem.getDynamicComments();
            // Like the praise count, the comment count comes from the item and can be larger than
            // the comment list it carries.
            numOfComments =  stateItem.getNumberOfComments();

            if(listComments != null){
                // At most the reported count of comments is stored. For example, with a reported
                // count of 5 and a list of 3, all 3 are written; with a count of 2 and a list of
                // 3, only the first 2 are written. addComment skips any (did, cid) pair that is
                // already present.
                for(int i = 0; i < Math.min(numOfComments, listComments.size());i ++){
                    addComment(listComments.get(i));
                }
            }

            // check if this item is already in the DB.
            if(!searchItemInDB(uid, itemDid, isTopic)){
                LogX.d(TAG, "addDynamicStateItem---->Add to DB and cached list!!!!");

                if(listPraises != null){
                    for(int i = 0; i < listPraises.size();i ++){
                        // addPraise ignores a praise whose praiser uid is already recorded for
                        // this did, and one with a null praise id.
                        addPraise(listPraises.get(i), itemDid);
                    }
                }


                for(int i = 0 ; i < numOfPhotos;i ++){
                    // Photo positions are 1-based: the first picture gets picid 1. searchPhotoInDB
                    // and updateDynamicStateItemsPhoto address photos by this same position, so
                    // the offset must stay consistent.
                    addDynamicStateItemsPhoto(itemDid, listPics.get(i), i + 1, isTopic);
                }
            }else{
                // The existing row keeps its old counts. Only comments were merged above;
                // refreshing the counters is done by updateCommentAndPraise.
                LogX.w(TAG, "addDynamicStateItem---->Find this item in cached list, ignore it!!!!");
                return flag;
            }

        }
        // insert to db.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("did", itemDid);
        values.put("jid", jid);
        values.put("name", nickName);
        values.put("time", createTime);
        values.put("content", content);
        values.put("lat", strLatitude);
        values.put("lon", strLontitude);
        values.put("province", provience);
        values.put("city", city);
        values.put("district", district);
        values.put("comment", numOfComments);
        values.put("praise", numberOfPraises);
        // Boolean flags are stored as integers 1 or 0, and selections elsewhere match them with
        // the strings "1" and "0".
        values.put("istopic", isTopic ? 1 : 0);
        values.put("isstranger", isStranger ? 1 : 0);
        values.put("ispraise", isPraise);
        // A single insert per call; the bulk path through addDynamicStateItems sends all new rows
        // in one batch instead.
        mContext.getContentResolver().insert(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, values);

        LogX.d(TAG, "addDynamicStateItem ---> Complete adding item!!!! ");
        flag = true;
        return flag;
    }

    /**
     * Removes every comment row for each given did, with no uid filter, as one batch with one
     * delete per did. An empty list sends an empty batch. A RemoteException or
     * OperationApplicationException is logged and otherwise ignored, so the caller cannot tell
     * whether the rows are gone.
     */
    private void deleteItemComments(List<String> dids) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int size = dids.size();
        for (int i = 0; i < size; i++) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(SNLocalIMDatabaseConfig.DynamicsComments.CONTENT_URI);
            builder.withSelection("did= ? ", new String[] {
                dids.get(i)
            });
            ops.add(builder.build());
        }
        try {
            SnApp.getAppContext().getContentResolver()
                    .applyBatch("com.cn.saas.localim.provider", ops);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * Deletes photo rows by did, but only those whose istopic matches, so a topic post's photos
     * survive a feed cleanup of the same did and the other way round.
     */
    private void deleteItemPhotos(List<String> dids, int isTopic) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int size = dids.size();
        for (int i = 0; i < size; i++) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(SNLocalIMDatabaseConfig.DynamicsPhotos.CONTENT_URI);
            builder.withSelection("did= ? and istopic = ? ", new String[] {
                    dids.get(i), String.valueOf(isTopic)
            });
            ops.add(builder.build());
        }
        try {
            SnApp.getAppContext().getContentResolver()
                    .applyBatch("com.cn.saas.localim.provider", ops);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * Praise rows are keyed by did alone, so this clears a did's praises whether the post was
     * stored as topic or feed.
     */
    private void deleteItemPraises(List<String> dids) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int size = dids.size();
        for (int i = 0; i < size; i++) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(SNLocalIMDatabaseConfig.DynamicsPraises.CONTENT_URI);
            builder.withSelection("did= ? ", new String[] {
                dids.get(i)
            });
            ops.add(builder.build());
        }
        try {
            SnApp.getAppContext().getContentResolver()
                    .applyBatch("com.cn.saas.localim.provider", ops);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * Only rows that belong to the current user and have the given istopic value are removed. A
     * post with the same did stored for another uid or with the other flag stays.
     */
    private void deleteItems(List<String> dids, int isTopic) {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int size = dids.size();
        for (int i = 0; i < size; i++) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI);
            builder.withSelection("did= ? and uid = ? and istopic = ? ", new String[] {
                    dids.get(i), String.valueOf(uid), String.valueOf(isTopic)
            });
            ops.add(builder.build());
        }
        try {
            SnApp.getAppContext().getContentResolver()
                    .applyBatch("com.cn.saas.localim.provider", ops);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * Deletes the local image files of each post, then its photo rows. File paths are read from
     * the photo rows, so this step must come before the rows are deleted, which is why the row
     * delete is the last call. getPhotos returns at most nine photos per post, so at most nine
     * photos' files are removed per did.
     */
    private void deletePhotoFiles(List<String> dids, int isTopic) {
        try {
            for (int i = 0; i < dids.size(); i++) {
                LogX.d("DELETE", "did:" + dids.get(i));
                // The photo rows are read with the feed flag (istopic 0) whatever isTopic is,
                // while the row delete at the end uses isTopic.
                List<DynamicStatePic> listPics = getPhotos(dids.get(i), false);
                if (listPics != null && !listPics.isEmpty()) {
                    for (int j = 0; j < listPics.size(); j++) {
                        String thumbnailPath = listPics.get(j).getThumbnail();
                        String originalPath = listPics.get(j).getOriginal();
                        LogX.d("DELETE", "did:" + dids.get(i) + ", delete thumbnailPath:" + thumbnailPath + ", delete orignalPath:" + originalPath);
                        if (thumbnailPath != null) {
                            File file = new File(thumbnailPath);
                            // Paths that no longer exist or that name a directory are skipped and
                            // only logged. The boolean result of delete is not checked.
                            if (file.isFile() && file.exists()) {
                                LogX.d("DELETE", " thumbnailPath successed!!!");
                                file.delete();
                            } else {
                                LogX.d("DELETE", "thumbnailPath failed!!!");
                            }
                        }
                        if (originalPath != null) {
                            File file = new File(originalPath);
                            if (file.isFile() && file.exists()) {
                                LogX.d("DELETE", "orignalPath successed!!!");
                                file.delete();
                            } else {
                                LogX.d("DELETE", "orignalPath failed!!!");
                            }
                        }
                    }
                } else {
                    LogX.d("DELETE", "did:" + dids.get(i) + ", pics don't exist!!");
                }
            }
        } catch (Exception e) {
            LogX.e(TAG, "" + e.getMessage());
        }
        // Outside the try block, so the photo rows are removed even when deleting a file threw.
        deleteItemPhotos(dids, isTopic);
    }

    /**
     * Builds the row for a new post so addDynamicStateItems can insert it in a batch, and returns
     * null for a null item, a missing user or an empty id; insertItems skips null entries. It has
     * no existence check of its own, but it does write side rows immediately: comments (only if
     * the reported comment count is above zero), praises and photos. The per-row duplicate checks
     * in addComment, addPraise and addDynamicStateItemsPhoto keep those writes from duplicating.
     */
    private ContentValues getContentValues(DynamicStateItem stateItem, boolean isTopic, boolean isStranger) {
        ContentValues values = null;
        String nickName = null;
        String jid = null;
        String createTime = null;
        String content = null;
        String provience = null;
        String city = null;
        String district = null;
        String strLatitude = null;
        String strLontitude = null;
        List<PraiseEntity> listPraises = null;
        List<DynamicStatePic> listPics = null;
        List<CommentEntity> listComments = null;
        String itemDid = null;
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();

        int numOfComments = 0;
        int numOfPhotos = 0;
        int numberOfPraises = 0;
        int isPraise = 0;
        int commentNum = 0;
        if(stateItem == null || uid == 0){
            LogX.w(TAG, "addDynamicStateItem---->input wrong parameters!!!!");
            return values;
        }else{
            itemDid = stateItem.getDynamicStateItemId();
            if(itemDid == null || itemDid.length() == 0){
                // error
                LogX.w(TAG, "addDynamicStateItem---->input wrong parameters!!!!");
                return values;
            }
            nickName = stateItem.getPublisherNickname();
            jid = stateItem.getPublisherUId();
            createTime = stateItem.getCreateTime();
            content = stateItem.getContent();

            DynamicStateLocation location = stateItem.getLocation();
            isPraise = stateItem.getIsPraise();

            if(location != null){
                provience = location.getProvience();
                city = location.getCity();
                district = location.getDistrict();
                // Unlike addDynamicStateItem, the coordinates are copied whenever a location
                // exists, whether or not it has an address.
                strLatitude = location.getLat();
                strLontitude = location.getLng();
            }

            listPraises = stateItem.getPraises();
            listComments = stateItem.getDynamicComments();
            numberOfPraises = stateItem.getNumberOfPraises();
            numOfComments = stateItem.getNumberOfComments();

            listPics = stateItem.getPictures();
            if(listPics != null){
                numOfPhotos = listPics.size();
            }

            // Holds the same value as numOfComments; this is the one written to the "comment"
            // column.
            commentNum = stateItem.getNumberOfComments();
            // When the reported count is above zero, every comment in the list is written, not
            // just the first count entries as in addDynamicStateItem.
            if(numOfComments > 0 && listComments != null){
                for(int i = 0; i < listComments.size();i ++){
                    addComment(listComments.get(i));
                }
            }
            LogX.d(TAG, "addDynamicStateItem---->Add to DB and cached list!!!!");
            if(listPraises != null){
                for(int i = 0; i < listPraises.size();i ++){
                    addPraise(listPraises.get(i), itemDid);
                }
            }
            // Positions start at 1, matching the picid scheme used by addDynamicStateItem.
            for(int i = 0 ; i < numOfPhotos;i ++){
                addDynamicStateItemsPhoto(itemDid, listPics.get(i), i + 1, isTopic);
            }
        }
        // 补全jid，仅用于判断是否陌生人
        String fullJid = jid;
        // A bare user id without "@" is completed through Utils.completeJid for the friend and
        // self checks below. The "jid" column still receives the value as it came in.
        if (!jid.contains("@")) {
            fullJid = Utils.completeJid(jid);
        }
        // The stranger flag is checked again only when the caller passed true. It stays true only
        // if the publisher is neither a friend nor the current user. For example, a caller passes
        // true for a post by a friend and the stored flag becomes 0. A caller passing false gets 0
        // without any friend lookup.
        isStranger = isStranger ? !(FriendUtils.isAlreadyFriend(fullJid)// 是否好友
                        || UserUtils.currentUserJID().equals(fullJid)
        ) : isStranger;
        values = new ContentValues();
        values.put("uid", uid);
        values.put("did", itemDid);
        values.put("jid", jid);
        values.put("name", nickName);
        values.put("time", createTime);
        values.put("content", content);
        values.put("lat", strLatitude);
        values.put("lon", strLontitude);
        values.put("province", provience);
        values.put("city", city);
        values.put("district", district);
        values.put("comment", commentNum);
        values.put("praise", numberOfPraises);
        values.put("istopic", isTopic ? 1 : 0);
        values.put("isstranger", isStranger ? 1 : 0);
        values.put("ispraise", isPraise);
        LogX.d(TAG, "addDynamicStateItem ---> Complete adding item!!!! ");
        return values;
    }

    /**
     * static method to get an object of this class.
     *
     * @param context
     *            the context
     * @return OperationDynamicState an object of this class
     */
    public static OperationDynamicState getInstance(Context context) {
        // The first call creates the instance; later calls return the same object and ignore their
        // context argument.
        if (mOperationDynamicState == null) {
            mOperationDynamicState = new OperationDynamicState(context);
        }
        return mOperationDynamicState;
    }

    /**
     * Inserts all non-null rows as one batch. Null slots mark items that were already stored or
     * were rejected by getContentValues. A failing batch is logged and its rows are not written.
     */
    private static void insertItems(ContentValues[] values) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = NUMBER_0, length = values.length; i < length; i++) {
            if(values[i] == null) {
                continue;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI);
            builder.withValues(values[i]);
            ops.add(builder.build());
        }
        try {
            SnApp.getAppContext().getContentResolver()
                    .applyBatch("com.cn.saas.localim.provider", ops);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * Returns true when a comment with this post did and comment cid exists. A null cursor makes
     * getCount throw inside the try, and the method then returns false.
     */
    private boolean searchCommentInDB(String itemDid, String commentDid) {
        boolean flag = false;
        Cursor cur = SnApp.getAppContext().getContentResolver().query(SNLocalIMDatabaseConfig.DynamicsComments.CONTENT_URI, QUERY_COMMENTS_PROJECTION,
                "did = ? and cid = ?", new String[] {
                        itemDid, commentDid
                }, null);
        try {
            if (cur.getCount() > NUMBER_0) {
                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "searchCommentInDB error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return flag;
    }

    /**
     * Reports whether the current user already has this post with the given topic flag. The add
     * paths use it to decide between inserting a new row and updating an existing one.
     */
    private boolean searchItemInDB(int uid, String dynamicStateDid, boolean isTopic) {
        boolean flag = false;
        Cursor cur = null;
        cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "uid = ? and did = ?  and istopic = ? ",
                        new String[] { String.valueOf(uid), dynamicStateDid, isTopic ? String.valueOf(1) : String.valueOf(0) }, null);
        try {
            // moveToFirst is false for an empty result, which is the "not stored" case.
            if (cur != null && cur.moveToFirst() ) {
                // alread in db
                String user = cur.getString(NUMBER_2);
                LogX.d(TAG, "in DB---===================> uid:" + user + ",did:"
                        + dynamicStateDid+ ",jid" + cur.getString(NUMBER_1)
                        + ",name" + user);
                flag = true;
            } else {
                // not in db
                flag = false;
                LogX.w(TAG, "not in DB---> uid():" + uid + ",did:" + dynamicStateDid);
            }
        } catch (Exception e) {
            LogX.e(TAG, "searchItemInDB error : " + e.toString());
            // A failed query counts as "already stored", so callers skip the insert rather than
            // risk a duplicate.
            flag = true;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return flag;
    }

    /**
     * Notifications are deduplicated per user by notification id.
     */
    private boolean searchNotificationInDB(int uid, String notificationID) {
        boolean flag = false;
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Notifications.CONTENT_URI, QUERY_NOTIFICATIONS_PROJECTION,
                        "uid = ? and nid = ? ", new String[] { String.valueOf(uid), notificationID }, null);
        try {
            if (cur.getCount() > NUMBER_0) {
                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "searchNotificationInDB error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return flag;
    }

    /**
     * Matches on the 1-based picture position as well as did and topic flag, so each slot of a
     * post is checked on its own.
     */
    private boolean searchPhotoInDB(String did, int picID, boolean isTopic) {
        boolean flag = false;
        Cursor cur = SnApp.getAppContext().getContentResolver().query(SNLocalIMDatabaseConfig.DynamicsPhotos.CONTENT_URI, QUERY_DYNAMIC_STATE_PHOTOS_PROJECTION,
                "did = ? and picid = ? and istopic = ? ", new String[] { did, String.valueOf(picID), isTopic ? "1" : "0"}, null);
        // 当面对要查询的数据在数据库中没有提前判断的相关方法时，可以以此去尝试
        try {
            if (cur.getCount() > NUMBER_0) {
                flag = true;
                LogX.d(TAG, "picture in DB---> did:" + did + ", position:" + picID);
            } else {
                flag = false;
                LogX.w(TAG, "picture not in DB---> did:" + did + ", position:" + picID);
            }
        } catch (Exception e) {
            LogX.e(TAG, "searchPhotoInDB error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return flag;
    }

    private boolean searchPraiseInDB(String itemDid, String praiseJID) {
        boolean flag = false;
        // A null did or praiser uid returns false without querying, so addPraise goes on to insert
        // when the praise id is present.
        if (itemDid == null || praiseJID == null) {
            return flag;
        }
        Cursor cur = SnApp.getAppContext().getContentResolver().query(SNLocalIMDatabaseConfig.DynamicsPraises.CONTENT_URI, QUERY_DYNAMIC_STATE_PRAISES_PROJECTION,
                "did = ? and praise_uid = ? ", new String[] { itemDid, praiseJID }, null);
        try {
            if (cur.getCount() > NUMBER_0) {
                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "searchItemInDB error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return flag;
    }

    /**
     * values and dids are parallel arrays; index i updates the post dids[i] with values[i], and a
     * null entry skips that post. The selection has no istopic term, so both the topic and the
     * feed copy of a did are updated.
     */
    private void updateNumbers(ContentValues[] values, String[] dids) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int length = values.length;
        int uid = OperationUser.getOperationUserInstance(mContext)
                .getCurrentUserId();

        for (int i = NUMBER_0; i < length; i++) {
            if(values[i] == null) {
                continue;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI);
            builder.withSelection("uid = ? and did = ? ",
                    new String[] {
                            String.valueOf(uid), dids[i] });
            builder.withValues(values[i]);
            ops.add(builder.build());
        }
        try {
            SnApp.getAppContext().getContentResolver()
                    .applyBatch("com.cn.saas.localim.provider", ops);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * add comment information.
     *
     * @param commentEntity
     *            the comment entity
     * @return true, if successful
     */
    public boolean addComment(CommentEntity commentEntity) {
        boolean flag = false;
        LogX.d(TAG, "addComment---->begin!!!!");
        if (commentEntity == null) {
            LogX.d(TAG, "addComment---->input wrong parameters!!!!");
            return flag;
        }
        String did = commentEntity.getStatusId();
        String commentDid = commentEntity.getCommentId();
        String uid = commentEntity.getUid();
        String nickName = commentEntity.getNick();

        String recipientUID = commentEntity.getReplyCmtId();
        String recipientJID = commentEntity.getReplyCmtUid();
        String recipientName = commentEntity.getReplyCmtNick();

        String createTime = commentEntity.getCreateTime();
        String content = commentEntity.getContent();
        int deleteFlag = commentEntity.getDeleteFlag();
        // The entity's rn value is stored as relative_position and comes back as the last
        // constructor argument in getAllComments.
        int relativePosition = commentEntity.getRn();
        if (searchCommentInDB(did, commentDid)) {
            LogX.w(TAG, "addComment---->it is already in cached list!!!!");
            return flag;
        } else {
            ContentValues values = new ContentValues();
            values.put("cid", commentDid);
            values.put("did", did);
            values.put("uid", uid);
            values.put("nick_name", nickName);

            values.put("reply_cmt_id", recipientUID);
            values.put("reply_uid", recipientJID);
            values.put("reply_nick_name", recipientName);

            values.put("comment", content);
            values.put("create_time", createTime);
            values.put("delete_flag", deleteFlag);
            values.put("relative_position", relativePosition);

            mContext.getContentResolver().insert(SNLocalIMDatabaseConfig.DynamicsComments.CONTENT_URI, values);
            LogX.d(TAG, "addComment ---> Complete!!!! ");
            flag = true;
        }
        return flag;
    }

    /**
     * The public entry point for feed posts; the topic flag is fixed to false.
     */
    public boolean addDynamicStateItem(DynamicStateItem stateItem, boolean isStranger) {
        return addDynamicStateItem(stateItem, false, isStranger);
    }

    /**
     * Merges a page of posts. Posts already stored get new comments and praises and fresh counters
     * through updateCommentAndPraise. New posts are turned into rows and inserted together by one
     * insertItems call at the end. The values array matches the list by index, so stored or null
     * items leave null slots. For example, with three items where the second is already stored,
     * the array is [row, null, row] and two rows are inserted. Always returns true.
     */
    public boolean addDynamicStateItems(List<DynamicStateItem> listOfItems, boolean isTopic, boolean isStranger) {
        // The uid here comes from UserUtils.currentUserID, while getContentValues and the other
        // methods read it from OperationUser.
        int uid = UserUtils.currentUserID();
        ContentValues[] values = new ContentValues[listOfItems.size()];
        for (int i = 0; i < listOfItems.size(); i++) {
            DynamicStateItem stateItem = listOfItems.get(i);
            if (stateItem != null) {
                String itemDid = stateItem.getDynamicStateItemId();
                if (searchItemInDB(uid, itemDid, isTopic)) {
                    // 动态已经在在数据库，需要更新一下这个动态下的评论和点赞数据
                    LogX.w(TAG, "addDynamicStateItem---->Find this item in cached list, ignore it!!!!");
                    LogX.d(TAG, "already in DB---===================> uid:" + uid + ",did:"
                            + itemDid+ ",jid");
                    updateCommentAndPraise(stateItem);
                } else {
                    // 在数据库中没有找到这个动态，需要插入
                    LogX.d(TAG, "在数据库中没有找到这个动态，需要插入:" + uid
                            + ",did:" + itemDid+ ",jid");
                    ContentValues itemValues = getContentValues(stateItem, isTopic, isStranger);
                    values[i] = itemValues;
                }
            }
        }
        insertItems(values);
        return true;
    }

    /**
     * Inserts one photo at a 1-based position. It returns false for an empty post id or when the
     * did, position and topic flag already have a row, and returns true after inserting. pic is
     * read without a null check.
     */
    public boolean addDynamicStateItemsPhoto(String dynamicStateItemId, DynamicStatePic pic, int positionWillAdd, boolean isTopic) {
        boolean flag = false;
        if (TextUtils.isEmpty(dynamicStateItemId)) {
            // error
            LogX.w(TAG, "addDynamicStateItemsPhoto---->input wrong parameters!!!!");
            return flag;
        } else {
            if (searchPhotoInDB(dynamicStateItemId, positionWillAdd, isTopic)) {
                // 已经找到动态下对应的图片信息，可以直接退出
                LogX.w(TAG, "addDynamicStateItem---->Find this item in cached list, ignore it!!!!");
                return flag;
            }
        }
        ContentValues values = new ContentValues();
        values.put("did", dynamicStateItemId);
        values.put("picid", positionWillAdd);
        values.put("local_photo_path", pic.getOriginal());
        values.put("remote_photo_path", pic.getOriginalUrl());
        values.put("local_thumbnail_photo_path", pic.getThumbnail());
        values.put("remote_thumbnail_photo_path", pic.getThumbnailUrl());
        values.put("pic_size", pic.getPicSize());
        values.put("istopic", isTopic ? 1 : 0);
        mContext.getContentResolver().insert(SNLocalIMDatabaseConfig.DynamicsPhotos.CONTENT_URI, values);
        LogX.d(TAG, "addDynamicStateItemsPhoto() ---> Complete adding photo!!!! ");
        flag = true;
        return flag;
    }

    /**
     * Inserts a notification for the current user unless one with the same nid is already stored
     * for that user. The local_picture and user_photo columns are left unset here; local_picture
     * is filled later by updateNotificationLocalPicture.
     */
    public boolean addNotification(NotificationEntity notificationEntity) {
        boolean flag = false;

        if (notificationEntity == null) {
            LogX.w(TAG, "addNotification---->input wrong parameters!!!!");
            return flag;
        }

        int uid = OperationUser.getOperationUserInstance(mContext)
                .getCurrentUserId();
        String did = notificationEntity.getStatusId();
        String nid = notificationEntity.getNotificationId();
        int notificationType = notificationEntity.getType();

        String receiverUID = notificationEntity.getReceiverUID();
        String receiverName = notificationEntity.getReceiverName();

        String senderUID = notificationEntity.getSenderUID();
        String senderName = notificationEntity.getSenderName();

        String content = notificationEntity.getContent();
        String createTime = notificationEntity.getCreateTime();

        String originalUrl = notificationEntity.getOriginalUrl();

        if (searchNotificationInDB(uid, nid)) {
            LogX.w(TAG, "addNotification---->find this item in cached list, ignore it!!!!");
            return flag;
        }
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("create_time", createTime);
        values.put("did", did);
        values.put("nid", nid);

        values.put("rname", receiverName);
        values.put("ruid", receiverUID);
        values.put("sname", senderName);
        values.put("suid", senderUID);
        values.put("type", notificationType);
        values.put("uid", uid);

        values.put("picture", originalUrl);
        mContext.getContentResolver().insert(SNLocalIMDatabaseConfig.Notifications.CONTENT_URI, values);
        LogX.d(TAG, "addNotification ---> Complete adding item!!!! ");
        flag = true;
        return flag;
    }

    /**
     * Returns true only when a praise row was inserted. A praise by a uid already recorded on this
     * did is skipped, and so is one without a praise id, which deletePraiseByPID would need to
     * remove it.
     */
    public boolean addPraise(PraiseEntity entity, String dynamicStateItemId) {
        boolean flag = false;
        if (searchPraiseInDB(dynamicStateItemId, entity.getPraiseUid())) {
            LogX.w(TAG, "addPraise---->Find this item in cached list, ignore it!!!!");
            return flag;
        } else {
            if (entity.getPraiseId() != null) {
                ContentValues values = new ContentValues();
                values.put("did", dynamicStateItemId);
                values.put("praise_id", entity.getPraiseId());
                values.put("praise_nickname", entity.getPraiseNickName());
                values.put("praise_uid", entity.getPraiseUid());
                mContext.getContentResolver().insert(SNLocalIMDatabaseConfig.DynamicsPraises.CONTENT_URI, values);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The public entry point for topic posts: the same logic as the feed version with istopic
     * stored as 1.
     */
    public boolean addTopicItem(DynamicStateItem stateItem, boolean isStranger) {
        return addDynamicStateItem(stateItem, true, isStranger);
    }

    /**
     * Clears the whole notification table with no uid filter, so every user's notifications go.
     */
    public void deleteAllNotifications() {
        try {
            ContentResolver cr = mContext.getContentResolver();
            if (cr != null) {
                cr.delete(SNLocalIMDatabaseConfig.Notifications.CONTENT_URI, null, null);
            }
        } catch (Exception ex) {
            LogX.e(TAG, ex.toString());
        }
    }

    /**
     * delete comment information.
     *
     * @param commentEntity
     *            the comment entity
     * @return true, if successful
     */
    public boolean deleteComment(CommentEntity commentEntity) {
        LogX.w(TAG, "deleteComment---->begin!!!!");
        boolean flag = false;
        if (commentEntity == null) {
            LogX.w(TAG, "deleteComment---->input wrong parameters!!!!");
            return flag;
        }
        String did = commentEntity.getStatusId();
        String commentDid = commentEntity.getCommentId();
        if (did != null && commentDid != null) {
            ContentResolver cr = mContext.getContentResolver();
            StringBuffer where = new StringBuffer();
            where.append("did").append(" = ? and ")
                    .append("cid").append(" = ? ");
            try {
                int count = cr.delete(SNLocalIMDatabaseConfig.DynamicsComments.CONTENT_URI, where.toString(),
                        new String[] {
                                did, commentDid
                        });
                if (count == -1) {
                    LogX.w(TAG, "deleteComment ---> Error, when delete data in DB!!!! ");
                } else {
                    LogX.w(TAG, "deleteComment---->end!!!!");
                    flag = true;
                }
            } catch (Exception e) {
                LogX.e(TAG, "deleteComment error : " + e.toString());
            }
        } else {
            // error
            LogX.w(TAG, "deleteComment---->input wrong parameters!!!!");
        }
        return flag;
    }

    /**
     * Removes the current user's post rows with this did, whichever their topic flag. Its photo,
     * praise and comment rows and files are left; deleteSomeItems is the path that clears those
     * too.
     */
    public boolean deleteDynamicStateItemByDID(String dynamicStateItemId) {
        boolean flag = false;
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        try {
            ContentResolver cr = mContext.getContentResolver();
            StringBuffer where = new StringBuffer();
            where.append("uid").append(" = ? and ")
                    .append("did").append(" = ? ");
            int count = cr.delete(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, where.toString(), new String[] {
                    String.valueOf(uid), dynamicStateItemId
            });
            if (count == -1) {
                LogX.w(TAG, "deleteDynamicStateItemByDID ---> Error, when delete data in DB!!!! ");
            } else {
                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "deleteDynamicStateItemByDID error : " + e.toString());
        }
        return flag;
    }

    /**
     * Removes only the current user's feed posts (istopic 0) published by the given jid. The jid
     * must be in the same form as the stored "jid" column.
     */
    public boolean deleteDynamicStateItemsByJID(String jid) {
        boolean flag = false;
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        try {
            ContentResolver cr = mContext.getContentResolver();
            StringBuffer where = new StringBuffer();
            where.append("uid").append(" = ? and ")
                    .append("istopic").append(" = ? and ")
                    .append("jid").append(" = ? ");
            int count = cr.delete(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, where.toString(), new String[] {
                    String.valueOf(uid), String.valueOf(0), jid
            });
            if (count == -1) {
                LogX.w(TAG, "deleteDynamicStateItemsByJID ---> Error, when delete data in DB!!!! ");
            } else {
                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "deleteDynamicStateItemsByJID error : " + e.toString());
        }
        return flag;
    }

    /**
     * Praise ids are matched alone, without did or uid.
     */
    public boolean deletePraiseByPID(String praiseID) {
        boolean flag = false;

        try {
            ContentResolver cr = mContext.getContentResolver();
            StringBuffer where = new StringBuffer();
            where.append("praise_id").append(" = ?");
            int count = cr.delete(SNLocalIMDatabaseConfig.DynamicsPraises.CONTENT_URI, where.toString(), new String[] { praiseID });
            if (count == -1) {
                LogX.w(TAG, "deleteComment ---> Error, when delete data in DB!!!! ");
            } else {

                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "deleteComment error : " + e.toString());
        }
        return flag;
    }

    /**
     * Removes the praise a given user made on one post, matching the (did, praise_uid) key that
     * searchPraiseInDB uses to deduplicate.
     */
    public boolean deletePraiseByUID(String dynamicStateItemId, String uid) {
        boolean flag = false;
        try {
            ContentResolver cr = mContext.getContentResolver();
            StringBuffer where = new StringBuffer();
            where.append("did").append(" = ? and ")
                    .append("praise_uid").append(" = ? ");
            int count = cr.delete(SNLocalIMDatabaseConfig.DynamicsPraises.CONTENT_URI, where.toString(),
                    new String[] {
                            dynamicStateItemId, uid
                    });
            if (count == -1) {
                LogX.w(TAG, "deleteComment ---> Error, when delete data in DB!!!! ");
            } else {
                flag = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "deleteComment error : " + e.toString());
        }
        return flag;
    }

    /**
     * Cleans up a list of posts in a fixed order. deletePhotoFiles both removes the files and then
     * the photo rows, and it needs the photo rows still present to find the file paths. Each step
     * is its own batch, so a failure in one leaves the others done.
     */
    public void deleteSomeItems(List<String> dids, int isTopic) {
        // 删除朋友圈数据库中的状态信息
        deleteItems(dids, isTopic);
        // 删除状态中的与之相关的照片文件
        deletePhotoFiles(dids, isTopic);
        // 删除状态中的点赞数据
        deleteItemPraises(dids);
        // 删除状态中的评论数据
        deleteItemComments(dids);
    }

    /**
     * Returns null for an empty did, otherwise the post's comments sorted by the create_time
     * column, possibly empty. If reading fails partway, the comments read so far are returned.
     * Cursor indexes follow QUERY_COMMENTS_PROJECTION.
     */
    public List<CommentEntity> getAllComments(String dynamicStateItemDid) {
        if (TextUtils.isEmpty(dynamicStateItemDid)) {
            LogX.w(TAG, "getAllComments---->Input wrong parameters!!!!");
            return null;
        }
        LogX.d(TAG, "getAllComments---->Begin!!!!");
        List<CommentEntity> listOfEntities = new Vector<CommentEntity>();
        LogX.d(TAG, "getAllComments---->Read data from DB!!!!");
        Cursor cur = SnApp.getAppContext().getContentResolver().query(SNLocalIMDatabaseConfig.DynamicsComments.CONTENT_URI, QUERY_COMMENTS_PROJECTION, "did = ?", new String[] { String.valueOf(dynamicStateItemDid) }, "create_time");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    // did (dynamicStateItemDid is from outside)
                    String commentDID = cur.getString(NUMBER_0);
                    String uid = cur.getString(NUMBER_1);// String
                    String nickName = cur.getString(NUMBER_2); // String

                    String recipientJID = cur.getString(NUMBER_3);
                    String recipientName = cur.getString(NUMBER_4);

                    String createTime = cur.getString(NUMBER_5);
                    String comment = cur.getString(NUMBER_6);
                    int deleteFlag = cur.getInt(NUMBER_7);
                    int rn = cur.getInt(NUMBER_8);

                    String replyCmtId = cur.getString(NUMBER_9);
                    // The constructor takes the did first and the reply comment id second, in a
                    // different order from the projection, so a change to either side must keep
                    // these positions matched.
                    CommentEntity commentEntity = new CommentEntity(
                            dynamicStateItemDid, replyCmtId, uid, nickName, recipientJID,
                            recipientName, comment, createTime, commentDID,
                            deleteFlag,rn);
                    listOfEntities.add(commentEntity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.d(TAG, "getAllComments---->End!!!!");
        return listOfEntities;
    }

    /**
     * Builds the current user's main feed: feed posts (istopic 0) not flagged as strangers, sorted
     * by the time column. Each row starts three more queries for its photos, praises and comments,
     * so the cost grows with the number of posts.
     */
    public List<DynamicStateItem> getAllDynamicStateItems() {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        LogX.d(TAG, "getAllDynamicStateItems---->Begin!!!!");
        List<DynamicStateItem> listOfItems = new Vector<DynamicStateItem>();
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "uid = ? and istopic = ? and isstranger = ? ",
                        new String[] {
                                String.valueOf(uid), String.valueOf(0), String.valueOf(0)
                        },
                        "time");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    String did = cur.getString(NUMBER_0);
                    String jid = cur.getString(NUMBER_1);// String
                    String nickname = cur.getString(NUMBER_2); // String
                    String creatTime = cur.getString(NUMBER_3);
                    String content = cur.getString(NUMBER_4);

                    String province = cur.getString(NUMBER_5);
                    String city = cur.getString(NUMBER_6);
                    String district = cur.getString(NUMBER_7);
                    String altitude = cur.getString(NUMBER_8);
                    String lontitude = cur.getString(NUMBER_9);

                    // Index 11 (istopic) and 13 (isstranger) are skipped; the selection already
                    // fixes both.
                    int numberOfComment = cur.getInt(NUMBER_10);
                    int numberOfPraises = cur.getInt(NUMBER_12);
                    int isPraise = cur.getInt(NUMBER_14);

                    List<DynamicStatePic> photos = getPhotos(did, false);
                    List<PraiseEntity> praises = getPraises(did);
                    List<CommentEntity> comments = getAllComments(did);


                    // The lat column is passed first and lon second to match the
                    // DynamicStateLocation argument order; the local names "altitude" and
                    // "lontitude" hold those two values.
                    DynamicStateLocation location = new DynamicStateLocation(
                            altitude, lontitude, province, city, district);
                    DynamicStateItem entity = new DynamicStateItem(did, jid,
                            nickname, content, creatTime, numberOfComment,
                            location, photos, praises, comments, isPraise, numberOfPraises);
                    // The praise count already passed to the constructor is set again through the
                    // setter unless it is -1.
                    if (numberOfPraises != -1) {
                        entity.setNumberOfPraises(numberOfPraises);
                    }
                    listOfItems.add(entity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.d(TAG, "getAllDynamicStateItems---->End!!!!");
        return listOfItems;
    }

    /**
     * Returns the current user's notifications newest first by create_time. The two null
     * constructor arguments are fields not stored in the table.
     */
    public List<NotificationEntity> getAllNotifications() {
        LogX.w(TAG, "getAllNotifications---->begin!!!!");
        int uid = OperationUser.getOperationUserInstance(mContext)
                .getCurrentUserId();
        List<NotificationEntity> listOfEntities = new Vector<NotificationEntity>();
        Cursor cur = SnApp.getAppContext().getContentResolver()
                .query(SNLocalIMDatabaseConfig.Notifications.CONTENT_URI,
                        QUERY_NOTIFICATIONS_PROJECTION,
                        "uid = ?",
                        new String[] { String.valueOf(uid) }, "create_time DESC ");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    String content = cur.getString(NUMBER_0);
                    String createTime = cur.getString(NUMBER_1);
                    String did = cur.getString(NUMBER_2);
                    String nid = cur.getString(NUMBER_3);
                    String receiverName = cur.getString(NUMBER_4);
                    String receiverJID = cur.getString(NUMBER_5);
                    String senderName = cur.getString(NUMBER_6);
                    String senderJID = cur.getString(NUMBER_7);
                    int type = cur.getInt(NUMBER_8);
                    String localPhotoPath = cur.getString(NUMBER_9);
                    String remotePhotoPath = cur.getString(NUMBER_10);
                    String userPhoto = cur.getString(NUMBER_11);
                    NotificationEntity entity = new NotificationEntity(senderJID, senderName,
                            receiverJID, receiverName, content, null,
                            remotePhotoPath, createTime, type, null, did,
                            nid, localPhotoPath, userPhoto);
                    listOfEntities.add(entity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.w(TAG, "getAllNotifications---->end!!!!");
        return listOfEntities;
    }

    /**
     * Returns the praise count of the feed copy of a post as a string, or null when there is no
     * row. There is no uid filter, so if several users have the row, the one sorted first by time
     * is used.
     */
    public String getDynamicPraiseNumber(String dynamicStateItemId) {
        String number = null;
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "did = ? and istopic = ? ",
                        new String[] {
                                dynamicStateItemId, String.valueOf(0)
                        },
                        "time");

        if (cur != null && cur.moveToFirst()) {
            number = cur.getString(NUMBER_12);
        }

        cur.close();
        return number;
    }

    /**
     * Loads one post with its photos, praises and comments, or null when none matches. There is no
     * uid filter, and when several rows match, the loop keeps overwriting entity, so the row
     * sorted last by time wins.
     */
    public DynamicStateItem getDynamicStateItemByDid(String did, boolean isTopic) {
        LogX.d(TAG, "getDynamicStateItemByDid---->Begin!!!!");
        DynamicStateItem entity = null;
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "did = ? and istopic = ? ",
                        new String[] { did, isTopic ? String.valueOf(1) : String.valueOf(0)},
                        "time");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    String dynamicStateItemDid = cur.getString(NUMBER_0);
                    String jid = cur.getString(NUMBER_1);// String
                    String nickname = cur.getString(NUMBER_2); // String
                    String creatTime = cur.getString(NUMBER_3);
                    String content = cur.getString(NUMBER_4);

                    String province = cur.getString(NUMBER_5);
                    String city = cur.getString(NUMBER_6);
                    String district = cur.getString(NUMBER_7);
                    String altitude = cur.getString(NUMBER_8);
                    String lontitude = cur.getString(NUMBER_9);

                    int numberOfComment = cur.getInt(NUMBER_10);
                    int numberOfPraises = cur.getInt(NUMBER_12);
                    int isPraise = cur.getInt(NUMBER_14);

                    // Photos are loaded with the caller's topic flag, so a topic post's photos
                    // come from its own rows.
                    List<DynamicStatePic> photos = getPhotos(dynamicStateItemDid, isTopic);
                    List<PraiseEntity> praises = getPraises(dynamicStateItemDid);
                    List<CommentEntity> comments = getAllComments(dynamicStateItemDid);

                    DynamicStateLocation location = new DynamicStateLocation(
                            altitude, lontitude, province, city, district);
                    entity = new DynamicStateItem(dynamicStateItemDid, jid,
                            nickname, content, creatTime, numberOfComment,
                            location, photos, praises, comments, isPraise, numberOfPraises);
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.d(TAG, "getDynamicStateItemByDid---->End!!!!");
        return entity;
    }

    /**
     * Loads every feed post by one publisher for the current user, sorted by time. It has no
     * isstranger filter, so a stranger's posts are included here while getAllDynamicStateItems
     * leaves them out.
     */
    public List<DynamicStateItem> getDynamicStateItemsByJID(String jid) {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        LogX.d(TAG, "getDynamicStateItemsByJID---->Begin!!!!");
        List<DynamicStateItem> listOfItems = new Vector<DynamicStateItem>();
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "uid = ? and jid = ?  and istopic = ? ",
                        new String[] {
                                String.valueOf(uid), jid, String.valueOf(0)
                        },
                        "time");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    String did = cur.getString(NUMBER_0);
                    String userJId = cur.getString(NUMBER_1);// String
                    String nickname = cur.getString(NUMBER_2); // String
                    String creatTime = cur.getString(NUMBER_3);
                    String content = cur.getString(NUMBER_4);

                    String province = cur.getString(NUMBER_5);
                    String city = cur.getString(NUMBER_6);
                    String district = cur.getString(NUMBER_7);
                    String altitude = cur.getString(NUMBER_8);
                    String lontitude = cur.getString(NUMBER_9);

                    int numberOfComment = cur.getInt(NUMBER_10);
                    int numberOfPraises = cur.getInt(NUMBER_12);
                    int isPraise = cur.getInt(NUMBER_14);

                    List<DynamicStatePic> photos = getPhotos(did, false);
                    List<CommentEntity> comments = getAllComments(did);
                    List<PraiseEntity> praises = getPraises(did);
                    DynamicStateLocation location = new DynamicStateLocation(
                            altitude, lontitude, province, city, district);
                    DynamicStateItem entity = new DynamicStateItem(did, userJId,
                            nickname, content, creatTime, numberOfComment,
                            location, photos, praises, comments, isPraise, numberOfPraises);

                    listOfItems.add(entity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.d(TAG, "getAllDynamicStateItems---->End!!!!");
        return listOfItems;
    }

    /**
     * Finds the current user's topic posts whose content contains the topic marker. For a topic id
     * of 42 the LIKE pattern is "%#|42}}%", which matches that sequence anywhere in the text.
     * Wildcard characters inside topicID are not escaped and would take part in the match.
     */
    public List<DynamicStateItem> getDynamicStateItemsByTopicID(String topicID) {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        LogX.d(TAG, "getDynamicStateItemsByTopicID---->begin!!!!");
        List<DynamicStateItem> listOfItems = new Vector<DynamicStateItem>();
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "uid = ? and content like ? and istopic = ? ",
                        new String[] {
                                String.valueOf(uid), "%#|" + topicID + "}}%", String.valueOf(1)
                        },
                        "time");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    String did = cur.getString(NUMBER_0);
                    String userJId = cur.getString(NUMBER_1);// String
                    String nickname = cur.getString(NUMBER_2); // String
                    String creatTime = cur.getString(NUMBER_3);
                    String content = cur.getString(NUMBER_4);

                    String province = cur.getString(NUMBER_5);
                    String city = cur.getString(NUMBER_6);
                    String district = cur.getString(NUMBER_7);
                    String altitude = cur.getString(NUMBER_8);
                    String lontitude = cur.getString(NUMBER_9);

                    int numberOfComment = cur.getInt(NUMBER_10);
                    int numberOfPraises = cur.getInt(NUMBER_12);
                    int isPraise = cur.getInt(NUMBER_14);
                    // Topic posts store their photos with istopic 1, so the photo lookup passes
                    // true.
                    List<DynamicStatePic> photos = getPhotos(did, true);
                    List<PraiseEntity> praises = getPraises(did);
                    List<CommentEntity> comments = getAllComments(did);
                    DynamicStateLocation location = new DynamicStateLocation(
                            altitude, lontitude, province, city, district);
                    DynamicStateItem entity = new DynamicStateItem(did, userJId,
                            nickname, content, creatTime, numberOfComment,
                            location, photos, praises, comments, isPraise, numberOfPraises);
                    listOfItems.add(entity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.d(TAG, "getDynamicStateItemsByTopicID---->end!!!!");
        return listOfItems;
    }

    /**
     * Returns null for an empty id, otherwise up to nine photos of the post with the given topic
     * flag, in the provider's default order since no sort is given. The picid column is not read,
     * so a caller cannot recover a photo's position from the result.
     */
    public List<DynamicStatePic> getPhotos(String dynamicStateItemId, boolean isTopic) {
        if (dynamicStateItemId == null || dynamicStateItemId.length() == 0) {
            LogX.w(TAG, "getPhotos---->input wrong parameters!!!!");
            return null;
        }
        List<DynamicStatePic> listOfPics = new Vector<DynamicStatePic>();
        Cursor cur = SnApp.getAppContext().getContentResolver().query(SNLocalIMDatabaseConfig.DynamicsPhotos.CONTENT_URI, QUERY_DYNAMIC_STATE_PHOTOS_PROJECTION,
                "did = ? and istopic = ? ", new String[] { dynamicStateItemId, isTopic ? "1" : "0" }, null);
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    // The check runs before a row is read, so the tenth row ends the loop and
                    // extra rows never reach the list.
                    if (listOfPics.size() >= 9) {
                        LogX.w(TAG, "getPhotosOfItem----> more than 9, break!!");
                        break;
                    }
                    String LocalPhotoPath = cur.getString(NUMBER_0);
                    String remotePhotoPath = cur.getString(NUMBER_1);
                    String localThumbnailPhotoPath = cur.getString(NUMBER_2);
                    String remoteThumbnailPhotoPath = cur.getString(NUMBER_3);
                    // pic_size is read as a string, whatever type addDynamicStateItemsPhoto
                    // stored.
                    String picSize = cur.getString(NUMBER_6);
                    DynamicStatePic photoEntity = new DynamicStatePic(
                            dynamicStateItemId, remoteThumbnailPhotoPath,
                            localThumbnailPhotoPath, remotePhotoPath,
                            LocalPhotoPath,picSize);
                    LogX.d(TAG, "getPhotosOfItem----> localPath:" + LocalPhotoPath);
                    listOfPics.add(photoEntity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return listOfPics;
    }

    /**
     * Returns null for an empty did, otherwise the post's praises sorted by the _id column. The
     * local variable named did holds the praise_id column, the first PraiseEntity argument.
     */
    public List<PraiseEntity> getPraises(String itemDid) {
        if (TextUtils.isEmpty(itemDid)) {
            LogX.w(TAG, "getPhotos---->input wrong parameters!!!!");
            return null;
        }
        List<PraiseEntity> listOfComments = new Vector<PraiseEntity>();
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.DynamicsPraises.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_PRAISES_PROJECTION,
                        "did = ?",
                        new String[] { itemDid }, "_id");
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    String did = cur.getString(NUMBER_0); // String
                    String jid = cur.getString(NUMBER_1);// String
                    String nickname = cur.getString(NUMBER_2); // String
                    PraiseEntity commentEntity = new PraiseEntity(did,
                            jid, nickname);
                    listOfComments.add(commentEntity);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return listOfComments;
    }

    /**
     * The feed variant: it looks only at posts with istopic 0.
     */
    public String getSinceTime() {
        return getSinceTime(false);
    }

    /**
     * Returns the time value of the current user's post that sorts last by the time column for the
     * given flag, or null when there are none. The rows are sorted ascending and moveToLast jumps
     * to the final one; moveToNext then returns false, so the loop body runs once.
     */
    public String getSinceTime(boolean isTopic) {
        int uid = OperationUser.getOperationUserInstance(mContext)
                .getCurrentUserId();
        LogX.d(TAG, "getSinceTime---->Begin!!!!");
        String time = null;
        Cursor cur = SnApp
                .getAppContext()
                .getContentResolver()
                .query(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI,
                        QUERY_DYNAMIC_STATE_ITEMS_PROJECTION,
                        "uid = ? and istopic = ? ",
                        new String[] { String.valueOf(uid), String.valueOf(isTopic ? 1 : 0)},
                        "time");
        try {
            if (cur != null && cur.moveToLast()) {
                do {
                    time = cur.getString(NUMBER_3);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogX.d(TAG, "getSinceTime---->End!!!!");
        return time;
    }

    /**
     * Applies server-side counters to many posts in one batch. An entry whose praise or comment
     * number is -1 leaves its values slot null, so that post is not updated. For example, praise 3
     * with comment -1 updates nothing for that did, while praise 3 with comment 4 writes both plus
     * the praised flag. A null entry leaves both its did and values null. Always returns true.
     */
    public boolean updateBulkCommentAndPraiseNumber(List<SavePraiseCommentCountDataStructure> listOfCommentsAndPraises) {
        LogX.d(TAG, "updateBulkCommentAndPraiseNumber() ---> Begin!!! ");
        ContentValues[] values = new ContentValues[listOfCommentsAndPraises.size()];
        String[] dids = new String[listOfCommentsAndPraises.size()];
        for (int i = 0; i < listOfCommentsAndPraises.size(); i++) {
            SavePraiseCommentCountDataStructure countDataStructure = listOfCommentsAndPraises.get(i);
            if (countDataStructure != null) {
                String itemDid = countDataStructure.getDynamicStateItemId();
                int likeNumber = countDataStructure.getPrasieNumber();
                int commentNumber = countDataStructure.getCommentNumber();
                int isPraised = countDataStructure.getPraiseFlag();
                dids[i] = itemDid;
                if (likeNumber != -1 && commentNumber != -1) {
                    values[i] = new ContentValues();
                    values[i].put("praise", likeNumber);
                    values[i].put("comment", commentNumber);
                    values[i].put("ispraise", isPraised);
                }
            }
        }
        updateNumbers(values, dids);
        LogX.d(TAG, "updateBulkCommentAndPraiseNumber() ---> End!!! ");
        return true;
    }

    /**
     * Brings a stored post up to date: missing comments and praises are added (existing ones are
     * skipped by their duplicate checks), then the comment count, praised flag and praise count
     * are overwritten with the item's values. Rows are only added, never removed, so a comment
     * deleted on the server stays until deleteComment is called. stateItem must be non-null.
     */
    public void updateCommentAndPraise(DynamicStateItem stateItem) {
        List<CommentEntity> listOfComments = stateItem.getDynamicComments();
        List<PraiseEntity> listOfPraise = stateItem.getPraises();
        int commentsSize = 0;
        int praiseSize = 0;
        if (listOfComments != null) {
            commentsSize = listOfComments.size();
        }
        if (listOfPraise != null) {
            praiseSize = listOfPraise.size();
        }

        String itemDid = stateItem.getDynamicStateItemId();
        for (int i = 0; i < commentsSize; i++) {
            addComment(listOfComments.get(i));
        }
        for (int i = 0; i < praiseSize; i++) {
            addPraise(listOfPraise.get(i), itemDid);
        }

        updateDynamicStateItemCommentNumber(itemDid, stateItem.getNumberOfComments());
        updateDynamicStateItemIsPraiseFlag(itemDid, stateItem.getIsPraise());
        updateDynamicStateItemPraiseNumber(itemDid, stateItem.getNumberOfPraises());
    }

    /**
     * Updates every row of the current user with this did, both the topic and the feed copy. A did
     * with no row updates nothing, without an error.
     */
    public void updateDynamicStateItemCommentNumber(String dynamicStateItemId, int numberOfComments) {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        ContentValues values = new ContentValues();
        values.put("comment", numberOfComments);
        mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, values, "uid = ? and did = ? ",
                new String[] { String.valueOf(uid), dynamicStateItemId });
    }

    /**
     * Same uid and did selection as the count updates, so both copies of a did get the same flag.
     */
    public void updateDynamicStateItemIsPraiseFlag(String dynamicStateItemId, int nIsPraise) {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        ContentValues values = new ContentValues();
        values.put("ispraise", nIsPraise);
        mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, values, "uid = ? and did = ? ",
                new String[] { String.valueOf(uid), dynamicStateItemId });
    }

    /**
     * Sets the stranger flag on every stored post by this publisher, for all uids. The friendship
     * check uses the jid as given, while the row match uses StringUtils.parseName of it, because
     * the "jid" column stores the form produced by that parse rather than the full jid.
     */
    public void updateDynamicStateItemIsStrangerFlag(String jid) {
        // 更新该jid所发布的全部动态的陌生人flag
        boolean alreadyFriend = FriendUtils.isAlreadyFriend(jid);
        ContentValues values = new ContentValues();
        values.put("isstranger", alreadyFriend ? 0 : 1);
        mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, values, "jid = ? ", new String[]{StringUtils.parseName(jid)});
    }

    /**
     * Same selection as updateDynamicStateItemCommentNumber; the value replaces the old count
     * rather than adding to it.
     */
    public void updateDynamicStateItemPraiseNumber(String dynamicStateItemId, int numberOfPraises) {
        int uid = OperationUser.getOperationUserInstance(mContext).getCurrentUserId();
        ContentValues values = new ContentValues();
        values.put("praise", numberOfPraises);
        mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Dynamics.CONTENT_URI, values, "uid = ? and did = ? ",
                new String[]{String.valueOf(uid), dynamicStateItemId});
    }

    /**
     * Rewrites the local file paths and size of an existing photo, found by the pic's own did, its
     * 1-based position and the topic flag. The remote URLs are not changed. The result is true
     * whenever the did is non-empty, even if no row matched the position.
     */
    public boolean updateDynamicStateItemsPhoto(DynamicStatePic pic, int positionWillAdd, boolean isTopic) {
        boolean flag = false;
        String itemDid = pic.getDId();
        if (TextUtils.isEmpty(itemDid)) {
            // error
            LogX.w(TAG, "addDynamicStateItemsPhoto---->input wrong parameters!!!!");
            return flag;
        }
        ContentValues values = new ContentValues();
        values.put("local_photo_path", pic.getOriginal());
        values.put("local_thumbnail_photo_path", pic.getThumbnail());
        values.put("pic_size", pic.getPicSize());
        mContext.getContentResolver().update(SNLocalIMDatabaseConfig.DynamicsPhotos.CONTENT_URI, values, "did = ? and picid = ? and istopic = ?", new String[]{itemDid, String.valueOf(positionWillAdd), isTopic ? "1" : "0"});
        LogX.d(TAG, "addDynamicStateItemsPhoto() ---> Complete adding photo!!!! ");
        flag = true;
        return flag;
    }

    /**
     * Stores the downloaded image path for a notification found by nid alone, across all uids. It
     * returns true for any non-empty nid, whether or not a row was updated.
     */
    public boolean updateNotificationLocalPicture(String nid, String localPhotoPath) {
        boolean flag = false;

        if (TextUtils.isEmpty(nid)) {
            // error
            LogX.w(TAG, "updateNotification_Picture---->input wrong parameters!!!!");
            return flag;
        }
        ContentValues values = new ContentValues();
        values.put("local_picture", localPhotoPath);
        mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Notifications.CONTENT_URI, values, "nid = ? ", new String[] { nid });
        LogX.d(TAG, "updateNotification_Picture() ---> Complete adding photo!!!! ");
        flag = true;
        return flag;
    }

}
