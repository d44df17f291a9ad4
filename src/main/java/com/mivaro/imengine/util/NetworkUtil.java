/*
 * Asks the system ConnectivityManager for the active network and returns true only when it is
 * available and of mobile or Wi-Fi type, logging either outcome.
 */
package com.mivaro.imengine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {
	private final static String TAG = "netWorkUtil";

	/**
	 * Returns whether a mobile or Wi-Fi data connection is available.
	 */
	public static boolean isDataConnectionAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = false;
		// Other network types count as unavailable even when active, and isAvailable is checked
		// rather than isConnected.
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE || (ConnectivityManager.TYPE_WIFI == activeNetInfo
					.getType()))) {
			isConnected = true;
			Log.d(TAG, "Data connection available!");
		} else {
			Log.d(TAG, "Data connection unavailable!");
		}
		return isConnected;
	}
}
