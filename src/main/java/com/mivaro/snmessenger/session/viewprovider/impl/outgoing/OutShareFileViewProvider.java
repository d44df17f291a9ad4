/*
 * Builds the chat-list row for an outgoing shared-file message. It resolves the group sender's
 * name and photo path, then inflates the share-file layout or reuses the tagged holder. It shows
 * the file name, an icon chosen from that name, the formatted attachment size and a fixed
 * file-share label. A click opens FileViewClickLinstener and a long click opens TvContentListener.
 * Last it lets the adapter set avatar and status, then forces the default portrait when no SD card
 * is mounted.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.FileViewClickLinstener;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileIconUtil;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.MemberUtil;

public class OutShareFileViewProvider implements IViewProvider {

	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater inflater,
							int position, MessageData messageData) {
		SessionViewHolder holder = null;
		String user = messageData.getUser();
		String name = "";
		String memberPhotoPath = "";
		// The order is cache first, then getNameOfGroupMember, whose hit is cached, then the room
		// sender name. Only a member hit supplies a photo path.
		if (messageData.isGroupChat()) {
			user = messageData.getRoomSenderJid();
			SessionTools.CacheMemberInfo info = adapter.mCacheMemberInfo.get(user);
			if (info != null) {
				name = info.senderName;
				memberPhotoPath = info.memberPhotoPath;
			} else {
				MeetingMembersEntity member = adapter.getNameOfGroupMember(messageData);
				if (member != null) {
					name = member.getName();
					memberPhotoPath = member.getLocalPhotoPath();
					adapter.mCacheMemberInfo.put(user,
							new SessionTools.CacheMemberInfo(name, memberPhotoPath));
				} else {
					name = messageData.getRoomSenderName();
				}
			}
		} else {
			name = "";
		}

		// This layout's holder binds no failure icon or progress bar, so nothing here toggles send
		// state views.
		if (convertView == null) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(
					R.layout.chat_list_right_item_share_file, null);
			holder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.headIcon = (CircleView) convertView
					.findViewById(R.id.user_header);
			// Attached only at inflation, so a recycled row's icon keeps the user from its first
			// bind.
			holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), user, memberPhotoPath, activity));

			holder.shareFileIcon = (IconText) convertView
					.findViewById(R.id.group_file_type_icon);

			holder.shareFileName = (TextView) convertView
					.findViewById(R.id.group_file_name);

			holder.shareFileSize = (TextView) convertView
					.findViewById(R.id.group_file_size);

			holder.file = convertView.findViewById(R.id.file);
			holder.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
			holder.fileType = (TextView) convertView.findViewById(R.id.file_type);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}
		adapter.setmMapViewHolder2MsgId(holder, messageData);

		adapter.viewShowTime(position, messageData, holder);

		String fileName = messageData.getAttachmentFileName();
		holder.fileType.setText(R.string.file_share);

		holder.shareFileName.setText(fileName);
		// The type icon is derived from the file name alone, so an empty or extensionless name
		// gets whatever FileIconUtil picks for it.
		FileIconUtil.setFileTypeIcon(fileName, holder.shareFileIcon, false);
		long fileSize = messageData.getAttachmentSize();
		int oneKb = SessionTools.ONE_KILO;
		// The raw attachment size is passed straight to MemberUtil.formetFileSize for display.
		holder.shareFileSize.setText(MemberUtil.formetFileSize(messageData.getAttachmentSize()));

		FileViewClickLinstener clickListener = new FileViewClickLinstener(messageData,activity);
		holder.file.setOnClickListener(clickListener);
		holder.file.setOnLongClickListener(new TvContentListener(messageData, activity));
		adapter.viewMyPhotoAndStatus(messageData, holder, activity);

		// This check runs after viewMyPhotoAndStatus so that the default portrait replaces the
		// avatar it set when storage is unavailable.
		if (!FileUtil.isSDCARDMounted()) {
			holder.headIcon.setImageResource(R.drawable.portrait_default);
		}
		return convertView;
	}
}
