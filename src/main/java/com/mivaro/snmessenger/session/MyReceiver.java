/*
 * Handles the delete-message broadcast for the image viewer. If the page shown is not a
 * burn-after-reading image, it records the deleted message id in the activity's list. If it is
 * one, it shows a toast and closes the viewer.
 */
package com.mivaro.snmessenger.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;

class MyReceiver extends BroadcastReceiver {
    final SessionImageShowActivity activity;

    MyReceiver(SessionImageShowActivity activity) {
        this.activity = activity;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.equals(action, "com.mivaro.saas.snmessenger.intent.action.DELETE_MSG")) {//删除聊天信息的操作在外面,被删除的id会被发送到图片浏览界面做判断显示
        	if (!activity.isBurnOfMsg) {
        		// A broadcast without the id extra adds -1 to the list.
        		int msgID = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", -1);
        		activity.mBurnMsgIdList.add(msgID);
			} else {
				Toast.makeText(activity,
						R.string.has_been_burned, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
        }
    }
}
