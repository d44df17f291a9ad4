/*
 * Receives the result codes of a praise and comment count request. Its three failure codes are
 * matched, but no branch acts, so each message reaches the base Handler. The handler can be bound
 * to a chosen looper or to the creating thread's looper.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 点赞评论数请求处理<br>
 *
 */
public class PraiseCommentCountRequestHandler extends Handler {

	/***
	 * 请求参数异常
	 */
	public static final int PRAISE_COMMENT_REQUEST_HAS_EXCEPTION = 0;
	/***
	 * 请求失败
	 */
	public static final int PRAISE_COMMENT_REQUEST_FAIL = 1;
	/***
	 * 获取请求结果为空
	 */
	public static final int PRAISE_COMMENT_REQUEST_RESPONSE_NULL = 2;

	public PraiseCommentCountRequestHandler() {
	}

	/**
	 * Runs handleMessage on the given looper's thread rather than on the creating thread's.
	 */
	public PraiseCommentCountRequestHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 请求参数异常
		case PRAISE_COMMENT_REQUEST_HAS_EXCEPTION:

			break;
		// 请求失败
		case PRAISE_COMMENT_REQUEST_FAIL:

			break;
		// 获取请求结果为空
		case PRAISE_COMMENT_REQUEST_RESPONSE_NULL:

			break;
		}
		super.handleMessage(msg);
	}
}
