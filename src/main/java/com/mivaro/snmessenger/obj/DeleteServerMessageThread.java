/*
 * Background thread that asks the server to delete one message by its packet id, through a
 * DeleteMessageById request built from the message's group-chat flag and user. If the request
 * reports failure or throws, a QueuedServerRequestOfMessageHistory is created in the app context
 * for the same chat and packet id.
 */
package com.mivaro.snmessenger.obj;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.DeleteMessageById;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除服务器端消息
 */
class DeleteServerMessageThread extends Thread {

	private final String packetID;
	private final MessageData data;

	DeleteServerMessageThread(String pid, MessageData data) {
		packetID = pid;
		this.data = data;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// isOK stays false when the request throws, so an exception also leads to the queued
		// request below.
		boolean isOK = false;
		try {
			// The request takes a list of ids, so the single packet id is wrapped in one.
			List<String> ids = new ArrayList<String>();
			ids.add(packetID);
			DeleteMessageById deleteMessageById = new DeleteMessageById(
					data.isGroupChat(), data.getUser(), ids);
			isOK = deleteMessageById.getResult();
		} catch (Exception e) {
			LogX.e("MessageData", "" + e.getMessage());
		}
		if (!isOK) {
			new QueuedServerRequestOfMessageHistory(data.isGroupChat(), data
					.getUser(), packetID).create(SnApp.getAppContext());
		}
	}
}
