/*
 * A reply handler shared by the profile edit screens. Success codes from UserUtils and FriendUtils
 * set RESULT_OK and finish the activity, and the matching failure codes show a toast and finish
 * it. The activity is held weakly, so a reply that arrives after the screen is gone is ignored.
 */
package com.mivaro.snmessenger.selfInfor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.ref.WeakReference;

public class UIChangeHandler extends Handler {
	private final WeakReference<Activity> mActivity;
	
	public UIChangeHandler(Activity activity){
		mActivity = new WeakReference<Activity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		Activity activity = mActivity.get();
		if(activity==null){
			return;
		}
		// Success and failure from either utility are handled the same way. Any other code leaves
		// the activity open.
		switch (msg.what) {
			case UserUtils.MSG_MODI_SUCCESS:
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				break;
			case UserUtils.MSG_MODI_FAILURE:
				// Uses the application context so the toast still shows after the activity
				// finishes.
				Toast.makeText(SnApp.getAppContext(), R.string.changefai, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
			case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
				Toast.makeText(SnApp.getAppContext(), R.string.changefai, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
		}

		super.handleMessage(msg);
	}
}
