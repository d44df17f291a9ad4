/*
 * Builds the list row for an outgoing cloud-disk file message, reusing a recycled row when the
 * adapter passes one in. For a group chat it first finds the sender's name and photo path in the
 * adapter's member cache, and fills the cache when the entry is missing. It then copies the cloud
 * file info onto the message and fills the file name, type label, size and type icon. It also
 * picks a click mode by whether the attachment is cached locally, and leaves the shared time,
 * photo and status display to the adapter.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.filemanager.SNCloudFileInfo;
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
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;

/**
 * 发送云盘消息提供者
 *
 */
public class OutSnCloudFileViewProvider implements IViewProvider {

    @Override
    public View getItemView(SessionActivity f, MultiAdapter adapter, View convertView, LayoutInflater inflater, int position,
                            MessageData mMessage) {
        SessionViewHolder vh = null;
        String userName = mMessage.getUser();

        String senderName = "";
        String photoPath = "";
        // In a group chat the row is keyed by the room sender's JID instead of the conversation
        // user. A cache hit skips the member lookup, and a found member is cached under that JID.
        // The fallback room sender name is not cached, so a later row for the same JID repeats the
        // lookup.
        if (mMessage.isGroupChat()) {
            userName = mMessage.getRoomSenderJid();
            SessionTools.CacheMemberInfo cache = adapter.mCacheMemberInfo.get(userName);
            if (cache != null) {
                senderName = cache.senderName;
                photoPath = cache.memberPhotoPath;
            } else {
                MeetingMembersEntity roomSender = adapter.getNameOfGroupMember(mMessage);
                if (roomSender != null) {
                    senderName = roomSender.getName();
                    photoPath = roomSender.getLocalPhotoPath();
                    adapter.mCacheMemberInfo.put(userName, new SessionTools.CacheMemberInfo(senderName, photoPath));
                } else {
                    senderName = mMessage.getRoomSenderName();
                }
            }
        }

        // Views are looked up only when a new row is inflated; a recycled row gets its holder back
        // from the tag set below.
        if (convertView == null) {
            vh = new SessionViewHolder();
            convertView = inflater.inflate(R.layout.chat_list_right_item_file, null);
            vh.sendFail = (ImageView) convertView.findViewById(R.id.send_fail_pic);
            vh.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            vh.headIcon = (CircleView) convertView.findViewById(R.id.user_header);
            vh.headIcon.setOnClickListener(new IconListener(!mMessage.isOutgoingMessage(), userName, photoPath, f));
            vh.fileDownloadStatus = (TextView) convertView.findViewById(R.id.file_download_status);
            vh.fileType = (TextView) convertView.findViewById(R.id.file_type);
            vh.shareFileSize = (TextView) convertView.findViewById(R.id.file_size);
            vh.shareFileIcon = (IconText) convertView.findViewById(R.id.file_type_icon);
            vh.file = convertView.findViewById(R.id.file);
            vh.filename = (TextView) convertView.findViewById(R.id.filename);
            vh.progress2 = (ProgressBar) convertView.findViewById(R.id.downloadfile_pb);
            vh.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
            vh.nameOfGroupMember = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(vh);
            vh.mLayoutTansVcard = convertView.findViewById(R.id.name_layout);
        } else {
            vh = (SessionViewHolder) convertView.getTag();
        }
        // Runs on every bind, recycled or not, because the holder now shows this message.
        adapter.setmMapViewHolder2MsgId(vh, mMessage);
        adapter.viewShowTime(position, mMessage, vh);
        // 用云盘文件信息填充附件名称和远程地址
        SNCloudFileInfo sNCloudFileInfo = mMessage.getSNCloudFileInfo();
        // On every bind this overwrites the message's attachment name and remote URI with the
        // cloud file's name and ID, so the name read below and both click listeners see the cloud
        // values.
        if (sNCloudFileInfo != null) {
            mMessage.setAttachmentFileName(sNCloudFileInfo.getFileName());
            mMessage.setAttachmentRemoteUri(sNCloudFileInfo.getFileId());
        }
        vh.file.setOnLongClickListener(new TvContentListener(mMessage, f));

        String attachmentFileName = mMessage.getAttachmentFileName();
        FileIconUtil.setFileTypeIcon(attachmentFileName, vh.shareFileIcon, false);
        vh.filename.setText(attachmentFileName);
        //cloud_file
        vh.fileType.setText(R.string.file_cloud);
        long attachmentSize = mMessage.getAttachmentSize();
        // The byte count becomes a short text with a unit that follows the locale. The application
        // context is used, so the text does not depend on the activity.
        vh.shareFileSize.setText(Formatter.formatFileSize(SnApp.getAppContext(), attachmentSize));
        // The mode code passed to the click listener is 6 when the attachment is cached locally
        // and 5 otherwise; the listener decides what each code does.
        if (mMessage.isAttachmentCached()) {
            vh.file.setOnClickListener(new SNFileViewClickLinstener(mMessage, 6, f));
        } else {
            vh.file.setOnClickListener(new SNFileViewClickLinstener(mMessage, 5, f));
        }

        adapter.viewMyPhotoAndStatus(mMessage, vh,f);

        //表示没有卡，图标设为默认图标
        if (!FileUtil.isSDCARDMounted()) {
            vh.headIcon.setImageResource(R.drawable.portrait_default);
        }
        return convertView;
    }

}
