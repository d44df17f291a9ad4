/*
 * Relays the download-confirmed signal back to a PictureClickLinstener, which then opens the
 * full-size picture viewer.
 */
package com.mivaro.snmessenger.session.listener;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PictureClickHandler extends Handler {

	/**
	 * Weak, so a queued message does not keep the listener alive; once the listener is cleared,
	 * message 11 does nothing.
	 */
	protected final WeakReference<PictureClickLinstener> mActivity;

	PictureClickHandler(PictureClickLinstener pictureClickLinstener) {
		super();
		mActivity = new WeakReference<PictureClickLinstener>(
				pictureClickLinstener);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 11:// 确认下载后打开大图
			PictureClickLinstener activity = mActivity.get();
			if (activity != null) {
				activity.startPicViewActivity();
			}
			break;
		default:
			break;
		}
	}
}
