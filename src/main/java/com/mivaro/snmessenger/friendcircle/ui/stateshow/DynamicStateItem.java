/*
 * Plain data holder for one posted state: its ids, publisher, text, creation time, location,
 * pictures, praises and comments, plus separate praise and comment counts and a praise flag. Lists
 * are stored by reference as given, so a caller that changes a list also changes what this item
 * returns. The counts are kept apart from the lists and are not derived from their sizes.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.PraiseEntity;

import java.util.List;

public class DynamicStateItem {

	private String mDId; // 数据库用分配的id

	private String mPublisherUId; // 动态发布者的ID

	private String mPublisherNickname; // 发布动态的昵称

	private String mContent; // 动态内容

	private String mTime; // 动态完成时间

	private int mCommentNum; // 评论数目

	private DynamicStateLocation mLocation; // 动态位置点

	private List<DynamicStatePic> mPictures; // 动态图片列表

	private List<PraiseEntity> mPraises; // 评论点赞列表
	
	private List<CommentEntity> mCommentEntityList;
	private int mPraiseNum;
	/**
	 * An int flag read and written as is; this class gives its values no meaning.
	 */
	private int isPraise;

	/**
	 * Boxed so that "not set" can be told apart from a real id; getDynamicTopicId turns that case
	 * into 0.
	 */
	private Long topicId = null;

	public DynamicStateItem(String did, String pubId, String nickname,
			String content, String createtime, int cmtNum,
			DynamicStateLocation location, List<DynamicStatePic> pictures,
			List<PraiseEntity> praises, List<CommentEntity> comments,
			int isPraise, int praiseNum) {
		mDId = did;
		mPublisherUId = pubId;
		mPublisherNickname = nickname;
		mContent = content;
		mTime = createtime;
		mCommentNum = cmtNum;
		mLocation = location;
		mPictures = pictures;
		mPraises = praises;
		mCommentEntityList = comments;
		
		this.isPraise = isPraise;
		mPraiseNum = praiseNum;
	}

	/**
	 * Leaves every reference null and every number 0 until the setters fill them in.
	 */
	public DynamicStateItem() {
	}

	public String getPublisherUId() {
		return mPublisherUId;
	}

	/**
	 * 评论总数目
	 */
	public int getNumberOfComments() {
		return mCommentNum;
	}

	public String getPublisherNickname() {
		return mPublisherNickname;
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * 动态创建时间
	 */
	public String getCreateTime() {
		return mTime;
	}

	public DynamicStateLocation getLocation() {
		return mLocation;
	}

	public List<DynamicStatePic> getPictures() {
		return mPictures;
	}

	public List<PraiseEntity> getPraises() {
		return mPraises;
	}

	public int getNumberOfPraises() {
		return mPraiseNum;
	}

	public String getDynamicStateItemId() {
		return mDId;
	}

	/**
	 * Unboxes the stored id, returning 0 when none has been set.
	 */
	public long getDynamicTopicId() {
		if (topicId == null) {
			return 0L;
		}
		return topicId;
	}

	/**
	 * @return the comments
	 */
	public List<CommentEntity> getDynamicComments() {
		return mCommentEntityList;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setDynamicComments(List<CommentEntity> comments) {
		this.mCommentEntityList = comments;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setDynamicStateItemId(String id) {
		mDId = id;
	}

	public void setDynamicTopicId(long id) {
		topicId = id;
	}

	public void setPublisherUId(String id) {
		mPublisherUId = id;
	}

	public void setPublisherNickname(String nickname) {
		mPublisherNickname = nickname;
	}

	public void setContent(String content) {
		mContent = content;
	}

	/**
	 * Stores into the same field that getCreateTime returns.
	 */
	public void setCreatTime(String create_time) {
		mTime = create_time;
	}

	public void setNumberOfComments(int numberOfComments) {
		mCommentNum = numberOfComments;
	}

	public void setLocation(DynamicStateLocation location) {
		mLocation = location;
	}

	public void setPictures(List<DynamicStatePic> pictures) {
		mPictures = pictures;
	}

	public void setPraises(List<PraiseEntity> praises) {
		mPraises = praises;
	}

	/**
	 * Only the count changes; the praises list is untouched, so callers updating praises must keep
	 * both in step themselves.
	 */
	public void setNumberOfPraises(int numberOfPraises) {
		mPraiseNum = numberOfPraises;

	}

}
