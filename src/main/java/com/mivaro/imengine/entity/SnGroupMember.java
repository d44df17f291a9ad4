/*
 * Represents one group member, with jid, display name, photo URL, a system-photo flag and a card
 * id, passed between components as a Parcelable. setJID derives the card id from the jid. When
 * unparceled, the card id is read back exactly as it was written rather than being recomputed.
 */
package com.mivaro.imengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SnGroupMember implements Parcelable {
    private String mJID;
    private String mPhotoUrl;
    private String mName;
    private boolean mIsSystemPhoto;
    private String mCardID;

    public SnGroupMember() {

    }

    /**
     * Reads in the same order writeToParcel writes: jid, name, photo flag byte, photo URL, card
     * id.
     */
    public SnGroupMember(Parcel in) {
        mJID = in.readString();
        mName = in.readString();
        mIsSystemPhoto = in.readByte() != 0;
        mPhotoUrl = in.readString();
        mCardID = in.readString();
    }

    public static final Creator<SnGroupMember> CREATOR = new Creator<SnGroupMember>() {
        @Override
        public SnGroupMember createFromParcel(Parcel in) {
            return new SnGroupMember(in);
        }

        @Override
        public SnGroupMember[] newArray(int size) {
            return new SnGroupMember[size];
        }
    };

    public static Parcelable.Creator<SnGroupMember> getCreator() {
        return CREATOR;
    }

    public SnGroupMember setJID(String jid) {
        this.mJID = jid;
        // the card id is part of the jid
        this.mCardID = jid.substring(2, 10);
        return this;
    }
    public String getCardID(){
        return mCardID;
    }

    public String getJID() {
        return mJID;
    }

    public SnGroupMember setPhotoUrl(String photoUrl) {
        this.mPhotoUrl = photoUrl;
        return this;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public SnGroupMember setName(String name) {
        this.mName = name;
        return this;
    }

    public String getName() {
        return mName;
    }

    public SnGroupMember setIsSystemPhoto(boolean isSystemPhoto) {
        this.mIsSystemPhoto = isSystemPhoto;
        return this;
    }

    public boolean isSystemPhoto() {
        return this.mIsSystemPhoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJID);
        dest.writeString(mName);
        // Stores the boolean as one byte, 1 or 0. The Parcel constructor treats any nonzero byte
        // as true.
        dest.writeByte((byte) (mIsSystemPhoto ? 1 : 0));
        dest.writeString(mPhotoUrl);
        dest.writeString(mCardID);
    }
}
