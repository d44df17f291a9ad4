/*
 * Recomputes the session title when message 0 arrives. It tries the meeting room name for the
 * activity's room JID first, then the activity's stored session name, then a fixed default. The
 * chosen title goes through correctSessionName before setSessionName.
 */
package com.mivaro.snmessenger.session;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.snmessenger.obj.MeetingData;

import java.lang.ref.WeakReference;

class ChangeTitleHandle extends Handler {
    /**
     * Held weakly so a queued message does not keep a finished activity alive; if the activity has
     * been collected, the message is dropped.
     */
    protected final WeakReference<SessionActivity> mActivity;

    public ChangeTitleHandle(SessionActivity activity) {
        this.mActivity = new WeakReference<SessionActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        SessionActivity activity = mActivity.get();
        if (activity != null) {
            switch (msg.what) {
                case 0:
                    String newtitle = MeetingData.getNameOfMeetingRoom(activity.mRoomJid);
                    if (TextUtils.isEmpty(newtitle)) {
                        newtitle = "";
                    }

                    if (TextUtils.isEmpty(newtitle) && !TextUtils.isEmpty(activity.mSessionName)) {
                        newtitle = activity.mSessionName;
                    }

                    // Reached only when both the room name and the stored session name are empty.
                    if (TextUtils.isEmpty(newtitle)) {
                        newtitle = "讨论组";

                    }
                    activity.setSessionName(activity.correctSessionName(newtitle));
                    break;
                default:
                    break;
            }
        }
    }
}
