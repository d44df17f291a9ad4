/*
 * Deletes or hides one session off the UI thread behind a progress dialog. In the background it
 * either removes the session's messages together with the server history or only hides the
 * session, then moves that session's pending count-down messages out of the shared list in SnApp.
 * Afterwards it refreshes the adapter and posts a recheck to the activity's refreshHandler, which
 * drops the row only if the session is gone.
 */
package com.mivaro.snmessenger.session;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class DeleteSessionTask extends AsyncTask<String, String, Boolean> {
	/**
	 * When true, deleteAllBySessionID is called with server history. When false, the session is
	 * only hidden in the local database.
	 */
	private final boolean deleteServerHistory;
	private ProgressDialog dialog;
	/**
	 * Set from the first execute argument in the background and read again when the recheck
	 * message is built.
	 */
	private String sessionId;
	private final WeakReference<SessionListActivity> mActivity;
	DeleteSessionTask(SessionListActivity activity, boolean deleteServerHistory) {
		mActivity = new WeakReference<SessionListActivity>(activity);
		this.deleteServerHistory = deleteServerHistory;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		sessionId = params[0];

		if (deleteServerHistory) {
			MessageData.deleteAllBySessionID(sessionId, deleteServerHistory);
		} else {
			MessageData.hideSessionFromDB(sessionId);
		}
		//倒计时聊天信息处理
		List<MessageData> burnedList = new ArrayList<MessageData>();
		// The pending count-down messages of this session are marked burned on the server and
		// removed from the shared list while its lock is held.
		synchronized (SnApp.sCuntDownMsgDataList) {
			List<MessageData> sCuntDownMsgDataList = SnApp.sCuntDownMsgDataList;
			for (MessageData data : sCuntDownMsgDataList) {
				LogX.d("CuntDownMsgDataList", "ClearTask--" + data.getId());
				if (TextUtils.equals(data.getSessionID(), sessionId)) {
					burnedList.add(data);
				}
			}
			// When no message matches, both the shared list and the server are left untouched.
			if (burnedList.size() != 0) {
				MessageData.setServerBurned(burnedList, true);
				SnApp.sCuntDownMsgDataList.removeAll(burnedList);
 			
				for (MessageData data : SnApp.sCuntDownMsgDataList) {
					LogX.d("CuntDownMsgDataList", "ClearTask finish--" + data.getId());
				}
			}
		}
		
		return Boolean.TRUE;
	}

	@Override
	protected void onPreExecute() {
		// Passes whatever the weak reference holds at the moment the task starts.
		dialog = IMProgressDialog.show(mActivity.get(), null, "请稍候...", Gravity.CENTER);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;

		SessionListActivity activity = mActivity.get();
		if(activity == null) {
			return;
		}
		activity.listItemAdapter.notifyDataSetChanged();
		// The row is not removed here. Message 1202 carries the session id, and after 3000 ms
		// ActivityHandler removes the row only if the session no longer exists.
		final Message msg = activity.refreshHandler.obtainMessage(1202);
		msg.obj = sessionId;
		activity.refreshHandler.sendMessageDelayed(msg, 3000);
		super.onPostExecute(result);
	}

}
