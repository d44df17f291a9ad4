/*
 * Runs the deferred file download for a FileDownloadListener on the thread of the looper this
 * handler was created on. On message 11 it starts ImageSendRecv.download with the listener's
 * message and callback, disables the clicked view and shows the progress bar.
 */
package com.mivaro.snmessenger.session.listener;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mivaro.snmessenger.util.ImageSendRecv;

import java.lang.ref.WeakReference;

class DownloadHandler extends Handler {

    /**
     * Weak, so a pending message does not keep the listener and its views alive.
     */
    protected final WeakReference<FileDownloadListener> mActivity;

    DownloadHandler(FileDownloadListener activty) {
        mActivity = new WeakReference<FileDownloadListener>(activty);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 11: {
            FileDownloadListener activity = mActivity.get();
            if (activity != null) {
                // The callback and clickView are only set by FileDownloadListener.onClick, so
                // message 11 has to arrive after a click.
                ImageSendRecv.download(activity.myMessageData, null, null, null, activity.callback);
                activity.clickView.setEnabled(false);
                activity.downfileProgressBar.setVisibility(View.VISIBLE);
            }
            break;
        }
        default:
            break;
        }
    }

}
