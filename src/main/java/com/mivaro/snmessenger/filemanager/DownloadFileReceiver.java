/*
 * Receives progress that SNFileViewActivity.setProgress posts, with the percentage in arg1 and the
 * message id in arg2, and drives the progress bar and mode for that message only. isCanceled lets
 * the download code stop: the flag is set once any message is handled while the screen is in a
 * cancelled mode, and it stays set for the life of this receiver. onResume creates a new receiver,
 * so the flag starts false each time the screen returns.
 */
package com.mivaro.snmessenger.filemanager;

import android.os.Handler;
import android.os.Message;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

class DownloadFileReceiver extends Handler {
	private boolean canceled = false;
	private final WeakReference<SNFileViewActivity> mActivity;
	DownloadFileReceiver(SNFileViewActivity activity) {
        mActivity = new WeakReference<SNFileViewActivity>(activity);
    }

	@Override
	public void handleMessage(Message msg) {
		SNFileViewActivity activity = mActivity.get();
		if(null == activity) return;
		
		int progress = msg.arg1;
		int messageId = msg.arg2;
		// Messages for other message ids are ignored, so progress from another download cannot
		// move this screen.
		if (messageId == activity.mMessageId) {
			switch (activity.mMode) {
			case SNFileViewActivity.OFFLINE_FILE_DOWNLOAD_CANCEL:
			case SNFileViewActivity.SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL:
			case SNFileViewActivity.RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL:
				canceled = true;
				break;
			}
		}
		if (null != activity.mProgressbar && messageId == activity.mMessageId) {
			activity.mProgressbar.setProgress(progress);

			activity.mTVFileDownloadingText
					.setText(activity.getResources().getString(
							R.string.downloading_percent_size,
							SNFileViewActivity.getDownLoadString(activity.mFileSize, progress)));

			// At 100 the mode becomes the downloaded mode chosen by mFileSource, and the screen is
			// repainted.
			if (progress == 100) {
        		if(SNFileViewActivity.FILE_SOURCE_OFFLINE_FILE.equals(activity.mFileSource)){
    				activity.mMode = SNFileViewActivity.OFFLINE_FILE_HAS_DOWNLOADED;
    			}
    			if(SNFileViewActivity.FILE_SOURCE_SNCLOUD_FILE.equals(activity.mFileSource)){
    				activity.mMode = SNFileViewActivity.RECEIVE_SNCLOUD_FILE_HAS_DOWNLOADED;
    			}
        		activity.refreshUIElements(activity.mMode);
        	} else {
        		// Below 100, the screen switches to downloading only on a tick that finds it in
        		// another mode, so repeated progress does not repaint every button; a cancelled
        		// mode set by the user is also overwritten here.
        		if(SNFileViewActivity.FILE_SOURCE_OFFLINE_FILE.equals(activity.mFileSource)
        				&& activity.mMode != SNFileViewActivity.OFFLINE_FILE_DOWNLOADING){
    				activity.mMode = SNFileViewActivity.OFFLINE_FILE_DOWNLOADING;
    				activity.refreshUIElements(activity.mMode);
    			}
    			if(SNFileViewActivity.FILE_SOURCE_SNCLOUD_FILE.equals(activity.mFileSource)
    					&& activity.mMode != SNFileViewActivity.RECEIVE_SNCLOUD_FILE_DOWNLOADING){
    				activity.mMode = SNFileViewActivity.RECEIVE_SNCLOUD_FILE_DOWNLOADING;
    				activity.refreshUIElements(activity.mMode);
    			}
        	}
		}
	}

	public boolean isCanceled() {
		return this.canceled;
	}
}
