/*
 * Holds a jid, a group-chat flag and a list of message ids.
 */
package com.mivaro.snmessenger.obj;

import java.util.List;

class MessageData$UnreadMessageID {
	String jid;
	boolean isGroupChat;
	List<String> ids;

	public String getJid() {
		return jid;
	}
}
