package com.mivaro.snmessenger.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the percent from any of the three download actions to the listed file with the same
 * download ID.
 */
public class ShareFilesActivity$ProcessUpdateReceiver extends BroadcastReceiver {
    final ShareFilesActivity activity;
    
    public ShareFilesActivity$ProcessUpdateReceiver(ShareFilesActivity sActivity) {
        activity = sActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int percent =
                intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT", 0);
        String fileDownloadID =
                intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID");
        if (action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE")
                || action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE")
                || action.equals("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_STOP")) {
            // Broadcasts for download IDs not in the current list are ignored.
            if (activity.mFileInfoMap.containsKey(fileDownloadID)) {
                activity.mFileInfoMap.get(fileDownloadID).setPercent(percent);
                activity.mAdapter.notifyDataSetChanged();
            }
        }
    }

}
