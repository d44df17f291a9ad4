/*
 * Holds a group chat room's subject, owner, creation time, sum, existence type and type as strings
 * and moves them between processes as a Parcelable. writeToParcel writes the six fields in a fixed
 * order. The Parcel constructor, reached through CREATOR, reads them back in that same order. A
 * field added to one must therefore go in the same place in the other.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group chat room as the server's disco#info form describes it. existType "3" means the room
 * no longer exists; type is the group type, "" when the server gives none.
 */
public class RoomInfo implements Parcelable {
	private String mSubject;
	private String mRoomowner;
	private String mCreateTime;
	private String mSum;
	private String mExistType;
	/**
	 * This "" holds only for objects made with the no-arg constructor; a parceled copy takes
	 * whatever string was written, null included.
	 */
	private String mType = "";

	public RoomInfo() {
	}

	/** Reads in the order writeToParcel writes. */
	RoomInfo(Parcel in) {
		mSubject = in.readString();
		mRoomowner = in.readString();
		mCreateTime = in.readString();
		mSum = in.readString();
		mExistType = in.readString();
		mType = in.readString();
	}

	/**
	 * The framework finds this field by name to rebuild a RoomInfo from a parcel, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
		@Override
		public RoomInfo createFromParcel(Parcel in) {
			return new RoomInfo(in);
		}

		@Override
		public RoomInfo[] newArray(int size) {
			return new RoomInfo[size];
		}
	};

	public String getSubject() {
		return mSubject;
	}

	public void setmSubject(String subject) {
		mSubject = subject;
	}

	public String getmRoomowner() {
		return mRoomowner;
	}

	public void setmRoomowners(String roomowner) {
		mRoomowner = roomowner;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		mCreateTime = createTime;
	}

	public String getSum() {
		return mSum;
	}

	public void setSum(String sum) {
		mSum = sum;
	}

	public String getExistType() {
		return mExistType;
	}

	public void setExistType(String existType) {
		mExistType = existType;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSubject);
		dest.writeString(mRoomowner);
		dest.writeString(mCreateTime);
		dest.writeString(mSum);
		dest.writeString(mExistType);
		dest.writeString(mType);
	}
}
