/*
 * Turns failures of a comment-list request into feedback for the user. Codes 0, 1 and 2 share one
 * branch and show a long toast asking the user to check the network connection. The toast uses the
 * application context, so it needs no activity.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;

/**
 * 获取评论消息列表响应处理<br>
 *
 */
public class GetCommentListHandler extends Handler {

	/***
	 * 请求参数异常
	 */
	public static final int GET_COMMENT_LIST_HAS_EXCEPTION = 0;
	/***
	 * 请求失败
	 */
	public static final int GET_COMMENT_LIST_FAIL = 1;
	/***
	 * 获取请求结果为空
	 */
	public static final int GET_COMMENT_LIST_RESPONSE_NULL = 2;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 请求参数异常
		case GET_COMMENT_LIST_HAS_EXCEPTION:
		case GET_COMMENT_LIST_FAIL:
		case GET_COMMENT_LIST_RESPONSE_NULL:
			Toast.makeText(SnApp.getAppContext(), "亲，请检查网络连接~", Toast.LENGTH_LONG).show();
			break;
		}
		super.handleMessage(msg);
	}
}
