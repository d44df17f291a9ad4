/*
 * Applies messages from download, offline-lookup and cloud-dump work to the file view screen, on
 * the main thread where mHandler is created. The activity is held weakly, so queued messages never
 * keep a closed screen alive and are dropped once it is collected. Each case repaints from the
 * shared mMode, updates progress, or moves mMode from a downloading state to its cancelled one.
 * Messages 11 and 12 come from FileDownloadWarningActivity after downLoadFile hands it this
 * handler.
 */
package com.mivaro.snmessenger.filemanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
	protected final WeakReference<SNFileViewActivity> mActivity;

	ActivityHandler(SNFileViewActivity activity) {
		mActivity = new WeakReference<SNFileViewActivity>(activity);
	}

	public void handleMessage(Message msg) {
		SNFileViewActivity activity = mActivity.get();
		if (null == activity)
			return;
		switch (msg.what) {
		case SNFileViewActivity.REFRESH_UI:
			activity.refreshUIElements(activity.mMode);
			break;
		case SNFileViewActivity.SHOW_PROGRESS:
			// arg1 is the percentage from MyProcessingCallback.onProcessing; for example, 25 on a
			// 4 000 000-byte file shows 1 000 000 of 4 000 000, both formatted.
			int progress = msg.arg1;
			activity.mProgressbar.setProgress(progress);
			activity.mTVFileDownloadingText.setText(activity.getResources()
					.getString(R.string.downloading_percent_size,
							SNFileViewActivity.getDownLoadString(activity.mFileSize, progress)));
			break;
		case SNFileViewActivity.REFRESH_UI_AFTER_GET_OFFLINE:
			// startThread shows this dialog while GetOfflineThread runs; nulling the field lets
			// later dismiss paths skip it.
			if (activity.mProgressDialog != null) {
				activity.mProgressDialog.dismiss();
			}
			activity.mProgressDialog = null;
			activity.refreshUIElements(activity.mMode);
			break;
		case 11: // download confirmed from FileDownloadWarningActivity
			// Passing true skips the mobile-network size check, so the warning is not shown a
			// second time.
			activity.downLoadFile(true);
			break;
		case 12: // download declined from FileDownloadWarningActivity
			// onClick set a downloading mode before the warning opened, so declining lands on the
			// matching cancelled mode and the retry label; other modes stay as they are.
			switch (activity.mMode) {
			case SNFileViewActivity.OFFLINE_FILE_DOWNLOADING:
				activity.mMode = SNFileViewActivity.OFFLINE_FILE_DOWNLOAD_CANCEL;
				activity.refreshUIElements(activity.mMode);
				break;
			case SNFileViewActivity.SEND_SNCLOUD_FILE_DOWNLOADING:
				activity.mMode = SNFileViewActivity.SEND_SNCLOUD_FILE_DOWNLOAD_CANCEL;
				activity.refreshUIElements(activity.mMode);
				break;
			case SNFileViewActivity.RECEIVE_SNCLOUD_FILE_DOWNLOADING:
				activity.mMode = SNFileViewActivity.RECEIVE_SNCLOUD_FILE_DOWNLOAD_CANCEL;
				activity.refreshUIElements(activity.mMode);
				break;
			}
			break;
		case SNFileViewActivity.DUMP_OFFLINE_FILE_SUCCESS:
			// Saving the dumped flag on the message lets onCreate restore it through
			// isPanFileDumped the next time the screen opens.
			activity.mHasDumpToSNCloud = true;
			activity.mMessage.setPanFileDumped();
			activity.mMessage.update();
			activity.refreshUIElements(activity.mMode);
			break;
		case SNFileViewActivity.DUMP_OFFLINE_FILE_FAILED:
			activity.mHasDumpToSNCloud = false;
			Toast.makeText(activity, R.string.save_to_cloud_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
