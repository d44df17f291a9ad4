/*
 * Saves the new-message notification setting for the activity's room in the background, using the
 * toggle's current state. The activity disables the toggle before executing. onPostExecute
 * re-enables it, and when saving failed it shows a toast and flips the toggle back.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.os.AsyncTask;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.session.newmsgnotify.NewMsgNotifyManager;

class MsgNotifyToggleTask extends AsyncTask<String, String, Boolean> {
    final MeetingInfoActivity activity;

    MsgNotifyToggleTask(MeetingInfoActivity mActivity) {
        activity = mActivity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return NewMsgNotifyManager.setNewMsgNotify(activity.mRoomJid,
                activity.mBtnSetNotice.isChecked());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            Toast.makeText(activity,R.string.failure_settings,
                    Toast.LENGTH_SHORT).show();

            activity.mBtnSetNotice.setChecked(activity.mBtnSetNotice.isChecked() ? false : true );
        }

        activity.mBtnSetNotice.setEnabled(true);
        super.onPostExecute(result);

    }


}
