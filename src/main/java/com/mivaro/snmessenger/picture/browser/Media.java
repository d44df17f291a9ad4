/*
 * Holds the shared fields of a media store picture or video. It writes them to a Parcel in a fixed
 * order and reads them back in the same order. It also sorts lists of entries by date.
 */
package com.mivaro.snmessenger.picture.browser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A picture or video of the device's media store.
 */
public abstract class Media implements Parcelable {
    protected final int id;
    protected final String title;
    protected final String displayName;
    protected final String mimeType;
    protected final String path;
    protected final long size;
    /** Last modified, in seconds. */
    protected final long date;

    protected Media(int id, String title, String displayName, String mimeType, String path, long size, long date) {
        this.id = id;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.date = date;
    }

    protected Media(Parcel in) {
        // Arguments are evaluated left to right, so the reads follow writeToParcel's order: one
        // int, four strings, two longs. A subclass reads its own fields after this.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return displayName;
    }

    /**
     * Newest first.
     */
    public static void sortMediaList(List<Media> list) {
        Collections.sort(list, new Comparator<Media>() {
            @Override
            public int compare(Media lhs, Media rhs) {
                // Compares instead of subtracting, so large dates cannot overflow. For example,
                // dates 200 and 100 give -1 and put 200 first.
                return lhs.date > rhs.date ? -1 : (lhs.date < rhs.date ? 1 : 0);
            }
        });
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(date);
    }
}
