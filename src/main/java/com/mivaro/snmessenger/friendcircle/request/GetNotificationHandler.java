/*
 * Receives the result codes of a notification request. Codes 0 to 2 are matched and silently
 * dropped. Only code 3, a lost connection, shows a long "网络异常" toast through the application
 * context.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;

/**
 * 获取提醒消息通知<br>
 *
 */
public class GetNotificationHandler extends Handler {

	/***
	 * 请求参数异常
	 */
	public static final int GET_NOTIFICATION_HAS_EXCEPTION = 0;
	/***
	 * 请求失败
	 */
	public static final int GET_NOTIFICATION_FAIL = 1;
	/***
	 * 获取请求结果为空
	 */
	public static final int GET_NOTIFICATION_RESPONSE_NULL = 2;
	/***
	 * 网络连接失败
	 */
	public static final int GET_NOTIFICATION_DISCONNECTED = 3;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 请求参数异常
		case GET_NOTIFICATION_HAS_EXCEPTION:
		// Codes 0, 1 and 2 fall through to one break, so they show nothing to the user.
		case GET_NOTIFICATION_FAIL:
		case GET_NOTIFICATION_RESPONSE_NULL:
			break;
		case GET_NOTIFICATION_DISCONNECTED:
			Toast.makeText(SnApp.getAppContext(), "网络异常", Toast.LENGTH_LONG)
					.show();
			break;
		}
		super.handleMessage(msg);
	}
}
