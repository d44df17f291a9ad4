/*
 * Reacts to taps on a chat message's picture or video first frame. A picture tap opens
 * SessionImageShowActivity, but on a mobile connection with a large attachment it first opens
 * FileDownloadWarningActivity and waits for PictureClickHandler to call startPicViewActivity. A
 * video tap either starts a download, marking the message played and starting a burn-after-reading
 * timer where needed, or plays a cached file through playMedia. The activity is held weakly, and
 * each path does nothing once it is gone.
 */
package com.mivaro.snmessenger.session.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.BurnAfterReadingTimer;
import com.mivaro.snmessenger.session.FileDownloadWarningActivity;
import com.mivaro.snmessenger.session.PicCallBack;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionImageShowActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.videorecord.VideoPlaybackActivity;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.ImageSendRecv;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PictureClickLinstener implements View.OnClickListener {

	private final WeakReference<SessionActivity> mContext;

	private final MessageData msgData;
	private final SessionViewHolder viewHolder;
	private final Handler mHandler;

	public PictureClickLinstener(MessageData data, SessionViewHolder holder,
			SessionActivity activity) {
		// This handler keeps only a weak reference back to this listener; it is handed both to the
		// warning screen and to the download callback.
		mHandler = new PictureClickHandler(this);
		msgData = data;
		viewHolder = holder;
		mContext = new WeakReference<SessionActivity>(activity);
	}

	/**
	 * 跳到视频播放界面
	 */
	public static void playMedia(Activity activity, MessageData videoData) {
		// Expects the attachment to be cached locally; its location is sent both as a file URI and
		// as a plain absolute path.
		final File mediaFile = new File(videoData.getAttachmentCached());

		// new a intent and set data.
		final Intent intent = new Intent(activity,
				VideoPlaybackActivity.class);
		intent.setData(Uri.fromFile(mediaFile));
		intent.putExtra(
				"com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH",
				mediaFile.getAbsolutePath());

		intent.putExtra(
				"com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH",
				videoData.getImageThumbnailCached());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PLAY_ONLY_MODE", true);
		// 向 VideoPlayback 传递媒体时长
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION",
				(long)videoData.getMediaDuration());
		// 向 VideoPlayback 传递是否为阅后即焚消息
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG",
				videoData.isMsgOfBAR());
		// go to Video_Play_Activity
		activity.startActivity(intent);

	}

	/**
	 * start picture show Activity;
	 */
	final void startPicViewActivity() {
		SessionActivity activity = mContext.get();
		if (activity != null) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(activity, SessionImageShowActivity.class);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID",
					msgData.getId());
			intent.putExtra(
					"com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
					msgData.getSessionID());
			intent.putExtra(
					"com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG",
					msgData.isMsgOfBAR());
			activity.startActivity(intent);

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pic_show:// 查看大图
			if (!FileUtil.isSDCARDMounted()) {
				Toast.makeText(SnApp.getAppContext(), "SD卡已拔出，头像，图片，语音等功能暂时不能使用！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			SessionActivity activity = mContext.get();
			if (activity != null) {
				// The size limit is five times ONE_KILO squared: an attachment of exactly that
				// size goes to the warning screen when a mobile connection is reported, and opens
				// directly otherwise.
				if (NetworkTool.checkMobileNetworkConnected()
						&& msgData.getAttachmentSize() >= SessionTools.ONE_KILO
								* SessionTools.ONE_KILO * 5) {
					Intent intent = new Intent();
					intent.setClass(activity, FileDownloadWarningActivity.class);
					activity.startActivity(intent);
					// The handler is registered right after the launch call, before the new screen
					// can run; the viewer is then opened by PictureClickHandler on message 11, not
					// by this method.
					FileDownloadWarningActivity.setHandler(mHandler);
					break;
				}
				startPicViewActivity();
			}
			break;
		case R.id.fir_frame_image:{
			SessionActivity activity1 = mContext.get();
			if (activity1 != null) {
				if (!FileUtil.isSDCARDMounted()) {
					Toast.makeText(SnApp.getAppContext(), "SD卡已拔出，头像，图片，语音等功能暂时不能使用！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Downloads only when the file is not cached and no transfer is pending; a second
				// tap during a download fails both conditions and does nothing.
				if (!msgData.isAttachmentCached()
						&& msgData.getDeliveryStatus() != MessageData.DeliveryStatus.PENDING) {
					// 下载多媒体文件
					if(!msgData.getIsPlayed()){
						msgData.setIsPlayed(true);
						// 更新 db
						MessageData.update(msgData);
						// 如果点击的是对方发的阅后即焚类型消息，此时启动计时器
						if(!msgData.isOutgoingMessage()
								&&!msgData.isMsgHidden()
								&&msgData.isMsgOfBAR()
								&&! msgData.isBurnTimerStart()
								){
							long mediaDuration = msgData.getMediaDuration();
							// The timer length is the media duration times 1000 plus 30000; a
							// duration of 12 gives 12000 + 30000 = 42000.
							long delayDuration=mediaDuration*1000
									+ 30000L;
							List<MessageData> arrayList = new ArrayList<MessageData>();
							arrayList.add(msgData);
							BurnAfterReadingTimer
									.startTimerAndUpdateDB(delayDuration,arrayList);
							LogX.d("BAR","---begin timer---");
						}
						activity1.mChatAdpater.notifyDataSetChanged();
					}
					// Setting PENDING before the download starts is what keeps the branch above
					// from starting a second download.
					msgData.setDeliveryStatus(MessageData.DeliveryStatus.PENDING);
					viewHolder.progress2.setVisibility(View.VISIBLE);
					viewHolder.tvDownloadUploadPercent.setVisibility(View.VISIBLE);
					if(viewHolder.progressLayout!=null){
						viewHolder.progressLayout.setVisibility(View.VISIBLE);
					}
					if(viewHolder.cancelButton!=null){
						viewHolder.cancelButton.setVisibility(View.GONE);
					}
					// The download reports through a PicCallBack built with the activity and this
					// listener's handler.
					ImageSendRecv.download(msgData, null, null, viewHolder,
							new PicCallBack(activity1, mHandler));
				} else if (msgData.isAttachmentCached()) {
					if(!msgData.getIsPlayed()){
						msgData.setIsPlayed(true);
						// 更新 db
						MessageData.update(msgData);
						activity1.mChatAdpater.notifyDataSetChanged();
					}
					// A cached video is marked played without starting a burn timer in this
					// branch, then handed to playMedia.
					playMedia(activity1,msgData);
				}
			}
		}
			break;
		default:
			break;
		}

	}

}
