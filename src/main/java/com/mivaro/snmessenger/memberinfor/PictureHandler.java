/*
 * Runs on the UI thread and, on message 1, draws the activity's dynamic-state thumbnails into its
 * three image views. It reads mPicList as LoadPicturesRunnable left it.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class PictureHandler extends Handler {
	protected final WeakReference<SameFrdInforActivity> mActivity;

	PictureHandler(SameFrdInforActivity activity) {
		mActivity = new WeakReference<SameFrdInforActivity>(activity);
	}

	/**
	 * Can run several times during a download, each time redrawing every entry that has a
	 * thumbnail path so far.
	 */
	private void refreshDyanmicStateImages() {
		SameFrdInforActivity activity = mActivity.get();
		if (activity == null) {
			return;
		}
		if (activity.mPicList == null || activity.mPicList.isEmpty()) {
			return;
		}
		List<ImageView> imageViewList = new ArrayList<ImageView>();
		imageViewList.add(activity.mDynamicStateImageView1);
		imageViewList.add(activity.mDynamicStateImageView2);
		imageViewList.add(activity.mDynamicStateImageView3);
		// Entry i goes to the i-th image view, in the order image1, image2, image3.
		for (int i = 0; i < activity.mPicList.size(); i++) {
			DynamicStatePic item = activity.mPicList.get(i);
			String imagePath = item.getThumbnail();
			// Entries whose thumbnail is null or empty leave their view untouched, which is hidden
			// or whatever the layout gave it.
			if (!TextUtils.isEmpty(imagePath)) {
				CacheableBitmapDrawable drawable = PhotoContainer.decodeImageUri2(imagePath);
				imageViewList.get(i).setBackgroundDrawable(drawable);
				imageViewList.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Other message codes are ignored.
		if (msg.what == 1) {
			refreshDyanmicStateImages();
		}
	}
}
