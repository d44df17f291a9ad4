/*
 * Forwards a message's attachment to email on a background thread. onPreExecute shows a "sending"
 * toast. doInBackground first checks the offline file status when the message has a remote
 * attachment URI. On code 454 it marks the message as withdrawn, saves it and broadcasts the
 * change; otherwise it runs the TransToEmail request. onPostExecute turns the resulting code into
 * a toast. The activity is held weakly, so both UI steps do nothing once it is gone.
 */
package com.mivaro.snmessenger.util;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.PhotoLocalImageLoader;
import com.mivaro.snmessenger.http.TransToEmail;
import com.mivaro.snmessenger.obj.MessageData;

import java.lang.ref.WeakReference;

/**
 * 类描述 ：点击转发到邮箱
 */
public class TransToEmailTask extends AsyncTask<Void, Void, Integer> {

    /** 1MB*/
    private static final long ONE_MKB = 1024*1024L;
    /**
     * Weak so a running task does not keep the activity alive; each use must handle a null result.
     */
    private final WeakReference<Activity> mContext;
    private final MessageData msg;

    public TransToEmailTask(Activity context, MessageData msg) {
        mContext = new WeakReference<Activity>(context);
        this.msg = msg;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 when the message has no remote URI, so the task goes straight to the email
        // request.
        int code = 0;
        Uri uri = msg.getAttachmentRemoteUri();
        if (uri != null) {
            //转发邮箱之前，先获取离线文件信息
            code = SnCloudDiskUtil2.getOfflineFileInfo(mContext.get(), uri.toString(), msg.getSessionID(), msg.getId());
            if (code == 454) {//文件已被撤回
                msg.setIsCallBack(true);//标记文件已被撤回
                msg.update();
                ImageSendRecv.broadcastRollbackFileNotification(msg.getSessionID(), msg.getId());//广播通知界面刷新
            } else if (code != 0) {
                // Any other nonzero code is only logged and the email request still runs below.
                LogX.d("TransToEmail", code);//获取离线文件信息请求失败
            }

        }
        // Only 454 skips the request; every other path returns transToEmail's own code to
        // onPostExecute.
        if (code == 454) {//文件已被撤回
            return code;
        } else {
            TransToEmail transEmail = new TransToEmail(msg);
            return transEmail.transToEmail(transEmail.getResponseData());
        }
    }

    /**
     * 分享邮件请求完成后的处理方法
     */
    @Override
    protected void onPostExecute(Integer resultNo) {
        super.onPostExecute(resultNo);
        Activity context = mContext.get();
        if (context != null) {
            String attName = msg.getAttachmentFileName();
            long fileSize = msg.getAttachmentSize();
            // Formatted once and reused by every failure message below.
            String newFileSize = PhotoLocalImageLoader.getSizeOfLoad(fileSize);
            // A result of 0 shows nothing, so the earlier "sending" toast is the only feedback on
            // success.
            if (resultNo != 0) {//如果分享邮件失败，根据失败原因提示用户
                if (resultNo == 2) {//文件超过50M/文件不存在
                    // Code 2 covers two cases, told apart by size alone: the limit is 50 ×
                    // 1,048,576 = 52,428,800 bytes, so a 60 MB file gets the over-limit text and a
                    // 10 MB file the not-found text.
                    if(fileSize > 50*ONE_MKB){//超过50M
                        Toast.makeText(context, attName + "(" + newFileSize + ")"
                                + context.getResources().getString(R.string.transmit_to_email_file_50),
                                Toast.LENGTH_LONG).show();
                    }else{//文件不存在
                        Toast.makeText(context, attName + "(" + newFileSize + ")"
                                + context.getResources().getString(R.string.transmit_to_email_file_not_exist),
                                Toast.LENGTH_LONG).show();
                    }
                } else if(resultNo == 454){//文件已被撤回
                    Toast.makeText(mContext.get(), R.string.offline_file_rollbacked, Toast.LENGTH_SHORT).show();
                }else {//其他原因，提示再次尝试
                    Toast.makeText(context, attName + "(" + newFileSize + ")"
                            + context.getResources().getString(R.string.transmit_to_email_file_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 开始发送转发邮箱请求
     */
    @Override
    protected void onPreExecute() {
        Activity context = mContext.get();
        if (context != null) {
            Toast toast = Toast.makeText(context, R.string.email_sending, Toast.LENGTH_SHORT);
            // Centred horizontally at the top edge, with no offset.
            toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 0);
            toast.show();
        }
        super.onPreExecute();
    }

}
