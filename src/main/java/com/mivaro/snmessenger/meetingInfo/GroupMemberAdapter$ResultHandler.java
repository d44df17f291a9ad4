package com.mivaro.snmessenger.meetingInfo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

/**
 * Handles the NewDeleteFriendCommand result for one row. 4001 toasts deletesuc, sets the
 * contacts-deleted flag and removes the row. 4002 only toasts deletefai.
 */
class GroupMemberAdapter$ResultHandler extends Handler {
    protected final WeakReference<GroupMemberAdapter> mActivity;
    private final int position;

    GroupMemberAdapter$ResultHandler(GroupMemberAdapter mActivity, int position) {
        this.mActivity = new WeakReference<>(mActivity);
        this.position = position;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (LogX.isLoggable()) {
            LogX.d("ResultHandler", "ResultHandler.handleMessage = " + msg.what);
        }

        GroupMemberAdapter groupMemberAdapter = mActivity.get();
        // The adapter is held weakly. If it has been collected, the result is dropped without any
        // toast.
        if (groupMemberAdapter == null) {
            return;
        }

        switch (msg.what) {
            case 4001:
                String result = SnApp.getAppContext().getResources().getString(R.string.deletesuc);
                SnApp.setHasContactsDelete(true);

                Toast.makeText(SnApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
                // Removes by the position captured at bind time. The list must not have been
                // reordered or replaced between the click and this result.
                groupMemberAdapter.list.remove(position);
                groupMemberAdapter.updateItem();
                break;
            case 4002:
                result = SnApp.getAppContext().getResources().getString(R.string.deletefai);
                Toast.makeText(SnApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

}
