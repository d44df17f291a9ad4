/*
 * Shows the outcome of a delete-friend request as a toast through the application context, so it
 * does not depend on any activity. Success also sets SnApp's contacts-deleted flag; any other
 * message code is ignored.
 */
package com.mivaro.snmessenger.contacts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

/**
 * 长按PopUpMenu删除好友结果处理类
 */
class LongClickResultHandler extends Handler {
	
	/**
	 * Overwritten with each success or failure message; it is not read anywhere else.
	 */
	private String result;
	@Override
	public void handleMessage(Message msg) {
		
		if(LogX.isLoggable()){
			LogX.d("ResultHandler", "ResultHandler.handleMessage = " + msg.what);
		}

		switch (msg.what) {
		case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
			result = SnApp.getAppContext().getResources().getString(R.string.deletesuc);
			if(LogX.isLoggable()){
				LogX.d("ResultHandler", "FriendsUtils.MSG_DEL_OR_MODI_SUCCESS=4001");
			}
			// Set only on success, so a failed deletion leaves the flag as it was.
			SnApp.setHasContactsDelete(true);
			Toast.makeText(SnApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
			
			break;

		case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
			result = SnApp.getAppContext().getResources().getString(R.string.deletefai);
			if(LogX.isLoggable()){
				LogX.d("ResultHandler", "FriendUtils.MSG_DEL_OR_MODI_FAILURE=4002");
			}
			Toast.makeText(SnApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}

}
