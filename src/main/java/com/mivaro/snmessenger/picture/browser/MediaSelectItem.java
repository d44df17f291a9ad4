/*
 * Parcelable record of one sent item: path, compressed flag, media type string, first-frame image
 * path and duration. The selection screen builds one per pick. Items of type "media_video" carry a
 * frame path and a duration, while "media_image" items carry null and 0.
 */
package com.mivaro.snmessenger.picture.browser;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSelectItem implements Parcelable {

    private String mPath;

    private String mMediaType;

    private Boolean mCompressed;

    private String mFirstFramePath;

    private long mDuration;

    public MediaSelectItem(String path, Boolean compressed, String mediaType, String firstFramePath, long duration) {
        mPath = path;
        mCompressed = compressed;
        mMediaType = mediaType;
        mFirstFramePath = firstFramePath;
        mDuration = duration;
    }

    /**
     * Reads path, flag, type, frame path and duration in exactly the order writeToParcel writes
     * them. Changing one side without the other scrambles the fields.
     */
    MediaSelectItem(Parcel source) {
        mPath = source.readString();
        mCompressed = source.readInt() == 1;
        mMediaType = source.readString();
        mFirstFramePath = source.readString();
        mDuration = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getFirstFramePath() {
        return mFirstFramePath;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getPath() {
        return mPath;
    }

    public Boolean isCompressed() {
        return mCompressed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        // The flag is written as 1 or 0, and it must be non-null since it is unboxed.
        dest.writeInt(mCompressed ? 1 : 0);
        dest.writeString(mMediaType);
        dest.writeString(mFirstFramePath);
        dest.writeLong(mDuration);
    }

    public static final Creator<MediaSelectItem> CREATOR = new Creator<MediaSelectItem>() {

        @Override
        public MediaSelectItem createFromParcel(Parcel source) {
            return new MediaSelectItem(source);
        }

        @Override
        public MediaSelectItem[] newArray(int size) {
            return null;
        }
    };
}
