/*
 * Builds the chat row for an outgoing voice message by inflating chat_list_right_item_audio, or by
 * rebinding a recycled row through the SessionViewHolder stored in its tag. The sender's photo
 * path is resolved first, from the adapter's member cache in group chats. The bubble is then
 * styled, sized by recording length and wired to play and long-press listeners. The row is fed the
 * cached audio or a started download. Delivery status and attachment cache state decide, last,
 * which of the spinner, duration and failure views stay visible.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.DeliveryStatus;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.RecordListener;
import com.mivaro.snmessenger.session.listener.SendFailListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

/**
 * 类说明：外拨出音频视图，包含录音视图
 */
public class OutAudioViewProvider implements IViewProvider
{
    @Override
    public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater sessionInflater, int position, MessageData messageData)
    {

        SessionViewHolder holder = null;
        /** 发送文件，录音, 共享表情的头像变量 **/
        String user = messageData.getUser();
        String memberPhotoPath = "";
        // Group rows take the avatar from the room sender's JID and its photo path from the
        // adapter's per-sender cache; one-to-one rows keep the message user and an empty path.
        if (messageData.isGroupChat())
        {
            user = messageData.getRoomSenderJid();
            SessionTools.CacheMemberInfo cacheMemberInfo = adapter.mCacheMemberInfo.get(user);
            if (null != cacheMemberInfo)
            {
                memberPhotoPath = cacheMemberInfo.memberPhotoPath;
            } else
            {
                // On a miss the member is looked up and cached with name and photo path; a null
                // result caches nothing and leaves the path empty, so the next row from that
                // sender looks it up again.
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
            convertView = sessionInflater.inflate(R.layout.chat_list_right_item_audio, null);
            holder.progress = convertView.findViewById(R.id.progress);
            holder.tvSendTime = convertView.findViewById(R.id.tv_sendtime);
            holder.headIcon = convertView.findViewById(R.id.user_header);
            // This listener is attached only when the row is inflated, so it keeps the user and
            // path of the message bound at that time.
            holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), user, memberPhotoPath, activity));
            holder.mLayoutTansRecord = convertView.findViewById(R.id.record);
            holder.sendFailRecord = convertView.findViewById(R.id.send_fail_record);
            holder.recordPic = convertView.findViewById(R.id.record_pic);
            holder.progress2 = convertView.findViewById(R.id.send_record_progress);
            holder.duration = convertView.findViewById(R.id.record_duration);
            holder.tvDownloadUploadPercent = convertView.findViewById(R.id.tv_percent);
            holder.ampStatus = convertView.findViewById(R.id.tv_ampStatus);
            convertView.setTag(holder);
        } else
        {
            holder = (SessionViewHolder) convertView.getTag();
            if (holder.recordPic != null)
            {
                // Only the row at SessionTools.activedPosition shows the animated speaker; the
                // animation-list is set first, then its AnimationDrawable is fetched from the
                // background and started.
                if (position != SessionTools.activedPosition)
                {
                    holder.recordPic.setBackgroundResource(R.drawable.snim_play_sound_normal);
                } else
                {
                    holder.recordPic.setBackgroundResource(R.anim.listen_voice_resource);
                    AnimationDrawable anim = (AnimationDrawable) holder.recordPic.getBackground();
                    anim.start();
                }
            }
        }

        if (messageData.isMsgOfBAR())
        {
            holder.mLayoutTansRecord.setBackgroundResource(R.drawable.snim_dialogue_send_red);
        } else//录音
        {
            holder.mLayoutTansRecord.setBackgroundResource(R.drawable.snim_dialogue_send);
        }

        adapter.setmMapViewHolder2MsgId(holder, messageData);

        adapter.viewShowTime(position, messageData, holder);

        holder.mLayoutTansRecord.setVisibility(View.VISIBLE);

//        根据屏幕宽度和语音时长计算语音气泡宽度
        int msgDurationSec = messageData.getMediaDuration();
        // Base width is 105 pixels, or 210 on displays at least 720 pixels wide.
        int lowDpi = 105;
        if (activity.getResources().getDisplayMetrics().widthPixels >= 720)
            lowDpi = 210;
        int showWidth = lowDpi;

//        超过10秒的部分按时长加宽
        if (msgDurationSec > 10)
        {
            // Each second past 10 adds 210/50 = 4.2 pixels: a 35 s clip on a wide screen gets 210
            // + 105 = 315, a 60 s clip 420; clips up to 10 s keep the base width.
            double pixelSec = 210.0 * (msgDurationSec - 10) / 50.0;
            showWidth = (int) (showWidth + pixelSec);
        }
        // New params on each bind make the computed width replace a recycled row's width, keeping
        // the bubble left of the avatar and above the name layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(showWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.user_header);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.name_layout);
        layoutParams.rightMargin = 8;
        holder.mLayoutTansRecord.setLayoutParams(layoutParams);

        // Status views start visible because recycled rows keep the last message's state; the
        // checks below hide what does not apply.
        holder.sendFailRecord.setVisibility(View.VISIBLE);
        holder.recordPic.setVisibility(View.VISIBLE);
        holder.progress2.setVisibility(View.VISIBLE);
        holder.duration.setVisibility(View.VISIBLE);

        holder.mLayoutTansRecord.setOnClickListener(new RecordListener(messageData, position, activity));
        holder.mLayoutTansRecord.setOnLongClickListener(new TvContentListener(messageData, activity));

        Uri uri = null;
        // Without a cached file a download starts only while logged in, with a callback only for a
        // non-null activity; uri stays null, so the spinner is not hidden here.
        if (messageData.isAttachmentCached())
        {
            uri = messageData.getAttachmentCachedUri();
            if (LogX.isLoggable())
            {
                LogX.d("SessionTools======messageData.isAttachmeteCached", uri.toString());
            }
        } else
        {
            if (SnApp.getApplication().isLoginOK())
            {
                PicCallBack callBack = null;
                if (activity != null)
                {
                    callBack = new PicCallBack(activity);
                }
                holder.progress2.setVisibility(View.VISIBLE);
                ImageSendRecv.download(messageData, null, null, null, callBack);
                uri = null;
            }
        }
        if (null != uri)
        {
            holder.progress2.setVisibility(View.GONE);
        }


        int duration = messageData.getMediaDuration();
        if (duration > 0)
        {
            // For example 7 becomes 7''; zero or negative durations clear the text.
            holder.duration.setText(String.valueOf(duration) + "''");
        } else
        {
            holder.duration.setText(null);
        }

        adapter.viewMyPhotoAndStatus(messageData, holder, activity);

        DeliveryStatus deliveryStatus = messageData.getDeliveryStatus();
        // FAILED and NONE show the failure icon with a resend listener. SUCCEED hides spinner and
        // icon and shows the duration, while PENDING shows the spinner and hides both. Any other
        // status keeps the visibility set earlier.
        if (deliveryStatus != DeliveryStatus.FAILED && deliveryStatus != DeliveryStatus.NONE)
        {
            if (deliveryStatus == DeliveryStatus.SUCCEED)
            {
                holder.progress2.setVisibility(View.GONE);
                holder.sendFailRecord.setVisibility(View.GONE);
                holder.duration.setVisibility(View.VISIBLE);
            } else if (deliveryStatus == DeliveryStatus.PENDING)
            {
                holder.progress2.setVisibility(View.VISIBLE);
                holder.sendFailRecord.setVisibility(View.GONE);
                holder.duration.setVisibility(View.GONE);
            }

        } else
        {
            holder.duration.setVisibility(View.GONE);
            holder.sendFailRecord.setVisibility(View.VISIBLE);
            holder.progress2.setVisibility(View.GONE);
            holder.duration.setVisibility(View.GONE);
            //重发
            holder.sendFailRecord.setOnClickListener(new SendFailListener(messageData, activity));
        }

        //附件未缓存时隐藏失败图标
        if (Direction.OUTGOING == messageData.getDirection() && !messageData.isAttachmentCached())
        {
            // This runs after the status block, so an outgoing message with an uncached attachment
            // hides the failure icon even when FAILED, though its resend listener stays set.
            holder.sendFailRecord.setVisibility(View.GONE);
        }

        return convertView;
    }
}
