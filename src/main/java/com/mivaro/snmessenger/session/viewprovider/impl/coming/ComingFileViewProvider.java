/*
 * Builds the list row for an incoming file attachment in a chat session. Sender resolution for
 * group chats matches the other incoming providers, using the adapter's mCacheMemberInfo before a
 * member lookup. The row shows a file-type icon chosen from the file name, the name, a formatted
 * size and an offline-file label. A status text and click mode come from whether the message is
 * recalled, cached or not yet downloaded. No download is started here; the chosen mode is handed
 * to SNFileViewClickLinstener, which handles the tap.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.text.TextUtils;
import android.text.format.Formatter;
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
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.SNFileViewClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;

/**
 * Stateless, so one instance can bind every incoming file row.
 */
public class ComingFileViewProvider implements IViewProvider {

    @Override
    public View getItemView(SessionActivity activity, MultiAdapter multiAdapter, View view, LayoutInflater inflater, int position, MessageData messageData) {
        SessionViewHolder holder;
        // Defaults to the chat user; replaced by the room sender's jid in group chats, with name
        // and photo path taken from cache or lookup.
        String jid = messageData.getUser();
        String senderName = "";
        String localFile = "";
        // 如果是单聊，就都是好友或者好友的手机号，如果是群聊，就是好友在群成员中的名字
        if (messageData.isGroupChat()) {
            jid = messageData.getRoomSenderJid();
            // A cache hit requires a non-empty photo path, so members without one are looked up on
            // each bind.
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
        // Here the view is inflated before the holder is created. Assigning mLayoutTansVcard after
        // setTag still reaches the tagged holder, because the tag holds the same object.
        if (view == null) {

            view = inflater.inflate(
                    R.layout.chat_list_left_item_file, null);
            holder = new SessionViewHolder();

            holder.tvSendTime = (TextView) view
                    .findViewById(R.id.tv_sendtime);
            holder.headIcon = (CircleView) view
                    .findViewById(R.id.user_header); // 好友头像
            holder.file = view.findViewById(R.id.file);
            holder.fileDownloadStatus = (TextView) view
                    .findViewById(R.id.file_download_status);
            holder.fileType = (TextView) view
                    .findViewById(R.id.file_type);
            holder.shareFileSize = (TextView) view
                    .findViewById(R.id.file_size);
            holder.filename = (TextView) view.findViewById(R.id.filename);
            holder.shareFileIcon = (IconText) view
                    .findViewById(R.id.file_type_icon); // 文件的图标
            holder.recordReadFlags = (ImageView) view
                    .findViewById(R.id.read_flags); // 消息状态标志
            holder.nameOfGroupMember = (TextView) view
                    .findViewById(R.id.name);
            view.setTag(holder);
            holder.mLayoutTansVcard = view.findViewById(R.id.name_layout);
        } else {
            holder = (SessionViewHolder) view.getTag();
        }

        // Click handling on the avatar receives true for incoming messages; long-press is only
        // attached in group chats.
        holder.headIcon.setOnClickListener(new IconListener(!messageData
                .isOutgoingMessage(), jid, localFile, activity));
        if (messageData.isGroupChat()) {
            holder.headIcon.setOnLongClickListener(new IconLongListener(jid,
                    senderName, messageData.isOutgoingMessage(), activity));
        }
        // Registers the holder for this message and lets the adapter show or hide the send time.
        multiAdapter.setmMapViewHolder2MsgId(holder, messageData);
        multiAdapter.viewShowTime(position, messageData, holder);
        // Long-pressing the file card goes to TvContentListener.
        holder.file.setOnLongClickListener(new TvContentListener(
                messageData, activity));
        // 设置是否已读显示标志
        holder.recordReadFlags.setVisibility(messageData
                .isBothLocalRead() ? View.GONE : View.VISIBLE);
        FileIconUtil.setFileTypeIcon(messageData.getAttachmentFileName(),
                holder.shareFileIcon, false);
        // The type label is the same offline-file string for every file.
        holder.fileType.setText(R.string.file_offline);
        holder.filename.setText(messageData.getAttachmentFileName());
        // The byte count from getAttachmentSize is turned into a readable size string with the
        // platform Formatter.
        holder.shareFileSize
                .setText(Formatter.formatFileSize(SnApp.getAppContext(),
                        messageData.getAttachmentSize()));
        // Recall is checked first, so a recalled message shows has_callback with mode 0 even if
        // its attachment is cached. Otherwise a cached file gets mode 2 and an uncached one mode
        // 3. The click listener is replaced on each bind so recycled rows never keep a stale mode.
        if (messageData.isCallBack()) {
            holder.fileDownloadStatus.setText(R.string.has_callback);
            holder.file.setOnClickListener(new SNFileViewClickLinstener(
                    messageData, 0, activity));
        } else if (messageData.isAttachmentCached()) {
            holder.fileDownloadStatus.setText(R.string.sharefile_downloaded);
            holder.file.setOnClickListener(new SNFileViewClickLinstener(
                    messageData, 2, activity));
        } else {
            holder.fileDownloadStatus
                    .setText(R.string.sharefile_undownloaded);
            holder.file.setOnClickListener(new SNFileViewClickLinstener(
                    messageData, 3, activity));
        }
        // The avatar loads first; the default portrait below then overrides it when no SD card is
        // mounted.
        multiAdapter.viewFriendPhoto(messageData, holder, jid, localFile);
        // 图片默认值
        if (!FileUtil.isSDCARDMounted()) {
            holder.headIcon.setImageResource(R.drawable.portrait_default);
        }
        return view;
    }
}
