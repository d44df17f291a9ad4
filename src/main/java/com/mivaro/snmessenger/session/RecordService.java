/*
 * Records one microphone clip per start command and reports it by broadcast when the service is
 * torn down. onStartCommand stores the session id, takes a screen-bright wake lock, starts an AMR
 * recording into a file named from the current time, and schedules a clock broadcast 55 seconds
 * later. onDestroy stops the recorder, broadcasts the file name, whole seconds and session id,
 * then releases the wake lock. The recorder, start time, file time and session id are instance
 * state shared between these steps.
 */
package com.mivaro.snmessenger.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.receiver.NetworkStateReceiver;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;

public class RecordService extends Service {

	private static final String TAG = "RecordService";

	private MediaRecorder mediaRecorder = null;
	private int duration;
	private String path;
	private String time;
	private Long startTime;
	private Long endTime;
	private GetRecordTimeAndDirectory recordTimeAndDirectory;
	private String mSessionId;
	/**
	 * Static, so one wake lock is shared by all instances, and powerScreen creates it at most once
	 * until it is released.
	 */
	private static PowerManager.WakeLock mWakeLock = null;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	// 获取录音参数
	private void initSessionID(Intent intent) {
		// A null intent or a missing extra leaves the previously stored session id unchanged.
		if (intent != null) {
			String sessionId = intent
					.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID");
			if (sessionId != null) {
				mSessionId = sessionId;
			}
		}
	}

	private void localStartRecording() {
		// Releases a recorder left by an earlier start, so a second start command replaces the
		// running one without broadcasting its duration.
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		path = Environment.getExternalStorageDirectory() + "/DouYa";
		recordTimeAndDirectory = new GetRecordTimeAndDirectory();
		time = recordTimeAndDirectory.currenttime();
		// If recordDri returns false, no recorder is created, so a later stop finds mediaRecorder
		// null and broadcasts nothing.
		if (!recordTimeAndDirectory.recordDri()) {
			return;
		}

		// The same time string is reported as the file name in the stop broadcast.
		File file = new File(path, time + ".amr");
		LogX.d(TAG, "sendBroadCast" + time + ".amr");

		mediaRecorder = new MediaRecorder();
		try {
			// 设置音频录入源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置音频输出格式
			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			// 设置音频编码格式
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			//// 设置了保存音频文件的路径
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			LogX.d(TAG, "file.getAbsolutePath = "+file.getAbsolutePath());
			
			// Any failure while configuring or preparing releases the recorder and leaves it null,
			// so no alarm is set and a later stop does nothing.
			mediaRecorder.prepare();

		} catch (Exception e) {
			LogX.e(TAG, "Failed to prepare MediaRecorder", e);
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}

		try {
			mediaRecorder.start();
			Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.RECORD_CLOCK");
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", ""
					+ mSessionId);
			
			PendingIntent sender = PendingIntent.getBroadcast(this, 0,
																intent, 0);
			
			// 获取AlarmManager系统服务 
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE); 
			// 55秒之后通知闹钟
			am.set(AlarmManager.RTC, 
					System.currentTimeMillis() + 55000, sender);
			
			// Set only after start() succeeds; elapsedRealtime keeps the duration unaffected by
			// wall-clock changes.
			startTime = SystemClock.elapsedRealtime();
		} catch (RuntimeException e) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}

	}

	private void localStopRecording() {
		if (mediaRecorder != null) {
			try {
				endTime = SystemClock.elapsedRealtime();
				mediaRecorder.stop();
				// The long difference is cast to int, then divided, so the result is truncated:
				// start 10000 and end 42500 give 32500 / 1000 = 32 seconds.
				duration = (int) ( endTime - startTime) / 1000;
				Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.RECORD_TIME");
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.RECORD_DURATION", time + ".amr");
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.DURATION_TIME", duration);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", ""
						+ mSessionId);
				sendBroadcast(intent);
			} catch (Exception e) {
			}
			// Runs whether or not stop() threw, so the recorder is always released and nulled; a
			// throwing stop() only skips the broadcast.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogX.d(TAG, "onBind");
		// Binding only stores the session id and returns null, so recording can start only through
		// onStartCommand.
		initSessionID(intent);
		return null;
	}

	@Override
	public void onCreate() {
		LogX.d(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogX.d(TAG, "onDestroy");
		// Stopping the service is what ends and reports the recording, before the wake lock is
		// dropped.
		localStopRecording();
		powerScreen( false);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogX.d(TAG, "onStartCommand");
		initSessionID(intent);
		// Only the start action records; any other action just updates the session id.
		if (intent != null && TextUtils.equals(intent.getAction(),
								"com.mivaro.saas.snmessenger.intent.action.RECORDER_START")) {
			// The wake lock is taken before recording is attempted and stays held, even if
			// starting fails, until onDestroy.
			powerScreen( true);
			localStartRecording();
		} 
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 唤醒黑屏状态时调用
	 * 
	 * @param time
	 *            点亮屏幕的时间
	 */
	public static void powerOnScreen(long time) {
		NetworkStateReceiver.powerOnScreen(time);
	}
	
	/**
	 * 录音录制过程中保持屏幕唤醒
	 * 
	 * @param on
	 *            是否保持
	 */
	@SuppressWarnings("deprecation")
	public static void powerScreen( boolean on) {
		if (on == true) {
			// The null check means repeated calls with true do not acquire a held lock a second
			// time.
			if (mWakeLock == null) {
				PowerManager powerManager = (PowerManager) SnApp
						.getApplication().getSystemService(Context.POWER_SERVICE);
				mWakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE,
						""+TAG);   // 点亮屏幕

				mWakeLock.acquire();
			}
		} else {
			if (mWakeLock != null) {
				mWakeLock.release();
				// Clearing the field lets the next call with true create a fresh lock.
				mWakeLock = null;
			}
		}
	}
}
