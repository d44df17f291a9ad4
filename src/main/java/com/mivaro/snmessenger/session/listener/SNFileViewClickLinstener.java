/*
 * Opens SNFileViewActivity for a tapped file message, passing its session id, message id, the
 * given mode and whether the file came from cloud storage or offline transfer. The viewer opens
 * only when the user is logged in, storage is mounted and free space is at least the attachment
 * size; otherwise a toast explains why.
 */
package com.mivaro.snmessenger.session.listener;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.filemanager.SNFileViewActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.FileUtil;

import java.lang.ref.WeakReference;

/**
 * 文件查看打开监听
 * 
 */
public class SNFileViewClickLinstener implements View.OnClickListener {

	private final int mode;
	private final MessageData myMessageData;
	private final WeakReference<SessionActivity> mContext;

	public SNFileViewClickLinstener(MessageData msgData, int model,
			SessionActivity activity) {
		myMessageData = msgData;
		mode = model;
		mContext = new WeakReference<SessionActivity>(activity);
	}

	@Override
	public void onClick(View view) {
		SessionActivity activity = mContext.get();
		if (activity != null) {
			// Login is checked first, so a logged-out user sees the login toast even when storage
			// is also missing.
			if (!SnApp.getApplication().isLoginOK()) {
				Toast.makeText(SnApp.getAppContext(), "请登录后再下载！",
						Toast.LENGTH_SHORT).show();
			} else if (FileUtil.isSDCARDMounted()
					&& FileUtil.getAvailaleSize() >= myMessageData
							.getAttachmentSize()) {
				Intent intent = new Intent();
				intent.setClass(activity, SNFileViewActivity.class);
				// Any non-null cloud file info marks the source as cloud; every other message is
				// sent as an offline file.
				if (myMessageData.getSNCloudFileInfo() != null) {
					intent.putExtra(
							"com.mivaro.saas.snmessenger.intent.extra.FILE_SOURCE",
							"sncloud_file");
				} else {
					intent.putExtra(
							"com.mivaro.saas.snmessenger.intent.extra.FILE_SOURCE",
							"offline_file");
				}
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
						myMessageData.getSessionID());
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MESSAGE_ID",
						myMessageData.getId());
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_MODE", mode);
				activity.startActivity(intent);
			} else {
				Toast.makeText(SnApp.getAppContext(),
						"SD卡不存在或者内存不足！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
