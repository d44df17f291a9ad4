/*
 * Fetches the result list of a shake and turns each returned user into a FrdsResult with a local
 * avatar path. shakeFriends requests the result endpoint and passes the reply to parseResult.
 * parseResult reads userlist when code is "0", and setResult copies the fields and resolves the
 * photo for each entry. Users whose jid repeats are dropped after the first one. Any failure
 * yields an empty list; this method never returns null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friends.FrdsResult;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇好友查询结果查询
 * 
 */
public class ShakeFriends extends HttpTemplate {
	/**
	 * Any code other than "0" returns an empty list. Duplicates are detected by the text of
	 * getJid, so two entries with null jids both become "null" and only the first is kept. The
	 * contains check scans the list once per user.
	 */
	private ArrayList<FrdsResult> parseResult(String result) throws JSONException {
		ArrayList<FrdsResult> ret = new ArrayList<FrdsResult>();
		ArrayList<String> existFrdsResult = new ArrayList<String>();
		JSONObject jsonObject = new JSONObject(result);
		String resultCode = jsonObject.getString("code");
		if ("0".equals(resultCode)) {
			JSONArray jsonArray = jsonObject.getJSONArray("userlist");
			for (int i = 0; i < jsonArray.length(); i++) {
				FrdsResult res = new FrdsResult();
				JSONObject jsonOject = (JSONObject) jsonArray.get(i);
				// setResult, including its photo download, runs before the duplicate check, so a
				// repeated user is still fetched and then discarded.
				setResult(res, jsonOject);
				if (!existFrdsResult.contains("" + res.getJid())) {
					existFrdsResult.add("" + res.getJid());
					ret.add(res);
				}
			}
		}
		return ret;
	}

	/**
	 * 将jsonObject的数据复制给FrdsResult
	 * 
	 * @param res
	 *            目的对象
	 * @param jsonObject
	 *            单个用户的jsonObject
	 */
	private void setResult(FrdsResult res, JSONObject jsonObject) {
		res.setJid(JsonUtil.getStringFormatted2(jsonObject, "jid"));
		res.setName(JsonUtil.getStringFormatted2(jsonObject, "nickname"));
		res.setGender(JsonUtil.getStringFormatted2(jsonObject, "gender"));
		res.setSign(JsonUtil.getStringFormatted2(jsonObject, "sign"));
		String photoname = JsonUtil.getStringFormatted2(jsonObject, "photoname");
		// Three cases: an empty name gives no path, a name StaticPhotos.isLocalPic accepts is used
		// as the path itself, and any other name is downloaded through SnCloudDiskUtil2.
		if (TextUtils.isEmpty(photoname)) {
			res.setLocalpath(null);
		} else if (StaticPhotos.isLocalPic(photoname)) {
			res.setLocalpath(photoname);
		} else {
			File file = null;
			try {
				file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), photoname, null, true, 30000, null);
			} catch (Exception exception) {
				LogX.e(TAG, "Failure GET photo >" + photoname + "<" + exception);
			}
			boolean photoScussed = null == file ? false : true;
			if (photoScussed) {
				res.setLocalpath(file.getPath());
			} else {
				res.setLocalpath(null);
			}
		}
		res.setLocation(JsonUtil.getStringFormatted2(jsonObject, "distance"));
	}

	@Override
	protected List<NameValuePair> setParameters() {
		return null;
	}

	public ArrayList<FrdsResult> shakeFriends() {
		ArrayList<FrdsResult> shakeFriendsResult = new ArrayList<FrdsResult>();
		try {
			// A JSONException from parsing is caught in the inner block. The list starts empty, so
			// every caught failure returns an empty list.
			String responseData = getResponse(getServerUrl());
			try {
				shakeFriendsResult = parseResult(responseData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shakeFriendsResult;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.SHAKE_RESULT;
	}
}
