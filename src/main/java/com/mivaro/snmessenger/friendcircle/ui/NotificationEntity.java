/*
 * Plain data holder for one friend-circle notification (praise, mention or comment) as listed by
 * NotificationListAdapter. It has only a constructor, getters and setters, with no checks on any
 * value.
 */
package com.mivaro.snmessenger.friendcircle.ui;

public class NotificationEntity {

	private String senderUID;
	private String senderName;
	private String receiverUID;
	private String receiverName;
	private String content;
	private String comment;
	private String cmtId;
	private String notificationId;
	private String statusId;
	/**
	 * Together with localPhotoPath: when both are non-null, the adapter shows the local picture
	 * instead of the text content.
	 */
	private String originalUrl;
	private String localPhotoPath;
	private String userPhoto;
	/**
	 * The adapter parses this with Long.valueOf as a millisecond timestamp, so it must hold digits
	 * only.
	 */
	private String createTime;
	/**
	 * One of the TYPE_ constants; the adapter treats any value other than TYPE_ATED or
	 * TYPE_PRAISED as a comment.
	 */
	private int type;

	public static final int TYPE_PRAISED = 1;
	public static final int TYPE_ATED = 2;
	public static final int TYPE_COMMENTED = 3;

	/**
	 * The parameter order differs from the field order: commentId sets cmtId, and originalUrl
	 * comes before createTime and type.
	 */
	public NotificationEntity(String senderUID, String senderName,
			String receiverUID, String receiverName, String content,
			String comment, String originalUrl, String createTime, int type,
			String commentId, String statusId, String notificationId,
			String localPhotoPath, String userPhoto) {

		super();
		this.senderUID = senderUID;
		this.senderName = senderName;
		this.receiverUID = receiverUID;
		this.receiverName = receiverName;
		this.originalUrl = originalUrl;
		this.content = content;
		this.comment = comment;
		this.createTime = createTime;
		this.type = type;
		this.cmtId = commentId;
		this.statusId = statusId;
		this.notificationId = notificationId;
		this.localPhotoPath = localPhotoPath;
		this.userPhoto = userPhoto;
	}

	public String getCmtId() {
		return cmtId;
	}

	public String getComment() {
		return comment;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLocalPhotoPath() {
		return localPhotoPath;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverUID() {
		return receiverUID;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderUID() {
		return senderUID;
	}

	public String getStatusId() {
		return statusId;
	}

	public int getType() {
		return type;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setCmtId(String cmtId) {
		this.cmtId = cmtId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLocalPhotoPath(String localPhotoPath) {
		this.localPhotoPath = localPhotoPath;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverUID(String receiverUID) {
		this.receiverUID = receiverUID;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderUID(String senderUID) {
		this.senderUID = senderUID;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

}
