/*
 * Extends Media with a duration, which is parceled after Media's fields in both directions.
 */
package com.mivaro.snmessenger.picture.browser;

import android.os.Parcel;

/**
 * A video of the media store, with its length in milliseconds.
 */
public class Video extends Media {
    private final long duration;

    public Video(int id, String title, String displayName, String mimeType, String path, long size, long date,
            long duration) {
        super(id, title, displayName, mimeType, path, size, date);
        this.duration = duration;
    }

    Video(Parcel in) {
        super(in);
        // duration is read last because writeToParcel writes it after super.writeToParcel.
        // Changing either order breaks unparceling.
        duration = in.readLong();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    /**
     * Rebuilds a Video from a parcel through the package-private Video(Parcel) constructor.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
