/*
 * Redraws up to three dynamic-state thumbnails of SelfInfoActivity on the main thread. The
 * background sync in SelfInfoActivity fills mPicList with thumbnail paths and sends message 1;
 * this handler then decodes each path and shows it. The activity is held weakly, so queued
 * messages do not keep it alive.
 */
package com.mivaro.snmessenger.selfInfor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 刷新圈说缩略图
 */
class ActivityHandler extends Handler {

	protected final WeakReference<SelfInfoActivity> mActivity;
	ActivityHandler(SelfInfoActivity selfPhotoActivity) {
		mActivity = new WeakReference<SelfInfoActivity>(selfPhotoActivity);
	}
	
	private void refreshDyanmicStateImages() {
		SelfInfoActivity activity = mActivity.get();
		if (activity == null) {
			return;
		}
		
		if (activity.mPicList == null || activity.mPicList.isEmpty()) {
			return;
		}
		
		List<ImageView> pictures = new ArrayList<ImageView>();
		pictures.add(activity.mDynamicStateImageView1);
		pictures.add(activity.mDynamicStateImageView2);
		pictures.add(activity.mDynamicStateImageView3);
		
		// Position i goes to the i-th view, so the first picture fills mDynamicStateImageView1; an
		// entry with an empty thumbnail path leaves its view unchanged.
		for (int i = 0; i < activity.mPicList.size(); i ++) {
			String path = activity.mPicList.get(i).getThumbnail();
			if (TextUtils.isEmpty(path) == false) {
				CacheableBitmapDrawable drawable = PhotoContainer.decodeImageUri2(path);
				pictures.get(i).setImageDrawable(drawable);
				pictures.get(i).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			refreshDyanmicStateImages();
			break;
		}
	}

}
