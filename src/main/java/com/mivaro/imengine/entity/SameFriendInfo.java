/*
 * Holds the profile of one contact that two users have in common, and moves it between Android
 * components as a Parcelable. Instances are built with chained setters, each of which returns the
 * same object. Identity rests on the jid alone: equals and hashCode both use it and ignore every
 * other field. writeToParcel and the Parcel constructor handle the sixteen fields in one shared
 * order, and CREATOR routes incoming parcels to that constructor.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 共同好友类
 */
public class SameFriendInfo implements Parcelable {
	private String jid;
	private int priority;
	private String account;
	private String nickname;
	private String sex;
	private String age;
	private String region;
	private String locality;
	/**
	 * Read and written through getRemotePhotoPath and setRemotePhotoPath. No accessor carries the
	 * field's own name.
	 */
	private String photo;
	private String sign;
	private int ignore;
	private String localPhotoPath;
	private int from;
	private String remark;
	private int companyNumber;
	private String cardId;

	/**
	 * Sets each field to the value Java would give it anyway: null for strings and 0 for ints. An
	 * empty instance therefore has a null jid until setJid is called.
	 */
	public SameFriendInfo() {
		jid = null;
		priority = 0;
		account = null;
		nickname = null;
		sex = null;
		age = null;
		region = null;
		locality = null;
		photo = null;
		sign = null;
		ignore = 0;
		localPhotoPath = null;
		from = 0;
		remark = null;
		companyNumber = 0;
		cardId = null;
	}

	public String getLocalPhotoPath() {
		return localPhotoPath;
	}

	/**
	 * Like every setter here, returns this so calls can be chained, for example new
	 * SameFriendInfo().setJid(j).setNickname(n).
	 */
	public SameFriendInfo setLocalPhotoPath(String localPhotoPath) {
		this.localPhotoPath = localPhotoPath;
		return this;
	}

	public int getFrom() {
		return from;
	}

	public SameFriendInfo setFrom(int from) {
		this.from = from;
		return this;
	}

	public int getIgnore() {
		return ignore;
	}

	public SameFriendInfo setIgnore(int ignore) {
		this.ignore = ignore;
		return this;
	}

	public String getRemark() {
		return remark;
	}

	public SameFriendInfo setRemark(String remark) {
		this.remark = remark;
		return this;
	}

	public int getCompanyNumber() {
		return companyNumber;
	}

	public SameFriendInfo setCompanyNumber(int companyNumber) {
		this.companyNumber = companyNumber;
		return this;
	}

	public String getCardId() {
		return cardId;
	}

	public SameFriendInfo setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}

	public String getJid() {
		return jid;
	}

	public SameFriendInfo setJid(String jid) {
		this.jid = jid;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public SameFriendInfo setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public String getAccount() {
		return account;
	}

	public SameFriendInfo setAccount(String account) {
		this.account = account;
		return this;
	}

	public String getNickname() {
		return nickname;
	}

	public SameFriendInfo setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public String getSex() {
		return sex;
	}

	public SameFriendInfo setSex(String sex) {
		this.sex = sex;
		return this;
	}

	public String getAge() {
		return age;
	}

	public SameFriendInfo setAge(String age) {
		this.age = age;
		return this;
	}

	public String getRegion() {
		return region;
	}

	public SameFriendInfo setRegion(String region) {
		this.region = region;
		return this;
	}

	public String getLocality() {
		return locality;
	}

	public SameFriendInfo setLocality(String locality) {
		this.locality = locality;
		return this;
	}

	public String getRemotePhotoPath() {
		return photo;
	}

	public SameFriendInfo setRemotePhotoPath(String photo) {
		this.photo = photo;
		return this;
	}

	public String getSign() {
		return sign;
	}

	public SameFriendInfo setSign(String sign) {
		this.sign = sign;
		return this;
	}

	// Parcelable默认实现：
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two instances are equal when the argument's jid equals this one's, whatever the other fields
	 * hold. An object of any other type is never equal.
	 */
	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof SameFriendInfo) {
			if (arg0 == this) {
				return true;
			}

			return ((SameFriendInfo) arg0).getJid().equals(this.getJid()) ? true : false;
		}

		return false;
	}

	/**
	 * Uses only the jid, which matches equals, so instances work as HashMap or HashSet keys per
	 * contact.
	 */
	@Override
	public int hashCode() {
		return this.jid.hashCode();
	}

	/**
	 * Delegates to Object, giving the class name and the hash code in hex. Because hashCode is
	 * overridden, that hex value comes from the jid's hash.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Writes strings and ints in a fixed order that the Parcel constructor must read back
	 * identically. Adding, removing or reordering a field on one side only shifts every later
	 * value.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(jid);
		parcel.writeInt(priority);
		parcel.writeString(account);
		parcel.writeString(nickname);
		parcel.writeString(sex);
		parcel.writeString(age);
		parcel.writeString(region);
		parcel.writeString(locality);
		parcel.writeString(photo);
		parcel.writeString(sign);
		parcel.writeInt(ignore);
		parcel.writeString(localPhotoPath);
		parcel.writeInt(from);
		parcel.writeString(remark);
		parcel.writeInt(companyNumber);
		parcel.writeString(cardId);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. It is package-private, so
	 * code outside the package rebuilds instances through CREATOR.
	 */
	SameFriendInfo(Parcel parcel) {
		this.jid = parcel.readString();
		this.priority = parcel.readInt();
		this.account = parcel.readString();
		this.nickname = parcel.readString();
		this.sex = parcel.readString();
		this.age = parcel.readString();
		this.region = parcel.readString();
		this.locality = parcel.readString();
		this.photo = parcel.readString();
		this.sign = parcel.readString();
		this.ignore = parcel.readInt();
		this.localPhotoPath = parcel.readString();
		this.from = parcel.readInt();
		this.remark = parcel.readString();
		this.companyNumber = parcel.readInt();
		this.cardId = parcel.readString();
	}

	/**
	 * Required by the Parcelable contract. The framework looks it up by this exact name to rebuild
	 * single instances and arrays.
	 */
	public static final Parcelable.Creator<SameFriendInfo> CREATOR = new Parcelable.Creator<SameFriendInfo>() {
		@Override
		public SameFriendInfo createFromParcel(Parcel in) {
			return new SameFriendInfo(in);
		}

		@Override
		public SameFriendInfo[] newArray(int size) {
			return new SameFriendInfo[size];
		}
	};
}
