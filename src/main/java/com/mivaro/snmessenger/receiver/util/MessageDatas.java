/*
 * Mutable holder for one incoming message: sender and recipient JIDs, packet ID, body, delay, chat
 * state, room JID, flags, contacts, nickname, AMP status, app key and notice title. Every value
 * arrives through the single constructor and is stored as given, with no checks or copies. Each
 * field has a getter, and all but the auto-reply flag have a setter, so mIsAutoReply is fixed once
 * the object is built.
 */
package com.mivaro.snmessenger.receiver.util;

public class MessageDatas {

    /**
     * Sender JID, exposed as getJid; the recipient is held separately in mToJID.
     */
    private String mJid;
    private String mToJID;
    private String mPacketID;
    private String mMessage;
    /**
     * Stored as a plain long with no conversion or range check.
     */
    private long mTimeDelay;
    private String mChatState;
    private String mRoomJid;
    /**
     * Read through isSystemNotify and changed only by setSystemNotify.
     */
    private boolean mIsSystemNotify;

    private String mContacts;
    private String mSenderNickName;
    private String mAmpStatus;

    /**
     * Has no setter, so only the constructor decides it.
     */
    private boolean mIsAutoReply;
    private String mAppKey;
    private String mNoticeTitle;

    /**
     * Fourteen positional arguments, with booleans at the eighth and twelfth positions and many
     * adjacent Strings, so swapping two of them still compiles; callers must keep this order
     * exactly.
     */
    public MessageDatas(String mJid, String mToJID, String mPacketID, String mMessage, long mTimeDelay, String mChatState, String mRoomJid, boolean mIsSystemNotify, String mContacts, String mSenderNickName, String mAmpStatus, boolean mIsAutoReply, String mAppKey, String mNoticeTitle) {
        this.mJid = mJid;
        this.mToJID = mToJID;
        this.mPacketID = mPacketID;
        this.mMessage = mMessage;
        this.mTimeDelay = mTimeDelay;
        this.mChatState = mChatState;
        this.mRoomJid = mRoomJid;
        this.mIsSystemNotify = mIsSystemNotify;
        this.mContacts = mContacts;
        this.mSenderNickName = mSenderNickName;
        this.mAmpStatus = mAmpStatus;
        this.mIsAutoReply = mIsAutoReply;
        this.mAppKey = mAppKey;
        this.mNoticeTitle = mNoticeTitle;
    }

    public String getJid() {
        return mJid;
    }

    public void setJid(String jid) {
        this.mJid = jid;
    }

    public String getToJID() {
        return mToJID;
    }

    public void setToJID(String toJID) {
        this.mToJID = toJID;
    }

    public String getPacketID() {
        return mPacketID;
    }

    public void setPacketID(String packetID) {
        this.mPacketID = packetID;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public long getTimeDelay() {
        return mTimeDelay;
    }

    public void setTimeDelay(long timeDelay) {
        this.mTimeDelay = timeDelay;
    }

    public String getChatState() {
        return mChatState;
    }

    public void setChatState(String chatState) {
        this.mChatState = chatState;
    }

    public String getRoomJid() {
        return mRoomJid;
    }

    public void setRoomJid(String roomJid) {
        this.mRoomJid = roomJid;
    }

    public boolean isSystemNotify() {
        return mIsSystemNotify;
    }

    public void setSystemNotify(boolean isSystemNotify) {
        this.mIsSystemNotify = isSystemNotify;
    }

    public String getContacts() {
        return mContacts;
    }

    public void setContacts(String contacts) {
        this.mContacts = contacts;
    }

    public String getSenderNickName() {
        return mSenderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.mSenderNickName = senderNickName;
    }

    public String getAmpStatus() {
        return mAmpStatus;
    }

    public void setAmpStatus(String ampStatus) {
        this.mAmpStatus = ampStatus;
    }

    /**
     * The only accessor for mIsAutoReply.
     */
    public boolean isAutoReply() {
        return mIsAutoReply;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appkey) {
        this.mAppKey = appkey;
    }

    public String getNoticeTitle() {
        return mNoticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.mNoticeTitle = noticeTitle;
    }
}
