/*
 * Friend-info screen for an entry from the new-friends list; the friend's subscription status
 * comes from the FRIEND_SUBSTATUS extra. getIntentInfor reloads the friend's details from the
 * database for the current user. The expand button opens ExtendSiveBaseActivity in new-friend
 * mode. A first-button result (1001) while the status is 3 sends an add-friend request for that
 * friend.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.command.AddFrdHandler;
import com.mivaro.snmessenger.command.NewAddFriendCommand;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;

public class NewFrdInforActivity extends FrdInforBaseActivity {

	/**
	 *  @description 添加好友
	 */
	private void toAddFriendActivity() {
		NewAddFriendCommand add = new NewAddFriendCommand(mFriendItem.getFriendJID(), mFriendItem.getfDisplayName(), new AddFrdHandler());
		add.execute();
		
	}
	
	public static final int REQUEST_NEW_CODE = 2;
	private int mSubStatus = 0;

	protected void getIntentInfor() {
		super.getIntentInfor();
		// 获得好友状态
		mSubStatus = mIntent
				.getIntExtra(
						"com.mivaro.saas.snmessenger.intent.extra.FRIEND_SUBSTATUS",
						0);
		setFriendItem();
	}
	
	/** 
	 * @description 重写界面第一个按钮的点击事件
	 */
	protected void onBtnFirstClicked() {

	}
	
	/** 
	 * @description 扩展按钮点击事件
	 */
	@Override
	protected void onExpandButonClicked() {
		
		// Reuses the incoming intent, so its extras travel along with the flag and status added
		// here.
		mIntent.setClass(this, ExtendSiveBaseActivity.class);
		mIntent.putExtra("flagOfActivity", 1);
		mIntent.putExtra("mSubStatus", mSubStatus);
		startActivityForResult(mIntent, REQUEST_NEW_CODE);
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
	}

	@Override
	protected void onGetActivityResult() {
		finish();
	}
	
	/** 
	 * @description 隐藏第一个按钮，根据好友状态显示扩展按钮
	 */
	@Override
	protected void setButton() {
		mBtnFirst.setVisibility(View.GONE);
		// Status 2 would also hide every action in the pop-up, so the expand button is hidden for
		// that status.
		if (mSubStatus == 2) {
			// 已是好友设置为不可见
			extendsive.setVisibility(View.GONE);
		} else {
			extendsive.setVisibility(View.VISIBLE);
		}
	}

	private void setFriendItem() {
		OperationUser operationUser = OperationUser
				.getOperationUserInstance(NewFrdInforActivity.this);
		int currentUserId = operationUser.getCurrentUserId();

		mFriendItem = OperationFriends.getDetailedFriendsInfoByJID(
				this.getApplicationContext(), currentUserId, mFridJid);
	}

	/** 
	 * @description 处理扩展层点击添加好友后的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_NEW_CODE:
			switch (resultCode) {
			case 1001:
				// Only status 3, whose pop-up shows an add-friends first button, acts here; the
				// agree button shown for status 1 does nothing.
				switch (mSubStatus) {
				case 3:
					toAddFriendActivity();
					break;
				}
				break;
			case 1002:
				break;
			case 1003:
				break;
			}
		default:
			break;
		}
	}

}
