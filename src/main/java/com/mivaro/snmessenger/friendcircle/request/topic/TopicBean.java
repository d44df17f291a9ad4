/*
 * Holds one topic's display data as plain strings. The data includes its category id, name,
 * participant count, preview picture, avatar and the local path used when it is shown. Every field
 * is set through the constructor and can be changed by its setter.
 */
package com.mivaro.snmessenger.friendcircle.request.topic;

/**
 * 话题信息<br>
 *
 */
public class TopicBean {

	private String topicId;    // 话题ID

	private String topicName;  // 话题名称

	private String topicPartakeNum;    // 参与数

	private String topicPic;   // 话题预览图

	private String topicAvatar;    // 头象

	private String topicLocalPath;// 显示时使用的路径

	private String topicClassifyId;    //话题分类ID

	/**
	 * The parameter order differs from the field order. It is category id first, then id, name,
	 * picture, avatar, participant count and local path, so callers must match these positions.
	 */
	public TopicBean(String topicClassifyId, String topicId, String topicName, String topicPic, String topicAvatar, String topicPartakeNum, String topicLocalPath){
		this.topicClassifyId = topicClassifyId;
		this.topicId = topicId;
		this.topicName = topicName;
		this.topicPic = topicPic;
		this.topicAvatar = topicAvatar;
		this.topicPartakeNum = topicPartakeNum;
		this.topicLocalPath = topicLocalPath;
	}

	public String getTopicAvatar() {
		return topicAvatar;
	}

	public String getTopicClassifyId() {
		return topicClassifyId;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTopicLocalPath() {
		return topicLocalPath;
	}

	public String getTopicName() {
		return topicName;
	}

	public String getTopicPartakeNum() {
		return topicPartakeNum;
	}

	public String getTopicPic() {
		return topicPic;
	}

	public void setTopicAvatar(String topicAvatar){
		this.topicAvatar = topicAvatar;
	}

	public void setTopicClassifyId(String topicClassifyId) {
		this.topicClassifyId = topicClassifyId;
	}

	public void setTopicId(String topicId){
		this.topicId = topicId;
	}

	/**
	 * Sets topicLocalPath, the value getTopicLocalPath returns.
	 */
	public void setTopicLoaclPaht(String path){
		topicLocalPath = path;
	}

	public void setTopicName(String topicName){
		this.topicName = topicName;
	}

	public void setTopicPartakeNum(String topicPartakeNum) {
		this.topicPartakeNum = topicPartakeNum;
	}

	public void setTopicPic(String topicPic){
		this.topicPic = topicPic;
	}

}
