/*
 * Carries a guid and a server address across Binder as a Parcelable; CREATOR rebuilds an instance
 * through the private Parcel constructor, which reads the fields in the same order writeToParcel
 * writes them.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FileServerInfoWrapper implements Parcelable {
	public static final Parcelable.Creator<FileServerInfoWrapper> CREATOR = new Parcelable.Creator<FileServerInfoWrapper>() {
		@Override
		public FileServerInfoWrapper createFromParcel(Parcel in) {
			return new FileServerInfoWrapper(in);
		}

		@Override
		public FileServerInfoWrapper[] newArray(int size) {
			return new FileServerInfoWrapper[size];
		}
	};

	private String mGuid;
	private String mServerAddress;

	private FileServerInfoWrapper(Parcel in) {
		mGuid = in.readString();
		mServerAddress = in.readString();
	}

	/**
	 * Leaves the server address null until setServerAddress is called; writeString and readString
	 * carry that null across the parcel.
	 */
	public FileServerInfoWrapper(String guid) {
		mGuid = guid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getGuid() {
		return mGuid;
	}

	public String getServerAddress() {
		return mServerAddress;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public void setServerAddress(String serverAddress) {
		mServerAddress = serverAddress;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mGuid);
		dest.writeString(mServerAddress);
	}
}
