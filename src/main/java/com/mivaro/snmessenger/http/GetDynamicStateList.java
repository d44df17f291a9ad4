/*
 * Fetches a page of friend-circle statuses over HTTP and turns the JSON reply into
 * DynamicStateItem objects wrapped in a GetDynamicStateListResult. A constructor fixes the query
 * fields, setParameters turns them into request parameters, and getServerUrl picks the
 * personal-status endpoint when a requested uid is set and the home feed otherwise.
 * getDynamicStateList fetches the reply and parses it, and parseResult sends each status through
 * parseDynamicStateItem and its position, picture, comment and praise helpers. Failures are
 * reported to GetDynamicStateListHandler as messages instead of being thrown, and the caller gets
 * null in those cases.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.friendcircle.request.GetDynamicStateListHandler;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.PraiseEntity;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateLocation;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取朋友圈动态列表
 */
public class GetDynamicStateList extends HttpTemplate {

    /**
     * Receives failure notices from getDynamicStateList: what 2 when no response text came back,
     * what 0 when an exception was caught, and a message built from mErrorMessage when the
     * server's code was non-zero.
     */
    private final GetDynamicStateListHandler mHandler;
    /**
     * Filled by parseResult with a Bundle holding the server's desc under "msg", then used as the
     * template for the failure message; one instance is shared by every call on this object.
     */
    private final Message mErrorMessage;//异常响应msg
    /**
     * Holds "after" or "before" when a sinceTime was given and null otherwise; setParameters
     * leaves out a null or empty order.
     */
    private String mOrder;
    /**
     * Page, page size, since time, uid, tag and nickNum are kept as strings so setParameters can
     * send them directly, skipping the null or empty ones (uid excepted).
     */
    private String mPage;
    private String mCountPerPage;
    private String mSinceTime;
    private String mUser;
    private String mTag;
    private String mNickNum;
    /**
     * When non-null it is also sent as uidReq and switches getServerUrl to the personal endpoint.
     */
    private String mUserReq;//查看指定用户的朋友圈动态时需要传对应用户的uid

    /**
     * Shared set-up that every public constructor calls first, so the handler and error message
     * exist before any request.
     */
    protected GetDynamicStateList() {
        mHandler = new GetDynamicStateListHandler();
        mErrorMessage = new Message();
    }

    /**
     * Time-based paging for jid, ten items per page. With sinceTime null no order is sent;
     * otherwise isAfter true gives "after" and false gives "before". No page number is set.
     */
    public GetDynamicStateList(String jid, String sinceTime, boolean isAfter) {
        this();
        mUser = jid;
        mSinceTime = sinceTime;
        mOrder = (mSinceTime == null ? null : (isAfter ? "after" : "before"));
        mCountPerPage = String.valueOf(10);
    }

    /**
     * Page-number paging for uid, filtered by tag; page 3 becomes "3", and neither sinceTime nor
     * order is sent.
     */
    public GetDynamicStateList(String uid, String tag, int page) {
        this();
        mUser = uid;
        mTag = tag;
        mPage = String.valueOf(page);
        mCountPerPage = String.valueOf(10);

    }

    /**
     * Combines time and page paging and sets uidReq, so a non-null uidReq sends the request to the
     * personal-status endpoint.
     */
    public GetDynamicStateList(String jid, String uidReq, String sinceTime, boolean isAfter, int page) {
        this();
        mUser = jid;
        mSinceTime = sinceTime;
        mUserReq = uidReq;
        mOrder = (mSinceTime == null ? null : (isAfter ? "after" : "before"));
        mPage = String.valueOf(page);
        mCountPerPage = String.valueOf(10);
    }

    /**
     * Returns null when the server code is non-zero, after storing desc in mErrorMessage; a
     * missing desc, data or statusesCount throws JSONException instead. With code 0, tag is
     * optional, and a reply without statuses still yields a result with an empty list.
     */
    private GetDynamicStateListResult parseResult(String responseData) throws JSONException {
        GetDynamicStateListResult result = null;
        JSONObject jb = new JSONObject(responseData);
        int code = jb.getInt("code");
        if (code != 0) {
            String msg = jb.getString("desc");
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            mErrorMessage.setData(bundle);
        } else {
            JSONObject jbData = jb.getJSONObject("data");
            LogX.d("MESSAGE", jbData.toString());
            List<DynamicStateItem> list = new ArrayList<DynamicStateItem>();
            // statusesCount comes from the server and not from the number of parsed statuses, so
            // it can differ from the list size.
            int count = jbData.getInt("statusesCount");
            String tag = null;
            if (jbData.has("tag")) {
                tag = jbData.getString("tag");
            }
            if (jbData.has("statuses")) {
                JSONArray statuses = jbData.getJSONArray("statuses");
                for (int i = 0; i < statuses.length(); i++) {
                    // Each array entry must be a JSON object; a JSONException from any one item
                    // aborts the whole list.
                    DynamicStateItem item = parseDynamicStateItem((JSONObject) statuses.get(i));
                    list.add(item);
                }

            }
            LogX.d("MESSAGE", "tag:" + tag + ", count:" + count);
            result = new GetDynamicStateListResult(list, count, tag);
        }
        return result;
    }

    /**
     * Entry point for the request; returns the parsed result, or null after sending one message to
     * mHandler. Every caught exception type ends as what 0.
     */
    public GetDynamicStateListResult getDynamicStateList() {
        GetDynamicStateListResult result = null;
        try {
            String responseData = getResponse(getServerUrl());
            if (responseData == null) {
                // An empty response is reported as what 2, kept apart from the what 0 used for
                // caught exceptions.
                mHandler.sendEmptyMessage(2);// Nework exception
            } else {
                result = parseResult(responseData);
                // A null result here only means the server code was non-zero, since parseResult
                // throws for malformed replies.
                if (result == null) {
                    // Message.obtain copies the values of mErrorMessage into a new message, so the
                    // shared template itself is not queued.
                    mHandler.sendMessage(Message.obtain(mErrorMessage));// return exception
                }
            }
        } catch (RemoteException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0); // Nework exception
        } catch (IOException e) {
            LogX.e(TAG, "" + e.toString(), e); // Nework exception
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
            mHandler.sendEmptyMessage(0);
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // Only the constructor taking uidReq sets this field, so only that constructor, given a
        // non-null value, can reach the personal endpoint.
        if (mUserReq != null) {//查看个人动态信息
            return ServerInterface.GET_DYNAMIC_NEW;
        } else {//查看朋友圈动态信息
            return ServerInterface.GET_HOME_DYNAMIC_NEW;
        }
    }


    /**
     * 朋友圈具体内容item
     *
     * @param jb
     * @return
     * @throws JSONException
     */
    protected DynamicStateItem parseDynamicStateItem(JSONObject jb)
            throws JSONException {
        // id, uid, nick, content and createTime go through JsonUtil, while countPraise and
        // countComment use getInt and must be present or a JSONException is thrown.
        String statusId = JsonUtil.getStringFormatted2(jb, "id");
        String uid = JsonUtil.getStringFormatted2(jb, "uid");
        String nick = JsonUtil.getStringFormatted2(jb, "nick");
        String content = JsonUtil.getStringFormatted2(jb, "content");
        String createTime = JsonUtil.getStringFormatted2(jb, "createTime");
        int countPraise = jb.getInt("countPraise");
        int countComment = jb.getInt("countComment");
        DynamicStateLocation location = null;
        // position, pictures, comments and praises are each optional; an absent key leaves the
        // matching value null, whereas a present but empty array gives an empty list.
        if (jb.has("position")) {
            JSONObject jbPosition = jb.getJSONObject("position");
            location = parsePosition(jbPosition);
        }
        List<DynamicStatePic> dynamicStatePicList = null;
        if (jb.has("pictures")) {
            dynamicStatePicList = new ArrayList<DynamicStatePic>();
            JSONArray picArray = jb.getJSONArray("pictures");
            for (int i = 0; i < picArray.length(); i++) {
                JSONObject pictures = (JSONObject) picArray.get(i);
                DynamicStatePic pic = parsePicture(pictures);
                dynamicStatePicList.add(pic);
            }
        }
        List<CommentEntity> commentEntiyList = null;
        if (jb.has("comments")) {
            commentEntiyList = new ArrayList<CommentEntity>();
            JSONArray commentJsonArray = jb.getJSONArray("comments");
            for (int i = 0; i < commentJsonArray.length(); i++) {
                JSONObject comments = (JSONObject) commentJsonArray.get(i);
                // The status author's uid and the comment's index in the array are passed on, so
                // the first comment gets position 0.
                CommentEntity commentEntiy = parseCommentEntity(comments,
                        uid, i);
                commentEntiyList.add(commentEntiy);
            }
        }
        List<PraiseEntity> praiseEntiyList = null;
        if (jb.has("praises")) {
            praiseEntiyList = new ArrayList<PraiseEntity>();
            JSONArray praiseJsonArray = jb.getJSONArray("praises");
            for (int i = 0; i < praiseJsonArray.length(); i++) {
                JSONObject praises = (JSONObject) praiseJsonArray.get(i);
                PraiseEntity praiseEntiy = parsePraise(praises);
                praiseEntiyList.add(praiseEntiy);
            }
        }
        int praiseFlag = 0;
        // praiseFlag is read only when a praises array was present, and then it is required;
        // without praises it stays 0.
        if (praiseEntiyList != null) {
            praiseFlag = jb.getInt("praiseFlag");
        }
        // The argument order differs from the parse order: countComment comes before location, and
        // countPraise comes last.
        return new DynamicStateItem(statusId, uid, nick, content, createTime,
                countComment, location, dynamicStatePicList, praiseEntiyList,
                commentEntiyList, praiseFlag, countPraise);
    }

    /**
     * Replaces the default page size of ten set by the constructors; it affects only parameters
     * built after this call.
     */
    public void setCountPerPage(int count) {
        mCountPerPage = String.valueOf(count);
    }

    /**
     * 解析地理位置的json
     *
     * @param jbPosition
     * @return
     * @throws JSONException
     */
    private DynamicStateLocation parsePosition(JSONObject jbPosition)
            throws JSONException {
        // address holds a nested JSON document as a string, so it is parsed a second time; when it
        // is null or empty the method returns null even though lat and lng were read.
        String lat = JsonUtil.getStringFormatted2(jbPosition, "lat");
        String lng = JsonUtil.getStringFormatted2(jbPosition, "lng");
        DynamicStateLocation location = null;
        String locationStr = JsonUtil.getStringFormatted2(jbPosition, "address");
        if (!TextUtils.isEmpty(locationStr)) {
            JSONObject jbAddress = new JSONObject(locationStr);
            location = parseAddress(jbAddress, lat, lng);
        }
        return location;

    }

    /**
     * 解析地址json
     *
     * @param jbAddress
     * @param lat
     * @param lng
     * @return
     */
    private DynamicStateLocation parseAddress(JSONObject jbAddress, String lat,
                                              String lng) {
        // Reads province, city and district from the decoded address; the district value becomes
        // the area argument.
        String province = JsonUtil.getStringFormatted2(jbAddress, "province");
        String city = JsonUtil.getStringFormatted2(jbAddress, "city");
        String area = JsonUtil.getStringFormatted2(jbAddress, "district");
        return new DynamicStateLocation(lat, lng, province, city, area);
    }

    /**
     * 解析图片信息
     *
     * @param pictures
     * @return
     */
    private DynamicStatePic parsePicture(JSONObject pictures) {
        String picId = JsonUtil.getStringFormatted2(pictures, "id");
        String thumbnailUrl = JsonUtil.getStringFormatted2(pictures,
                "thumbnailUrl");
        String originalUrl = JsonUtil.getStringFormatted2(pictures,
                "originalUrl");
        String picSize = JsonUtil.getStringFormatted2(pictures, "picSize");
        // A null picSize becomes "0", so DynamicStatePic is never given null for the size.
        if (picSize == null) {
            picSize = "0";
        }
        return new DynamicStatePic(picId, thumbnailUrl, originalUrl, picSize);
    }

    /**
     * 解析点赞信息
     *
     * @param praises
     * @return
     */
    private PraiseEntity parsePraise(JSONObject praises) {

        // Each praise keeps only its own id plus the praising user's uid and nick.
        String praiseId = JsonUtil.getStringFormatted2(praises, "id");
        String uid = JsonUtil.getStringFormatted2(praises, "uid");
        String nick = JsonUtil.getStringFormatted2(praises, "nick");
        return new PraiseEntity(praiseId, uid, nick);
    }

    /**
     * 解析评论信息
     *
     * @param comments
     * @param uid
     * @param position 评论序号
     * @return
     */
    private CommentEntity parseCommentEntity(JSONObject comments,
                                             String uid, int position) throws JSONException {
        // Comment keys are upper case, unlike the lower-case keys of a status.
        String cStatusId = JsonUtil.getStringFormatted2(comments,
                "STATUS_ID");
        String cId = JsonUtil.getStringFormatted2(comments, "ID");
        String cUid = JsonUtil.getStringFormatted2(comments, "UID");
        String cNick = JsonUtil.getStringFormatted2(comments, "NICK");
        String reId = JsonUtil.getStringFormatted2(comments,
                "REPLY_CMT_ID");
        String reUid = JsonUtil.getStringFormatted2(comments,
                "REPLY_CMT_UID");
        String reNick = JsonUtil.getStringFormatted2(comments,
                "REPLY_CMT_NICK");
        String comment = JsonUtil.getStringFormatted2(comments,
                "COMMENT");
        String commentTime = JsonUtil.getStringFormatted2(comments,
                "CREATE_TIME");
        // RN必须存在，否则抛出JSONException
        comments.getInt("RN");
        // JsonUtil.getInt declares no JSONException, so a missing DELFLAG does not abort the
        // comment the way a missing RN does.
        int delFlag = JsonUtil.getInt(comments, "DELFLAG");
        // The constructor order differs from the read order: the reply id comes second, the
        // comment id ninth and the array index last.
        return new CommentEntity(cStatusId, reId, cUid, cNick, reUid, reNick,
                comment, commentTime, cId, delFlag, position);
    }

    @Override
    protected List<NameValuePair> setParameters() {
        // uid is always added; uidReq only when non-null, and the rest only when non-empty. With
        // the time constructor and isAfter false, this gives uid, count=10, sinceTime and
        // order=before.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUser));
        if (mUserReq != null) {
            params.add(new BasicNameValuePair("uidReq", mUserReq));
        }
        if (!TextUtils.isEmpty(mCountPerPage)) {
            params.add(new BasicNameValuePair("count", mCountPerPage));
        }
        if (!TextUtils.isEmpty(mPage)) {
            params.add(new BasicNameValuePair("page", mPage));
        }
        if (!TextUtils.isEmpty(mSinceTime)) {
            params.add(new BasicNameValuePair("sinceTime",
                    handleSinceTime(mSinceTime)));
        }
        if (!TextUtils.isEmpty(mOrder)) {
            params.add(new BasicNameValuePair("order", mOrder));
        }
        if (!TextUtils.isEmpty(mTag)) {
            params.add(new BasicNameValuePair("tag", mTag));
        }
        if (!TextUtils.isEmpty(mNickNum)) {
            params.add(new BasicNameValuePair("nickNum", mNickNum));
        }
        LogX.d("MESSAGE", params.toString());
        return params;

    }

    /**
     * Logs the since time and its length and returns the string it was given.
     */
    private String handleSinceTime(String sinceTime) {
        if (sinceTime.contains(" ")) {
            sinceTime.replace(" ", "&nbsp;");
        }
        LogX.d(TAG, "time:" + sinceTime + "size:" + sinceTime.length());
        return sinceTime;
    }

    /**
     * A non-static inner class, so each result keeps a reference to the request that built it; the
     * list can be swapped later through setDynamicStateList while count and tag stay fixed.
     */
    public class GetDynamicStateListResult {

        private List<DynamicStateItem> mList;
        private final int mCount;
        private final String mTag;

        public GetDynamicStateListResult(List list, int count, String tag) {
            // The given list is stored as passed, not copied.
            mList = list;
            mCount = count;
            mTag = tag;
        }

        /**
         * The server-reported total from statusesCount, independent of the list size.
         */
        public int getCount() {
            return mCount;
        }

        public List<DynamicStateItem> getDynamicStateList() {
            return mList;
        }

        public String getTag() {
            return mTag;
        }

        public void setDynamicStateList(List<DynamicStateItem> list) {
            mList = list;
        }
    }
}
