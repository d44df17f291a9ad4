package com.mivaro.snmessenger.meeting;

import android.os.Looper;
import android.os.Process;

import com.mivaro.snmessenger.http.UpdateShareFile;
import com.mivaro.snmessenger.util.LogX;

/**
 * Records an uploaded file's name, size and download ID for the room on the server, then asks
 * ActivityHandler to reload the list.
 */
class ShareFilesActivity$SaveFileInfo implements Runnable {
    private final ShareFileInfo mFileInfo;
    private final ShareFilesActivity$ActivityHandler mQHandler;
    final ShareFilesActivity activity;

    ShareFilesActivity$SaveFileInfo(ShareFilesActivity shareFileA, ShareFileInfo fileInfo,
            ShareFilesActivity$ActivityHandler handler) {
        activity = shareFileA;
        mFileInfo = fileInfo;
        mQHandler = handler;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Looper.prepare();
        UpdateShareFile mUFileInfo =
                new UpdateShareFile(mFileInfo.getName(), (new StringBuilder(
                        String.valueOf(mFileInfo.getSize()))).toString(),
                        activity.mRJID, mFileInfo.getFileDownloadID());
        if (mUFileInfo.updateComment()) {
            LogX.d(ShareFilesActivity.TAG, "save success1");
            // On failure, no refresh is requested and the list stays as it is.
            mQHandler.sendEmptyMessage(ShareFilesActivity$ActivityHandler.REFRESH_PAGE);
        } else {
            LogX.d(ShareFilesActivity.TAG, "save failure");
        }
        Looper.myLooper().quit();
    }
}
