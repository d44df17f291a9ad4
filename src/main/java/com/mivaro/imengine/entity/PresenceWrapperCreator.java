/*
 * Rebuilds PresenceWrapper instances from a Parcel through its Parcel constructor and sizes arrays
 * for PresenceWrapper.CREATOR.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

class PresenceWrapperCreator implements Parcelable.Creator<PresenceWrapper> {
	@Override
	public PresenceWrapper createFromParcel(Parcel in) {
		return new PresenceWrapper(in);
	}

	@Override
	public PresenceWrapper[] newArray(int size) {
		return new PresenceWrapper[size];
	}
}
