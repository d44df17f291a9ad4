/*
 * Queries the media store's external videos and turns each cursor row into a Video, in the order
 * the cursor gives.
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The videos of the device's media store.
 */
public class VideoProvider {
    private final Context mContext;

    public VideoProvider(Context context) {
        mContext = context;
    }

    public ArrayList<Video> getList() {
        ArrayList<Video> list = new ArrayList<Video>();
        // The eight columns match cursor indexes 0 to 7 and the Video constructor's arguments,
        // with DURATION last. No filter or sort order is passed, so all rows come back.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION }, null, null, null);
        // A null cursor gives an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new Video(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7)));
            }
        } finally {
            // Closed in finally even if reading a row fails.
            cursor.close();
        }
        return list;
    }
}
