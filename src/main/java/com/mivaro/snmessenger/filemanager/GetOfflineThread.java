/*
 * Background worker started by SNFileViewActivity.startThread that asks the server for an offline
 * file's status and sets the activity's mMode from the answer. It writes the activity's fields
 * directly and hands UI work back to mHandler as REFRESH_UI_AFTER_GET_OFFLINE, which also
 * dismisses the loading dialog. The stop flag is checked before and after the blocking call, so a
 * screen destroyed in the meantime gets no mode change.
 */
package com.mivaro.snmessenger.filemanager;

import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;

class GetOfflineThread extends java.lang.Thread {
	private boolean mStopFlag = false;
	final SNFileViewActivity activity;

	GetOfflineThread(SNFileViewActivity activity) {
		this.activity = activity;
	}

	public void setStopFlag(boolean flag) {
		mStopFlag = flag;
	}

	@Override
	public void run() {
		super.run();
		if (mStopFlag)
			return;

		// Blocking network call; the flag is checked again afterwards because onDestroy may have
		// run while it waited.
		int status = SnCloudDiskUtil2.getOfflineFileInfo(activity,
				activity.mMessage.getAttachmentRemoteUri().toString(),
				activity.mSessionId, activity.mMessageId);
		if (mStopFlag)
			return;
		// Status 454 marks the message as called back, saves it and broadcasts a rollback notice;
		// no message goes to mHandler on this path.
		if (status == 454) {
			activity.mMode = SNFileViewActivity.OFFLINE_FILE_CALL_BACK;
			activity.mMessage.setIsCallBack(true);
			activity.mMessage.update();
			ImageSendRecv.broadcastRollbackFileNotification(
					activity.mSessionId, activity.mMessageId);
		} else {
			if (status != 0) {
				LogX.d(SNFileViewActivity.class.getSimpleName(), status);
				activity.mMode = activity.extras
						.getInt("com.mivaro.saas.snmessenger.intent.extra.FILE_MODE");
				activity.mHandler
						.sendEmptyMessage(SNFileViewActivity.REFRESH_UI_AFTER_GET_OFFLINE);
				return;
			}
			activity.mMode = activity.extras
					.getInt("com.mivaro.saas.snmessenger.intent.extra.FILE_MODE");
			// When onCreate found a running download for this message, a new callback is attached
			// so its progress reaches this screen.
			if (activity.mDownloadThread != null) {
				activity.mMode = SNFileViewActivity.OFFLINE_FILE_DOWNLOADING;
				activity.callbackDownload = new MyProcessingCallback();
				activity.mDownloadThread.setCallBack(activity.callbackDownload);
			}
			activity.mHandler
					.sendEmptyMessage(SNFileViewActivity.REFRESH_UI_AFTER_GET_OFFLINE);
		}
	}
}
