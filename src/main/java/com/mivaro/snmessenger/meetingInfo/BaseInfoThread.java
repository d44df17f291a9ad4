/*
 * Fetches a group room's info and member list off the UI thread, checks the returned fields, and
 * reports the outcome to the activity's handler as a message code. When the data is valid it also
 * saves the room record locally if it changed. The activity creates the thread in startThread with
 * its handler and room JID, and RefreshUIHandler turns codes 2001 to 2005 into UI changes.
 * setFlag(true), called from the activity's stopThread, makes run return at either of two
 * checkpoints without posting anything. On the success path the thread clears the activity's
 * mThread.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.imengine.entity.SnGroupMember;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MeettingUtils;

import java.util.List;

class BaseInfoThread extends Thread {

    /**
     * Cancellation flag set through setFlag. run reads it only before the remote calls and again
     * before posting results. A stop requested during the blocking calls lets them finish but
     * suppresses any message or database write.
     */
    private boolean mFlag = false;
    private final String mRoomJid;
    private final Handler mHandler;
    private final MeetingInfoActivity activity;

    public BaseInfoThread(MeetingInfoActivity activity, Handler handler, String roomJid) {
        this.activity = activity;
        mHandler = handler;
        mRoomJid = roomJid;
        mFlag = false;
    }

    @Override
    public void run() {
        // Background priority keeps the blocking remote calls from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        LogX.d(MeetingInfoActivity.TAG, "--begin Thread--");
        long t = System.currentTimeMillis();
        String roomOwner = null;
        String roomName = null;
        String type = null;
        String existType = null;
        List<SnGroupMember> roomMembers = null;
        // If the login check fails, only code 2005 is sent and nothing is fetched or stored.
        boolean isOk = SnApp.getApplication().isLoginOK();
        if (!isOk) {
            // not logged in
            mHandler.sendEmptyMessage(2005);
            LogX.d(MeetingInfoActivity.TAG, "---error don't login---");
        } else {
            // With no chat service or an empty room JID the thread only logs and ends. No message
            // is posted, so any progress bar shown by onResume stays visible.
            IMultiUserChat chat = SnApp.getApplication().getMultiUserChat();
            if (null != chat && !TextUtils.isEmpty(mRoomJid)) {

                // Local record read before the fetch. It is compared later with the fresh values
                // to choose between insert, update or no write.
                MeetingData oldInfo = MeetingData.getMeetingData(mRoomJid);
                RoomInfo roomInfo = null;
                boolean isErroStatus = false;
                if (mFlag) {
                    LogX.d(MeetingInfoActivity.TAG, "---stopThread 1---");
                    return;
                }
                try {
                    // Both remote calls share one try block. Any exception, including one from a
                    // null roomInfo or a null type before trim, sets the error state. Fields
                    // assigned before the throw keep their values.
                    roomInfo = chat.getRoomInfo(mRoomJid);
                    roomMembers = chat.getRoomMembers(mRoomJid);
                    long t2 = t - System.currentTimeMillis();
                    LogX.d(MeetingInfoActivity.TAG, "--time of excution http -->" + t2);
                    existType = roomInfo.getExistType();
                    roomOwner = roomInfo.getmRoomowner();
                    roomName = roomInfo.getSubject();
                    type = roomInfo.getType().trim();

                } catch (Exception e) {
                    // Logs the exception's cause, or a new empty Throwable when there is none, so
                    // the trace written is the cause's stack rather than e's own.
                    Throwable cause = e.getCause();
                    if (null == cause) {
                        cause = new Throwable();
                    }
                    LogX.e(MeetingInfoActivity.TAG, Log.getStackTraceString(cause));
                    isErroStatus = true;
                }
                // If roomInfo is still null, including when getRoomInfo threw, only a warning is
                // logged and no message reaches the handler.
                if (null == roomInfo) {
                    LogX.w(MeetingInfoActivity.TAG, "Error when get room's info -----roomJId:" + mRoomJid);
                } else {
                    // Each of these sets the error state: an empty member list, an empty exist
                    // type, or an empty or non-numeric type. An empty owner is only logged, and an
                    // empty subject falls back to the group_name string.
                    if (null == roomMembers || roomMembers.size() == 0) {
                        LogX.w(MeetingInfoActivity.TAG, "-----error ----RoomMembers---mRJID-->"
                                + mRoomJid);
                        isErroStatus = true;
                    }

                    if (TextUtils.isEmpty(roomOwner)) {
                        LogX.w(MeetingInfoActivity.TAG, "-----error ----RoomOwner---mRJID-->"
                                + mRoomJid);
                    }
                    if (TextUtils.isEmpty(existType)) {
                        LogX.w(MeetingInfoActivity.TAG, "-----error ----ExistType---mRJID-->"
                                + mRoomJid);
                        isErroStatus = true;
                    }
                    if (TextUtils.isEmpty(roomName)) {
                        roomName = SnApp.getAppContext().getResources().getString(R.string.group_name);
                        LogX.w(MeetingInfoActivity.TAG, "-----error ---Subject---mRJID--->"
                                + mRoomJid);
                    }
                    // sType stays 0 unless the type parses. For example, " 2 " was trimmed to "2"
                    // and gives 2, while "a" throws, resets sType to 0 and sets the error state.
                    int sType = 0;
                    if (TextUtils.isEmpty(type)) {
                        isErroStatus = true;
                        LogX.w(MeetingInfoActivity.TAG, "----error--sType---mRJID--->"
                                + mRoomJid);
                    } else {
                        try {
                            sType = Integer.parseInt(type);
                        } catch (Exception e) {
                            LogX.e(MeetingInfoActivity.TAG, "parser type error roomJid : " + mRoomJid + " error : "
                                    + e.toString());
                            isErroStatus = true;
                            sType = 0;
                        }
                        LogX.d(MeetingInfoActivity.TAG, "--------type------" + sType);
                    }

                    // Second cancel checkpoint: a stop requested during the remote calls drops the
                    // result without posting or writing to the database.
                    if (mFlag) {
                        LogX.d(MeetingInfoActivity.TAG, "---stopThread 2---");
                        return;
                    }
                    // Any error sends only 2001 and skips both the database write and the clearing
                    // of activity.mThread.
                    if (isErroStatus) {
                        // failed to get room info
                        mHandler.sendEmptyMessage(2001);
                    } else {
                        // exist type "0": no longer in the room, "1": still exists, "3": dismissed
                        if (existType.equals("0")) {
                            mHandler.sendEmptyMessage(2003);
                        } else if ((roomMembers.size() != 0) && (existType.equals("1"))) {
                            // Code 2002 carries the member count in arg1 and the subject in obj,
                            // which the handler passes to refreshShowData.
                            Message msg = mHandler.obtainMessage();
                            msg.arg1 = roomMembers.size();
                            msg.obj = roomName;
                            msg.what = 2002;
                            mHandler.sendMessage(msg);
                        } else if (existType.equals("3")) {
                            mHandler.sendEmptyMessage(2004);
                        }
                        // The record is saved for every exist type that reaches here, including
                        // "0", "3" and any value matching no branch above, which posts no message.
                        MeetingData md = new MeetingData(roomName, mRoomJid, roomOwner, sType);
                        // No stored record means insert; a record that differs by
                        // MeetingData.equals is updated through MeettingUtils; an equal record
                        // causes no write.
                        if (null == oldInfo) {
                            MeetingData.createMeetingData(md);
                        } else if (!oldInfo.equals(md)) {
                            MeettingUtils.updateRoom(md);
                            LogX.d(MeetingInfoActivity.TAG, "---update meeting data----->" + mRoomJid);
                        } else {
                            LogX.d(MeetingInfoActivity.TAG, "-don't update meeting data, because of equal ----->" + mRoomJid);
                        }
                        // Clears the activity's reference on success. On the error path the field
                        // keeps the finished thread, which startThread replaces anyway because it
                        // checks isAlive.
                        activity.mThread = null;
                        long t2 = t - System.currentTimeMillis();
                        LogX.d(MeetingInfoActivity.TAG, "--end Thread-->" + t2);
                    }
                }
            } else {
                LogX.w(MeetingInfoActivity.TAG, "---error when get IMultiUserChat---");
            }
        }
    }

    /**
     * Called with true by the activity's stopThread. The flag is never reset, and startThread
     * always builds a new instance rather than reusing a stopped one.
     */
    public void setFlag(boolean flag) {
        mFlag = flag;
    }
}
