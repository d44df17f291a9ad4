/*
 * Builds a friend-search request, sends it through getAuthenticatedResponse from HttpTemplate, and
 * turns the JSON reply into a GetSearchFriendResult. The constructors fix the paging and search
 * mode, and setParameters turns them into request fields. getSearchFriend then reads the "count"
 * field and the "items" array from the same body, and marks each parsed item against the signed-in
 * user and the local friend table. SearchResultItem holds one parsed user, and
 * GetSearchFriendResult pairs the list with the count; both keep a reference to the SearchFriend
 * that created them.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import android.os.RemoteException;
import java.io.IOException;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriend extends HttpTemplate {
    private static final String TAG = SearchFriend.class.getSimpleName();
    private static final String INDEX = "index";
    private static final String MAX = "max";
    /**
     * Search-mode codes sent as "searchtype". Only these two values add an extra field in
     * setParameters; any other value sends just the type and the paging fields.
     */
    public static final int SERACH_NAME = 1;
    public static final int SERACH_SEX = 3;
    /**
     * Values for SearchResultItem friendStatus. This class only ever assigns IS_MYSELF and
     * IS_OLD_FRIEND, so every other item keeps the -1 set in the SearchResultItem constructor.
     */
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

    /**
     * mSex matters only when searchType is SERACH_SEX, and it is sent only if it is 0 or 1.
     * mSearchName stays null here, so no "name" field is sent unless the name constructor is used.
     */
    public SearchFriend(int index, int max, int searchType, int sex) {
        mIndex = index;
        mMax = max;
        mSearchType = searchType;
        mSex = sex;
        LogX.d(TAG, "request---mSearchType--->" + mSearchType);
    }

    /**
     * A search by name (SERACH_NAME); the name is sent as "name".
     */
    public SearchFriend(int index, int max, String searchName) {
        // In name mode setParameters never reads mSex, so the -1 passed here is never sent.
        this(index, max, SERACH_NAME, -1);
        mSearchName = searchName;
    }

    /**
     * Both JIDs go through FriendUtils.rightJid before comparing, so two forms that normalise the
     * same count as a match. TextUtils.equals also treats two nulls as equal.
     */
    private boolean isMyself(String jid) {
        return TextUtils.equals(FriendUtils.rightJid(UserUtils.currentUserJID()),
                FriendUtils.rightJid(jid));
    }

    /**
     * Looks up the normalised JID in the local friend table for the current user. Returns true
     * only when a row exists and its status is 0; a missing row or any other status gives false.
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
     * Reads the top-level integer "count". A missing or non-numeric value throws JSONException,
     * which getSearchFriend turns into a null result.
     */
    private int parseCount(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        int count = json.getInt("count");
        return count;
    }

    private SearchResultItem parseItem(JSONObject obj) {
        SearchResultItem resultItem = null;
		// An entry is kept only when nickname is non-empty and is not the literal text "null".
		// Otherwise a warning is logged and null is returned, so parseResult skips the entry.
		String nickName = JsonUtil.getStringFormatted2(obj, "nickname");
		if (!TextUtils.isEmpty(nickName) && !TextUtils.equals("null", nickName)) {
			resultItem = new SearchResultItem(this);
			resultItem.setNickName(nickName);
			resultItem.setCtry(JsonUtil.getStringFormatted2(obj, "ctry"));
			resultItem.setJid(JsonUtil.getStringFormatted2(obj, "jid"));
			resultItem.setLocality(JsonUtil.getStringFormatted2(obj, "locality"));
			String sex = JsonUtil.getStringFormatted2(obj, "sex");
			// An empty sex string becomes -1, the same value the constructor uses for unknown. Any
			// other value goes through FriendUtils.serverSex2Local.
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

    private List<SearchResultItem> parseResult(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // Requires an "items" array. Elements that parseItem rejects are left out, so the list can
        // be shorter than both the array and the "count" value.
        JSONArray array = json.getJSONArray("items");
        int length = array.length();
        List<SearchResultItem> resultList = new ArrayList<SearchResultItem>();
        for (int i = 0; i < length; i++) {
            JSONObject obj = (JSONObject) (array.get(i));
            if (parseItem(obj) != null) {
                resultList.add(parseItem(obj));
            }
        }
        return resultList;
    }

    /**
     * Each item's JID is checked first against the current user, then against the local friend
     * table. The continue keeps the user's own entry from being relabelled as an old friend.
     */
    private void setFriendStatus(List<SearchResultItem> result) {
        // obtain friend status when searching or obtaining friend info
        for (SearchResultItem searchResultItem : result) {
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
     * Example: a 200 reply with count 12 and three items, one without a nickname, yields count 12
     * and two items. A non-200 reply yields a result with a null list and count -1. A JSON, remote
     * or I/O failure returns null instead of a result.
     */
    public GetSearchFriendResult getSearchFriend() {
        GetSearchFriendResult getSearchFriendResult = null;
        int count = -1;
        List<SearchResultItem> resultList = null;
        try {
            String result = getAuthenticatedResponse(getServerUrl());
            int statusCode = getStatusCode();
            // Parsing and status marking happen only on 200. Other codes fall through with the
            // initial -1 and null.
            if (HttpStatus.SC_OK == statusCode) {
                LogX.d(TAG, "response--->" + result);
                // The count is read before the list, so if the list parse then fails, the whole
                // call returns null even though the count was already read.
                count = parseCount(result);
                resultList = parseResult(result);
                setFriendStatus(resultList);
            }
        } catch (JSONException e) {
            LogX.e(TAG, e.toString(), e);
            return getSearchFriendResult;
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString(), e);
            return getSearchFriendResult;
        } catch (IOException e) {
            LogX.e(TAG, e.toString(), e);
            return getSearchFriendResult;
        }

        getSearchFriendResult = new GetSearchFriendResult(this, resultList, count);

        return getSearchFriendResult;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.SEARCH_FRIENDS;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Fields go in this order: searchtype, then the mode-specific field if any, then index and
        // max. Example: new SearchFriend(0, 20, "amy") sends searchtype=1, name=amy, index=0,
        // max=20, while new SearchFriend(0, 20, SERACH_SEX, 2) sends no sex field.
        params.add(new BasicNameValuePair(SEARCH_TYPE, String.valueOf(mSearchType)));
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

    /**
     * Holds one user from the search reply. parseItem fills the profile fields and setFriendStatus
     * sets friendStatus; mobileNumber, userName, status and localPhotoPath are not set anywhere in
     * this file.
     */
    public static class SearchResultItem {
       final SearchFriend searchFriend;

       private String mobileNumber;

       private int sex;

       private String name;

       private String photo;

       private String userName;

       private String locality;

       private String jid;

       private String nickName;

       private String suningId;

       private String region;

       private String ctry;

       private String status;

       private String sign;

       private String localPhotoPath;

       private int friendStatus;

       /**
        * Starts every string field at null and both int fields at -1, so -1 means an unknown sex
        * or a friend status that was never set.
        */
       public SearchResultItem(SearchFriend searchFriend){
          this.searchFriend = searchFriend;
          mobileNumber = null;
          sex = -1;
          name = null;
          photo = null;
          userName = null;
          locality = null;
          jid = null;
          nickName = null;
          suningId = null;
          region = null;
          ctry = null;
          status = null;
          sign = null;
          localPhotoPath = null;
          friendStatus = -1;
       }

       public String getCtry(){
          return ctry;
       }

       public int getFriendStatus(){
          return friendStatus;
       }

       public String getJid(){
          return jid;
       }

       public String getLocalPhotoPath(){
          return localPhotoPath;
       }

       public String getLocality(){
          return locality;
       }

       public String getMobileNumber(){
          return mobileNumber;
       }

       public String getName(){
          return name;
       }

       public String getNickName(){
          return nickName;
       }

       public String getPhoto(){
          return photo;
       }

       public String getRegion(){
          return region;
       }

       public int getSex(){
          return sex;
       }

       public String getSign(){
          return sign;
       }

       public String getStatus(){
          return status;
       }

       public String getSuningId(){
          return suningId;
       }

       public String getUserName(){
          return userName;
       }

       public void setCtry(String ctry){
          this.ctry = ctry;
       }

       public void setFriendStatus(int friendStatus){
          this.friendStatus = friendStatus;
       }

       public void setJid(String jid){
          this.jid = jid;
       }

       public void setLocalPhotoPath(String localPhotoPath){
          this.localPhotoPath = localPhotoPath;
       }

       public void setLocality(String locality){
          this.locality = locality;
       }

       public void setMobileNumber(String mobileNumber){
          this.mobileNumber = mobileNumber;
       }

       public void setName(String name){
          this.name = name;
       }

       public void setNickName(String nickName){
          this.nickName = nickName;
       }

       public void setPhoto(String photo){
          this.photo = photo;
       }

       public void setRegion(String region){
          this.region = region;
       }

       public void setSex(int sex){
          this.sex = sex;
       }

       public void setSign(String sign){
          this.sign = sign;
       }

       public void setStatus(String status){
          this.status = status;
       }

       public void setSuningId(String suningId){
          this.suningId = suningId;
       }

       public void setUserName(String userName){
          this.userName = userName;
       }
    }

    /**
     * Pairs the parsed list with the server's count. The list is null after a non-200 reply, and
     * the count is the server value, not the list size.
     */
    public static class GetSearchFriendResult {
       final SearchFriend searchFriend;

       private int mCount;

       private List<SearchResultItem> mList;

       public GetSearchFriendResult(SearchFriend searchFriend, List list, int count){
          this.searchFriend = searchFriend;
          mList = list;
          mCount = count;
       }

       public int getCount(){
          return mCount;
       }

       public List<SearchResultItem> getSearchResultItems(){
          return mList;
       }

       public void setCount(int count){
          mCount = count;
       }

       public void setSearchResultItems(List<SearchResultItem> list){
          mList = list;
       }
    }
}
