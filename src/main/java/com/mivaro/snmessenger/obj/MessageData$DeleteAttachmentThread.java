/*
 * Thread that calls MessageData.deleteAttachment for each item of the list given at construction;
 * a failure on one item is logged and the loop goes on.
 */
package com.mivaro.snmessenger.obj;

import com.mivaro.snmessenger.util.LogX;

import java.util.List;

/**
 * 删除附件
 */
class MessageData$DeleteAttachmentThread extends Thread {

	private final List<MessageData> mListData;

	MessageData$DeleteAttachmentThread(List<MessageData> l) {
		mListData = l;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(14);
		for (MessageData md : mListData) {
			try {
				MessageData.deleteAttachment(md);
			} catch (Exception e) {
				LogX.e("MessageData", "" + e.getMessage());
			}
		}
	}
}
