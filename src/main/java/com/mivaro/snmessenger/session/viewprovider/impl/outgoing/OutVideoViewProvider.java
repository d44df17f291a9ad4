/*
 * Builds or recycles the chat list row for an outgoing video message. It first finds the sender's
 * photo path (group chats go through the adapter's member cache and fill it on a miss), then
 * inflates the layout or reuses the holder stored in the view's tag. Next it resets visibilities,
 * fills in duration and size, rebinds listeners for the current message and resolves the
 * first-frame thumbnail through a memory cache, a decode or a placeholder. Last, the delivery
 * status decides whether the size, the duration or the progress area shows, after the adapter has
 * drawn the user's own photo and status.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.PictureClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.videorecord.VideoUtils;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

public class OutVideoViewProvider implements IViewProvider {
    @Override
    public View getItemView(SessionActivity sessionActivity, MultiAdapter multiAdapter, View convertView, LayoutInflater layoutInflater, int position, MessageData message) {
        // Stays empty for one-to-one chats, where the jid is the message's user rather than the
        // room sender.
        String memberPhotoPath = "";
        String jid = message.getUser();
        if (message.isGroupChat()) {
            jid = message.getRoomSenderJid();
            // The cache is keyed by room sender jid, so only the first row from a given member
            // pays for the member lookup.
            CacheMemberInfo cacheMemberInfo = multiAdapter.mCacheMemberInfo.get(jid);
            if (cacheMemberInfo != null) {
                memberPhotoPath = cacheMemberInfo.memberPhotoPath;
            } else {
                MeetingMembersEntity memberEntity = multiAdapter.getNameOfGroupMember(message);
                if (memberEntity != null) {
                    memberPhotoPath = memberEntity.getLocalPhotoPath();
                    multiAdapter.mCacheMemberInfo.put(jid, new CacheMemberInfo(memberEntity
                            .getName(), memberPhotoPath));
                } else {
                    message.getRoomSenderName();
                }
            }
        }

        SessionViewHolder holder = null;
        // A holder is built and its views looked up only when there is no recycled view. Otherwise
        // the holder comes back from the tag set below, so setTag must stay in this branch.
        if (convertView == null) {
            holder = new SessionViewHolder();
            convertView = layoutInflater.inflate(R.layout.chat_list_right_item_video, null);
            holder.sendFail = (ImageView) convertView.findViewById(R.id.send_fail_pic);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) convertView.findViewById(R.id.user_header);
            holder.headIcon.setOnClickListener(new IconListener(!message.isOutgoingMessage(), jid,
                    memberPhotoPath, sessionActivity));
            holder.mLayoutTansPic = (RelativeLayout) convertView.findViewById(R.id.pic_show);
            holder.tansfPic = (ImageView) convertView.findViewById(R.id.fir_frame_image);
            holder.tvDownloadUploadPercent = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.videoStorage = (TextView) convertView.findViewById(R.id.tv_video_storage_length);
            holder.videoDuration = (TextView) convertView.findViewById(R.id.tv_video_time_length);
            holder.progress2 = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.cancelButton = (Button) convertView.findViewById(R.id.cancel);
            holder.progressLayout = convertView.findViewById(R.id.progress_layout);

            holder.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }

        // Messages for which isMsgOfBAR is true get the red bubble background, and all others get
        // the plain send bubble.
        if (message.isMsgOfBAR()) {
            holder.mLayoutTansPic
                    .setBackgroundResource(R.drawable.snim_dialogue_send_red);
        } else {
            holder.mLayoutTansPic
                    .setBackgroundResource(R.drawable.snim_dialogue_send);
        }
        multiAdapter.setmMapViewHolder2MsgId(holder, message);
        multiAdapter.viewShowTime(position, message ,holder);

        // The listener is rebound on every bind because a recycled view still holds the previous
        // message. Cancel must act on the message shown now.
        holder.cancelButton.setOnClickListener(new CancelUploadLinstener(message));

        // Every part is reset to visible because a recycled row may still hide what the last
        // message hid. The status block further down hides parts again as needed.
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.progress2.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.sendFail.setVisibility(View.VISIBLE);
        holder.mLayoutTansPic.setVisibility(View.VISIBLE);

        holder.videoStorage.setVisibility(View.VISIBLE);
        // Both the duration and the size are filled in on every bind, and the delivery status
        // later chooses which of the two shows.
        holder.videoDuration.setText(VideoUtils.getVideoDuration(message.getMediaDuration()));
        // formatFileSize turns the raw byte count into a short, locale-aware string with a unit
        // suffix.
        holder.videoStorage.setText(Formatter.formatFileSize(sessionActivity,
                message.getAttachmentSize()));

        // The placeholder picture is set first, so it stays whenever no thumbnail URI is found.
        holder.tansfPic.setBackgroundResource(
                R.drawable.snim_pic);
        holder.tansfPic.setOnClickListener(new PictureClickLinstener(message,
                holder, sessionActivity));
        holder.tansfPic.setOnLongClickListener(new TvContentListener(message,
                sessionActivity));

        // The thumbnail is looked up in this order: the cached thumbnail, then the thumbnail URI
        // when the attachment is cached, then a download when logged in. When not logged in, the
        // cracked picture is shown.
        Uri uri = null;
        if (message.isImageThumbnailCached()) {
            uri = message.getImageThumbnailUri();
        }

        if (uri == null) {
            if (message.isAttachmentCached()) {
                uri = message.getImageThumbnailUri();
            } else {
                // On the download path the URI stays null, so no decoding happens on this bind and
                // the placeholder remains. A PicCallBack is made only when there is an activity,
                // otherwise the download gets a null callback.
                if (SnApp.getApplication().isLoginOK()) {
                    PicCallBack callBack = null;
                    if (sessionActivity != null) {
                        callBack = new PicCallBack(sessionActivity);
                    }
                    holder.tansfPic.setBackgroundResource(
                            R.drawable.snim_pic);
                    ImageSendRecv.downloadThumbnailImage(message, null,
                            null, null, callBack);
                } else {
                    uri = StaticPhotos.getCrackedPictureUri();
                }
            }
        }

        // Runs for a cached thumbnail, a cached attachment or the cracked picture, but not while a
        // download is in progress.
        if (uri != null) {
            holder.tansfPic.setVisibility(View.VISIBLE);
            // The old background is cleared first so that a stale image from a recycled row never
            // shows through.
            holder.tansfPic.setBackgroundDrawable(null);

            // The URI string is the cache key. A hit skips decoding entirely.
            BitmapDrawable bitmapDrawable = SessionTools.getBitmapFromMemCache(uri.toString());
            if (bitmapDrawable != null) {
                holder.tansfPic.setBackgroundDrawable(bitmapDrawable);
            } else {
                Bitmap bitmap = SessionTools.decodeImageUri(uri);

                // A decoded bitmap is wrapped and stored under the same key, so the next bind of
                // this row hits the cache.
                if (bitmap != null) {
                    bitmapDrawable = new BitmapDrawable(SnApp
                            .getAppContext().getResources(), bitmap);
                    holder.tansfPic.setBackgroundDrawable(bitmapDrawable);
                    SessionTools.addBitmapToMemoryCache(uri.toString(),
                            bitmapDrawable);
                } else {
                    // A failed decode falls back to the placeholder and is not cached, so each
                    // later bind tries the decode again.
                    holder.tansfPic.setBackgroundResource(
                            R.drawable.snim_pic);
                }

                if (LogX.isLoggable()) {
                    LogX.d("chatAdapter（uri）", uri.toString());
                }
            }
        }

        // Called before the per-status visibility rules so that those rules have the last word on
        // the size, duration and progress views.
        multiAdapter.viewMyPhotoAndStatus(message, holder, sessionActivity);
        DeliveryStatus status = message.getDeliveryStatus();

        if (null != holder.videoStorage) {
            // FAILED and NONE show the size, SUCCEED shows the duration, and PENDING shows the
            // size plus the progress area. Any other status leaves the visibilities set above, or
            // those left over from the view's previous bind.
            if (status == MessageData.DeliveryStatus.FAILED || status == MessageData.DeliveryStatus.NONE) {
                holder.videoStorage.setVisibility(View.VISIBLE);
                holder.videoDuration.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (status == MessageData.DeliveryStatus.SUCCEED) {
                holder.videoStorage.setVisibility(View.GONE);
                holder.videoDuration.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (status == MessageData.DeliveryStatus.PENDING) {
                holder.videoStorage.setVisibility(View.VISIBLE);
                holder.videoDuration.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
            }
        }

        // This runs last, so for an outgoing message whose attachment is not cached it overrides
        // the VISIBLE set earlier and whatever viewMyPhotoAndStatus chose.
        if (Direction.OUTGOING == message.getDirection() && !message.isAttachmentCached()) {
            holder.sendFail.setVisibility(View.GONE);
        }

        return convertView;
    }

}
