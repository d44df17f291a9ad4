/*
 * Relays image and video transfer progress and completion to a chat session screen. onProcessing
 * turns byte counts into a percent and, when both a Handler and a view holder are supplied, posts
 * an update of the holder's percent text and progress bar. onComplete runs its work on the
 * activity's UI thread. There it refreshes the message image, hides video progress views, plays a
 * cached video, or swaps in a cracked-picture thumbnail after a failure. The activity is held only
 * weakly, and the static flag records such a failure for all instances.
 */
package com.mivaro.snmessenger.session;

import android.os.Handler;
import android.view.View;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.ContentTypeClass;
import com.mivaro.snmessenger.session.listener.PictureClickLinstener;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.ImageSendRecv.ProcessingCallback;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.lang.ref.WeakReference;

/**
 * 扩展抽象的回调函数的接口
 */
public class PicCallBack implements ProcessingCallback {
    
    /**
     * Null when built with the one-argument constructor; onProcessing then posts no progress
     * updates at all.
     */
    private Handler mHandler;
    private final String tag = "PicCallBack";
    /**
     * Held weakly so a pending transfer does not keep a closed session screen alive; onComplete
     * returns early once it has been cleared.
     */
    private final WeakReference<SessionActivity> mActivity;
    /**
     * Static, so shared by all instances; set to true only in onComplete when a transfer that is
     * neither audio nor video fails, and read by isDownload.
     */
    static boolean flag = false;
    
    public PicCallBack(SessionActivity activity) {
        this(activity, null);
    }

    public PicCallBack(SessionActivity activity, Handler handler) {
        this.mActivity = new WeakReference<SessionActivity>(activity);
        this.mHandler = handler;
    }

    /**
     * 在带有进度条的图片传输进度时调用
     */
	@Override
    public boolean onProcessing(final long bytesReadOrWritten, long totalSize,
            final MessageData dataRow, 
            final Object dummy, final Object dummy2,
            final Object object) {
        // Raises the total to the byte count when more bytes arrived than reported, so the
        // division below never sees a total smaller than the count.
        if (bytesReadOrWritten > totalSize) {
            totalSize = bytesReadOrWritten;
        }
        // Integer percent: the total is cut into hundredths first, and totals under 100 bytes
        // divide by 1, so the byte count itself is the percent. For 512000 of 1024000 bytes the
        // step is 10240 and the result 50; for 149 of 150 bytes the step is 1 and the result 149,
        // which the range check below discards.
        final int percent = (int) (bytesReadOrWritten / (totalSize < 100 ? 1 : (totalSize / 100)));
        if (LogX.isLoggable()) {
            LogX.d(tag, "onProcessing " + percent + "%");
        }
        
        if (object != null) {
            // Values outside 0 to 100, which the truncated step above can produce, are not shown.
            if (percent >= 0 && percent <= 100) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The last callback argument is expected to be the row's
                            // SessionViewHolder.
                            SessionViewHolder holder = (SessionViewHolder) object;
                            try {
                                // Both views must exist before the text and bar are updated; rows
                                // without them are left alone.
                                if (holder.tvDownloadUploadPercent != null
                                        && holder.progress2 != null) {
                                    holder.tvDownloadUploadPercent
                                            .setText(percent + "%");
                                    holder.progress2.setProgress(percent);
                                }
                            } catch (Exception e) {
                                // After a failure the bar reference is dropped, so the null check
                                // above skips this holder on later updates.
                                holder.progress2 = null;
                                LogX.e(tag, e.toString());
                            }
                        }
                    });
                }
            }
        }
        
        return true;
    }
    
    static public boolean isDownload() {
        return flag;
    }

    /**
     * 在结束对会话列表的收发文件时调用
     */
    @Override
    public void onComplete(final boolean bSuccess,
            final MessageData data, 
            final Object dummy, final Object dummy2,
            final Object object) {
        if (LogX.isLoggable()) {
            LogX.d(tag, "onComplete with " + bSuccess);
        }
        SessionViewHolder holder = null;
        
        if (object != null) {
            holder = (SessionViewHolder) object;
        }
        final SessionViewHolder holderFinal = holder;
        
        // The activity may already be gone or closing when the transfer ends; in that case no UI
        // work is done.
        final SessionActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // All remaining work touches views, so it runs through runOnUiThread; data must be
        // non-null because its content type is read first.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ContentTypeClass type = null;
                type = data.getContentTypeClass();
           
                // For audio the spinner is hidden whatever the outcome; any exception here,
                // including one from a null holder, is ignored.
                if (type == ContentTypeClass.AUDIO) {
                    try {
                        if (holderFinal.progress != null) {
                            holderFinal.progress.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
                
                if (LogX.isLoggable()) {
                    LogX.d(tag, "type = " + type);
                    LogX.d(tag, "bSuccess = " + bSuccess);
                }
                
                if (bSuccess) {
                    // On success the row's image is refreshed for every content type.
                    activity.setImageSource(data, data.getId());
                    if (type == ContentTypeClass.VIDEO) {

                        // A video is played only once its attachment is cached; its progress views
                        // are hidden first when the holder has both.
                        if (data.isAttachmentCached()) {
                            if (holderFinal != null && holderFinal.progress2 != null
                                    && holderFinal.tvDownloadUploadPercent != null) {
                                holderFinal.progress2.setVisibility(View.GONE);
                                holderFinal.tvDownloadUploadPercent
                                        .setVisibility(View.GONE);
                            }

                            PictureClickLinstener.playMedia(activity, data);
                        }
                    }
                } else {
                    // On failure a video keeps its thumbnail: only the progress views are hidden
                    // and the row is refreshed.
                    if (type == ContentTypeClass.VIDEO) {
                        if (holderFinal != null && holderFinal.progress2 != null
                                && holderFinal.tvDownloadUploadPercent != null) {
                            holderFinal.progress2.setVisibility(View.GONE);
                            holderFinal.tvDownloadUploadPercent
                                    .setVisibility(View.GONE);
                        }
                        
                        activity.setImageSource(data, data.getId());
                    } else {
                        // 文件不是音频
                        if (type != ContentTypeClass.AUDIO) {
                            // 用损坏图片更新缩略图
                            data.setImageThumbnailCached(StaticPhotos
                                    .getCrackedPictureUri().toString());
                            // Marks the shared failure before the row is redrawn with the
                            // cracked-picture thumbnail; a failed audio transfer changes nothing
                            // in this branch.
                            flag = true;
                            activity.setImageSource(data, data.getId());
                        }
                    }
                }
            }
        });
    }
}
