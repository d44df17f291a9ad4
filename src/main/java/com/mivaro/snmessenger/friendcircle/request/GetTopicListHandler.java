/*
 * A topic-detail handler that adds no behaviour and passes every message to
 * GetDynamicStateListHandler. GetTopic builds it with the main looper.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Looper;
import android.os.Message;

/**
 * 获取话题详情请求响应处理<br>
 *
 */
public class GetTopicListHandler extends GetDynamicStateListHandler {

	public GetTopicListHandler() {
		super();
	}

	public GetTopicListHandler(Looper looper) {
		super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
