/*
 * Shows a downloaded photo in an ImageView when its download finishes, and falls back to the
 * default portrait when the file cannot be decoded. It then stores the file URI on the message and
 * persists it.
 */
package com.mivaro.snmessenger.session.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionTools;

/**
 * 收到的图片点击放大后下载完毕的回调
 * 
 */
public class DownloadPhotoCompleteCallback implements DownloadPhotoComplete {

    private final ImageView mIv;
    private final MessageData msg;

    public DownloadPhotoCompleteCallback(ImageView iv, MessageData msg) {
        mIv = iv;
        this.msg = msg;
    }

    @Override
    public void onDownloadComplete(String fileUri) {
        Bitmap bm = SessionTools.decodeImageUri(fileUri);
        if (null != bm) {
            Drawable drawable;
            drawable = new BitmapDrawable(SnApp.getAppContext().getResources(), bm);
            mIv.setImageDrawable(drawable);
        } else {
            mIv.setImageResource(R.drawable.portrait_default);
        }

        // The URI is saved even when decoding failed, so the message records the downloaded file
        // either way.
        msg.setAttachmentFileName(fileUri).update();
    }
}
