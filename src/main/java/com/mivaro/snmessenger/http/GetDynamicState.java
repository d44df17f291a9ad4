/*
 * Fetches one status by ID with its comments, praises, pictures and location, and wraps them in a
 * DynamicStateItem inside a GetDynamicStateResult. The constructor fixes every request parameter
 * and setParameters sends them. getDynamicState fetches the body and passes it to parseResult,
 * which hands each nested object to parseAddress, parseComment, parsePicture or parsePraise. The
 * result is null after an exception or a null body, holds only the code when the code is nonzero,
 * and is fully filled when the code is 0.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.friendcircle.ui.CommentOpreationAndShow;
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
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicState extends HttpTemplate {
	/**
	 * These ints are sent as "type" by setParameters; the constructor maps the Type enum onto one
	 * of the two.
	 */
	public static int TYPE_GET_DYNAMIC_STATE = 1;
	public static int TYPE_GET_COMMENT_ONLY = 2;
	public static enum Type {
		GetDynamicState,
		GetCommentOnly;
	};
	private final String mStatusId;
	private final String mUser;
	private final String mPage;
	private final String mCountPerPage;
	private int mType;
	
	/**
	 * 
	 * @param user
	 * @param statusId
	 * @param type : get dynamic states or just comment list
	 */
	public GetDynamicState(String user, String statusId, Type type) {
		// Page 1 with Integer.MAX_VALUE per page is fixed, so all comments arrive in one request;
		// any type other than GetCommentOnly selects TYPE_GET_DYNAMIC_STATE.
		mPage = String.valueOf(1);
		mCountPerPage = String.valueOf(Integer.MAX_VALUE);
		mUser = StringUtils.parseName(user);
		mStatusId = statusId;
		if (type.equals(Type.GetCommentOnly)) {
			mType = TYPE_GET_COMMENT_ONLY;
		} else {
			mType = TYPE_GET_DYNAMIC_STATE;
		}
	}

	/**
	 * The address object supplies province, city and district, while lat and lng come from the
	 * enclosing position object that parseResult reads.
	 */
	private DynamicStateLocation parseAddress(JSONObject jsonObject, String lat, String lng) {
		String province = JsonUtil.getStringFormatted2(jsonObject, "province");
		String city = JsonUtil.getStringFormatted2(jsonObject, "city");
		String district = JsonUtil.getStringFormatted2(jsonObject, "district");
		return new DynamicStateLocation(lat, lng, province, district, city);
	}

	/**
	 * Keys here are uppercase, unlike those read by parsePicture and parsePraise.
	 */
	private CommentEntity parseComment(JSONObject jsonObject, String statusUid) throws JSONException {
		String statusId = JsonUtil.getStringFormatted2(jsonObject, "STATUS_ID");
		String cmtId = JsonUtil.getStringFormatted2(jsonObject, "ID");
		String uid = JsonUtil.getStringFormatted2(jsonObject, "UID");
		String nick = JsonUtil.getStringFormatted2(jsonObject, "NICK");
		String replyCmtId = JsonUtil.getStringFormatted2(jsonObject, "REPLY_CMT_ID");
		String replyCmtUid = JsonUtil.getStringFormatted2(jsonObject, "REPLY_CMT_UID");
		String replyCmtNick = JsonUtil.getStringFormatted2(jsonObject, "REPLY_CMT_NICK");
		String content = JsonUtil.getStringFormatted2(jsonObject, "COMMENT");
		String createTime = JsonUtil.getStringFormatted2(jsonObject, "CREATE_TIME");
		// "RN" is read with getInt, so a comment without it throws JSONException, which aborts the
		// whole parse and makes getDynamicState return null.
		int rn = jsonObject.getInt("RN");
		// The delete flag is computed from the status owner's UID and the reply target's UID; the
		// comment author's UID is not passed.
		int canDelete = CommentOpreationAndShow.getInstance().checkCommentCanBeDeleted(statusUid, replyCmtUid);
		CommentEntity commentEntity = new CommentEntity(statusId, replyCmtId, uid, nick, replyCmtUid,
				replyCmtNick, content, createTime, cmtId, canDelete, rn);
		return commentEntity;
	}

	private DynamicStatePic parsePicture(JSONObject jsonObject) {
		String picId = JsonUtil.getStringFormatted2(jsonObject, "picId");
		String smallPicUrl = JsonUtil.getStringFormatted2(jsonObject, "thumbnailUrl");
		String bigUrl = JsonUtil.getStringFormatted2(jsonObject, "originalUrl");
		String picSize = JsonUtil.getStringFormatted2(jsonObject, "picSize");
		return new DynamicStatePic(picId, smallPicUrl, bigUrl, picSize);
	}

	private PraiseEntity parsePraise(JSONObject jsonObject) {
		String cmtId = JsonUtil.getStringFormatted2(jsonObject, "praiseId");
		String uid = JsonUtil.getStringFormatted2(jsonObject, "uid");
		String nick = JsonUtil.getStringFormatted2(jsonObject, "nick");
		return new PraiseEntity(cmtId, uid, nick);
	}

	private GetDynamicStateResult parseResult(String json) throws JSONException {
		JSONObject dataObj = new JSONObject(json);
		int resultCode = dataObj.getInt("code");
		// On a nonzero code only the code is set; the state item and both lists stay null, so
		// callers must check getResultCode first.
		if (resultCode != 0) {
			GetDynamicStateResult result = new GetDynamicStateResult();
			result.setResultCode(resultCode);
			return result;
		}

		JSONObject jsonObject = dataObj.getJSONObject("data");
		String statusId = JsonUtil.getStringFormatted2(jsonObject, "id");
		String statusUid = JsonUtil.getStringFormatted2(jsonObject, "uid");
		String statusNick = JsonUtil.getStringFormatted2(jsonObject, "nick");
		String content = JsonUtil.getStringFormatted2(jsonObject, "content");
		String createTime = JsonUtil.getStringFormatted2(jsonObject, "createTime");
		int commentCount = JsonUtil.getInt(jsonObject, "countComment");
		// browseCount takes the "countPraise" value.
		int browseCount = JsonUtil.getInt(jsonObject, "countPraise");
		DynamicStateLocation location = null;
		if (jsonObject.has("position")) {
			JSONObject jsonPosition = jsonObject.getJSONObject("position");
			String lat = JsonUtil.getStringFormatted2(jsonPosition, "lat");
			String lng = JsonUtil.getStringFormatted2(jsonPosition, "lng");

			// When a position exists but its address is empty, location stays an empty
			// DynamicStateLocation and lat and lng are not kept.
			location = new DynamicStateLocation();
			String address = JsonUtil.getStringFormatted2(jsonPosition, "address");
			if (!TextUtils.isEmpty(address)) {
				// The address arrives as a JSON string inside the position object, so it is parsed
				// a second time here.
				JSONObject jsonAddress = new JSONObject(address);
				location = parseAddress(jsonAddress, lat, lng);
			}
		}

		List<CommentEntity> commentList = new ArrayList<CommentEntity>();
		if (jsonObject.has("comments")) {
			JSONArray comments = jsonObject.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject jcmt = (JSONObject) comments.get(i);
				commentList.add(parseComment(jcmt, statusUid));
			}
		}

		List<PraiseEntity> praiseList = new ArrayList<PraiseEntity>();
		if (jsonObject.has("praises")) {
			JSONArray praises = jsonObject.getJSONArray("praises");
			for (int i = 0; i < praises.length(); i++) {
				praiseList.add(parsePraise((JSONObject) praises.get(i)));
			}
		}

		int isThumbsUp = 0;
		// praiseFlag is read only when the praise list is non-empty; with no praises isThumbsUp is
		// 0 even if the flag is present.
		if (praiseList.size() != 0) {
			isThumbsUp = JsonUtil.getInt(jsonObject, "praiseFlag");
		} else {
			isThumbsUp = 0;
		}

		List<DynamicStatePic> photoList = new ArrayList<DynamicStatePic>();
		if (jsonObject.has("pictures")) {
		    JSONArray pictures = jsonObject.getJSONArray("pictures");
		    for (int i = 0; i < pictures.length(); i++) {
		        JSONObject jPic = (JSONObject) pictures.get(i);
		        photoList.add(parsePicture(jPic));
		    }
		}

		DynamicStateItem state = new DynamicStateItem(statusId, statusUid, statusNick, content, createTime, commentCount,
		        location, photoList, praiseList, commentList, isThumbsUp, browseCount);
		// The comment and praise lists stored in the result are the same instances passed to the
		// DynamicStateItem constructor.
		GetDynamicStateResult result = new GetDynamicStateResult(state, commentList, praiseList);
		return result;
	}

	public GetDynamicStateResult getDynamicState() {
		GetDynamicStateResult result = null;
		try {
			String responseData = getResponse(getServerUrl());
			// A null body leaves result null, the same return as an exception, so callers cannot
			// tell the two apart.
			if (responseData != null) {
				result = parseResult(responseData);
			}
		} catch (RemoteException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
		} catch (IOException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
		} catch (JSONException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
		}
		return result;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_STATUS_BY_ID;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("id", mStatusId));
		pairs.add(new BasicNameValuePair("uid", mUser));
		pairs.add(new BasicNameValuePair("count", mCountPerPage));
		pairs.add(new BasicNameValuePair("page", mPage));
		pairs.add(new BasicNameValuePair("type", String.valueOf(mType)));
		return pairs;
	}

	/**
	 * Inner non-static class, so it can only be created through a GetDynamicState instance; the
	 * three-argument constructor leaves mResultCode at 0, the success code that parseResult
	 * checks.
	 */
	public class GetDynamicStateResult {
		private int mResultCode;
		private DynamicStateItem mStateItem;
		private List<CommentEntity> mCommentList;
		private List<PraiseEntity> mPraiseList;
		public GetDynamicStateResult() {}
		public GetDynamicStateResult(DynamicStateItem item, List<CommentEntity> cmtList, List<PraiseEntity> praiseList) {
			mStateItem = item;
			mCommentList = cmtList;
			mPraiseList = praiseList;
		}
		public List<CommentEntity> getCommentList() {
			return mCommentList;
		}
		public List<PraiseEntity> getPraiseList() {
			return mPraiseList;
		}
		public int getResultCode() {
			return mResultCode;
		}
		public DynamicStateItem getStateItem() {
			return mStateItem;
		}
		public void setCommentList(List<CommentEntity> mCommentList) {
			this.mCommentList = mCommentList;
		}
		public void setPraiseList(List<PraiseEntity> mPraiseList) {
			this.mPraiseList = mPraiseList;
		}
		public void setResultCode(int mResultCode) {
			this.mResultCode = mResultCode;
		}
		/**
		 * Replaces the whole state item, not only an ID.
		 */
		public void setStatusId(DynamicStateItem item) {
			mStateItem = item;
		}
	}
}
