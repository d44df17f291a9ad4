package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests one page of the friend search and marks each hit against the current user and the local
 * friends table.
 */
public class SearchFriend extends HttpTemplate {
    private static final String TAG = SearchFriend.class.getSimpleName();
    private static final String INDEX = "index";
    private static final String MAX = "max";
    public static final int SERACH_NAME = 1;
    public static final int SERACH_SEX = 3;
    public static final int IS_MYSELF = 0;
    public static final int IS_NEW_FRIEND = 1;
    public static final int IS_OLD_FRIEND = 2;
    public static final int IS_BLACKLIST_FRIEND = 3;
    private static final String SEARCH_TYPE = "searchtype";
    private static final String NAME = "name";
    private static final String SEX = "sex";
    private String mSearchName;
    private int mIndex;
    private int mMax;
    private int mSearchType;
    private int mSex;

    public SearchFriend(int index, int max, int searchType, int sex) {
        mIndex = index;
        mMax = max;
        mSearchType = searchType;
        mSex = sex;
        LogX.d(TAG, "request---mSearchType--->" + mSearchType);
    }

    /**
     * Both JIDs go through rightJid so they are compared in the same form.
     */
    private boolean isMyself(String jid) {
        return TextUtils.equals(FriendUtils.rightJid(UserUtils.currentUserJID()),
                FriendUtils.rightJid(jid));
    }

    /**
     * True only for a local friend row with status 0. A missing row or any other status gives
     * false.
     */
    private boolean isOldFriend(String jid) {
        int mUserId = UserUtils.currentUserID();
        FriendItem friendItem = OperationFriends.getDetailedFriendsInfoByJID(
                SnApp.getAppContext(), mUserId, FriendUtils.rightJid(jid));
        if (null != friendItem) {
            if (friendItem.getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the server's figure from the same body as items, not the size of the parsed list.
     */
    private int parseCount(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        int count = json.getInt("count");
        return count;
    }

    /**
     * Returns null for an entry whose nickname is empty or the literal text "null", and
     * parseResult drops those, so the list can be shorter than count. An empty sex field becomes
     * -1, the same value the item constructor uses.
     */
    private SearchFriend$SearchResultItem parseItem(JSONObject obj) {
        SearchFriend$SearchResultItem resultItem = null;
		String nickName = JsonUtil.getStringFormatted2(obj, "nickname");
		if (!TextUtils.isEmpty(nickName) && !TextUtils.equals("null", nickName)) {
			resultItem = new SearchFriend$SearchResultItem(this);
			resultItem.setNickName(nickName);
			resultItem.setCtry(JsonUtil.getStringFormatted2(obj, "ctry"));
			resultItem.setJid(JsonUtil.getStringFormatted2(obj, "jid"));
			resultItem.setLocality(JsonUtil.getStringFormatted2(obj, "locality"));
			String sex = JsonUtil.getStringFormatted2(obj, "sex");
			if (TextUtils.isEmpty(sex)) {
				resultItem.setSex(-1);
			} else {
				resultItem.setSex(FriendUtils.serverSex2Local(sex));
			}
			resultItem.setSign(JsonUtil.getStringFormatted2(obj, "sign"));
			resultItem.setName(JsonUtil.getStringFormatted2(obj, "name"));
			resultItem.setSuningId(JsonUtil.getStringFormatted2(obj, "snid"));
			resultItem.setPhoto(JsonUtil.getStringFormatted2(obj, "photoname"));
            resultItem.setRegion(JsonUtil.getStringFormatted2(obj, "region"));
		} else {
			LogX.w(TAG, "---error when parse SearchResultItem--- nick name is null---");
        }
        return resultItem;
    }

    private List<SearchFriend$SearchResultItem> parseResult(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        JSONArray array = json.getJSONArray("items");
        int length = array.length();
        List<SearchFriend$SearchResultItem> resultList = new ArrayList<SearchFriend$SearchResultItem>();
        for (int i = 0; i < length; i++) {
            JSONObject obj = (JSONObject) (array.get(i));
            if (parseItem(obj) != null) {
                resultList.add(parseItem(obj));
            }
        }
        return resultList;
    }

    /**
     * Only the current user and existing friends get a status here. Every other hit keeps -1 from
     * the item constructor, not IS_NEW_FRIEND. The self check runs first, so the current user is
     * never reported as a friend.
     */
    private void setFriendStatus(List<SearchFriend$SearchResultItem> result) {
        // obtain friend status when searching or obtaining friend info
        for (SearchFriend$SearchResultItem searchResultItem : result) {
            String jid = searchResultItem.getJid();
            if (isMyself(jid)) {
                searchResultItem.setFriendStatus(IS_MYSELF);
                continue;
            }
            if (isOldFriend(jid)) {
                searchResultItem.setFriendStatus(IS_OLD_FRIEND);
            }
        }
    }

    /**
     * Returns null only when the body is not the expected JSON. On any status other than 200 it
     * still returns a result, but with a null item list and count -1, so callers must check both.
     */
    public SearchFriend$GetSearchFriendResult getSearchFriend() {
        SearchFriend$GetSearchFriendResult getSearchFriendResult = null;
        int count = -1;
        List<SearchFriend$SearchResultItem> resultList = null;
        try {
            String result = getAuthenticatedResponse(getServerUrl());
            int statusCode = getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                LogX.d(TAG, "response--->" + result);
                count = parseCount(result);
                resultList = parseResult(result);
                setFriendStatus(resultList);
            }
        } catch (JSONException e) {
            LogX.e(TAG, e.toString(), e);
            return getSearchFriendResult;
        }

        getSearchFriendResult = new SearchFriend$GetSearchFriendResult(this, resultList, count);

        return getSearchFriendResult;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.SEARCH_FRIENDS;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(SEARCH_TYPE, String.valueOf(mSearchType)));
        // The name is sent only when it is non-empty, and sex only when it is 0 or 1. Otherwise
        // the server gets just the type and the paging fields.
        if (mSearchType == SERACH_NAME) {
            if (!TextUtils.isEmpty(mSearchName)) {
                params.add(new BasicNameValuePair(NAME, mSearchName));
            }
        } else if (mSearchType == SERACH_SEX) {
            if (mSex == 0 || mSex == 1) {
                params.add(new BasicNameValuePair(SEX, String.valueOf(mSex)));
            }
        }
        params.add(new BasicNameValuePair(INDEX, String.valueOf(mIndex)));
        params.add(new BasicNameValuePair(MAX, String.valueOf(mMax)));

        return params;
    }

}
