/*
 * Pairs a topic category's id with its name, both as strings. Both are set in the constructor and
 * can be changed later. TopicBean refers to a category by the same id.
 */
package com.mivaro.snmessenger.friendcircle.request.topic;

public class TopicClassifyBean {

	private String topicClassifyId;
	private String topicClassifyName;

	public TopicClassifyBean(String topicClassifyId, String topicClassifyName){
		this.topicClassifyId = topicClassifyId;
		this.topicClassifyName = topicClassifyName;
	}

	public String getTopicClassifyId() {
		return topicClassifyId;
	}

	public String getTopicClassifyName() {
		return topicClassifyName;
	}

	public void setTopicClassifyId(String topicClassifyId) {
		this.topicClassifyId = topicClassifyId;
	}

	public void setTopicClassifyName(String topicClassifyName) {
		this.topicClassifyName = topicClassifyName;
	}
}
