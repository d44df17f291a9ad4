/*
 * Builds the row for an incoming location message, with the sender's avatar, a map view and the
 * address text. The sender is found the same way as in the incoming image row: group chats use the
 * room sender's JID and look the member up in the adapter's cache, then through the adapter's
 * query (a hit is stored in the cache), and finally fall back to the message's sender name. A tap
 * on the map goes to CheckMapInfoListener and a long press to TvContentListener. The avatar gets a
 * click listener and, in group chats, a long-click listener.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.CheckMapInfoListener;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FileUtil;

public class ComingPositionViewProvider implements IViewProvider {
	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter,
			View convertView, LayoutInflater inflater, int position, MessageData msg) {
		SessionViewHolder holder;
		
		// One-to-one rows keep msg.getUser(); group rows switch to the room sender's JID, so the
		// avatar refers to the member.
		String userJid = msg.getUser();
		String memberName = "";
		String memberPhotoPath = "";
		if (msg.isGroupChat()) {
			userJid = msg.getRoomSenderJid();
			CacheMemberInfo cacheMember = adapter.mCacheMemberInfo.get(userJid);
			// An entry is used only when it carries a photo path. A member cached with an empty
			// path is therefore queried again on every bind.
			if(cacheMember != null && !TextUtils.isEmpty(cacheMember.memberPhotoPath)) {
				memberName = cacheMember.senderName;
				memberPhotoPath = cacheMember.memberPhotoPath;
			}else {  //缓存没有则查找数据库
				MeetingMembersEntity entity = adapter.getNameOfGroupMember(msg);
				if(entity != null) {
					memberName = entity.getName();
					memberPhotoPath = entity.getLocalPhotoPath();
					adapter.mCacheMemberInfo.put(userJid, new CacheMemberInfo(memberName, memberPhotoPath));
				}else {//缓存 数据库均没找到,用消息中的字段
					memberName = msg.getRoomSenderName();
				}
			}
		}
		
		// Views are looked up only when the row is first inflated. Recycled rows take the holder
		// back from the tag.
		if (convertView == null) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(R.layout.chat_list_left_item_locate,
					null);
			holder.tvSendTime = ((TextView) convertView
					.findViewById(R.id.tv_sendtime));
			holder.headIcon = ((CircleView) convertView
					.findViewById(R.id.user_header));
			holder.mLayoutTansPic = convertView
					.findViewById(R.id.locate_show);
			holder.locateMap = (ImageView) convertView
					.findViewById(R.id.locate_map);
			holder.locateInfo = ((TextView) convertView
					.findViewById(R.id.locate_info));
			holder.recordReadFlags = (ImageView) convertView
					.findViewById(R.id.read_flags);
			holder.nameOfGroupMember = (TextView) convertView
					.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}
		
		// Both branches set the bubble background, so a recycled row takes the current message's
		// colour.
		if (msg.isMsgOfBAR()) {
			holder.mLayoutTansPic
					.setBackgroundResource(R.drawable.snim_dialogue_receive_red);
		} else {
			holder.mLayoutTansPic
					.setBackgroundResource(R.drawable.snim_dialogue_receive);
		}
		// The first argument is true for incoming messages. The listener receives the resolved
		// member JID and photo path.
		holder.headIcon.setOnClickListener(new IconListener(
				!msg.isOutgoingMessage(), userJid, memberPhotoPath, activity));
		if(msg.isGroupChat()){
			holder.headIcon.setOnLongClickListener(new IconLongListener(userJid, memberName, msg.isOutgoingMessage(), activity));
		}
		
		adapter.setmMapViewHolder2MsgId(holder, msg);
		adapter.viewShowTime(position, msg, holder);
		// The address text is taken straight from the message. The map view only receives
		// listeners here.
		holder.locateInfo.setText(msg.getLocationAddress());
		holder.locateMap.setOnClickListener(new CheckMapInfoListener(msg, activity));
		holder.locateMap.setOnLongClickListener(new TvContentListener(msg, activity));
		// The read flag stays visible until isBothLocalRead reports the message as read on both
		// sides.
		holder.recordReadFlags
				.setVisibility(!msg.isBothLocalRead() ? View.VISIBLE : View.GONE);

		// The SD-card check runs after viewFriendPhoto, so when no card is mounted the default
		// portrait replaces the avatar it set.
		adapter.viewFriendPhoto(msg, holder, userJid, memberPhotoPath);
		if (!FileUtil.isSDCARDMounted()) {
			holder.headIcon.setImageResource(R.drawable.portrait_default);
		}
		return convertView;
	}
}
