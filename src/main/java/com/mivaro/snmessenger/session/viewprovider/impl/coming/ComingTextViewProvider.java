/*
 * Binds an incoming plain-text chat message to a recycled or newly inflated list row. For group
 * chats it first resolves the sender's name and avatar path. It reads them from the adapter's
 * shared member cache and refills the cache when the cached avatar path is empty. It then fills a
 * SessionViewHolder kept in the row's tag and turns the body into spanned text (HTML or text, then
 * @-mentions, then expressions). It attaches the press listeners and the read flag, and finally
 * hands the resolved sender to the adapter to draw the avatar.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.ExpressionSwitchMiddle;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.ContentDoubleClick;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;

public class ComingTextViewProvider implements IViewProvider {
    /**
     * Created on the first bind and reused for later rows this provider binds, so it keeps the
     * SessionActivity passed on that first call.
     */
    private ExpressionSwitchMiddle mExpressionSwitch = null;


    @Override
    public View getItemView(SessionActivity sessionActivity,
                            MultiAdapter multiAdapter, View paramview, LayoutInflater inflater,
                            int index, MessageData data) {
        // For one-to-one chats these defaults stand: the sender is the message's user, with an
        // empty name and an empty avatar path.
        String senderJID = data.getUser();

        String senderName = "";//当前消息发送者昵称
        String photoPath = ""; //当前消息发送者头像路径
        //群聊中获取当前消息发送者昵称和头像路径
        if (data.isGroupChat()) {
            senderJID = data.getRoomSenderJid();

            // The cache is the adapter's map keyed by group sender JID; the vcard and video
            // providers read and fill it the same way.
            CacheMemberInfo mCacheMemberInfo = multiAdapter.mCacheMemberInfo.get(senderJID);
            // An entry whose avatar path is empty counts as a miss, so a member first seen without
            // a local photo is looked up again on each bind until a path is found.
            if (mCacheMemberInfo == null || TextUtils.isEmpty(mCacheMemberInfo.memberPhotoPath)) {
                //获取群成员昵称、头像路径并缓存
                MeetingMembersEntity entity = multiAdapter.getNameOfGroupMember(data);
                if (entity != null) {
                    senderName = entity.getName();
                    photoPath = entity.getLocalPhotoPath();
                    multiAdapter.mCacheMemberInfo.put(senderJID, new CacheMemberInfo(senderName, photoPath));
                } else {
                    // No member record: fall back to the name carried in the message and cache
                    // nothing, so the next bind retries the lookup.
                    senderName = data.getRoomSenderName();
                    photoPath = "";
                }
            } else {
                senderName = mCacheMemberInfo.senderName;
                photoPath = mCacheMemberInfo.memberPhotoPath;
            }
        }


        SessionViewHolder holder = null;
        // A null view means there is no row to recycle: inflate the text layout and keep its child
        // views in a holder set as the tag, so later binds skip findViewById.
        if (paramview == null) {
            holder = new SessionViewHolder();
            paramview = inflater.inflate(
                    R.layout.chat_list_left_item_text, null);
            // 设置viewtag，避免界面重新加载
            holder.tvSendTime = (TextView) paramview
                    .findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) paramview
                    .findViewById(R.id.user_header);

            holder.tvContentLayout = (RelativeLayout) paramview.findViewById(R.id.text_area);
            holder.tvContent = (TextView) paramview
                    .findViewById(R.id.tv_chatcontent);

            holder.recordReadFlags = (ImageView) paramview.findViewById(R.id.read_flags);
            // 群成员名称
            holder.nameOfGroupMember = (TextView) paramview.findViewById(R.id.name);
            paramview.setTag(holder);
        } else {
            // A recycled view is assumed to come from this same layout, because its tag is cast
            // straight to SessionViewHolder and its fields are used without checks.
            holder = (SessionViewHolder) paramview.getTag();
        }

        // The bubble background is set on each bind because a recycled row may still carry the
        // other variant.
        if (data.isMsgOfBAR()) {
            holder.tvContentLayout
                    .setBackgroundResource(R.drawable.snim_dialogue_receive_red);
        } else {
            holder.tvContentLayout
                    .setBackgroundResource(R.drawable.snim_dialogue_receive);
        }
        if (data.isGroupChat()) {
            //群聊状态下设置点击长按事件回调
            holder.headIcon.setOnLongClickListener(new IconLongListener(senderJID, senderName, data.isOutgoingMessage(), sessionActivity));
        }
        // Clearing the listener matters on recycled rows: without it a notice row would keep the
        // avatar click of the message the row showed before.
        if (data.isMsgOfNotice()) { //通知消息不能点击
            holder.headIcon.setOnClickListener(null);
        } else {
            holder.headIcon.setOnClickListener(new IconListener(!data
                    .isOutgoingMessage(), senderJID, photoPath, sessionActivity));
        }

        // Both adapter calls take the resolved holder, so they must run after the holder is
        // obtained above.
        multiAdapter.setmMapViewHolder2MsgId(holder, data);
        multiAdapter.viewShowTime(index, data, holder);

        if (mExpressionSwitch == null) {
            mExpressionSwitch = new ExpressionSwitchMiddle(sessionActivity);
        }
        // The body goes through three steps in order: HTML-or-text conversion, @-member spans on a
        // SpannableString, then expression replacement on that spanned text, whose result is what
        // the TextView shows.
        String content = MessageProcessingThread
                .htmlOrText(data.getMessageBody());

        //进行@群成员转换处理
        AtSpannableString atSpannableString = new AtSpannableString(sessionActivity, content);
        SpannableString spannableString = atSpannableString.getAtStringSpan();
        CharSequence smiledStr = mExpressionSwitch.replace(spannableString);

        holder.tvContent.setText(smiledStr);
        // LinkMovementMethod lets clickable spans in the text react to taps.
        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Long-press and touch listeners go on both the bubble layout and the inner TextView, so a
        // press behaves the same whether it hits the text or the bubble around it.
        holder.tvContentLayout.setOnLongClickListener(new TvContentListener(
                data, sessionActivity));
        holder.tvContentLayout.setOnTouchListener(new ContentDoubleClick(data,
                sessionActivity));
        holder.tvContent.setOnLongClickListener(new TvContentListener(data,
                sessionActivity));
        holder.tvContent.setOnTouchListener(new ContentDoubleClick(data, sessionActivity));

        // The unread marker stays visible until isBothLocalRead reports the message read.
        boolean isAllRead = data.isBothLocalRead();
        holder.recordReadFlags.setVisibility(isAllRead ? View.GONE : View.VISIBLE);

        // 针对"你的朋友"客服消息：winner（你赢了） loser(你输了)
        boolean isComeFromFriendBeing = TextUtils.equals(
                StringUtils.parseName(data.getUser()), SpecialContacts.BEAN_JID_NODE);

        // The check compares the local part of data.getUser(), not the group sender resolved
        // above, with SpecialContacts.BEAN_JID_NODE.
        if (isComeFromFriendBeing) {
            // For that contact, the kind of message is taken from the getImageThumbnailCached
            // field, matched against winner, loser or yearparty; any other value leaves the
            // content's click listener as it was.
            if (TextUtils.equals("winner",
                    data.getImageThumbnailCached())) {
                holder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (TextUtils.equals("loser",
                    data.getImageThumbnailCached())) {

                holder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (TextUtils.equals("yearparty",
                    data.getImageThumbnailCached())) {
                holder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        // Runs last with the sender JID and avatar path resolved at the top; for one-to-one chats
        // the path passed is empty.
        multiAdapter.viewFriendPhoto(data, holder, senderJID, photoPath);

        return paramview;
    }

}
