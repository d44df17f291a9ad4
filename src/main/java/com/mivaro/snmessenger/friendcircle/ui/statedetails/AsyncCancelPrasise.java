/*
 * Runs cancelPraiseDynamicState off the UI thread and keeps the tapped praise view disabled from
 * onPreExecute to onPostExecute, so a second tap cannot start another request meanwhile.
 * Afterwards setWidigetData redraws the screen. doInBackground returns true in every case, so
 * onPostExecute does not depend on whether the cancel succeeded.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.os.AsyncTask;
import android.view.View;

import com.mivaro.snmessenger.util.LogX;

class AsyncCancelPrasise extends AsyncTask<Void, Void, Boolean> {
    final DynamicStateDetailActivity activity;
    private final String TAG = "AsyncCancelPrasise";
    private View mPraise = null;

    public AsyncCancelPrasise(final DynamicStateDetailActivity activity, View v) {
        this.activity = activity;
        mPraise = v;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        LogX.d(TAG, "doInBackground");
        activity.cancelPraiseDynamicState();
        return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        LogX.d(TAG, "onPostExecute");
        mPraise.setEnabled(true);
        activity.setWidigetData();
    }

    @Override
    protected void onPreExecute() {
        mPraise.setEnabled(false);
        super.onPreExecute();
    }
}
