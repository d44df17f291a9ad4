package com.mivaro.snmessenger.meeting;

import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.mivaro.snmessenger.http.DeleteShareFile;
import com.mivaro.snmessenger.util.LogX;

/**
 * Deletes a shared file on the server off the main thread. Only on success is DeleteHandler sent
 * the same file ID.
 */
class ShareFilesActivity$DeleteFile implements Runnable {
    private final String mFileID;
    private final ShareFilesActivity$DeleteHandler mQHandler;
    final ShareFilesActivity activity;

    ShareFilesActivity$DeleteFile(ShareFilesActivity shareFileA, String fileID, ShareFilesActivity$DeleteHandler handler) {
        activity = shareFileA;
        mFileID = fileID;
        mQHandler = handler;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The looper prepared here is never run. It is quit at the end of run.
        Looper.prepare();
        DeleteShareFile mDFileInfo = new DeleteShareFile(mFileID);
        if (mDFileInfo.deleteComment()) {
            LogX.d(ShareFilesActivity.TAG, "save success1");
            Message msg = mQHandler.obtainMessage();
            msg.what = ShareFilesActivity$DeleteHandler.DELETE_FILE;
            msg.obj = mFileID;
            mQHandler.sendMessage(msg);
        } else {
            LogX.d(ShareFilesActivity.TAG, "save failure");
        }
        Looper.myLooper().quit();
    }
}
