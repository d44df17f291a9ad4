/*
 * Fetches the friend's dynamic-state picture list on a background thread and fills in a thumbnail
 * path for each entry. The list replaces the activity's mPicList, and PictureHandler then draws
 * the thumbnails. Thumbnails come from the locally stored dynamic state when it can be found;
 * otherwise each one is downloaded.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Process;

import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.http.GetDynamicStatePicInfos;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

class LoadPicturesRunnable implements Runnable {

	final SameFrdInforActivity activity;

	LoadPicturesRunnable(SameFrdInforActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			GetDynamicStatePicInfos getDynamicState = new GetDynamicStatePicInfos(activity.fridJid);
			// Overwrites the activity's list from this worker thread, and PictureHandler later
			// reads it on the UI thread.
			activity.mPicList = getDynamicState.getDynamicState();
			// Null or empty means no message is sent, so the three image views keep their layout
			// state.
			if (activity.mPicList == null || activity.mPicList.size() == 0) {
				return;
			}
			// Only the first picture's did is used to look up the stored item, so all pictures are
			// treated as belonging to that one state.
			DynamicStatePic info = activity.mPicList.get(0);
			String did = info.getDId();
			DynamicStateItem item = OperationDynamicState.getInstance(
					activity.getApplicationContext())
					.getDynamicStateItemByDid(did, false);
			if (item != null) {
				// reuse the thumbnails already stored for this dynamic state
				List<DynamicStatePic> picList = item.getPictures();
				for (int i = 0; i < activity.mPicList.size(); i++) {
					// Matches by position. For example, with three fetched pictures and two stored
					// ones, entries 0 and 1 get the stored thumbnails and entry 2 gets null, which
					// the refresh skips.
					if (picList.size() > i) {
						activity.mPicList.get(i).setThumbnail(
								picList.get(i).getThumbnail());
					} else {
						activity.mPicList.get(i).setThumbnail(null);
					}
				}
				activity.mDownPictureHandler.sendEmptyMessage(1);
			} else {
				for (int i = 0; i < activity.mPicList.size(); i++) {
					DynamicStatePic dynamicStatePic = activity.mPicList.get(i);
					String localPicture = dynamicStatePic.getOriginalUrl();
					String newPicPath = DynamicStateUtils.downloadThumbnailPicture(localPicture);
					activity.mPicList.get(i).setThumbnail(newPicPath);
					// Sent once per downloaded picture, so the thumbnails appear one by one as
					// they arrive.
					activity.mDownPictureHandler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			// Any failure stops the loop early and is only logged when logging is enabled.
			if (LogX.isLoggable()) {
				LogX.e("SameFrdInforActivity", e.toString());
			}
		}
	}

}
