/*
 * Receives progress and completion from ImageSendRecv and SNCloudFileUtil downloads. It reaches
 * the screen through the static mThisActivity reference, so it holds no screen of its own.
 * onProcessing turns byte counts into a percentage, posts it as SHOW_PROGRESS, and returns false
 * once cancel has run. onComplete moves the cached file into the downloads folder and records the
 * new path on the message. It then advances the mode, repaints, and broadcasts an adapter update.
 */
package com.mivaro.snmessenger.filemanager;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class MyProcessingCallback implements ImageSendRecv.ProcessingCallback {
	private boolean bCancel = false;

	/**
	 * mThisActivity is cleared in onDestroy, so this returns null while no screen is open.
	 */
	private SNFileViewActivity getActivity() {
		WeakReference<SNFileViewActivity> weak = SNFileViewActivity.mThisActivity;
		return (null == weak) ? null : weak.get();
	}

	public void cancel() {
		bCancel = true;
	}

	/**
	 * Both paths are resolved canonically, so ".." segments are applied before comparing, and the
	 * target must lie strictly below the folder. For example, with folder /d the path /d/a.txt
	 * passes, while /d itself and /dx/a.txt fail.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onComplete(final boolean bSuccess, MessageData data,
			Object arg1, Object arg2, Object arg3) {
		final SNFileViewActivity activity = getActivity();
		if (null == activity)
			return;

		// Clearing callbackDownload and showing the toast are posted, so they run on the main
		// thread whatever thread calls onComplete.
		activity.mHandler.post(new Runnable() {

			public void run() {
				activity.callbackDownload = null;
				if (bSuccess) {
					Toast.makeText(activity, R.string.save_file_ok,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		if (!bSuccess) {
			return;
		}
		String cachedPath = data.getAttachmentCached();
		String downloadsPath = FileUtil.getDownloadsPath();
		String toPath = downloadsPath + "/"
				+ data.getAttachmentFileName();
		// A file name such as "../x" resolves outside the downloads folder, so the move is skipped
		// and the file stays where it was cached.
		if (!isInsideFolder(downloadsPath, toPath)) {
			return;
		}
		if (!FileUtil.renameFile(cachedPath, toPath)) {
			return;
		}

		activity.mMessage.setAttachmentCached(toPath);
		// Deleting whatever remains at the old path and signalling the screen happen only when the
		// message row was saved.
		if (MessageData.update(activity.mMessage)) {
			File file = new File(cachedPath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			activity.refreshModeAfterDownloadFile();
			activity.mHandler.sendEmptyMessage(SNFileViewActivity.REFRESH_UI);
			// ADAPTER_UPDATE carries the session id and message id, so lists showing this message
			// can refresh it.
			Intent intent = new Intent(
					"com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE");
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
					activity.mSessionId);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID",
					activity.mMessageId);
			SnApp.getAppContext().sendBroadcast(intent);
		}
	}

	@Override
	public boolean onProcessing(long recvSize, long totalSize,
			MessageData msgData, Object arg1, Object arg2, Object arg3) {
		// For example, 2 500 bytes of 10 000 gives a divisor of 100 and progress 25. A 50-byte
		// total is raised to 100, giving a divisor of 1, so 30 bytes show as 30.
		if(recvSize > totalSize){
			totalSize = recvSize;
		}
		if (totalSize < 100) {
			totalSize = 100;
		}
		totalSize = totalSize / 100;

		int progress = (int) (recvSize / (totalSize));

		SNFileViewActivity activity = getActivity();
		if (activity != null) {
			Message msg = activity.mHandler.obtainMessage(
					SNFileViewActivity.SHOW_PROGRESS, progress, -1);
			activity.mHandler.sendMessage(msg);
		}
		LogX.d("load process", progress + "%");

		// stopDownload calls cancel, after which every progress report returns false.
		return !bCancel;
	}

}
