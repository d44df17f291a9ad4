/*
 * Sends either a comment on a status or a reply to an existing comment to the comment endpoint,
 * and turns the JSON answer into a CommentResult. The constructor used fixes the CommentType, and
 * setParameters reads that type to decide what goes in replyCMTId. comment() fetches the response
 * through the inherited getResponse and passes it to parseResult. Every caught failure is logged
 * and returned as null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDynamicStateOrComment extends HttpTemplate{
	private final String mStatusId;
	private String mStatusSenderUid;
	private final String mStatusSenderNickName;
	private String mCommenterUid;
	private final String mCommenterNickName;
	private final String mComment;
	private String mReplyCmtId;
	/**
	 * Set once by the constructor: CommentState for the six-argument form and ReplyComment for the
	 * seven-argument form. mReplyCmtId is assigned only in the seven-argument form.
	 */
	private final CommentType mCommentType;
	
	public CommentDynamicStateOrComment(String statusId, String statusSenderUid, String senderNickName, String commenterUid, String commenterNickName, String comment) {
		this.mStatusId = statusId;
		// A uid containing '@' goes through StringUtils.parseName, and the part that call extracts
		// is what gets sent; a uid without '@' is kept as given. A null uid throws
		// NullPointerException here, before any request is made.
		if(statusSenderUid.contains("@"))
			mStatusSenderUid = StringUtils.parseName(statusSenderUid);
		else
			mStatusSenderUid = statusSenderUid;
		mStatusSenderNickName = senderNickName;
		if(commenterUid.contains("@"))
			mCommenterUid = StringUtils.parseName(commenterUid);
		else
			mCommenterUid = commenterUid;
		mCommenterNickName = commenterNickName;
		this.mComment = comment;
		mCommentType = CommentType.CommentState;
	}
	
	public CommentDynamicStateOrComment(String statusId, String statusSenderUid, String senderNickName, String commenterUid, String commenterNickName, String comment, String replyCmtId) {
		this.mStatusId = statusId;
		if(statusSenderUid.contains("@"))
			mStatusSenderUid = StringUtils.parseName(statusSenderUid);
		else
			mStatusSenderUid = statusSenderUid;
		mStatusSenderNickName = senderNickName;
		if(commenterUid.contains("@"))
			mCommenterUid = StringUtils.parseName(commenterUid);
		else
			mCommenterUid = commenterUid;
		mCommenterNickName = commenterNickName;
		this.mComment = comment;
		this.mReplyCmtId = replyCmtId;
		mCommentType = CommentType.ReplyComment;
	}
	
	/**
	 * Returns a filled CommentResult only when code is 0. If the response lacks those keys,
	 * createTime stays null and cmtId stays 0. Code 490 shows the permission-denied toast and,
	 * like every other nonzero code, returns null. A missing "code" key throws JSONException.
	 */
	private CommentResult parseResult(String result) throws JSONException {
		CommentResult commentResult = null;
		JSONObject resultJson = new JSONObject(result);
		int code = resultJson.getInt("code");
		String createTime;
		long cmtId;
		if(code==0) {
			createTime = null;
			if(resultJson.has("createTime")) {
				createTime = resultJson.getString("createTime");
			}
			cmtId = 0;
			if(resultJson.has("cmtId")) {
				cmtId = resultJson.getLong("cmtId");
			}
			commentResult = new CommentResult();
			commentResult.setCreateTime(createTime);
			commentResult.setCode(code);
			commentResult.setCmtId(cmtId);
		}
		else if(code == 490) {
			Toast.makeText(SnApp.getAppContext(), R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
		}
		return commentResult;
	}
	
	/**
	 * Returns null when the response is null, when the server code is nonzero, or when one of the
	 * caught exceptions occurs, so callers must null-check the result before reading it.
	 */
	public CommentResult comment() {
		CommentResult commentResult = null;
		try {
			String resultStr = getResponse(getServerUrl());
			if(resultStr != null) {
				commentResult = parseResult(resultStr);
			}
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (IOException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.toString(), e);
		}
		return commentResult;
	}
	
	@Override
	protected String getServerUrl() {
		return ServerInterface.COMMENT_DYNAMIC;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Both branches send the same seven keys in the same order. They differ only in
		// replyCMTId: a reply sends the stored reply id, and a top-level comment sends the literal
		// "0".
		if(mCommentType.equals(CommentType.ReplyComment)) {
			parameters.add(new BasicNameValuePair("statusId", mStatusId));
			parameters.add(new BasicNameValuePair("uid", mStatusSenderUid));
			parameters.add(new BasicNameValuePair("nick", mStatusSenderNickName));
			parameters.add(new BasicNameValuePair("replyUid", mCommenterUid));
			parameters.add(new BasicNameValuePair("replyNick", mCommenterNickName));
			parameters.add(new BasicNameValuePair("comment", mComment));
			parameters.add(new BasicNameValuePair("replyCMTId", mReplyCmtId));
		}
		else {
			parameters.add(new BasicNameValuePair("statusId", mStatusId));
			parameters.add(new BasicNameValuePair("uid", mStatusSenderUid));
			parameters.add(new BasicNameValuePair("nick", mStatusSenderNickName));
			parameters.add(new BasicNameValuePair("replyUid", mCommenterUid));
			parameters.add(new BasicNameValuePair("replyNick", mCommenterNickName));
			parameters.add(new BasicNameValuePair("comment", mComment));
			parameters.add(new BasicNameValuePair("replyCMTId", "0"));
		}

		return parameters;
	}

	/**
	 * Plain holder filled by parseResult. Because it is an inner class, each instance is tied to
	 * the request object that created it.
	 */
	public class CommentResult {
		private long mCmtId;
		private int mCode;
		private String mCreateTime;
		
		public long getCmtId() {
			return mCmtId;
		}
		
		public int getCode() {
			return mCode;
		}
		
		public String getCreateTime() {
			return mCreateTime;
		}

		public void setCmtId(long cmtId) {
			this.mCmtId = cmtId;
		}

		public void setCode(int code) {
			this.mCode = code;
		}

		public void setCreateTime(String createTime) {
			this.mCreateTime = createTime;
		}
	}

	enum CommentType {
		ReplyComment, CommentState
	}

}
