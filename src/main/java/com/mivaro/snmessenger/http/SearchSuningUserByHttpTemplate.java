/*
 * Searches an employee directory by a query string. In detailed mode it first answers from a local
 * EmployeeData cache if the cached entry is under seven days old; otherwise it calls the server
 * through getResponse. Server replies are parsed into SearchFrdResult items, written back to the
 * cache in detailed mode, and then labelled as the user, an old friend, a blacklisted friend or a
 * new friend from the local friend table. The tag and total from the last reply stay on the
 * instance, so getTotalCount and the next request from the same object depend on an earlier
 * getResult.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.search.SearchFrdResult;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Suning user from suning server
 * 
 */
public class SearchSuningUserByHttpTemplate extends HttpTemplate {
	private static final String TAG = SearchSuningUserByHttpTemplate.class.getSimpleName();
	public static final int IS_MYSELF = 0;
	public static final int IS_NEW_FRIEND = 1;
	public static final int IS_OLD_FRIEND = 2;
	public static final int IS_BLACKLIST_FRIEND = 3;

	private String mSearchName = null;
	private String mSearchTag = "";
	/**
	 * Only the two-argument constructor uses these defaults: page 1 with up to 200 rows. The
	 * one-argument constructor asks for 8 rows instead.
	 */
	private String mIndex = "1";
	private String mMax = "200";
	private int mTotalCount = 0;

	private boolean mUseDetail = false;
	/**
	 * getResult turns this into 7 * 24 * 3600 * 1000L = 604,800,000 ms; the final 1000L makes the
	 * last multiplication long.
	 */
	private final int DAYS_OF_CACHE = 7;

	/**
	 * Detailed search of page 1 with 8 rows and no tag, so getResult tries the cache first.
	 */
	public SearchSuningUserByHttpTemplate(String searchName) {
		this(searchName, "1", "8", "", true);
	}

	public SearchSuningUserByHttpTemplate(String searchName, String index, String max, String tag, boolean useDetail) {
		this(searchName, useDetail);
		this.mIndex = index;
		this.mMax = max;
		this.mSearchTag = tag;
	}

	public SearchSuningUserByHttpTemplate(String name, boolean detail) {
		this.mSearchName = name;
		this.mUseDetail = detail;
		LogX.d(TAG, "request---mSearchName--->" + mSearchName);
	}

	/**
	 * Static form of the friend check: true only for a local friend row with status 0, the same
	 * rule the instance isOldFriend applies to a SearchFrdResult.
	 */
	public static boolean isOldFriend(String jid) {
		int mUserId = FriendUtils.currentUserID();
		FriendItem friendItem = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), mUserId,
				FriendUtils.rightJid(jid));
		if (null != friendItem) {
			if (friendItem.getStatus() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps one cached entry as a one-item list, so the cache path returns the same shape as a
	 * server reply.
	 */
	private ArrayList<SearchFrdResult> parseResult(EmployeeData employeeData) {
		ArrayList<SearchFrdResult> resultList = new ArrayList<SearchFrdResult>();
		SearchFrdResult result = new SearchFrdResult();
		setResult(result, employeeData);
		resultList.add(result);
		return resultList;
	}

	private ArrayList<SearchFrdResult> parseResult(String result) throws JSONException {
		ArrayList<SearchFrdResult> resultList = new ArrayList<SearchFrdResult>();
		JSONObject jsonObject = new JSONObject(result);
		// Keeps the reply's tag on the instance; setParameters sends it back as "tag" on the next
		// request from this object.
		mSearchTag = JsonUtil.getStringFormatted2(jsonObject, "tag");
		JSONObject json = jsonObject.getJSONObject("detail");
		// getTotalCount returns this value. The cache path never changes it, so after a cache hit
		// it keeps its earlier value, which is 0 on a fresh object.
		mTotalCount = json.getInt("total");
		LogX.d(TAG, "search users number is: " + mTotalCount);

		JSONArray array = json.getJSONArray("employee");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			SearchFrdResult elementItem = new SearchFrdResult();
			setResult(elementItem, (JSONObject) (array.get(i)));
			resultList.add(elementItem);
		}
		return resultList;
	}

	/**
	 * Order decides the label: a match on the current user wins over friend rows, status 0 wins
	 * over status 2, and anything else is a new friend. A null list is left as it is.
	 */
	private void setFriendStatus(List<SearchFrdResult> result) {
		// obtain friend status when searching or obtaining friend info
		if (result != null) {
			for (SearchFrdResult searchResultItem : result) {
				if (isMyself(searchResultItem)) {
					searchResultItem.setFriendStatus(IS_MYSELF);
				} else if (isOldFriend(searchResultItem)) {
					searchResultItem.setFriendStatus(IS_OLD_FRIEND);
				} else if (isBlacklistFriend(searchResultItem)) {
					searchResultItem.setFriendStatus(IS_BLACKLIST_FRIEND);
				} else {
					searchResultItem.setFriendStatus(IS_NEW_FRIEND);
				}
			}
		}
	}

	private void setResult(SearchFrdResult result, EmployeeData employeeData) {
		result.setCardID(employeeData.getCardID());
		result.setName(employeeData.getRealName());
		result.setDepartment(employeeData.getDepartment());
		result.setDuty(employeeData.getDuty());
		result.setMobile(employeeData.getMobile1());
		result.setExtension(employeeData.getExtension());
		result.setEmail(employeeData.getEmail());

		result.setJid(employeeData.getJid());

		// Only the cache path fills the uinfo mobile and workplace; the JSON form of setResult
		// below leaves them untouched.
		result.uinfo.setUserMobile(employeeData.getUserMobile());
		result.uinfo.setUserWorkPlace(employeeData.getUserWorkPlace());
	}

	private void setResult(SearchFrdResult result, JSONObject obj) {
		result.setCardID(JsonUtil.getStringFormatted2(obj, "id"));
		result.setName(JsonUtil.getStringFormatted2(obj, "name"));
		result.setDepartment(JsonUtil.getStringFormatted2(obj, "dept"));
		result.setDuty(JsonUtil.getStringFormatted2(obj, "duty"));
		result.setMobile(JsonUtil.getStringFormatted2(obj, "mobile"));
		result.setExtension(JsonUtil.getStringFormatted2(obj, "extension"));
		result.setEmail(JsonUtil.getStringFormatted2(obj, "email"));

		result.setJid(JsonUtil.getStringFormatted2(obj, "jid"));
	}

	/**
	 * Example: a detailed search with a cache entry two days old returns the cached one-item list
	 * with no network call. If the entry is ten days old and the user is logged in, the server is
	 * asked, and any failure or non-200 code replaces the stale list with null. If the user is not
	 * logged in, the stale list is returned without friend status.
	 */
	public List<SearchFrdResult> getResult() {
		List<SearchFrdResult> resultList = null;
		EmployeeData employeeData = null;
		if (mUseDetail) {
			employeeData = EmployeeData.getEmployee(mSearchName);
			if (employeeData != null) {
				resultList = parseResult(employeeData);
				// Age is getLastUpdatedData subtracted from the current time in milliseconds,
				// compared with the seven-day limit.
				if (System.currentTimeMillis() - employeeData.getLastUpdatedData() < DAYS_OF_CACHE * 24 * 3600
						* 1000L) {
					LogX.d(TAG, "SearchSuningUser.search(): use local cached: " + mSearchName);
					setFriendStatus(resultList);
					return resultList;
				}
			}
		}

		// Without a login the method returns whatever the cache step left: null, or a stale list.
		if (SnApp.getApplication().isLoginOK()) {
			try {
				String result = getResponse(getServerUrl());
				int statusCode = getStatusCode();
				if (HttpStatus.SC_OK == statusCode) {
					LogX.d(TAG, "response--->" + result);
					resultList = parseResult(result);
				} else {
					resultList = null;
				}
			} catch (ClientProtocolException e) {
				LogX.e(TAG, "" + e.toString());
				resultList = null;
			} catch (JSONException e) {
				LogX.e(TAG, "" + e.toString());
				resultList = null;
			} catch (IOException e) {
				LogX.e(TAG, "" + e.toString());
				resultList = null;
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
				resultList = null;
			}

			// Each server item is written back as an EmployeeData built from the reply fields, so
			// later detailed searches can use the cache.
			if (mUseDetail && (resultList != null)) {
				for (SearchFrdResult resultItem : resultList) {
					LogX.d(TAG, "SearchSuningUser.search(): cache to local: " + resultItem.getName());
					EmployeeData
							.updateOrCreateEmployee(new EmployeeData(resultItem.getCardID(), resultItem.getName(),
									resultItem.getDepartment(), resultItem.getDuty(), resultItem.getMobile(),
									resultItem.getJid(), resultItem.getExtension(), resultItem.getEmail(), "", ""));
				}
			}
			setFriendStatus(resultList);
		}
		return resultList;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.EMP_SEARCH;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public boolean isBlacklistFriend(SearchFrdResult searchFrdResult) {
		int mUserId = FriendUtils.currentUserID();
		FriendItem friendItem = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), mUserId,
				FriendUtils.rightJid(searchFrdResult.getJid()));
		if (null != friendItem) {
			if (friendItem.getStatus() == 2) {
				return true;
			}
		}
		return false;
	}

	public boolean isMyself(SearchFrdResult searchFrdResult) {
		return TextUtils.equals(FriendUtils.rightJid(OperationUser.getOperationUserInstance(SnApp.getAppContext())
				.getCurrentUserJID()), FriendUtils.rightJid(searchFrdResult.getJid()));
	}

	public boolean isOldFriend(SearchFrdResult searchFrdResult) {
		int mUserId = FriendUtils.currentUserID();
		FriendItem friendItem = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), mUserId,
				FriendUtils.rightJid(searchFrdResult.getJid()));
		if (null != friendItem) {
			if (friendItem.getStatus() == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("query", mSearchName));
		params.add(new BasicNameValuePair("pageNum", mIndex));
		params.add(new BasicNameValuePair("pageSize", mMax));
		params.add(new BasicNameValuePair("tag", mSearchTag));
		// detailed is sent as "1" or "0" from mUseDetail, and query carries mSearchName exactly as
		// given.
		params.add(new BasicNameValuePair("detailed", true == mUseDetail ? "1" : "0"));
		return params;
	}

}
