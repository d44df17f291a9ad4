/*
 * Looks up the colleague's details by the activity's jid on a background thread. When the lookup
 * returns an EmployeeData, it posts that object with what 5 to the given handler, which is
 * ColleagueInfoHandler.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.obj.EmployeeData;

class SearchColleagueThread extends Thread {

	final SameFrdInforActivity activity;
	private EmployeeData result = null;
	private Message msg;
	private final Handler mHandler;

	SearchColleagueThread(SameFrdInforActivity activity, Handler handler) {
		this.activity = activity;
		mHandler = handler;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// An empty or null jid means no lookup is made and no message is sent.
		if (!TextUtils.isEmpty(activity.fridJid)) {
			try {
				result = GetVCard.getUserDetail(activity.fridJid);
			} catch (Exception e) {
			}
			if (result != null) {
				msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	}

}
