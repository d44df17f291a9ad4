/*
 * Asks the server for nearby users of a given type and builds a FrdsResult for each, dropping
 * repeated jids. For each user whose photo is not a built-in local picture, the photo is fetched
 * from cloud storage during parsing, so the call takes longer as such users grow. Every failure
 * that is caught comes back as an empty list rather than null.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearByFriendsResult extends HttpTemplate {
	private String mType;

	public GetNearByFriendsResult(int type){
		// The type is kept as a string because it is only sent as a form field.
		mType = String.valueOf(type);
	}
	/**
	 * If parsing throws, frList keeps its initial empty list.
	 */
	public ArrayList<FrdsResult> getNearByFriendsResult(){
		ArrayList<FrdsResult> frList = new ArrayList<FrdsResult>();
		
	
		try {
			String response = getResponse(getServerUrl());
			try {
				frList = parseResult(response);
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
		return frList;
	}
	
	private ArrayList<FrdsResult> parseResult(String response) throws JSONException{
		ArrayList<FrdsResult> frList = new ArrayList<FrdsResult>();
		ArrayList<String> sameJid = new ArrayList<String>();
		JSONObject jsonRoot = new JSONObject(response);
		// A code other than "0" returns an empty list. With "0", a missing userlist throws
		// JSONException.
		String one = jsonRoot.getString("code");
		if("0".equals(one)){
			JSONArray jArray = jsonRoot.getJSONArray("userlist");
			for (int i = 0; i < jArray.length(); i++) {
				FrdsResult result = new FrdsResult();
				setResult(result, (JSONObject) jArray.get(i));
				// Duplicates are judged by the jid string, and the first occurrence is kept. A
				// null jid becomes "null", so all users without a jid collapse into one. The
				// contains check is linear, so this loop is quadratic in list size.
				String jid = result.getJid()+"";
				if(!sameJid.contains(jid)){
					sameJid.add(jid);
					frList.add(result);
				}
			}
		}
		return frList;
	}
	
	private void setResult(FrdsResult r,JSONObject jsonItem){
		r.setJid(JsonUtil.getStringFormatted2(jsonItem, "jid"));
		r.setName(JsonUtil.getStringFormatted2(jsonItem, "nickname"));
		r.setGender(JsonUtil.getStringFormatted2(jsonItem, "gender"));
		r.setSign(JsonUtil.getStringFormatted2(jsonItem, "sign"));
		
		String localpath = null;
		String photoName = JsonUtil.getStringFormatted2(jsonItem, "photoname");
		// An empty photo name gives a null path. A name StaticPhotos recognizes is stored as is.
		// Any other name is downloaded and its file path stored.
		if (TextUtils.isEmpty(photoName)) {
			r.setLocalpath(null);
		} else {
			if (StaticPhotos.isLocalPic(photoName)) {
				r.setLocalpath(photoName);
			} else {// 云存储图片
				File file = null;
				try {
					file = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), photoName, null, true,
							30000, null);
				} catch (Exception e) {
					// A thrown exception and a null file both leave the local path null, so one
					// failed photo does not drop the user.
					file = null;
					LogX.e(TAG, "Failure GET photo >" + photoName + "<" + e);
				}
				if (file == null) {
					r.setLocalpath(null);
				} else {
					localpath = file.getPath();
					r.setLocalpath(localpath);
				}
			}
		}
		
		// The distance value from the reply is stored as the location field.
		r.setLocation(JsonUtil.getStringFormatted2(jsonItem, "distance"));
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", mType));

		return params;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_USER_AROUND;
	}

}
