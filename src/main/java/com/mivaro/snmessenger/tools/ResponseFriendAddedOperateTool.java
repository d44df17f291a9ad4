/*
 * Runs a friend-request response step on a background AsyncTask, then on the UI thread tells the
 * caller's Handler to finish its activity.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.model.GlobalKeys;

public class ResponseFriendAddedOperateTool {
    private static final String TAG = "ResponseFriendAddedOperateTool";

    public static void doResponseFriendAddedOperation(Context mContext,int operate,String contactUid,String remarkName,
			final Handler mHandler) {
		AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				
				Integer.parseInt((String) params[1]);
				if (!TextUtils.isEmpty((String) params[2])) {
					SnApp.getApplication().getXmppRoster();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null handler simply skips the finish message.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(GlobalKeys.MSG_FINISH_ACTIVITY);
				}
			}
		};

		// Arguments are passed by position: params[0] is the context, params[1] is operate as a
		// String, params[2] is contactUid and params[3] is remarkName. doInBackground reads
		// indices 1 and 2.
		asyncTask.execute(mContext, String.valueOf(operate), contactUid, remarkName);
	}
}
