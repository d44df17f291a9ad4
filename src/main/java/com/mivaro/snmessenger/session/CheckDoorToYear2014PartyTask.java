/*
 * Runs a background check whose Boolean result decides whether the given view is shown or hidden.
 * When the user is logged out, the background step clears the check timestamp that all instances
 * share. The posting step touches the view only for a non-null result, and only while the activity
 * is alive and not finishing.
 */
package com.mivaro.snmessenger.session;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.mivaro.snmessenger.SnApp;

import java.lang.ref.WeakReference;

/*package*/ class CheckDoorToYear2014PartyTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Holds elapsed-real-time milliseconds and is shared across instances. A value of 0 means no
     * check is recorded.
     */
    private static long mLastCheckTime = 0L;
    private final WeakReference<SessionListActivity> mActivity;
    private final View annualMeeting;

    CheckDoorToYear2014PartyTask(SessionListActivity activity, View annualMeeting) {
        mActivity = new WeakReference<SessionListActivity>(activity);
        this.annualMeeting = annualMeeting;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!SnApp.getApplication().isLoginOK()) {
            mLastCheckTime = 0L;
        } else if (Math.abs(SystemClock.elapsedRealtime() - mLastCheckTime) < 600000L) {
            // within the 10-minute check interval: nothing to do
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        SessionListActivity activity = mActivity.get();
        if (result != null && activity != null && !activity.isFinishing() && annualMeeting != null) {
            annualMeeting.setVisibility(result ? View.VISIBLE : View.GONE);
        }
        super.onPostExecute(result);
    }
}
