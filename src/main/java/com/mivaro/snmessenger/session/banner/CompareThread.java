/*
 * Runs off the main thread to parse one pushed banner message and compare its version with the
 * stored version for that banner id. Only on a mismatch does it force a sync, by rolling back
 * BannerService's throttle timestamp with a synchronous commit and then starting the service. Any
 * parse or lookup failure is logged and ends the thread with no sync.
 */
package com.mivaro.snmessenger.session.banner;

import android.content.Context;
import android.os.SystemClock;

import com.mivaro.snmessenger.database.operation.OperationBanners;
import com.mivaro.snmessenger.util.LogX;

import org.json.JSONObject;

/**
 * Compares a pushed banner (a JSON headline with "bannerId" and "positions") with the stored one
 * and, when it is new or of another version, syncs the banners from the server at once.
 */
public class CompareThread extends Thread {
    private static final String TAG = "CompareThread";
    private final Context mContext;
    private final String mMessage;

    public CompareThread(Context context, String message) {
        // Keeps the application context rather than the caller's, so a thread that outlives an
        // Activity does not hold on to it.
        mContext = context.getApplicationContext();
        mMessage = message;
    }

    @Override
    public void run() {
        try {
            JSONObject push = new JSONObject(mMessage);
            String bannerId = push.getString("bannerId");
            // A push without "ver" gives -1, which triggers a sync unless the stored version is
            // also -1.
            long ver = push.optLong("ver", -1);
            if (OperationBanners.getBannerVerById(mContext, bannerId) != ver) {
                // Puts BannerService's last check time a KEEP_TIME back, so the sync is not throttled.
                mContext.getSharedPreferences("BannerService", Context.MODE_PRIVATE).edit()
                        .putLong("LAST_CHECK_TIME", SystemClock.elapsedRealtime() - BannerView.KEEP_TIME).commit();
                BannerService.manualStartService(mContext);
            }
        } catch (Exception e) {
            // Concatenating with "" keeps the logged message non-null when the exception has none.
            LogX.e(TAG, "" + e.getMessage());
        }
    }
}
