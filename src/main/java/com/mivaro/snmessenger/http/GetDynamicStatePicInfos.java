/*
 * Requests the pictures of one user's friend-circle status and returns them as DynamicStatePic
 * objects. The constructor reduces the jid to its node, setParameters sends it as uid, and
 * getDynamicState fetches from the fixed picture-info endpoint and hands the text to parseResult.
 * Any failure ends in a null return, and nothing is reported to a handler.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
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

/**
 * 获取朋友圈图片列表
 *
 */
public class GetDynamicStatePicInfos extends HttpTemplate {

	/**
	 * The node part of the jid, in the form sent as uid.
	 */
	private String mJid;

	public GetDynamicStatePicInfos(String jid) {
		// For "node@domain", Smack's parseName yields "node"; a jid without "@" is kept whole, and
		// a null jid throws NullPointerException here.
		if (jid.contains("@")) {
			mJid = StringUtils.parseName(jid);
		} else {
			mJid = jid;
		}
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mJid));
		return params;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_DYNAMIC_PIC_INFO;
	}

	/**
	 * The status id, not a per-picture id, fills the first DynamicStatePic argument, and picSize
	 * is passed on without a default.
	 */
	private DynamicStatePic parsePictures(JSONObject pictures, String statusId) {
		String originalUrl = JsonUtil.getStringFormatted2(pictures,
				"originalUrl");
		String thumbnailUrl = JsonUtil.getStringFormatted2(pictures,
				"thumbnailUrl");
		String picSize = JsonUtil.getStringFormatted2(pictures, "picSize");
		return new DynamicStatePic(statusId, thumbnailUrl, originalUrl, picSize);
	}

	/**
	 * Returns null when no response text arrives, when a caught exception occurs, or when the
	 * server code is non-zero.
	 */
	public List<DynamicStatePic> getDynamicState() {
		List<DynamicStatePic> list = null;
		try {
			String responseData = getResponse(getServerUrl());
			if (responseData != null) {
				list = parseResult(responseData);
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
		return list;
	}

	/**
	 * {"code":0,"data":{"statusId":11111,"pictures":[{"thumbnailUrl":
	 * "","originalUrl":"xxx"},{"thumbnailUrl":"xxx","originalUrl":""}]}}
	 * 
	 * @param responseData
	 * @return
	 * @throws JSONException
	 */
	private List<DynamicStatePic> parseResult(String responseData)
			throws JSONException {

		List<DynamicStatePic> list = new ArrayList<DynamicStatePic>();
		JSONObject jb = new JSONObject(responseData);
		int code = jb.getInt("code");
		if (code != 0) {
			switch (code) {
			// Only code 490 shows the permission-denied toast; other codes fail silently. The
			// request runs on a worker thread, so the toast is posted to the main looper.
			case FUNCION_PERMISSION_DENIED:
				toastOnMainLooper(R.string.funcion_permission_denied);
				break;
			default:
				break;
			}
			// Every non-zero code yields null once the switch has run.
			list = null;
		} else {
			// With code 0, a missing data or pictures key gives an empty list rather than null, so
			// callers can tell success from failure.
			if (jb.has("data")) {
				JSONObject jbData = jb.getJSONObject("data");
				String statusId = JsonUtil.getStringFormatted2(jbData, "statusId");
				if (jbData.has("pictures")) {
					JSONArray picArray = jbData.getJSONArray("pictures");
					for (int i = 0; i < picArray.length(); i++) {
						JSONObject pictures = (JSONObject) picArray.get(i);
						DynamicStatePic pic = parsePictures(pictures, statusId);
						list.add(pic);
					}
				}
			}
		}
		return list;
	}
}
