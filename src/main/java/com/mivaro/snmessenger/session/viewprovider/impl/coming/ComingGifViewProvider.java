/*
 * Builds the list row for an incoming GIF image message. After resolving the group sender, it
 * picks an image URI in stages: a usable cached thumbnail, then the cached attachment, then either
 * a download or a cracked-picture placeholder. The row has a static ImageView with progress bars
 * and a GifImageView. While a download is pending, the static view and progress bars show. Once a
 * URI is known, they are hidden and the GifImageView shows it. The instance field flag is shared
 * by every row this provider binds: it is written when a download starts and read on later binds.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.net.Uri;
import android.text.TextUtils;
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
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.PictureClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import pl.droidsonroids.gif.GifImageView;

public class ComingGifViewProvider implements IViewProvider {

    /**
     * Log tag used when the GIF view fails to load a URI.
     */
    private final String tag = "ComingGifViewProvider";
    /**
     * Starts false and is only updated from PicCallBack.isDownload() in the download branch, when
     * activity is non-null. When true, a cracked thumbnail is still shown if no cached attachment
     * exists.
     */
    private boolean flag = false;

    @Override
    public View getItemView(
            SessionActivity activity,
            MultiAdapter multiAdapter,
            View view,
            LayoutInflater inflater,
            int position,
            MessageData messageData) {
        SessionViewHolder holder;
        // Sender jid, name and photo path are resolved the same way as in the other incoming
        // providers; a cache hit needs a non-empty photo path.
        String jid = messageData.getUser();
        String senderName = "";
        String localFile = "";
        // 如果是单聊，就都是好友或者好友的手机号，如果是群聊，就是好友在群成员中的名字
        if (messageData.isGroupChat()) {
            jid = messageData.getRoomSenderJid();
            SessionTools.CacheMemberInfo cacheMemberInfo = multiAdapter.mCacheMemberInfo.get(jid);
            // 同一个人，仅仅从数据库取一遍数据
            if ((cacheMemberInfo != null) && (!TextUtils.isEmpty(cacheMemberInfo.memberPhotoPath))) {
                senderName = cacheMemberInfo.senderName;
                localFile = cacheMemberInfo.memberPhotoPath;
            } else {
                MeetingMembersEntity who = multiAdapter.getNameOfGroupMember(messageData);
                if (who != null) {
                    senderName = who.getName();
                    localFile = who.getLocalPhotoPath();
                    multiAdapter.mCacheMemberInfo.put(jid, new SessionTools.CacheMemberInfo(senderName, localFile));
                } else {
                    // 此处是为了兼容组成员表中没有某个人信息的情况，虽然理论上按逻辑的话不会发生这种情况
                    senderName = messageData.getRoomSenderName();
                }
            }
        }
        // A new row looks up both image views and both progress bars once and keeps them in the
        // holder tag.
        if (view == null) {
            holder = new SessionViewHolder();
            view = inflater.inflate(
                    R.layout.chat_list_left_item_image_gif, null);

            holder.progress = (ProgressBar) view.findViewById(R.id.progress);
            holder.progress2 = (ProgressBar) view
                    .findViewById(R.id.downloadfile_pb);
            holder.tvSendTime = (TextView) view
                    .findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) view
                    .findViewById(R.id.user_header); // 好友头像
            holder.tansfPic = (ImageView) view
                    .findViewById(R.id.transf_pic);
            holder.tansfPicGIF = (GifImageView) view
                    .findViewById(R.id.transf_pic_gif);
            holder.mLayoutTansPic = view.findViewById(R.id.pic_show);
            holder.recordReadFlags = (ImageView) view
                    .findViewById(R.id.read_flags); // 消息状态标志
            holder.nameOfGroupMember = (TextView) view
                    .findViewById(R.id.name);
            view.setTag(holder);
        } else {
            // A recycled row drops the previous static background so an old placeholder or SD icon
            // does not linger.
            holder = (SessionViewHolder) view.getTag();
            if (holder.tansfPic != null) {
                holder.tansfPic.setBackgroundDrawable(null);
            }
        }
        // The bubble background is set on every bind so a recycled row does not keep the previous
        // message's red or normal bubble.
        if (messageData.isMsgOfBAR()) {
            holder.mLayoutTansPic
                    .setBackgroundResource(R.drawable.snim_dialogue_receive_red);
        } else {
            holder.mLayoutTansPic
                    .setBackgroundResource(R.drawable.snim_dialogue_receive);
        }
        holder.headIcon.setOnClickListener(new IconListener(!messageData
                .isOutgoingMessage(), jid, localFile, activity));
        if (messageData.isGroupChat()) {
            holder.headIcon.setOnLongClickListener(new IconLongListener(jid,
                    senderName, messageData.isOutgoingMessage(), activity));
        }
        multiAdapter.setmMapViewHolder2MsgId(holder, messageData);
        multiAdapter.viewShowTime(position, messageData, holder);
        holder.mLayoutTansPic.setVisibility(View.VISIBLE);
        // Both image views get the same tap and long-press handlers, because which one is visible
        // changes between binds.
        holder.tansfPic
                .setOnClickListener(new PictureClickLinstener(messageData,
                        holder, activity));
        holder.tansfPic.setOnLongClickListener(new TvContentListener(
                messageData, activity));
        holder.tansfPicGIF.setOnClickListener(new PictureClickLinstener(
                messageData, holder, activity));
        holder.tansfPicGIF.setOnLongClickListener(new TvContentListener(
                messageData, activity));
        // The unread dot is hidden once the message is read both locally and remotely, per
        // isBothLocalRead.
        holder.recordReadFlags.setVisibility(messageData
                .isBothLocalRead() ? View.GONE : View.VISIBLE);
        Uri imageUri = null;
        // Example: the thumbnail is cached but cracked, and getAttachmentCachedUri returns null.
        // With flag false, imageUri stays null and the next block decides. With flag true, the
        // cracked thumbnail is shown anyway.
        if (messageData.isImageThumbnailCached()) {
            Uri thumbnailUri = messageData.getImageThumbnailUri();
            imageUri = thumbnailUri;
            // 缩略图损坏时优先使用已缓存的附件
            if (StaticPhotos.isCrackedPic(thumbnailUri)) {
                imageUri = messageData.getAttachmentCachedUri();
                if (imageUri == null) {
                    if (flag) {
                        imageUri = thumbnailUri;
                    } else {
                        imageUri = null;
                    }
                }
            }
        }

        // Reached when no thumbnail was usable. It uses the cached attachment if there is one.
        // Otherwise it starts a download when logged in, or falls back to the cracked-picture
        // placeholder.
        if (imageUri == null) {
            if (messageData.isAttachmentCached()) {
                imageUri = messageData.getAttachmentCachedUri();
                if (LogX.isLoggable())
                    LogX.d("SessionAdapter======messageData.isAttachmeteCached",
                            imageUri.toString());
            } else if (SnApp.getApplication().isLoginOK()) {
                PicCallBack fileCallBack = null;
                if (activity != null) {
                    fileCallBack = new PicCallBack(activity);
                    // flag is overwritten here, so its value affects the thumbnail choice on later
                    // binds of any row.
                    flag = PicCallBack.isDownload();
                }
                // While waiting, the static placeholder and both progress bars show and the GIF
                // view is hidden but keeps its space.
                holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
                holder.tansfPic.setVisibility(View.VISIBLE);
                holder.tansfPicGIF.setVisibility(View.INVISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress2.setVisibility(View.VISIBLE);
                // 自动下载附件图片
                if (messageData.getAttachmentSize() > (50 * 1024)) {
                    ImageSendRecv.downloadThumbnailImage(messageData,
                            null,
                            null,
                            null,
                            fileCallBack);
                    // imageUri stays null, so the loading state remains until a later bind finds a
                    // cached file.
                    imageUri = null;
                } else {
                    ImageSendRecv.download(messageData,
                            null,
                            null,
                            null,
                            fileCallBack);
                    imageUri = null;
                }
            } else {
                // 图片未下载,使用默认图片
                imageUri = StaticPhotos.getCrackedPictureUri();
            }
        }
        // Once a URI exists, the progress bars are hidden, progress2 is reset to 0 for the next
        // use, and the static view is cleared and hidden before the GIF view is shown.
        if (imageUri != null) {
            holder.progress.setVisibility(View.GONE);
            holder.progress2.setVisibility(View.GONE);
            holder.progress2.setProgress(0);
            holder.tansfPic.setBackgroundDrawable(null);
            holder.tansfPic.setVisibility(View.INVISIBLE);
            holder.tansfPicGIF.setVisibility(View.VISIBLE);
            // A failure to load the URI is only logged; the row is still returned with the GIF
            // view visible.
            try {
                holder.tansfPicGIF.setImageURI(imageUri);
            } catch (Exception e) {
                LogX.e(tag, e.toString());
            }
        }
        // 聊天界面缺省的大图片
        if (!FileUtil.isSDCARDMounted()) {
            holder.tansfPic
                    .setBackgroundResource(R.drawable.snim_rescource_ic_sd);
            holder.headIcon.setImageResource(R.drawable.portrait_default);
        }
        multiAdapter.viewFriendPhoto(messageData, holder, jid, localFile);

        return view;
    }
}
