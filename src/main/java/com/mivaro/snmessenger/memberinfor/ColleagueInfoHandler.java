/*
 * Receives results on the thread the activity creates it on and writes them into the activity's
 * company fields. SearchColleagueThread posts an EmployeeData object with what 5, which fills the
 * name, department, duty, mobile, extension, email and card id views. Two FriendUtils results
 * either copy the colleague name into the header or show a failure toast.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.ref.WeakReference;

class ColleagueInfoHandler extends Handler {
	/**
	 * A weak reference, so a message that is still queued does not keep a finished activity in
	 * memory.
	 */
	protected final WeakReference<SameFrdInforActivity> mActivity;

	ColleagueInfoHandler(SameFrdInforActivity act) {
		mActivity = new WeakReference<SameFrdInforActivity>(act);
	}

	@Override
	public void handleMessage(Message msg) {
		final SameFrdInforActivity activity = mActivity.get();
		// Once the activity has been collected, every message is dropped without touching views.
		if (activity != null) {
			switch (msg.what) {
			case 5:
				EmployeeData Data = (EmployeeData) msg.obj;
				activity.nameColleague.setText(Data.getRealName());
				activity.department.setText(Data.getDepartment());
				activity.jobtitle.setText(Data.getDuty());
				activity.telphone.setText(Data.getMobile1());
				activity.extensionNumber.setText(Data.getExtension());
				activity.email.setText(Data.getEmail());
				activity.mCardId.setText(Data.getCardID());
				break;
			// Copies the colleague name already shown in the company panel into the nickname
			// header.
			case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
				activity.mName.setText(activity.nameColleague.getText()
						.toString());
				break;
			case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
				Toast.makeText(SnApp.getAppContext(),
						R.string.changefai, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
