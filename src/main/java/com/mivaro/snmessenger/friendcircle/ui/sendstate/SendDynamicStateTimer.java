/*
 * Limits how often states can be posted, through one shared instance from getInstanceTimer. Each
 * accepted post records its text and photo paths and restarts a java.util.Timer task that fires
 * every 30 seconds. That task posts messages to a Handler, which reopens sending at the first run
 * and keeps the duplicate check on from the first run until the tenth. sendState reads these flags
 * to reject a post, flag it as a repeat or accept it, and callers report success through
 * setPriorStateIsSuccess.
 */
package com.mivaro.snmessenger.friendcircle.ui.sendstate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendDynamicStateTimer {

	/**
	 * Cleared when a post is accepted and set again by the first timer run, 30 s later.
	 */
	private boolean isLegalSend = true;
	private String contentPrior;
	private List<String> priorPhotoPath;

	private boolean priorStaTeIsSuccess = false;

	private boolean isShouleJudgeRepeat = false;
	private Timer timer = new Timer();

	/**
	 * getInstanceTimer must run before startTimer, getPriorContent or the two flag setters,
	 * because they dereference this field.
	 */
	private static SendDynamicStateTimer sendDynamicStateTimer = null;

	public static synchronized SendDynamicStateTimer getInstanceTimer() {

		if (sendDynamicStateTimer == null) {

			sendDynamicStateTimer = new SendDynamicStateTimer();
		}

		return sendDynamicStateTimer;
	}

	/**
	 * Cancels any running task before scheduling a fresh one, so only the latest accepted post
	 * drives the flags; the first delay and the period are both 5 * 1000 * 6 = 30000 ms.
	 */
	public void startTimer() {
		setIsLegalSend(false);
		setIsShouleJudgeRepeat(false);// judging repeated content is off by default

		if (timer != null && task != null) {

			task.cancel();
		}

		sendDynamicStateTimer.task = new StateTask();

		timer.schedule(task, 5 * 1000 * 6, 5 * 1000 * 6);
	}

	/**
	 * Checks whether a state may be sent now.
	 * 
	 * @return 0 if sending too soon, 1 if it repeats the prior state, 2 if it
	 *         can be sent
	 **/
	public int sendState(String editContent, List<String> photosPath) {

		String preContent = getPriorContent();
		List<String> priorPhotoList = getPriorPhotoPaht();

		// The result stays 0 only while the previous post succeeded and less than 30 s have passed
		// since the last acceptance. Otherwise a post is accepted (2) unless the duplicate check
		// is on and matches (1). For example, with empty current and prior text and prior photos
		// [a, b], new photos [a] give 1 because the prior list contains them all, while new photos
		// [a, c] give 2 and become the prior state.
		int status = 0;

		if (isLegalSend == false && getPriorStateIsSuccess()) {

			status = 0;

		} else {

			// Outside the window from 30 s to 300 s after an acceptance, this flag is false and
			// every post not blocked above is accepted.
			if (isShouleJudgeRepeat == true) {

				if (TextUtils.isEmpty(editContent)
						&& TextUtils.isEmpty(preContent)) {

					// An empty new photo list is always contained, so a post with no text and no
					// photos after a text-free post counts as a repeat.
					if (!priorPhotoList.containsAll(photosPath)) {

						status = 2;
						setPriorContent(editContent);
						setPriorPhotoPath(photosPath);
						startTimer();

					} else {
						status = 1;
					}

				} else if (TextUtils.equals(editContent, preContent)
						&& getPriorStateIsSuccess()) {

					// Equal text counts as a repeat only when the previous post was reported
					// successful; otherwise the same text is accepted again.
					status = 1;

				} else {

					status = 2;
					setPriorContent(editContent);
					setPriorPhotoPath(photosPath);
					startTimer();
				}

			} else {

				status = 2;
				setPriorContent(editContent);
				setPriorPhotoPath(photosPath);
				startTimer();
			}
		}

		return status;
	}

	// get last content
	public String getPriorContent() {
		return sendDynamicStateTimer.contentPrior;
	}

	public List<String> getPriorPhotoPaht() {

		return priorPhotoPath;
	}

	public boolean getPriorStateIsSuccess() {
		return priorStaTeIsSuccess;
	}

	public void setIsLegalSend(boolean isLegal) {
		sendDynamicStateTimer.isLegalSend = isLegal;
	}

	// set the repeat send state judge;
	public void setIsShouleJudgeRepeat(boolean judge) {
		sendDynamicStateTimer.isShouleJudgeRepeat = judge;
	}

	public void setPriorContent(String content) {
		this.contentPrior = content;
	}

	public void setPriorPhotoPath(List<String> photoList) {
		this.priorPhotoPath = photoList;
	}

	public void setPriorStateIsSuccess(boolean status) {

		this.priorStaTeIsSuccess = status;

	}

	/**
	 * These values match the codes sendState returns.
	 */
	private static final int FIVE_SECONDS_INTERNAL = 0;
	private static final int LESS_TEN_MINS_SAME_CONTENT = 1;
	private static final int CAN_SEND_STATE = 2;
	StateTask task = null;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the instance, and the flag changes run there rather than on the timer
	 * thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				setIsLegalSend(true);

				break;

			case 2:

				setIsShouleJudgeRepeat(true);

				break;

			case 3:

				setIsShouleJudgeRepeat(false);
				handler.removeCallbacks(task);

				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Run k happens 30·k seconds after scheduling. Run 1 sends 1, which allows posting, and then 2
	 * once the count becomes 1; runs 2 to 9 send 2. From run 10, at 300 s, the count is at least
	 * 10 and every later run sends 3, which turns the duplicate check off.
	 */
	class StateTask extends TimerTask {
		/**
		 * Counts runs of this task; each step is one 30-second period, whatever the name suggests.
		 */
		private int numFiveSecond = 0;

		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			if (numFiveSecond == 0) {
				handler.sendEmptyMessage(1);// 在一个循环中，这个是按照设定的间隔执行的
			}
			numFiveSecond++;

			if (numFiveSecond < 10) {
				handler.sendEmptyMessage(2);
			}

			if (numFiveSecond >= 10) {
				handler.sendEmptyMessage(3);
			}

		}
	}
}
