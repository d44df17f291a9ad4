/*
 * Runs a pull-to-refresh. It reads the login state on the UI thread. In the background it either
 * starts a login (when online but not logged in) or starts the session history thread. It keeps
 * the swipe spinner up for at least one second before clearing it.
 */
package com.mivaro.snmessenger.session;

import android.os.AsyncTask;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.session.SessionListActivity.MyGetSessionsHistoryThread;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.tools.StopWatch;
import com.mivaro.snmessenger.util.LogX;

class LoadSessionsTask extends AsyncTask<Void, Void, Void> {
	final SessionListActivity activity;
    private MyGetSessionsHistoryThread thread;
    private boolean isLoginOK;

	LoadSessionsTask(SessionListActivity parent) {
		activity = parent;
	}

	@Override
	protected void onPreExecute() {
        // Read once before the background step, so both background branches use the same value
        // even if a login finishes meanwhile.
        isLoginOK = SnApp.getApplication().isLoginOK();
        if(isLoginOK) {
            thread = new MyGetSessionsHistoryThread(activity);
        }
	}

	@Override
	protected Void doInBackground(Void... params) {
		long startTime = StopWatch.currentTimeMillis();

		if (NetworkTool.isConnect(SnApp.getAppContext()) && !isLoginOK) {
            //未登录ok的时候实行自动登陆
            AutoLogin.loginBackground(activity, true, false);
		}
		if(isLoginOK) {
            // The thread is started, not joined, so the history fetch may still be running when
            // the spinner stops.
            thread.start();
        }
		// Pads the task to one second. If the work took 300 ms, l is 700 and the thread sleeps 700
		// ms. At 1000 ms or more there is no sleep.
		long l = 1000L - (StopWatch.currentTimeMillis() - startTime);
		if (l > 0L) {
			try {
				Thread.sleep(l);
			} catch (InterruptedException e) {
                LogX.e("SessionListActivity", e.toString());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.mSwipeLayout.setRefreshing(false);
		activity.mSwipeLayout.setTag(false);
	}

}
