/*
 * Parcelable holder for a picked image's path and a compressed flag.
 */
package com.mivaro.snmessenger.picture.browser;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSelectItem implements Parcelable {

    private String mPath;

    private Boolean mCompressed;

    public ImageSelectItem(String path, Boolean compressed) {
        mPath = path;
        mCompressed = compressed;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the flag travels as an int, with 1
     * meaning true.
     */
    ImageSelectItem(Parcel source) {
        mPath = source.readString();
        mCompressed = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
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
        // compressed must be non-null here, since the ternary unboxes the Boolean.
        dest.writeInt(mCompressed ? 1 : 0);
    }

    public static final Parcelable.Creator<ImageSelectItem> CREATOR = new Creator<ImageSelectItem>() {

        @Override
        public ImageSelectItem createFromParcel(Parcel source) {
            return new ImageSelectItem(source);
        }

        @Override
        public ImageSelectItem[] newArray(int size) {
            return null;
        }
    };
}
