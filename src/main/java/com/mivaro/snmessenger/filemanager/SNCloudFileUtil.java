/*
 * Downloads the cloud-disk file attached to a chat message onto local storage on a background
 * thread, and asks the cloud disk to store an offline file in the user's IM folder.
 * downloadSNCloudFile checks its preconditions, registers a DownloadSNCloudFileThread in the
 * shared SessionTools.mDownLoadThreadMap under a message-id-plus-session-id key, and starts it.
 * The thread fetches the file through syncSNCloudFile, forwards progress only when the percentage
 * changes, records the outcome on the message, and removes its map entry. The
 * uploadOfflineFileToSNCloud overloads run a SaveAsPanAsyncTask, which reports its result through
 * handler messages and toasts.
 */
package com.mivaro.snmessenger.filemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.http.CloudDiskTool;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.meeting.ShareFileInfo;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.Mime;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.BufferedInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestClientException;

public class SNCloudFileUtil {
    private static final String TAG = "SNCloudFileUtil";

    /**
     * Each name/value pair is added rather than set, so repeated header names keep all their
     * values; a null array yields empty headers.
     */
    private static HttpHeaders convert(Header[] headers) {
        HttpHeaders responseHeaders = new HttpHeaders();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                responseHeaders.add(headers[i].getName(), headers[i].getValue());
            }
        }
        return responseHeaders;
    }

    /**
     * Returns true only when a thread was started; a null message or an unmounted SD card skips
     * the thread, reports onComplete(false, ...) to the callback when there is one, and returns
     * false.
     */
    public static boolean downloadSNCloudFile(MessageData msg, Object in0, Object in1, Object in2, ImageSendRecv.ProcessingCallback download_process, Activity activity) {
        boolean downloadStart = false;
        if(LogX.isLoggable()){
            LogX.d(TAG, "download()" );
        }
        boolean canDownload = false;

        if (null == msg) {
            LogX.w(TAG, "download() - Message is NULL");
        } else {

            if (!FileUtil.isSDCARDMounted())
                LogX.w(TAG, "download() - SD card not exists. Abort");
            else {
                canDownload = true;
            }
        }
        if (!canDownload) {
            if (download_process != null)
                download_process.onComplete(false, msg, in0, in1, in2);
        } else {

            ImageSendRecv.DownloadThread downloadThread = new DownloadSNCloudFileThread(msg, in0, in1, in2, download_process, activity);
            // The key joins the id and the session id as text, so id 12 in session "abc" gives
            // "12abc"; run and onStop rebuild the same key to remove the entry.
            String downID = String.valueOf(msg.getId()) + msg.getSessionID();
            synchronized (SessionTools.mDownLoadThreadMap) {
                // The map keeps the first thread registered under a key, but the new thread is
                // started whether or not it was stored.
                if (!SessionTools.mDownLoadThreadMap.containsKey(downID))
                    SessionTools.mDownLoadThreadMap.put(downID, downloadThread);
            }
            downloadThread.start();
            downloadStart = true;
        }
        return downloadStart;
    }

    /**
     * A null response from SNInstrumentation.execute is turned into an exception by
     * syncSNCloudFile.
     */
    private static HttpResponse getResponse(DefaultHttpClient client, URI fileURL) {
		HttpGet httpGet = new HttpGet(fileURL);
        return SNInstrumentation.execute(client,httpGet);
    }

    public static String getTimeFormatted() {
        Date d1 = new Date(System.currentTimeMillis());
        // The pattern ends with a space, so the returned text has a trailing blank.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        return format.format(d1);
    }

    /**
     * Names with no known MIME type give null here and so count as not images.
     */
    public static boolean isImageFile(String file) {
        String mime = Mime.fileName2type(file);
        return mime != null && mime.startsWith("image/");
    }

    /**
     * args1 is the download URL and args2 only supplies the extension of the saved name; any
     * Exception caught below is logged and turns into a null result.
     */
    static File syncSNCloudFile(String args1, String args2, HttpMessageConverter.ProcessingCallback args0)
            throws MessageUtils.FileRollBackException {
        File imageFile = null;
        DefaultHttpClient httpclient = null;
        try {
            BasicHttpParams params = NetworkTool.initHttpParams(true);
            HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
            HttpProtocolParams.setUserAgent(params,
                    "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
            // A malformed URL throws here and reaches the catch, so the method returns null.
            URI requestURI = new URI(args1);

            httpclient = new DefaultHttpClient(params);
            HttpResponse hc = getResponse(httpclient, requestURI);

            if (hc == null) {
                throw new MessageUtils.ImageMessageException("error");
            }

            int status = hc.getStatusLine().getStatusCode();

            // Any status other than 200, redirects included, is treated as a failure.
            if (HttpStatus.SC_OK != status) {
                throw new MessageUtils.ImageMessageException("error" + " --> HTTP " + status);
            }

            HttpHeaders headers = convert(hc.getAllHeaders());

            File file = new File(FileUtil.getDownloadsPath());
            // The saved name is the current time in milliseconds plus the extension derived from
            // args2, so the server-side name is not kept on disk.
            String fileName = String.valueOf(System.currentTimeMillis()) + "." + FileHttpMessageConverter.getFileExtension(args2);

            if(LogX.isLoggable()){
                LogX.d(TAG, "Saving file to >" + args2 + "<" );
            }

            // The 16 KB buffer wraps the response body, and the header content length is passed on
            // so saveToFile can report progress against it.
            BufferedInputStream bin = new BufferedInputStream(hc.getEntity().getContent(), 16 * 1024);
            imageFile = FileHttpMessageConverter.saveToFile(file, fileName, bin, null, args0, headers.getContentLength());

            if(LogX.isLoggable()){
                if (imageFile == null)
                    LogX.d(TAG, "Image saved to >>null<<" );
                else
                    LogX.d(TAG, "Image saved to >>" + imageFile.getAbsolutePath() + "<<" );
            }

        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(),e);
            return null;
        } finally {
            // Runs on success and on the early return from the catch, shutting the connection
            // manager so the client's connections are released.
            if (httpclient != null) {
                if (httpclient.getConnectionManager() != null)
                    httpclient.getConnectionManager().shutdown();
            }
        }
        return imageFile;
    }

    public static void toast(Context context, String msg) {
        if (context != null && msg != null) {
            // Null context or null text shows nothing.
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            // Shows at the top, centred horizontally, with no offset.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /**
     * The author JID becomes the user id; the result is always true because the real outcome
     * arrives later through the handler and a toast.
     */
    public static boolean uploadOfflineFileToSNCloud(Context context, ShareFileInfo shareFileInfo, Handler handler) {
        String userId = shareFileInfo.getAuthorJID();
        new SaveAsPanAsyncTask(shareFileInfo.getFileDownloadID(), shareFileInfo.getName(), context, handler, userId).execute(new Void[0]);
        return true;
    }

    public static boolean uploadOfflineFileToSNCloud(Context context, MessageData message, Handler handler) {
        String userId = "";
        // In a group chat the room sender's JID is used, otherwise the message's user; the
        // attachment's remote URI string becomes the request id.
        if (message.isGroupChat()) {
            userId = message.getRoomSenderJid();
        } else {
            userId = message.getUser();
        }
        new SaveAsPanAsyncTask(message.getAttachmentRemoteUri().toString(),
                message.getAttachmentFileName(),
                context, handler, userId).execute(new Void[0]);
        return true;
    }

    /**
     * Holds the activity weakly so a long download does not keep it alive; the rollback handling
     * and the success toast are skipped once it is gone.
     */
    static class DownloadSNCloudFileThread extends ImageSendRecv.DownloadThread {
        private final WeakReference<Activity> mActivity;


        DownloadSNCloudFileThread(MessageData msg, Object param1, Object param2, Object param3, ImageSendRecv.ProcessingCallback callback, Activity activity) {
            super(msg, param1, param2, param3, callback);
            this.mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {

            File file = null;
            // Drops to background priority so the transfer competes less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (LogX.isLoggable()) {
                LogX.d(TAG, "start " + System.currentTimeMillis());
            }
            // The file id is combined with the account's user id by CloudDiskTool.getFileURL to
            // build the download URL.
            String attachmentRemoteUri = this.msg.getSNCloudFileInfo().getFileId();
            String filename = this.msg.getSNCloudFileInfo().getFileName();
            try {
                // The attachment size is handed to the progress callback together with the
                // caller's callback and the extra parameters.
                file = SNCloudFileUtil.syncSNCloudFile(CloudDiskTool.getFileURL(PanAccountConfig.getUserId(), attachmentRemoteUri), filename, new HttpMessageConverter.ProcessingCallback((int) this.msg.getAttachmentSize(), callback, msg, null, param1, param2, param3) {

                    private int lastProgressValue = 0;

                    // Removes this message's entry from the shared map and returns false, which
                    // onProcessing passes back as its result.
                    private boolean onStop(MessageData message) {
                        if (message != null) {
                            String messageDown = String.valueOf(message.getId()) + message.getSessionID();
                            synchronized (SessionTools.mDownLoadThreadMap) {
                                if (SessionTools.mDownLoadThreadMap.containsKey(messageDown))
                                    SessionTools.mDownLoadThreadMap.remove(messageDown);
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onProcessing(int progress, int param2, Object param3, Object param4, Object param5, Object param6, Object param7, Object param8) {
                        boolean flag = true;

                        // Once the thread's mStop flag is set, no further progress is forwarded.
                        if (DownloadSNCloudFileThread.this.mStop) {
                            flag = onStop((MessageData) param4);
                        } else {
                            // When progress exceeds the expected total, the scale becomes twice
                            // the progress; the floor of 100 keeps ratio at least 1, so the
                            // division cannot be by zero. Example: total 5000 and progress 1234
                            // give ratio 50 and 24%; total 0 and progress 300 give max 600, ratio
                            // 6 and 50%.
                            int max = 0;
                            if (progress > param2)
                                max = progress + progress;
                            else
                                max = param2;

                            if (max < 100) {
                                max = 100;
                            }
                            int ratio = max / 100;
                            int percentage = progress / ratio;

                            // notify the caller only when the percentage changes
                            if(percentage!=this.lastProgressValue&&param3!=null){
                                this.lastProgressValue=percentage;
                                // The caller's callback gets the adjusted max; a false answer from
                                // it stops the transfer the same way as mStop.
                                if(!((ImageSendRecv.ProcessingCallback)param3).onProcessing(progress, max, (MessageData) param4, param6, param7, param8)){
                                    flag=onStop((MessageData) param4);
                                }
                            }
                        }
                        return flag;
                    }
                });
            } catch (MessageUtils.FileRollBackException e) {
                // On rollback the message is flagged, saved, and a rollback notification is
                // broadcast, but only while the activity is still reachable.
                LogX.e(TAG, "Failure GET file >" + attachmentRemoteUri + "<" + e);
                Activity activity = this.mActivity.get();
                if (activity != null) {
                    this.msg.setIsCallBack(true);
                    this.msg.update();
                    ImageSendRecv.broadcastRollbackFileNotification(this.msg.getSessionID(), this.msg.getId());
                }
            } catch (RestClientException e) {
                LogX.e(TAG, "Failure GET file >" + attachmentRemoteUri + "<" + e);
            } catch (Exception e) {
                LogX.e(TAG, "Failure GET file >" + attachmentRemoteUri + "<" + e);
            }
            // Set only when the database update succeeds, so the caller hears onComplete only
            // after the message state is saved.
            boolean updateSuccessfulFlag = false;

            if (file == null) {
                LogX.w(TAG, "File I/O Error, imageFile is null");
                // A message already marked SUCCEED keeps that status even when this download
                // fails.
                if (this.msg.getDeliveryStatus() != MessageData.DeliveryStatus.SUCCEED) {
                    this.msg.setDeliveryStatus(MessageData.DeliveryStatus.FAILED);
                }

                this.msg.setRead();
                if (MessageData.update(this.msg)) {
                    updateSuccessfulFlag = true;
                }
                if ((updateSuccessfulFlag) && (this.callback != null))
                    callback.onComplete(false, msg, param1, param2, param3);
            } else {
                // The cached path and the real size on disk replace the earlier attachment values.
                this.msg.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
                String path = file.getPath();
                this.msg.setAttachmentCached(path);
                this.msg.setAttachmentSize(file.length());
                this.msg.setRead();
                if (MessageData.update(msg)) {
                    updateSuccessfulFlag = true;
                }

                if ((updateSuccessfulFlag) && (this.callback != null))
                    callback.onComplete(true, msg, param1, param2, param3);
                // run executes off the UI thread, so the success toast is posted through
                // runOnUiThread.
                final Activity activity = this.mActivity.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.save_file_ok, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // Runs after success and failure alike, freeing the key so a later download of the
            // same message can register.
            String downID = String.valueOf(this.msg.getId()) + this.msg.getSessionID();
            synchronized (SessionTools.mDownLoadThreadMap) {
                if (SessionTools.mDownLoadThreadMap.containsKey(downID))
                    SessionTools.mDownLoadThreadMap.remove(downID);
            }
        }
    }


    /**
     * Asks the cloud disk to store a remote file in the account's IM folder; the toasts on the UI
     * thread bracket the background request.
     */
    static class SaveAsPanAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final String attachmentFileName;
        private final WeakReference<Context> ctx;
        private final Handler handler;
        private final String requestId;

        /**
         * The context is held weakly so the task does not keep an activity alive.
         */
        SaveAsPanAsyncTask(String requestId, String attachmentFileName, Context ctx, Handler handler, String userJid) {
            this.requestId = requestId;
            this.attachmentFileName = attachmentFileName;
            this.ctx = new WeakReference<Context>(ctx);
            this.handler = handler;
        }

        /**
         * Returns null once the context has been collected.
         */
        private Context getContext() {
            if (this.ctx == null)
                return null;
            return this.ctx.get();
        }

        /**
         * Returns false without any network call when the task is cancelled or the context is
         * gone; otherwise the handler gets a success or failure message.
         */
        protected Boolean doInBackground(Void... params) {
            if (isCancelled())
                return Boolean.valueOf(false);
            if (getContext() == null)
                return Boolean.valueOf(false);

            // CloudDiskTool.storeDouyaFile receives the account's user id, the file name, the
            // request id and the IM folder id.
            Boolean flagStore = Boolean.valueOf(CloudDiskTool.storeDouyaFile(PanAccountConfig.getUserId(),
                    this.attachmentFileName, this.requestId, PanAccountConfig.getImFolderId()));
            if (flagStore.booleanValue()) {
                this.handler.sendEmptyMessage(SNFileViewActivity.DUMP_OFFLINE_FILE_SUCCESS);
            } else {
                this.handler.sendEmptyMessage(SNFileViewActivity.DUMP_OFFLINE_FILE_FAILED);
            }

            return flagStore;
        }

        protected void onPostExecute(Boolean isOk) {
            super.onPostExecute(isOk);
            // AsyncTask routes cancelled tasks to onCancelled instead, so this check is a further
            // guard against toasting.
            if (isCancelled())
                return;
            Context context = getContext();
            if (context != null) {
                // The toast text is the file name followed by the success or failure string.
                String str = "";
                if (isOk.booleanValue())
                    str = context.getResources().getString(R.string.save_pan_success);
                else {
                    str = context.getResources().getString(R.string.save_pan_failure);
                }
                SNCloudFileUtil.toast(context, this.attachmentFileName + str);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            Context context = getContext();
            if (context != null) {
                // An empty cloud user id cancels the task before it starts, and no start toast is
                // shown.
                if (TextUtils.isEmpty(PanAccountConfig.getUserId())) {
                    cancel(true);
                } else {
                    String str = context.getResources().getString(R.string.save_pan_start);
                    SNCloudFileUtil.toast(context, this.attachmentFileName + str);
                }
            }
        }

    }
}
