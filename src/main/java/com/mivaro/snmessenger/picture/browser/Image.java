/*
 * A Media subclass for still pictures that adds no fields, so Media's parcel code alone writes and
 * reads it.
 */
package com.mivaro.snmessenger.picture.browser;

import android.os.Parcel;

/**
 * A picture of the media store, or a file taken with the camera.
 */
public class Image extends Media {

    public Image(int id, String title, String displayName, String mimeType, String path, long size, long date) {
        super(id, title, displayName, mimeType, path, size, date);
    }

    Image(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds an Image from a parcel through Media(Parcel), which reads the fields in
     * writeToParcel's order.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
