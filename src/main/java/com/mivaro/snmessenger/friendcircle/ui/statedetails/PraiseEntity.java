/*
 * Plain holder for one praise entry: its id, the uid of the giver and the giver's nickname.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

public class PraiseEntity {
	private String mPraiseId;
	private String mPraiseNickName;
	private String mPraiseUid;

	/**
	 * Arguments come as id, uid, nickname, unlike the field order, so the uid must be passed
	 * second.
	 */
	public PraiseEntity(String mPraiseId, String mPraiseUid,String mPraiseNickName) {
		this.mPraiseId = mPraiseId;
		this.mPraiseUid = mPraiseUid;
		this.mPraiseNickName = mPraiseNickName;
	}

	public String getPraiseId() {
		return mPraiseId;
	}

	public String getPraiseNickName() {
		return mPraiseNickName;
	}

	public String getPraiseUid() {
		return mPraiseUid;
	}

	public void setPraiseId(String mPraiseId) {
		this.mPraiseId = mPraiseId;
	}

	public void setPraiseNickName(String mPraiseNickName) {
		this.mPraiseNickName = mPraiseNickName;
	}

	public void setPraiseUid(String mPraiseUid) {
		this.mPraiseUid = mPraiseUid;
	}
	
	
}
