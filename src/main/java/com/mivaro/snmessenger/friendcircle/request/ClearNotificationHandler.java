/*
 * Receives the result codes of a notification-clearing request on the handler's thread. Each of
 * the three failure codes is matched, but no branch does any work, so every message goes on to
 * Handler.handleMessage unchanged.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Handler;
import android.os.Message;

/**
 * 清除提醒通知响应处理<br>
 *
 */
public class ClearNotificationHandler extends Handler {

	/***
	 * 请求参数异常
	 */
	public static final int CLEAR_NOTIFICATION_HAS_EXCEPTION = 0;
	/***
	 * 请求失败
	 */
	public static final int CLEAR_NOTIFICATION_FAIL = 1;
	/***
	 * 获取请求结果为空
	 */
	public static final int CLEAR_NOTIFICATION_RESPONSE_NULL = 2;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 请求参数异常
		case CLEAR_NOTIFICATION_HAS_EXCEPTION:
			;
			break;
		// 请求失败
		case CLEAR_NOTIFICATION_FAIL:

			break;
		// 获取请求结果为空
		case CLEAR_NOTIFICATION_RESPONSE_NULL:

			break;
		}
		super.handleMessage(msg);
	}
}
