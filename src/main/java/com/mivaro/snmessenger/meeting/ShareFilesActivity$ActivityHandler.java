package com.mivaro.snmessenger.meeting;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the activity weakly. Messages that arrive after the activity has been collected are
 * dropped.
 */
class ShareFilesActivity$ActivityHandler extends Handler {
    protected final WeakReference<ShareFilesActivity> mActivity;
    static final int UPLOAD_FILE_TO_SAL = 10005;
    /**
     * Sent by SaveFileInfo after a successful save to reload the list.
     */
    static final int REFRESH_PAGE = 10003;
    ShareFilesActivity$ActivityHandler(ShareFilesActivity activity) {
        mActivity = new WeakReference<ShareFilesActivity>(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        ShareFilesActivity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        Object obj = msg.obj;
        switch (msg.what) {
        case UPLOAD_FILE_TO_SAL:
            //将当前文件上传到SAL，并将其发送到该GroupChat
            activity.uploadGroupFileToSAL((ArrayList<ShareFileInfo>)msg.obj);
            break;
        case REFRESH_PAGE:
            activity.newQueryFileTask();
            break;
        }
    }
}
