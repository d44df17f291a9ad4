/*
 * Clears every chat session in the background behind a progress dialog, then shows a short success
 * toast. Each session is either deleted together with its server copy or only hidden locally, as
 * chosen at construction. When at least one session exists, it also marks every message in the
 * shared countdown list as server-burned and removes them from that list.
 */
package com.mivaro.snmessenger.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ClearTask extends AsyncTask<String, String, Boolean> {

	private ProgressDialog dialog;
	/**
	 * Only a weak reference is kept, so that a running task does not hold on to a finished
	 * activity. If the activity is gone, no dialog is shown.
	 */
	private final WeakReference<Context> mWRContext;

	private final boolean deleteServerToo;

	public ClearTask(Context context,boolean deleteServerToo) {
		mWRContext = new WeakReference<Context>(context);
		this.deleteServerToo = deleteServerToo;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		List<MessageData> messageDatas = MessageData.getSessionList();
		// With a null or empty session list nothing is done at all, and the countdown list is left
		// untouched.
		if (messageDatas != null && !messageDatas.isEmpty()) {
			for (MessageData messageData : messageDatas) {
				// delete the messages, or only hide the session locally
				if (deleteServerToo) {
					MessageData.deleteAllBySessionID(messageData.getSessionID(),
							deleteServerToo);
				} else {
					MessageData
							.hideSessionFromDB(messageData.getSessionID());
				}
			}
			List<MessageData> CuntDownMsgDataTempList = new ArrayList<MessageData>();
			// The shared countdown list is locked for the whole log-mark-remove sequence, so other
			// code that also locks it never sees it half processed.
			synchronized (SnApp.sCuntDownMsgDataList) {
				List<MessageData> CuntDownMsgDataList = SnApp.sCuntDownMsgDataList;
				for (MessageData md : CuntDownMsgDataList) {
					LogX.d("CuntDownMsgDataList", "ClearTask--" + md.getId());
				}
				if (CuntDownMsgDataList.size() != 0) {
					MessageData.setServerBurned(CuntDownMsgDataList, true);
					SnApp.sCuntDownMsgDataList
							.removeAll(CuntDownMsgDataList);
					for (MessageData md : SnApp.sCuntDownMsgDataList) {
						LogX.d("CuntDownMsgDataList",
								"ClearTask finish--" + md.getId());
					}
				}
			}
		}

		// The result is always true, so onPostExecute shows the success toast without checking it.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog may be null if the context was already gone in onPreExecute.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		Toast.makeText(SnApp.getAppContext(), "清除成功", Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}

	protected void onPreExecute() {

		if (mWRContext.get() != null) {
			dialog = IMProgressDialog.show(mWRContext.get(), null,
					R.string.deleting_waiting, Gravity.CENTER);
		}

		super.onPreExecute();
	}

}
