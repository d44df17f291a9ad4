/*
 * Copies an XMPP Presence from the Smack library into a Parcelable snapshot so it can cross
 * Binder: the Presence constructor turns type and availability into int codes through PresenceType
 * and Status and pulls the platform from a packet property, while the Parcel constructor and
 * writeToParcel move the seven fields in one fixed order. CREATOR delegates to
 * PresenceWrapperCreator, which calls the Parcel constructor.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivaro.imengine.util.PresenceType;
import com.mivaro.imengine.util.Status;

import org.jivesoftware.smack.packet.Presence;

public class PresenceWrapper implements Parcelable {
	public static final Parcelable.Creator<PresenceWrapper> CREATOR = new PresenceWrapperCreator();

	/**
	 * Int codes from PresenceType.getPresenceType and Status.getStatusFromPresence rather than
	 * Smack enums.
	 */
	private int mType;
	private int mStatus;
	private String mTo;
	private String mFrom;
	private String mStatusText;

	private int priority = Integer.MIN_VALUE;

	private String mPlatform;

	/**
	 * Reads in exactly the order writeToParcel writes; adding a field means changing both at the
	 * same position.
	 */
	public PresenceWrapper(Parcel in) {
		mType = in.readInt();
		mStatus = in.readInt();
		mTo = in.readString();
		mFrom = in.readString();
		mStatusText = in.readString();
		priority = in.readInt();
		mPlatform = in.readString();
	}

	public PresenceWrapper(Presence presence) {
		mType = PresenceType.getPresenceType(presence);
		mStatus = Status.getStatusFromPresence(presence);
		mTo = presence.getTo();
		mFrom = presence.getFrom();
		mStatusText = presence.getStatus();
		priority = presence.getPriority();
		// The cast assumes the platform property, when set, holds a String.
		mPlatform = (String) presence.getProperty("platform");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getPlatform() {
		return mPlatform;
	}

	public int getPriority() {
		return priority;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getStatusText() {
		return mStatusText;
	}

	public String getTo() {
		return mTo;
	}

	public int getType() {
		return mType;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setStatusText(String statusText) {
		this.mStatusText = statusText;
	}

	public void setTo(String to) {
		mTo = to;
	}

	public void setType(int type) {
		this.mType = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeInt(mStatus);
		dest.writeString(mTo);
		dest.writeString(mFrom);
		dest.writeString(mStatusText);
		dest.writeInt(priority);
		dest.writeString(mPlatform);
	}
}
