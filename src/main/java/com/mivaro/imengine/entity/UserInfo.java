/*
 * Carries a user's profile between the server's vCard form and the client, and across Android
 * components as a Parcelable. The VCard constructor pulls named fields from a card and joins the
 * two work-address parts into one space-separated string. It may also replace the user name with
 * part of the jid. copy2VCard writes the fields back and splits that string again. The jid is
 * final, so each instance stays tied to one user.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivaro.imengine.packet.VCard;

/**
 * @Description: 用户信息类 可用于服务器与客户端间 用户基本信息数据交换
 */
public class UserInfo implements Parcelable {
	private final String jid;

	private String nickName;
	private String userName;
	private String sex;
	private String address;
	private String sign;

	private boolean sysPhoto;
	private String photoUrl;
	private String avatarId;

	private String bindPhone;

	private long version = 0;

	/**
	 * Starts empty rather than null, so a profile built without a card still returns a non-null
	 * card id.
	 */
	private String cardId = "";

	private int accountType = 0;

	public UserInfo(String jid) {
		this.jid = jid;
	}

	/**
	 * With a null vCard, every field except jid keeps its default: null strings, false, version 0,
	 * an empty card id and account type 0.
	 */
	public UserInfo(String jid, VCard vCard) {
		this.jid = jid;
		if (vCard != null) {
			this.nickName = vCard.getField("NICKNAME");
			this.userName = vCard.getField("USERNAME");
			this.sex = vCard.getField("SEX");
			this.address = parseAddress(vCard);
			this.sign = vCard.getField("SIGN");

			this.sysPhoto = vCard.iSSysPhoto();
			this.photoUrl = vCard.getPhotoUrl();
			this.bindPhone = vCard.getField("BINDPHONE");

			this.version = vCard.getVersion();

			this.cardId = vCard.getCardID();

			this.accountType = vCard.getAccountType();

			// After the card is copied, a jid that starts with "sn" and is at least ten characters
			// long replaces USERNAME with its characters 2 to 9. For example, "sn12345678xy" gives
			// "12345678". Shorter sn jids keep the card's value.
			if (!TextUtils.isEmpty(jid) && jid.startsWith("sn")) {
				if (jid.length() >= 10) {
					this.userName = jid.substring(2, 10);
				}
			}
		}
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Splits at the first space only, so "A B C" gives region "A" and locality "B C". A null,
	 * empty or space-free address leaves the card's address fields untouched. The lone space that
	 * parseAddress yields sets both fields to empty strings.
	 */
	private void buildAddress(VCard vCard, String address) {
		if (!TextUtils.isEmpty(address) && address.contains(" ")) {
			final int spaceIndex = address.indexOf(" ");
			final String region = address.substring(0, spaceIndex);
			final String locality = address.substring(spaceIndex + 1);
			vCard.setAddressFieldWork("REGION", region);
			vCard.setAddressFieldWork("LOCALITY", locality);
		}
	}

	/**
	 * Joins region and locality with one space, so "Guangdong" and "Shenzhen" give "Guangdong
	 * Shenzhen". If either part is empty, both are dropped and the result is a single space. The
	 * result is never null.
	 */
	private String parseAddress(VCard vCard) {
		String region = vCard.getAddressFieldWork("REGION");
		String locality = vCard.getAddressFieldWork("LOCALITY");
		if (TextUtils.isEmpty(region) || TextUtils.isEmpty(locality)) {
			region = "";
			locality = "";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(region);
		sb.append(" ");
		sb.append(locality);
		return sb.toString();
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean iSSysPhoto() {
		return sysPhoto;
	}

	public void setSysPhoto(boolean sysPhoto) {
		this.sysPhoto = sysPhoto;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getJid() {
		return jid;
	}

	public String getCardID() {
		return cardId;
	}

	public void setCardID(String cardId) {
		this.cardId = cardId;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	/**
	 * Overwrites the card's fields with this profile, routing the address through buildAddress.
	 * avatarId is not among the fields written. The method always returns true.
	 */
	public boolean copy2VCard(VCard vCard) {
		vCard.setField("NICKNAME", nickName);
		vCard.setField("USERNAME", userName);
		vCard.setField("SEX", sex);

		buildAddress(vCard, address);

		vCard.setField("SIGN", sign);

		vCard.setSysPhoto(sysPhoto);
		vCard.setPhotoUrl(photoUrl);
		vCard.setField("BINDPHONE", bindPhone);

		vCard.setVersion(version);
		vCard.setCardID(cardId);
		vCard.setAccountType(accountType);
		return true;
	}

	// Parcelable默认实现：
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the private Parcel constructor field for field. sysPhoto goes out
	 * as a byte of 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(jid);
		parcel.writeString(nickName);
		parcel.writeString(userName);
		parcel.writeString(sex);
		parcel.writeString(address);
		parcel.writeString(sign);

		parcel.writeByte((byte) (sysPhoto ? 1 : 0));
		parcel.writeString(photoUrl);
		parcel.writeString(bindPhone);
		parcel.writeLong(version);

		parcel.writeString(cardId);

		parcel.writeInt(accountType);
	}

	private UserInfo(Parcel parcel) {
		this.jid = parcel.readString();
		this.nickName = parcel.readString();
		this.userName = parcel.readString();
		this.sex = parcel.readString();
		this.address = parcel.readString();
		this.sign = parcel.readString();
		// Only a byte of exactly 1 reads as true, which matches the 1 or 0 that writeToParcel
		// writes.
		this.sysPhoto = parcel.readByte() == 1 ? true : false;
		this.photoUrl = parcel.readString();
		this.bindPhone = parcel.readString();
		this.version = parcel.readLong();
		this.cardId = parcel.readString();
		this.accountType = parcel.readInt();
	}

	/**
	 * Entry point for the framework to rebuild instances, since the Parcel constructor is private.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
