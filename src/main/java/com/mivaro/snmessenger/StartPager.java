/*
 * Splash screen that shows a start image for at least TIMEOUT_DISPLAY milliseconds and then routes
 * to either the guide pager or the login screen. onCreate records mTime and posts a delayed
 * message to ActivityHandler. When that message arrives, goHome runs directly if enough wall-clock
 * time has passed; otherwise waitToHome sleeps on a background thread for the remainder and then
 * calls goHome. goHome chooses between SnViewPager and LoginActivity from the stored first-start
 * flag and version text, then finishes this activity. If a HomeActivity already exists, onCreate
 * skips the splash and calls goHome at once.
 */
package com.mivaro.snmessenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.tools.GlobalTool;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;
import com.mivaro.snmessenger.util.LogX;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

public class StartPager extends BaseActivity {

	private final String tag = "StartPager";
	private ImageView mStartPage = null;
	private static final long TIMEOUT_DISPLAY = 3000;
	/**
	 * ActivityHandler holds the activity only through a WeakReference, so a message still queued
	 * after the activity is gone does nothing; onDestroy also clears this handler's queue.
	 */
	private final Handler mVersionCheckerHandler = new ActivityHandler(this);
	long mTime;

	static class ActivityHandler extends Handler {
		protected final WeakReference<StartPager> mActivity;

		ActivityHandler(StartPager startPager) {
			mActivity = new WeakReference<StartPager>(startPager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StartPager startPager = mActivity.get();
			if (startPager == null) {
				return;
			}
			// Compares wall-clock time since onCreate with TIMEOUT_DISPLAY; because the message is
			// delayed by TIMEOUT_DISPLAY + 1 ms this usually takes the goHome branch, and
			// waitToHome only runs when the clock reports less elapsed time than that.
			if (System.currentTimeMillis() - startPager.mTime > TIMEOUT_DISPLAY) {
				startPager.mTime = System.currentTimeMillis();
				startPager.goHome();
			} else {
				startPager.waitToHome();
			}
		}
	}

	final void goHome() {
		// On the first run firststart defaults to true and versionCode to an empty string, so the
		// else branch runs and writes both values. Later runs with the same version text go
		// straight to LoginActivity, and a changed version text shows the guide again.
		final SharedPreferences preferences = getSharedPreferences("count", MODE_PRIVATE);
		final boolean firststart = preferences.getBoolean("firststart", true);
		final String code = preferences.getString("versionCode", "");
		final String nowcode = GlobalTool.getVersionText();
		if (!firststart && code.equals(nowcode)) {
			startActivity(new Intent(StartPager.this, LoginActivity.class));
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("firststart", false);
			editor.putString("versionCode", GlobalTool.getVersionText());
			editor.apply();

			// 启动引导页
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), SnViewPager.class);
			startActivity(intent);
		}
		finish();
	}

	private void timeCompare() {

		Time t = new Time();
		t.setToNow(); // 取得系统时间。

		// Time.month counts from 0, so adding 1 gives 1..12; a t.month of 1 becomes 2 and matches
		// the first branch. Outside the listed month/day pairs the layout's own background is left
		// unchanged.
		int month = t.month + 1;
		int date = t.monthDay;

		int hour = t.hour; // 0-23
		int minute = t.minute;
		int second = t.second;

		Log.e(tag, month + "/" + date + "/" + hour + "/" + minute + "/"
				+ second);

		if (month == 2) {
			if (date == 13 || date == 14) {
				mStartPage
						.setBackgroundResource(R.drawable.a_bg_loading_0214_720);
			}
		} else if (month == 10) {
			if (date == 30 || date == 31) {
				mStartPage
						.setBackgroundResource(R.drawable.a_bg_loading_1101_720);
			}
		} else if (month == 11) {
			if (date == 11 || date == 10) {
				mStartPage
						.setBackgroundResource(R.drawable.a_bg_loading_1111_720);
			}
		} else if (month == 12) {
			if (date == 24 || date == 25) {
				mStartPage
						.setBackgroundResource(R.drawable.a_bg_loading_1225_720);
			}
		} else if (month == 1) {
			if (date == 1 || date == 2 || date == 3) {
				mStartPage
						.setBackgroundResource(R.drawable.a_bg_loading_0101_720);
			}
		}
	}

	final void waitToHome() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					// Times the pinyin warm-up with elapsedRealtime and sleeps only for what is
					// left of TIMEOUT_DISPLAY: a 400 ms warm-up leaves 2600 ms to wait, and a
					// warm-up longer than TIMEOUT_DISPLAY skips the sleep.
					final long timenow = SystemClock.elapsedRealtime();
					try {
						HanziToPinyinTool.getPinyinFromHanzi("中");
					} catch (Exception e) {
						// warm-up only; failures are ignored
					}
					final long timeLeft = Math.abs(SystemClock.elapsedRealtime() - timenow);
					final long waittime = TIMEOUT_DISPLAY - timeLeft;
					if (waittime > 0) {
						Thread.sleep(waittime);
					}
					goHome();
				} catch (InterruptedException e) {
					LogX.e("StartPager", e.toString());
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "StartPager.onCreate() enter");
		super.onCreate(savedInstanceState);
		SnApp.getApplication().addActivity(this);
		SysApplication.clearShutdownFlag();
		SNDamenService.onAppStart();

		// This early return happens before setContentView, so mStartPage stays null and no delayed
		// message is posted; onDestroy checks mStartPage for null for that reason.
		if (HomeActivity.getActivity() != null) {
			goHome();
			return;
		}

		SnApp.getScreenSize(this);

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.start_pager);
		mStartPage = (ImageView) findViewById(R.id.snim_start);
		timeCompare();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		mTime = System.currentTimeMillis();
		mVersionCheckerHandler.sendEmptyMessageDelayed(0, TIMEOUT_DISPLAY + 1);
		Log.d(tag, "StartPager.onCreate() leave");
	}

	@Override
	public void onDestroy() {
		SnApp.getApplication().removeActivity(this);
		mVersionCheckerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (mStartPage != null) {
			mStartPage.setBackgroundDrawable(null);
			mStartPage = null;
		}
	}

	@Override
	public void onPause() {
		LogX.d(tag, "StartPager.onPause()");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogX.d(tag, "StartPager.OnResume() enter");
		super.onResume();

		// Posted on the same handler, so removeCallbacksAndMessages(null) in onDestroy also
		// cancels this if the activity is destroyed within 10 ms.
		mVersionCheckerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MessageData.getServerUnreadCount();
			}
		}, 10);
	}
}
