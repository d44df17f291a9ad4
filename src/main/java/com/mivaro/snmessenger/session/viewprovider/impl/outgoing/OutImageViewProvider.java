/*
 * Builds the chat-list row for an outgoing image message. It first works out the group sender's
 * name and photo path, then inflates a new view holder or reuses the one tagged on a recycled row.
 * Next it picks a URI for the picture: a cached thumbnail, a cached attachment path, a
 * broken-picture placeholder, or none while a download is started. For a URI, it loads the bitmap
 * from the session memory cache or decodes it, rotates it by the file's reported degree, and
 * caches fresh decodes. Last it sets the GIF label, failure icon and SD-card placeholder, then
 * hands avatar and status to the adapter.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.picture.browser.BitmapUtil;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.IconListener;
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

public class OutImageViewProvider implements IViewProvider {

	private final String tag = "OutImageViewProvider";

	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater inflater,
							int position, MessageData messageData) {
		SessionViewHolder holder = null;
		String user = messageData.getUser();
		String name = "";
		String memberPhotoPath = "";
		// In group chats the sender is the room member JID. The lookup goes to the adapter cache
		// first, then to getNameOfGroupMember, whose result is cached so later rows skip it, and
		// last to the room sender name on the message. In that last case the photo path stays
		// empty.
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

		// Only a freshly inflated row looks up its views and gets an IconListener. A recycled row
		// takes the holder from its tag, so its icon listener keeps the user and photo path it was
		// built with.
		if (convertView == null) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(R.layout.chat_list_right_item_image,
					null);
			holder.sendFail = (ImageView) convertView
					.findViewById(R.id.send_fail_pic);// 发送失败
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);// 传输的进度封面
			holder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.headIcon = (CircleView) convertView
					.findViewById(R.id.user_header);
			holder.headIcon.setOnClickListener(new IconListener(!messageData.isOutgoingMessage(), user, memberPhotoPath, activity));
			holder.mLayoutTansPic = convertView
					.findViewById(R.id.pic_show);
			holder.tansfPic = (ImageView) convertView
					.findViewById(R.id.transf_pic);
			holder.tvDownloadUploadPercent = (TextView) convertView
					.findViewById(R.id.tv_percent); // 下载进度
			holder.locateInfo = (TextView) convertView.findViewById(R.id.picture_info);
			holder.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
			convertView.setTag(holder);
		} else {
			// 这个是为了把前一个复用的图片背景view，清空。
			holder = (SessionViewHolder) convertView.getTag();
			// A recycled row can still carry the previous message's picture as background, so it
			// is cleared before rebinding.
			if (holder.tansfPic != null)
				holder.tansfPic.setBackgroundDrawable(null);
		}

		if(messageData.isMsgOfBAR()){
			holder.mLayoutTansPic.setBackgroundResource(R.drawable.snim_dialogue_send_red);
		}else{
			holder.mLayoutTansPic.setBackgroundResource(R.drawable.snim_dialogue_send);
		}
		// 获取正在传送的消息的holder
		adapter.setmMapViewHolder2MsgId(holder, messageData);

		adapter.viewShowTime(position, messageData, holder);

		// Both indicators start visible. The progress bar is hidden later once an image URI is
		// known, and the failure icon is hidden for outgoing messages with no cached attachment.
		holder.sendFail.setVisibility(View.VISIBLE);
		holder.progress.setVisibility(View.VISIBLE);// 发送ing

		holder.tansfPic.setVisibility(View.VISIBLE);
		holder.mLayoutTansPic.setVisibility(View.VISIBLE);
		holder.mLayoutTansPic.setVisibility(View.VISIBLE);
		// This placeholder background remains whenever no bitmap gets decoded below.
		holder.tansfPic.setBackgroundResource(R.drawable.snim_pic);

		holder.mLayoutTansPic.setOnClickListener(new PictureClickLinstener(messageData, holder, activity));
		holder.mLayoutTansPic.setOnLongClickListener(new TvContentListener(messageData, activity));

		Uri image = null;
		if (messageData.isImageThumbnailCached()) {
			image = messageData.getImageThumbnailUri();
		} else if (!TextUtils.isEmpty(messageData.getAttachmentCached())) {
			String attachementName = messageData.getAttachmentCached();
			if (StaticPhotos.isSystemAvatar(attachementName)) {
				image = Uri.parse(StaticPhotos.convertSystemAvatar(attachementName));
			} else if (attachementName.startsWith("/")) {
				image = Uri.parse("file://" + attachementName);
			} else if (FileUtil.isDocumentUri(Uri.parse(attachementName))) {
				image = Uri.parse("file://" + FileUtil.getPathFromUri(Uri.parse(attachementName)));
			} else {
				image = Uri.parse(attachementName);
			}
			if(LogX.isLoggable()){
				LogX.d("SessionAdapter.messageData.isAttachmeteCached", image.toString());
			}

		} else if (messageData.isAttachmentCached() || messageData.isImageThumbnailCached()
				|| !SnApp.getApplication().isLoginOK()) {

			// Reached only when no cached attachment string exists. Showing the broken picture
			// here means no download is started while login is not OK or when the attachment is
			// flagged cached without a path.
			image = StaticPhotos.getCrackedPictureUri();

		} else {
			// Leaving image null skips the bitmap section below, so the progress bar stays visible
			// until the download callback acts. The callback is null when there is no activity.
			image = null;
			holder.progress.setVisibility(View.VISIBLE);
			holder.tansfPic.setImageBitmap(null);
			PicCallBack callback = null;
			if (activity != null) {
				callback =new PicCallBack(activity);
			}
			// 大图只下载缩略图
			if(messageData.getAttachmentSize() > 51200L){
				ImageSendRecv.downloadThumbnailImage(messageData, null, null, null,
						callback);
			}else {
				ImageSendRecv.download(messageData, null, null, null,
						callback);
			}
		}
		Matrix matrix = null;
		if (image != null) {
			matrix = new Matrix();
			// The empty-string prefix turns a null path into the text "null" instead of passing
			// null on.
			String path = "" + FileUtil.getPathFromUri(image);
			LogX.d("OutImage", path);
			int degree = BitmapUtil.getRotateDegree(path);
			matrix.postRotate(degree);
			LogX.d("OutImage", "degree=" + degree);

			holder.progress.setVisibility(View.GONE);
			holder.tansfPic.setVisibility(View.VISIBLE);
			holder.tansfPic.setImageBitmap(null);
			// 从内存缓存中获取图片
			BitmapDrawable memDrawable = SessionTools.getBitmapFromMemCache(image.toString());

			if (memDrawable != null) {
				Bitmap temp = memDrawable.getBitmap();
				if (degree != 0) {
					// If createBitmap throws, temp still holds the unrotated bitmap, and that is
					// what gets displayed.
					try {
						temp = Bitmap.createBitmap(memDrawable.getBitmap(), 0,
								0, memDrawable.getBitmap().getWidth(),
								memDrawable.getBitmap().getHeight(), matrix,
								true);
					} catch (Exception e) {
						LogX.e(tag, "" + e.getMessage());
					}
				}

				holder.tansfPic.setImageBitmap(temp);
			} else {
				// On a cache miss the image is decoded here and cached unrotated for later binds.
				// A null result leaves the generic picture background.
				BitmapDrawable drawable = SizeBitmap.backSizeBitmap(image);
				if (drawable != null) {
					Bitmap temp = drawable.getBitmap();
					if (degree != 0) {
						try {
							temp = Bitmap.createBitmap(drawable.getBitmap(), 0,
									0, drawable.getBitmap().getWidth(),
									drawable.getBitmap().getHeight(), matrix,
									true);
						} catch (Exception e) {
							LogX.e(tag, "" + e.getMessage());
						}
					}
					holder.tansfPic.setImageBitmap(temp);
					SessionTools.addBitmapToMemoryCache(image.toString(),
							drawable);
				} else {
					holder.tansfPic
							.setBackgroundResource(R.drawable.snim_pic);
				}

				if(LogX.isLoggable()){
					LogX.d("chatAdapter（uri）", image.toString());
				}

			}
		}

		// The GIF badge reuses the holder's locateInfo field, which this layout binds to
		// picture_info.
		holder.locateInfo.setVisibility(messageData.isGIF() ? View.VISIBLE : View.GONE);
		if (messageData.isGIF()) {
			holder.locateInfo.setText("GIF");
		}
		if (Direction.OUTGOING == messageData.getDirection()
				&& !messageData.isAttachmentCached()) {
			holder.sendFail.setVisibility(View.GONE);
		}
		// When no SD card is mounted, this background overrides whatever was set above.
		if (!FileUtil.isSDCARDMounted()) {
			holder.tansfPic.setBackgroundResource(R.drawable.snim_rescource_ic_sd);
		}
		adapter.viewMyPhotoAndStatus(messageData, holder, activity);
		return convertView;
	}
}
