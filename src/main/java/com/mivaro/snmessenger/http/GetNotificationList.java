/*
 * Loads all friend-circle notifications for one user in a single request and turns each into a
 * NotificationEntity. getNotificationList sends the request, parses the reply and reports network
 * or login failures to a GetNotificationHandler as a message number. Callers get one of three
 * shapes: null when the request failed, a result holding null when the server returned a non-zero
 * code, or a result holding the parsed list.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.request.GetNotificationHandler;
import com.mivaro.snmessenger.friendcircle.ui.NotificationEntity;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationList extends HttpTemplate {

	/**
	 * Created along with the object, so every failure message from this request goes to this one
	 * handler.
	 */
	private final GetNotificationHandler mHandler = new GetNotificationHandler();

	private final String mUser;
	/**
	 * Page 1 with Integer.MAX_VALUE items per page asks for the whole list at once.
	 */
	private final String mPage = String.valueOf(1);
	private final String mCountPerPage = String.valueOf(Integer.MAX_VALUE);

	public GetNotificationList(String user) {
		mUser = user;
	}

	/**
	 * 解析返回结果，并获取每个提醒集合
	* @param response
	* @return
	* @throws JSONException
	 */
	private List<NotificationEntity> parseResult(String response) throws JSONException {
		List<NotificationEntity> statusList = new ArrayList<NotificationEntity>();
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.getInt("code");
        // Code 0 parses data.notices, and absent notices give an empty list. The permission-denied
        // code shows a toast and returns null, as every other code does.
        switch(code){
            case 0:
                // A missing data object throws JSONException here, which getNotificationList turns
                // into handler message 0.
                JSONObject data = jsonObject.getJSONObject("data");
                LogX.d("MESSAGE",data.toString());
                if (data.has("notices")) {
                    JSONArray jArray = data.getJSONArray("notices");
                    for (int i = 0; i < jArray.length(); i++) {
                        statusList.add(parseNotification((JSONObject)jArray.get(i)));
                    }
                }
                break;
            case FUNCION_PERMISSION_DENIED:
                toastOnMainLooper(R.string.funcion_permission_denied);
                statusList = null;
                break;
            default:
                statusList = null;
                break;
        }
		return statusList;
	}

	/**
	 * 从json的object中解析出“提醒”对象
	* @param object
	* @return
	 */
	private NotificationEntity parseNotification(JSONObject object) {
		String id 				= JsonUtil.getStringFormatted2(object, "id");
		String statusId 		= JsonUtil.getStringFormatted2(object, "statusId");
		String cmtId 			= JsonUtil.getStringFormatted2(object, "cmtId");
		int type = 0;
		try {
			// A missing or non-numeric type is logged and left at 0, rather than failing the whole
			// notice.
			type = Integer.parseInt(JsonUtil.getStringFormatted2(object, "type"));
		} catch (Exception e) {
			LogX.e(TAG, "parse int error : " + e.toString());
		}
		String uid 				= JsonUtil.getStringFormatted2(object, "uid");
		String nick 				= JsonUtil.getStringFormatted2(object, "nick");
		
		String uidFrom 				= JsonUtil.getStringFormatted2(object, "uidFrom");
		String nickFrom				=  JsonUtil.getStringFormatted2(object, "nickFrom");
		
		String content 			= JsonUtil.getStringFormatted2(object, "content");
		String comment 			= JsonUtil.getStringFormatted2(object, "comment");
		// The JSON key originalUrl supplies the content image URL.
		String contentImgUrl  	= JsonUtil.getStringFormatted2(object, "originalUrl");
		String createTime 		= JsonUtil.getStringFormatted2(object, "createTime");
		// The sender fields come first and the ids last in the argument order. The two trailing
		// arguments are always null here.
		return new NotificationEntity(uidFrom, nickFrom, uid, nick, content, comment, contentImgUrl, createTime, type, cmtId, statusId, id, null, null);
	}

	public GetNotificationListResult getNotificationList() {
		List<NotificationEntity> statusList = null;
		try {
			//建立http连接获取返回值
			String response = getResponse(getServerUrl());
			// A null response sends message 2 if the app reports a completed login and message 3
			// otherwise, returning null in both cases.
			if (response != null) {
				statusList = parseResult(response);
			} else if (SnApp.getApplication().isLoginOK()) {
				mHandler.sendEmptyMessage(2);
				return null;
			} else {
				mHandler.sendEmptyMessage(3);
				return null;
			}
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
			return null;
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
			return null;
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
			return null;
		} catch (IOException e) {
			LogX.e(TAG, "" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
			return null;
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.toString(), e);
			mHandler.sendEmptyMessage(0);
			return null;
		}
		// Reached only after parsing, so the wrapped list may still be null for non-zero codes.
		return new GetNotificationListResult(statusList);
	}
	
	/*
	 * 设置post的参数
	 * */
	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// uid, count and page are always sent, in this order.
		params.add(new BasicNameValuePair("uid", mUser));
		params.add(new BasicNameValuePair("count", mCountPerPage));
		params.add(new BasicNameValuePair("page", mPage));

		LogX.d("MESSAGE",params.toString());
		
		return params;
	}

	/*
	 * 指定访问的servlet
	 * */
	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_NOTICE_CONTENT;
	}

	/**
	 * Lets a null list travel apart from a null result. The list is stored by reference, not
	 * copied.
	 */
	public class GetNotificationListResult {

		private List<NotificationEntity> mList;

		public GetNotificationListResult(List<NotificationEntity> list) {
			mList = list;
		}

		/**
		 * 获得通知的集合
		* @return
		 */
		public List<NotificationEntity> getNotificationList() {
			return mList;
		}

		public void setNotificationList(List<NotificationEntity> list) {
			mList = list;
		}

	}

}
