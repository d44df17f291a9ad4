/*
 * Clears a group session's chat history in the background behind a progress dialog, then leaves
 * the group screens. The constructor fixes the session id and whether the server copy is deleted
 * as well. onPreExecute shows the dialog, and doInBackground deletes or hides the messages.
 * onPostExecute dismisses the dialog, finishes the open chat screen, and sends the user to the
 * home or group list screen. The activity is held weakly, so when it is gone the toast and
 * navigation are skipped.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.contacts.GroupListActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;

class ClearTask extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mProgressDialog;
    /**
     * Weak reference so the task does not keep a finished activity alive; every use checks get()
     * for null.
     */
    private final WeakReference<MeetingInfoActivity> mContext;
    private final String mClearSessionId;
    private final boolean mClearServer;

    public ClearTask(MeetingInfoActivity mActivity, String sessionId, boolean clearServer) {
        mContext = new WeakReference<MeetingInfoActivity>(mActivity);
        mClearSessionId = sessionId;
        mClearServer = clearServer;
    }

    protected Boolean doInBackground(String... params) {
        // With clearServer true, the session's messages are deleted and the flag is passed on.
        // Otherwise the session is only hidden in the local database. The result is always true.
        if (mClearServer) {
            MessageData.deleteAllBySessionID(mClearSessionId, mClearServer);
        } else {
            MessageData.hideSessionFromDB(mClearSessionId);
        }
        return true;
    }

    protected void onPostExecute(Boolean result) {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onPostExecute(result);
        // Finishes the open chat screen, if any, before the navigation below.
        if (SessionActivity.getLastActivity() != null) {
            SessionActivity.getLastActivity().finish();
        }
        MeetingInfoActivity ctx = mContext.get();
        if (null != ctx) {
            Toast.makeText(ctx, ctx.getResources().getText(R.string.success_clear),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            if (!ctx.mIsFromContact) {
                intent.setClass(ctx, HomeActivity.class);
            } else {
                intent.setClass(ctx, GroupListActivity.class);
            }
            ctx.startActivity(intent);
            ctx.finish();
        }

    }

    protected void onPreExecute() {
        MeetingInfoActivity ctx = mContext.get();
        if (null != ctx) {
            mProgressDialog = IMProgressDialog.show(ctx, null,
                    ctx.getResources().getText(R.string.clearing_and_waiting), Gravity.CENTER);
        }
        super.onPreExecute();
    }
}
