/*
 * Downloads one file off the main thread and reports each stage to a Handler. The codes are 1 when
 * the task starts, 2 with an Integer percent, and 3 with the resulting path. RefreshUpdate is
 * passed to NetworkTool.downloadFile, which uses it to turn byte counts into percent updates
 * through publishProgress.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DownloadFileAsync extends AsyncTask<String, String, String> {
    private Handler mHandler = null;
    private WeakReference<Context> mContext = null;

    public DownloadFileAsync(Context context, Handler handler) {
        mContext = new WeakReference<Context>(context);
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String filePath = null;
        if (sUrl != null && sUrl.length > 0) {
            // The "http" prefix test also accepts https URLs. Any other input, or no arguments at
            // all, skips the download and leaves the result null.
            if (sUrl[0].startsWith("http")) {
                RefreshUpdate update = new RefreshUpdate();
                filePath = NetworkTool.downloadFile(mHandler, sUrl[0], update, mContext.get());
            }
        }
        return filePath;
    }

    @Override
    protected void onPostExecute(String filePath) {

        // Runs on the main thread. Code 3 is sent whether or not a path was produced, so the
        // receiver has to handle a null obj.
        Message msg = mHandler.obtainMessage();
        // download finished
        msg.what = 3;
        msg.obj = filePath;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // download started
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // percent
        if (values != null && values.length > 0) {
            // The percent travels as a String through publishProgress and is parsed back into an
            // Integer for the handler.
            Integer info = Integer.valueOf(values[0]);
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Converts downloaded byte counts into percent progress updates.
     */
    public class RefreshUpdate {
        private long mFileSize;

        public void initFileSize(long fileSize) {
            mFileSize = fileSize;
        }

        public void refreshProgress(long downloadFileSize) {
            // Integer percent of the downloaded bytes. For example, 512000 of 2048000 gives 25.
            // initFileSize must be called first with a nonzero size, because a size of zero makes
            // this division throw ArithmeticException.
            String progress = String.valueOf(downloadFileSize * 100 / mFileSize);
            // Called from the worker thread. AsyncTask delivers the value to onProgressUpdate on
            // the main thread.
            publishProgress(progress);
        }
    }
}
