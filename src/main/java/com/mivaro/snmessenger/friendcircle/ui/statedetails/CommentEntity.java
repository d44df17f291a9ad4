/*
 * Mutable holder for one comment on a status: its writer, the user and comment it replies to, its
 * text and time string, a delete flag and an rn number. Values come either from the full
 * constructor or from the individual setters.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

public class CommentEntity{
	
	/**
	 * Leaves every String field null and both ints 0 until setters fill them.
	 */
	public CommentEntity(){
		
	}

	/**
	 * Arguments are stored as given with no checks; replyCommentId is the second argument and ends
	 * up in mReplyCmtId, while uid is the third.
	 */
	public CommentEntity(String statusId,// 被评论状态的id

			String replyCommentId,// 被回复的id
			String uid,//评论人的uid

			String nick,//评论人姓名
			String replyCmtUid,// 被回复人的uid

			String replyCmtNick,// 被回复人姓名

			String commentContent,//评论内容
			String commentcreatTimeString,//评论时间

			String commentId,//评论的id
			int deleteFlag,int rn) {
		super();
		this.mStatusId = statusId;
		this.mUid = uid;
		this.mNick = nick;
		this.mReplyCmtUid = replyCmtUid;
		this.mReplyCmtNick = replyCmtNick;
		this.mCommentContent = commentContent;
		this.mCommentCreateTime = commentcreatTimeString;
		this.mReplyCmtId = replyCommentId;
		this.mCommentId = commentId;
		this.mDeleteFlag = deleteFlag;
		this.mRn=rn;
	}
	public String getCommentId() {
		return mCommentId;
	}
	public String getContent() {
		return mCommentContent;
	}


	public String getCreateTime() {
		return mCommentCreateTime;
	}


	public int getDeleteFlag() {
		return mDeleteFlag;
	}


	public String getNick() {
		return mNick;
	}


	public String getReplyCmtId() {
		return mReplyCmtId;
	}


	public String getReplyCmtNick() {
		return mReplyCmtNick;
	}


	public String getReplyCmtUid() {
		return mReplyCmtUid;
	}

	public String getStatusId() {
		return mStatusId;
	}


	public String getUid() {
		return mUid;
	}

	public void setCommentId(String mCommentId) {
		this.mCommentId = mCommentId;
	}


	/**
	 * getContent and setContent read and write mCommentContent, and the time accessors use
	 * mCommentCreateTime.
	 */
	public void setContent(String mCommentContent) {
		this.mCommentContent = mCommentContent;
	}


	public void setCreateTime(String mCommentCreateTime) {
		this.mCommentCreateTime = mCommentCreateTime;
	}


	public void setDeleteFlag(int mDeleteFlag) {
		this.mDeleteFlag = mDeleteFlag;
	}


	public void setNick(String mNick) {
		this.mNick = mNick;
	}


	public void setReplyCmtId(String mReplyCmtId) {
		this.mReplyCmtId = mReplyCmtId;
	}


	public void setReplyCmtNick(String mReplyCmtNick) {
		this.mReplyCmtNick = mReplyCmtNick;
	}


	public void setReplyCmtUid(String mReplyCmtUid) {
		this.mReplyCmtUid = mReplyCmtUid;
	}


	public void setStatusId(String mStatusId) {
		this.mStatusId = mStatusId;
	}


	public void setUid(String mUid) {
		this.mUid = mUid;
	}
	public int getRn() {
		return mRn;
	}
	public void setRn(int r) {
		this.mRn = r;
	}
private String mStatusId;
	
	private String mUid;
	
	private String mNick;

	private String mReplyCmtUid;// 被回复人的uid
	
	private String mReplyCmtNick;

	private String mCommentContent;
	private String mCommentCreateTime;
	
	private String mReplyCmtId;//被回复的id

	private String mCommentId;//评论的id
	private int mDeleteFlag;
	private int mRn;


}
