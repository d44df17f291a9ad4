/*
 * Runs one nearby-people load for NearFrdsActivity. On the UI thread it shows a cancellable dialog
 * and starts locating. On a worker thread it fills the list, and back on the UI thread it shows
 * the list and closes the dialog.
 */
package com.mivaro.snmessenger.friends;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

class NearTask extends AsyncTask<String, String, Boolean> {
	private final int mtype;
	private ProgressDialog dialog;
	final NearFrdsActivity activity;

	public NearTask(NearFrdsActivity loginActivity, int type) {
		activity = loginActivity;
		this.mtype = type;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try{
			// Waits five seconds before loading, and any exception is only logged.
			Thread.sleep(5000);
			activity.loadNearFriends();
		}catch(Exception e){
			LogX.e("NearFrdsActivity", "" +e.toString());
		}
		// The result is always false, and onPostExecute does not read it.
		return false;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		activity.showNearFriends();
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
		super.onPostExecute(success);
	}

	@Override
	protected void onPreExecute() {
		// Hides an earlier failure message, then shows the dialog and starts locating before the
		// background work begins.
		activity.faillayout.setVisibility(View.INVISIBLE);
		dialog = IMProgressDialog.show(activity, new ActivityHandler(activity, this),
				"\u6b63\u5728\u5b9a\u4f4d\u4f60\u7684\u4f4d\u7f6e", Gravity.CENTER);
		activity.startLocating(mtype);
		super.onPreExecute();
	}

}
