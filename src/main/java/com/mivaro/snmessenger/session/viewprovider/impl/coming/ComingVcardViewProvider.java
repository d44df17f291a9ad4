/*
 * Binds an incoming contact-card message to a recycled or newly inflated list row. The sender's
 * name and avatar path are resolved as in the other incoming providers, through the adapter's
 * member cache for group chats. The card shows the shared person's name and ID and a picture
 * chosen from the card's photo URL. That picture comes from a system avatar, a cached local copy,
 * or a placeholder while a download is started. Click and long-press listeners open or act on the
 * card, and the sender avatar is drawn by the adapter before a missing SD card overrides it.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.CheckVardListener;
import com.mivaro.snmessenger.session.listener.DownloadPhotoCompleteCallback;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

public class ComingVcardViewProvider implements IViewProvider {
    /**
     * Log tag used when starting the card photo download throws.
     */
    private final String tag = "ComingVcardViewProvider";

    @Override
    public View getItemView(SessionActivity sessionActivity,
                            MultiAdapter multiAdapter, View paramview,
                            LayoutInflater inflater, int index, MessageData data) {

        // For one-to-one chats these defaults stand: sender is the message's user, name and avatar
        // path stay empty.
        String senderJID = data.getUser();
        String senderName = "";//当前消息发送者昵称
        String photoPath = ""; //当前消息发送者头像路径
        //群聊中获取当前消息发送者昵称和头像路径
        if (data.isGroupChat()) {
            senderJID = data.getRoomSenderJid();

            CacheMemberInfo mCacheMemberInfo = multiAdapter.mCacheMemberInfo.get(senderJID);
            // An entry with an empty avatar path is treated as a miss and the member is looked up
            // again; a null lookup falls back to the message's room sender name and caches
            // nothing.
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
        // No view to recycle: inflate the card layout and store its child views in a holder kept
        // as the tag; a recycled view's tag is cast back to the holder, so it must come from this
        // layout.
        if (paramview == null) {
            holder = new SessionViewHolder();
            paramview = inflater.inflate(
                    R.layout.chat_list_left_item_vcard, null);
            // 设置viewtag，避免界面重新加载
            holder.tvSendTime = (TextView) paramview
                    .findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) paramview
                    .findViewById(R.id.user_header);

            holder.mLayoutTansVcard = paramview
                    .findViewById(R.id.vcard_show);
            // 群成员名称
            holder.nameOfGroupMember = (TextView) paramview.findViewById(R.id.name);
            holder.recordReadFlags = (ImageView) paramview.findViewById(R.id.read_flags);
            paramview.setTag(holder);
        } else {
            holder = (SessionViewHolder) paramview.getTag();
        }

        // Set on each bind so a recycled row does not keep the other background variant.
        if (data.isMsgOfBAR()) {
            holder.mLayoutTansVcard
                    .setBackgroundResource(R.drawable.snim_dialogue_receive_red);
        } else {
            holder.mLayoutTansVcard
                    .setBackgroundResource(R.drawable.snim_dialogue_receive);
        }
        // The avatar click is set before the group check; in group chats a long-press listener is
        // added with the resolved sender.
        holder.headIcon.setOnClickListener(new IconListener(!data
                .isOutgoingMessage(), senderJID, photoPath, sessionActivity));

        if (data.isGroupChat()) {
            //群聊状态下设置点击长按事件回调
            holder.headIcon.setOnLongClickListener(new IconLongListener(senderJID, senderName, data.isOutgoingMessage(), sessionActivity));
        }

        // Both adapter calls need the holder, so they follow its lookup.
        multiAdapter.setmMapViewHolder2MsgId(holder, data);
        multiAdapter.viewShowTime(index, data, holder);

        // The card layout is made visible here and given a card click with no photo path; the
        // branch for downloaded photos below replaces that click with one carrying the local path.
        holder.mLayoutTansVcard.setVisibility(View.VISIBLE);
        holder.mLayoutTansVcard.setOnClickListener(new CheckVardListener(data.getVCardPersonJID(),
                null, sessionActivity));

        holder.mLayoutTansVcard.setOnLongClickListener(new TvContentListener(
                data, sessionActivity));

        boolean isAllRead = data.isBothLocalRead();
        holder.recordReadFlags.setVisibility(isAllRead ? View.GONE : View.VISIBLE);

        // The card's inner views are found inside the card layout on each bind rather than kept in
        // the holder.
        TextView vcardName = (TextView) holder.mLayoutTansVcard
                .findViewById(R.id.vcard_username);
        vcardName.setText(data.getVCardPersonName());
        TextView ticker = (TextView) holder.mLayoutTansVcard
                .findViewById(R.id.vcard_nikename);
        ticker.setText(data.getVCardPersonID());

        CircleView picture = (CircleView) holder.mLayoutTansVcard
                .findViewById(R.id.vcard_pic);

        // 设置图片
        String picUrl = data.getVCardPhotoUrl();
        // An empty URL or the literal text null both mean the card has no photo and fall to the
        // default portrait.
        if (!TextUtils.isEmpty(picUrl) && !"null".equals(picUrl)) {
            // A system avatar is decoded straight from the URL string; if decoding yields nothing,
            // the default portrait is shown.
            if (StaticPhotos.isSystemAvatar(picUrl)) {
                Bitmap photo = SessionTools.decodeImageUri(picUrl);
                if (photo != null) {
                    Drawable bgDrawable = new BitmapDrawable(SnApp
                            .getAppContext().getResources(), photo);
                    picture.setImageDrawable(bgDrawable);
                } else {
                    picture.setImageResource(R.drawable.portrait_default);
                }
            } else {
                // Otherwise the attachment file name is the local copy of the card photo.
                String photoPath2 = data.getAttachmentFileName();
                // No local copy yet: show the default portrait now and start the download; the
                // callback receives the picture view and the message.
                if (TextUtils.isEmpty(photoPath2)) {
                    picture.setImageResource(R.drawable.portrait_default);
                    try {
                        FriendUtils.syncStrangePhoto(data.getVCardPhotoUrl(), new DownloadPhotoCompleteCallback(picture, data));
                    } catch (Exception e) {
                        // A failure to start the download is only logged, so the row still renders
                        // with the default portrait.
                        LogX.e(tag, "" + e.getMessage());
                    }

                } else {
                    // A local copy exists: decode it, falling back to the default portrait when
                    // decoding returns null.
                    Bitmap photo2 = SessionTools.decodeImageUri(photoPath2);
                    if (photo2 != null) {
                        Drawable bgDrawable2 = new BitmapDrawable(SnApp
                                .getAppContext().getResources(), photo2);
                        picture.setImageDrawable(bgDrawable2);
                    } else {
                        picture.setImageResource(R.drawable.portrait_default);
                    }
                }

                // Listeners are set again so the card click carries the local photo path, which is
                // empty while the download is pending.
                holder.mLayoutTansVcard.setOnLongClickListener(new TvContentListener(
                        data, sessionActivity));
                holder.mLayoutTansVcard.setOnClickListener(new CheckVardListener(data.getVCardPersonJID(),
                        photoPath2, sessionActivity));
            }
        } else {
            // No usable photo URL: default portrait.
            picture.setImageResource(R.drawable.portrait_default);
        }
        // The sender's avatar is drawn by the adapter from the JID and path resolved at the top.
        multiAdapter.viewFriendPhoto(data, holder, senderJID, photoPath);

        // Placed after viewFriendPhoto so that, without a mounted SD card, the default portrait
        // replaces whatever avatar the adapter set.
        if (!FileUtil.isSDCARDMounted()) {
            holder.headIcon.setImageResource(R.drawable.portrait_default);
        }
        return paramview;

    }

}
