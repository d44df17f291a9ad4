/*
 * Runs the adapter's cancelPrasise for one DynamicStateItem off the UI thread. The tapped view is
 * disabled beforehand so it cannot be tapped again mid-request, then re-enabled and the list
 * redrawn afterwards.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.os.AsyncTask;
import android.view.View;

import com.mivaro.snmessenger.util.LogX;

/**
 * async cancel praise.
 * 
 *
 */
class AsyncCancelPrasise extends AsyncTask<DynamicStateItem, Void, Boolean> {
    final DynamicStateListAdapter adapter;
    private View mPraise = null;
    private final String TAG = "AsyncCancelPrasise";
    public AsyncCancelPrasise(DynamicStateListAdapter adapter, View v) {
        this.adapter = adapter;
        this.mPraise = v;
    }

    @Override
    protected Boolean doInBackground(DynamicStateItem... params) {
        LogX.d(TAG, "doInBackground");
        // Only the first item passed to execute is used, and onPostExecute ignores the returned
        // Boolean, so the list redraws on success or failure.
        return adapter.cancelPrasise(params[0]);
    }

    @Override
    protected void onPreExecute() {
        mPraise.setEnabled(false);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogX.d(TAG, "onPostExecute");
        mPraise.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

}
