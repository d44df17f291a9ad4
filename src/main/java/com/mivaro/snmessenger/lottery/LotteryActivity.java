/*
 * Runs the shake-to-draw lottery screen. A LotteryShakeListener reports shakes. On a fast shake
 * the activity vibrates, starts the decorative animations and asks the XMPP connection for a
 * lottery result; 100 ms later it configures CustView and starts a RefreshHandler loop. Each tick
 * advances CustView's clock, moves every item by y = ½·a·t² and redraws. Once the last item has
 * had its full fall time, the loop stops and WindowActivity starts with the result. The pre-draw
 * listener feeds view size and acceleration into CustView, so both the item layout and the motion
 * depend on a layout pass having happened.
 */
package com.mivaro.snmessenger.lottery;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.lottery.LotteryShakeListener.OnShakeListener;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

public class LotteryActivity extends BaseActivity implements
		SensorEventListener, OnShakeListener {
	private final String tag = "LotteryActivity";

	CustView custView;
	private ImageView heading;
	private ImageView hand;
	private ImageView cloud;
	private RelativeLayout rocketFire;
	private ImageView moon;
	private ImageView line1;
	private ImageView line2;
	private ImageView fire;

	private Animation shakeAnim;
	private Animation headAnim;
	private Animation alphaAnim;
	private Animation cloudAnim;
	private Animation rocketAnim;
	private Animation moonAnim;
	private Animation lineAnim1;
	private Animation lineAnim2;
	private Animation fireAnim;
	private LotteryShakeListener mShakeListener = null;
	private final MediaPlayer mediaPlay = new MediaPlayer();
	private final MediaPlayer mediaPlay1 = new MediaPlayer();
	private Vibrator mVibrator;

	/**
	 * Drives the frame loop; each refresh re-arms it through sleep.
	 */
	final RefreshHandler mRedrawHandler = new RefreshHandler(this);
	/**
	 * Carries the delayed preset posts, so onBackPressed can remove them from this same handler.
	 */
	private final Handler mAnimHandler = new Handler();

	/**
	 * Seconds since an item's beginTime, reused as scratch inside refresh.
	 */
	private float shijiancha;

	/**
	 * Set in startAnim before the show starts and handed to WindowActivity when it ends.
	 */
	private int result;

	/**
	 * Holds the activity weakly, so a queued frame does nothing once the activity has been
	 * collected.
	 */
	static class RefreshHandler extends Handler {
		protected final WeakReference<LotteryActivity> mActivity;

		RefreshHandler(LotteryActivity activity) {
			mActivity = new WeakReference<LotteryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LotteryActivity activity = mActivity.get();
			if (activity != null) {
				activity.refresh();
			}
		}

		public void sleep(long delayMillis) {
			// Removing the pending what-0 message first leaves at most one frame queued from here,
			// so repeated calls don't stack up ticks.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Slow preset: 30 items, 1.5 s fall, 0 to 2 items per batch every 0.3 s.
	 */
	private final Runnable run = new Runnable() {
		public void run() {
			custView.timeNow = 0;
			custView.setAppleCount(30);
			custView.setDowntime(1.5f);
			custView.setApplesMostEverytime(3);
			custView.setTimeEvery(0.3f);
			// Runs after the setters because it sizes its arrays from appleCount; timeNow is reset
			// so start times count from zero.
			custView.initApples();
			playMusic();
			mRedrawHandler.sleep(80);
		}
	};
	/**
	 * Fast preset: 40 items, 0.9 s fall, 0 to 4 items per batch every 0.05 s, first frame after
	 * 100 ms.
	 */
	private final Runnable runFast = new Runnable() {
		public void run() {
			custView.timeNow = 0;
			custView.setAppleCount(40);
			custView.setDowntime(0.9f);
			custView.setApplesMostEverytime(5);
			custView.setTimeEvery(0.05f);
			custView.initApples();
			playMusic();
			mRedrawHandler.sleep(100);
		}  
	};
	private final Runnable runVeryFast = new Runnable() {
		public void run() {
			custView.timeNow = 0;
			custView.setAppleCount(80);
			custView.setDowntime(1f);
			custView.setApplesMostEverytime(5);
			custView.setTimeEvery(0.05f);
			custView.initApples();
			playMusic();
			mRedrawHandler.sleep(80);
		}
	};

	/**
	 * One frame. The clock moves by one timeEvery per tick rather than by real time, so with
	 * runFast every 80 ms tick counts as 0.05 s.
	 */
	final void refresh() {
		mShakeListener.stop();

		custView.timeNow += custView.getTimeEvery();

		// Batch numbers only grow along the array, so the last item starts latest and its end
		// marks the end of the whole shower; e.g. if its batch is 15 with runFast, it starts at
		// 0.75 and the show ends once timeNow reaches 1.65, about 33 ticks.
		shijiancha = custView.timeNow
				- custView.apples[custView.apples.length - 1].beginTime;
		if (shijiancha >= custView.downtime) {
			// Puts that item at the view height, where onDraw no longer paints it.
			custView.apples[custView.apples.length - 4].y = custView.height;
			custView.invalidate();
			stopMusic();
			
			// The result goes under the extra key that WindowActivity reads, and no further tick
			// is scheduled, so the loop ends here.
			Intent it = new Intent();
			it.putExtra("com.mivaro.saas.snmessenger.intent.extra.RESULT", result);
			it.setClass(LotteryActivity.this, WindowActivity.class);
			startActivity(it);
			return;
		}
		for (int i = custView.apples.length - 1; i >= 0; i--) {
			shijiancha = custView.timeNow - custView.apples[i].beginTime;
			// isEnd only ever flips from false to true.
			if (shijiancha >= custView.downtime && !custView.apples[i].isEnd) {
				custView.apples[i].isEnd = true;
			}
			if (shijiancha >= 0) {
				// Free fall from rest, y = ½·a·t². Because jasudu = 2·height / downtime², y
				// reaches height exactly at t = downtime; e.g. height 800 and downtime 0.9 give a
				// ≈ 1975 px/s², and at t = 0.45 y is 200.
				custView.apples[i].y = shijiancha * shijiancha * 0.5f * custView.jasudu;
			} else {
				// Items not yet due stay at 0, which onDraw skips.
				custView.apples[i].y = 0;
			}
		}
		custView.invalidate();
		mRedrawHandler.sleep(80);

	}

	private void startVibrato() { // 定义震动
		// With repeat -1 the pattern plays once: wait 400 ms, buzz 100 ms, wait 400 ms, buzz 100
		// ms.
		mVibrator.vibrate(new long[] { 400, 100, 400, 100 }, -1);
	}

	/**
	 * Stops every decorative animation and fades the hand with alphaAnim; onResume calls it on
	 * each return to the screen.
	 */
	public void cancelAnim() {
		if (shakeAnim != null) {
			shakeAnim.cancel();
		}

		hand.startAnimation(alphaAnim);
		if (headAnim != null) {
			headAnim.cancel();
		}
		if (cloudAnim != null) {
			cloudAnim.cancel();
		}

		if (moonAnim != null) {
			moonAnim.cancel();
		}
		if (rocketAnim != null) {
			rocketAnim.cancel();
		}

		if (lineAnim1 != null) {
			lineAnim1.cancel();
		}
		if (lineAnim2 != null) {
			lineAnim2.cancel();
		}
		if (fireAnim != null) {
			fireAnim.cancel();
		}

	}

	@Override
	public void finish() {
		LogX.d(tag, System.currentTimeMillis());
		super.finish();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onBackPressed() {
		// Removes any preset not yet run, so it can't start items and sound after finish.
		mAnimHandler.removeCallbacks(run);
		mAnimHandler.removeCallbacks(runFast);
		mAnimHandler.removeCallbacks(runVeryFast);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lottery_main);

		init();

		mShakeListener = new LotteryShakeListener(this);
		mShakeListener.setOnShakeListener(this);

		// Runs before each draw pass, so size and jasudu are recomputed from the current downtime;
		// jasudu is chosen so that an item covers the full height in exactly downtime seconds, and
		// returning true lets the draw go ahead.
		rocketFire.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						custView.height = custView.getHeight();
						custView.width = custView.getWidth();
						custView.jasudu = (2 * custView.height)
								/ (custView.downtime * custView.downtime);
						return true;
					}
				});

	}

	@Override
	protected void onDestroy() {
		LogX.d(tag, System.currentTimeMillis());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	protected void onPause() {
		// Stops the sensor and sound while the screen is hidden; onResume registers the sensor
		// again.
		mShakeListener.stop();
		stopMusic();
		super.onPause();
	}

	@Override
	protected void onResume() {
		cancelAnim();
		custView.invalidate();
		if (mShakeListener != null) {
			// Stopping first leaves a single registration, however often the screen resumes.
			mShakeListener.stop();
			mShakeListener.start(this);
		}
		super.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent arg0) {

	}

	

	@Override
	public void onShake() {
	}

	@Override
	public void onShakeFast() {
		// Stopping the listener first keeps more fast shakes from restarting the show; refresh
		// also stops it on each tick.
		mShakeListener.stop();
		startAnim();
		// Posting on mAnimHandler lets onBackPressed cancel the preset before it runs.
		mAnimHandler.postDelayed(runFast, 100);
	}

	@Override
	public void onShakeVeryFast() {
	}

	@Override
	protected void onStop() {
		mShakeListener.stop();
		stopMusic();
		super.onStop();
	}

	/**
	 * Both players are reset first because setDataSource is only allowed in the idle state. Each
	 * call reloads the two raw resources by id and starts them together; any failure is logged and
	 * the show goes on without sound.
	 */
	public void playMusic() {
		try {
			mediaPlay.reset();
			mediaPlay1.reset();
			mediaPlay.setDataSource(this, Uri.parse("android.resource://"
					+ getPackageName() + "/raw/" + R.raw.shake));
			mediaPlay1.setDataSource(this, Uri.parse("android.resource://"
					+ getPackageName() + "/raw/" + R.raw.rocket_start));
			mediaPlay.prepare();
			mediaPlay1.prepare();
			mediaPlay.start();
			mediaPlay1.start();

		} catch (Exception e) {
			LogX.e("播放音乐异常:", e.getMessage());
		}
	}

	/**
	 * Fetches the result here, before runFast runs, so it is set by the time refresh hands it to
	 * WindowActivity.
	 */
	public void startAnim() {
		startVibrato();
		hand.startAnimation(shakeAnim);
		heading.startAnimation(headAnim);
		cloud.startAnimation(cloudAnim);
		rocketFire.startAnimation(rocketAnim);
		fire.startAnimation(fireAnim);
		moon.startAnimation(moonAnim);
		line1.startAnimation(lineAnim1);
		line2.startAnimation(lineAnim2);
		// When the call throws, result is 503, as when the engine is offline or gets no reply. -1
		// marks a user who is not logged in.
		if(SnApp.getApplication().isLoginOK()){
			 try {
				connection = SnApp.getApplication()
						.getXmppConnection();
				result = connection.sendLottery2014();
			} catch (Exception e) {
				LogX.e("LotteryActivity", e.toString());
				result = 503;
			}
		}else{
			result = -1;
		}
	}
	
	private IXmppConnectionWrapper connection;

	/**
	 * mediaPlay is stopped only when both players are playing, mediaPlay1 is stopped in every
	 * case, and any exception is logged.
	 */
	public void stopMusic() {
		try {
			if (mediaPlay.isPlaying()&&mediaPlay1.isPlaying()) {
				mediaPlay.stop();
			}
			mediaPlay1.stop();
		} catch (Exception e) {
			LogX.e("停止播放音乐异常:", e.getMessage());
		}
	}

	/**
	 * Must run after setContentView, since every lookup is by id in that layout; the animations
	 * are loaded once and reused on each shake.
	 */
	private void init() {
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		
		custView = (CustView) findViewById(R.id.cv);
		
		heading = (ImageView) findViewById(R.id.heading);
		hand = (ImageView) findViewById(R.id.hand);
		cloud = (ImageView) findViewById(R.id.cloud);
		rocketFire = (RelativeLayout) findViewById(R.id.rocket_fire);

		moon = (ImageView) findViewById(R.id.moon);
		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);
		fire = (ImageView) findViewById(R.id.fire);

		shakeAnim = AnimationUtils.loadAnimation(this,
				R.anim.lottery_shake_anim);
		alphaAnim = AnimationUtils
				.loadAnimation(this, R.anim.lottery_alpha);
		headAnim = AnimationUtils.loadAnimation(this, R.anim.up_translater);
		cloudAnim = AnimationUtils
				.loadAnimation(this, R.anim.down_translater);
		rocketAnim =AnimationUtils.loadAnimation(this,
				R.anim.rocket_translater);
		moonAnim = AnimationUtils.loadAnimation(this,
				R.anim.moon_translater);
		lineAnim1 = AnimationUtils.loadAnimation( this,
				R.anim.slide_bottom_out);
		lineAnim2 = AnimationUtils.loadAnimation( this,
				R.anim.slide_bottom_out2);
		fireAnim = AnimationUtils.loadAnimation( this,
				R.anim.rocket_fire_scale);

	}

}
