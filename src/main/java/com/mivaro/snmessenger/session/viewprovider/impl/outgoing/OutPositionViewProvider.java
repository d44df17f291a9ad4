/*
 * Builds the chat-list row for an outgoing location message. It resolves the group sender's name
 * and photo path with the same cache-first lookup as the other outgoing rows, then inflates the
 * location layout or reuses the tagged holder. It colours the bubble by isMsgOfBAR and shows the
 * address text. A click on the map image opens CheckMapInfoListener, and a long click opens
 * TvContentListener. The adapter finishes with avatar and status.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.CheckMapInfoListener;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;

public class OutPositionViewProvider implements IViewProvider {

	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater inflater,
							int position, MessageData messageData) {

		SessionViewHolder holder = null;
		String user = messageData.getUser();
		String name = "";
		String memberPhotoPath = "";
		// The lookup goes to the adapter cache, then to getNameOfGroupMember, whose hit is cached,
		// and then to the room sender name. The photo path stays empty unless a member entry is
		// found.
		if(messageData.isGroupChat()){
			user = messageData.getRoomSenderJid();
			SessionTools.CacheMemberInfo info = adapter.mCacheMemberInfo.get(user);
			if(info != null){
				name = info.senderName;
				memberPhotoPath = info.memberPhotoPath;
			}else{
				MeetingMembersEntity member = adapter.getNameOfGroupMember(messageData);
				if(member != null){
					name = member.getName();
					memberPhotoPath = member.getLocalPhotoPath();
					adapter.mCacheMemberInfo.put(user,
							new SessionTools.CacheMemberInfo(name, memberPhotoPath));
				}else{
					name = messageData.getRoomSenderName();
				}
			}
		}else{
			name = "";
		}

		if (null == convertView) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(
					R.layout.chat_list_right_item_locate, null);

			holder.sendFail = (ImageView) convertView
					.findViewById(R.id.send_fail_pic);// 发送失败
			holder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.headIcon = (CircleView) convertView
					.findViewById(R.id.user_header);
			// The icon listener is attached only at inflation, so a recycled row keeps the user it
			// was first bound with.
			holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), user, memberPhotoPath, activity));
			// The bubble uses the holder's mLayoutTansPic field and is cast to RelativeLayout to
			// match the location layout.
			holder.mLayoutTansPic = (RelativeLayout) convertView
					.findViewById(R.id.locate_show);
			holder.locateMap = (ImageView) convertView
					.findViewById(R.id.locate_map);
			holder.locateInfo = (TextView) convertView
					.findViewById(R.id.locate_info);
			holder.progress2 = (ProgressBar) convertView
					.findViewById(R.id.sending_progressbar);
			// The sending progress bar is made visible only when the row is created, and this
			// method never changes it on later binds.
			holder.progress2.setVisibility(View.VISIBLE); // 发送ing
			holder.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}

		// Both branches set a background, so a recycled row never keeps the previous message's
		// bubble colour.
		if(messageData.isMsgOfBAR()){
			holder.mLayoutTansPic.setBackgroundResource(R.drawable.snim_dialogue_send_red);
		}else{
			holder.mLayoutTansPic.setBackgroundResource(R.drawable.snim_dialogue_send);
		}

		adapter.setmMapViewHolder2MsgId(holder, messageData);
		adapter.viewShowTime(position, messageData, holder);
		holder.locateInfo.setText(messageData.getLocationAddress());
		// The listeners go on the map image rather than the whole bubble, so only taps on the map
		// open the location or the long-press menu.
		holder.locateMap.setOnClickListener(new CheckMapInfoListener(messageData, activity));
		holder.locateMap.setOnLongClickListener(new TvContentListener(messageData, activity));

		adapter.viewMyPhotoAndStatus(messageData, holder, activity);
		return convertView;
	}
}
