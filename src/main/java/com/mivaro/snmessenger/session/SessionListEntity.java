/*
 * Pairs a session's latest MessageData with its display name and a pin flag set in the
 * constructor. The session name stays null until setSessionName is called, and the adapter reads
 * all three values for each row.
 */
package com.mivaro.snmessenger.session;

import com.mivaro.snmessenger.obj.MessageData;

public class SessionListEntity {

	private String mSessionName;
	private MessageData mMessageData;
	boolean mIsSetTop;

	public SessionListEntity(final MessageData messageData, boolean isTopSample) {
		mMessageData = messageData;
		mIsSetTop = isTopSample;
	}

	public MessageData getMessageData() {
		return mMessageData;
	}

	public String getSessionName() {
		return mSessionName;
	}

	public synchronized boolean isSetTop() {
		return mIsSetTop;
	}

	public void setMessageData(MessageData mMessageData) {
		this.mMessageData = mMessageData;
	}

	public void setSessionName(String sessionName) {
		mSessionName = sessionName;
	}

}
