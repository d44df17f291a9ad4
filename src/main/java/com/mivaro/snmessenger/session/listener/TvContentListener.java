/*
 * Builds the popup menu shown when a chat message view is long-pressed, choosing its items from
 * the message's kind, direction, delivery status and cached state. onLongClick first computes
 * shared state: the message, a local file path in uriParams and the convertible text in content.
 * It then adds item listeners that read those fields later, when an item is tapped. Every delete
 * item opens a three-button IMMenu whose callbacks run HideMsgTask or ClearTask, and the second
 * option also removes the local file. Forward items go through OnForwardClickListener, which
 * checks the remote file status with isCallBack before starting ForwardMessageActivity.
 */
package com.mivaro.snmessenger.session.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.ContentTypeClass;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.CopyTextActivity.ClearTask;
import com.mivaro.snmessenger.session.CopyTextActivity.HideMsgTask;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SaveAsPanAsyncTask;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.TransToEmailTask;
import com.mivaro.snmessenger.widget.IMMenu;
import com.mivaro.snmessenger.widget.IMMenu.BaseIMMenuOnClickListener;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu.Source;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One instance is bound to one message and one activity, and is reused for each long press on that
 * view, so the fields below are overwritten on every press.
 */
public class TvContentListener implements OnLongClickListener {
    protected static final String tag = "TvContentListener";
    /**
     * May be replaced by a freshly loaded copy in onLongClick; item listeners read this field when
     * tapped, so they act on the reloaded message.
     */
    MessageData mMsg = null;
    /**
     * Held weakly so the listener does not keep the activity alive; every get() may return null
     * once the activity is gone.
     */
    WeakReference<SessionActivity> mContext = null;
    /**
     * Null for non-attachment messages, which makes deleteSomeOthers skip file removal. For
     * attachments it holds a local file URI string or an empty string.
     */
    String uriParams = null;
    /**
     * Menu built by the latest onLongClick; item listeners and OnForwardClickListener dismiss it
     * through this field, so it must be set before any item is tapped.
     */
    LongClickPopUpMenu longClick;
    /**
     * Converted message body used by the text copy item and the text forward check; null for
     * attachments.
     */
    String content;

    public TvContentListener(MessageData msg, SessionActivity context) {
        this.mMsg = msg;
        this.mContext = new WeakReference<SessionActivity>(context);
    }

    /**
     * Returns 0 without any lookup when the message has no remote attachment URI; otherwise
     * returns the status code from getOfflineFileInfo for that URI, session and message ID.
     * OnForwardClickListener uses the result to decide whether to forward.
     */
    public int isCallBack(MessageData msg) {
        Uri uri = msg.getAttachmentRemoteUri();
        int statusCode = 0;
        if (uri != null) {
            statusCode = SnCloudDiskUtil2.getOfflineFileInfo(mContext.get(), uri.toString(), msg.getSessionID(),
                    msg.getId());
            // Code 454 sets the called-back flag on this same object and persists it with
            // update(), then broadcasts a rollback notification. Later menus check isCallBack()
            // and then leave out the copy, forward and cloud items.
            if (statusCode == 454) {
                msg.setIsCallBack(true);
                msg.update();
                ImageSendRecv.broadcastRollbackFileNotification(msg.getSessionID(), msg.getId());
            } else if (statusCode != 0) {
                // Other non-zero codes are only logged; the caller still receives them, but only
                // 454 stops a forward.
                LogX.d(tag, statusCode);
            }
        }

        return statusCode;
    }

    @Override
    public boolean onLongClick(View v) {

        // An attachment that is not yet cached may be a stale copy, so the message is reloaded by
        // session ID and message ID. If it no longer exists, false leaves the long press
        // unconsumed.
        if (mMsg.isAttachment() && !mMsg.isAttachmentCached()) {
            mMsg = MessageData.getMessage(mMsg.getSessionID(), mMsg.getId());
            if (mMsg == null) {
                return false;
            }
        }

        LogX.d(tag, mMsg.getMessageBody());
        // Fetched once here for building the popups; click listeners that run later fetch the
        // activity again from mContext.
        final SessionActivity ctx = mContext.get();
        ctx.hideKeyboard();
        // For attachments, uriParams becomes the path that deleteSomeOthers may remove. Example:
        // an incoming image with only a thumbnail cached stores the thumbnail URI, then keeps it
        // only if that file exists on disk.
        if (mMsg.isAttachment()) {
            content = null;
            // 附件消息：记录本地文件路径，删除消息时一并删除该文件。
            if (mMsg.getAttachmentCachedUri() == null && mMsg.getImageThumbnailCached() != null) {
                // 说明此时此刻我们只得到了缩略图。
                uriParams = mMsg.getImageThumbnailUri().toString();
            } else if (mMsg.getAttachmentCached() != null && mMsg.getImageThumbnailUri() == null) {
                // Second case: a full cached attachment and no thumbnail URI, so the full file's
                // URI is recorded.
                uriParams = mMsg.getAttachmentCachedUri().toString();
            } else {
                // Any other combination, for example both a full file and a thumbnail, records no
                // path.
                uriParams = "";
            }
            if (mMsg.isOutgoingMessage() == false) {
                String uriParseToString = Uri.parse(uriParams).getPath();
                File file = new File(uriParseToString);
                if (!file.exists()) {
                    uriParams = "";
                }
            } else {
                // Outgoing attachments never record a path, whatever was chosen above.
                uriParams = "";
            }
        } else {

            // Text-like messages have no file to remove. htmlOrText converts the raw body, and the
            // result is what gets copied and what decides whether forward is offered.
            uriParams = null;
            content = MessageProcessingThread.htmlOrText(mMsg.getMessageBody());

        }

        // The text, image and media branches show their menu and return true early. The isMsgOfBAR
        // branch and the final fallback branch reach the shared showPopMenu call at the end.
        if (ctx != null) {
            // Messages for which isMsgOfBAR() is true get only a delete item: no copy, forward or
            // save.
            if (mMsg.isMsgOfBAR()) {
                longClick = new LongClickPopUpMenu(ctx, v, Source.SessionAdapter);

                // 添加“删除()”.
                longClick.addMenuItem(R.string.ttf_trash, R.string.delete_from_text, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Single-element list because setServerBurned takes a list of messages.
                        final ArrayList<MessageData> list = new ArrayList<MessageData>();
                        list.add(mMsg);
                        // The three labels map in order to onBtn1Click, onBtn2Click and a cancel
                        // button. The first label names local-only deletion and the second names
                        // deletion with the server.
                        IMMenu actionsMenu = new IMMenu(v.getContext(), 3);
                        actionsMenu.setText(new int[] { R.string.delete_chat_history_only_local,
                                R.string.delete_chat_history_with_server, R.string.cancel });

                        IMMenu.BaseIMMenuOnClickListener listener = new BaseIMMenuOnClickListener() {

                            @Override
                            public void onBtn1Click() {
                                // Runs HideMsgTask with false for this message. Unlike the other
                                // delete menus, this one then marks incoming messages as
                                // server-burned.
                                new HideMsgTask(mMsg, false).execute();

                                // Only incoming messages get setServerBurned(true); outgoing ones
                                // are left unflagged in both options.
                                if (!mMsg.isOutgoingMessage()) {
                                    MessageData.setServerBurned(list, true);
                                }
                            }

                            @Override
                            public void onBtn2Click() {
                                // ClearTask is started with the session and message ID, and the
                                // local file cleanup then runs right away on the calling thread,
                                // without waiting for the task.
                                new ClearTask(mMsg.getSessionID(), mMsg.getId(), true).execute();
                                deleteSomeOthers(); // 删除其他的东西
                                if (!mMsg.isOutgoingMessage()) {
                                    MessageData.setServerBurned(list, true);
                                }
                            }

                            // Returns early when the message has ID -1, when it is an outgoing
                            // non-attachment, or when uriParams is null. Otherwise it deletes the
                            // file at the recorded path if it exists. Identical copies live in
                            // every delete menu below, so a change to the cleanup rules must be
                            // repeated in each.
                            private void deleteSomeOthers() {

                                // An ID of -1 stops all cleanup before any path handling.
                                if (-1 == mMsg.getId()) {
                                    return;
                                }
                                LogX.d("CopyTextActivity", "=================>" + mMsg.getId());
                                if (mMsg.isOutgoingMessage()) {
                                    if (!mMsg.isAttachment()) {
                                        return;
                                    }
                                }

                                // Null marks a non-attachment message, which has no file on disk
                                // to remove.
                                if (uriParams == null) {
                                    return;
                                }
                                // Parse and delete failures are caught and logged, so the callback
                                // returns normally after ClearTask has already been started.
                                try {

                                    String uriParseToString = Uri.parse(uriParams).getPath();
                                    LogX.d("copyText====", uriParseToString + "00000000");

                                    File file = new File(uriParseToString);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    if (LogX.isLoggable()) {
                                        LogX.e(tag, "" + e.toString());
                                    }
                                }
                            }
                        };
                        // The listener is wired before show(), and the long-press popup is
                        // dismissed so only the confirmation dialog stays on screen.
                        actionsMenu.setOnClickListener(listener);
                        actionsMenu.show();
                        longClick.dismissMenu();
                    }
                });
            } else {
                // The content type class selects which of the remaining menu layouts is built.
                ContentTypeClass c = mMsg.getContentTypeClass();
                if (c == ContentTypeClass.TEXT) {
                    // Text messages get copy, delete and, when allowed, forward.
                    longClick = new LongClickPopUpMenu(ctx, v, Source.SessionAdapter);
                    // 添加“复制”.
                    longClick.addMenuItem(R.string.ttf_window_back, R.string.copy_text, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the converted content computed in onLongClick, not the raw
                            // message body.
                            SnApp.copyToClipboard(content);
                            longClick.dismissMenu();
                        }

                    });
                    // 添加“删除()”.
                    longClick.addMenuItem(R.string.ttf_trash, R.string.delete_from_text, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same three-way delete dialog as above, but neither option calls
                            // setServerBurned here.
                            IMMenu actionsMenu = new IMMenu(v.getContext(), 3);
                            actionsMenu.setText(new int[] { R.string.delete_chat_history_only_local,
                                    R.string.delete_chat_history_with_server, R.string.cancel });

                            IMMenu.BaseIMMenuOnClickListener listener = new BaseIMMenuOnClickListener() {

                                @Override
                                public void onBtn1Click() {
                                    new HideMsgTask(mMsg, false).execute();
                                }

                                @Override
                                public void onBtn2Click() {
                                    new ClearTask(mMsg.getSessionID(), mMsg.getId(), true).execute();
                                    deleteSomeOthers();// 删除其他的东西
                                }

                                // Same cleanup rules as the first copy. For text messages
                                // uriParams is null, so this returns before touching any file.
                                private void deleteSomeOthers() {

                                    if (-1 == mMsg.getId()) {
                                        return;
                                    }
                                    LogX.d("CopyTextActivity", "=================>" + mMsg.getId());
                                    if (mMsg.isOutgoingMessage()) {
                                        if (!mMsg.isAttachment()) {
                                            return;
                                        }
                                    }

                                    if (uriParams == null) {
                                        return;
                                    }
                                    try {

                                        String uriParseToString = Uri.parse(uriParams).getPath();
                                        LogX.d("copyText====", uriParseToString + "00000000");

                                        File file = new File(uriParseToString);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        if (LogX.isLoggable()) {
                                            LogX.e(tag, "" + e.toString());
                                        }
                                    }
                                }
                            };
                            actionsMenu.setOnClickListener(listener);
                            actionsMenu.show();
                            longClick.dismissMenu();
                        }
                    });

                    // Forward is offered only when the converted text is non-empty and the message
                    // has not been flagged as called back.
                    if (!(TextUtils.isEmpty(content)) && !mMsg.isCallBack()) {
                        longClick.addMenuItem(R.string.ttf_transmit, R.string.forward_text, new OnForwardClickListener(this, mMsg));
                    }

                    // Shows the menu and returns here, so the shared showPopMenu call at the end
                    // is not reached.
                    longClick.showPopMenu();
                    return true;

                } else if (c == ContentTypeClass.IMAGE && mMsg.getDeliveryStatus() != DeliveryStatus.PENDING) {

                    // Images reach this branch only when their delivery status is not PENDING. A
                    // pending image falls to the fallback branch, where an outgoing one gets a
                    // cancel item instead.
                    longClick = new LongClickPopUpMenu(ctx, v, Source.SessionAdapter);
                    // Copy needs a cached full attachment and no called-back flag; the whole
                    // message object is handed to copyToClipboard.
                    if (mMsg.isAttachmentCached() && !mMsg.isCallBack()) {
                        // 添加“复制”.
                        longClick.addMenuItem(R.string.ttf_window_back, R.string.copy_text, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                SnApp.copyToClipboard(mMsg);
                                longClick.dismissMenu();
                            }
                        });
                    }

                    // 添加“保存到文件”.
                    longClick.addMenuItem(R.string.ttf_picture, R.string.save_pic_topath, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stays false when uriParams is null, when the target path fails the
                            // directory check, or when copyFile reports failure. The toast below
                            // picks its text from this value.
                            boolean b = false;
                            if (uriParams != null) {
                                // Prefers the full cached file and falls back to the thumbnail
                                // when no cached URI exists.
                                Uri u = mMsg.getAttachmentCachedUri();
                                if (u == null) {
                                    u = mMsg.getImageThumbnailUri();
                                }
                                // Target is DCIM/Camera under external storage. A failure of
                                // mkdirs is only logged, and the copy is still attempted.
                                String s = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                                File dir = new File(s);
                                if (!dir.exists()) {
                                    try {
                                        dir.mkdirs();
                                    } catch (Exception e) {
                                        if (LogX.isLoggable()) {
                                            LogX.e(tag, "" + e.toString());
                                        }
                                    }
                                }

                                // The saved file takes the attachment's own file name inside the
                                // target directory.
                                File file = new File(s, mMsg.getAttachmentFileName());
                                try {
                                    // The canonical target must lie inside the directory plus a
                                    // separator. For example, a name "../x.jpg" resolves outside
                                    // DCIM/Camera, so nothing is copied and b stays false.
                                    if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                                        b = FileUtil.copyFile(new File(u.getPath()), file);
                                        FileUtil.scanFileAsync(file);
                                    }
                                } catch (Exception e) {
                                    LogX.e(tag, "" + e.getMessage());
                                }
                            }

                            // Success text is formatted with the "DCIM/Camera" folder name; any
                            // other outcome shows the failure text.
                            Toast toast = Toast.makeText(mContext.get(), b ? mContext.get().getString(R.string.save_pic_file_ok, "DCIM/Camera")
                                    : mContext.get().getString(R.string.save_pic_file_fail), Toast.LENGTH_LONG);
                            toast.show();
                            longClick.dismissMenu();
                        }
                    });
                    // Images use the delete_from_list label but the same three-way dialog and
                    // cleanup as the text menu.
                    longClick.addMenuItem(R.string.ttf_trash, R.string.delete_from_list, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            IMMenu actionsMenu = new IMMenu(v.getContext(), 3);
                            actionsMenu.setText(new int[] { R.string.delete_chat_history_only_local,
                                    R.string.delete_chat_history_with_server, R.string.cancel });

                            IMMenu.BaseIMMenuOnClickListener listener = new BaseIMMenuOnClickListener() {

                                @Override
                                public void onBtn1Click() {
                                    new HideMsgTask(mMsg, false).execute();
                                }

                                @Override
                                public void onBtn2Click() {
                                    new ClearTask(mMsg.getSessionID(), mMsg.getId(), true).execute();
                                    deleteSomeOthers();// 删除其他的东西
                                }

                                private void deleteSomeOthers() {

                                    if (-1 == mMsg.getId()) {
                                        return;
                                    }
                                    LogX.d("CopyTextActivity", "=================>" + mMsg.getId());
                                    if (mMsg.isOutgoingMessage()) {
                                        if (!mMsg.isAttachment()) {
                                            return;
                                        }
                                    }

                                    if (uriParams == null) {
                                        return;
                                    }
                                    try {

                                        String uriParseToString = Uri.parse(uriParams).getPath();
                                        LogX.d("copyText====", uriParseToString + "00000000");

                                        File file = new File(uriParseToString);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        if (LogX.isLoggable()) {
                                            LogX.e(tag, "" + e.toString());
                                        }
                                    }
                                }
                            };
                            actionsMenu.setOnClickListener(listener);
                            actionsMenu.show();
                            longClick.dismissMenu();
                        }
                    });
                    // Forward is added for every non-pending image; OnForwardClickListener still
                    // checks the remote status when tapped.
                    longClick.addMenuItem(R.string.ttf_transmit, R.string.forward_text, new OnForwardClickListener(this, mMsg));

                    // The cloud-save item needs the feature flag and a message that is incoming or
                    // was sent successfully. For example, an outgoing image with status FAILED
                    // does not get it.
                    boolean snImEnabled = FunctionManager.getInstance().isSuningCloudFileEnabled()
                            && ((mMsg.getDirection() != Direction.OUTGOING) || (mMsg.getDeliveryStatus() == DeliveryStatus.SUCCEED));
                    if (snImEnabled && !mMsg.isCallBack()) {
                        longClick.addMenuItem(R.string.ttf_sncloud, R.string.save_as_suning_pan, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Conditions are checked again at tap time, because the activity,
                                // the feature flag or the login state may have changed since the
                                // menu opened. Each failed check dismisses the menu and returns.
                                SessionActivity ctx = mContext.get();
                                if (ctx == null) {
                                    // ctx 已被回收。
                                    longClick.dismissMenu();
                                    return;
                                }
                                if (!FunctionManager.getInstance().isSuningCloudFileEnabled()) {
                                    Toast.makeText(ctx, R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
                                    longClick.dismissMenu();
                                    return;
                                }
                                if (!SnApp.getApplication().isLoginOK()) {
                                    // 没登陆猜不出用户名，只好提示登录:(
                                    Toast.makeText(ctx, R.string.login_fail, Toast.LENGTH_LONG).show();
                                    longClick.dismissMenu();
                                    return;
                                }
                                // Only after all checks pass is SaveAsPanAsyncTask started with
                                // the activity and this message.
                                new SaveAsPanAsyncTask(ctx, mMsg).execute();
                                longClick.dismissMenu();
                                return;
                            }
                        });
                    }

                    longClick.showPopMenu();
                    // Returns early like the text branch, skipping the shared show at the end.
                    return true;
                } else if ((c == ContentTypeClass.AUDIO || c == ContentTypeClass.VIDEO || c == ContentTypeClass.FILE)
                        && (mMsg.getDirection() != Direction.OUTGOING || mMsg.getDeliveryStatus() == DeliveryStatus.SUCCEED)) {
                    // Audio, video and file messages reach this branch only when incoming or
                    // successfully sent; other outgoing statuses go to the fallback.
                    longClick = new LongClickPopUpMenu(ctx, v, Source.SessionAdapter);
                    // Copy requires a cached attachment and no called-back flag, as in the image
                    // branch.
                    if (mMsg.isAttachmentCached() && !mMsg.isCallBack()) {
                        // 添加“复制”.
                        longClick.addMenuItem(R.string.ttf_window_back, R.string.copy_text, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SnApp.copyToClipboard(mMsg);
                                longClick.dismissMenu();
                            }
                        });
                    }
                    // 添加“删除()”.
                    longClick.addMenuItem(R.string.ttf_trash, R.string.delete_from_list, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same three-way delete dialog; uriParams here was set from the cached
                            // attachment or thumbnail checks above.
                            IMMenu actionsMenu = new IMMenu(v.getContext(), 3);
                            actionsMenu.setText(new int[] { R.string.delete_chat_history_only_local,
                                    R.string.delete_chat_history_with_server, R.string.cancel });

                            IMMenu.BaseIMMenuOnClickListener listener = new BaseIMMenuOnClickListener() {

                                @Override
                                public void onBtn1Click() {
                                    new HideMsgTask(mMsg, false).execute();
                                }

                                @Override
                                public void onBtn2Click() {
                                    new ClearTask(mMsg.getSessionID(), mMsg.getId(), true).execute();
                                    deleteSomeOthers();// 删除其他的东西
                                }

                                private void deleteSomeOthers() {

                                    if (-1 == mMsg.getId()) {
                                        return;
                                    }
                                    LogX.d("CopyTextActivity", "=================>" + mMsg.getId());
                                    if (mMsg.isOutgoingMessage()) {
                                        if (!mMsg.isAttachment()) {
                                            return;
                                        }
                                    }

                                    if (uriParams == null) {
                                        return;
                                    }
                                    try {

                                        String uriParseToString = Uri.parse(uriParams).getPath();
                                        LogX.d("copyText====", uriParseToString + "00000000");

                                        File file = new File(uriParseToString);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        if (LogX.isLoggable()) {
                                            LogX.e(tag, "" + e.toString());
                                        }
                                    }
                                }
                            };
                            actionsMenu.setOnClickListener(listener);
                            actionsMenu.show();
                            longClick.dismissMenu();
                        }
                    });

                    // 添加“转发()”.
                    if ((mMsg.isAttachmentCached() || c == ContentTypeClass.FILE) && !mMsg.isCallBack()) {
                        // FILE messages may be forwarded even when not cached; audio and video
                        // need a cached attachment. Neither is offered once the message is flagged
                        // as called back.
                        longClick.addMenuItem(R.string.ttf_transmit, R.string.forward_text,  new OnForwardClickListener(this, mMsg));
                    }
                    // Only the feature flag is tested here, because this branch's own condition
                    // already requires an incoming or successfully sent message.
                    boolean snImEnabled = FunctionManager.getInstance().isSuningCloudFileEnabled();
                    if (snImEnabled && !mMsg.isCallBack()) {
                        // 存到云盘。
                        longClick.addMenuItem(R.string.ttf_sncloud, R.string.save_as_suning_pan, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Same three checks at tap time as the image cloud-save item, each
                                // dismissing the menu on failure.
                                SessionActivity ctx = mContext.get();
                                if (ctx == null) {
                                    // ctx 已被回收。
                                    longClick.dismissMenu();
                                    return;
                                }
                                if (!FunctionManager.getInstance().isSuningCloudFileEnabled()) {
                                    Toast.makeText(ctx, R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
                                    longClick.dismissMenu();
                                    return;
                                }
                                if (!SnApp.getApplication().isLoginOK()) {
                                    // 没登陆猜不出用户名，只好提示登录:(
                                    Toast.makeText(ctx, R.string.login_fail, Toast.LENGTH_LONG).show();
                                    longClick.dismissMenu();
                                    return;
                                }
                                new SaveAsPanAsyncTask(ctx, mMsg).execute();
                                longClick.dismissMenu();
                            }
                        });
                    }

                    // 转换到邮件。
                    if (FunctionManager.getInstance().isTransferToEmailEnabled()) {
                        // The email item appears only while the transfer-to-email flag is on; the
                        // listener dismisses the menu first and then checks the flag again.
                        longClick.addMenuItem(R.string.ttf_email, R.string.trans_to_email, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                longClick.dismissMenu();

                                if (FunctionManager.getInstance().isTransferToEmailEnabled()) {
                                    // The activity from the weak reference is passed to
                                    // TransToEmailTask as an Activity.
                                    new TransToEmailTask((Activity) mContext.get(), mMsg).execute();
                                } else {


                                    // The activity is checked for null only on the denied path,
                                    // before showing the toast.
                                    if(mContext.get()==null)
                                        return;
                                    Toast.makeText(mContext.get(), R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                    }
                    longClick.showPopMenu();
                    return true;
                } else {
                    // A delete menu is built unless the message is an outgoing audio, video, file
                    // or image that is still PENDING. Example: an outgoing FILE with status FAILED
                    // skipped the media branch but gets delete here; an outgoing pending FILE gets
                    // the cancel item below.
                    if ((c != ContentTypeClass.AUDIO && c != ContentTypeClass.VIDEO
                            && c != ContentTypeClass.FILE && c != ContentTypeClass.IMAGE)
                            || mMsg.getDirection() != Direction.OUTGOING
                            || mMsg.getDeliveryStatus() != DeliveryStatus.PENDING) {
                        longClick = new LongClickPopUpMenu(ctx, v, Source.SessionAdapter);
                        longClick.addMenuItem(R.string.ttf_trash, R.string.delete_from_list, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same three-way delete dialog and cleanup as the other branches.
                                IMMenu actionsMenu = new IMMenu(v.getContext(), 3);
                                actionsMenu.setText(new int[] { R.string.delete_chat_history_only_local,
                                        R.string.delete_chat_history_with_server, R.string.cancel });

                                IMMenu.BaseIMMenuOnClickListener listener = new BaseIMMenuOnClickListener() {

                                    @Override
                                    public void onBtn1Click() {
                                        new HideMsgTask(mMsg, false).execute();
                                    }

                                    @Override
                                    public void onBtn2Click() {
                                        new ClearTask(mMsg.getSessionID(), mMsg.getId(), true).execute();
                                        deleteSomeOthers();// 删除其他的东西
                                    }

                                    private void deleteSomeOthers() {

                                        if (-1 == mMsg.getId()) {
                                            return;
                                        }
                                        LogX.d("CopyTextActivity", "=================>" + mMsg.getId());
                                        if (mMsg.isOutgoingMessage()) {
                                            if (!mMsg.isAttachment()) {
                                                return;
                                            }
                                        }

                                        if (uriParams == null) {
                                            return;
                                        }
                                        try {

                                            String uriParseToString = Uri.parse(uriParams).getPath();
                                            LogX.d("copyText====", uriParseToString + "00000000");

                                            File file = new File(uriParseToString);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        } catch (Exception e) {
                                            if (LogX.isLoggable()) {
                                                LogX.e(tag, "" + e.toString());
                                            }
                                        }
                                    }
                                };
                                actionsMenu.setOnClickListener(listener);
                                actionsMenu.show();
                                longClick.dismissMenu();
                            }
                        });

                        // Because && binds tighter than ||, forward is offered for a cached
                        // attachment that is neither SNCLOUD_FILE nor SHARE_FILE, or for any
                        // VCARD. A called-back message is still excluded.
                        if (mMsg.isAttachment() && mMsg.isAttachmentCached()
                                && c != ContentTypeClass.SNCLOUD_FILE && c != ContentTypeClass.SHARE_FILE
                                || c == ContentTypeClass.VCARD) {
                            if (!mMsg.isCallBack()) {
                                longClick.addMenuItem(R.string.ttf_transmit, R.string.forward_text, new OnForwardClickListener(this, mMsg));
                            }
                        } else if (c == ContentTypeClass.FILE || c == ContentTypeClass.SNCLOUD_FILE
                                || c == ContentTypeClass.SHARE_FILE) {
                            if (!TextUtils.isEmpty(mMsg.getAttachmentRemoteFileId()) && !mMsg.isCallBack()) {
                                longClick.addMenuItem(R.string.ttf_transmit, R.string.forward_text, new OnForwardClickListener(this, mMsg));
                            }
                        }
                    } else {
                        // Outgoing pending media get a single cancel item instead of delete or
                        // forward.
                        longClick = new LongClickPopUpMenu(ctx, v, Source.SessionAdapter);
                        longClick.addMenuItem(R.string.ttf_no, R.string.cancel, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calls ImageSendRecv.stopThread for this message and then closes
                                // the menu.
                                ImageSendRecv.stopThread(mMsg);
                                longClick.dismissMenu();
                            }
                        });
                    }
                }
            }
            // Shared show for the isMsgOfBAR branch and the fallback branch; the other branches
            // returned earlier.
            longClick.showPopMenu();
        }

        // The long press is consumed even when the activity was gone and no menu was shown.
        return true;
    }

    /**
     * Static nested class that holds the outer listener explicitly, so it can reach longClick,
     * mContext and isCallBack. The outer instance stays reachable as long as this item exists.
     */
    static class OnForwardClickListener implements OnClickListener {
        /**
         * Status from the latest isCallBack lookup, kept only for the check in onClick.
         */
        private int statusCode; // 暂存文件状态,根据文件状态弹出不同提示
        private MessageData messageData;
        final TvContentListener listener;
        public OnForwardClickListener(TvContentListener listener, MessageData messageData) {
            this.listener=listener;
            this.messageData = messageData;
        }

        @Override
        public void onClick(View v) {
            // The menu is dismissed before the status lookup, so it closes even when forwarding is
            // then refused.
            listener.longClick.dismissMenu();
            this.statusCode = listener.isCallBack(this.messageData);
            // With code 454 the message has just been flagged by isCallBack, so only a toast is
            // shown and nothing is forwarded.
            if (statusCode == 454) {
                Toast.makeText(listener.mContext.get(), R.string.offline_file_rollbacked, Toast.LENGTH_SHORT).show();
                return;
            }
            SessionActivity sessionActivity = listener.mContext.get();
            // Forwarding needs both the message and a live activity; otherwise the tap does
            // nothing further.
            if (this.messageData != null && sessionActivity != null) {
                Intent intent = new Intent(sessionActivity, ForwardMessageActivity.class);
                Bundle args = new Bundle();
                // Session ID and message ID go into a nested Bundle stored under the FWD_MSG
                // extra, so the receiving activity must read that bundle first.
                args.putString("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", this.messageData.getSessionID());
                args.putInt("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", this.messageData.getId());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", args);
                sessionActivity.startActivity(intent);
            }
        }
    }

}
