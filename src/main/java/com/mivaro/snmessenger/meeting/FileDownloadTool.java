/*
 * Runs shared-file downloads on background threads and tracks them in a static map keyed by
 * download id, so callers can poll progress or stop a download by id. startShareDownload registers
 * a DownloadGroupFileThread and then starts it. The thread fetches the file through
 * SnCloudDiskUtil2 and reports progress, stop and completion as app-wide broadcasts. On success it
 * removes itself from the map and moves the file into the downloads directory. Every read or write
 * of the map in this file happens while holding the map's lock.
 */
package com.mivaro.snmessenger.meeting;

import android.content.Intent;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestClientException;

public class FileDownloadTool {
    private static FileDownloadTool sInstance;
    /**
     * One entry per registered download, removed through completeShareDownload or
     * stopShareDownload.
     */
    private static HashMap<String, DownloadInterface> mDownloadThreadMap = new HashMap<String, DownloadInterface>();/* KEY: mDownloadId */
    /**
     * Refers only to the most recently started thread, since each startShareDownload overwrites
     * it.
     */
    private static DownloadGroupFileThread mDownloadGroupFileThread;

    /**
     * Called by the thread once its file is fetched; an id that is already gone is ignored.
     */
    public static void completeShareDownload(String shareID) {
        synchronized (mDownloadThreadMap) {
            if (getInstance().getDownloadThreadMap().containsKey(shareID)) {
                getInstance().removeDownloadThreadMap(shareID);
            }
        }
    }

    private HashMap<String, DownloadInterface> getDownloadThreadMap() {
        return mDownloadThreadMap;
    }

    /**
     * Lazily creates the single instance; synchronizing on the class means concurrent first calls
     * create only one.
     */
    public static synchronized FileDownloadTool getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadTool();
        }
        return sInstance;
    }

    /**
     * Returns the last percent the thread reported, or -1 when no entry exists, which includes
     * downloads already completed or stopped.
     */
    public static int getProcess(String downloadId) {
        synchronized (mDownloadThreadMap) {
            if (mDownloadThreadMap.containsKey(downloadId)) {
                return mDownloadThreadMap.get(downloadId).getProgress();
            } else {
                return -1;
            }
        }
    }

    /**
     * Callers hold the map lock around this call.
     */
    private void removeDownloadThreadMap(String shareID) {
        mDownloadThreadMap.remove(shareID);
    }

    private void setDownloadThreadMap(String shareID, DownloadGroupFileThread s) {
        synchronized (mDownloadThreadMap) {
            mDownloadThreadMap.put(shareID, s);
        }
    }

    public static void startShareDownload(ShareFileInfo shareFileInfo, String strRoomName, int pos, String downloadId) {
        mDownloadGroupFileThread = new DownloadGroupFileThread(shareFileInfo, strRoomName, downloadId);
        // Registering before start() lets getProcess and stopShareDownload find the thread as soon
        // as it runs.
        getInstance().setDownloadThreadMap(downloadId, mDownloadGroupFileThread);
        mDownloadGroupFileThread.start();
    }

    public static void stopShareDownload(String downloadId) {
        synchronized (mDownloadThreadMap) {
            if (getInstance().getDownloadThreadMap().containsKey(downloadId)) {
                // Only raises the thread's stop flag; the thread notices it at its next progress
                // callback or after the fetch returns, and then broadcasts a stop.
                getInstance().getDownloadThreadMap().get(downloadId).stopDownload();
                getInstance().removeDownloadThreadMap(downloadId);
            }
        }
    }

    interface DownloadInterface {
        int getProgress();

        void stopDownload();
    }

    public static class DownloadGroupFileThread extends Thread implements DownloadInterface {
        private static final String TAG = "DownloadGroupFileThread";
        public static final int BROADCAST_DOWNLOAD_STOP_PERCENT = -1;
        /**
         * One Intent is reused for every broadcast from this thread; each send sets the action and
         * both extras again first.
         */
        final Intent broadcastIntent = new Intent();
        private final ShareFileInfo mFile;
        final String mDownloadId;
        private final String mRoomJid;
        boolean mStop = false;
        /**
         * Written by the download thread and read by getProgress from other threads.
         */
        int mProgress = 0;

        public DownloadGroupFileThread(ShareFileInfo file, String strRoomJid, String downloadId) {
            mFile = file;
            mRoomJid = strRoomJid;
            mDownloadId = downloadId;

        }


        public int getProgress() {
            return mProgress;
        }
        @Override
        public void run() {
            // Lowers this thread's priority so the download competes less with foreground work.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            String fileDownloadID = mFile.getFileDownloadID();
            String fileName = mFile.getName();
            File imageFile = null;
            HttpMessageConverter.ProcessingCallback pCallback = new HttpMessageConverter.ProcessingCallback((int) mFile.getSize(), null, mFile, mDownloadId, null, null,null) {
                @Override
                public boolean onProcessing(int currentIndex, int totalIndex, Object param5,
                        Object param6, Object param7, Object param8,
                        Object param9, Object param10) {
                    // A stop request broadcasts percent -1 and returns false instead of true.
                    if (mStop) {
                        broadcastIntent.setAction(
                                "com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_STOP");
                        broadcastIntent.putExtra(
                                "com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT",
                                BROADCAST_DOWNLOAD_STOP_PERCENT);
                        broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID", mDownloadId);
                        SnApp.getAppContext().sendBroadcast(broadcastIntent);
                        return false;
                    }
                    // When the position passes the expected total, the total becomes twice the
                    // position, so progress shows 50 percent; for example, position 300 with total
                    // 200 gives total 600, divisor 6 and percent 50.
                    if (currentIndex > totalIndex) {
                        totalIndex = currentIndex + currentIndex;
                    }
                    // Raising the base to at least 100 keeps points / 100 from being zero. With
                    // position 5000 of 20000 the divisor is 200, giving 25; with a total below 100
                    // the divisor is 1, so the percent equals the raw position.
                    int points = totalIndex >= 100 ? totalIndex : 100;
                    int percentCurr = currentIndex / (points / 100);
                    // Broadcasts only when the integer percent changes.
                    if (percentCurr != mProgress) {
                        mProgress = percentCurr;
                        broadcastIntent
                                .setAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE");
                        broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT", mProgress);
                        broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID", mDownloadId);
                        SnApp.getAppContext().sendBroadcast(broadcastIntent);
                    }
                    return true;
                }
            };
            try {
                // Any exception is logged below and leaves imageFile null, which leads to the stop
                // broadcast.
                imageFile = SnCloudDiskUtil2.doFileRestGet(SnApp.getAppContext(),fileDownloadID, fileName, mRoomJid, 30000,
                        pCallback);
            } catch (RestClientException e) {
                LogX.e(TAG, "Failure GET image >" + fileDownloadID + "<" + e);
            } catch (Exception e) {
                LogX.e(TAG, "Failure GET image >" + fileDownloadID + "<" + e);
            }

            // Give up if the download failed or was stopped by the user;
            // on failure imageFile is null
            if (imageFile != null && !mStop) {
                // Records where the fetched file landed; oldPath below reads this same value back.
                mFile.setPath(imageFile.getPath());
                broadcastIntent.setAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE");
                broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT", 100);
                broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID", mDownloadId);
                SnApp.getAppContext().sendBroadcast(broadcastIntent);
                /* Remove this download reference from the map */
                FileDownloadTool.completeShareDownload(mDownloadId);

                // This is the fetched file's location, which is renamed into the downloads
                // directory.
                String oldPath = mFile.getPath();

                String downloadDir = FileUtil.getDownloadsPath();
                StringBuffer path = new StringBuffer();
                path.append(downloadDir);
                File dir = new File(path.toString());
                if (!dir.exists()) {
                    // mkdir creates only the last directory level.
                    dir.mkdir();
                }
                path.append("/" + mFile.getName());
                // The target must resolve, after canonicalisation, under the downloads directory,
                // so a name whose separators or parent references lead elsewhere is not moved. In
                // that case the file stays at oldPath and no database row is added.
                if (isInsideDir(dir, new File(path.toString()))
                        && FileUtil.renameFile(oldPath, path.toString())) {
                    SnApp.getAppContext().sendBroadcast(new Intent("com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE"));
                    // If the source file still exists after the rename, it is deleted so only the
                    // copy in the downloads directory remains.
                    File file1 = new File(oldPath);
                    if (file1.exists() && file1.isFile()) {
                        file1.delete();
                    }
                    mFile.setPath(path.toString());
                    // Stores the room, name, download id and final path, only after a successful
                    // move.
                    OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).addFile(mRoomJid, mFile.getName(), mDownloadId, mFile.getPath());
                }
            } else {
                // Reached both when the fetch failed and when the download was stopped.
                LogX.e(TAG, "File I/O Error, imageFile is null");
                broadcastIntent.setAction("com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_STOP");
                broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT",
                        BROADCAST_DOWNLOAD_STOP_PERCENT);
                broadcastIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID", mDownloadId);
                SnApp.getAppContext().sendBroadcast(broadcastIntent);
            }
        }




        public void stopDownload() {
            // The running thread checks this flag during progress callbacks and after the fetch.
            mStop = true;
        }

        /**
         * Appending the separator before startsWith stops a sibling such as /data/dl2/x from
         * matching /data/dl. Failing to resolve either canonical path counts as outside.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
