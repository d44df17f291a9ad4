/*
 * Logs the user out and closes the given activity, optionally opening the login screen first.
 */
package com.mivaro.snmessenger.util;

import android.app.Activity;
import android.content.Intent;

import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.login.LoginActivity;

public class KickOffTools {

	public static void exit(Activity activity) {
		exitEx(activity, true);
	}


	public static void exitEx(Activity activity, boolean startLoginFlag) {
		// Logout runs even when activity is null; only the screen steps are skipped.
		IMSystem.logout(false);
		if(activity != null){
			if(startLoginFlag){
				Intent intent = new Intent();
				intent.setClass(activity.getApplicationContext(), LoginActivity.class);
				activity.startActivity(intent);
			}
			activity.finish();
		}
	}
}
