/*
 * Opens ViewShareFileActivity for a video or file message once login and storage checks pass. The
 * room JID and file id are parsed from the message body and sent together with the sender, file
 * name, size, session id and message id. The share mode extra is 3 when OperationMembers finds a
 * stored file for that room and file id, and 6 otherwise.
 */
package com.mivaro.snmessenger.session.listener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meeting.ViewShareFileActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.util.FileUtil;

import java.lang.ref.WeakReference;

/**
 * 视频、文件点击查看
 */
public class FileViewClickLinstener implements View.OnClickListener {
    private final MessageData myMessageData;
    private final WeakReference<SessionActivity> mContext;

    public FileViewClickLinstener(MessageData myMessageData, SessionActivity context) {
        this.myMessageData = myMessageData;
        this.mContext = new WeakReference<SessionActivity>(context);
    }

    @Override
    public void onClick(View v) {
        // As in FileDownloadListener, a user who is not logged in stops here.
        if (!SnApp.getApplication().isLoginOK()) {
            Toast.makeText(SnApp.getAppContext(), R.string.please_login_first_then_download, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String error = SnApp.getAppContext().getString(R.string.no_sd_card_or_no_extra_memory);
        // The card must be mounted and hold at least the attachment size free before the viewer
        // opens.
        if (!FileUtil.isSDCARDMounted() || FileUtil.getAvailaleSize() < myMessageData.getAttachmentSize()) {
            Toast.makeText(SnApp.getAppContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }

        SessionActivity activity = mContext.get();
        // Checked only after the storage checks, so their toasts still show when the screen is
        // gone.
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, ViewShareFileActivity.class);

        String fileId = SessionTools.parseFileID(myMessageData.getMessageBody());
        String roomJID = SessionTools.parseRoomJID(myMessageData.getMessageBody());
        String senderJID = myMessageData.getRoomSenderJid();// 发送人jid
        String fileName = myMessageData.getAttachmentFileName();

        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", roomJID);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SENDER_JID", senderJID);// 发送人jid
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID", fileId);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_NAME", fileName);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_SIZE",
                myMessageData.getAttachmentSize());
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", myMessageData.getSessionID());
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MESSAGE_ID", myMessageData.getId());

        String file = null;
        // The lookup runs when either value is present; when both are empty, file stays null and
        // mode 6 is chosen.
        if (!TextUtils.isEmpty(fileId) || !TextUtils.isEmpty(roomJID)) {
            file = OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).queryFile(roomJID, fileId);
        }
        // Example: a non-empty queryFile result gives mode 3; a null or empty result gives 6.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_MODE", !TextUtils.isEmpty(file) ? 3
                : 6);
        activity.startActivity(intent);
    }

}
