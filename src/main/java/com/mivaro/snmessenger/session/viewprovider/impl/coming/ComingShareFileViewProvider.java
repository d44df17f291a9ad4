/*
 * Builds or recycles the chat-list row for an incoming shared group-file message. It first
 * resolves the sender's display name and photo path, using the adapter's member cache and filling
 * it for group chats. It then inflates or reuses a view holder and binds the avatar and file-area
 * listeners. Next it fills in the file name, icon, size and download state. The downloaded state
 * comes from a local lookup keyed by the room JID and file ID parsed from the message body, and it
 * marks the message as cached when a path is found.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.FileViewClickLinstener;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.MemberUtil;

/**
 * 解析文件，拼装view
 */
public class ComingShareFileViewProvider implements IViewProvider {

  @Override
  public View getItemView(SessionActivity sessionActivity, MultiAdapter multiAdapter, View view,
      LayoutInflater mInflater, int position, MessageData messageData) {

    // remoteJid starts as the conversation user; in group chats it is replaced by the room
    // sender's JID, so avatar listeners and photo loading target the individual member.
    String remoteJid = messageData.getUser();
    String senderName = "";
    String senderJid = "";
    if (messageData.isGroupChat()) {
      remoteJid = messageData.getRoomSenderJid();
      SessionTools.CacheMemberInfo memberInfo = multiAdapter.mCacheMemberInfo.get(remoteJid);
      // A cache entry without a photo path counts as a miss and triggers a fresh member lookup;
      // only a found member entity is written back, so a sender with no entity is looked up again
      // on every bind.
      if (memberInfo == null || TextUtils.isEmpty(memberInfo.memberPhotoPath)) {
        MeetingMembersEntity membersEntity = multiAdapter.getNameOfGroupMember(messageData);
        if (membersEntity != null) {
          senderName = membersEntity.getName();
          // Despite its name, senderJid here carries the member's local photo path, which is what
          // IconListener and viewFriendPhoto receive.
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

    // A null view means no recycled row: the layout is inflated and its children are cached in a
    // holder stored as the tag, so a recycled row reads them back through getTag instead of
    // searching the tree again.
    if (view == null) {
      holder = new SessionViewHolder();
      view = mInflater.inflate(R.layout.chat_list_left_item_share_file, null);
      holder.tvSendTime = view.findViewById(R.id.tv_sendtime);
      holder.headIcon = view.findViewById(R.id.user_header);
      holder.shareFileIcon = view.findViewById(R.id.group_file_type_icon);
      holder.shareFileName = view.findViewById(R.id.group_file_name);
      holder.shareFileSize = view.findViewById(R.id.group_file_size);
      holder.nameOfGroupMember = view.findViewById(R.id.name);
      holder.shareFileState = view.findViewById(R.id.group_file_send);
      holder.file = view.findViewById(R.id.file);
      holder.recordReadFlags = view.findViewById(R.id.read_flags);
      holder.fileType = view.findViewById(R.id.file_type);
      view.setTag(holder);
    } else {
      holder = (SessionViewHolder) view.getTag();
    }


    // Listeners are reassigned on every bind because a recycled row would otherwise keep those
    // bound for a previous message.
    holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), remoteJid, senderJid, sessionActivity)); // 跳转到查看个人信息
    if (messageData.isGroupChat()) {
      holder.headIcon.setOnLongClickListener(new IconLongListener(remoteJid, senderName, messageData.isOutgoingMessage(), sessionActivity)); // 点击头像@
    }
    multiAdapter.setmMapViewHolder2MsgId(holder, messageData);
    multiAdapter.viewShowTime(position, messageData, holder);

    String fileName = messageData.getAttachmentFileName();
    // Both values come from the message body and must be non-empty for the local download lookup
    // below to run.
    String fileId = SessionTools.parseFileID(messageData.getMessageBody());
    String groupJid = SessionTools.parseRoomJID(messageData.getMessageBody());

    holder.shareFileName.setText(fileName);
    FileIconUtil.setFileTypeIcon(fileName, holder.shareFileIcon, false);

    long fileSizeLong = messageData.getAttachmentSize();
    int kb = SessionTools.ONE_KILO;
    holder.shareFileSize.setText(MemberUtil.formetFileSize(messageData.getAttachmentSize()));

    // 免下载，检测是否已下载
    if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(groupJid)) {
      // The member database is asked for a local path stored for this room and file; a non-empty
      // result marks the message as cached, so the state text below reads as downloaded, while an
      // empty result leaves the existing cached flag untouched.
      OperationMembers operationTable = OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
      String path = operationTable.queryFile(groupJid, fileId);
      if (!TextUtils.isEmpty(path)) {
        messageData.setAttachmentCached(path);
      }
    }
    holder.fileType.setText(R.string.file_share);
    if (messageData.isAttachmentCached()) {
      holder.shareFileState.setText(R.string.sharefile_downloaded);
    } else {
      holder.shareFileState.setText(R.string.sharefile_undownloaded);
    }

    // The read flag is set in both branches because a recycled row may still show the previous
    // message's visibility.
    if (messageData.isBothLocalRead()) {
      holder.recordReadFlags.setVisibility(View.GONE);
    } else {
      holder.recordReadFlags.setVisibility(View.VISIBLE);
    }

    FileViewClickLinstener fileclick = new FileViewClickLinstener(messageData, sessionActivity);
    holder.file.setOnClickListener(fileclick);
    holder.file.setOnLongClickListener(new TvContentListener(messageData, sessionActivity));
    // viewFriendPhoto gets the resolved member JID and photo path; the storage check after it must
    // stay last so the default portrait overrides whatever image it set.
    multiAdapter.viewFriendPhoto(messageData, holder, remoteJid, senderJid);

    //sd卡未挂载
    if (!FileUtil.isSDCARDMounted()) {
      holder.headIcon.setImageResource(R.drawable.portrait_default);
    }

    return view;
  }


}
