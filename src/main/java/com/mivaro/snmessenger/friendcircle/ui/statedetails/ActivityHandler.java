/*
 * Turns numbered messages into updates of the detail screen, on the Looper of the thread that
 * builds the activity, since the handler is created as an activity field. Message 1 redraws every
 * widget, 2 rebuilds the picture grid, and 10002 marks the state as gone and shows a toast. The
 * activity is held only weakly, so a message that arrives after the activity has been collected is
 * dropped.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
    /** 避免 Handler内存泄露 */
    protected final WeakReference<DynamicStateDetailActivity> mActivity; 
    ActivityHandler(DynamicStateDetailActivity activity) {
        mActivity = new WeakReference<DynamicStateDetailActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final DynamicStateDetailActivity activity = mActivity.get();
        if (activity != null) {
            switch (msg.what) {
                case 1:
                    activity.setWidigetData();
                    break;
                case 2:
                    activity.refreshPictureGridView();
                    break;
                case 10002:
                    // With dynamicIsExist false, the send branch of onClick refuses any new
                    // comment.
                    activity.dynamicIsExist = false;
                    Toast.makeText(activity, "该条动态已经被删除~", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
