/*
 * Holds the session ID, message ID and JID of a pushed message. The session and message IDs can be
 * changed after construction, while the JID has no setter.
 */
package com.mivaro.snmessenger.util;

public class PushMessage {

    private String mSessionId;

    private int mMessageId;

    private String mJid;

    public PushMessage(String sessionId, int messageId, String jid) {
        mSessionId = sessionId;
        mMessageId = messageId;
        mJid = jid;
    }

    public String getJid() {
        return mJid;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
