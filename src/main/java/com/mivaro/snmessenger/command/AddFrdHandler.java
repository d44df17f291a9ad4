/*
 * Turns the success or failure message of a friend command into a toast on the handler's thread.
 * On success it also hides the view it was given, which is held only weakly so that a destroyed
 * screen's view is not kept alive.
 */
package com.mivaro.snmessenger.command;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.ref.WeakReference;

public class AddFrdHandler extends Handler {
	private WeakReference<View> mWRview;
	/**
	 * With this constructor no view is tracked, so only toasts are shown.
	 */
	public AddFrdHandler(){}
	public AddFrdHandler(View view){
		mWRview = new WeakReference<View>(view);
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
				Toast.makeText(SnApp.getAppContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
				if(mWRview != null && mWRview.get() != null){
					mWRview.get().setVisibility(View.GONE);
				}
				break;
			case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
				Toast.makeText(SnApp.getAppContext(), "请求发送失败", Toast.LENGTH_SHORT).show();
				break;
			default:				
		}
		super.handleMessage(msg);
	}
}
