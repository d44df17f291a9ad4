/*
 * Builds or recycles the chat-list row for an incoming cloud-file message. Sender resolution and
 * holder setup follow the same cache-then-lookup pattern as the shared-file row. When cloud file
 * info is present, its name, file ID (as the remote URI) and size are copied onto the message, and
 * the row then reads those message fields back for display. The tap listener depends on whether
 * the attachment is cached, with a different mode value passed to SNFileViewClickLinstener. Avatar
 * loading comes last.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.filemanager.SNCloudFileInfo;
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
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;

public class ComingSnCloudFileViewProvider implements IViewProvider {

  @Override
  public View getItemView(SessionActivity sessionActivity, MultiAdapter multiAdapter, View view,
      LayoutInflater mInflater, int position, MessageData messageData) {


    // For group chats the sender's JID replaces the conversation user, and senderJid ends up
    // holding the member's local photo path rather than a JID.
    String remoteJid = messageData.getUser();
    String senderName = "";
    String senderJid = "";
    if (messageData.isGroupChat()) {
      remoteJid = messageData.getRoomSenderJid();
      SessionTools.CacheMemberInfo memberInfo = multiAdapter.mCacheMemberInfo.get(remoteJid);
      // Entries lacking a photo path are treated as misses; only a found member entity is cached,
      // and otherwise the room sender name is shown with an empty photo path.
      if (memberInfo == null || TextUtils.isEmpty(memberInfo.memberPhotoPath)) {
        MeetingMembersEntity membersEntity = multiAdapter.getNameOfGroupMember(messageData);
        if (membersEntity != null) {
          senderName = membersEntity.getName();
          senderJid = membersEntity.getLocalPhotoPath();
          multiAdapter.mCacheMemberInfo.put(remoteJid, new SessionTools.CacheMemberInfo(senderName, senderJid));
        } else {
          senderJid = "";
          senderName = messageData.getRoomSenderName();
        }
      } else {
        senderName = memberInfo.senderName;
        senderJid = memberInfo.memberPhotoPath;
      }
    }
    SessionViewHolder holder;
    // The holder is created only for a freshly inflated row and stored as its tag; the name_layout
    // lookup after setTag still lands in the same holder object.
    if (view == null) {
      holder = new SessionViewHolder();
      view = mInflater.inflate(R.layout.chat_list_left_item_file, null);
      holder.tvSendTime = view.findViewById(R.id.tv_sendtime);
      holder.headIcon = view.findViewById(R.id.user_header);
      holder.shareFileIcon = view.findViewById(R.id.file_type_icon);
      holder.file = view.findViewById(R.id.file);
      holder.fileDownloadStatus = view.findViewById(R.id.file_download_status);
      holder.fileType = view.findViewById(R.id.file_type);
      holder.shareFileSize = view.findViewById(R.id.file_size);
      holder.filename = view.findViewById(R.id.filename);
      holder.progress2 = view.findViewById(R.id.downloadfile_pb);
      holder.recordReadFlags = view.findViewById(R.id.read_flags);
      holder.nameOfGroupMember = view.findViewById(R.id.name);
      view.setTag(holder);
      holder.mLayoutTansVcard = view.findViewById(R.id.name_layout);
    } else {
      holder = (SessionViewHolder) view.getTag();
    }
    // Rebinding listeners on each call keeps a recycled row from acting on an earlier message.
    holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), remoteJid, senderJid, sessionActivity)); // 跳转到查看个人信息
    if (messageData.isGroupChat()) {
      holder.headIcon.setOnLongClickListener(new IconLongListener(remoteJid, senderName, messageData.isOutgoingMessage(), sessionActivity)); // 点击头像@
    }
    multiAdapter.setmMapViewHolder2MsgId(holder, messageData);
    multiAdapter.viewShowTime(position, messageData, holder);
    // Copying the cloud fields mutates the shared MessageData, so they persist for later binds and
    // are seen by the click and long-click listeners, which receive the same object.
    SNCloudFileInfo sncloudFileInfo = (messageData.getSNCloudFileInfo());
    if (sncloudFileInfo != null) {
      messageData.setAttachmentFileName(sncloudFileInfo.getFileName());
      messageData.setAttachmentRemoteUri(sncloudFileInfo.getFileId());
      // The size is parsed only when it is present. Long.parseLong throws NumberFormatException on
      // non-numeric text, and then the existing size is kept.
      if (!TextUtils.isEmpty(sncloudFileInfo.getFileSize())) {
        try {
          messageData.setAttachmentSize(Long.parseLong(sncloudFileInfo.getFileSize()));
        } catch (NumberFormatException e) {
          // keep the existing attachment size
        }
      }
    }
    holder.file.setOnLongClickListener(new TvContentListener(messageData, sessionActivity));
    if (messageData.isBothLocalRead()) {
      holder.recordReadFlags.setVisibility(View.GONE);
    } else {
      holder.recordReadFlags.setVisibility(View.VISIBLE);
    }
    // The name is read after the cloud copy, so it reflects the cloud file name whenever that info
    // was present.
    String fileName = messageData.getAttachmentFileName();
    FileIconUtil.setFileTypeIcon(fileName, holder.shareFileIcon, false);
    holder.fileType.setText(R.string.file_cloud);
    holder.filename.setText(fileName);
    // Formatter.formatFileSize turns the raw byte count into a localized string with a unit suffix
    // using the app context.
    holder.shareFileSize.setText(Formatter.formatFileSize(SnApp.getAppContext(), messageData.getAttachmentSize()));
    // The listener receives 9 for a cached attachment and 8 otherwise; SNFileViewClickLinstener
    // interprets these values, so the status text and the mode must stay in step.
    if (messageData.isAttachmentCached()) {
      holder.fileDownloadStatus.setText(R.string.sharefile_downloaded);
      holder.file.setOnClickListener(new SNFileViewClickLinstener(messageData, 9, sessionActivity));
    } else {
      holder.fileDownloadStatus.setText(R.string.sharefile_undownloaded);
      holder.file.setOnClickListener(new SNFileViewClickLinstener(messageData, 8, sessionActivity));
    }
    // Photo loading runs before the storage check, so the default portrait set next replaces any
    // loaded image when storage is unmounted.
    multiAdapter.viewFriendPhoto(messageData, holder, remoteJid, senderJid);
    //sd卡未挂载
    if (!FileUtil.isSDCARDMounted()) {
      holder.headIcon.setImageResource(R.drawable.portrait_default);
    }
    return view;
  }


}
