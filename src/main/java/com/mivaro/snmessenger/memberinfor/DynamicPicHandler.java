/*
 * Runs on the main thread, because the activity creates it as a field while it is being
 * constructed. When `syncDynamicStatePicInfo`'s background thread sends message 1, it copies the
 * thumbnails in the activity's `mPicList` into the activity's three image views. It holds the
 * activity only weakly, so a closed screen can be collected while messages are still queued. Once
 * the reference is cleared, a queued message does nothing.
 */
package com.mivaro.snmessenger.memberinfor;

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

class DynamicPicHandler extends Handler {
    protected final WeakReference<FrdInforBaseActivity> mActivity;

    DynamicPicHandler(FrdInforBaseActivity activity) {
        mActivity = new WeakReference<FrdInforBaseActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            refreshDyanmicStateImages();
        }
    }

    /**
     * Fills the image views by position: thumbnail i goes into the i-th of the three views. An
     * entry with an empty thumbnail leaves that view's drawable and visibility unchanged. The
     * method can run several times for one fetch, so views already set are simply redrawn.
     * Example: thumbnails "a" and "" show only the first view.
     */
    private void refreshDyanmicStateImages() {
        FrdInforBaseActivity activer = mActivity.get();
        // 人脉圈图片
        if (activer == null || activer.mPicList == null || activer.mPicList.isEmpty()) {
            return;
        }
        List<ImageView> imageViewList = new ArrayList<ImageView>();
        imageViewList.add(activer.mDynamicStateImageView1);
        imageViewList.add(activer.mDynamicStateImageView2);
        imageViewList.add(activer.mDynamicStateImageView3);
        for (int i = 0; i < activer.mPicList.size(); i++) {
            String bitmapUri = activer.mPicList.get(i).getThumbnail();
            if (!TextUtils.isEmpty(bitmapUri)) {
                CacheableBitmapDrawable cachedImage = PhotoContainer
                        .decodeImageUri2(bitmapUri);
                imageViewList.get(i).setImageDrawable(cachedImage);
                imageViewList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }
}
