/*
 * Confirmation screen for deleting a friend. onCreate fills in the title and tip and checks
 * whether a chat session exists with the inherited mFriendJid. The OK button sends a delete
 * command to the server, and its outcome arrives on ResultHandler. On success the session's
 * messages are removed if a session was found, the user goes to HomeActivity or back to the
 * previous screen depending on the FROM extra, and the friend is marked as a stranger in the
 * dynamic-state store. On failure a toast is shown and the screen closes.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.setting.privacysetting.BaseConfirmActivity;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeleteFridActivity extends BaseConfirmActivity {
	String mFromWhichActivity;
	boolean mIsSession = false;
	int mNumOfMesageList;
	private List<MessageData> mMessageData;
	String mSessionId;

	@Override
	protected void getIntentData() {
		super.getIntentData();
		// 通过mFromWhichActivity来确定是要跳转到哪个页面
		mFromWhichActivity = mIntent
				.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FROM");
	}

	@Override
	protected void onCancelBtnClicked() {
		// 点“否”时，结束Activity
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置要显示的删除对话框的内容
		mTitle = getResources().getString(R.string.delete_frid);
		mTip = getResources().getString(R.string.delete_text);
		// 加载删除的对话框
		setText(mTitle, mTip);

		mMessageData = MessageData.getSessionList();
		mNumOfMesageList = mMessageData.size();

		// The loop has no break, so if several sessions match the friend, the last one's ID is
		// kept. mFriendJid must be non-null here or equals throws.
		for (int i = 0; i < mNumOfMesageList; i++) {

			if (mFriendJid.equals(mMessageData.get(i).getUser())) {
				mSessionId = mMessageData.get(i).getSessionID();
				mIsSession = true;
			}
		}
	}

	@Override
	protected void onOkBtnClicked() {
		// The result is set as soon as OK is tapped, before the command's reply arrives.
		setResult(RESULT_OK);
		// 删除服务器好友
		NewDeleteFriendCommand deleteFriend = new NewDeleteFriendCommand(
				mFriendJid, handler);
		deleteFriend.execute();
	}

	/**
	 * The weak reference lets the activity be collected while a delete reply is still pending; a
	 * reply that arrives after that is dropped by the null check. A Handler built without a Looper
	 * argument binds to the thread that creates the activity.
	 */
	private final ResultHandler handler = new ResultHandler(this);

	static class ResultHandler extends Handler {
		protected final WeakReference<DeleteFridActivity> mActivity;

		ResultHandler(DeleteFridActivity activity) {
			this.mActivity = new WeakReference<DeleteFridActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final DeleteFridActivity activity = this.mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
					// mIsSession and mSessionId come from the session lookup in onCreate.
					if (activity.mIsSession) {
						if (LogX.isLoggable())
							LogX.d("DeleteFridActivity===SessionSize",
									activity.mNumOfMesageList);
						// 删除该会话
						MessageData.deleteAllBySessionID(activity.mSessionId,
								false);
					}
					// 判断是哪个Activity发出的删除
					if ("sessionActivity".equals(activity.mFromWhichActivity)) {
						Intent intent = new Intent();
						intent.setClass(activity, HomeActivity.class);
						activity.startActivity(intent);
					} else {
						// 返回上个界面。
						activity.finish();
						SnApp.setHasRemarkModified(true);
					}
					OperationDynamicState.getInstance(activity)
							.updateDynamicStateItemIsStrangerFlag(
									activity.mFriendJid);
					break;

				case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
					Toast.makeText(SnApp.getAppContext(), "删除失败",
							Toast.LENGTH_SHORT).show();
					activity.finish();
					break;
				}
			}
		}
	}

}
