package com.mivaro.snmessenger.meeting;

import android.os.Handler;
import android.os.Message;

/**
 * Created in onActivityResult on the main thread, so it handles messages there. It holds a strong
 * reference to the activity.
 */
class ShareFilesActivity$DeleteHandler extends Handler {
    static final int DELETE_FILE = 10004;
    final ShareFilesActivity activity;

    ShareFilesActivity$DeleteHandler(ShareFilesActivity shareFileA) {
        activity = shareFileA;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case DELETE_FILE:
            String fileID = (String) msg.obj;
            int fCount = activity.mCurrentFiles.size();
            ShareFileInfo fInfo = null;
            for (int i = 0; i < fCount; i++) {
                fInfo = activity.mCurrentFiles.get(i);
                // Matches on file ID, not download ID. Only the first match is removed, and the
                // adapter is refreshed even when nothing matched.
                if (fInfo.getFileID().equals(fileID)) {
                    activity.removeFileListData(fInfo);
                    break;
                }
            }
            activity.mAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
