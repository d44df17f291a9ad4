/*
 * Builds a timestamp string and makes sure a DouYa folder exists on external storage. The storage
 * state is read once, when the object is created.
 */
package com.mivaro.snmessenger.session;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;

public class GetRecordTimeAndDirectory {

	private final String status = Environment.getExternalStorageState();
	private final String dirPath = Environment
			.getExternalStorageDirectory().toString() + "/DouYa";
	private File dir;
	private String times;

	public GetRecordTimeAndDirectory() {
		
	}

	public String currenttime() {
		Calendar calendar = Calendar.getInstance();
		int years = calendar.get(Calendar.YEAR);
		int months = calendar.get(Calendar.MONTH) + 1;
		int days = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.MINUTE);
		int minutes = calendar.get(Calendar.HOUR);
		int second = calendar.get(Calendar.SECOND);

		// The fields are joined without zero padding in the order year, month, day, HOUR (12-hour
		// clock), MINUTE, second; month 3, day 7, hour 9, minute 5 and second 30 append 379530 to
		// the year.
		times = "" + years + months + days + minutes + hours + second;

		return times;
	}

	public boolean recordDri() {
		boolean boo = false;
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(dirPath);
			if (!dir.exists()) {
				try {
					dir.mkdirs();
				} catch (Exception e) {

				}
			}
			// Returns true whenever storage was mounted at construction, even if mkdirs failed;
			// every other state returns false.
			boo = true;
		} else if (status.equals("android.intent.action.MEDIA_REMOVED")) {
		} else if (status.equals("android.intent.action.ACTION_MEDIA_UNMOUNTED")) {
		} else if (status.equals("android.intent.action.ACTION_MEDIA_BAD_REMOVAL")) {
		}
		return boo;
	}
}
