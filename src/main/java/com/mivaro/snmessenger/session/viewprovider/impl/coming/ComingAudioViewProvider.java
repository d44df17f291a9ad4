/*
 * Builds the list row for an incoming voice message in a chat session. In group chats it first
 * resolves the speaker's jid, display name and local photo path, using the adapter's
 * mCacheMemberInfo map before falling back to a member lookup. It then inflates a new row or
 * reuses a recycled one through the SessionViewHolder tag, and sets the bubble background,
 * listeners, unread dot and duration label. The bubble width grows with the recording length. If
 * the audio is not cached and the app reports a successful login, a download is started.
 * SessionTools.activedPosition, which is shared with other code, decides which recycled row shows
 * the playing animation.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.mivaro.snmessenger.session.listener.RecordListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

/**
 * Keeps no fields, so one instance can bind every incoming audio row.
 */
public class ComingAudioViewProvider implements IViewProvider {

    @Override
    public View getItemView(SessionActivity activity, MultiAdapter multiAdapter, View view, LayoutInflater inflater, int position, MessageData messageData) {
        SessionViewHolder holder;
        // jid starts as the message user; in group chats it is replaced by the room sender, and
        // that value is what the avatar listeners and viewFriendPhoto receive.
        String jid = messageData.getUser();
        // senderName and localFile stay empty in one-to-one chats; they are only filled in by the
        // group-chat branch below.
        String senderName = "";
        String localFile = "";
        // 如果是单聊，就都是好友或者好友的手机号，如果是群聊，就是好友在群成员中的名字
        if (messageData.isGroupChat()) {
            jid = messageData.getRoomSenderJid();
            // The cache is keyed by sender jid, but an entry only counts as a hit when its photo
            // path is non-empty, so a member with no photo path is looked up again on every bind
            // and re-put each time.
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
        // On a new row, the child views are found once and the holder is stored in the view tag,
        // so recycled rows skip findViewById.
        if (view == null) {
            holder = new SessionViewHolder();
            // With a null root, the root element's layout attributes are not applied, and the
            // bubble's params are set in code further down.
            view = inflater.inflate(
                    R.layout.chat_list_left_item_audio, null);

            holder.tvSendTime = (TextView) view
                    .findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) view
                    .findViewById(R.id.user_header);
            holder.mLayoutTansRecord = view.findViewById(R.id.record);
            holder.progress2 = (ProgressBar) view
                    .findViewById(R.id.send_record_progress);
            holder.recordPic = (ImageView) view
                    .findViewById(R.id.record_pic);
            holder.duration = (TextView) view
                    .findViewById(R.id.record_duration);
            holder.recordReadFlags = (ImageView) view
                    .findViewById(R.id.read_flags);
            holder.nameOfGroupMember = (TextView) view
                    .findViewById(R.id.name);
            view.setTag(holder);
        } else {
            // Only recycled rows reset the speaker icon. The row whose position equals
            // SessionTools.activedPosition gets the animation started, and every other row gets
            // the static icon, so a reused view does not keep animating for a different message.
            holder = (SessionViewHolder) view.getTag();
            if (holder.recordPic != null) {
                LogX.d("WGY2", "ap:" + SessionTools.activedPosition);
                LogX.d("WGY2", "p:" + position);
                if (position != SessionTools.activedPosition) {
                    holder.recordPic
                            .setBackgroundResource(R.drawable.snim_play_sound_normal);
                } else {
                    holder.recordPic
                            .setBackgroundResource(R.anim.listen_voice_resource);
                    // The cast depends on listen_voice_resource inflating to an AnimationDrawable;
                    // setBackgroundResource must run before getBackground.
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.recordPic
                            .getBackground();
                    animationDrawable.start();
                }
            }

        }
        // The background is set on every bind because a recycled row may still carry the red or
        // normal bubble of its previous message.
        if (messageData.isMsgOfBAR()) {
            holder.mLayoutTansRecord
                    .setBackgroundResource(R.drawable.snim_dialogue_receive_red);
        } else {
            holder.mLayoutTansRecord
                    .setBackgroundResource(R.drawable.snim_dialogue_receive);
        }
        // The first argument is true for incoming messages.
        holder.headIcon.setOnClickListener(new IconListener(!messageData
                .isOutgoingMessage(), jid, localFile, activity));
        if (messageData.isGroupChat()) {
            holder.headIcon.setOnLongClickListener(new IconLongListener(jid,
                    senderName, messageData.isOutgoingMessage(), activity));
        }
        // Registers the holder against this message in the adapter, then lets the adapter decide
        // how to show the send time for this position.
        multiAdapter.setmMapViewHolder2MsgId(holder, messageData);
        multiAdapter.viewShowTime(position, messageData, holder);
        holder.duration.setVisibility(View.VISIBLE);
        // The unread dot stays visible until the message is marked as played.
        holder.recordReadFlags.setVisibility(messageData.getIsPlayed() ? View.GONE
                : View.VISIBLE);
        // Hidden by default; it is made visible again below only when a download is started.
        holder.progress2.setVisibility(View.GONE);
        holder.mLayoutTansRecord.setVisibility(View.VISIBLE);
        // 根据播放时间来显示播放图片的长度，
        int time = messageData.getMediaDuration();// 播放时间
        // For example, 7 seconds shows as 7''; zero or a negative duration clears the text.
        if (time > 0) {
            // 如果播放时间>0，则显示出来
            holder.duration.setText(time + "''");
        } else {
            // 否则不显示数字
            holder.duration.setText(null);
        }
        // Screen width in pixels picks the base bubble width: 210 at 720 px or wider, otherwise
        // 105.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // 如果手机是720P,则下面基准width是210，否则下面基准width值是105
        int baseWidth = width >= 720 ? 210 : 105;
        int scaleWidth = baseWidth;
        // Above 10 seconds, the width grows by 4.2 px per extra second. For 40 s on a 720 px
        // screen: 210 + 30*210/50 = 336; on a narrower screen: 105 + 126 = 231. This code sets no
        // upper limit.
        if (time > 10) {
            scaleWidth = (int) (baseWidth + ((double) (time - 10) * 210)
                    / (double) 50);
        }
        // 动态控制录音图片的宽度
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                scaleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New params replace the XML ones on every bind: the bubble sits right of the avatar,
        // below name_layout, with a left margin of 8 raw pixels.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_header);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.name_layout);
        layoutParams.leftMargin = 8;
        holder.mLayoutTansRecord.setLayoutParams(layoutParams);
        // A tap goes to RecordListener with this row's position; a long press goes to
        // TvContentListener.
        holder.mLayoutTansRecord.setOnClickListener(new RecordListener(
                messageData, position, activity));
        holder.mLayoutTansRecord.setOnLongClickListener(new TvContentListener(
                messageData, activity));
        // A cached URI is only logged and used to hide the progress bar. Otherwise, if logged in,
        // the progress bar is shown and ImageSendRecv.download starts, with a PicCallBack only
        // when activity is non-null. If neither applies, nothing is fetched and the progress bar
        // stays hidden.
        Uri attachmentCachedUri = null;
        if (messageData.isAttachmentCached()) {
            attachmentCachedUri = messageData.getAttachmentCachedUri();
            if (LogX.isLoggable())
                LogX.d("SessionTools======messageData.isAttachmeteCached",
                        attachmentCachedUri.toString());
        } else if (SnApp.getApplication().isLoginOK()) {
            PicCallBack fileCallBack = null;
            if (activity != null) {
                fileCallBack = new PicCallBack(activity);
            }
            holder.progress2.setVisibility(View.VISIBLE);
            ImageSendRecv.download(messageData,
                    null,
                    null,
                    null,
                    fileCallBack);
        }
        if (attachmentCachedUri != null) {
            holder.progress2.setVisibility(View.GONE);
        }
        // The avatar is loaded first, so the default portrait set below wins when no SD card is
        // mounted.
        multiAdapter.viewFriendPhoto(messageData, holder, jid, localFile);
        // 图片默认值
        if (!FileUtil.isSDCARDMounted()) {
            holder.headIcon.setImageResource(R.drawable.portrait_default);
        }
        return view;
    }
}
