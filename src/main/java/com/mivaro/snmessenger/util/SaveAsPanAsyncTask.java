/*
 * Saves a chat message's attachment to the user's cloud disk in three AsyncTask steps.
 * onPreExecute, on the UI thread, takes the attachment's remote URI as the request ID plus its
 * file name, and cancels when no cloud-disk user ID is set. doInBackground asks for the offline
 * file's status and either marks the message as rolled back or stores the file in the IM folder.
 * onPostExecute reports the outcome with a toast. The activity is held weakly, and each step does
 * nothing once it is gone.
 */
package com.mivaro.snmessenger.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.http.CloudDiskTool;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;

import java.lang.ref.WeakReference;

public class SaveAsPanAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<SessionActivity> mContext;

    private String requestId;

    private final MessageData msg;

    private String attachmentFileName;

    /**
     * Written in doInBackground and read in onPostExecute to tell a rollback from a plain failure;
     * values other than 0 and 454 are only logged.
     */
    private int statusCode;

    public SaveAsPanAsyncTask(SessionActivity context, MessageData messageData) {
        mContext = new WeakReference<SessionActivity>(context);
        msg = messageData;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;
        SessionActivity context = mContext.get();
        if (!isCancelled() && (context != null)) {
            statusCode = SnCloudDiskUtil2.getOfflineFileInfo(mContext.get(), requestId,
                    msg.getSessionID(), msg.getId());// 客户端获取文件URL接口
            // 454: the offline file has been rolled back
            if (statusCode == 454) {
                // The message is flagged and saved, and a rollback broadcast goes out for its
                // session; no store is attempted in this case.
                msg.setIsCallBack(true);
                msg.update();
                ImageSendRecv.broadcastRollbackFileNotification(msg.getSessionID(), msg.getId());
            } else if (statusCode != 0) {
                LogX.d("SaveAsPanAsynvTask", Integer.valueOf(statusCode));
            }
            if (statusCode != 454) {
                try {
                    // Any exception from the store call leaves result false, which leads to the
                    // failure toast.
                    result = CloudDiskTool.storeDouyaFile(PanAccountConfig.getUserId(),
                            attachmentFileName, requestId,
                            PanAccountConfig.getImFolderId());
                } catch (Exception e) {
                }
            }
            return Boolean.valueOf(result);
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        SessionActivity context = mContext.get();
        if (!isCancelled() && (context != null)) {
            // result is always false with status 454, since the store step is skipped, so this
            // branch alone shows the rollback message.
            if (result.booleanValue() == false && statusCode == 454) {
                Toast
                        .makeText(mContext.get(), R.string.offline_file_rollbacked,
                                Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast toast = Toast.makeText(context, attachmentFileName
                        + context.getResources().getString(
                        result.booleanValue() ? R.string.save_pan_success : R.string.save_pan_failure),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SessionActivity context = mContext.get();
        if (context != null) {
            requestId = msg.getAttachmentRemoteUri().toString();
            attachmentFileName = msg.getAttachmentFileName();
            if (TextUtils.isEmpty(PanAccountConfig.getUserId())) {
                // Cancelling before doInBackground starts means onPostExecute is not called, so no
                // result toast appears.
                this.cancel(true);
            } else {
                Toast toast = Toast.makeText(context, attachmentFileName
                        + context.getResources().getString(R.string.save_pan_start), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
    }
}
