/*
 * Loads one page of comments for a status as CommentEntity objects and reports failures through a
 * GetCommentListHandler. getCommentList stores the status ID and page in the fields that
 * setParameters sends, fetches the response and hands it to parseResult. parseResult either builds
 * the list or records the server's error text in mErrorMessage. Callers get null on any failure
 * and a possibly empty list on success.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.request.GetCommentListHandler;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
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

public class GetCommentList extends HttpTemplate {
	private final String mUser;
	private String mPage;
	private final String mCountPerPage;
	private String mStatusId;
	private final GetCommentListHandler mHandler = new GetCommentListHandler();
	/**
	 * parseResult fills this with the server's "desc" under the key "msg", and a copy of it is sent
	 * to mHandler when parsing yields null.
	 */
	private final android.os.Message mErrorMessage = new Message();

	public GetCommentList(int page, int countPerPage, String user) {
		mPage = String.valueOf(page);
		mCountPerPage = String.valueOf(countPerPage);
		mUser = StringUtils.parseName(user);
	}
	
	/**
	 * With no paging arguments the request asks for page 1 with Integer.MAX_VALUE ("2147483647")
	 * comments per page, so all comments come in one page.
	 */
	public GetCommentList(String user) {
		mPage = String.valueOf(1);
		mCountPerPage = String.valueOf(Integer.MAX_VALUE);
		mUser = StringUtils.parseName(user);
	}

	/**
	 * Keys here are lowercase; the "replyuid" value goes to setReplyCmtUid and "replynick" to
	 * setReplyCmtNick.
	 */
	private void parseComment(CommentEntity comment, JSONObject jsonObject) {
		String statusId = JsonUtil.getStringFormatted2(jsonObject, "statusid");
		String uid = JsonUtil.getStringFormatted2(jsonObject, "uid");
		String nick = JsonUtil.getStringFormatted2(jsonObject, "nick");
		String replyCmtId = JsonUtil.getStringFormatted2(jsonObject, "replycmtid");
		String replyUid = JsonUtil.getStringFormatted2(jsonObject, "replyuid");
		String replyCmtNick = JsonUtil.getStringFormatted2(jsonObject, "replynick");
		String content = JsonUtil.getStringFormatted2(jsonObject, "comment");
		String createTime = JsonUtil.getStringFormatted2(jsonObject, "create_time");

		comment.setStatusId(statusId);
		comment.setUid(uid);
		comment.setNick(nick);
		comment.setReplyCmtId(replyCmtId);
		comment.setReplyCmtNick(replyCmtNick);
		comment.setReplyCmtUid(replyUid);
		comment.setContent(content);
		comment.setCreateTime(createTime);
	}
	
	private List<CommentEntity> parseResult(String json) throws JSONException {
		List<CommentEntity> commentList = new ArrayList<CommentEntity>();
		JSONObject jsonObject = new JSONObject(json);
		// getInt throws JSONException when "result" is missing, and getCommentList catches it.
		int resultCode = jsonObject.getInt("result");
		if (resultCode == 0) {
			JSONObject resultObj = jsonObject.getJSONObject("data");
			JSONArray jsonArray = resultObj.getJSONArray("comments");
			for (int i = 0; i < jsonArray.length(); i++) {
				CommentEntity comment = new CommentEntity();
				parseComment(comment, (JSONObject) jsonArray.get(i));
				commentList.add(comment);
			}
		} else {
			// Only a nonzero result stores the "desc" text in mErrorMessage; the null return tells
			// getCommentList to forward that message.
			String desc = jsonObject.getString("desc");
			Bundle bundle = new Bundle();
			bundle.putString("msg", desc);
			mErrorMessage.setData(bundle);
			// A permission-denied code also shows a short toast from the app context, in addition
			// to storing the text.
			if (resultCode == FUNCION_PERMISSION_DENIED) {
				Toast.makeText(SnApp.getAppContext(), R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
			}
			return null;
		}
		return commentList;
	}

	public List<CommentEntity> getCommentList(String statusId, int page) {
		List<CommentEntity> commentList = null;
		// These fields must be set before getResponse, because setParameters reads mStatusId and
		// mPage to build the request.
		mStatusId = statusId;
		mPage = String.valueOf(page);
		try {
			String responseData = getResponse(getServerUrl());
			// The handler tells the outcomes apart: 2 for a null body, a copy of mErrorMessage for
			// a server error, and 0 for any caught exception; in all three cases commentList stays
			// null.
			if (responseData == null) {
				mHandler.sendEmptyMessage(2);
			} else {
				commentList = parseResult(responseData);
				if (commentList == null) {
					// Message.obtain copies mErrorMessage, so the handler never receives the
					// reused field itself.
					mHandler.sendMessage(Message.obtain(mErrorMessage));
				}
			}
		} catch (RemoteException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (ClientProtocolException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			LogX.e(TAG,
				"" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
		}
		return commentList;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_COMMENT_CONTENT_BY_ID;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("statusid", mStatusId));
		// The "uid" value is the user name taken from the constructor argument by
		// StringUtils.parseName.
		pairs.add(new BasicNameValuePair("uid", mUser));
		pairs.add(new BasicNameValuePair("count", mCountPerPage));
		pairs.add(new BasicNameValuePair("page", mPage));
		return pairs;
	}
}
