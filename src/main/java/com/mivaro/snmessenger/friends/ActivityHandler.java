/*
 * Routes messages from the progress dialog to the activity and task that showed it. It holds both
 * only through weak references, so a pending message does not keep them alive, and it drops the
 * message if either has been collected.
 */
package com.mivaro.snmessenger.friends;

import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {

	protected final WeakReference<NearFrdsActivity> mActivity;
	protected final WeakReference<NearTask> mTask;

	ActivityHandler(final NearFrdsActivity activity, final NearTask task) {
		mActivity = new WeakReference<NearFrdsActivity>(activity);
		mTask = new WeakReference<NearTask>(task);
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		final NearFrdsActivity activity = mActivity.get();
		if (activity != null) {
			final NearTask task = mTask.get();
			if (task != null) {
				switch (msg.what) {
				// back key pressed on the progress dialog
				case IMProgressDialog.PROGRESS_DLG_CANCLED:
					// Runs the task's cancel hook directly, then the activity's back action.
					task.onCancelled();
					activity.onBackPressed();
					break;
				}
			}
		}
	}
}
