/*
 * Shows messages through one shared toast that is reused on each call and cancelled by a delayed
 * task, so new text replaces the current toast rather than queueing.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class CustomerToast {
	private static Handler mHandler = new Handler();
	static Toast mToast;
	
	private static Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};

	public static void showToast(Context mContext, int tipTextResId, int time) {
		String text = mContext.getResources().getString(tipTextResId);
		showToast(mContext, text, time);
	}
	
	public static void showToast(Context mContext, String tipText, int time) {
		// Dropping any pending cancel lets only the latest call's delay, in milliseconds, decide
		// when it closes.
		mHandler.removeCallbacks(dismissTask);
		if (mToast != null) {
			mToast.setText(tipText);
		} else {
			mToast = Toast.makeText(mContext, tipText, Toast.LENGTH_SHORT);	
		}
		mHandler.postDelayed(dismissTask, time);
		mToast.show();
	}

}
