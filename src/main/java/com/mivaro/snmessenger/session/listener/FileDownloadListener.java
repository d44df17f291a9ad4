/*
 * Downloads a file attachment when its message view is clicked. A click must pass a login check
 * and a storage check. It then builds a ProcessingCallback that drives the progress bar and, on
 * success, moves the cached file into the downloads folder and updates the message. Files of 5 MB
 * or more on a mobile network go through FileDownloadWarningActivity, which receives this
 * listener's DownloadHandler. That handler later starts the download using the callback and the
 * clicked view saved here. Other files download at once, through SNCloudFileUtil for cloud files
 * and through ImageSendRecv otherwise.
 */
package com.mivaro.snmessenger.session.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.filemanager.SNCloudFileUtil;
import com.mivaro.snmessenger.filemanager.SNFileViewActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.FileDownloadWarningActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 文件消息点击下载listener
 */
public class FileDownloadListener implements View.OnClickListener {
    protected final String tag = FileDownloadListener.class.getSimpleName();

    final MessageData myMessageData;

    ProgressBar downfileProgressBar;

    /**
     * Package-private, like myMessageData, downfileProgressBar and callback, because
     * DownloadHandler reads them; it is reassigned on each click.
     */
    View clickView;

    final WeakReference<Activity> mContext;

    private final boolean isSNCloudFile;

    ImageSendRecv.ProcessingCallback callback;

    /**
     * Created together with the listener, so it is bound to the looper of the constructing thread;
     * the callback posts its UI work through it.
     */
    final Handler mHandler = new DownloadHandler(this);

    public FileDownloadListener(MessageData myMessageData, ProgressBar downfileProgressBar, boolean isSNCloudFile,
            Activity context) {
        this.myMessageData = myMessageData;
        this.downfileProgressBar = downfileProgressBar;
        this.isSNCloudFile = isSNCloudFile;
        this.mContext = new WeakReference<Activity>(context);
    }

    @Override
    public void onClick(View v) {
        clickView = v;
        // Without a valid login the toast is shown and the click stops here.
        if (!SnApp.getApplication().isLoginOK()) {
            Toast.makeText(SnApp.getAppContext(), "请登录后再下载！", Toast.LENGTH_SHORT).show();
            return;
        }
        String error = "SD卡不存在或者内存不足！";
        // The card must be mounted and the free space must be at least the attachment size.
        if (!FileUtil.isSDCARDMounted() || FileUtil.getAvailaleSize() < myMessageData.getAttachmentSize()) {
            Toast.makeText(SnApp.getAppContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        callback = new ImageSendRecv.ProcessingCallback() {

            @Override
            public void onComplete(boolean result, MessageData msg, Object sn_cloud, Object downloadHost,
                    Object localPicHdpi) {

                // The progress bar is hidden through mHandler on both success and failure. The
                // toast appears only on success, and only while the screen still exists.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        downfileProgressBar.setVisibility(View.INVISIBLE);
                        Activity activity = mContext.get();
                        if (result && activity != null) {
                            Toast.makeText(activity, R.string.save_file_ok, Toast.LENGTH_LONG).show();
                        }
                    }

                });

                if (result) {
                    // 已下载完成，移动到下载目录
                    String oldPath = msg.getAttachmentCached();
                    String downloadsPath = FileUtil.getDownloadsPath();
                    String newPath = downloadsPath + "/" + msg.getAttachmentFileName();
                    // The target must resolve inside the downloads folder, so a file name
                    // containing ".." cannot move the file elsewhere. A failed check or a failed
                    // rename leaves the file at its cached path and the message unchanged.
                    if (isInsideFolder(downloadsPath, newPath) && FileUtil.renameFile(oldPath, newPath)) {
                        myMessageData.setAttachmentCached(newPath);
                        SnApp.getAppContext().sendBroadcast(
                                new Intent("com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE"));
                        if (MessageData.update(myMessageData)) {
                            File file = new File(oldPath);
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                    }

                }

            }

            @Override
            public boolean onProcessing(long offset, long total, MessageData msg, Object sn_cloud, Object downloadHost,
                    Object localPicHdpi) {
                // Whole-percent progress. Example: offset 2,500,000 of total 10,000,000 gives
                // 2,500,000 / 100,000 = 25. If total is below offset, max becomes twice the
                // offset, which shows 50. Max is raised to at least 100, so the divisor max / 100
                // is never zero.
                long max = total >= offset ? total : offset + offset;
                max = max < 100L ? 100L : max;
                int progress = (int) (offset / (max / 100L));
                downfileProgressBar.setProgress(progress);
                // A false result from SNFileViewActivity.setProgress is treated as a cancel and
                // returned to stop the download.
                if (!SNFileViewActivity.setProgress(progress, myMessageData.getId())) {
                    LogX.w(tag, "下载取消");
                    return false;
                }
                LogX.d(tag, "下载进度: " + progress + "%");
                return true;
            }
        };

        downfileProgressBar.setMax(100);

        // 5 * 1024 * 1024 bytes is 5 MB. At that size or more on a mobile network, the warning
        // screen opens and receives the handler, and starting the download is left to
        // DownloadHandler's message 11.
        if (NetworkTool.checkMobileNetworkConnected() && myMessageData.getAttachmentSize() >= 5 * 1024 * 1024
                ) {
            SessionActivity activity = (SessionActivity) mContext.get();
            if (activity != null) {
                Intent intent = new Intent();
                intent.setClass(activity, FileDownloadWarningActivity.class);
                activity.startActivity(intent);
                FileDownloadWarningActivity.setHandler(mHandler);
            }
            return;

        }

        // 文件还没有下载，先下载
        if (isSNCloudFile) {

            SNCloudFileUtil.downloadSNCloudFile(myMessageData, null, null, null, callback, mContext.get());

        } else {
            ImageSendRecv.download(myMessageData, null, null, null, callback);
        }
        downfileProgressBar.setVisibility(View.VISIBLE);
        v.setEnabled(false);
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended so that a sibling such as "/Download2" does not match "/Download". An
     * IOException counts as outside the folder.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
