/*
 * Maps microblog sub-function codes to single bits of an int flag inherited from Function, so a
 * set of enabled features can be held and tested as one number. Each String constant is a code
 * that may be passed to addSubFunction, and each ENABLE_ constant is the bit that code turns on.
 * addSubFunction compares its argument against the known codes in turn and ORs the matching bit
 * into mSubFunctionFlag. A code that matches nothing leaves the flag unchanged.
 */
package com.mivaro.snmessenger.functionmanager;

public class MicroblogFunction extends Function {

	/**
	 * Codes are matched with exact, case-sensitive String.equals, so a code that differs only in
	 * case or carries extra spaces is ignored by addSubFunction.
	 */
	public static final String FUNCTION_CODE_SEND_STATUSES = "FA_WEIBO_DTFB";  //发表微博
	public static final String FUNCTION_CODE_DELETE_STATUSES = "FA_WEIBO_DTSC";  //删除微博
	public static final String FUNCTION_CODE_STATUSES_HOME = "FA_WEIBO_DTHP";  //微博首页
	public static final String FUNCTION_CODE_PERSONAL_HOME = "FA_WEIBO_DTPEHP";  //个人主页
	public static final String FUNCTION_CODE_GET_STATUS_DETAIL_BY_ID = "FA_WEIBO_DTDE";  //广场微博详情列表
	public static final String FUNCTION_CODE_UPDATE_COMMENT_PRAISE = "FA_WEIBO_DTLAT";  //评论赞或不动赞
	public static final String FUNCTION_CODE_GET_USER_LASTEST_STATUSES = "FA_WEIBO_DTPICINFO";  //批量查某用户最新的一条个人微博
	
	public static final String FUNCTION_CODE_TOPIC_HOME = "FA_WEIBO_HTHP";  //话题首页
	public static final String FUNCTION_CODE_GET_HOT_TOPIC_LIST = "FA_WEIBO_HTHOT";  //话题广场列表
	public static final String FUNCTION_CODE_GET_TOPIC_CLASSIFY_LIST = "FA_WEIBO_HTCLASS";  //话题分类列表
	public static final String FUNCTION_CODE_GET_TOPIC_LIST_BY_CLASSIFY = "FA_WEIBO_HTCLASSLIST";  //按照分类显示的某类话题列表
	public static final String FUNCTION_CODE_GET_PARTAKE_TOPIC_LIST = "FA_WEIBO_HTRECENT";  //我参与的话题列表
	public static final String FUNCTION_CODE_TOPIC_SEARCH = "FA_WEIBO_HTSEARCH";  //话题搜索
	
	public static final String FUNCTION_CODE_SEND_COMMENT = "FA_WEIBO_CREATCM";  //发表评论
	public static final String FUNCTION_CODE_DELETE_COMMENT = "FA_WEIBO_DELETECM";  //删除评论
	public static final String FUNCTION_CODE_GET_COMMENTS = "FA_WEIBO_SHOWCM";  //微博评论列表
	public static final String FUNCTION_CODE_ADD_PRAISE = "FA_WEIBO_ADDPRAISE";  //点赞
	public static final String FUNCTION_CODE_CANCEL_PRAISE = "FA_WEIBO_CANCELPRAISE";  //取消赞
	
	public static final String FUNCTION_CODE_GET_NOTICE_COUNT = "FA_WEIBO_GETCOUNT";  //获取微博通知数量
	public static final String FUNCTION_CODE_GET_NOTICE_LIST = "FA_WEIBO_GETLIST";  //获取微博通知列表
	public static final String FUNCTION_CODE_CLEAR_NOTICE = "FA_WEIBO_DELETENOT";  //清除微博通知
	
	/**
	 * Bits 0 through 20 are used, each constant a distinct power of two, so any combination fits
	 * in an int well below the sign bit; a new entry would take 0x01 << 21, and shifts up to 30
	 * keep the value positive.
	 */
	public static final int ENABLE_SEND_STATUSES = 0x01;
	public static final int ENABLE_DELETE_STATUSES = 0x01 << 1;
	public static final int ENABLE_STATUSES_HOME = 0x01 << 2;
	public static final int ENABLE_PERSONAL_HOME = 0x01 << 3;
	public static final int ENABLE_GET_STATUS_DETAIL_BY_ID = 0x01 << 4;
	public static final int ENABLE_UPDATE_COMMENT_PRAISE = 0x01 << 5;
	public static final int ENABLE_GET_USER_LASTEST_STATUSES = 0x01 << 6;
	
	/**
	 * The shifts run on without gaps across the groups, so the topic bits start at 7, right after
	 * the last status bit at 6.
	 */
	public static final int ENABLE_TOPIC_HOME = 0x01 << 7;
	public static final int ENABLE_GET_HOT_TOPIC_LIST = 0x01 << 8;
	public static final int ENABLE_GET_TOPIC_CLASSIFY_LIST = 0x01 << 9;
	public static final int ENABLE_GET_TOPIC_LIST_BY_CLASSIFY = 0x01 << 10;
	public static final int ENABLE_GET_PARTAKE_TOPIC_LIST = 0x01 << 11;
	public static final int ENABLE_TOPIC_SEARCH = 0x01 << 12;  //话题搜索
	
	public static final int ENABLE_SEND_COMMENT = 0x01 << 13;  //发表评论
	public static final int ENABLE_DELETE_COMMENT = 0x01 << 14;  //删除评论
	public static final int ENABLE_GET_COMMENTS = 0x01 << 15;  //微博评论列表
	public static final int ENABLE_ADD_PRAISE = 0x01 << 16;  //点赞
	public static final int ENABLE_CANCEL_PRAISE = 0x01 << 17;  //取消赞
	
	public static final int ENABLE_GET_NOTICE_COUNT = 0x01 << 18;  //获取微博通知数量
	public static final int ENABLE_GET_NOTICE_LIST = 0x01 << 19;  //获取微博通知列表
	public static final int ENABLE_CLEAR_NOTICE = 0x01 << 20;  //清除微博通知
	
	/**
	 * Protected, so instances are made from this package or from subclasses; the code is handed to
	 * Function's constructor unchanged.
	 */
	protected MicroblogFunction(String functionCode) {
		super(functionCode);
	}

	/**
	 * Sets at most one bit per call. Adding the same code twice leaves the flag as it was after
	 * the first call, since OR is idempotent. Example: adding FA_WEIBO_DTFB and then FA_WEIBO_HTHP
	 * sets 0x01 | 0x80 = 0x81, on top of any bits already set.
	 */
	@Override
	public void addSubFunction(String subFunctionCode) {
		// The constant sits on the left of equals, so a null argument matches no branch and throws
		// nothing.
		if(FUNCTION_CODE_SEND_STATUSES.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_SEND_STATUSES;
			
		} else if(FUNCTION_CODE_DELETE_STATUSES.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_DELETE_STATUSES;
			
		} else if(FUNCTION_CODE_STATUSES_HOME.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_STATUSES_HOME;
			
		} else if(FUNCTION_CODE_PERSONAL_HOME.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_PERSONAL_HOME;
			
		} else if(FUNCTION_CODE_GET_STATUS_DETAIL_BY_ID.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_STATUS_DETAIL_BY_ID;
			
		} else if(FUNCTION_CODE_UPDATE_COMMENT_PRAISE.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_UPDATE_COMMENT_PRAISE;
			
		} else if(FUNCTION_CODE_GET_USER_LASTEST_STATUSES.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_USER_LASTEST_STATUSES;
			
		} else if(FUNCTION_CODE_TOPIC_HOME.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_TOPIC_HOME;
			
		} else if(FUNCTION_CODE_GET_HOT_TOPIC_LIST.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_HOT_TOPIC_LIST;
			
		} else if(FUNCTION_CODE_GET_TOPIC_CLASSIFY_LIST.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_TOPIC_CLASSIFY_LIST;
			
		} else if(FUNCTION_CODE_GET_TOPIC_LIST_BY_CLASSIFY.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_TOPIC_LIST_BY_CLASSIFY;
			
		} else if(FUNCTION_CODE_GET_PARTAKE_TOPIC_LIST.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_PARTAKE_TOPIC_LIST;
			
		} else if(FUNCTION_CODE_TOPIC_SEARCH.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_TOPIC_SEARCH;
			
		} else if (FUNCTION_CODE_SEND_COMMENT.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_SEND_COMMENT;
			
		} else if (FUNCTION_CODE_DELETE_COMMENT.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_DELETE_COMMENT;
			
		} else if (FUNCTION_CODE_GET_COMMENTS.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_COMMENTS;
			
		} else if (FUNCTION_CODE_ADD_PRAISE.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_ADD_PRAISE;
			
		} else if (FUNCTION_CODE_CANCEL_PRAISE.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_CANCEL_PRAISE;
			
		} else if (FUNCTION_CODE_GET_NOTICE_COUNT.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_NOTICE_COUNT;
			
		} else if (FUNCTION_CODE_GET_NOTICE_LIST.equals(subFunctionCode)) {
			mSubFunctionFlag |= ENABLE_GET_NOTICE_LIST;
			
		} else if (FUNCTION_CODE_CLEAR_NOTICE.equals(subFunctionCode)) {
			// An unknown code falls through the whole chain with no effect and no error.
			mSubFunctionFlag |= ENABLE_CLEAR_NOTICE;
			
		}
	}
}
