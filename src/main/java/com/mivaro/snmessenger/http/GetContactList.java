/*
 * Fetches a page of roster contacts and turns each entry into a ContactEntity. getContactList
 * requests the URL, and on an HTTP 200 response parseResult(String) reads the total page count and
 * the "rosters" array. Each array element is passed to parseResult(JSONObject). The list is kept
 * in mContactList, and getPageCounts returns the page total from the last parse.
 */
package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.iq.contact.ContactEntity;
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

public class GetContactList extends HttpTemplate {
	private static final String TAG = GetContactList.class.getSimpleName();
	private final String mContactNumPerPage;
	private String mPageIndex;
	private ArrayList<ContactEntity> mContactList;
	private int mTotalPageCount = 0; // 总页数

	public GetContactList(int contactNumPerPage, int pageIndex) {
		mContactNumPerPage = String.valueOf(contactNumPerPage);
		mPageIndex = String.valueOf(pageIndex);
	}

    /**
     * With no arguments the request asks for page 1 with Integer.MAX_VALUE contacts per page, so
     * one request covers the whole roster.
     */
    public GetContactList() {
        mContactNumPerPage = String.valueOf(Integer.MAX_VALUE);
        mPageIndex = String.valueOf(1);
    }
	
	@Override
	protected String getServerUrl() {
		return ServerInterface.CONTACT_URL;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The per-page count is sent under the key "page", and the page number under "index".
		NameValuePair numPerPage = new BasicNameValuePair("page", mContactNumPerPage);
		pairs.add(numPerPage);
		NameValuePair page = new BasicNameValuePair("index", mPageIndex);
		pairs.add(page);
		return pairs;
	}

	private ContactEntity parseResult(JSONObject jsonObjcet) {
		ContactEntity contact = new ContactEntity();
		contact.setJid(JsonUtil.getStringFormatted2(jsonObjcet, "jid"));
		contact.setNickName(JsonUtil.getStringFormatted2(jsonObjcet, "nick"));
		contact.setSex(JsonUtil.getStringFormatted2(jsonObjcet, "sex"));
		contact.setVersion(JsonUtil.getStringFormatted2(jsonObjcet, "version"));
		contact.setSign(JsonUtil.getStringFormatted2(jsonObjcet, "sign"));
		contact.setPhotoName(JsonUtil.getStringFormatted2(jsonObjcet, "photoname"));
		// Any nonzero "isemployee" value becomes 1; for example 2 becomes 1, and only 0 stays 0.
		contact.setEmployeeStatus(JsonUtil.getInt(jsonObjcet, "isemployee") == 0 ? 0 : 1);
		// 如果员工状态为0，说明不是员工
		// setEmployeeStatus为1的时候表示是员工
		return contact;
	}

	private ArrayList<ContactEntity> parseResult(String json) throws JSONException {
		ArrayList<ContactEntity> contactList = new ArrayList<ContactEntity>();
		JSONObject jsonObject = new JSONObject(json);
		// The page count is read before the code check, so it is updated even when the code is
		// nonzero and null is returned.
		mTotalPageCount = jsonObject.getInt("pagecounts");
		int resultCode = jsonObject.getInt("code");
		if (resultCode == 0) {
			JSONArray jsonArray = jsonObject.getJSONArray("rosters");
			for (int i = 0; i < jsonArray.length(); i++) {
				contactList.add(parseResult((JSONObject) jsonArray.get(i)));
			}
		} else {
			return null;
		}
		return contactList;
	}

	public ArrayList<ContactEntity> getContactList() {
		try {
			String url = getServerUrl();
			String responseMsgGet = getResponse(url);

			// On a non-200 status mContactList is left as it was, so the list from an earlier call
			// on this object, or null, is returned.
			if (getStatusCode() == HttpStatus.SC_OK) {
				LogX.d(TAG, "getContactList--- responseData---> " + responseMsgGet);
				mContactList = parseResult(responseMsgGet);
			}
		} catch (ClientProtocolException e) {
			LogX.e(TAG, e.toString());
			mContactList = null;
		} catch (JSONException e) {
			LogX.e(TAG, e.toString());
			mContactList = null;
		} catch (IOException e) {
			LogX.e(TAG, e.toString());
			mContactList = null;
		} catch(Exception e){
		    LogX.e(TAG,""+e.toString());
            mContactList = null;
		}
		return mContactList;
	}

	public int getPageCounts() {
		return mTotalPageCount;
	}

}
