package com.mivaro.snmessenger.session;

import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData$DeliveryStatus;
import com.mivaro.snmessenger.obj.MessageData$Direction;
import com.mivaro.snmessenger.obj.util.MessageDataFormat;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Forwards one stored message to each friend in the map, on a background thread, then posts a UI
 * callback once every friend has been handled.
 */
class SessionListActivity$MyBroadcastReceiver$2 extends Thread {

        private final HashMap friends;

        private final MessageData message;
        final SessionListActivity$MyBroadcastReceiver receiver;

        /**
         * Sizes stay 0 if reading the file lengths throws. The attachment is sent only after the
         * local record is created.
         */
        private final void onSendMP4(String thumbPath, String videoPath, long duration, int rotate, String toJid) {
            long videoSize = 0L;
            long thumbSize = 0L;
            String videoName = SessionTools.parseFileName(videoPath);
            String thumbName = SessionTools.parseFileName(thumbPath);
            try {
                File videoFile = new File(videoPath);
                File thumbFile = new File(thumbPath);
                videoSize = videoFile.length();
                thumbSize = thumbFile.length();
            } catch (Exception e) {
                LogX.d("SessionListActivity", e.toString());
            }
            MessageData info = MessageDataFormat.makeVideo(MessageData$Direction.OUTGOING, null, toJid, UserUtils.currentUserName(), videoPath, videoName, videoSize, (int) duration, rotate, thumbPath, thumbName, thumbSize);
            info.setImageThumbnailCached(thumbPath);
            info.setAttachmentCached(videoPath);
            info.setDeliveryStatus(MessageData$DeliveryStatus.PENDING);
            if (MessageData.create(info)) {
                // Only the first created message fixes the activity's session id. Later messages
                // to other friends leave it unchanged.
                if (receiver.activity.mSessionId == null) {
                    receiver.activity.mSessionId = info.getSessionID();
                }
                SessionTools.sendAttachment(info);
            }
        }

        /**
         * The send is attempted whether or not the local record was created. Send exceptions are
         * logged and swallowed, so the loop over the remaining friends goes on.
         */
        private final void toSendVcard(com.mivaro.snmessenger.model.FriendItem item, String toJid) {
            String accountName = item.getAccountName();
            String photo = item.getRemotePhotoPath();
            String fDisplayName = item.getfDisplayName();
            String fJID = item.getFriendJID();
            MessageData cardResult = MessageDataFormat.makeVCard(MessageData$Direction.OUTGOING, (String) null, toJid, UserUtils.currentUserName(), fDisplayName, accountName, fJID, photo);
            cardResult.setDeliveryStatus(MessageData$DeliveryStatus.PENDING);
            if (MessageData.create(cardResult) && receiver.activity.mSessionId == null) {
                receiver.activity.mSessionId = cardResult.getSessionID();
            }
            try {
                if (LogX.isLoggable()) {
                    LogX.d("------------------>", "sendMessage");
                }
                MessageSender.sendMessageAsynchronous(toJid, cardResult.getMessageBody(), cardResult);
            } catch (Exception e2) {
                if (LogX.isLoggable()) {
                    LogX.e("SessionListActivity", e2.toString());
                }
            }

        }
        private final int friendCount;


@Override
public void run() {
        File filesDir = FileHttpMessageConverter.getFilesDir(SnApp.getAppContext());
        String absFilesDir = filesDir.getAbsolutePath();
            // friendCount comes from the "size" entry. Friend ids are read from keys "jid0" to
            // "jid<size-1>", and a missing key gives a null id.
            for (int i = 0; i < this.friendCount; i++) {
                String friendJID = (String) friends.get("jid" + i);
                    // Content types without a case here are skipped for every friend.
                    switch (this.message.getContentTypeClass()) {
                        case VCARD:
                            FriendItem friend = new FriendItem();
                            friend.setAccountName(this.message.getVCardPersonID());
                            friend.setRemotePhotoPath(this.message.getVCardPhotoUrl());
                            friend.setfDisplayName(this.message.getVCardPersonName());
                            friend.setFriendJID(this.message.getVCardPersonJID());
                            this.toSendVcard(friend, friendJID);
                            break;
                        case TEXT:
                            MessageSender.sendTextMessageToFrd(friendJID, message.getMessageBody());
                            break;
                        case VIDEO:
                            long time = message.getMediaDuration();
                            int videoRotate = message.getVideoRotate();
                            String thumbPath = this.message.getImageThumbnailCached();
                            String videoPath = this.message.getAttachmentCached();
                            // Files inside the app's files dir are copied under a new name before forwarding
                            if (videoPath.contains(absFilesDir)) {
                                // An empty thumbnail path skips the thumbnail copy only. The video
                                // is still copied.
                                if (!TextUtils.isEmpty(thumbPath)) {
                                    // The new name is the current millis plus the source
                                    // extension, e.g. 1234567890123.jpg. If the copy fails, the
                                    // original path is kept.
                                    String tt2 = String.valueOf(System.currentTimeMillis()) + "." + FileUtil.getFileExtension(thumbPath);
                                    File dest = new File(filesDir, tt2);
                                    if (FileUtil.copyFile(new File(thumbPath), dest)) {
                                        thumbPath = dest.getAbsolutePath();
                                    }
                                }
                                String video = String.valueOf(System.currentTimeMillis()) + "." + FileUtil.getFileExtension(videoPath);
                                File destfile = new File(filesDir, video);
                                if (FileUtil.copyFile(new File(videoPath), destfile)) {
                                    videoPath = destfile.getAbsolutePath();
                                }
                            }
                            this.onSendMP4(thumbPath, videoPath, time, videoRotate, friendJID);
                            break;
                        case AUDIO:
                            int duration = this.message.getMediaDuration();
                            long size = this.message.getAttachmentSize();
                            String audioPath = this.message.getAttachmentCached();
                            // Same copy rule as video: a timestamped copy, or the original path if
                            // the copy fails.
                            if (audioPath.contains(absFilesDir)) {
                                String newName = FileUtil.getFileExtension(audioPath);
                                newName = String.valueOf(String.valueOf(System.currentTimeMillis())) + "." + newName;
                                File destfile = new File(filesDir, newName);
                                if (FileUtil.copyFile(new File(audioPath), destfile)) {
                                    audioPath = destfile.getAbsolutePath();
                                }
                            }
                            MessageData audioMsg = new MessageData(MessageData$Direction.OUTGOING, friendJID, audioPath, size, SessionTools.path2name(audioPath), duration, null);
                            audioMsg.setAttachmentCached(audioPath);
                            audioMsg.setDeliveryStatus(MessageData$DeliveryStatus.PENDING);
                            if (MessageData.create(audioMsg)) {
                                SessionTools.sendAttachment(audioMsg);
                            }
                            break;
                        case FILE:
                        case IMAGE:
                            size = this.message.getAttachmentSize();
                            String filePath = this.message.getAttachmentCached();
                            // Files and images are copied under the stored attachment file name,
                            // not a timestamp.
                            if (filePath.contains(absFilesDir)) {
                                File tt = new File(filesDir, this.message.getAttachmentFileName());
                                LogX.d("SessionListActivity", "" + this.message.getAttachmentFileName());
                                // A file name that resolves outside filesDir, such as "../x", is
                                // not copied, and the original path is used.
                                if (isInsideDir(filesDir, tt) && FileUtil.copyFile(new File(filePath), tt)) {
                                    filePath = tt.getAbsolutePath();
                                }
                            }
                            MessageData friendMessage = new MessageData(MessageData$Direction.OUTGOING, friendJID, filePath, size, SessionTools.path2name(filePath), null);
                            friendMessage.setAttachmentCached(filePath);
                            friendMessage.setDeliveryStatus(MessageData$DeliveryStatus.PENDING);
                            if (LogX.isLoggable()) {
                                LogX.d("SessionListActivity", "path: " + filePath);
                            }
                            if (MessageData.create(friendMessage)) {
                                SessionTools.sendAttachment(friendMessage);
                            }
                            break;
                    }
            }
            // Runs on the main thread only after all friends are processed.
            receiver.activity.runOnUiThread(new SessionListActivity$MyBroadcastReceiver$2$1(this));
        }

        /**
         * Canonical paths resolve ".." and symlinks before comparing. The trailing separator stops
         * "/a/files2" from matching base "/a/files". The directory itself and any IOException both
         * give false.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath();
                String path = file.getCanonicalPath();
                return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        SessionListActivity$MyBroadcastReceiver$2(SessionListActivity$MyBroadcastReceiver receiver, int friendCount, HashMap friends, MessageData message) {
            super();
            this.receiver = receiver;
            this.friendCount = friendCount;
            this.friends = friends;
            this.message = message;
        }
    }
