/*
 * Fetches the members of one contact group. getGroupInfo sends a GET to the group's contacts URL
 * and parseResult reads the JSON. parseGroupDetail then appends each roster JID to the
 * ContactGroupInfo given to the constructor, and the result wraps that same object. Failures log,
 * post a DETAIL code to mHandler and return null.
 */
package com.mivaro.snmessenger.contacts.request;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.http.ContactGroupHttpProtocol;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryContactGroupDetail extends ContactGroupHttpProtocol {

	/**
	 * Created along with the query, so the query must be constructed on a thread with a Looper.
	 */
	private final ContactRequestHandler mHandler = new ContactRequestHandler();

	/**
	 * Template for the code-error message. parseResult fills its data and getGroupInfo posts a
	 * copy made by Message.obtain; its what is left at the default 0.
	 */
	private final Message mErrorMessage = new Message();

	private final ContactGroupInfo mInfo;

	public QueryContactGroupDetail(ContactGroupInfo info) {
		this.mInfo = info;
	}

	private ContactGroupDetailResult parseResult(String result)
			throws JSONException {
		ContactGroupDetailResult cgdr = null;
		JSONObject json = new JSONObject(result);
		int code = json.getInt("code");

		// A non-zero code returns null and puts msg=error into mErrorMessage. A missing code
		// throws JSONException, which getGroupInfo reports as DETAIL_HAS_EXCEPTION.
		if (code != 0) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", "error");
			mErrorMessage.setData(bundle);
			return null;
		} else {
			LogX.d("MESSAGE", json.toString());
			// With {"code":0,"rosters":[{"jid":"a"},{"jid":"b"}]} the group gains a and b. Without
			// rosters, the result wraps the group unchanged. An element that is not an object
			// throws ClassCastException, which no catch below handles.
			if (json.has("rosters")) {
				JSONArray array = json.getJSONArray("rosters");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					parseGroupDetail(obj);
				}
			}
			cgdr = new ContactGroupDetailResult(mInfo);
			return cgdr;
		}
	}

	public ContactGroupDetailResult getGroupInfo() {
		ContactGroupDetailResult cgdr = null;
		try {
			// A null body posts DETAIL_RESPONSE_NULL and returns null.
			String httpResult = getHttpGetResponse(getServerUrl());
			if (httpResult == null) {
				mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_DETAIL_RESPONSE_NULL);
				return null;
			} else {
				cgdr = parseResult(httpResult);
				if (cgdr == null)
					mHandler.sendMessage(Message.obtain(mErrorMessage));
				return cgdr;
			}
		} catch (RemoteException e) {
			LogX.e("PanHttpTemplate", "" + e.toString(), e);
			mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_DETAIL_HAS_EXCEPTION);
			return null;
		} catch (NullPointerException e) {
			LogX.e("PanHttpTemplate", "" + e.toString(), e);
			mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_DETAIL_HAS_EXCEPTION);
			return null;
		} catch (ClientProtocolException e) {
			LogX.e("PanHttpTemplate", "" + e.toString(), e);
			mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_DETAIL_HAS_EXCEPTION);
			return null;
		} catch (IOException e) {
			LogX.e("PanHttpTemplate", "" + e.toString(), e);
			mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_DETAIL_HAS_EXCEPTION);
			return null;
		} catch (JSONException e) {
			LogX.e("PanHttpTemplate", "" + e.toString(), e);
			// This branch has no return of its own and falls through to the final return null.
			mHandler.sendEmptyMessage(ContactRequestHandler.GET_CONTACT_GROUP_DETAIL_HAS_EXCEPTION);
		}
		return null;
	}

	@Override
	protected String getServerUrl() {
		// Needs the group id to be set: id 17 gives CONTACT_GROUP + "/17/contacts". A null id is
		// appended as the text "null".
		return ServerInterface.CONTACT_GROUP + "/" + mInfo.getGroupID()
				+ "/contacts";
	}

	/**
	 * Appends without clearing, so a second fetch into the same group adds each JID again unless
	 * clearMembers runs first.
	 */
	protected ContactGroupInfo parseGroupDetail(JSONObject json) {
		String jid = JsonUtil.getStringFormatted2(json, "jid");
		mInfo.addMember(jid);
		return mInfo;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		// No parameters are given; the group id travels in the URL path instead.
		return null;
	}

	/**
	 * An inner class, so each result keeps a reference to its query. It wraps the same
	 * ContactGroupInfo object that parsing filled.
	 */
	public class ContactGroupDetailResult {
		private ContactGroupInfo mGroupInfo;

		public ContactGroupDetailResult(ContactGroupInfo mInfo) {
			this.mGroupInfo = mInfo;
		}

		public ContactGroupInfo getContactGroupDetail() {
			return this.mGroupInfo;
		}

		public void setContactGroupList(ContactGroupInfo mInfo) {
			this.mGroupInfo = mInfo;
		}
	}
}
