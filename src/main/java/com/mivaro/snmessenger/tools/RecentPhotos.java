/*
 * Finds the newest images in the device's external MediaStore so a photo taken just now can be
 * offered for a chat or a post. Both methods query all images sorted by date_modified, newest
 * first. They compare MediaStore's second-based timestamps with a cutoff worked out from the
 * current millisecond clock. They share the static sLastTimestamp, so once a photo's time is
 * recorded by either method, neither method returns that photo again.
 */
package com.mivaro.snmessenger.tools;

import android.database.Cursor;
import android.provider.MediaStore;

import com.mivaro.snmessenger.SnApp;

import java.util.ArrayList;

public class RecentPhotos {

	/**
	 * Newest date_modified value, in seconds, accepted so far by either method; it starts at 0, so
	 * on the first call only the age cutoff matters.
	 */
	private static long sLastTimestamp = 0;
	private static final long PHOTO_TIMEOUT_THRESHOLD_FOR_SESSION = 60*1000;//用于发送聊天拍照图片
	private static final long PHOTO_TIMEOUT_THRESHOLD_FOR_DYNAMIC = 5*60*1000;//用于发表动态拍照
	private static final long ONE_SECOND_IN_MILLIS = 1000;
	/**
	 * Upper bound on how many paths getPhotosForDynamic collects.
	 */
	private static final int PHOTO_SCAN_SIZE_FOR_DYNAMIC = 4;

	/*
	  返回会话中要发送的照片路径
	 */
	public static String getPhotoForSession() {
		String photoPath = null;
		// Current time in milliseconds; it is divided by 1000 below because DATE_MODIFIED is
		// stored in seconds.
		long threshold = System.currentTimeMillis();
		Cursor cursor = null;
		try {
			cursor = SnApp.getAppContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, "date_modified desc");

			// Only the first row, the most recently modified image, is checked; an empty or null
			// cursor returns null.
			if (cursor != null && cursor.moveToFirst()) {
				long dateModified = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				/*
				 * Besides being newer than the last returned photo, the
				 * photo must also have been modified within the threshold.
				 */
				if (dateModified > sLastTimestamp
						&& dateModified > (threshold - PHOTO_TIMEOUT_THRESHOLD_FOR_SESSION)
						/ ONE_SECOND_IN_MILLIS) {
					// For example, with now = 1,000,000,000 ms this point needs dateModified above
					// (1,000,000,000 - 60,000) / 1000 = 999,940 s, as well as above
					// sLastTimestamp.
					String url = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// Recording the time makes later calls return null until a newer image
					// appears.
					sLastTimestamp = dateModified;
					photoPath = url;
				} 
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return photoPath;
	}
	
	/*
	  返回动态中要发送的照片路径
	 */
	public static ArrayList<String> getPhotosForDynamic() {
		// Returned empty, never null, when nothing qualifies.
		ArrayList<String> photosList = new ArrayList<String>();
		long threshold = System.currentTimeMillis();
		Cursor cursor = null;
		try {
			cursor = SnApp.getAppContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, "date_modified desc");

			if (cursor != null && cursor.moveToFirst()) {
				int count = 0;
				do {
					long dateModified = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
					// Only the newest row is checked against sLastTimestamp. If it is not newer,
					// nothing is returned at all. Otherwise the marker moves forward before older
					// rows are scanned.
					if (count == 0) {
						if (dateModified > sLastTimestamp) {
							sLastTimestamp = dateModified;
						} else {
							return photosList;
						}
					}
					// Every scanned row must also be under five minutes old; older rows are
					// skipped but the scan goes on.
					if (dateModified > (threshold - PHOTO_TIMEOUT_THRESHOLD_FOR_DYNAMIC) / ONE_SECOND_IN_MILLIS) {
						String photoPath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						photosList.add(photoPath);
					}
					// The loop ends at the end of the cursor or once four paths are collected.
					count++;
				} while (cursor.moveToNext() && photosList.size() < PHOTO_SCAN_SIZE_FOR_DYNAMIC);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return photosList;
	}
}
