/*
 * Builds the list row for an incoming image message: it works out the sender's name and avatar
 * path, picks which picture to show, and draws it. In group chats the sender is found in the
 * adapter's member cache first, then through the adapter's member query, and last from the sender
 * name carried in the message; a query hit is written back to the cache. The picture comes from
 * the cached thumbnail, the cached attachment, a download started while logged in, or the
 * cracked-picture placeholder. Any resolved file is drawn through SessionTools' bitmap memory
 * cache. The flag field carries PicCallBack's download state from one call to the next.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.SessionTools.CacheMemberInfo;
import com.mivaro.snmessenger.session.listener.IconListener;
import com.mivaro.snmessenger.session.listener.IconLongListener;
import com.mivaro.snmessenger.session.listener.PictureClickLinstener;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.tools.SizeBitmap;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.File;

public class ComingImageViewProvider implements IViewProvider {
	/**
	 * Set from PicCallBack.isDownload() whenever a download is started below. It is read on later
	 * calls when a cached thumbnail is cracked and no attachment is cached, and it is shared by
	 * every row this instance builds.
	 */
	private boolean flag;

	public ComingImageViewProvider() {
		flag = false;
	}

	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter,
			View convertView, LayoutInflater inflater, int position, MessageData msg) {
		// One-to-one rows use msg.getUser() as the sender. Group rows replace it with the room
		// sender's JID, so the avatar listeners and viewFriendPhoto receive the member's JID.
		String userJid = msg.getUser();
		String memberName = "";
		String memberPhotoPath = "";
		if (msg.isGroupChat()) {
			userJid = msg.getRoomSenderJid();
			CacheMemberInfo cacheMember = adapter.mCacheMemberInfo.get(userJid);
			// A cache entry counts only if it has a photo path. An entry cached with an empty path
			// falls through to the member query again, so a member without a photo is queried on
			// every bind.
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
		SessionViewHolder holder;
		// A fresh row is inflated and its holder stored as the tag; a recycled convertView reuses
		// that holder. For that reason every view touched below is set on each call, so state left
		// by another message is overwritten.
		if (convertView == null) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(R.layout.chat_list_left_item_image,
					null);
			holder.progress = ((ProgressBar) convertView.findViewById(R.id.progress));
			holder.tvSendTime = ((TextView) convertView.findViewById(R.id.tv_sendtime));
			holder.headIcon = ((CircleView) convertView.findViewById(R.id.user_header));
			holder.tansfPic = ((ImageView) convertView.findViewById(R.id.transf_pic));
			holder.mLayoutTansPic = convertView.findViewById(R.id.pic_show);
			holder.recordReadFlags = (ImageView) convertView.findViewById(R.id.read_flags);
			holder.nameOfGroupMember = (TextView) convertView.findViewById(R.id.name);
			holder.locateInfo = (TextView) convertView.findViewById(R.id.picture_info);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}
		// Both branches set the bubble, so a recycled row always takes the colour of the current
		// message.
		if (msg.isMsgOfBAR()) {
			holder.mLayoutTansPic
					.setBackgroundResource(R.drawable.snim_dialogue_receive_red);
		} else {
			holder.mLayoutTansPic
					.setBackgroundResource(R.drawable.snim_dialogue_receive);
		}
		holder.headIcon.setOnClickListener(new IconListener(
				!msg.isOutgoingMessage(), userJid, memberPhotoPath, activity));
		if(msg.isGroupChat()){
			holder.headIcon.setOnLongClickListener(new IconLongListener(userJid, memberName, msg.isOutgoingMessage(), activity));
		}
		adapter.setmMapViewHolder2MsgId(holder, msg);
		adapter.viewShowTime(position, msg, holder);
		Uri imageUri = null;
		holder.mLayoutTansPic.setVisibility(View.VISIBLE);
		holder.mLayoutTansPic.setOnClickListener(new PictureClickLinstener(msg, holder, activity));
		holder.mLayoutTansPic.setOnLongClickListener(new TvContentListener(msg, activity));
		// The read flag stays visible until the message is read on both sides, as isBothLocalRead
		// reports.
		holder.recordReadFlags
				.setVisibility(!msg.isBothLocalRead() ? View.VISIBLE : View.GONE);
		PicCallBack callBack = null;
		// Order of choice: the cached thumbnail, then the cached attachment, then a download.
		// imageUri stays null whenever nothing can be drawn yet, and the drawing block below is
		// then skipped.
		if (msg.isImageThumbnailCached()) {
			Uri thumbnailUri = msg.getImageThumbnailUri();
			imageUri = thumbnailUri;
			// A cracked thumbnail is replaced by the cached attachment if there is one. Without
			// it, the row shows snim_pic with no spinner while flag is false; when flag is true,
			// the cracked thumbnail itself is drawn.
			if (StaticPhotos.isCrackedPic(thumbnailUri)) {
				imageUri = msg.getAttachmentCachedUri();
				if (imageUri == null) {
					if (!flag) {
						imageUri = null;
						holder.progress.setVisibility(View.GONE);
						holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
					} else {
						imageUri = thumbnailUri;
					}
				}
			}
		} else if (msg.isAttachmentCached()) {
			imageUri = msg.getAttachmentCachedUri();
		} else if (!msg.isAttachmentCached() && !msg.isImageThumbnailCached()
				&& SnApp.getApplication().isLoginOK()) {
			// A callback is created only when there is an activity. With a null activity the
			// download still starts with a null callback, and flag keeps its previous value.
			if (activity != null) {
				callBack = new PicCallBack(activity);
				flag = PicCallBack.isDownload();
			}
			holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
			holder.progress.setVisibility(View.VISIBLE);
			// large attachments only fetch the thumbnail
			if (msg.getAttachmentSize() > 50l * 1024) {
				// The limit is 50 × 1024 = 51,200 bytes. A 60,000-byte image fetches only its
				// thumbnail, while a 40,000-byte image is downloaded in full.
				ImageSendRecv.downloadThumbnailImage(msg, null, null, null,
						callBack);
			} else {
				ImageSendRecv
						.download(msg, null, null, null, callBack);
			}

			// Because imageUri is null, the snim_pic background and the visible progress bar set
			// just above are what the row shows.
			imageUri = null;
		} else {
			// Not logged in and nothing cached: the cracked-picture placeholder is shown.
			imageUri = StaticPhotos.getCrackedPictureUri();
		}

		if (imageUri != null) {
			holder.progress.setVisibility(View.GONE);
			holder.tansfPic.setVisibility(View.VISIBLE);
			holder.tansfPic.setBackgroundDrawable(null);
			// A URI whose file no longer exists falls back to snim_pic. An existing file is drawn
			// from the memory cache, keyed by the URI string, or else scaled by SizeBitmap and
			// added to that cache; if scaling returns null, snim_pic is shown.
			if (new File(imageUri.getPath()).exists()) {
				BitmapDrawable sourceDrawable = SessionTools
						.getBitmapFromMemCache(imageUri.toString());
				if (sourceDrawable != null) {
					holder.tansfPic.setBackgroundDrawable(sourceDrawable);
				} else {
					BitmapDrawable backdrop = SizeBitmap
							.backSizeBitmap(imageUri);
					if (backdrop != null) {
						holder.tansfPic.setBackgroundDrawable(backdrop);
						SessionTools.addBitmapToMemoryCache(
								imageUri.toString(), backdrop);
					} else {
						holder.tansfPic
								.setBackgroundResource(R.drawable.snim_pic);
					}
				}
			} else {
				holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);
			}
			if (LogX.isLoggable()) {
				LogX.d("chatAdapter（uri）", imageUri.toString());
			}
		}
		// The GIF label is hidden for other images, so a recycled row does not keep it.
		holder.locateInfo.setVisibility(msg.isGIF() ? View.VISIBLE : View.GONE);
		if (msg.isGIF()) {
			holder.locateInfo.setText("GIF");
		}
		adapter.viewFriendPhoto(msg, holder, userJid, memberPhotoPath);
		// This check runs last, so when no SD card is mounted the SD icon and the default portrait
		// replace whatever picture and avatar were set above, including the avatar set by
		// viewFriendPhoto.
		if (!FileUtil.isSDCARDMounted()) {
			holder.tansfPic.setBackgroundResource(R.drawable.snim_rescource_ic_sd);
			holder.headIcon.setImageResource(R.drawable.portrait_default);
		}
		return convertView;
	}
}
