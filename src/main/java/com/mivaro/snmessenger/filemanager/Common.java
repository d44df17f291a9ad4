/*
 * Reports whether the app's active network is a connected Wi-Fi link, reading the connectivity
 * service through the application context so any caller can use it.
 */
package com.mivaro.snmessenger.filemanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaro.snmessenger.SnApp;

/**
 * Checks shared by the file screens before large transfers.
 */
public final class Common {

    private Common() {
    }

    /**
     * True when the active network is a connected Wi-Fi network; big files are sent without a
     * warning only then.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) SnApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network yields false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
