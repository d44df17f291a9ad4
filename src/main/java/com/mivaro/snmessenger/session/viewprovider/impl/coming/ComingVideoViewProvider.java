/*
 * Binds an incoming video message to a recycled or newly inflated list row, showing a cover frame,
 * duration, file size and a not-yet-played marker. The sender's name and avatar path are resolved
 * as in the other incoming providers, through the adapter's member cache for group chats. The
 * cover comes from the message's thumbnail URI when the thumbnail or attachment is cached.
 * Otherwise a thumbnail download is started when logged in, or a cracked-picture URI is used when
 * not. A found cover is drawn from an in-memory bitmap cache keyed by the URI string, decoding and
 * adding it on a miss. Delivery status and SD card state then adjust the row last.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.PictureClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.videorecord.VideoUtils;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.File;

public class ComingVideoViewProvider implements IViewProvider {
    @Override
    public View getItemView(SessionActivity sessionActivity,
                            MultiAdapter multiAdapter, View paramview, LayoutInflater inflater,
                            int index, MessageData data) {
        String senderJID = data.getUser();
        String senderName = "";//当前消息发送者昵称
        String photoPath = ""; //当前消息发送者头像路径
        //群聊中获取当前消息发送者昵称和头像路径
        if (data.isGroupChat()) {
            // For group chats the sender becomes the room sender; for one-to-one chats the
            // message's user is kept with an empty name and avatar path.
            senderJID = data.getRoomSenderJid();
            CacheMemberInfo mCacheMemberInfo = multiAdapter.mCacheMemberInfo.get(senderJID);
            // A missing entry or one with an empty avatar path triggers a fresh member lookup;
            // only a found member is cached.
            if (mCacheMemberInfo == null || TextUtils.isEmpty(mCacheMemberInfo.memberPhotoPath)) {
                //获取群成员昵称、头像路径并缓存
                MeetingMembersEntity entity = multiAdapter.getNameOfGroupMember(data);
                if (entity != null) {
                    senderName = entity.getName();
                    photoPath = entity.getLocalPhotoPath();
                    multiAdapter.mCacheMemberInfo.put(senderJID, new CacheMemberInfo(senderName, photoPath));
                } else {
                    senderName = data.getRoomSenderName();
                    photoPath = "";
                }
            } else {
                senderName = mCacheMemberInfo.senderName;
                photoPath = mCacheMemberInfo.memberPhotoPath;
            }
        }


        SessionViewHolder holder = null;
        // No view to recycle: inflate the video layout and keep its child views in the tag holder;
        // a recycled view's tag is cast back, so it must come from this layout.
        if (paramview == null) {
            holder = new SessionViewHolder();
            paramview = inflater.inflate(
                    R.layout.chat_list_left_item_video, null);
            holder.tvSendTime = (TextView) paramview
                    .findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) paramview
                    .findViewById(R.id.user_header);

            holder.tansfPic = (ImageView) paramview
                    .findViewById(R.id.fir_frame_image);

            holder.mLayoutTansPic = paramview
                    .findViewById(R.id.pic_show);

            holder.videoStorage = (TextView) paramview.findViewById(R.id.tv_video_storage_length);
            holder.videoDuration = (TextView) paramview.findViewById(R.id.tv_video_time_length);

            holder.recordReadFlags = (ImageView) paramview.findViewById(R.id.read_flags);

            holder.tvDownloadUploadPercent = (TextView) paramview.findViewById(R.id.tv_percent);
            holder.progress2 = (ProgressBar) paramview.findViewById(R.id.progress_download);
            // 群成员名称
            holder.nameOfGroupMember = (TextView) paramview.findViewById(R.id.name);

            paramview.setTag(holder);
        } else {
            holder = (SessionViewHolder) paramview.getTag();
        }

        // Set on each bind so a recycled row does not keep the other background variant.
        if (data.isMsgOfBAR()) {
            holder.mLayoutTansPic
                    .setBackgroundResource(R.drawable.snim_dialogue_receive_red);
        } else {
            holder.mLayoutTansPic
                    .setBackgroundResource(R.drawable.snim_dialogue_receive);
        }
        // The avatar click is set on each bind; the long-press listener is only added for group
        // chats.
        holder.headIcon.setOnClickListener(new IconListener(!data
                .isOutgoingMessage(), senderJID, photoPath, sessionActivity));
        if (data.isGroupChat()) {
            //群聊状态下设置点击长按事件回调
            holder.headIcon.setOnLongClickListener(new IconLongListener(senderJID, senderName, data.isOutgoingMessage(), sessionActivity));
        }

        // Both adapter calls need the holder, so they follow its lookup.
        multiAdapter.setmMapViewHolder2MsgId(holder, data);
        multiAdapter.viewShowTime(index, data, holder);

        holder.mLayoutTansPic.setVisibility(View.VISIBLE);
        // Tapping the cover is handled by PictureClickLinstener with the holder; long-press goes
        // to the shared content listener.
        holder.tansfPic.setOnClickListener(new PictureClickLinstener(data, holder, sessionActivity));
        holder.tansfPic.setOnLongClickListener(new TvContentListener(data,
                sessionActivity));


        // The size label is shown here and may be hidden again by the delivery status check
        // further down.
        holder.videoStorage.setVisibility(View.VISIBLE);
        // The duration text comes from VideoUtils and the size from Formatter.formatFileSize,
        // which turns the byte count into a short locale-aware size string.
        holder.videoDuration.setText(VideoUtils.getVideoDuration(data.getMediaDuration()));
        holder.videoStorage.setText(Formatter.formatFileSize(sessionActivity, data.getAttachmentSize()));

        // 是否播放过的状态
        boolean isPlay = data.getIsPlayed();
        // The marker stays visible until the message is marked played.
        holder.recordReadFlags.setVisibility(isPlay ? View.GONE : View.VISIBLE);


        // Cover lookup: with the thumbnail cached, its URI is used; if that gives null or the
        // thumbnail is not cached, a cached attachment also uses the thumbnail URI.
        Uri videoCover = null;
        if (data.isImageThumbnailCached()) {
            videoCover = data.getImageThumbnailUri();
        }
        if (videoCover == null) {
            if (data.isAttachmentCached()) {
                videoCover = data.getImageThumbnailUri();
            } else {
                // Nothing cached: when logged in, start a thumbnail download and leave the cover
                // null, so the drawing step below is skipped and the placeholder stays.
                if (SnApp.getApplication().isLoginOK()) {
                    PicCallBack cb = null;
                    // The callback is only built when there is an activity; a null activity passes
                    // a null callback to the download.
                    if (sessionActivity != null) {
                        cb = new PicCallBack(
                                sessionActivity);
                    }
                    // Placeholder shown while the thumbnail downloads.
                    holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
                    ImageSendRecv.downloadThumbnailImage(data, null, null,
                            null, cb);
                } else {
                    // Not logged in, so no download is attempted and the cracked picture is shown.
                    videoCover = StaticPhotos.getCrackedPictureUri();
                }
            }
        }

        // The cover is drawn only when a URI was found; the background is cleared first so a
        // recycled row never shows the previous video's frame.
        if (videoCover != null) {
            holder.tansfPic.setVisibility(View.VISIBLE);

            holder.tansfPic.setBackgroundDrawable(null);

            String nailImageLocalPath = videoCover.getPath();
            File f = new File(nailImageLocalPath);
            // The URI's path must exist as a file; a missing file falls back to the placeholder.
            if (f.exists()) {
                // The memory cache is keyed by the URI's string form, so the same cover decoded
                // once is reused by later binds.
                BitmapDrawable bgDrawable = SessionTools.getBitmapFromMemCache(videoCover.toString());
                if (bgDrawable != null) {
                    holder.tansfPic.setBackgroundDrawable(bgDrawable);

                } else {
                    Bitmap nailImage2 = SessionTools.decodeImageUri(videoCover);
                    if (nailImage2 != null) {

                        BitmapDrawable mResourceDrawable = null;
                        mResourceDrawable = new BitmapDrawable(SnApp
                                .getAppContext().getResources(), nailImage2);

                        holder.tansfPic.setBackgroundDrawable(mResourceDrawable);

                        // Each successful decode is added to the memory cache under the same key
                        // it is looked up by.
                        SessionTools.addBitmapToMemoryCache(videoCover.toString(), mResourceDrawable);

                    } else {
                        holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
                    }
                }
            } else {
                holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
            }
        }

        multiAdapter.viewFriendPhoto(data, holder, senderJID, photoPath);

        DeliveryStatus status = data.getDeliveryStatus();
        if (null != holder.videoStorage) {
            // FAILED, NONE and PENDING keep the size label visible; SUCCEED hides it; any other
            // status keeps the visibility set earlier in this bind.
            if (status == DeliveryStatus.FAILED
                    || status == DeliveryStatus.NONE) {
                // 发送失败
                holder.videoStorage.setVisibility(View.VISIBLE);
            } else if (status == DeliveryStatus.SUCCEED) {
                holder.videoStorage.setVisibility(View.GONE);
            } else if (status == DeliveryStatus.PENDING) {
                holder.videoStorage.setVisibility(View.VISIBLE);
            }
        }

        // Runs last so that, without a mounted SD card, the SD icon and default portrait override
        // the cover and avatar set above.
        if (!FileUtil.isSDCARDMounted()) {
            holder.tansfPic
                    .setBackgroundResource(R.drawable.snim_rescource_ic_sd);
            holder.headIcon.setImageResource(R.drawable.portrait_default);
        }
        return paramview;

    }

}
