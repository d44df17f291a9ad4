/*
 * Builds the chat row for an outgoing image message by inflating chat_list_right_item_image_gif,
 * or by rebinding a recycled row through the SessionViewHolder in its tag. The sender's photo path
 * is resolved through the adapter's member cache. The bubble is styled, and both image views get
 * click and long-press listeners. A display URI is then picked from the thumbnail cache, the
 * attachment cache, a started download or the cracked-picture fallback. A found URI swaps the
 * placeholder for the GIF view, after which cache state and SD card state adjust the failure icon
 * and placeholder.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.PictureClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

public class OutGifViewProvider implements IViewProvider
{

    /**
     * Log tag used when setting the GIF image fails.
     */
    private final String tag = "OutGifViewProvider";

    @Override
    public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater sessionInflater, int position, MessageData messageData)
    {

        SessionViewHolder holder = null;
        /** 发送文件，录音, 共享表情的头像变量 **/
        String user = messageData.getUser();
        String memberPhotoPath = "";
        // Group rows switch to the room sender's JID and fill the member cache on a miss; a null
        // lookup leaves the photo path empty.
        if (messageData.isGroupChat())
        {
            user = messageData.getRoomSenderJid();
            SessionTools.CacheMemberInfo cacheMemberInfo = adapter.mCacheMemberInfo.get(user);
            if (null != cacheMemberInfo)
            {
                memberPhotoPath = cacheMemberInfo.memberPhotoPath;
            } else
            {
                MeetingMembersEntity meetingMembersEntity = adapter.getNameOfGroupMember(messageData);
                if (null != meetingMembersEntity)
                {
                    String nameOfGroupMember = meetingMembersEntity.getName();
                    memberPhotoPath = meetingMembersEntity.getLocalPhotoPath();
                    adapter.mCacheMemberInfo.put(user, new SessionTools.CacheMemberInfo(nameOfGroupMember, memberPhotoPath));
                } else
                {
                    messageData.getRoomSenderName();
                }
            }
        }

        if (convertView == null)
        {
            holder = new SessionViewHolder();
            convertView = sessionInflater.inflate(R.layout.chat_list_right_item_image_gif, null);
            holder.sendFail = convertView.findViewById(R.id.send_fail_pic);
            holder.progress = convertView.findViewById(R.id.progress);
            holder.tvSendTime = convertView.findViewById(R.id.tv_sendtime);
            holder.headIcon = convertView.findViewById(R.id.user_header);
            holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), user, memberPhotoPath, activity));
            holder.mLayoutTansPic = convertView.findViewById(R.id.pic_show);
            holder.tansfPic = convertView.findViewById(R.id.transf_pic);
            holder.tansfPicGIF = convertView.findViewById(R.id.transf_pic_gif);
            holder.tvDownloadUploadPercent = convertView.findViewById(R.id.tv_percent);
            holder.ampStatus = convertView.findViewById(R.id.tv_ampStatus);
            convertView.setTag(holder);
        } else
        {
            holder = (SessionViewHolder) convertView.getTag();
        }


        if (messageData.isMsgOfBAR())
        {
            holder.mLayoutTansPic.setBackgroundResource(R.drawable.snim_dialogue_send_red);
        } else
        {
            holder.mLayoutTansPic.setBackgroundResource(R.drawable.snim_dialogue_send);
        }
        adapter.setmMapViewHolder2MsgId(holder, messageData);

        adapter.viewShowTime(position, messageData, holder);


        // All views are made visible again because a recycled row may hold hidden views from its
        // last message; the URI logic below hides what does not apply.
        holder.sendFail.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.VISIBLE);
        holder.tansfPic.setVisibility(View.VISIBLE);
        holder.mLayoutTansPic.setVisibility(View.VISIBLE);
        holder.tansfPicGIF.setVisibility(View.VISIBLE);
        holder.mLayoutTansPic.setVisibility(View.VISIBLE);

//        图片底层默认图
        holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);

        // Both the placeholder and the GIF view get the same click and long-press listeners, so
        // taps work whichever one is visible.
        holder.tansfPic.setOnClickListener(new PictureClickLinstener(messageData, holder, activity));
        holder.tansfPic.setOnLongClickListener(new TvContentListener(messageData, activity));

        holder.tansfPicGIF.setOnClickListener(new PictureClickLinstener(messageData, holder, activity));
        holder.tansfPicGIF.setOnLongClickListener(new TvContentListener(messageData, activity));

        Uri uri = null;
        // The thumbnail wins over the full attachment when both are cached; the third branch's
        // cache checks always hold once reached, so it only adds the login check.
        if (messageData.isImageThumbnailCached())
        {
            uri = messageData.getImageThumbnailUri();
        } else if (messageData.isAttachmentCached())
        {
            uri = messageData.getAttachmentCachedUri();
            if (LogX.isLoggable())
            {
                LogX.d("SessionAdapter======messageData.isAttachmeteCached", uri.toString());
            }
        } else if (!messageData.isAttachmentCached() && !messageData.isImageThumbnailCached() &&
                SnApp.getApplication().isLoginOK())
        {
            // While a download runs the spinner shows and the GIF view is hidden, leaving the
            // snim_pic placeholder visible; uri stays null, so this state holds for the current
            // bind.
            holder.progress.setVisibility(View.VISIBLE);
            holder.tansfPicGIF.setVisibility(View.INVISIBLE);
            PicCallBack callBack = null;
            if (activity != null)
            {
                callBack = new PicCallBack(activity);
            }
            // 大于50KB时只下载缩略图
            if (messageData.getAttachmentSize() > 50 * 1024)
            {
                // The limit is 50 * 1024 = 51200 bytes: a 51201-byte attachment fetches only its
                // thumbnail, while one of exactly 51200 bytes is downloaded in full.
                ImageSendRecv.downloadThumbnailImage(messageData, null, null, null, callBack);
                uri = null;
            } else
            {
                ImageSendRecv.download(messageData, null, null, null, callBack);
                uri = null;
            }
        } else
        {
            // This branch is reached only when nothing is cached and the user is not logged in. It
            // shows the cracked picture.
            uri = StaticPhotos.getCrackedPictureUri();
        }

        if (null != uri)
        {
            // With a URI the spinner and placeholder are removed and the GIF view shows the image;
            // an exception from setImageURI is only logged when logging is on, so the row is still
            // returned.
            holder.progress.setVisibility(View.GONE);
            holder.tansfPic.setBackgroundDrawable(null);
            holder.tansfPic.setVisibility(View.INVISIBLE);
            holder.tansfPicGIF.setVisibility(View.VISIBLE);

            try
            {
                holder.tansfPicGIF.setImageURI(uri);
            } catch (Exception e)
            {
                if (LogX.isLoggable())
                {
                    LogX.e(tag, "" + e.toString());
                }
            }
        }
        // 附件未缓存时隐藏失败图标
        if (Direction.OUTGOING == messageData.getDirection() && !messageData.isAttachmentCached())
        {
            // Only the full attachment counts here, so an outgoing message with just a cached
            // thumbnail also hides its failure icon.
            holder.sendFail.setVisibility(View.GONE);
        }
        // Without a mounted SD card the placeholder's background becomes the SD icon; after a URI
        // was set that view is already invisible.
        if (!FileUtil.isSDCARDMounted())
        {
            holder.tansfPic.setBackgroundResource(R.drawable.snim_rescource_ic_sd);
        }

        adapter.viewMyPhotoAndStatus(messageData, holder, activity);

        return convertView;
    }
}
