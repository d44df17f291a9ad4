/*
 * Queries the media store's external images and turns each cursor row into an Image, returning
 * them in the order the cursor gives.
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The pictures of the device's media store.
 */
public class ImageProvider {
    private final Context mContext;

    public ImageProvider(Context context) {
        mContext = context;
    }

    public ArrayList<Image> getList() {
        ArrayList<Image> list = new ArrayList<Image>();
        // The column order here must match the cursor indexes 0 to 6 read below and the Image
        // constructor's argument order. No filter or sort order is passed, so every row is
        // returned.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_MODIFIED }, null, null, null);
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new Image(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getLong(5), cursor.getLong(6)));
            }
        } finally {
            // Closing in finally frees the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
