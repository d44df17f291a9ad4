package com.mivaro.snmessenger.meeting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.filemanager.SNFileViewActivity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly, so queued messages don't keep a closed screen alive. Messages
 * arriving after it is collected are dropped.
 */
class ViewShareFileActivity$ActivityHandler2 extends Handler {
	protected final WeakReference<ViewShareFileActivity> mActivity;

	ViewShareFileActivity$ActivityHandler2(ViewShareFileActivity activity) {
		this.mActivity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message message) {
		ViewShareFileActivity activity = this.mActivity.get();
		if (activity != null)
			switch (message.what) {
			default:
				return;

			// Starts the share download with the stored file info, room, position and download id.
			case 11:
				FileDownloadTool.startShareDownload(activity.mFileInfo, activity.mRJId, activity.mPosition, activity.mFDownloadID);
				return;

			// arg1 carries the percent sent by the progress receiver.
			case 103:
				int percent = message.arg1;
				activity.mProgressbar.setProgress(percent);
				activity.mFileDownloadingText.setText(activity.getResources().getString(R.string.downloading_percent_size, SNFileViewActivity.getDownLoadString(activity.mFSize, percent)));
				return;

			// Upload succeeded: mark the message as dumped and persist it. This relies on
			// mMessage, which is non-null whenever the cloud button is shown.
			case 101:
				activity.mHasDumpToSNCloud = true;
				activity.mMessage.setPanFileDumped();
				activity.mMessage.update();
				activity.refreshUIElements(activity.mMode);
				return;

			case 102:
				activity.mHasDumpToSNCloud = false;
				Toast.makeText(activity, R.string.save_to_cloud_fail, Toast.LENGTH_SHORT).show();
				return;
			}

	}
}
