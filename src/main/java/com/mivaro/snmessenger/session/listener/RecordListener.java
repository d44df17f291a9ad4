/*
 * Plays a voice message when its bubble is tapped and animates the bubble's speaker icon while it
 * plays. The player, the running animation and the animated icon are static, so all listeners in
 * the chat share one of each. SessionTools.activedPosition records which list position is playing,
 * with -1 meaning none. Tapping the playing position stops it, and tapping another position stops
 * the old animation and starts the new clip. stopMediaPlayer and releaseMediaPlayer release the
 * shared player from outside, one second later.
 */
package com.mivaro.snmessenger.session.listener;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.BurnAfterReadingTimer;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordListener implements View.OnClickListener {

	private static final String TAG = "RecordListener";
	/**
	 * Shared by every instance, so starting one clip replaces whatever another listener was
	 * playing.
	 */
	static MediaPlayer mMediaPlayer = new MediaPlayer();
	private final MessageData msgData;
	private final int position;
	static AnimationDrawable anim;
	static ImageView image;
	private final WeakReference<SessionActivity> mContext;

	public RecordListener(MessageData data, int pisition, SessionActivity activity) {
		msgData = data;
		position = pisition;
		mContext=new WeakReference<SessionActivity>(activity);
	}

	/**
	 * Releases the previous shared player before creating a new one, so only one clip plays at a
	 * time.
	 */
	private void palyRecord(Uri uri) {
		SessionActivity activity = mContext.get();
		if (activity != null) {
			try {// create后就是可以play状态
				LogX.d(TAG, "播放开始 - Reset ~~~~~");
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
				mMediaPlayer = MediaPlayer.create(activity, uri);
			} catch (IllegalStateException e) {
				mMediaPlayer.release();
				LogX.d(TAG, "播放异常 - Release ~~~~~");
			}
			mMediaPlayer.start();
			LogX.d(TAG, "播放开始 - Start ~~~~~");
		}
	}

	/*
	 * 退出时释放播放器
	 */
	public static void releaseMediaPlayer() {
		// Copies the player into a final local, so the delayed task releases that instance even if
		// the field is replaced during the one-second wait.
		if (mMediaPlayer != null) {// 退出的最后一步释放
			final MediaPlayer released = mMediaPlayer;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					released.release();
					LogX.d(TAG, "退出的 - Release2 ~~~~~");
				}
			}, 1000);
		}
	}
	
	/**
	 * 退出时延迟1秒释放播放器，并重置动画
	 */
	public static void stopMediaPlayer() {
		// Unlike releaseMediaPlayer, this also stops the animation, clears the active position and
		// restores the idle icon.
		if (mMediaPlayer != null) {
			final MediaPlayer stopped = mMediaPlayer;
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopped.release();
						LogX.d(TAG, "退出的 - Release ~~~~~");
					}
				}, 1000);
			} catch (Exception e) {
				if(LogX.isLoggable()){
					LogX.e(TAG,""+e.toString());
				}
			}
		}
		
		if (anim != null) {// 退出时，重置动画
			anim.stop();
			anim = null;
			SessionTools.activedPosition = -1;// 重置activedPosition
			LogX.d(TAG, "退出的- anim.stop() ~~~~~");
		}
		
		if (image != null) {// 退出时，重置动画
			image.setBackgroundResource(R.drawable.snim_play_sound_normal);
			LogX.d(TAG, "退出的- image ~~~~~");
		}
	}
	
	@Override
	public void onClick(View view) {
		SessionActivity activity = mContext.get();
		if (activity != null) {
			image = new ImageView(activity);
			if (!FileUtil.isSDCARDMounted()) {
				Toast.makeText(SnApp.getAppContext(), "SD卡已拔出，头像，图片，语音等功能暂时不能使用！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// On a message's first play it is marked played in memory and in the database. For an
			// unhidden incoming burn-after-reading message whose timer has not started, a timer of
			// duration × 1000 + 30000 begins; for example, a duration of 5 gives 35000.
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
					long delayDuration=mediaDuration*1000
							+ 30000L;
					List<MessageData> arrayList = new ArrayList<MessageData>();
					arrayList.add(msgData);
					BurnAfterReadingTimer
							.startTimerAndUpdateDB(delayDuration,arrayList);
					LogX.d("BAR","---begin timer---");
				}
				activity.mChatAdpater.notifyDataSetChanged();
			}
			
			// Tapping the position that is already playing acts as stop: the player is released
			// after one second and the animation is reset.
			if (position == SessionTools.activedPosition) {
				LogX.d(TAG, "播放前位置判断 -position-activedPosition~~~~~"+position+SessionTools.activedPosition);
				final MediaPlayer stopped = mMediaPlayer;
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stopped.release();
						}
					}, 1000);
					LogX.d(TAG, "播放前位置判断 - Over ~~~~~");
				} catch (Exception e) {
					LogX.e(TAG,""+e.toString());
				}
				
				if (anim != null) {// 播放完毕，重置动画
					anim.stop();
					anim = null;
					SessionTools.activedPosition = -1;// 重置activedPosition
					LogX.d(TAG, "播放前位置判断 -position-activedPosition~~~~~"+position+SessionTools.activedPosition);
					LogX.d(TAG, "播放前位置判断  - anim.stop() ~~~~~");
				}
				image.setBackgroundResource(R.drawable.snim_play_sound_normal);
			} else {
				if (anim != null) {//重置没点击但在播放的item动画 
					anim.stop();
					anim = null;
					LogX.d(TAG, "播放前动画不空 - anim.stop() ~~~~~");
					image.setBackgroundResource(R.drawable.snim_play_sound_normal);
				}
				//准备播放
				image = (ImageView) view.findViewById(R.id.record_pic);
				//这里将msgData 作为标志 传入 播放图片的的tag
				image.setTag(msgData);
				// The animated drawable replaces the static icon and is read back into the shared
				// field, so any listener can stop it later.
				image.setBackgroundResource(R.anim.listen_voice_resource);
				anim = (AnimationDrawable) image.getBackground();
				anim.start();
				LogX.d(TAG, "播放前动画开始 - anim.start() ~~~~~");
				
				// Set before playback, so the next tap on this same item takes the stop branch
				// above.
				SessionTools.activedPosition = position;
				LogX.d(TAG, "播放前动画开始 -position-activedPosition~~~~~"+position+SessionTools.activedPosition);
				// A null URI means there is no cached file; the else branch resets state and shows
				// the bad-file toast.
				Uri uri = msgData.getAttachmentCachedUri();
				if (uri != null) {
					LogX.d(TAG, uri.toString());
					LogX.d(TAG, uri.getPath());
					try {
						palyRecord(uri);
						// The listener is attached to the player palyRecord just created. When the
						// clip ends, it releases that player after one second and resets the
						// animation, the active position and the icon.
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								LogX.d(TAG, "播放结束 - Over1 ~~~~~");
								final MediaPlayer finished = arg0;
								try {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											finished.release();
											LogX.d(TAG, "播放结束  - Relase~~~~~");
										}
									}, 1000);
								} catch (Exception e) {
									LogX.e(TAG,""+e.toString());
								}
								if (anim != null) {// 播放完毕，重置动画
									anim.stop();
									anim = null;
									SessionTools.activedPosition = -1;// 重置activedPosition
									LogX.d(TAG, "播放结束 - anim.stop() ~~~~~");
								}
								
								if (image != null) {// 播放完毕，重置动画
									image.setBackgroundResource(R.drawable.snim_play_sound_normal);
									LogX.d(TAG, "播放结束 - image ~~~~~");
								}
							}
						});
					}catch (Exception e) {
						// Any exception while starting playback resets the animation and the
						// active position, then shows the bad-file toast.
						LogX.e(TAG, ""+e.getMessage());
						if (anim != null) {// 播放出现异常，重置动画
							anim.stop();
							anim = null;
							SessionTools.activedPosition = -1;// 重置activedPosition
							LogX.d(TAG, "播放前异常 - anim.stop() ~~~~~");
						}
						Toast.makeText(SnApp.getAppContext(),
								R.string.bad_audio_file_or_missing, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (anim != null) {
						anim.stop();
						anim = null;
					}
					// This path resets the active position even when no animation was running,
					// unlike the other reset paths.
					SessionTools.activedPosition = -1;// 重置activedPosition
					image.setBackgroundResource(R.drawable.snim_play_sound_normal);
					Toast.makeText(SnApp.getAppContext(),
							R.string.bad_audio_file_or_missing, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
