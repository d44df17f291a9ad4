/*
 * Builds the chat row for an outgoing file message by inflating chat_list_right_item_file, or by
 * rebinding a recycled row through the SessionViewHolder in its tag. The group sender's photo path
 * is first taken from, or added to, the adapter's member cache. The row then shows the file's type
 * icon, name, size and an offline label. Its click listener gets a mode chosen by the message's
 * callback flag and attachment cache state. After the adapter draws the user's own photo and
 * status, a missing SD card replaces the avatar with the default portrait.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.SNFileViewClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;

public class OutFileViewProvider implements IViewProvider
{
    @Override
    public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater sessionInflater, int position, MessageData messageData)
    {
        SessionViewHolder holder = null;
        /** 发送文件，录音, 共享表情的头像变量 **/
        String user = messageData.getUser();
        String memberPhotoPath = "";
        // Group rows use the room sender's JID; a cache miss looks the member up and caches name
        // and photo path, while a null result caches nothing and leaves the path empty.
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
            convertView = sessionInflater.inflate(R.layout.chat_list_right_item_file, null);
            holder.sendFail = convertView.findViewById(R.id.send_fail_pic);
            holder.tvSendTime = convertView.findViewById(R.id.tv_sendtime);
            holder.headIcon = convertView.findViewById(R.id.user_header);
            // Attached only on inflation, so a recycled row keeps the listener built for its first
            // message.
            holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), user, memberPhotoPath, activity));
            holder.shareFileIcon = convertView.findViewById(R.id.file_type_icon);
            holder.file = convertView.findViewById(R.id.file);
            holder.fileDownloadStatus = convertView.findViewById(R.id.file_download_status);
            holder.fileType = convertView.findViewById(R.id.file_type);
            holder.shareFileSize = convertView.findViewById(R.id.file_size);
            holder.filename = convertView.findViewById(R.id.filename);
            holder.progress2 = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.nameOfGroupMember = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);

            // These views are looked up after setTag, which still works because the tag holds this
            // same holder object.
            holder.mLayoutTansVcard = convertView.findViewById(R.id.name_layout);
            holder.ampStatus = convertView.findViewById(R.id.tv_ampStatus);
        } else
        {
            holder = (SessionViewHolder) convertView.getTag();
        }

        adapter.setmMapViewHolder2MsgId(holder, messageData);

        adapter.viewShowTime(position, messageData, holder);

        holder.file.setOnLongClickListener(new TvContentListener(messageData, activity));

        // The attachment file name drives both the type icon and the shown name; the size goes
        // through Android's Formatter with the app context to give a short readable string.
        String fileName = messageData.getAttachmentFileName();
        // 显示文件图标
        FileIconUtil.setFileTypeIcon(fileName, holder.shareFileIcon, false);
        // 离线文件
        holder.fileType.setText(R.string.file_offline);
        // 文件名称
        holder.filename.setText(fileName);
        // 文件大小
        holder.shareFileSize.setText(Formatter.formatFileSize(SnApp.getAppContext(), messageData.getAttachmentSize()));
        // 回调标志
        if (messageData.isCallBack())
        {
            // A callback-flagged message shows the has_callback status and uses click mode 0;
            // otherwise mode 2 goes to a cached attachment and 3 to an uncached one.
            holder.fileDownloadStatus.setText(R.string.has_callback);
            holder.file.setOnClickListener(new SNFileViewClickLinstener(messageData, 0, activity));
        } else
        {
            if (messageData.isAttachmentCached())
            {
                holder.file.setOnClickListener(new SNFileViewClickLinstener(messageData, 2, activity));
            } else
            {
                holder.file.setOnClickListener(new SNFileViewClickLinstener(messageData, 3, activity));
            }
        }

        //显示自己的图标
        adapter.viewMyPhotoAndStatus(messageData, holder, activity);

        // Checked after viewMyPhotoAndStatus so the default portrait overrides whatever avatar
        // that call set when no SD card is mounted.
        if (!FileUtil.isSDCARDMounted())
        {
            holder.headIcon.setImageResource(R.drawable.portrait_default);
        }

        return convertView;
    }
}
