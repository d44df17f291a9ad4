/*
 * Receives the result codes of a dynamic-state list request. It matches the three failure codes,
 * but no branch acts, so every message passes to the base Handler. GetTopicListHandler extends it.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 发现动态列表请求处理<br>
 *
 */
public class GetDynamicStateListHandler extends Handler {

	/***
	 * 请求参数异常
	 */
	public static final int GET_DYNAMICSTATE_LIST_HAS_EXCEPTION = 0;
	/***
	 * 请求失败
	 */
	public static final int GET_DYNAMICSTATE_LIST_FAIL = 1;
	/***
	 * 获取请求结果为空
	 */
	public static final int GET_DYNAMICSTATE_LIST_RESPONSE_NULL = 2;

	public GetDynamicStateListHandler() {
	}

	/**
	 * Runs handleMessage on the given looper's thread. The no-argument constructor uses the
	 * creating thread's looper instead.
	 */
	public GetDynamicStateListHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 请求参数异常
		case GET_DYNAMICSTATE_LIST_HAS_EXCEPTION:

			break;
		// 请求失败
		case GET_DYNAMICSTATE_LIST_FAIL:

			break;
		// 获取请求结果为空
		case GET_DYNAMICSTATE_LIST_RESPONSE_NULL:

			break;
		}
		super.handleMessage(msg);
	}
}
